/*
 * Drives the purchase handlers of the web bridge as the page would, and checks both the bridge
 * answers and the purchases kept in preferences under p_key. Most tests first run p_refresh, which
 * loads the page's product ids from the store; p_e for a product not loaded yet gets no answer.
 * Stored purchases are JSON texts joined by |||: p_rr removes one by orderId and aapd answers the
 * first. signatureCheck tests Security.verifyPurchase with a freshly made key pair.
 */
package com.seldetro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.seldetro.chat.utils.BillingManager;
import com.seldetro.chat.utils.Security;
import com.seldetro.chat.utils.SharedPreferenceUtils;
import com.seldetro.chat.web.WebFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

public class PurchaseTest extends ScreenTest {
    private static final String GEMS = "{\"orderId\":\"GPA.1\",\"productId\":\"gems\"}";
    /**
     * Two purchase records whose orderIds let p_rr pick one; GEMS is also the signed text in
     * signatureCheck.
     */
    private static final String COINS = "{\"orderId\":\"GPA.2\",\"productId\":\"coins\"}";

    @Before
    public void stockStore() throws Exception {
        // JUnit runs ScreenTest.resetStores first, so its empty product list is replaced here by
        // one product, gems, at 1990000 micros.
        BillingClient.setStoreProducts(List.of(new SkuDetails(new JSONObject().put("productId", "gems")
                .put("type", "inapp").put("price", "$1.99").put("price_amount_micros", 1990000L)
                .put("price_currency_code", "USD").toString())));
    }

    private void refresh() throws Exception {
        JSONArray list = new JSONObject(callAndAnswer("p_refresh",
                "{\"list\":[{\"googlePid\":\"gems\"},{\"googlePid\":\"gold\"}]}")).getJSONArray("list");
        // The page asks for gems and gold, but only gems is in the store, so the list comes back
        // with one entry.
        assertEquals(1, list.length());
        JSONObject gems = list.getJSONObject(0);
        // c_pp carries price_amount_micros unchanged.
        assertEquals("gems USD $1.99 1990000", gems.getString("googlePid") + " " + gems.getString("currency")
                + " " + gems.getString("defaultPrice") + " " + gems.getLong("c_pp"));
    }

    @Test
    public void pricesListOnlyKnownProducts() throws Exception {
        startScreen();
        refresh();
    }

    @Test
    public void unpaidFlowAnswersCodeOneAndUnknownProductStartsNone() throws Exception {
        startScreen();
        // Before p_refresh the product is unknown and no answer comes; after it the same call
        // answers code 1 because this flow is not paid.
        assertNull(callAndAnswer("p_e", "{\"pid\":\"gems\",\"detail\":\"u1\"}"));
        refresh();
        JSONObject answer = new JSONObject(callAndAnswer("p_e", "{\"pid\":\"gems\",\"detail\":\"u1\"}"));
        assertEquals(1, answer.getInt("code"));
        assertEquals("gems", answer.getString("productId"));
    }

    @Test
    public void paidPurchaseIsKeptOnlyBehindTheSignatureCheck() throws Exception {
        startScreen();
        refresh();
        BillingClient.setNextFlowPaid(true);
        String flowId = call("p_e", "{\"pid\":\"gems\",\"detail\":\"u1\"}");
        // The paid flow gives no answer yet and p_key stays empty, so nothing is kept on this path
        // alone.
        assertNull(answer(flowId));
        assertEquals("", SharedPreferenceUtils.getString("p_key", "", activity));

        // Behind the check: what BillingManager does with a purchase that passed it.
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, p) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) { }
            public void onBillingServiceDisconnected() { }
        });
        // A second client on the same store lists the purchase the flow just made.
        Purchase sold = store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0);
        // Reflection reaches the fragment's private billingManager so that consumeAsync can be
        // called on that purchase directly.
        Field manager = WebFragment.class.getDeclaredField("billingManager");
        manager.setAccessible(true);
        ((BillingManager) manager.get(fragment)).consumeAsync(sold);
        idle();
        // After consumption the purchase JSON is kept, the waiting flow is answered with code 0
        // and that JSON, and the store no longer lists it.
        assertEquals(sold.getOriginalJson(), SharedPreferenceUtils.getString("p_key", "", activity));
        JSONObject answer = new JSONObject(answer(flowId));
        assertEquals(0, answer.getInt("code"));
        assertEquals(sold.getOriginalJson(), answer.getString("data"));
        assertTrue(store.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());
    }

    @Test
    public void confirmRemovesTheOrderAndLogsItsPurchase() throws Exception {
        startScreen();
        refresh();
        // Two records joined by |||; confirming GPA.1 must leave exactly COINS with no separator.
        SharedPreferenceUtils.putString("p_key", GEMS + "|||" + COINS, activity);
        call("p_rr", "{\"orderId\":\"GPA.1\"}");
        assertEquals(COINS, SharedPreferenceUtils.getString("p_key", "", activity));
        // The confirm also logs a purchase event with the product's price and currency; the regex
        // allows trailing digits after 1.99.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg.matches("purchase 1\\.99\\d* USD"));
    }

    @Test
    public void pendingPurchaseAnswersTheFirstStored() throws Exception {
        startScreen();
        // With nothing stored, aapd sends no answer; with two stored, it answers code 0 with the
        // first, GEMS.
        assertNull(callAndAnswer("aapd", ""));
        SharedPreferenceUtils.putString("p_key", GEMS + "|||" + COINS, activity);
        JSONObject answer = new JSONObject(callAndAnswer("aapd", ""));
        assertEquals(0, answer.getInt("code"));
        assertEquals(GEMS, answer.getString("data"));
    }

    @Test
    public void signatureCheck() throws Exception {
        // Signs GEMS with a fresh 1024-bit RSA key using SHA1withRSA, the algorithm verifyPurchase
        // checks, and encodes the key and the signature in Base64 as it expects.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(GEMS.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(publicKey, GEMS, signature));
        // The same signature over different text gives false, not an exception.
        assertFalse(Security.verifyPurchase(publicKey, COINS, signature));
        // Key text that does not decode into an X.509 RSA key makes verifyPurchase throw
        // IOException.
        assertThrows(IOException.class, () -> Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", GEMS, signature));
    }
}
