// Stand-in for the Play Billing 3.x library, which is not served here (see BillingClient).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;

    /**
     * Takes the SKU itself, where the library's constructor parses a JSON string.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
