/*
 * Callbacks for a payment's outcome. Both hand back the order id and the extra data.
 */
package com.mitetor.uluinterface;

public interface ULUPayListenter {
    void onPaySuccess(String orderId, String extraData);

    void onPayFail(String orderId, String errorMsg, String extraData);
}
