// Stand-in for the web cache library ren.yale.android.cachewebviewlib, which no registry here serves.
package ren.yale.android.cachewebviewlib;

/**
 * Decides by address whether a request may be cached.
 */
public interface ResourceInterceptor {
    boolean interceptor(String url);
}
