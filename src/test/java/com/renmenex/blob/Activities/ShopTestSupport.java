/*
 * Static helpers that the activity tests share, run on Robolectric's main looper. await is the
 * core: it polls a condition, sleeping and then draining the main looper so replies delivered
 * there run, and fails after a fixed number of rounds. login builds on it to sign in a fresh
 * player and load their info. openShop, tabList, rowOf and tap move around the skins shop, and
 * dialog and press find and answer the newest SweetAlertDialog that does not belong to
 * MenuActivity.
 */
package com.renmenex.blob.Activities;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;
import com.renmenex.blob.network.ServerApi;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the shop tests share: sign in on the stand-in server, open a shop tab, tap a row, answer a dialog. */
final class ShopTestSupport {
    /**
     * Private constructor: the class has only static members.
     */
    private ShopTestSupport() {
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lets the stand-in server answer (Volley delivers on the main looper) until the condition holds. */
    static void await(BooleanSupplier condition) {
        // At most 300 rounds of a 20 ms sleep and an idle, so about 6 s plus the work each idle
        // runs. The condition is checked first, so a condition that is already true returns at
        // once.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrows unchecked, so callers passing BooleanSupplier lambdas need no throws
                // clause.
                throw new IllegalStateException(e);
            }
            idle();
        }
        // The final check turns a timeout into a failed assertion instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /** A new player (200 coins) signs in with Facebook. */
    static void login(String name) {
        ApiServer.start();
        AppController.isLoggedIn = false;
        // Clears the static skin and booster maps so a new player does not inherit the previous
        // test's.
        AppController.skinsById.clear();
        AppController.boosters.clear();
        ServerApi.authenticate(name, LoginType.FB);
        await(() -> AppController.isLoggedIn);
        // A one-element array lets the lambda set the flag, since a lambda may capture only
        // effectively final locals.
        boolean[] loaded = {false};
        ServerApi.loadMyInfo(msg -> loaded[0] = true);
        await(() -> loaded[0]);
    }

    static SkinsListActivity openShop(int tab) {
        SkinsListActivity shop = Robolectric.buildActivity(SkinsListActivity.class).setup().get();
        ((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(tab);
        idle();
        return shop;
    }

    /** The menu's Skins button: the shop it starts for a result, on the given tab. */
    static SkinsListActivity openShop(MenuActivity menu, int tab) {
        menu.findViewById(R.id.btn_skins_list).performClick();
        // The menu starts the shop only after the looper runs. peek checks without taking the
        // entry, so the next line can still take its intent.
        await(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        // Building the shop from the menu's own intent keeps whatever extras the menu put on it.
        SkinsListActivity shop = Robolectric.buildActivity(SkinsListActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        ((ViewPager) shop.findViewById(R.id.viewpager)).setCurrentItem(tab);
        idle();
        return shop;
    }

    /** The finished shop's result back to the menu. */
    static void returnTo(MenuActivity menu, SkinsListActivity shop) {
        // Hands the shop's result code and data to the menu as its onActivityResult would receive
        // them.
        shadowOf(menu).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
    }

    static ListView tabList(SkinsListActivity shop, int tab) {
        ViewPager pager = shop.findViewById(R.id.viewpager);
        // Reads the list through the tab fragment's view, which must already exist, so the tab
        // should have been shown by openShop first.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.listView);
    }

    static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by label, so every item of the adapter must implement Labeled. The
            // first match wins.
            if (((Labeled) list.getAdapter().getItem(i)).getLabel().equals(name)) return i;
        }
        // fail throws, so the -1 is returned only to satisfy the compiler.
        fail(name + " is not listed");
        return -1;
    }

    static View tap(ListView list, String name) {
        int pos = rowOf(list, name);
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        idle();
        return row;
    }

    /**
     * The newest dialog of the shop still showing (other screens may show plain dialogs meanwhile, and the menu
     * below may suggest collecting free coins at any time).
     */
    static SweetAlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips those no longer showing or whose base
        // context is MenuActivity. It returns null when none is left, and press would then throw
        // NullPointerException.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof SweetAlertDialog && d.isShowing() && !(((ContextWrapper) d.getContext()).getBaseContext() instanceof MenuActivity)) return (SweetAlertDialog) d;
        }
        return null;
    }

    static void press(int button) {
        // Idling after the click lets the work posted by the button run before the caller checks.
        dialog().getButton(button).performClick();
        idle();
    }
}
