/*
 * Sells coin packs and shows the coin balance, read from AppController.playerData.getXp().
 * BillingManager drives an anonymous PurchaseFeedbackActivity. Loaded products become list rows
 * through showProducts, and a tapped row starts launchPurchase. Each refreshPurchases animates the
 * counter from the last shown value to the new one. Activity results are offered to the billing
 * helper first.
 */
package com.renmenex.blob.Activities;

import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renmenex.blob.AppController;
import com.renmenex.blob.InAppItems.GPUtils.ProductDetails;
import com.renmenex.blob.Other.BillingManager;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.Other.PurchaseFeedbackActivity;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.BuyCoinsAdapter;

import java.util.ArrayList;

public class BuyCoinsActivity extends BaseActivity {

    @BindView(R.id.coins_value) TextView tvCoins;
    @BindView(R.id.listView) ListView listView;
    /**
     * Built at the end of onCreate and released in onDestroy.
     */
    private BillingManager billingManager;
    /**
     * One interpolator is shared by every counter animation.
     */
    private TimeInterpolator interpolator = new DecelerateInterpolator();

    private void onProductSelected(BuyCoinsAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String productId = adapter.getItem(position).getProductId();
        billingManager.launchPurchase(productId);
    }

    private void onCoinsAnimationUpdate(ValueAnimator animation) {
        // Each frame's value is the Integer produced by IntEvaluator.
        tvCoins.setText(NumberFormatter.getFormatter().format(animation.getAnimatedValue()));
        tvCoins.invalidate();
    }

    /**
     * An old value of 0 sets the text at once. Otherwise the counter counts from old to new over
     * 1000 ms, slowing near the end, for example from 500 to 1500. In onCreate both values are
     * equal, so a balance of 200 animates from 200 to 200 and simply shows 200.
     */
    private void animateCoins(int newCoins, int oldCoins) {
        if (tvCoins != null) {
            if (oldCoins == 0) {
                tvCoins.setText(NumberFormatter.getFormatter().format(newCoins));
            } else {
                ValueAnimator animator = ValueAnimator.ofObject(new IntEvaluator(), oldCoins, newCoins);
                animator.setDuration(1000);
                animator.addUpdateListener(this::onCoinsAnimationUpdate);
                animator.setInterpolator(interpolator);
                animator.start();
            }
        }
    }

    public void showProducts(ArrayList<Pair<String, ProductDetails>> pairs) {
        BuyCoinsAdapter adapter = new BuyCoinsAdapter(this, pairs);
        listView.setAdapter(adapter);
        // The lambda holds this call's adapter, so a later call replaces both the list data and
        // the click target.
        listView.setOnItemClickListener((parent, view, position, id) -> onProductSelected(adapter, parent, view, position, id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no billing helper the result is dropped without reaching super; otherwise super
        // sees only the results the helper did not handle.
        if (billingManager.billingHelper == null)
            return;

        // Pass on the activity result to the helper for handling
        if (!billingManager.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Runs before playerData is read further down.
        AppController.initGameData();
        // setTheme has to run before setContentView inflates the views, or the layout keeps the
        // previous theme.
        if (GameSettings.darkMode)
            setTheme(android.R.style.Theme_Holo);
        applyTheme();
        setContentView(R.layout.activity_buy_coins);
        ButterKnife.bind(this);

        updateBackground();

        PurchaseFeedbackActivity purchaseFeedbackActivity = new PurchaseFeedbackActivity(this) {
            @Override
            public void onProductsLoaded(ArrayList<Pair<String, ProductDetails>> data) {
                showProducts(data);
            }

            @Override
            public void refreshPurchases() {
                // coinsBefore is inherited from PurchaseFeedbackActivity and holds the last shown
                // balance. With 100 stored and 350 now, the counter runs from 100 to 350, and 350
                // becomes the next start.
                super.refreshPurchases();
                animateCoins(AppController.playerData.getXp(), coinsBefore);
                coinsBefore = AppController.playerData.getXp();
            }
        };

        animateCoins(AppController.playerData.getXp(), AppController.playerData.getXp());
        billingManager = new BillingManager(purchaseFeedbackActivity, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingManager.release();
    }
}
