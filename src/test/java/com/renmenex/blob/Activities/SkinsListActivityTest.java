/*
 * Robolectric tests of the skin shop's four tabs, its adapters and the dialogs that pick, unlock
 * or refuse a skin. tabList reaches the tabs by index: 0 premium, 1 free, 2 levels and 3 YouTube.
 * Several tests edit the static maps in AppController directly and undo the change in a finally
 * block, because those maps survive between tests. Picking a skin finishes the shop with the tab's
 * SkinCategory id as result code and puts the skin name and a prem flag in the result intent.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.PremiumSkinAdapter2;
import com.renmenex.blob.callbacks.Labeled;

import com.facebook.share.widget.ShareDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

import static com.renmenex.blob.Activities.ShopTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinsListActivityTest {

    @Test
    public void shopOpensWithItsFourTabs() {
        SkinsListActivity shop = openShop(Robolectric.buildActivity(MenuActivity.class).setup().get(), 0);
        PagerAdapter tabs = ((ViewPager) shop.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(4, tabs.getCount());
        assertEquals("Premium", tabs.getPageTitle(0));
        assertEquals("Free", tabs.getPageTitle(1));
        assertEquals("Levels", tabs.getPageTitle(2));
        assertEquals("YouTube", tabs.getPageTitle(3));
        // Free skins are listed once each, "army" (id 4) among them, character skins left out.
        ListView free = tabList(shop, 1);
        rowOf(free, "army");
        // Character skins such as pika are kept out of the free tab, so no row there may carry
        // that label.
        for (int i = 0; i < free.getAdapter().getCount(); i++) {
            assertFalse("pika".equals(((Labeled) free.getAdapter().getItem(i)).getLabel()));
        }
        rowOf(tabList(shop, 0), "army"); // the first list after a start has the free skins too
    }

    @Test
    public void aSeasonalSkinOnSaleIsListedOnceOnTop() {
        // The bitmap cache is created before any adapter is built.
        SkinBitmapCache.getInstance();
        ShopItem seasonal = SkinConfig.seasonalSkins.get(0);
        // Putting the first seasonal skin into the premium catalogue with a 300 price puts it on
        // sale.
        AppController.premiumSkinsById.put(seasonal.id, new ShopItem(seasonal.id, RewardType.SKIN, seasonal.name, "", 300));
        try {
            PremiumSkinAdapter2 premium = new PremiumSkinAdapter2(RuntimeEnvironment.getApplication());
            int listed = 0;
            // The seasonal skin is both seasonal and in the catalogue, so a duplicate row would
            // show up here as a count of 2.
            for (int i = 0; i < premium.getCount(); i++) {
                if (((ShopItem) premium.getItem(i)).id == seasonal.id) listed++;
            }
            assertEquals(1, listed);
            assertEquals(seasonal.id, ((ShopItem) premium.getItem(0)).id);
        } finally {
            AppController.premiumSkinsById.remove(seasonal.id);
        }
    }

    @Test
    public void aRecycledGiftRowShowsNoGiftForAFreeOrAnOwnedSkin() {
        SkinBitmapCache.getInstance();
        ShopItem seasonal = SkinConfig.seasonalSkins.get(0);
        // With this entry, row 0 is the seasonal skin and shows its gift mark.
        AppController.premiumSkinsById.put(seasonal.id, new ShopItem(seasonal.id, RewardType.SKIN, seasonal.name, "", -1));
        try {
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            PremiumSkinAdapter2 premium = new PremiumSkinAdapter2(RuntimeEnvironment.getApplication());
            View row = premium.getView(0, null, parent);
            assertEquals(View.VISIBLE, row.findViewById(R.id.gift_mark).getVisibility());
            int free = 1;
            while (((ShopItem) premium.getItem(free)).id >= SkinConfig.freeSkinNames.size()) free++;
            // Recycling the gift row for a free skin must hide the mark again, or the stale mark
            // from row 0 would still show.
            assertEquals(View.INVISIBLE, premium.getView(free, row, parent).findViewById(R.id.gift_mark).getVisibility());

            // Row 0 is bound again first so the recycled view starts out with the mark visible.
            premium.getView(0, row, parent);
            // Once the skin is owned, a new adapter must hide the mark for that same skin.
            AppController.skinsById.put(seasonal.id, seasonal);
            assertEquals(View.INVISIBLE, new PremiumSkinAdapter2(RuntimeEnvironment.getApplication()).getView(0, row, parent)
                    .findViewById(R.id.gift_mark).getVisibility());
        } finally {
            AppController.premiumSkinsById.remove(seasonal.id);
            AppController.skinsById.remove(seasonal.id);
        }
    }

    @Test
    public void freeSkinPickedBecomesTheMenuNickname() {
        ApiServer.start();
        AppController.isLoggedIn = false;
        // Logged out and with the catalogue emptied, the menu has to load the catalogue itself
        // before the shop can list priced skins.
        AppController.premiumSkinsById.clear();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_skins_list).performClick();
        // The shop must be started for a result so the pick comes back to the menu.
        await(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(33, started.requestCode);
        SkinsListActivity shop = Robolectric.buildActivity(SkinsListActivity.class, started.intent).setup().get();
        ((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        // The menu loaded the skin catalogue first, logged out too: the priced skins are listed.
        rowOf(tabList(shop, 0), "frenchfries");

        tap(tabList(shop, 1), "banana");
        press(SweetAlertDialog.BUTTON_CONFIRM);

        assertTrue(shop.isFinishing());
        assertEquals(SkinCategory.FREE.getId(), shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        // Hands the shop's result back to the menu as Android would. That sets the nickname to the
        // free skin's name and leaves premSkinName unset.
        shadowOf(menu).receiveResult(started.intent, shadowOf(shop).getResultCode(), result);
        assertEquals("banana", ((TextView) menu.findViewById(R.id.et_nickname)).getText().toString());
        assertNull(GameSettings.premSkinName);
    }

    @Test
    public void youtubeSkinIsPickedAfterItsPreview() {
        ApiServer.start();
        SkinsListActivity shop = openShop(3);
        // The YouTube list fills in asynchronously, and two entries are expected.
        await(() -> tabList(shop, 3).getAdapter() != null && tabList(shop, 3).getAdapter().getCount() == 2);
        tap(tabList(shop, 3), "blobtuber");
        await(() -> dialog() != null && dialog().isShowing());
        press(SweetAlertDialog.BUTTON_CONFIRM);
        // The first confirm answers the preview and the second picks the skin, which is not
        // premium.
        press(SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(SkinCategory.YOUTUBE.getId(), shadowOf(shop).getResultCode());
        assertFalse(shadowOf(shop).getResultIntent().getBooleanExtra("prem", true));
        assertEquals("blobtuber", shadowOf(shop).getResultIntent().getStringExtra("skin"));
    }

    @Test
    public void lockedSkinUnlocksOnlyAfterTheShare() {
        SkinsListActivity shop = openShop(1);
        ListView free = tabList(shop, 1);
        assertFalse(SkinBitmapCache.getInstance().isUnlocked("1cat"));

        // Cancel leaves the skin locked, and so does a confirm before any post. Only after
        // userPosts does a confirm unlock it and show the toast.
        tap(free, "1cat");
        press(SweetAlertDialog.BUTTON_CANCEL);
        assertFalse(SkinBitmapCache.getInstance().isUnlocked("1cat"));

        tap(free, "1cat");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        idle();
        assertFalse(SkinBitmapCache.getInstance().isUnlocked("1cat"));

        // Called before the second share so that this time the share counts as posted.
        ShareDialog.userPosts();
        tap(free, "1cat");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        idle();
        assertTrue(SkinBitmapCache.getInstance().isUnlocked("1cat"));
        assertEquals("1cat unlocked!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelSkinNeedsLoginAndTheLevel() {
        // Logged out, the level tab refuses with a toast. Logged in as a level-1 player, the same
        // skin gets an error dialog and the shop stays open.
        AppController.isLoggedIn = false;
        SkinsListActivity shop = openShop(2);
        tap(tabList(shop, 2), "spider");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(shop.getString(R.string.login_for_skins_message), ShadowToast.getTextOfLatestToast());

        login("level-1-player");
        tap(tabList(shop, 2), "spider");
        press(SweetAlertDialog.BUTTON_CONFIRM);
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlertType());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void filterKeepsTheLabelsThatContainTheTextInAnyCase() {
        SkinsListActivity shop = openShop(1);
        ((EditText) shop.findViewById(R.id.et_filter)).setText("APP");
        ListView free = tabList(shop, 1);
        await(() -> free.getAdapter().getCount() == 2);
        assertEquals("apple", ((Labeled) free.getAdapter().getItem(0)).getLabel());
        assertEquals("appleface", ((Labeled) free.getAdapter().getItem(1)).getLabel());
    }
}
