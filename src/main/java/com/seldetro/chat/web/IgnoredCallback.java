/*
 * Bridge reply callback that discards the page's answer to network-change notifications.
 */
package com.seldetro.chat.web;

import com.smallbuer.jsbridge.core.OnBridgeCallback;

public final class IgnoredCallback implements OnBridgeCallback {
    IgnoredCallback() {

    }

    @Override
    public void onCallBack(String data) {
    }
}
