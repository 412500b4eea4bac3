/*
 * Filled by the package's query code through the package-private add methods. Purchases are kept
 * in arrival order, and sku details are keyed by sku.
 */
package com.dalvibex.international.sdk.googlepay.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the owned purchases and one SkuDetails per sku.
 */
public class Inventory {
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * A LinkedHashMap keeps insertion order for getAllSkuDetails. A second details entry for the
     * same sku replaces the value but keeps the first position.
     */
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();

    public boolean hasGoods() {
        return !purchases.isEmpty();
    }

    public List<Purchase> getAllPurchases() {
        // Returns the live list, whereas getAllSkuDetails returns a copy.
        return purchases;
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuDetails.values());
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }
}
