/*
 * Wraps a Google Play Billing client for one activity: the constructor builds the client with
 * itself as the purchase listener, connects, then reports setup and queries owned purchases. Each
 * request (purchase query, purchase flow, SKU details, consume) goes through
 * executeServiceRequest, which runs it at once when connected or reconnects first. Purchase
 * results arrive in onPurchasesUpdated, which keeps signature-verified purchases, consumes those
 * in the PURCHASED state and hands the list to the BillingUpdatesListener. initiatePurchaseFlow
 * only finds SKUs already cached by querySkuDetailsAsync, so that query must complete before a
 * purchase can start.
 */
package com.seldetro.chat.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;
    private BillingClient billingClient;
    /**
     * Set to the response code of each setup callback; stays BILLING_MANAGER_NOT_INITIALIZED until
     * the first one arrives.
     */
    private int curBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Cleared and refilled on each OK purchase update; the same list instance is handed to the
     * listener, so a later update changes what it holds.
     */
    private final List<Purchase> mPurchaseList = new ArrayList<>();
    /**
     * Purchase tokens whose consume is in flight, used to skip duplicate requests; a token leaves
     * only on an OK consume response, so after a failed consume later calls for that token return
     * early.
     */
    private Set<String> mPurchaseToBeConsumedSet = new HashSet<>();
    /**
     * True after an OK setup, false after a disconnect callback; decides whether
     * executeServiceRequest reconnects.
     */
    private boolean mIsServiceConnected;
    private final List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * Parallel to mSkuDetailsList and used only to skip SKUs already cached; both lists only grow.
     */
    private final List<String> mSkuStringList = new ArrayList<>();

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * Called only on an OK consume, so resultCode is always BillingResponseCode.OK here.
         */
        void onConsumeFinished(Purchase purchase, int resultCode);

        /**
         * Receives the non-OK response code of a purchase update or a consume.
         */
        void onFailedHandle(int code);
    }

    public BillingManager(final Activity activity,BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;

        BillingClient.Builder builder = BillingClient.newBuilder(mActivity);
        // Pending purchases must be enabled before build(); such purchases then reach
        // handlePurchase in the PENDING state and are not consumed.
        builder.enablePendingPurchases();
        // Routes every purchase result from the library to onPurchasesUpdated below.
        builder.setListener(this);
        billingClient = builder.build();

        // This callback runs only on an OK setup, so the listener hears nothing if setup fails;
        // the purchase query then finds the client connected.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
                OnQueryPurchases();
            }
        }) ;
    }

    /**
     * An IOException from verification counts as an invalid signature, so the purchase is dropped.
     */
    private boolean VerifyValidSignature(String str,String str2){
        try{
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY,str,str2);
        }catch(IOException unused){
            return false;
        }
    }

    /**
     * When disconnected, the request becomes the success callback of a new connection, so it runs
     * only after an OK setup and is not run if setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Only PURCHASED purchases are consumed; PENDING ones wait until a later update reports them
     * as purchased.
     */
    private void handlePurchase(final Purchase purchase) {
        if (!VerifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeAsync(purchase);
        }
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (null == billingClient || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Update the UI and purchases inventory with new list of purchases
        mPurchaseList.clear();
        // Reuses the live purchase-update path, so queried purchases are verified, consumed and
        // reported the same way.
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String token) {
        SkuDetails skuDetail = null;
        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (TextUtils.equals(skuId, skuDetails.getSku())){
                skuDetail = skuDetails;
                break;
            }
        }

        // An SKU not cached by querySkuDetailsAsync starts no flow and reports nothing.
        if (skuDetail == null) {
            return;
        }

        final SkuDetails cSkuDetails = skuDetail;
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {

                BillingFlowParams.Builder br_builder = BillingFlowParams.newBuilder();
                br_builder.setSkuDetails(cSkuDetails);
                br_builder.setObfuscatedAccountId(token);
                br_builder.setObfuscatedProfileId(token);

                BillingFlowParams br = br_builder.build();
                // The outcome arrives later through onPurchasesUpdated, not from this call.
                billingClient.launchBillingFlow(mActivity, br);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mPurchaseList.clear();
            // For example, three purchases with one bad signature leave two in mPurchaseList, each
            // consumed if PURCHASED.
            for(Purchase purchase: purchases ){
                if (!VerifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    continue;
                }
                handlePurchase(purchase);
                mPurchaseList.add(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(mPurchaseList);
        } else {
            result.getResponseCode();
            // A user cancel, for instance, arrives here as BillingResponseCode.USER_CANCELED.
            mBillingUpdatesListener.onFailedHandle(result.getResponseCode());
        }
    }

    /**
     * Pass-through to the client; this class itself consumes purchases and never acknowledges
     * them.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params , AcknowledgePurchaseResponseListener listener){
        billingClient.acknowledgePurchase(params,listener);
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        // Nulling the client lets onQueryPurchasesFinished notice disposal; a client that is not
        // ready is left as is.
        if (null != billingClient && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Start a query request to get all purchased items
     */
    public void OnQueryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Returns purchases cached by the Play Store app, without waiting on a callback.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult =billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscriptions are appended to the in-app list only on an OK subscription
                        // query; otherwise just in-app purchases are reported.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    }
                }
                else {
                    purchasesResult.getResponseCode();
                }
                // The response code checked downstream is that of the in-app query alone.
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode =result.getResponseCode();
        // Any non-OK code, including a disconnected service, yields false.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return false;
        }
        return true;
    }

    /**
     * Query purchase details from Google Play
     */
    public void querySkuDetailsAsync(final String skuType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder aps = SkuDetailsParams.newBuilder();
                aps.setSkusList(skuList);
                aps.setType(skuType);
                billingClient.querySkuDetailsAsync(aps.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                        if(skuDetailsList != null){
                            for(SkuDetails skuDetail:skuDetailsList){
                                // Deduplicates by SKU string so repeated queries do not add the
                                // same details twice; a null list leaves the cache unchanged.
                                if(!mSkuStringList.contains(skuDetail.getSku())){
                                    mSkuStringList.add(skuDetail.getSku());
                                    mSkuDetailsList.add(skuDetail);
                                }
                            }
                        }
                        // The caller gets the library's list unfiltered and is called on error
                        // results as well.
                        listener.onSkuDetailsResponse(responseCode,skuDetailsList);
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }
    /**
     * executeOnSuccess runs before curBillingClientResponseCode is updated; a later disconnect
     * clears mIsServiceConnected so the next request reconnects.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResponse) {
                if (billingResponse.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                curBillingClientResponseCode = billingResponse.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    public void consumeAsync(final Purchase purchase) {
        // If we've already scheduled to consume this token - no action is needed
        if(mPurchaseToBeConsumedSet == null){
            mPurchaseToBeConsumedSet = new HashSet<>();
        }else{
            if(mPurchaseToBeConsumedSet.contains(purchase.getPurchaseToken())){
                return;
            }
        }
        // The token is marked before the request is queued, so a second call during reconnection
        // is skipped too.
        mPurchaseToBeConsumedSet.add(purchase.getPurchaseToken());

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mPurchaseToBeConsumedSet.remove(purchaseToken);
                    // Reports the captured purchase, not just the token the library returns.
                    mBillingUpdatesListener.onConsumeFinished(purchase, billingResult.getResponseCode());
                }
                else{
                    mBillingUpdatesListener.onFailedHandle(billingResult.getResponseCode());
                }
            }
        };

        ConsumeParams.Builder cps = ConsumeParams.newBuilder();
        cps.setPurchaseToken(purchase.getPurchaseToken());
        final ConsumeParams consumeParams = cps.build();
        // Create a new runnable which executes consumeAsync
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };
        executeServiceRequest(consumeRequest);
    }
}
