/*
 * Exercises MenuActivity under Robolectric against servers started by StandIns, which answer the
 * lobby lookup, the server list, login and the shop. setUp starts them and resets the login,
 * region and dark-mode globals. It also stores first_start false, so the menu opens as it does for
 * a returning player. menu() builds the activity and polls until tvIP shows a host:port, which
 * means the lookup has answered. click() and next() then drive the views and read the next started
 * intent. Each next() call uses up one queued intent, so the checks must follow the order in which
 * screens were launched.
 */
package com.renmenex.blob.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.renmenex.blob.AppController;
import com.renmenex.blob.DailyRewardActivity;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.SnakeGameActivity;
import com.renmenex.blob.holders.NameHolder;
import com.renmenex.blob.network.ApiRequest;
import com.renmenex.blob.network.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import org.greenrobot.eventbus.EventBus;
import standin.ServerList;
import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Unlike GameActivityTest.await, this idles without moving the clock. It gives up without
     * failing after 250 rounds of 20 ms and idles once more, so callers must make their own
     * assertions afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The menu as a returning player opens it: stand-ins up, lobby lookup answered. */
    static MenuActivity menu(Intent intent) throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Needs text after "IP: " plus a colon and digits, that is, a host:port that the lookup
        // has filled in.
        await(() -> menu.tvIP.getText().toString().matches("IP: .+:\\d+"));
        return menu;
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the component's class name, or the action for an intent with no component (a
        // chooser or a link view), or null when nothing started. getNextStartedActivity takes the
        // intent off the queue.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    static void click(MenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static SweetAlertDialog sweetDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
    }

    /** The showing dialog with this confirm text: a free-coins reminder from an earlier login may show over it. */
    static SweetAlertDialog sweetDialog(String confirmText) {
        // Looks through every dialog shown so far, not only the latest, because another dialog may
        // sit on top. The confirm text picks out the right one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog && dialog.isShowing() && confirmText.equals(((SweetAlertDialog) dialog).getConfirmText())) return (SweetAlertDialog) dialog;
        }
        return null;
    }

    static void logIn() throws InterruptedException {
        // A nanoTime suffix gives each call a new id, so earlier tests' coins and purchases don't
        // carry over.
        ServerApi.authenticate("menu-" + System.nanoTime(), LoginType.FB);
        // Waits for the level as well as the flag, so the player data has loaded and not just the
        // login state.
        await(() -> AppController.isLoggedIn && AppController.playerData.getLevel() > 0);
    }

    @Before
    public void setUp() {
        StandIns.start();
        // Clearing the token means no login from an earlier test is used.
        ApiRequest.authToken = null;
        AppController.isLoggedIn = false;
        AppController.loginType = LoginType.NO_LOGIN;
        AppController.serverRegion = "";
        GameSettings.darkMode = false;
        GameSettings.region = Region.EU;
        // commit() writes synchronously. firstStartShowsTheStartupText... sets the value back to
        // true for itself.
        AppController.getPreferences().edit().putBoolean("first_start", false).commit();
    }

    @Test
    public void startShowsLobbyAddressAndPlayJoinsIt() throws Exception {
        MenuActivity menu = menu(null);
        // With region EU and mode 0, the lookup gives port 4301, and a guest shows 0 coins.
        assertEquals("IP: eu.game.example:4301", menu.tvIP.getText().toString());
        assertEquals("0", menu.tvCoins.getText().toString());
        click(menu, R.id.btn_play);
        // Play starts the game asynchronously. peek waits without using up the intent, which
        // next() then reads.
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(GameActivity.class.getName(), next(menu));
        assertEquals("eu.game.example:4301", AppController.serverAddress);
    }

    @Test
    public void devNameIsRefusedWhileLoggedOut() throws Exception {
        MenuActivity menu = menu(null);
        menu.tvNickname.setText("dev");
        // Checked right after the click and one idle. For a guest the name "dev" starts nothing.
        click(menu, R.id.btn_play);
        assertNull(next(menu));
    }

    @Test
    public void coinsBattleRoomFromServerListAsksBeforeJoining() throws Exception {
        MenuActivity menu = menu(null);
        // Waits until the lookup's server entries are in serversByAddress before opening the list
        // screen.
        await(() -> AppController.serversByAddress.containsKey("eu.game.example:7000"));
        // Last spinner entry: the servers list; its result sets the server.
        menu.gameModesSpinner.setSelection(menu.gameModesSpinner.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // receiveResult gives this intent a RESULT_OK reply holding an ip extra, as if the list
        // screen had returned a choice.
        Intent list = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(ServersListActivity.class.getName(), list.getComponent().getClassName());
        shadowOf(menu).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("ip", "eu.game.example:7001"));
        shadowOf(getMainLooper()).idle();
        assertEquals("IP: eu.game.example:7001", menu.tvIP.getText().toString());

        click(menu, R.id.btn_play);
        String join = menu.getString(R.string.join_game);
        // For this address Play asks first with a join_game dialog instead of starting the game.
        // The dialog is found by its confirm text because another dialog may be shown over it.
        await(() -> sweetDialog(join) != null);
        sweetDialog(join).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(GameActivity.class.getName(), next(menu));
    }

    @Test
    public void modeChoiceIsSavedAndLookedUp() throws Exception {
        MenuActivity menu = menu(null);
        // Position 1 changes the shown port to 4401 and is saved as "mode" 1. Tapping refresh
        // later must give the same port.
        menu.gameModesSpinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        await(() -> menu.tvIP.getText().toString().endsWith(":4401"));
        assertEquals("IP: eu.game.example:4401", menu.tvIP.getText().toString());
        assertEquals(1, MenuActivity.sharedPreferences.getInt("mode", 0));
        click(menu, R.id.iv_get_new_ip);
        await(() -> menu.tvIP.getText().toString().endsWith(":4401"));
        assertEquals("IP: eu.game.example:4401", menu.tvIP.getText().toString());
    }

    @Test
    public void buttonsAndMenuItemsOpenTheirScreens() throws Exception {
        MenuActivity menu = menu(null);
        click(menu, R.id.btn_settings);
        assertEquals(SettingsActivity.class.getName(), next(menu));
        click(menu, R.id.iv_snake);
        assertEquals(SnakeGameActivity.class.getName(), next(menu));
        // Opening snake also sets serverAddress, to port 8050.
        assertEquals("ovh1.eu.game.example:8050", AppController.serverAddress);
        // Logged out, quests and coins lead to the login screen.
        click(menu, R.id.iv_quests);
        assertEquals(AuthActivity.class.getName(), next(menu));
        click(menu, R.id.coins_container);
        assertEquals(AuthActivity.class.getName(), next(menu));

        // Menu items are clicked through the shadow. Each one starts a screen except About, which
        // shows a dialog.
        shadowOf(menu).clickMenuItem(R.id.action_records);
        assertEquals(TopsActivity.class.getName(), next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_replays);
        assertEquals(ReplaysListActivity.class.getName(), next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_friends_list);
        assertEquals(AuthActivity.class.getName(), next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_auth);
        assertEquals(AuthActivity.class.getName(), next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(menu, R.id.btn_skins_list);
        // The first Skins tap loads the catalogue, and the list opens when it has come.
        await(() -> shadowOf(menu).peekNextStartedActivityForResult().requestCode == 33);
        click(menu, R.id.iv_hexa);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // VIP: "get it" needs a login.
        click(menu, R.id.iv_buy_vip);
        // The VIP dialog's confirm button is clicked through the SweetAlert library's view id.
        sweetDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), next(menu));
    }

    @Test
    public void roomModesOpenTheLobbyOrThePrivateRoomList() throws Exception {
        MenuActivity menu = menu(null);
        // Position 6 is TS2v2, on port 7000. Play shows a dialog there, and it is dismissed before
        // the next mode is chosen.
        menu.gameModesSpinner.setSelection(6);
        shadowOf(getMainLooper()).idle();
        await(() -> menu.tvIP.getText().toString().endsWith(":7000"));
        click(menu, R.id.btn_play);
        assertEquals("TS2v2", menu.gameModesSpinner.getSelectedItem());
        sweetDialog().dismiss();

        // Position 11 is PRIVATE, on port 7200. Here the dialog appears later, so it is awaited.
        menu.gameModesSpinner.setSelection(11);
        shadowOf(getMainLooper()).idle();
        await(() -> menu.tvIP.getText().toString().endsWith(":7200"));
        click(menu, R.id.btn_play);
        await(() -> sweetDialog() != null);
        assertEquals("PRIVATE", menu.gameModesSpinner.getSelectedItem());
        assertTrue(sweetDialog().isShowing());
    }

    @Test
    public void loggedInMenuShowsCoinsAndOpensRewardAndShop() throws Exception {
        MenuActivity menu = menu(null);
        // A new account shows 500 coins once the menu has the player data.
        logIn();
        await(() -> menu.tvCoins.getText().toString().equals("500"));
        assertEquals("500", menu.tvCoins.getText().toString());
        click(menu, R.id.iv_quests);
        // While today's reward can still be taken, the first quests tap opens DailyRewardActivity.
        assertEquals(DailyRewardActivity.class.getName(), next(menu));
        // With today's reward taken the quests open; friends need no login any more.
        ServerApi.claimWeekQuestReward(null);
        await(() -> !DailyRewardActivity.isRewardAvailable());
        click(menu, R.id.iv_quests);
        assertEquals(QuestsActivity.class.getName(), next(menu));
        shadowOf(menu).clickMenuItem(R.id.action_friends_list);
        assertEquals(RelationsActivity.class.getName(), next(menu));
        click(menu, R.id.coins_container);
        assertEquals(CoinsActivity.class.getName(), next(menu));
        // A bought booster shows its time left.
        ServerApi.buyItem(2001, null);
        await(() -> menu.tvMassBoosterValue.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, menu.tvMassBoosterValue.getVisibility());
        // Not enough coins: the error shows and the coins screen opens.
        ServerApi.buyItem(215, null);
        await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(BuyCoinsActivity.class.getName(), next(menu));
    }

    @Test
    public void keptLoginIsRestoredWhenTheMenuStarts() throws Exception {
        logIn();
        // The login token is kept in preferences under "tn". The globals are then cleared to look
        // like a cold start, so the new menu must restore the login from that token.
        assertEquals(ApiRequest.authToken, AppController.getPreferences().getString("tn", null));
        AppController.isLoggedIn = false;
        AppController.playerData = new com.renmenex.blob.Models.PlayerInfo();
        AppController.questTextsById.clear();
        MenuActivity menu = menu(null);
        // Coins and quest texts are both awaited, since either may arrive last.
        await(() -> menu.tvCoins.getText().toString().equals("500") && !AppController.questTextsById.isEmpty());
        assertTrue(AppController.isLoggedIn);
        assertTrue(AppController.playerData.getLevel() > 0);
        assertEquals("500", menu.tvCoins.getText().toString());
        assertTrue(!AppController.questTextsById.isEmpty());
    }

    @Test
    public void skinResultSetsNicknameOrKeepsOwnedPremiumSkin() throws Exception {
        MenuActivity menu = menu(null);
        // Request code 33 with result 0 treats the skin as a name: it fills the nickname and the
        // saved "name". Result 1 with prem true works only for an owned skin. A guest gets no
        // premSkinName, but once item 209 is bought and in skinsById, the same result is saved.
        menu.menuHelper.onActivityResult(33, 0, new Intent().putExtra("skin", "earth"));
        assertEquals("earth", menu.tvNickname.getText().toString());
        assertEquals("earth", MenuActivity.sharedPreferences.getString("name", ""));
        menu.menuHelper.onActivityResult(33, 1, new Intent().putExtra("skin", "frenchfries").putExtra("prem", true));
        assertNull(GameSettings.premSkinName);

        logIn();
        boolean[] bought = {false};
        ServerApi.buyItem(209, msg -> bought[0] = true);
        // Needs both the purchase callback and the local skinsById entry, so the next result sees
        // the skin as owned.
        await(() -> bought[0] && AppController.skinsById.containsKey(209));
        menu.menuHelper.onActivityResult(33, 1, new Intent().putExtra("skin", "frenchfries").putExtra("prem", true));
        assertEquals("frenchfries", AppController.getPreferences().getString("premSkinName", null));
    }

    @Test
    public void manualIpDialogSetsTheServer() throws Exception {
        MenuActivity menu = menu(null);
        click(menu, R.id.tv_ip);
        SweetAlertDialog dialog = sweetDialog();
        ((EditText) dialog.findViewById(R.id.tv_ip)).setText("127.0.0.1:1111");
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("IP: 127.0.0.1:1111", menu.tvIP.getText().toString());
    }

    @Test
    public void launchIntentsFillTheIpDialogOrPlayTheReplay() throws Exception {
        // An ip extra opens the manual-IP dialog with the field filled in. A view link whose path
        // ends in host then port fills it as host:port. A file link to a .blobio file starts
        // GameActivity in replay mode with that path.
        MenuActivity menu = menu(new Intent().putExtra("ip", "eu.game.example:4501"));
        assertEquals("eu.game.example:4501", ((EditText) sweetDialog().findViewById(R.id.tv_ip)).getText().toString());

        Robolectric.buildActivity(MenuActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/server/na.game.example/4401"))).setup();
        assertEquals("na.game.example:4401", ((EditText) sweetDialog().findViewById(R.id.tv_ip)).getText().toString());

        MenuActivity replay = Robolectric.buildActivity(MenuActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/replays/a.blobio"))).setup().get();
        assertEquals(GameActivity.class.getName(), next(replay));
        assertTrue(GameSettings.replayMode);
        assertEquals("/sdcard/replays/a.blobio", GameSettings.replayPath);
        GameSettings.replayMode = false;
    }

    @Test
    public void firstStartShowsTheStartupTextAndNewVersionTheUpdateDialog() throws Exception {
        AppController.getPreferences().edit().putBoolean("first_start", true).commit();
        // Version 100000 with a link makes the menu show update_title, and confirming opens that
        // link. The finally block publishes 277 with an empty link again.
        ServerList.publishVersion(100000, "https://game.example/update");
        try {
            MenuActivity menu = menu(null);
            await(() -> sweetDialog() != null && getString(R.string.update_title).equals(sweetDialog().getTitleText()));
            sweetDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            assertEquals("https://game.example/update", shadowOf(menu).getNextStartedActivity().getDataString());
            // Two more seconds of looper time let a plain AlertDialog come up after it, and the
            // menu stays open.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
            assertTrue(!menu.isFinishing());
        } finally {
            ServerList.publishVersion(277, "");
        }
    }

    /**
     * Reads strings from the app context, so it works inside static lambdas that have no activity.
     */
    private static String getString(int id) {
        return AppController.getAppContext().getString(id);
    }

    @Test
    public void hintsRotateOverEveryEntry() throws Exception {
        MenuActivity menu = menu(null);
        String[] hints = menu.getResources().getStringArray(R.array.hints);
        Set<String> seen = new HashSet<>();
        // Up to 200 rounds, 1.1 s apart on the looper clock, stopping once every R.array.hints
        // entry has been seen. The test fails if some hint never shows.
        for (int i = 0; i < 200 && seen.size() < hints.length; i++) {
            menu.menuHelper.showHint();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
            seen.add(menu.tvHint.getText().toString());
        }
        assertEquals(hints.length, seen.size());
    }

    @Test
    public void shareReminderComesAfterItsDaysAndLaunches() throws Exception {
        // Preferences dated 5 days back with 11 launches make share_title show at start, and its
        // confirm opens a chooser.
        AppController.getAppContext().getSharedPreferences("task_runner", 0).edit()
                .putLong("since", System.currentTimeMillis() - 5 * 86400000L).putInt("launches", 11).commit();
        MenuActivity menu = menu(null);
        assertEquals(getString(R.string.share_title), sweetDialog().getTitleText());
        sweetDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(menu));
    }

    @Test
    public void darkModeChangeRestartsTheMenu() throws Exception {
        org.robolectric.android.controller.ActivityController<MenuActivity> controller =
                Robolectric.buildActivity(MenuActivity.class).setup();
        // Changing darkMode between pause and resume makes the menu finish and start a new
        // MenuActivity.
        controller.pause();
        GameSettings.darkMode = true;
        controller.resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(MenuActivity.class.getName(), next(controller.get()));
    }

    @Test
    public void anAccountBusyErrorShowsOnceAndAClosedMenuKeepsNoHintTimer() throws Exception {
        // Threads that existed before the menu are excluded, so only the menu's new Timer- threads
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The event is sticky, so the menu gets it when it registers. The
        // pause-stop-restart-resume cycle must not show it a second time.
        EventBus.getDefault().postSticky(new NameHolder("Account busy"));
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        controller.pause().stop().restart().resume();
        int shown = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof SweetAlertDialog && "Account busy".equals(((SweetAlertDialog) dialog).getContentText())) shown++;
        }
        assertEquals(1, shown);

        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertTrue(!timers.isEmpty());
        controller.pause().stop().destroy();
        // After destroy, each timer thread gets up to a second to end. Any that is still alive
        // fails the test.
        for (Thread timer : timers) timer.join(1000);
        timers.removeIf(t -> !t.isAlive());
        assertTrue(timers.isEmpty());
    }

    @Test
    public void aCreatedServerDueAfterTheMenuClosedShowsNoDialog() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu finishes before 2 s of looper time pass, and afterwards no join_game dialog may
        // be showing.
        DialogHelper.showCustomServerDialog(menu, null, "eu.game.example:7201", message -> true);
        menu.finish();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(sweetDialog(getString(R.string.join_game)));
    }
}
