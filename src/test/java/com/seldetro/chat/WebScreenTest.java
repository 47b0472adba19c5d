/*
 * Tests the web screen end to end: start-up state, permission gating, load progress and error
 * views, link handling, the back key, lifecycle and network calls to the page, media permissions,
 * and the device-info and version handlers. Each test starts MainActivity through ScreenTest and
 * then drives the WebView's clients or the bridge directly. It reads the result from views,
 * preferences or the last script sent to the page. Many checks depend on telling the app page's
 * host apart from other hosts.
 */
package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.installreferrer.api.InstallReferrerClient;
import com.seldetro.chat.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

public class WebScreenTest extends ScreenTest {

    /**
     * A minimal GET request for a sub-frame at the given address, used to call the WebView
     * client's callbacks without a real page; WebCacheTest uses it too.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void webScreenFindsViewsStoresDeviceIdsAndLoadsAppPage() {
        // With a fixed ANDROID_ID before start-up, the stored D_1 and D_2 are '2' plus 32 hex
        // digits and equal to each other.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startScreen();
        assertNotNull(fragment);
        assertNotNull(activity.findViewById(R.id.pBar));
        String d1 = SharedPreferenceUtils.getString("D_1", "", activity);
        assertTrue(d1.matches("2[0-9a-f]{32}"));
        assertEquals(d1, SharedPreferenceUtils.getString("D_2", "", activity));
        // Only the prefix is compared: the app page with an empty cclmn value, then the start of
        // the version parameter.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example?cclmn=&version="));
        assertEquals(View.GONE, activity.findViewById(R.id.netFL).getVisibility());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void mainScreenStoresReferrerAndShowsFragmentOnlyWhenGranted() {
        // Refusing the permissions finishes the activity, which never adds the root container.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).create().get();
        answerPermissions(refused, false);
        assertTrue(refused.isFinishing());
        assertNull(refused.findViewById(R.id.rootView));

        // A referrer set before start-up is saved under ss.
        InstallReferrerClient.setInstallReferrer("utm_source=test");
        startScreen();
        assertEquals("utm_source=test", SharedPreferenceUtils.getString("ss", "", activity));
        assertTrue(activity.findViewById(R.id.rootView) != null && fragment != null);
    }

    @Test
    public void mainScreenNotTaskRootFinishesAtOnce() {
        controller = Robolectric.buildActivity(MainActivity.class);
        // An activity that is not the task root finishes in create, before it asks for any
        // permission.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void progressErrorsRetryAndStaleScript() {
        startScreen();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ProgressBar bar = activity.findViewById(R.id.pBar);
        View retry = activity.findViewById(R.id.RetryLL), net = activity.findViewById(R.id.netFL);

        // Progress below 100 shows the bar with that value, and 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // A load error on another host leaves the network view hidden; one on the app page shows
        // the retry and network views.
        client.onReceivedError(webView, request("https://cdn.other.example/a.png"), null);
        assertEquals(View.GONE, net.getVisibility());
        client.onReceivedError(webView, request("https://webapp.example/"), null);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, net.getVisibility());

        webView.loadUrl("about:blank");
        // Retry hides its view and reloads the app page.
        activity.findViewById(R.id.retryTv).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example?cclmn=&version="));
        // After a retry the network view stays visible at 60 and hides at 70, so it hides at some
        // value between the two.
        chrome.onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, net.getVisibility());
        chrome.onProgressChanged(webView, 70);
        assertEquals(View.GONE, net.getVisibility());

        webView.loadUrl("about:blank");
        // An HTTP error for a script on the app page reloads the app page; one for a script on
        // another host leaves the blank page loaded.
        client.onReceivedHttpError(webView, request("https://webapp.example/static/app.js"), null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example?cclmn=&version="));
        webView.loadUrl("about:blank");
        client.onReceivedHttpError(webView, request("https://cdn.other.example/lib.js"), null);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linkIsFollowedAndHandlersAnswerOnlyOnAppHost() throws Exception {
        startScreen();
        assertNotNull(callAndAnswer("g_de", ""));
        // A link to another host is loaded in the same WebView, and after that the bridge handlers
        // no longer answer.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://help.other.example/faq"));
        assertEquals("https://help.other.example/faq", shadowOf(webView).getLastLoadedUrl());
        assertNull(callAndAnswer("g_de", ""));
    }

    @Test
    public void backReloadsAppPageThenAsksThePage() throws Exception {
        startScreen();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://help.other.example/faq"));
        // Off the app page, back reloads it and keeps the activity. On the app page, back calls
        // the page's onBp handler: an answer of type 2 keeps the activity and type 1 finishes it.
        activity.onBackPressed();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://webapp.example?cclmn=&version="));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        assertEquals("onBp", lastMessage().getString("handlerName"));
        pageAnswers("{\"type\":2}");
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        pageAnswers("{\"type\":1}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAndConnectivityChangeCallThePage() throws Exception {
        startScreen();
        // Pausing and then resuming calls the page's onResume handler.
        controller.pause().resume();
        idle();
        assertEquals("onResume", lastMessage().getString("handlerName"));

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("onNetworkChange", lastMessage().getString("handlerName"));
        // A connectivity broadcast sends onNetworkChange with status 1 while a network is active,
        // and with 0 after the active network is cleared.
        assertEquals("{status = 1}", lastMessage().getString("data"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("{status = 0}", lastMessage().getString("data"));
    }

    /**
     * A page's request for video capture that records whether it was granted or denied.
     */
    static class PageRequest extends PermissionRequest {
        final String origin;
        String[] granted;
        boolean denied;

        PageRequest(String origin) { this.origin = origin; }
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void mediaPermissionsForThePageAndItsOwnRequest() throws Exception {
        startScreen();
        String refusedId = call("req_p", "");
        // req_p asks the user for the camera; a refusal sends no answer and a grant answers "1".
        answerPermissions(activity, false);
        assertNull(answer(refusedId));
        String grantedId = call("req_p", "");
        answerPermissions(activity, true);
        idle();
        assertEquals("1", answer(grantedId));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A page's media request is granted only for the app page's origin; any other origin is
        // denied and receives no grant.
        PageRequest own = new PageRequest("https://webapp.example"), other = new PageRequest("https://evil.example");
        shadowOf(webView).getWebChromeClient().onPermissionRequest(own);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(other);
        idle();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, own.granted[0]);
        assertTrue(other.denied && other.granted == null);
    }

    @Test
    public void deviceInfoAnswersIdsAndReferrer() throws Exception {
        InstallReferrerClient.setInstallReferrer("utm_source=ad");
        startScreen();
        // g_de answers the stored device ids as P_ID_1 and P_ID_2 and the install referrer as I_S.
        JSONObject info = new JSONObject(callAndAnswer("g_de", ""));
        assertEquals(SharedPreferenceUtils.getString("D_1", "", activity), info.getString("P_ID_1"));
        assertEquals(SharedPreferenceUtils.getString("D_2", "", activity), info.getString("P_ID_2"));
        assertEquals("utm_source=ad", info.getString("I_S"));
    }

    @Test
    public void webVersionStoresOnlyAHigherNumber() throws Exception {
        startScreen();
        // Text that is not a number is ignored and 200 is not stored, while 300 is stored under
        // ll_v, so only a value above the version the app compares against is kept.
        call("c_ver", "abc");
        call("c_ver", "200");
        assertEquals(-1, SharedPreferenceUtils.getInt("ll_v", -1, activity));
        call("c_ver", "300");
        assertEquals(300, SharedPreferenceUtils.getInt("ll_v", -1, activity));
    }
}
