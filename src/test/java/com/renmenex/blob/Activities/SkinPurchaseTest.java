/*
 * Robolectric tests of buying and choosing skins in SkinsListActivity as a signed-in player. Setup
 * logs in under a fresh name and records the balance that purchases spend, read from
 * playerData.getXp(). It then loads the skin catalogue until id 209 is known. The tests walk the
 * SweetAlertDialog chain by pressing confirm: preview, then a price step unless the skin is owned
 * or free, then use. A used skin finishes the shop with its category as result code and its name
 * in the result intent, and the menu passes it on to the game server.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BlobGameServer;
import standin.StandIns;

import static com.renmenex.blob.Activities.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinPurchaseTest {
    /**
     * Balance right after login; purchases and refusals are checked against it.
     */
    private int coins;

    @Before
    public void signInAndLoadTheCatalogue() {
        login("buyer-" + System.nanoTime());
        coins = AppController.playerData.getXp();
        // Loading finishes off the main thread, so await polls until 209, the id that buying
        // frenchfries adds below, is in the premium catalogue.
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
        // The purchase only counts as done when skin 209 is owned and exactly 150 has been taken
        // from the balance.
        await(() -> AppController.skinsById.containsKey(209) && AppController.playerData.getXp() == coins - 150);

        press(SweetAlertDialog.BUTTON_CONFIRM);            // use it
        // Using the skin finishes the shop with the PREMIUM id as result code, prem set to true
        // and the skin name.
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
    public void chosenSkinGoesToTheGameServerWithTheName() throws Exception {
        StandIns.start();
        boolean[] bought = {false};
        // Buying through ServerApi first makes the skin owned, so the shop below skips the price
        // step.
        ServerApi.buyItem(209, msg -> bought[0] = true);
        await(() -> bought[0] && AppController.skinsById.containsKey(209));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu shows its server as "IP: host:port"; the shop is opened only once that text has
        // appeared.
        await(() -> menu.tvIP.getText().toString().matches("IP: .+:\\d+"));
        SkinsListActivity shop = openShop(menu, 0);
        tap(tabList(shop, 0), "frenchfries");
        press(SweetAlertDialog.BUTTON_CONFIRM);            // preview: get it (owned, so no price)
        press(SweetAlertDialog.BUTTON_CONFIRM);            // use it
        returnTo(menu, shop);

        menu.findViewById(R.id.btn_play).performClick();
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        try {
            // The port is the part after the colon of serverAddress, so "host:1234" gives 1234,
            // and it selects that server's world.
            BlobGameServer.World world = BlobGameServer.get(Integer.parseInt(AppController.serverAddress.split(":")[1]));
            GameActivityTest.await(() -> world.skins().contains("frenchfries"));
        } finally {
            game.get().gameView.stopGame();
            game.pause().stop().destroy();
        }
    }

    @Test
    public void freeSkinOfThePremiumTabIsUsedWithoutAPrice() {
        SkinsListActivity shop = openShop(Robolectric.buildActivity(MenuActivity.class).setup().get(), 0);
        // army is listed in the premium tab but shows the free label where a price would be.
        View row = tap(tabList(shop, 0), "army");
        assertEquals(shop.getString(R.string.free), ((TextView) row.findViewById(R.id.skin_cost)).getText().toString());
        press(SweetAlertDialog.BUTTON_CONFIRM);            // preview: get it
        assertEquals(shop.getString(R.string.prem_skin_message), dialog().getTitleText());
    }

    @Test
    public void notEnoughCoinsOpensTheCoinStore() {
        SkinsListActivity shop = openShop(0);
        tap(tabList(shop, 0), "mummy");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        // A 900 price against a 500 balance is refused: the shop opens BuyCoinsActivity, skin 215
        // stays unowned and the balance is unchanged.
        press(SweetAlertDialog.BUTTON_CONFIRM);            // price: 900 of 500
        await(() -> shadowOf(shop).peekNextStartedActivity() != null);
        assertEquals(BuyCoinsActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppController.skinsById.containsKey(215));
        assertEquals(coins, AppController.playerData.getXp());
    }
}
