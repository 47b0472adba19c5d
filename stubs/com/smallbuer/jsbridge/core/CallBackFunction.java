// Stand-in for the JS bridge library com.smallbuer.jsbridge, which no registry here serves.
package com.smallbuer.jsbridge.core;

/**
 * A native handler's answer to the page.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
