/*
 * Drives in-app purchases of coin packs and a monthly VIP subscription through IabHelper, and
 * reports progress and errors to a PurchaseFeedbackActivity. Construction starts setup. When setup
 * succeeds, a purchases-updated receiver is registered and the inventory is queried, which loads
 * product details and feeds each owned purchase whose payload matches into scheduleConsume. A
 * consume calls ServerApi.preparePurchase, then ServerApi.consumePurchase, and only in that second
 * callback asks IabHelper to consume. Every listener returns early once release has nulled
 * billingHelper.
 */
package com.renmenex.blob.Other;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.renmenex.blob.AppController;
import com.renmenex.blob.InAppItems.GPUtils.IabHelper;
import com.renmenex.blob.InAppItems.GPUtils.CallbackReceiver;
import com.renmenex.blob.InAppItems.GPUtils.BillingResult;
import com.renmenex.blob.InAppItems.GPUtils.Inventory;
import com.renmenex.blob.InAppItems.GPUtils.Purchase;
import com.renmenex.blob.InAppItems.GPUtils.ProductDetails;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.shop.CoinShopConfig;

import java.util.ArrayList;
import java.util.Collections;

public class BillingManager implements CallbackReceiver.Callback2 {

    /**
     * Passed with the activity to the IabHelper constructor in setupBilling and used nowhere else
     * here.
     */
    private static String billingKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqWx2mWWjSrxpKMH+asyhxUrhG8+uNn/xVsRRMPXs37+hdWDQ8nmBcky+2iN8nvQqFD+iCrp9Eo9xC01BlzacCXwp7pqTdDM4YEgp+lm/sgO+6kfVppQoUSFldGx/YgK7eaDkRLybhcLlGwNJIp2aczsm9m6JRHNRkre3ksi7jKLkPF1kVxc781LJ4SMvApyzkKAUzqFqLC02ly3UwcKbRiHamdprq0XvO+0Zsz2OFR7AZ6S1dKl0aLpuBRuaIG2e7r04PGg8SDpP+Uwm2V6/Sr5Jl1tS0dDb6jHpeFGpv/N6WWiVxJMDME29idaYm5KoqtWSSqarlqnhPI4YIV3/bQIDAQAB+tjr4d2TnYbBNo1kPTJG/xgm/wFrf/oI4duYwAOVY9aZKERXSuzvD9+uCk7AEXLocExBAx1MUTISbRzGjgn/sfnLM9TTtr6zrdc6JmTze34XSRcqqWe2HNtWOewTF50NAQDBzSG8YL6SpqbJGqUJyJYkbvWeEhrfLntyp1CGrjnP/NsdWTuHXCaXNJ58cWYAvHleEQ1Uq2gb7qFrh7kXczasZPGGCcqgfWqh84/jzX2uqnS9sO20yTSCHDWVr340i99FQIDAQAB";

    PurchaseFeedbackActivity view;
    public IabHelper billingHelper;
    private CallbackReceiver purchaseReceiver;

    /**
     * Rebuilt in the order of CoinShopConfig.coinPackIds on every inventory query; the same list
     * instance is handed to the view each time.
     */
    private final ArrayList<Pair<String, ProductDetails>> products = new ArrayList<>();
    IabHelper.OnPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if(billingHelper == null)
                return;

