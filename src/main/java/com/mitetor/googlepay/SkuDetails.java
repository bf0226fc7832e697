/*
 * Parses one product listing's JSON into its id, display price, price in micro-units and currency
 * code.
 */
package com.mitetor.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing string key comes back from optString as an empty string.
        sku = o.optString("productId");
        price = o.optString("price");
        // Micro-units are millionths of the currency unit, so 1,200,000 means 1.20. A missing key
        // gives 0.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
    }

    String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
