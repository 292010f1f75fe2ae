// Part of the stand-in for the Play Billing library (not a class of that library): what the store
// holds on this machine, in memory. Nothing is ever paid here; products on sale and purchases
// exist only when a test puts them in with its own call.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    /** Owned purchases by token, with their product type. */
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static final Map<String, String> purchaseTypes = new LinkedHashMap<>();

    private StandInStore() {
    }

    /** For tests: puts a product on sale at the given price text. */
    public static synchronized void putProduct(String productId, String productType, String formattedPrice) {
        products.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /** For tests: the player owns this purchase (as if bought elsewhere). */
    public static synchronized void setPurchase(Purchase purchase, String productType) {
        purchases.put(purchase.getPurchaseToken(), purchase);
        purchaseTypes.put(purchase.getPurchaseToken(), productType);
    }

    public static synchronized boolean isOwned(String purchaseToken) {
        return purchases.containsKey(purchaseToken);
    }

    public static synchronized void clear() {
        products.clear();
        purchases.clear();
        purchaseTypes.clear();
    }

    static synchronized ProductDetails product(String productId, String productType) {
        ProductDetails details = products.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static synchronized List<Purchase> purchasesOf(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, Purchase> e : purchases.entrySet()) {
            if (productType.equals(purchaseTypes.get(e.getKey()))) {
                list.add(e.getValue());
            }
        }
        return list;
    }

    static synchronized boolean consume(String purchaseToken) {
        purchaseTypes.remove(purchaseToken);
        return purchases.remove(purchaseToken) != null;
    }

    /** An owned purchase can be acknowledged. */
    static synchronized boolean acknowledge(String purchaseToken) {
        return purchases.containsKey(purchaseToken);
    }
}
