/*
 * Callbacks for the ONE store product query: the loaded list, or a failure message.
 */
package com.mitetor.uluinterface;

import com.onestore.iap.api.e;

import java.util.List;

public interface OneStorePayApi {
    void onProductsLoaded(List<e> productDetails);

    void onProductQueryFail(String errorMsg);
}
