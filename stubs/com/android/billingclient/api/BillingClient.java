/*
 * Keeps owned skus and acknowledged tokens in two preference files, so purchases outlive a client
 * within the same app. Every callback runs on the calling thread before the method returns, where
 * Play Billing calls back later.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Play Billing 3.x library (not served here), with only the members the app
 * calls; no store stands behind it. Set-up succeeds and every sku asked for has details. It
 * answers unpaid: nothing is owned and a billing flow ends with ERROR, unless a test calls
 * setNextFlowResponse. A flow answered OK makes a purchase of the flow's sku, owned from then on
 * (kept in this app's "billing_stand_in" preferences); acknowledging it marks it acknowledged.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static int nextFlowResponse = BillingResponseCode.ERROR;

    /** Only for tests: the answer of the next billing flow, after which it is ERROR again. */
    public static void setNextFlowResponse(int responseCode) {
        nextFlowResponse = responseCode;
    }

    private final SharedPreferences owned;
    private final SharedPreferences acknowledged;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        owned = context.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        acknowledged = context.getSharedPreferences("billing_stand_in_acknowledged", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here; Play Billing's build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(nextFlowResponse);
        nextFlowResponse = BillingResponseCode.ERROR;
        List<Purchase> purchases = null;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            String sku = params.skuDetails.getSku();
            owned.edit().putString(sku, UUID.randomUUID().toString()).apply();
            purchases = Collections.singletonList(purchase(sku));
        }
        // The listener hears the result before this returns, whereas Play Billing shows its
        // purchase screen and reports later.
        listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    /**
     * skuType is ignored, and every owned sku is listed.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned.getAll().keySet()) {
            purchases.add(purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        acknowledged.edit().putBoolean(params.purchaseToken, true).apply();
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    private Purchase purchase(String sku) {
        String token = owned.getString(sku, null);
        return new Purchase(sku, token, acknowledged.getBoolean(token, false));
    }
}
