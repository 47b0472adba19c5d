// Stand-in for the JS bridge library com.smallbuer.jsbridge, which no registry here serves.
package com.smallbuer.jsbridge.core;

/**
 * The page's answer to a page handler that the app called.
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
