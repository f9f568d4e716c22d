/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text, the parsed object, a
 * few fields taken from it and the signature side by side; the getters only read what the
 * constructor set.
 */
package com.briradex.pla4.cricket.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the signed purchase data (orderId, packageName, productId,
 * purchaseTime, purchaseState, developerPayload, purchaseToken) and its signature.
 */
public class BillingPurchase {
    String itemType;
    String sku;
    long purchaseTime;
    String developerPayload;
    String token;
    String originalJson;
    JSONObject purchaseData;
    String signature;

    /**
     * Throws JSONException only when jsonPurchaseInfo is not a JSON object; missing keys do not
     * throw, because the opt* calls give "" or 0 instead.
     */
    public BillingPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        purchaseData = o;
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        // Prefers a "token" key and falls back to "purchaseToken"; when both are absent the token
        // is "" rather than null.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Package-private because only the helper needs it: consumeAsync sends this token to Play to
     * name the purchase being consumed.
     */
    String getToken() {
        return token;
    }

    /** The purchase data as Play signed it. */
    public JSONObject getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
