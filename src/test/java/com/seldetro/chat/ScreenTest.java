/*
 * Base class for the screen tests. It resets the shared stores before each test and starts
 * MainActivity through create, a granted permission answer, then start, resume and visible. It
 * keeps the activity, its WebFragment and its BridgeWebView in fields. The other helpers play the
 * page: call invokes a native handler with a fresh callback id, answer reads the app's reply from
 * the last evaluated script, and pageAnswers replies to the app's last call. Each idles the main
 * looper so that queued work has run before a test looks.
 */
package com.seldetro.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.installreferrer.api.InstallReferrerClient;
import com.seldetro.chat.utils.SharedPreferenceUtils;
import com.seldetro.chat.web.WebFragment;
import com.smallbuer.jsbridge.core.BridgeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/**
 * Starts the app's screen as Android does and plays the page's side of the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebFragment fragment;
    protected BridgeWebView webView;
    private int nextCallbackId;

    @Before
    public void resetStores() {
        // SharedPreferenceUtils keeps one preferences object for the whole JVM.
        SharedPreferenceUtils.clear(RuntimeEnvironment.getApplication());
        // Empty store products and a null install referrer are the defaults, which a test changes
        // before startScreen when it needs to.
        BillingClient.setStoreProducts(Collections.emptyList());
        InstallReferrerClient.setInstallReferrer(null);
    }

    protected void startScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        // Answered between create and start because the request is made by then; without a granted
        // answer the activity finishes and shows no fragment, as WebScreenTest checks.
        answerPermissions(activity, true);
        controller.start().resume().visible();
        idle();
        // Looked up only after the looper has idled, so work queued during start-up has finished.
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rootView);
        webView = activity.findViewById(R.id.webView);
    }

    /** The user's answer to the activity's last permission request. */
    protected static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting at application level as well makes later checkSelfPermission calls see the
        // permissions, not only this one result.
        if (granted) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Delivered as Android delivers it: the result of the permission screen.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page calls a native handler; returns the id that its answer carries. */
    protected String call(String handler, String data) {
        // Ids count up within a test (page_1, page_2), so answer can tell the replies to different
        // calls apart.
        String callbackId = "page_" + (++nextCallbackId);
        ((BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME))
                .send(handler, data, callbackId);
        idle();
        return callbackId;
    }

    /** The last message the app sent the page. */
    protected JSONObject lastMessage() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The evaluated script is a call with one JSON argument, so the text between the first '('
        // and the last ')' is that JSON; with no script yet the result is an empty object.
        return js == null ? new JSONObject() : new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The app's answer to a page call, or null when it has not answered (last). */
    protected String answer(String callbackId) throws Exception {
        JSONObject message = lastMessage();
        // Only the very last message is read, so any later message to the page makes an earlier
        // answer read as null.
        return callbackId.equals(message.optString("responseId")) ? message.optString("responseData") : null;
    }

    protected String callAndAnswer(String handler, String data) throws Exception {
        return answer(call(handler, data));
    }

    /** The page answers the app's last call of a page handler. */
    protected void pageAnswers(String data) throws Exception {
        ((BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME))
                .response(lastMessage().getString("callbackId"), data);
        idle();
    }
}
