/*
 * Callbacks for the Google Play product query: the loaded details map, or a failure message.
 */
package com.mitetor.uluinterface;

import com.mitetor.googlepay.SkuDetails;

import java.util.Map;

public interface GooglePayApi {
    void onSkuDetailsLoaded(Map<String, SkuDetails> idPriceMap);

    void onSkuQueryFail(String errorMsg);
}
