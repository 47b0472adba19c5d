// Stand-in for Google Play Billing, a store service these machines lack; see BillingClient.
package com.android.billingclient.api;

/**
 * The app only hands these on; none is built here, so the token stays unset.
 */
public final class AcknowledgePurchaseParams {
    String purchaseToken;
}
