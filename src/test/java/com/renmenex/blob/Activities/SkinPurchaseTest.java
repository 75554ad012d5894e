package com.renmenex.blob.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renmenex.blob.Activities.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinPurchaseTest {
    private int coins;

    @Before
    public void signInAndLoadTheCatalogue() {
        login("buyer-" + System.nanoTime());
        coins = AppController.playerData.getXp();
        ServerApi.loadItems(null, RewardType.SKIN, null);
        await(() -> AppController.premiumSkinsById.containsKey(209));
    }

    @Test
    public void premiumSkinBoughtSpendsCoinsAndIsOwned() {
        SkinsListActivity shop = openShop(0);
        ListView premium = tabList(shop, 0);
        View row = tap(premium, "frenchfries");
        assertEquals("150", ((TextView) row.findViewById(R.id.skin_cost)).getText().toString());
        press(SweetAlertDialog.BUTTON_CONFIRM);            // preview: get it
        press(SweetAlertDialog.BUTTON_CONFIRM);            // price: 150
        await(() -> AppController.skinsById.containsKey(209) && AppController.playerData.getXp() == coins - 150);

        press(SweetAlertDialog.BUTTON_CONFIRM);            // use it
        assertTrue(shop.isFinishing());
        assertEquals(SkinCategory.PREMIUM.getId(), shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertTrue(result.getBooleanExtra("prem", false));
        assertEquals("frenchfries", result.getStringExtra("skin"));

        // Owned now: the next tap goes straight to the use prompt, without a price.
        SkinsListActivity again = openShop(0);
        tap(tabList(again, 0), "frenchfries");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(again.getString(R.string.prem_skin_message), dialog().getTitleText());
    }

    @Test
    public void notEnoughCoinsOpensTheCoinStore() {
        SkinsListActivity shop = openShop(0);
        tap(tabList(shop, 0), "mummy");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        press(SweetAlertDialog.BUTTON_CONFIRM);            // price: 900 of 500
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppController.skinsById.containsKey(215));
        assertEquals(coins, AppController.playerData.getXp());
    }
}
