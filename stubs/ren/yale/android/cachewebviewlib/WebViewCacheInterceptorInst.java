// Stand-in for the web cache library ren.yale.android.cachewebviewlib, which no registry here serves.
package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Collections;

/**
 * The app's one web cache; it does nothing until init is given a builder.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder == null ? null : new WebViewCacheInterceptor(builder);
    }

    public void initAssetsData() {
        if (interceptor != null) interceptor.initAssetsData();
    }

    public void clearCache() {
        if (interceptor != null) interceptor.clearCache();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (interceptor == null || request == null || request.getUrl() == null) return null;
        return interceptor.interceptRequest(request.getMethod(), request.getUrl().toString(), request.getRequestHeaders());
    }

    public WebResourceResponse interceptRequest(String url) {
        if (interceptor == null || url == null) return null;
        return interceptor.interceptRequest("GET", url, Collections.emptyMap());
    }
}
