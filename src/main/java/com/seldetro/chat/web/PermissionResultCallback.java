/*
 * Answers a page's permission request through the bridge with "1" when PermissionsUtils reports
 * the permissions passed, and sends no reply when they are refused.
 */
package com.seldetro.chat.web;

import com.seldetro.chat.utils.PermissionsUtils;
import com.smallbuer.jsbridge.core.CallBackFunction;

public final class PermissionResultCallback implements PermissionsUtils.IPermissionsResult {
    final CallBackFunction callback;

    PermissionResultCallback(CallBackFunction callback) {
        this.callback = callback;
    }

    @Override
    public void passPermissions() {
        if(callback != null) callback.onCallBack("1");
    }

    @Override
    public void forbidPermissions() { }
}
