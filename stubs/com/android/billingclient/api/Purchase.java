// Stand-in for Google Play Billing, which cannot be had here. No store is reached:
// nothing is priced and nothing is ever bought through it.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Built only by test code; the stand-in client never reports a purchase of its own. */
public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String orderId;
    private final List<String> products = new ArrayList<String>();
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * Reads "orderId", "productId" or "productIds", "purchaseToken", "purchaseState"
     * (0 is purchased, 4 is pending) and "acknowledged". The signature is not checked.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId", null);
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.getString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.getString("productId"));
        }
        purchaseToken = json.optString("purchaseToken", null);
        int state = json.optInt("purchaseState", -1);
        if (state == 0) {
            purchaseState = PurchaseState.PURCHASED;
        } else if (state == 4) {
            purchaseState = PurchaseState.PENDING;
        } else {
            purchaseState = PurchaseState.UNSPECIFIED_STATE;
        }
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase " + originalJson;
    }
}
