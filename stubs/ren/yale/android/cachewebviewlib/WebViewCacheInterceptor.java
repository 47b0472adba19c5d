// Stand-in for the web cache library ren.yale.android.cachewebviewlib, which no registry here serves.
// HTTP and its disk cache are handed on to OkHttp.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Serves a GET of a cached extension from the assets folder when a file there matches it, else
 * through OkHttp with a disk cache: addresses with a query under the dynamic cache path, others
 * under the cache path. Anything else is left to the WebView (null).
 */
public class WebViewCacheInterceptor {
    private static final String TAG = "WebViewCache";

    public static class Builder {
        final Context context;
        File cachePath;
        File dynamicCachePath;
        long cacheSize = 100L * 1024 * 1024;
        long connectTimeoutSecond = 20;
        long readTimeoutSecond = 20;
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        String assetsDir;
        boolean assetsSuffixMod;
        boolean debug;
        ResourceInterceptor resourceInterceptor;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cachePath = new File(context.getCacheDir(), "webview_cache");
            dynamicCachePath = new File(context.getCacheDir(), "webview_cache_dynamic");
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setDynamicCachePath(File dynamicCachePath) {
            this.dynamicCachePath = dynamicCachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        /**
         * True: an asset serves every address whose path ends with the asset's own path; false:
         * only the address whose path is the asset's path.
         */
        public Builder isAssetsSuffixMod(boolean assetsSuffixMod) {
            this.assetsSuffixMod = assetsSuffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
            this.resourceInterceptor = resourceInterceptor;
            return this;
        }
    }

    private final Builder config;
    private final OkHttpClient client;
    private final OkHttpClient dynamicClient;
    private final List<String> assets = new ArrayList<>();

    WebViewCacheInterceptor(Builder config) {
        this.config = config;
        OkHttpClient base = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(config.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
        client = base.newBuilder().cache(new Cache(config.cachePath, config.cacheSize)).build();
        dynamicClient = base.newBuilder().cache(new Cache(config.dynamicCachePath, config.cacheSize)).build();
    }

    void initAssetsData() {
        assets.clear();
        if (config.assetsDir != null) listAssets(config.assetsDir, "");
    }

    private void listAssets(String dir, String prefix) {
        try {
            String[] names = config.context.getAssets().list(dir);
            if (names == null) return;
            for (String name : names) {
                String[] children = config.context.getAssets().list(dir + "/" + name);
                if (children != null && children.length > 0) {
                    listAssets(dir + "/" + name, prefix + name + "/");
                } else {
                    assets.add(prefix + name);
                }
            }
        } catch (IOException e) {
            log("assets of " + dir + ": " + e);
        }
    }

    void clearCache() {
        try {
            client.cache().evictAll();
            dynamicClient.cache().evictAll();
        } catch (IOException e) {
            log("clear: " + e);
        }
    }

    WebResourceResponse interceptRequest(String method, String url, Map<String, String> headers) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String extension = path.contains(".") ? path.substring(path.lastIndexOf('.') + 1) : "";
        if (!"GET".equalsIgnoreCase(method) || !("http".equals(scheme) || "https".equals(scheme))
                || !config.cacheExtensionConfig.canCache(extension)
                || (config.resourceInterceptor != null && !config.resourceInterceptor.interceptor(url))) {
            return null;
        }
        WebResourceResponse asset = fromAssets(path, extension);
        return asset != null ? asset : fromNetwork(url, headers, uri.getQuery() != null);
    }

    private WebResourceResponse fromAssets(String path, String extension) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        for (String asset : assets) {
            if (config.assetsSuffixMod ? relative.endsWith(asset) : relative.equals(asset)) {
                try {
                    log("asset " + asset + " for " + path);
                    return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension),
                            "UTF-8", config.context.getAssets().open(config.assetsDir + "/" + asset));
                } catch (IOException e) {
                    log("asset " + asset + ": " + e);
                }
            }
        }
        return null;
    }

    private WebResourceResponse fromNetwork(String url, Map<String, String> headers, boolean dynamic) {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) request.header(header.getKey(), header.getValue());
        }
        try {
            Response response = (dynamic ? dynamicClient : client).newCall(request.build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                return null;
            }
            log((response.cacheResponse() != null ? "cache " : "network ") + url);
            MediaType type = response.body().contentType();
            Map<String, String> responseHeaders = new HashMap<>();
            for (String name : response.headers().names()) responseHeaders.put(name, response.header(name));
            return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? null : type.charset().name(), response.code(),
                    response.message().isEmpty() ? "OK" : response.message(), responseHeaders,
                    response.body().byteStream());
        } catch (IOException | IllegalArgumentException e) {
            log(url + ": " + e);
            return null;
        }
    }

    private void log(String message) {
        if (config.debug) Log.d(TAG, message);
    }
}
