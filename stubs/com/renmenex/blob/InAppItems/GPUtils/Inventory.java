// Stand-in for the Play in-app billing v3 helper's Inventory: product details and owned purchases by sku.
package com.renmenex.blob.InAppItems.GPUtils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, ProductDetails> details = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public ProductDetails getSkuDetails(String sku) { return details.get(sku); }

    public Purchase getPurchase(String sku) { return purchases.get(sku); }
}
