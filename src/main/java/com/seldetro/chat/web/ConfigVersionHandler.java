/*
 * Bridge handler for the page's "c_ver" call. It compares the version number sent by the page with
 * the one saved under "ll_v". When the page's number is higher, it clears the WebView cache and
 * saves the new number. Any exception is only printed.
 */
package com.seldetro.chat.web;

import android.content.Context;

import com.seldetro.chat.utils.SharedPreferenceUtils;
import com.smallbuer.jsbridge.core.BridgeHandler;
import com.smallbuer.jsbridge.core.CallBackFunction;

import kotlin.text.StringsKt;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

// Clears the web cache when the page reports a newer version than the stored one.
public final class ConfigVersionHandler extends BridgeHandler {
    ConfigVersionHandler() { }

    @Override
    public void handler(Context context, String data, CallBackFunction callBackFunction) {
        try {
            int storedVersion = SharedPreferenceUtils.getInt("ll_v", 230, context);
            Integer parsed = data != null ? StringsKt.toIntOrNull(data) : null;
            // Null or non-numeric data counts as 0. For example, "231" against the default 230
            // clears the cache and stores 231, while "230" changes nothing.
            int version = parsed == null ? 0 : parsed;
            if(version > storedVersion) {
                WebViewCacheInterceptorInst.getInstance().clearCache();
                SharedPreferenceUtils.putInt("ll_v", version, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
