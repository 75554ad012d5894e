/*
 * Wraps an existing Activity to show progress, error toasts and purchase success feedback. It
 * snapshots the player's xp and hidden flag once, and refreshPurchases compares the current values
 * against that snapshot.
 */
package com.renmenex.blob.Other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Pair;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.InAppItems.GPUtils.ProductDetails;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.SoundPlayer;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;

public class PurchaseFeedbackActivity extends Activity {
    public final Activity activity;
    private boolean wasVip;
    protected int coinsBefore;
    private ProgressDialog progressDialog;

    public PurchaseFeedbackActivity(final Activity activity) {
        // Lets BillingManager call registerReceiver and unregisterReceiver on this object through
        // the wrapped activity.
        attachBaseContext(activity);
        this.activity = activity;
        // This snapshot is never updated, so every check compares against the values at
        // construction.
        coinsBefore = AppController.playerData.getXp();
        wasVip = AppController.playerData.hidden;
    }

    public void hideProgress() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    public void showProgress() {
        // Each call replaces the field, so hideProgress dismisses only the latest dialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processing));
        progressDialog.show();
    }

    public void showError(final String msg) {
        Toaster.show(msg, 2);
    }

    public void checkPurchases() {
        final int coinsNow = AppController.playerData.getXp();
        //if had previously some coins
        if(coinsBefore != 0 && coinsNow - coinsBefore > 1000) {
            Toaster.show(String.format(activity.getString(R.string.bought_succeed), NumberFormatter.getFormatter().format((coinsNow - coinsBefore)) + " " + activity.getString(R.string.coins).toLowerCase()), 1);
            SoundPlayer.play(activity, R.raw.coins);
        }
        // Counts as a new VIP only when hidden goes from false to true.
        if(!wasVip && AppController.playerData.hidden) {
            Toaster.show(String.format(activity.getString(R.string.bought_succeed), "VIP"), 1);
            ServerApi.loadMyInfo(null);
            SoundPlayer.play(activity, R.raw.coins);
        }
    }

    public void refreshPurchases() {
        checkPurchases();
    }

    public void onProductsLoaded(final ArrayList<Pair<String, ProductDetails>> products) {}
}
