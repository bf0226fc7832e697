/*
 * Holds the two values the game supplies for an order. ULUManager.pay sends both to /order, and
 * BasePay.pay uses uluProductId as the store product ID and passes extraData back in every pay
 * callback.
 */
package com.mitetor.Bean;

/**
 * An order as the game asks for it. extraData carries the game's own order ID.
 */
public class ULUOrder {
    private String extraData;
    private String uluProductId;

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getUluProductId() {
        return uluProductId;
    }

    public void setUluProductId(String uluProductId) {
        this.uluProductId = uluProductId;
    }
}
