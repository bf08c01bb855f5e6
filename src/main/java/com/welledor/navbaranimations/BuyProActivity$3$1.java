package com.welledor.navbaranimations;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

class BuyProActivity$3$1 implements ConsumeResponseListener {
    BuyProActivity$3 parentListener;

    @Override
    public void onConsumeResponse(final BillingResult result, final String purchaseToken) {
        this.parentListener.this$0.logText("Purchase consumed");
        this.parentListener.this$0.finish();
    }
}
