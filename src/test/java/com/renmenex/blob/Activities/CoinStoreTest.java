/*
 * Robolectric tests of the coin store and the shop. Each test runs for a freshly logged-in player
 * whose getXp() value is the balance it watches. Purchases are driven through IabHelper's recorded
 * state and a PURCHASES_UPDATED broadcast, and rewards through the MobileAds video. await and idle
 * let background work land before asserting.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.InAppItems.GPUtils.IabHelper;
import com.renmenex.blob.Other.BillingManager;
import com.renmenex.blob.Other.PurchaseFeedbackActivity;
import com.renmenex.blob.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.renmenex.blob.Activities.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinStoreTest {
    private int coins;

    /**
     * Resetting IabHelper clears purchases left by other tests. The nanoTime suffix gives every
     * test a new login, so the snapshot in coins is a fresh baseline.
     */
    @Before
    public void signIn() {
        IabHelper.reset();
        login("coins-" + System.nanoTime());
        coins = AppController.playerData.getXp();
    }

    private static void purchasesUpdated(BuyCoinsActivity store) {
        // Sends the billing update broadcast, then idles the main looper so anything it triggers
        // has run before the next assertion.
        store.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
    }

    @Test
    public void coinPacksAreListedAndAPurchaseStaysUnpaid() {
        BuyCoinsActivity store = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
        ListView packs = store.findViewById(R.id.listView);
        await(() -> packs.getAdapter() != null);
        assertEquals(5, packs.getAdapter().getCount());
        View biggest = packs.getAdapter().getView(0, null, packs);
        assertEquals("$19.99", ((TextView) biggest.findViewById(R.id.tv_currency_price)).getText().toString());
        assertEquals("+ 65%", ((FancyButton) biggest.findViewById(R.id.btn_bonus_rate)).getTextViewObject().getText().toString());

        // Clicking a pack and broadcasting an update, with no purchase recorded, must neither
        // credit coins nor mark coins_30000 owned.
        packs.performItemClick(biggest, 0, 0);
        idle();
        purchasesUpdated(store);
        assertEquals(coins, AppController.playerData.getXp());
        assertFalse(IabHelper.isOwned("coins_30000"));

        // The subscription flow runs through BillingManager on a PurchaseFeedbackActivity around
        // the store, and must leave playerData.hidden false after the same update.
        new BillingManager(new PurchaseFeedbackActivity(store), null).subscribeVip();
        idle();
        purchasesUpdated(store);
        assertFalse(AppController.playerData.hidden);
    }

    @Test
    public void aRecordedPurchaseIsCreditedOnlyWithThePlayersPayload() throws InterruptedException {
        BuyCoinsActivity store = Robolectric.buildActivity(BuyCoinsActivity.class).setup().get();
        idle();
        IabHelper.recordPurchase("coins_1000", "someone-else");
        purchasesUpdated(store);
        // The absence of a credit can't be awaited, so the sleep and extra idle give background
        // work time to finish. The purchase stays owned, so it was not consumed.
        Thread.sleep(200);
        idle();
        assertEquals(coins, AppController.playerData.getXp());
        assertTrue(IabHelper.isOwned("coins_1000"));

        // The reset drops the earlier purchase, so only the one whose payload comes from
        // playerData.getLevel() is present. It is credited once with 1000 and then consumed.
        IabHelper.reset();
        IabHelper.recordPurchase("coins_1000", String.valueOf(AppController.playerData.getLevel()));
        purchasesUpdated(store);
        await(() -> AppController.playerData.getXp() == coins + 1000 && !IabHelper.isOwned("coins_1000"));
    }

    @Test
    public void freeCoinsComeFromTheServerAfterTheVideo() {
        CoinsActivity shop = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        // Clicks repeat inside await until the confirmation dialog shows, since one click may not
        // open it yet.
        await(() -> {
            shop.findViewById(R.id.btn_free_coins).performClick();
            idle();
            return dialog() != null && dialog().isShowing();
        });
        press(SweetAlertDialog.BUTTON_CONFIRM);
        RewardedVideoAd video = MobileAds.getRewardedVideoAdInstance(shop);
        await(video::isShowing);
        // No coins are paid while the video is only showing. The 20 arrive after watchToEnd.
        assertEquals(coins, AppController.playerData.getXp());

        video.watchToEnd();
        await(() -> AppController.playerData.getXp() == coins + 20);
        // Advancing the main looper's clock two seconds lets delayed posts run before the coins
        // label is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(String.valueOf(coins + 20), ((TextView) shop.findViewById(R.id.coins_value)).getText().toString());

        // taken for the day: the button shows the time left and is off, and another video pays nothing
        FancyButton free = shop.findViewById(R.id.btn_free_coins);
        await(() -> !free.isEnabled() && free.getTextViewObject().getText().toString().startsWith(shop.getString(R.string.free_coins) + " ("));
        // Calling onRewarded directly again must be refused with the already-own toast and must
        // leave the balance at coins + 20.
        shop.onRewarded(null);
        await(() -> shop.getString(R.string.error_already_own_item).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins + 20, AppController.playerData.getXp());
    }

    @Test
    public void aBoughtBoosterTurnsItsButtonOff() {
        CoinsActivity shop = Robolectric.buildActivity(CoinsActivity.class).setup().get();
        View massX15 = shop.findViewById(R.id.btn_mass_boost_x2);
        await(() -> {
            massX15.performClick();
            idle();
            return dialog() != null && dialog().isShowing();
        });
        // The dialog shows a price of 100. Confirming takes exactly that and disables only this
        // booster's button, while the x3 button stays enabled.
        assertEquals("100", ((TextView) dialog().findViewById(R.id.price)).getText().toString());
        press(SweetAlertDialog.BUTTON_CONFIRM);
        await(() -> AppController.playerData.getXp() == coins - 100 && !massX15.isEnabled());
        assertTrue(shop.findViewById(R.id.btn_mass_boost_x3).isEnabled());
    }
}
