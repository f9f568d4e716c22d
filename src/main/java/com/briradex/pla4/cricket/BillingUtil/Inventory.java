package com.briradex.pla4.cricket.BillingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */

public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, BillingPurchase> purchaseMap = new HashMap<String, BillingPurchase>();

    Inventory() { }

    /** Returns the listing details for an in-app product. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public BillingPurchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Returns a list of all owned product IDs of the given item type. */
    List<String> getOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (BillingPurchase p : purchaseMap.values())
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getProductId(), d);
    }

    void addPurchase(BillingPurchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
