/*
 * Checks the WebView client's disk cache against a local HTTP server that counts requests and
 * answers every path with a JSON body naming that path. Requests go straight to
 * shouldInterceptRequest. A JSON config path is fetched once and then served from the cache
 * directory. An API path and a .php address are left to the WebView, which shows as null and an
 * unchanged count. Clearing the cache, or a new web version, makes the next request fetch again.
 */
package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class WebCacheTest extends ScreenTest {
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] body = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // max-age allows the response to be cached, and the hit counter tells real fetches
            // from cache hits.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String fetch(WebViewClient client, String url) throws Exception {
        WebResourceResponse response = client.shouldInterceptRequest(webView, WebScreenTest.request(url));
        return response == null ? null : new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void cachedExtensionsAreServedFromDiskUntilCleared() throws Exception {
        startScreen();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("{\"path\":\"/conf/data.json\"}", fetch(client, base + "/conf/data.json"));
        assertEquals("{\"path\":\"/conf/data.json\"}", fetch(client, base + "/conf/data.json"));
        assertEquals(1, hits.get());
        // The cached copy is on disk, under webview_cache_ok in the app's cache directory.
        assertTrue(new File(activity.getCacheDir(), "webview_cache_ok").list().length > 0);
        assertNull(fetch(client, base + "/api/messages"));
        assertNull(client.shouldInterceptRequest(webView, base + "/api/list.php"));
        assertEquals(1, hits.get());

        WebViewCacheInterceptorInst.getInstance().clearCache();
        fetch(client, base + "/conf/data.json");
        assertEquals(2, hits.get());
        // Clearing the cache forces one fetch; sending c_ver 231 forces another, so a web version
        // change also empties the cache.
        call("c_ver", "231");
        fetch(client, base + "/conf/data.json");
        assertEquals(3, hits.get());
    }
}
