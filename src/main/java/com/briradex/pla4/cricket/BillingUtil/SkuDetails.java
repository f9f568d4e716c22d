/*
 * Wraps one product listing. The constructor parses the raw JSON once, copies selected fields out,
 * and keeps both the text and the parsed object for toString and getJsonObject. Inventory indexes
 * these objects by getProductId.
 */
package com.briradex.pla4.cricket.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;
    JSONObject jsonObject;

    /**
     * Invalid JSON throws JSONException. optString turns a missing key into an empty string, never
     * null.
     */
    public SkuDetails(String itemType, String jsonDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonDetails;
        jsonObject = new JSONObject(json);
        productId = jsonObject.optString("productId");
        type = jsonObject.optString("type");
        price = jsonObject.optString("price");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
