/*
 * Discards the page's reply to the onResume notification sent when the fragment resumes.
 */
package com.seldetro.chat.web;

import com.smallbuer.jsbridge.core.OnBridgeCallback;

public final class IgnoredResumeCallback implements OnBridgeCallback {
   IgnoredResumeCallback() {

   }

   @Override
   public void onCallBack(String data) {
   }
}
