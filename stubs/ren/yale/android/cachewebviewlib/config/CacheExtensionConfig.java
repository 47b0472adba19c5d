// Stand-in for the web cache library ren.yale.android.cachewebviewlib, which no registry here serves.
package ren.yale.android.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The file extensions whose requests are cached: the static web files (scripts, styles, images,
 * fonts) and those added.
 */
public class CacheExtensionConfig {
    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "ttf", "woff", "woff2"));

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
