// Stand-in for the inventory the Play Store billing service reports (product listings and owned purchases).
package com.cyleto.spintowinslots.util.iap;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /** Null for a SKU the store does not list. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
