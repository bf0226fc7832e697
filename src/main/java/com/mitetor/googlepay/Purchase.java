/*
 * Parses a purchase JSON into its order id, developer payload and purchase token, and keeps the
 * raw text alongside.
 */
package com.mitetor.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it. The signature is checked before one is built.
 */
public class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String developerPayload;
    private final String token;

    public Purchase(String json, String signature) throws JSONException {
        // Malformed JSON throws JSONException here, so no Purchase is built.
        JSONObject o = new JSONObject(json);
        // Kept exactly as received, because SignatureVerifier checks the signature over these
        // bytes and a re-serialized object could differ.
        originalJson = json;
        // optString gives an empty string, not null, when a key is absent, so a missing order id
        // reads as "".
        orderId = o.optString("orderId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getToken() {
        return token;
    }
}
