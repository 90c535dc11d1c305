// Stand-in for Google Play billing (a payment service, not rebuilt here):
// the purchases owned, by sku.
package com.android.vending.billing.util;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
