// Stand-in for the JS bridge library com.smallbuer.jsbridge, which no registry here serves.
package com.smallbuer.jsbridge.core;

import android.content.Context;

/**
 * A native handler that the page calls by name; it answers the page through the function.
 */
public abstract class BridgeHandler {
    public abstract void handler(Context context, String data, CallBackFunction function);
}
