package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ONE store IAP SDK: a purchase, built from its JSON and the store's signature.
 */
public class g {
    private final String json;
    private final String signature;
    private final JSONObject data;

    public g(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        data = new JSONObject(json);
    }

    public String b() {
        return data.optString("orderId");
    }

    public String c() {
        return data.optString("packageName");
    }

    public String f() {
        return data.optString("developerPayload");
    }

    public String g() {
        return data.optString("purchaseId");
    }

    public String i() {
        return signature;
    }

    public String k() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
