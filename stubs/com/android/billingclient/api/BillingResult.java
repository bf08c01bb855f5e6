// Stand-in for the Play Billing 3.x library, which is not served here (see BillingClient).
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Always empty here; Play Billing can fill it.
     */
    public String getDebugMessage() {
        return "";
    }
}
