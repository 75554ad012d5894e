// Stand-in for the Play in-app billing v3 helper's Purchase: the store's purchase JSON and its signature.
package com.renmenex.blob.InAppItems.GPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String purchaseJson;
    private final String signature;

    public Purchase(String sku, String developerPayload, String orderId, String signature) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.signature = signature;
        // Builds its JSON from the arguments, where the sample's Purchase parses the JSON Play
        // returns.
        JSONObject o = new JSONObject();
        try {
            o.put("orderId", orderId).put("packageName", "com.renmenex.blob").put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token." + orderId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchaseJson = o.toString();
    }

    public String getSku() { return sku; }

    public String getDeveloperPayload() { return developerPayload; }

    public String getPurchaseJson() { return purchaseJson; }

    public String getSignature() { return signature; }
}
