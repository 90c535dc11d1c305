// Stand-in for Google Play billing (a payment service, not rebuilt here):
// one purchase, with its sku, developer payload and order id.
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String orderId;

    public Purchase(String sku, String developerPayload, String orderId) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }
}
