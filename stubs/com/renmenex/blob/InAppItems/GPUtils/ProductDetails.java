// Stand-in for the Play in-app billing v3 helper's SkuDetails: a product id and its store price.
package com.renmenex.blob.InAppItems.GPUtils;

public class ProductDetails {
    private final String productId;
    private final String price;

    public ProductDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() { return productId; }

    public String getPrice() { return price; }
}
