/*
 * Grants a WebView permission request every resource it asked for; WebFragment posts it to the UI
 * thread after the origin check.
 */
package com.seldetro.chat.web;

import android.webkit.PermissionRequest;

final class PermissionGrantRunnable implements Runnable {
   final PermissionRequest request;

   PermissionGrantRunnable(PermissionRequest request) {
      this.request = request;
   }

   @Override
   public final void run() {
      if(request != null) {
         request.grant(request.getResources());
      }
   }
}
