/*
 * Hosts the web app in a bridge-enabled WebView and serves the page's native requests: Google or
 * Facebook sign-in, in-app product prices and purchases, camera and microphone permission, device
 * IDs and cache versioning. onViewCreated prepares device IDs, billing and views, then
 * setupWebView configures the WebView, registers every bridge handler and loads the app page with
 * a timestamp query. Requests that are answered later park their CallBackFunction in loginCallback
 * or purchaseCallback until an activity result or billing event answers it and clears it. The url
 * field tracks the current page, gates every handler except c_ver to the app host, and drives back
 * navigation. Consumed purchases stay in preferences under "p_key" until the page confirms them
 * through p_rr.
 */
package com.seldetro.chat.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.seldetro.chat.App;
import com.seldetro.chat.ChatCallback;
import com.seldetro.chat.R;
import com.seldetro.chat.bean.CommonBean;
import com.seldetro.chat.bean.InfoBean;
import com.seldetro.chat.bean.LocalPBean;
import com.seldetro.chat.bean.PBean;
import com.seldetro.chat.bean.PPBean;
import com.seldetro.chat.bean.ResultBean;
import com.seldetro.chat.utils.BillingManager;
import com.seldetro.chat.utils.DeviceUtils;
import com.seldetro.chat.utils.FacebookEvent;
import com.seldetro.chat.utils.PermissionsUtils;
import com.seldetro.chat.utils.SharedPreferenceUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.smallbuer.jsbridge.core.BridgeHandler;
import com.smallbuer.jsbridge.core.BridgeWebView;
import com.smallbuer.jsbridge.core.CallBackFunction;
import com.smallbuer.jsbridge.core.OnBridgeCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

import kotlin.text.StringsKt;

