/*
 * Pairs a store product ID, fixed at construction, with price data set later; only the ID and
 * payAmount can be read back.
 */
package com.mitetor.Bean;

import java.math.BigDecimal;

/**
 * A product as the store sells it; the price fields are filled from the store's answer.
 */
public class ULUProduct {
    private final String storeProductId;
    /**
     * Stays null until a store query sets it.
     */
    private BigDecimal payAmount;
    private String payCurrency;
    private String displayPrice;

    public ULUProduct(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }
}