            // A failed result shows an error, and a successful one is consumed only when the
            // payload check passes; an unverified purchase is left unconsumed here.
            if (result.isFailure())
                view.showError("Error purchasing: " + result);
            else if (!isPurchaseVerified(purchase))
                view.showError("Error purchasing. Authenticity verification failed.");
            else
                scheduleConsume(purchase);
        }
    };
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if(billingHelper == null)
                return;

            if (!result.isSuccess())
                view.showError("Error while consuming: " + result);
            // Runs after both success and failure, so the view re-checks coins and VIP state
            // either way.
            view.refreshPurchases();
        }
    };
    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if(billingHelper == null)
                return;

            if (result.isFailure()) {
                view.showError("Failed to query inventory: " + result);
                return;
            }

            // Cleared first so that a repeated query from onAction does not append duplicates;
            // each id is listed even if getSkuDetails has nothing for it.
            products.clear();
            for(String id : CoinShopConfig.coinPackIds) {
                products.add(new Pair<>(id, inventory.getSkuDetails(id)));
            }
            view.onProductsLoaded(products);

            // Any coin-pack purchase still owned in the inventory is sent to consumption again,
            // but only when its payload verifies.
            for(String id : CoinShopConfig.coinPackIds) {
                Purchase purchase = inventory.getPurchase(id);
                if (purchase != null && isPurchaseVerified(purchase))
                    scheduleConsume(purchase);
            }

            Purchase purchase = inventory.getPurchase("vip_acc_sub_monthly");
            // The subscription is consumed only while playerData.hidden is false and its payload
            // equals the current level as a string; for example, level 7 matches only the payload
            // "7".
            if (purchase != null && !AppController.playerData.hidden && purchase.getDeveloperPayload().equals(String.valueOf(AppController.playerData.getLevel()))) {
                scheduleConsume(purchase);
            }

            view.refreshPurchases();

            // Tells the owner that an inventory pass finished; the message argument is null, so
            // the callback must not read it.
            if(resultCallback != null)
                resultCallback.handleMessage(null);
        }
    };

    /**
     * Consumption waits until the server has answered preparePurchase; the reply contents are
     * ignored, so it proceeds whatever they say.
     */
    private void scheduleConsume(final Purchase purchase) {
        ServerApi.preparePurchase(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                consumePurchase(purchase);
                return true;
            }
        });
    }

    /** Accepts a purchase whose developer payload matches the current player's id. */
    boolean isPurchaseVerified(Purchase purchase) {
        // The payload is compared with the level as a decimal string, the same value that
        // launchPurchase and subscribeVip send; level 12 accepts only "12", and a null payload
        // gives false.
        final String payload = purchase.getDeveloperPayload();

        return payload != null && payload.equals(String.valueOf(AppController.playerData.getLevel()));
    }

    /**
     * May be null, and then inventory completion is simply not reported.
     */
    private final Handler.Callback resultCallback;

    public BillingManager(PurchaseFeedbackActivity view, Handler.Callback resultCallback) {
        this.view = view;
        this.resultCallback = resultCallback;
        // Setup begins in the constructor, so billingHelper is non-null from construction until
        // release.
        setupBilling();
    }

    private void setupBilling() {
        billingHelper = new IabHelper(view.activity, billingKey);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    view.showError("Problem setting up in-app billing: " + result);
                    return;
                }
                // Important: Dynamically register for broadcast messages about updated purchases.
                if(billingHelper == null)
                    return;
                // This manager is the receiver's Callback2, whose onAction re-queries the
                // inventory.
                purchaseReceiver = new CallbackReceiver(BillingManager.this);
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                view.registerReceiver(purchaseReceiver, intentFilter);

                try {
                    // Only coin-pack ids are requested and the subscription list is empty, yet the
                    // listener still looks up the VIP purchase in the result.
                    billingHelper.queryInventoryAsync(true, CoinShopConfig.coinPackIds, Collections.emptyList(), inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    view.showError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    private void consumePurchase(final Purchase purchase) {
        // The dialog stays up until the server answers, and the store consume starts only after
        // that answer.
        view.showProgress();
        ServerApi.consumePurchase(purchase, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                view.hideProgress();

                try {
                    // Started from the server callback whatever the reply contains; the outcome
                    // arrives in consumeFinishedListener.
                    billingHelper.consumeAsync(purchase, consumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    view.showError("Error consuming gas. Another async operation in progress.");
                }
                // The view is refreshed here and again when the consume finishes, so it is checked
                // twice per purchase.
                view.refreshPurchases();
                return true;
            }
        });
    }

    @Override
    public void onAction() {
        try {
            // Reusing the same listener means a re-query also reloads products, retries leftover
            // consumes and notifies resultCallback.
            billingHelper.requeryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            view.showError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void launchPurchase(String skuId) {
        // Nothing happens for a null sku or while the level is unknown, because the level becomes
        // the payload that isPurchaseVerified later checks.
        if (skuId == null)
            return;
        if (AppController.playerData.isLevelUnknown()) {
            return;
        }
        String payload = String.valueOf(AppController.playerData.getLevel());
        try {
            billingHelper.launchPurchaseFlow(view.activity, skuId, 10001, purchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            view.showError("Error launching purchase flow. Another async operation in progress.");
        }
    }

    public void subscribeVip() {
        try {
            String payload = String.valueOf(AppController.playerData.getLevel());
            // Uses the same payload as launchPurchase but skips the unknown-level check; a busy
            // helper is only printed, not shown to the user.
            billingHelper.launchSubscriptionPurchaseFlow(view.activity, "vip_acc_sub_monthly", 10001, purchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is unregistered first, then the helper is disposed and nulled; that null is
     * what makes pending listeners return early.
     */
    public void release() {
        if(purchaseReceiver != null)
            view.unregisterReceiver(purchaseReceiver);
        if(billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }
}