import org.json.JSONObject;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public final class WebFragment extends Fragment {
    /**
     * Request code that marks the Google sign-in result in onActivityResult; every other code is
     * passed to Facebook's callbackManager.
     */
    private static final int googleSignInRequestCode = 101;

    /**
     * Receives Facebook login results through onActivityResult and hands them to the callback
     * registered in loginWithFacebook.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private GoogleSignInClient googleSignInClient;

    private BridgeWebView webView;
    private ProgressBar progressBar;
    private View netLayout;
    private View retryLayout;

    private boolean pendingRetry;
    private View retryButton;

    /**
     * Last page URL known to the native side. Only shouldOverrideUrlLoading and handleBackPressed
     * update it; direct loadUrl calls elsewhere leave it unchanged. isAppPage and
     * handleBackPressed read it.
     */
    private String url = "https://webapp.example?cclmn=";
    /**
     * Set when the page agrees to a back press, so that the next handleBackPressed call returns
     * false instead of asking the page again.
     */
    private boolean skipBackNavigation;
    /**
     * Limits the stale-script cache clear in onReceivedHttpError to once per fragment instance.
     */
    private boolean staleCacheCleared;
    /**
     * Page callback waiting for the result of one sign-in; each result path that answers it also
     * sets it to null.
     */
    private CallBackFunction loginCallback;
    /**
     * Product of the purchase in progress. Empty means none is pending, and then onFailedHandle
     * sends nothing.
     */
    private String purchaseProductId = "";
    /**
     * Persistent device IDs filled by initDeviceIds and sent with purchase and device-info
     * answers.
     */
    private final InfoBean deviceInfo = new InfoBean();
    private BillingManager billingManager;
    /**
     * Product details from the latest p_refresh query; p_rr looks up a verified purchase's price
     * here.
     */
    private final List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Page callback for the purchase in progress, answered and cleared by onConsumeFinished or
     * onFailedHandle.
     */
    private CallBackFunction purchaseCallback;

    /**
     * Forwards network availability from App to the page; registered in onViewCreated and removed
     * in onDestroy.
     */
    private final ChatCallback networkListener = new ChatCallback() {
        @Override
        public void onShow() {
            notifyNetworkChange(true);
        }

        @Override
        public void onHide() {
            notifyNetworkChange(false);
        }
    };

    public WebFragment() {
        super(R.layout.fragment_web);
    }

    /**
     * Registers the result callback, ends any current Facebook session, then starts login for this
     * fragment. The result comes back through onActivityResult and callbackManager.
     */
    private void loginWithFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success, asks the Graph API for the user's name and picture, then answers the
                // page's login callback with them.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,picture");
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult != null ? loginResult.getAccessToken() : null, (jsonObject, response) -> {
                    // A failed Graph request yields no object: nothing is sent and loginCallback
                    // stays set.
                    if (jsonObject != null) {
                        try {
                            ResultBean data = new ResultBean();
                            // optString returns an empty string for missing keys, so an absent
                            // name or email is sent as empty.
                            data.getData().setMna(jsonObject.optString("name"));
                            data.getData().setMem(jsonObject.optString("email"));
                            String photo = "";
                            // The photo URL sits at picture.data.url; if either level is missing,
                            // the photo stays empty.
                            JSONObject jsonData = jsonObject.optJSONObject("picture");
                            if (jsonData != null) {
                                JSONObject pictureData = jsonData.optJSONObject("data");
                                if (pictureData != null) {
                                    photo = pictureData.optString("url");
                                }
                            }
                            // Type 2 marks Facebook, matching the type the page sent to logIn;
                            // Google uses 1.
                            data.getData().setMty(2);
                            data.getData().setMhe(photo);
                            AccessToken accessToken = loginResult != null ? loginResult.getAccessToken() : null;
                            String token = accessToken != null ? accessToken.getToken() : null;
                            data.getData().setMtk(token != null ? token : "");
                            data.getData().setD_ID_1(DeviceUtils.INSTANCE.getUniqueID());
                            data.getData().setD_ID_2(DeviceUtils.INSTANCE.getUniqueID());
                            String json = new Gson().toJson(data);
                            if (loginCallback != null) {
                                loginCallback.onCallBack(json);
                            }
                            // Cleared after answering, so one page request gets at most one login
                            // answer.
                            loginCallback = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            loginCallback = null;
                        }
                    }
                });
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }

            // Cancel and error send nothing back; loginCallback stays set until the next logIn
            // replaces it.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // Logging out an existing session first makes each call start a new login.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile,email"));
    }

    /**
     * Builds a client that requests email and an ID token, then launches the Google sign-in
     * screen. The result arrives in onActivityResult under googleSignInRequestCode.
     */
    private void startGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        Context context = getContext();
        // Throws when the fragment is not attached to a context.
        if (context == null) {
            throw new NullPointerException();
        }
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        if (googleSignInClient == null) {
            return;
        }
        startActivityForResult(googleSignInClient.getSignInIntent(), googleSignInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code goes to the Facebook SDK, which delivers the login result to the
        // callback registered in loginWithFacebook.
        if (requestCode != googleSignInRequestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // On success, the page receives the ID token with type 1 and two IDs read from
            // DeviceUtils.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                ResultBean me = new ResultBean();
                String idToken = account != null ? account.getIdToken() : null;
                me.getData().setMtk(idToken != null ? idToken : "");
                me.getData().setMty(1);
                me.getData().setD_ID_1(DeviceUtils.INSTANCE.getUniqueID());
                me.getData().setD_ID_2(DeviceUtils.INSTANCE.getUniqueID());
                String json = new Gson().toJson(me);
                if (loginCallback != null) {
                    loginCallback.onCallBack(json);
                }
                loginCallback = null;
            } catch (ApiException e) {
                // Sign-in failed or was cancelled: answer code 1 with no account.
                ResultBean me = new ResultBean();
                me.setCode(1);
                if (loginCallback != null) {
                    loginCallback.onCallBack(new Gson().toJson(me));
                }
                loginCallback = null;
            }
        }
    }

    /**
     * Creates the billing manager whose listener answers the purchase started by p_e. Setup and
     * purchase-update events do nothing here.
     */
    private void initBilling() {
        billingManager = new BillingManager(getActivity(), new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {

            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {

            }

            @Override
            public void onConsumeFinished(Purchase purchase, int resultCode) {
                // Consumed purchases stay stored, joined by "|||", until the page confirms them.
                String localPurchase = SharedPreferenceUtils.getString("p_key", "", getContext());
                SharedPreferenceUtils.putString("p_key", TextUtils.isEmpty(localPurchase)
                        ? purchase.getOriginalJson() : localPurchase + "|||" + purchase.getOriginalJson(), getContext());

                // Then answers the pending page callback with code 0 and the purchase JSON, and
                // clears the pending purchase.
                CommonBean pBean = new CommonBean();

                pBean.setP_ID_1(deviceInfo.getD_ID_1());
                pBean.setP_ID_2(deviceInfo.getD_ID_2());
                pBean.setCode(0);

                pBean.setData(purchase.getOriginalJson());

                if(purchaseCallback != null) {
                    purchaseCallback.onCallBack(new Gson().toJson(pBean));
                }
                purchaseCallback = null;
                purchaseProductId = "";
            }

            @Override
            public void onFailedHandle(int code) {
                // Reports failure with code 1 and the product ID only while a purchase is pending;
                // the pending state is cleared either way.
                if(!TextUtils.isEmpty(purchaseProductId)) {
                    CommonBean pBean = new CommonBean();

                    pBean.setP_ID_1(deviceInfo.getD_ID_1());
                    pBean.setP_ID_2(deviceInfo.getD_ID_2());
                    pBean.setCode(1);
                    pBean.setData("");
                    pBean.setProductId(purchaseProductId);

                    if(purchaseCallback != null) {
                        purchaseCallback.onCallBack(new Gson().toJson(pBean));
                    }
                }

                purchaseCallback = null;
                purchaseProductId = "";
            }
        });
    }

    /**
     * IDs are generated once and saved under "D_1" and "D_2", and later runs reuse them. Only an
     * empty "D_1" triggers a new pair.
     */
    private void initDeviceIds() {
        String d1 = SharedPreferenceUtils.getString("D_1", "", getContext());
        String d2 = SharedPreferenceUtils.getString("D_2", "", getContext());

        if(TextUtils.isEmpty(d1)) {
            deviceInfo.setD_ID_1(DeviceUtils.INSTANCE.getUniqueID());
            deviceInfo.setD_ID_2(DeviceUtils.INSTANCE.getUniqueID());

            SharedPreferenceUtils.putString("D_1", deviceInfo.getD_ID_1(), getContext());
            SharedPreferenceUtils.putString("D_2", deviceInfo.getD_ID_2(), getContext());
        } else {
            deviceInfo.setD_ID_1(d1);
            deviceInfo.setD_ID_2(d2);
        }
    }

    /**
     * Configures the WebView, installs its clients, registers the bridge handlers and finally
     * loads the app page. Each step is skipped when no WebView was found.
     */
    private void setupWebView() {
        WebSettings webSetting = webView == null ? null : webView.getSettings();
        if (webSetting != null) {
            webSetting.setLoadWithOverviewMode(true);
            webSetting.setUseWideViewPort(true);
            webSetting.setDomStorageEnabled(true);
            webSetting.setDefaultTextEncodingName("UTF-8");
            webSetting.setAllowContentAccess(true);
            webSetting.setAllowFileAccess(true);
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
            webSetting.setBlockNetworkImage(false);
            webSetting.setJavaScriptEnabled(true);
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webSetting.setSupportZoom(true);
        }

        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // Only pages on the app host get device permissions; other origins are denied.
                    // Granting runs on the UI thread through PermissionGrantRunnable.
                    if(request != null && !isAppHost(request.getOrigin())) {
                        request.deny();
                        return;
                    }
                    if(getActivity() != null) getActivity().runOnUiThread(new PermissionGrantRunnable(request));
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // After a retry, hides the offline overlay once the page reaches 70% progress,
                    // unless a new error has shown the retry view again. For example, progress 70
                    // with netLayout shown, retryLayout hidden and pendingRetry set hides both
                    // views and clears the flag.
                    if(newProgress >= 70 && netLayout != null && netLayout.getVisibility() == View.VISIBLE &&
                            (retryLayout == null || retryLayout.getVisibility() != View.VISIBLE)
                            && pendingRetry) {
                        if(retryLayout != null) retryLayout.setVisibility(View.GONE);
                        if(netLayout != null) netLayout.setVisibility(View.GONE);
                        pendingRetry = false;
                    }

                    // The progress bar shows below 100 and hides at 100.
                    if (newProgress < 100) {
                        if(progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.setProgress(newProgress);
                        }
                    } else {
                        if(progressBar != null) progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }

        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only errors for the app domain show the offline and retry views. A missing
                    // URL becomes the string "null" and is ignored, as are errors from other
                    // hosts.
                    if(String.valueOf(request != null && request.getUrl() != null ? request.getUrl().getHost() : null).contains("webapp.example")) {
                        if(retryLayout != null) retryLayout.setVisibility(View.VISIBLE);
                        if(netLayout != null) netLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // A failed script load means the cache is stale: clear it and reload the app page,
                    // once, as a script that fails again is not a stale cache.
                    if (!staleCacheCleared && request != null && request.getUrl() != null && String.valueOf(request.getUrl().getPath()).endsWith(".js")) {
                        staleCacheCleared = true;
                        WebViewCacheInterceptorInst.getInstance().clearCache();
                        if(webView != null) webView.loadUrl("https://webapp.example?cclmn=&version=" + System.currentTimeMillis());
                    }
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                               SslError sslError) {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Every request goes through the cache interceptor; a null result lets the
                    // WebView load the resource itself.
                    return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Remember the target and load it inside this WebView.
                    String urlStr = (request == null || request.getUrl() == null) ? "" : request.getUrl().toString();
                    if(!TextUtils.isEmpty(urlStr)) {
                        // Recording the URL here is what tells isAppPage and handleBackPressed the
                        // current page. Returning true keeps the default handling from also
                        // running.
                        url = urlStr;
                        if (view != null) {
                            view.loadUrl(url);
                            return true;
                        }
                    }
                    // An empty URL or a null view falls back to the default handling.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
        }

        if(webView != null) webView.addHandlerLocal("logIn", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                // Ignored unless the current page is on the app host; the same check guards every
                // handler below except c_ver.
                if(!isAppPage()) return;
                try {
                    // The callback is stored only after the type parses, so malformed data leaves
                    // any earlier callback in place. Types other than 1 and 2 store it but start
                    // no login.
                    int loginType = new JSONObject(data).getInt("type");
                    loginCallback = callBackFunction;
                    if(loginType == 1) {
                        startGoogleSignIn();
                    } else if(loginType == 2) {
                        loginWithFacebook();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("p_refresh", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Collects the Google product IDs listed by the page and queries their in-app
                    // details. With no billing manager, the page gets no answer.
                    PBean pBean = new Gson().fromJson(data, PBean.class);
                    List<String> pids = new ArrayList<>();
                    for(int i = 0; i < pBean.getList().size(); i++) {
                        pids.add(pBean.getList().get(i).getGooglePid());
                    }

                    if(billingManager != null) {
                        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, pids, (result, skuDetails) -> {
                            PBean prices = new PBean();
                            // Each price goes back with currency code, formatted price, product ID
                            // and amount in micros. A null result sends an empty list and keeps
                            // the cached details.
                            if(skuDetails != null) {
                                for (SkuDetails productDetail : skuDetails) {
                                    PPBean ppBean = new PPBean();
                                    ppBean.setCurrency(productDetail.getPriceCurrencyCode());
                                    ppBean.setDefaultPrice(productDetail.getPrice());
                                    ppBean.setGooglePid(productDetail.getSku());
                                    ppBean.setC_pp(productDetail.getPriceAmountMicros());
                                    prices.getList().add(ppBean);
                                }
                            }

                            if(skuDetails != null) {
                                skuDetailsList.clear();
                                skuDetailsList.addAll(skuDetails);
                            }

                            if(callBackFunction != null) callBackFunction.onCallBack(new Gson().toJson(prices));
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("p_e", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Starts the purchase flow, then keeps the callback and product ID so that the
                    // billing listener can answer.
                    LocalPBean localPBean = new Gson().fromJson(data, LocalPBean.class);
                    if(billingManager != null) {
                        billingManager.initiatePurchaseFlow(localPBean.getPid(), localPBean.getDetail());
                    }
                    purchaseCallback = callBackFunction;
                    purchaseProductId = localPBean.getPid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("p_rr", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Called once the page has verified an order; removes that order from the
                    // stored purchases.
                    if(TextUtils.isEmpty(data)) return;
                    LocalPBean localPBean = new Gson().fromJson(data, LocalPBean.class);
                    String localPurchase = SharedPreferenceUtils.getString("p_key", "", context);
                    if(!TextUtils.isEmpty(localPurchase)) {
                        List<String> purchaseList = StringsKt.split(
                                localPurchase, new String[]{"|||"}, false, 0);

                        // Keep every stored purchase except the verified one, which is reported to Facebook.
                        ArrayList<String> saveList = new ArrayList<>();
                        for(String item : purchaseList) {
                            LocalPBean storedPurchase = new Gson().fromJson(item, LocalPBean.class);
                            // Orders are matched by order ID. A matching entry is dropped and,
                            // when its product appears in the cached details, its price is logged
                            // to Facebook.
                            if(!TextUtils.equals(localPBean.getOrderId(), storedPurchase.getOrderId())) {
                                saveList.add(item);
                            } else {
                                for(SkuDetails detail : skuDetailsList) {
                                    if(TextUtils.equals(storedPurchase.getProductId(), detail.getSku())) {
                                        // Micros are divided by 1,000,000; for example, 4,990,000
                                        // micros gives about 4.99 in the product's currency.
                                        FacebookEvent.INSTANCE.logEvent(new BigDecimal((float)detail.getPriceAmountMicros() / 1000000),
                                                Currency.getInstance(detail.getPriceCurrencyCode()));
                                        Log.i("BillingManager","verify success, set facebook event");
                                    }
                                }
                                Log.i("BillingManager","verify success, remove : orderId = " + storedPurchase.getOrderId());
                            }
                        }

                        // Joins the remaining entries back with "|||". For example, removing B
                        // from "A|||B|||C" stores "A|||C", and removing the last entry stores an
                        // empty string. If any stored entry fails to parse, the exception skips
                        // this write and the store stays unchanged.
                        StringBuilder key = new StringBuilder();
                        for(int i = 0; i < saveList.size(); i++) {
                            key.append(i == 0 ? saveList.get(i) : ("|||" + saveList.get(i)));
                        }

                        SharedPreferenceUtils.putString("p_key", key.toString(), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("req_p", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Asks for camera and microphone; PermissionResultCallback answers "1" only
                    // when the permissions pass.
                    PermissionsUtils.getInstance().checkPermissions(getActivity(), new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }, new PermissionResultCallback(callBackFunction));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("g_de", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Answers with the two device IDs and the string saved under "ss", which is
                    // empty when nothing is saved.
                    CommonBean cBean = new CommonBean();
                    cBean.setP_ID_1(deviceInfo.getD_ID_1());
                    cBean.setP_ID_2(deviceInfo.getD_ID_2());
                    cBean.setI_S(SharedPreferenceUtils.getString("ss", "", context));
                    if(callBackFunction != null) callBackFunction.onCallBack(new Gson().toJson(cBean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(webView != null) webView.addHandlerLocal("aapd", new BridgeHandler() {
            @Override
            public void handler(Context context, String data, CallBackFunction callBackFunction) {
                if(!isAppPage()) return;
                try {
                    // Hands the page the oldest unconfirmed purchase, the first entry in the "|||"
                    // list, with code 0. Nothing is sent when none are stored, and repeated calls
                    // return the same entry until p_rr removes it.
                    String localPurchase = SharedPreferenceUtils.getString("p_key", "", context);
                    if(TextUtils.isEmpty(localPurchase)) return;

                    List<String> purchaseList = StringsKt.split(
                            localPurchase, new String[]{"|||"}, false, 0);
                    if(purchaseList.isEmpty()) return;

                    CommonBean pBean = new CommonBean();
                    pBean.setP_ID_1(deviceInfo.getD_ID_1());
                    pBean.setP_ID_2(deviceInfo.getD_ID_2());
                    pBean.setCode(0);
                    pBean.setData(purchaseList.get(0));

                    if(callBackFunction != null) callBackFunction.onCallBack(new Gson().toJson(pBean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Registered without the app-page check that the other handlers apply.
        if(webView != null) webView.addHandlerLocal("c_ver", new ConfigVersionHandler());

        if(webView != null) {
            // Loaded last, after all handlers are registered; the timestamp makes each load's URL
            // differ.
            webView.loadUrl("https://webapp.example?cclmn=&version=" + System.currentTimeMillis());
        }
    }

    /**
     * Returns true when the back press is consumed here and false when the caller should perform
     * it.
     */
    public final boolean handleBackPressed() {
        // Away from the app page, go back to it; otherwise let the page decide.
        if(!url.contains("webapp.example")) {
            url = "https://webapp.example?cclmn=&version=" + System.currentTimeMillis();
            if (webView != null) {
                webView.loadUrl(url);
            }
            return true;
        }

        // Set by a type 1 answer to onBp just before the activity's back press is triggered, and
        // reset here so that the press goes through.
        if (skipBackNavigation) {
            skipBackNavigation = false;
            return false;
        }

        // The page answers asynchronously, so this method returns true before the answer arrives.
        // Any answer other than type 1, or unparseable data, leaves the press consumed with no
        // navigation.
        if (webView != null) webView.callHandler("onBp", "", new OnBridgeCallback() {
            @Override
            public void onCallBack(String data) {
                try {
                    int type = new JSONObject(data).getInt("type");
                    if(type == 1) {
                        skipBackNavigation = true;
                        ComponentActivity activity = getActivity();
                        if (activity != null) activity.onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onViewCreated, so App stops calling into this fragment.
        App instance = App.Companion.getInstance();
        if (instance != null) instance.removeNetworkListener(networkListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the page that the fragment resumed; the reply is ignored.
        if(webView != null) webView.callHandler("onResume", "", new IgnoredResumeCallback());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Network
        App instance = App.Companion.getInstance();
        if (instance != null) instance.addNetworkListener(networkListener);

        // Device IDs and billing are ready before setupWebView registers the handlers that use
        // them.
        initDeviceIds();
        initBilling();
        webView = view.findViewById(R.id.webView);
        progressBar = view.findViewById(R.id.pBar);
        retryLayout = view.findViewById(R.id.RetryLL);
        netLayout = view.findViewById(R.id.netFL);
        retryButton = view.findViewById(R.id.retryTv);
        // Retry keeps the offline overlay, hides the retry view and reloads; onProgressChanged
        // hides the overlay once the reload reaches 70%.
        if(retryButton != null) retryButton.setOnClickListener(view1 -> {
            pendingRetry = true;
            if(retryLayout != null) retryLayout.setVisibility(View.GONE);
            if(webView != null) webView.loadUrl("https://webapp.example?cclmn=&version=" +  System.currentTimeMillis());
        });

        setupWebView();
    }

    /**
     * True when url has the app host; a null url gives false.
     */
    private boolean isAppPage() {
        return url != null && isAppHost(Uri.parse(url));
    }

    /**
     * Accepts the exact host or any subdomain. For example, "m.webapp.example" passes and
     * "xwebapp.example" fails, because the suffix includes the dot.
     */
    private static boolean isAppHost(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        return host != null && (host.equals("webapp.example") || host.endsWith(".webapp.example"));
    }

    private void notifyNetworkChange(boolean available) {
        // Sends "{status = 1}" when the network is shown and "{status = 0}" when it is hidden; the
        // reply is ignored.
        if(webView != null) webView.callHandler("onNetworkChange", "{status = " + (available ? 1 : 0) + "}", new IgnoredCallback());
    }
}
