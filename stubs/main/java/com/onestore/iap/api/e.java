package com.onestore.iap.api;

/**
 * Stand-in for the ONE store IAP SDK: a product and its price.
 */
public class e {
    private final String productId;
    private final String price;

    public e(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String b() {
        return productId;
    }

    public String d() {
        return price;
    }
}
