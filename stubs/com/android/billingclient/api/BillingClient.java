// Stand-in for Google Play Billing (com.android.billingclient), a store service these machines
// lack. The store is this process: it holds the products given to it by setStoreProducts, and a
// purchase flow answers unpaid (cancelled) unless setNextFlowPaid(true) was called for that flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<SkuDetails> storeProducts = new ArrayList<>();
    /** Sold purchases by token, until consumed. */
    private static final Map<String, Purchase> sold = new LinkedHashMap<>();
    private static boolean nextFlowPaid;

    /**
     * The store's whole catalogue, replacing any earlier one; it also forgets what it sold.
     */
    public static synchronized void setStoreProducts(List<SkuDetails> products) {
        storeProducts.clear();
        storeProducts.addAll(products);
        sold.clear();
        nextFlowPaid = false;
    }

    /**
     * Whether the next purchase flow is paid by the user; each flow uses it up.
     */
    public static synchronized void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the library's client uses it to bind to the store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This does nothing, and build() checks for neither it nor a listener, whereas the
         * library's build() throws when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup finishes at once on the caller's thread, always with OK, and no disconnect is ever
        // reported, whereas the library binds to the store and reports later.
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    public boolean isReady() {
        return connected;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!connected) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR);
    }

    /**
     * What the store sold of that type and nobody consumed.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        if (!connected) return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), owned);
        synchronized (BillingClient.class) {
            for (Purchase purchase : sold.values()) {
                SkuDetails product = product(productIdOf(purchase));
                if (product != null && product.getType().equals(skuType)) owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }

    /**
     * Answers on the caller's thread before returning and never checks the connection, whereas the
     * library answers later and gives SERVICE_DISCONNECTED when not connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails product : storeProducts) {
                if (params.skus.contains(product.getSku()) && product.getType().equals(params.type)) found.add(product);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * Unpaid, the purchases listener hears USER_CANCELED; paid, it hears OK with the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and the connection goes unchecked, whereas the library shows its
        // purchase screen from that activity.
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            boolean paid = nextFlowPaid;
            nextFlowPaid = false;
            if (params.skuDetails == null || product(params.skuDetails.getSku()) == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE);
            }
            if (paid) {
                purchase = sell(params);
                sold.put(purchase.getPurchaseToken(), purchase);
            }
        }
        // The user's answer comes later, on the main thread, as from the store's screen.
        List<Purchase> purchases = new ArrayList<>();
        if (purchase != null) purchases.add(purchase);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                result(purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK),
                purchases.isEmpty() ? null : purchases));
        return result(BillingResponseCode.OK);
    }

    /**
     * Answers synchronously without a connection check, unlike the library.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = sold.remove(params.purchaseToken) != null;
        }
        responseListener.onConsumeResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = sold.containsKey(params.purchaseToken);
        }
        responseListener.onAcknowledgePurchaseResponse(result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }

    private static SkuDetails product(String sku) {
        for (SkuDetails product : storeProducts) {
            if (product.getSku().equals(sku)) return product;
        }
        return null;
    }

    private static String productIdOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("productId");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A new purchase of the product; the store's signature is a digest of its JSON, not an RSA
     * signature, so it passes no key's check.
     */
    private static Purchase sell(BillingFlowParams params) {
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("productId", params.skuDetails.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("obfuscatedAccountId", params.obfuscatedAccountId)
                    .put("obfuscatedProfileId", params.obfuscatedProfileId);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            return new Purchase(json.toString(), Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
