// Stand-in for the Play in-app billing v3 helper (IabHelper): a local store that lists its products with prices and
// answers every purchase flow unpaid; only a test's own recordPurchase() puts an owned purchase into the inventory.
package com.renmenex.blob.InAppItems.GPUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    /** The store's catalogue: product id -> price shown. */
    static final Map<String, String> PRICES = new LinkedHashMap<>();
    static {
        PRICES.put("coins_1000", "$0.99");
        PRICES.put("coins_2500", "$1.99");
        PRICES.put("coins_5000", "$3.99");
        PRICES.put("coins_10000", "$6.99");
        PRICES.put("coins_30000", "$19.99");
        PRICES.put("vip_acc_sub_monthly", "$2.99");
    }
    /** Purchases owned on this device and not consumed yet. */
    static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static int orders;

    public interface OnSetupFinishedListener { void onSetupFinished(BillingResult result); }
    public interface OnPurchaseFinishedListener { void onPurchaseFinished(BillingResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, BillingResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(BillingResult result, Inventory inventory); }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) { super(message); }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private List<String> lastItems = Collections.emptyList(), lastSubs = Collections.emptyList();

    /**
     * Ignores the key, where the Play billing sample's IabHelper keeps it to check each purchase's
     * signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** A test's own call: the store records a paid purchase of sku made with this payload. */
    public static synchronized Purchase recordPurchase(String sku, String developerPayload) {
        Purchase p = new Purchase(sku, developerPayload, "GPA.test-" + (++orders), "signed-by-store-" + orders);
        OWNED.put(sku, p);
        return p;
    }

    public static synchronized boolean isOwned(String sku) { return OWNED.containsKey(sku); }

    public static synchronized void reset() { OWNED.clear(); }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        // Succeeds at once without binding to Play's billing service, which the sample helper's
        // setup does and can fail at.
        post(() -> listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> items, List<String> subs,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        lastItems = new ArrayList<>(items);
        lastSubs = new ArrayList<>(subs);
        // Answers from PRICES and OWNED instead of asking Play; the lists are kept so
        // requeryInventoryAsync repeats this query.
        post(() -> listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."), inventory()));
    }

    public void requeryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, lastItems, lastSubs, listener);
    }

    private Inventory inventory() {
        Inventory inv = new Inventory();
        List<String> skus = new ArrayList<>(lastItems);
        skus.addAll(lastSubs);
        for (String sku : skus)
            if (PRICES.containsKey(sku)) inv.details.put(sku, new ProductDetails(sku, PRICES.get(sku)));
        synchronized (IabHelper.class) {
            inv.purchases.putAll(OWNED);
        }
        return inv;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = OWNED.remove(purchase.getSku()) != null;
        }
        BillingResult result = owned ? new BillingResult(BillingResult.OK, "Successful consume of sku " + purchase.getSku())
                : new BillingResult(BillingResult.ITEM_UNAVAILABLE, "Item not owned");
        post(() -> listener.onConsumeFinished(purchase, result));
    }

    /** No payment can be made here: every purchase flow ends unpaid. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        post(() -> listener.onPurchaseFinished(new BillingResult(BillingResult.USER_CANCELED, "Purchase not paid"), null));
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, requestCode, listener, extraData);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, whereas the sample helper returns true and finishes the flow for its own
        // purchase request code.
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(Runnable r) {
        handler.post(() -> {
            if (!disposed) r.run();
        });
    }
}
