package com.renmenex.blob.Other;

import android.app.Activity;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardUiTest {

    /**
     * Polls up to 300 times, sleeping 20 ms and then running the main looper each time, which
     * gives about 6 s in all. Replies that other threads post to the main looper only run during
     * idle(). The final assert fails the test if the condition never became true.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Assumes showPurchaseDialog shows its SweetAlertDialog at once, so the latest dialog is the
     * one whose confirm button is clicked.
     */
    private static void buy(ShopItem item, Activity host) {
        DialogHelper.showPurchaseDialog(item, host, null);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    @Test
    public void freeCoinsOfferIsGrantedByTheServerOncePerDay() throws InterruptedException {
        ApiServer.start();
        // Reset first so the await below waits for this login and not for state left by an earlier
        // test.
        AppController.isLoggedIn = false;
        // A new id on every run gives an account with no earlier free-coins grant.
        ServerApi.authenticate("free-coins-" + System.nanoTime(), LoginType.FB);
        await(() -> AppController.isLoggedIn);
        // The lambda can only change a captured array, not a local variable.
        boolean[] loaded = {false};
        ServerApi.loadMyInfo(msg -> loaded[0] = true);
        await(() -> loaded[0]);
        // The baseline: the coin grant is read back through getXp.
        int start = AppController.playerData.getXp();
        HashMap<Integer, ShopItem> offers = new HashMap<>();
        ServerApi.loadItems(offers, RewardType.FREECOINS, null);
        await(() -> offers.containsKey(BoosterType.FREECOINS.getValue()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        buy(offers.get(BoosterType.FREECOINS.getValue()), host);
        assertEquals("10-100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).getText().toString());
        await(() -> AppController.playerData.getXp() > start);
        int coins = AppController.playerData.getXp();
        // The toast names the difference, e.g. 500 before and 560 after gives 60.
        assertEquals(String.format(host.getString(R.string.free_coins_toast), coins - start), ShadowToast.getTextOfLatestToast());

        buy(offers.get(BoosterType.FREECOINS.getValue()), host);
        // There is no condition to wait for when nothing should change, so the test sleeps a fixed
        // 300 ms and idles once before comparing.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(coins, AppController.playerData.getXp());
    }

    @Test
    public void onlyBoostersThatAreNoLongerActiveAreAnnounced() {
        ShopItem mass = new ShopItem(BoosterType.MASS_X2.getValue(), "mass_x2");
        ShopItem exp = new ShopItem(BoosterType.EXP_X2.getValue(), "exp_x2");
        // With only exp in the active list, mass counts as expired and exp does not, so exactly
        // one toast is expected.
        AppController.boosters.clear();
        AppController.boosters.add(exp);
        RewardUi.notifyExpiredBoosters(new ArrayList<>(List.of(mass, exp)));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mass_booster_has_expired), ShadowToast.getTextOfLatestToast());
    }
}
