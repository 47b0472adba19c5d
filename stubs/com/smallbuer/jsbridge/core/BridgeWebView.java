// Stand-in for the JS bridge library com.smallbuer.jsbridge, which no registry here serves.
package com.smallbuer.jsbridge.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a JS bridge. The page calls window.nativeBridge.send(name, data, callbackId) to
 * run a native handler, and nativeBridge.response(callbackId, data) to answer a call of the app's.
 * The app reaches the page through WebViewJavascriptBridge._handleMessageFromNative(message), a
 * message being {responseId, responseData} or {handlerName, data, callbackId}. Handlers, answers
 * and calls all run on the main thread.
 */
public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "nativeBridge";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, OnBridgeCallback> callbacks = new HashMap<>();
    private int nextCallbackId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), INTERFACE_NAME);
    }

    public void addHandlerLocal(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the page's handler by name; the page's answer reaches the callback.
     */
    public void callHandler(String handlerName, String data, OnBridgeCallback callback) {
        String callbackId = "native_" + (++nextCallbackId);
        if (callback != null) {
            callbacks.put(callbackId, callback);
        }
        send(message("handlerName", handlerName, "data", data, "callbackId", callbackId));
    }

    private static JSONObject message(String... keysAndValues) {
        JSONObject message = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                message.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return message;
    }

    private void send(JSONObject message) {
        mainHandler.post(() -> evaluateJavascript(
                "WebViewJavascriptBridge._handleMessageFromNative(" + message + ");", null));
    }

    /**
     * The object the page sees as window.nativeBridge; its calls arrive off the main thread.
     */
    public final class JsInterface {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handler(getContext(), data, answer -> BridgeWebView.this.send(
                        message("responseId", callbackId, "responseData", answer)));
            });
        }

        @JavascriptInterface
        public void response(String callbackId, String data) {
            mainHandler.post(() -> {
                OnBridgeCallback callback = callbacks.remove(callbackId);
                if (callback != null) {
                    callback.onCallBack(data);
                }
            });
        }
    }
}
