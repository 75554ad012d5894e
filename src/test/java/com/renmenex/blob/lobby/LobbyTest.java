/*
 * Exercises the menu's Play path for team and private modes. play() opens MenuActivity, picks a
 * mode in the spinner, waits until the shown IP and AppController.serversByAddress agree, and then
 * clicks Play. Each test then answers the SweetAlertDialogs that follow and expects GameActivity
 * to start with AppController.serverAddress set. The static helpers find a dialog by its confirm
 * text or by a view it holds, click its buttons and idle the looper. await pumps the looper for
 * delayed posts while the standin servers answer on other threads.
 */
package com.renmenex.blob.lobby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.ServerList;
import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room lobby, the private room list and the custom server, from the menu's Play on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    private MenuActivity menu;
    /**
     * This holds the class name of the last screen the menu started. It is kept across calls
     * because getNextStartedActivity consumes each intent, so a later poll that finds no intent
     * still answers from this field.
     */
    private String started;

    /** Runs the main looper (and its delayed posts) in 20 ms steps until done, for up to 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The loop runs up to 500 steps, each with 20 ms of looper time and 20 ms of real sleep:
        // about 10 s of each.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails here with a message rather than
        // later on a null dialog.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the first dialog shown in this test that is a SweetAlertDialog, is still showing and
     * matches, or null if none does. The isShowing check skips dialogs that were already closed.
     */
    static SweetAlertDialog dialog(Predicate<SweetAlertDialog> which) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing() && which.test((SweetAlertDialog) d)) return (SweetAlertDialog) d;
        }
        return null;
    }

    static SweetAlertDialog confirming(String text) throws InterruptedException {
        // The second search repeats the predicate because await returns no value.
        await(() -> dialog(d -> text.equals(d.getConfirmText())) != null);
        return dialog(d -> text.equals(d.getConfirmText()));
    }

    static void press(SweetAlertDialog d, int button) {
        d.findViewById(button).performClick();
        // Idling runs what the click posted, such as opening the next dialog, before the caller
        // looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /** True once the menu has started that screen (the started intent is kept). */
    boolean startedScreen(Class<? extends Activity> screen) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Only an intent with a component updates started; a null intent leaves the earlier value
        // in place.
        if (intent != null && intent.getComponent() != null) started = intent.getComponent().getClassName();
        return screen.getName().equals(started);
    }

    /** The menu with a mode chosen in its spinner, once the lobby service has answered that mode's server; then Play. */
    void play(GameMode mode, String address) throws InterruptedException {
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Spinner modes = menu.findViewById(R.id.game_mode_spinner);
        // This selects the last item whose text equals the mode name. If none matches, the spinner
        // keeps its default and the await below times out.
        for (int i = 0; i < modes.getCount(); i++) {
            if (mode.getName().equals(modes.getItemAtPosition(i))) modes.setSelection(i);
        }
        TextView ip = menu.findViewById(R.id.tv_ip);
        // Waiting on both the label and the map makes Play happen only after the lobby service's
        // answer for that mode is stored.
        await(() -> ip.getText().toString().equals("IP: " + address) && AppController.serversByAddress.containsKey(address));
        menu.findViewById(R.id.btn_play).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        StandIns.start();
        // Static AppController and preference state outlives each test, so every test starts
        // logged out, with an empty region and first_start false.
        AppController.isLoggedIn = false;
        AppController.serverRegion = "";
        AppController.getPreferences().edit().putBoolean("first_start", false).commit();
    }

    @Test
    public void freeRandomRoomOpensTheGameOnTheServerItIsGiven() throws Exception {
        play(GameMode.TS2v2, "eu.game.example:7000");
        press(confirming(menu.getString(R.string.free)), cn.pedant.SweetAlert.R.id.confirm_button);
        press(confirming(menu.getString(R.string.random)), cn.pedant.SweetAlert.R.id.confirm_button);
        // three more players join the waiting room, then its game server comes
        await(() -> startedScreen(GameActivity.class));
        // The expected game port differs from the lobby port given to play, so serverAddress must
        // come from the room's answer and not from the menu.
        assertEquals("eu.game.example:7002", AppController.serverAddress);
    }

    @Test
    public void coinBetIsRefusedBelowLevelTwenty() throws Exception {
        play(GameMode.TS2v2, "eu.game.example:7000");
        // Cancel on the Free dialog goes the coin-bet way. The expected toast is the low-level
        // message with the required level in brackets, and the Random dialog must never open.
        press(confirming(menu.getString(R.string.free)), cn.pedant.SweetAlert.R.id.cancel_button);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(menu.getString(R.string.low_lvl_message) + " (20)", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(d -> menu.getString(R.string.random).equals(d.getConfirmText())));
    }

    @Test
    public void privateListShowsPublicRoomsBusiestFirstAndARowJoins() throws Exception {
        // The rooms are filed under stats port 7200 + STATS_OFFSET + 1, the same value room()
        // writes as statsPort.
        int stats = 7200 + ServerList.STATS_OFFSET + 1;
        ServerList.addRoom(stats, room("Quiet room", 7301, 2, true));
        ServerList.addRoom(stats, room("Busy room", 7302, 9, true));
        ServerList.addRoom(stats, room("Unlisted room", 7303, 20, false));
        play(GameMode.PRIVATE, "eu.game.example:7200");
        SweetAlertDialog list = confirming(menu.getString(R.string.create));
        ListView rows = list.findViewById(R.id.listView);
        // -1 marks a room that was not found. The final check needs busy found and placed before
        // quiet, so a missing quiet (-1) also fails it.
        int busy = -1, quiet = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            String name = ((ServerInfo) rows.getItemAtPosition(i)).name;
            if (name.equals("Busy room")) busy = i;
            if (name.equals("Quiet room")) quiet = i;
            assertTrue(!name.equals("Unlisted room"));
        }
        assertTrue(busy >= 0 && busy < quiet);
        // Clicking the busy row, by position and id, is what joins that room.
        rows.performItemClick(null, busy, busy);
        await(() -> startedScreen(GameActivity.class));
        assertEquals("eu.game.example:7302", AppController.serverAddress);
    }

    @Test
    public void customServerIsCreatedAndItsIdJoins() throws Exception {
        play(GameMode.PRIVATE, "eu.game.example:7200");
        press(confirming(menu.getString(R.string.create)), cn.pedant.SweetAlert.R.id.confirm_button);
        await(() -> dialog(d -> d.findViewById(R.id.et_public) != null) != null);
        SweetAlertDialog form = dialog(d -> d.findViewById(R.id.et_public) != null);
        ((CheckBox) form.findViewById(R.id.ch_public)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_public)).setText("abc");
        press(form, cn.pedant.SweetAlert.R.id.confirm_button);
        // "abc" must be refused: a too-short toast appears and the same form stays open, so the
        // form is reused below.
        assertEquals(menu.getString(R.string.too_short_name), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.et_public)).setText("My room");
        press(form, cn.pedant.SweetAlert.R.id.confirm_button);
        SweetAlertDialog created = confirming(menu.getString(R.string.join_game));
        // The new server's address is read from the first child of the dialog's custom view
        // container, cast to EditText.
        EditText id = (EditText) ((android.view.ViewGroup) created.findViewById(cn.pedant.SweetAlert.R.id.custom_view_container)).getChildAt(0);
        String address = id.getText().toString();
        // The pattern needs port 72 followed by two digits, i.e. a port from 7200 to 7299.
        assertTrue(address, address.matches("eu\\.game\\.example:72\\d\\d"));
        press(created, cn.pedant.SweetAlert.R.id.confirm_button);
        await(() -> startedScreen(GameActivity.class));
        assertEquals(address, AppController.serverAddress);
    }

    @Test
    public void anUnreachableCustomServerHostEndsTheLoadingAndSaysSo() throws Exception {
        play(GameMode.PRIVATE, "eu.game.example:7200");
        SweetAlertDialog list = confirming(menu.getString(R.string.create));
        // This is set only once the list dialog is open, and the test expects the confirm to try
        // this port and fail.
        AppController.serverAddress = "eu.game.example:1"; // nothing listens there
        press(list, cn.pedant.SweetAlert.R.id.confirm_button);
        await(() -> menu.getString(R.string.cant_connect).equals(ShadowToast.getTextOfLatestToast()));
        SweetAlertDialog form = dialog(d -> d.findViewById(R.id.et_public) != null);
        // A GONE progress bar in the still-open form shows that the loading ended after the failed
        // connect.
        assertEquals(android.view.View.GONE, form.findViewById(R.id.progress_bar).getVisibility());
    }

    private static JSONObject room(String name, int port, int players, boolean listed) throws Exception {
        // The statsPort is the same 7200 + STATS_OFFSET + 1 used as the list key in the
        // private-list test. The flag under "public" decides whether the room may appear in that
        // list.
        return new JSONObject().put("name", name).put("host", "eu.game.example").put("gamePort", port)
                .put("statsPort", 7200 + ServerList.STATS_OFFSET + 1).put("public", listed)
                .put("current_players", players).put("max_players", 50);
    }
}
