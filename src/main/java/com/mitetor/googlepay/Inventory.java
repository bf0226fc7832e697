/*
 * Holds one inventory query's result: product details in a map and the owned purchases in a list.
 * The getters return the live collections, not copies, so a caller's change is seen by everyone
 * else who holds them.
 */
package com.mitetor.googlepay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details of one inventory query.
 */
public class Inventory {
    final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();

    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }

    public List<Purchase> getAllPurchases() {
        return purchases;
    }
}
