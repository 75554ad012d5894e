/*
 * Shows the player's coin balance, a shop of boosters and a free-coins button, and plays rewarded
 * video ads. onCreate binds the views, sets up the ad object and click listeners, and asks
 * ServerApi to fill shopItems with booster items. A button tap looks up its item in that map and
 * opens a confirmation dialog. The balance and button states refresh in onResume and on every
 * EmptyHolderF event, which EventBus delivers only between onStart and onStop. Loading a rewarded
 * ad shows it once it has loaded, and a failed load starts another load; a reward asks the server
 * to claim the video bonus.
 */
package com.renmenex.blob.Activities;

import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.holders.EmptyHolderF;
import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.BonusSource;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.utils.ClipboardHelper;

import java.util.HashMap;

import com.renmenex.blob.Drawing.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CoinsActivity extends BaseActivity implements View.OnClickListener, RewardedVideoAdListener {
    /**
     * Maps a shop item id to the string resource used as the purchase dialog title; it is static,
     * so every instance shares one map. An id with no entry gives an empty title.
     */
    private static HashMap<Integer, Integer> labelResIds = new BoostLabelMap();
    /**
     * showRewardAd dismisses this dialog before an ad is shown, so it does not stay on top of the
     * ad.
     */
    public ProgressDialog progressDialog;
    @BindView(R.id.coins_value)
    TextView tvCoins;
    @BindView(R.id.btn_buy_coins)
    FancyButton btnBuyCoins;
    @BindView(R.id.btn_mass_boost_x2)
    FancyButton btnMassBoost_x2;
    @BindView(R.id.btn_mass_boost_x3)
    FancyButton btnMassBoost_x3;
    @BindView(R.id.btn_exp_boost_x1_5)
    FancyButton btnExpBoost_x1_5;
    @BindView(R.id.btn_exp_boost_x2)
    FancyButton btnExpBoost_x2;
    @BindView(R.id.btn_free_coins)
    FancyButton btnFreeCoins;
    @BindView(R.id.coins_container)
    LinearLayout coinsContainer;
    /**
     * Keyed by BoosterType value and filled by ServerApi.loadItems; while it is empty, buyBoost
     * ignores taps.
     */
    private HashMap<Integer, ShopItem> shopItems;
    private RewardedVideoAd rewardedAd;
    /**
     * One decelerating interpolator is reused by every balance animation.
     */
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    /**
     * The last balance written to tvCoins, read from playerData.getXp() when the activity is
     * constructed; a value of 0 makes updateCoinsDisplay set the text directly instead of
     * animating.
     */
    private int lastCoins = AppController.playerData.getXp();
    private boolean rewardPending = false;
    /**
     * While true, showRewardAd shows nothing even if an ad is loaded.
     */
    boolean adLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the window is fullscreen before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Game data is initialised before the theme is chosen, and setTheme must run before
        // setContentView or the inflated views would not use the Holo theme.
        AppController.initGameData();
        if (GameSettings.darkMode) {
            this.setTheme(android.R.style.Theme_Holo);
        }
        applyTheme();
        setContentView(R.layout.activity_coins);
        // Fills the @BindView fields through CoinsActivity_ViewBinding; this must follow
        // setContentView and come before initViews and the listener setup, which would otherwise
        // find null fields.
        ButterKnife.bind(this);


        initViews();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        // The listener routes load, failure and reward callbacks back to this activity.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        btnBuyCoins.setOnClickListener(this);
        // Every button gets the same SweetAlert touch listener for press feedback alongside its
        // click handler.
        btnBuyCoins.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnMassBoost_x2.setOnClickListener(this);
        btnMassBoost_x2.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnMassBoost_x3.setOnClickListener(this);
        btnMassBoost_x3.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnExpBoost_x1_5.setOnClickListener(this);
        btnExpBoost_x1_5.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnExpBoost_x2.setOnClickListener(this);
        btnExpBoost_x2.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        btnFreeCoins.setOnClickListener(this);
        btnFreeCoins.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        // Tapping the balance area opens the same coin-buying screen as btnBuyCoins.
        coinsContainer.setOnClickListener(this);
        progressDialog = new ProgressDialog(CoinsActivity.this);
        progressDialog.setMessage(getString(R.string.processing));
        // ProgressCancelListener receives this activity so that cancelling the dialog can act on
        // it.
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));


        backgroundView = (ImageView) findViewById(R.id.background);
        // The layout may have no background view; onConfigurationChanged does not check for null.
        if (backgroundView != null) {
            backgroundView.setImageResource(backgroundResId);
        }
        shopItems = new HashMap<>();
        // Until this call has put items into shopItems, buyBoost returns without showing anything.
        ServerApi.loadItems(shopItems, RewardType.BOOSTER, null);
        updateCoinsDisplay();
    }

    /**
     * If no ad is loaded, a request is built with keywords and onRewardedVideoAdLoaded later shows
     * the ad; if one is already loaded, it is shown at once. Because onRewardedVideoAdFailedToLoad
     * calls this method again, loading repeats after each failure with no count or delay.
     */
    void loadRewardAd() {
        if (!rewardedAd.isLoaded()) {
            AdRequest.Builder builder = new AdRequest
                    .Builder()
                    .addKeyword("game")
                    .addKeyword("games")
                    .addKeyword("online")
                    .addKeyword("agar")
                    .addKeyword("io")
                    .addKeyword("fight")
                    .setGender(2);
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", builder.build());

        } else {
            showRewardAd();
        }
    }

    private void showRewardAd() {
        // Both checks guard rewardedAd.show(); when either fails, nothing happens and the progress
        // dialog stays up.
        if (rewardedAd.isLoaded() && !adLoading) {
            progressDialog.dismiss();
            rewardedAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // Coins are not added locally here; the server claim for BonusSource.VIDEO runs and
        // VideoRewardCallback, holding this activity, handles the reply.
        ServerApi.claimCoinsReward(BonusSource.VIDEO, new VideoRewardCallback(this));

    }

    /**
     * Animates the shown balance from lastCoins to the current value. For example, with lastCoins
     * 100 and a balance of 250, an IntEvaluator steps from 100 to 250 over 1000 ms, slowing near
     * the end, and CoinsAnimatorListener writes each frame. lastCoins is set to the target at
     * once, so a second call starts from 250 even if the first animation is still running.
     */
    final void updateCoinsDisplay() {
        if (tvCoins != null) {
            final int coins = AppController.playerData.getXp();
            if (lastCoins == 0) {
                tvCoins.setText(NumberFormatter.getFormatter().format(coins));
                lastCoins = coins;
            } else {
                ValueAnimator coinsAnimator = ValueAnimator.ofObject(new IntEvaluator(), lastCoins, coins);
                coinsAnimator.setDuration(1000);
                coinsAnimator.addUpdateListener(new CoinsAnimatorListener(this));
                coinsAnimator.setInterpolator(interpolator);
                coinsAnimator.start();
                lastCoins = coins;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The balance area and the buy button share one case and open BuyCoinsActivity.
            case R.id.coins_container:
            case R.id.btn_buy_coins:
                startActivity(new Intent(this, BuyCoinsActivity.class));
                break;
            case R.id.btn_free_coins:
                buyBoost(v, BoosterType.FREECOINS);
                break;
            case R.id.btn_mass_boost_x2:
                // btn_mass_boost_x2 buys MASS_X1_5 and btn_mass_boost_x3 buys MASS_X2, the same
                // pairing that updateBoostButtons uses to disable them.
                buyBoost(v, BoosterType.MASS_X1_5);
                break;
            case R.id.btn_mass_boost_x3:
                buyBoost(v, BoosterType.MASS_X2);
                break;
            case R.id.btn_exp_boost_x1_5:
                buyBoost(v, BoosterType.EXP_X1_5);
                break;
            case R.id.btn_exp_boost_x2:
                buyBoost(v, BoosterType.EXP_X2);
                break;
            default:
                break;
        }
    }

    private void buyBoost(View v, BoosterType boostType) {
        if (shopItems.size() == 0) {
            return;
        }
        // An item that the server did not return gives null, and the tap is ignored.
        final ShopItem boosterItem = shopItems.get(boostType.getValue());
        if (boosterItem != null) {
            showPurchaseDialog(boosterItem);
        }
    }

    private void showPurchaseDialog(final ShopItem boosterItem) {
        final View priceView = LayoutInflater.from(this).inflate(R.layout.price_view, null);
        TextView priceText;
        priceText = (TextView) priceView.findViewById(R.id.price);
        // labelResIds is keyed by the item id, so the title depends on the server item and not on
        // the button that was tapped.
        Integer labelResId = labelResIds.get(boosterItem.id);
        String label = labelResId != null ? getString(labelResId) : "";

        // For free coins the price is the second space-separated word of the description, so "get
        // 50" gives "50". The label is then used as a format string with that price and the item
        // count; other items show their numeric price.
        if (boosterItem.type == RewardType.FREECOINS) {
            String priceString = boosterItem.description.split(" ")[1];
            priceText.setText(priceString);
            label = String.format(label, priceString, boosterItem.count);
        } else {
            priceText.setText(String.valueOf(boosterItem.price));
        }


        // Confirming hands the chosen item to PurchaseConfirmListener; cancel simply closes the
        // dialog.
        new SweetAlertDialog(this, 4)
                .setConfirmText(getResources().getString(R.string.ok))
                .setTitleText(label)
                .setCustomView(priceView)
                .setCancelText(getString(R.string.cancel))
                .setConfirmButton(getString(R.string.ok), new PurchaseConfirmListener(this, boosterItem))
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad object is told about pause, resume and destroy so that it follows the activity's
        // lifecycle.
        rewardedAd.pause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        rewardedAd.resume(this);

        // Refreshing here shows changes made while another screen, such as BuyCoinsActivity, was
        // on top.
        updateBoostButtons();
        updateCoinsDisplay();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the register call in onStart, so events reach updateInfo only while the
        // activity is visible.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {

        rewardedAd.destroy(this);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void updateInfo(EmptyHolderF event) {
        updateBoostButtons();
        updateCoinsDisplay();
    }

    /**
     * Disables the buttons of boosters that are already owned, and owning a stronger booster also
     * disables the weaker one: MASS_X2 disables both mass buttons and EXP_X2 disables both
     * experience buttons. This method only ever disables buttons and never enables them again.
     */
    final void updateBoostButtons() {
        updateFreeCoinsButton();
        for (int i = 0; i < AppController.boosters.size(); i++) {
            ShopItem item = AppController.boosters.get(i);

            switch (BoosterType.fromValue(item.id)) {
                case MASS_X1_5:
                    btnMassBoost_x2.setEnabled(false);
                    break;
                case MASS_X2:
                    btnMassBoost_x2.setEnabled(false);
                    btnMassBoost_x3.setEnabled(false);
                    break;
                case EXP_X1_5:
                    btnExpBoost_x1_5.setEnabled(false);
                    break;
                case EXP_X2:
                    btnExpBoost_x1_5.setEnabled(false);
                    btnExpBoost_x2.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateFreeCoinsButton() {
        // The free-coins entry is looked up in skinsById by the FREECOINS value; when it is
        // missing, the button is left unchanged.
        ShopItem item = AppController.skinsById.get(BoosterType.FREECOINS.getValue());
        if (item != null) {
            String remaining = ClipboardHelper.formatTimeLeft(item.date);
            // A non-empty time string means the cooldown is still running, so the button shows it
            // in brackets and is disabled; an empty string re-enables it.
            if (!remaining.isEmpty()) {
                btnFreeCoins.setText(getString(R.string.free_coins) + " (" + remaining + ")");
                btnFreeCoins.setEnabled(false);
            } else {
                btnFreeCoins.setText(getString(R.string.free_coins));
                btnFreeCoins.setEnabled(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTheme();
        // The background is set again after applyTheme, because the theme can change
        // backgroundResId.
        backgroundView.setImageResource(backgroundResId);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // An ad finishing loading is shown at once.
        showRewardAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Each load failure starts a new load through loadRewardAd.
        loadRewardAd();
    }
}
