/*
 * Drives GameActivity under Robolectric against a BlobGameServer world on PORT, joining as a guest
 * the way the menu's Play does. Each test calls start(), which starts the world, points
 * AppController.serverAddress at it, builds the activity and polls until the WorldClient singleton
 * reports an own cell. tearDown stops the game loop before destroying the activity. Every wait
 * goes through await, which advances the main looper and also sleeps in real time so work on other
 * threads can progress. The tests share static state in GameSettings, AppController and
 * WorldClient, and setUp resets it before each run.
 */
package com.renmenex.blob.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.LeaderBoardView;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.ads.AdManager;
import com.renmenex.blob.game.WorldClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BlobGameServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blob game screen on the stand-in server: controls, chat, leaderboard and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /** A world of its own (FFA), apart from the server list's ports. */
    static final int PORT = 23401;
    /**
     * Set by start() even when joining times out, so tearDown can still stop the game and destroy
     * the activity; stays null for a test that never starts one.
     */
    private ActivityController<GameActivity> controller;

    /** Runs the main looper (frames, delayed posts) in 20 ms steps until done, for up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round does two things. idleFor moves Robolectric's virtual clock 20 ms so frames
        // and delayed posts fire, and the real sleep gives other threads time to deliver server
        // data. 500 rounds of 20 ms of sleep put the limit at about 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true on the last step
        // passes, while one still false fails with "timed out" instead of letting the test go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Returns the latest dialog only when it is a SweetAlertDialog that is still showing, else
     * null, so callers can poll with it. A dismissed dialog or a plain AlertDialog counts as none.
     */
    static SweetAlertDialog sweetDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing() ? (SweetAlertDialog) dialog : null;
    }

    /**
     * Treats a WorldClient that does not exist yet as zero cells, so polling before the connection
     * exists does not throw.
     */
    static int ownCells() {
        WorldClient world = WorldClient.getInstance();
        return world == null ? 0 : world.ownCells.size();
    }

    /** Joins the FFA world as a guest, as the menu's Play does, and waits for the own cell. */
    public static GameActivity startGame(ActivityController<GameActivity>[] holder) throws InterruptedException {
        // Starts the world first, because the activity is built and resumed right after this and
        // is then expected to join the address set below.
        BlobGameServer.startWorld(PORT, 1);
        AppController.serverAddress = "eu.game.example:" + PORT;
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        // Stored before waiting, so the caller's holder has the controller even if await throws on
        // timeout and teardown can still clean up.
        holder[0] = c;
        await(() -> ownCells() > 0);
        return c.get();
    }

    @Before
    public void setUp() {
        AppController.isLoggedIn = false;
        GameSettings.replayMode = false;
        GameSettings.darkMode = false;
        GameSettings.rightSide = true;
        GameSettings.swapButtons = false;
    }

    @After
    public void tearDown() {
        // Skips teardown when the activity is already destroyed. stopGame runs before the
        // lifecycle calls so the game view is stopped first.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.get().gameView.stopGame();
            controller.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private GameActivity start() throws InterruptedException {
        // A one-element array lets startGame hand the controller back even when it throws.
        // Creating the generic array is what raises the unchecked warning.
        ActivityController<GameActivity>[] holder = new ActivityController[1];
        try {
            return startGame(holder);
        } finally {
            // Runs in finally so controller is set on both success and timeout.
            controller = holder[0];
        }
    }

    @Test
    public void splitKeyAndButtonSendTheirPackets() throws Exception {
        GameActivity game = start();
        // The server answers a split with a second own cell.
        game.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        await(() -> ownCells() == 2);
        // A tap on the on-screen split button sends the same packet.
        View button = game.findViewById(R.id.btn_split);
        long t = SystemClock.uptimeMillis();
        // The button is fed raw touch events, as a finger would: down, then up 50 ms later at view
        // point (10,10).
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Strictly more than 2, so only a further split after the key's split passes, which proves
        // the button sent it.
        await(() -> ownCells() > 2);
    }

    @Test
    public void extraSplitButtonsKeepTheirSizeWhenLaidOutAgain() throws Exception {
        // Macro.size is global, so the finally block puts it back to 0 for other tests.
        GameSettings.Macro.size = 0.03f;
        try {
            GameActivity game = start();
            View doubleSplit = game.findViewById(R.id.btn_split_double);
            int width = doubleSplit.getLayoutParams().width;
            // Runs layout a second time. The double-split width must equal the width the first
            // layout gave, and Macro.size must still be 0.03.
            game.renderer.layoutButtons();
            assertEquals(width, doubleSplit.getLayoutParams().width);
            assertEquals(0.03f, GameSettings.Macro.size, 0f);
        } finally {
            GameSettings.Macro.size = 0f;
        }
    }

    @Test
    public void killButtonShowsGameOverDialogAndRestartRespawns() throws Exception {
        GameActivity game = start();
        // Ending the life shows the game-over dialog later, so it is awaited rather than read at
        // once.
        game.findViewById(R.id.btn_kill).performClick();
        await(() -> sweetDialog() != null);
        SweetAlertDialog dialog = sweetDialog();
        assertTrue(dialog.getTitleText().startsWith("Your score:"));
        // The dialog's neutral button is the spectate choice, found by the SweetAlert library's
        // view id.
        assertEquals(game.getString(R.string.spectate_title), ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.neutral_button)).getText().toString());

        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick(); // Restart
        await(() -> ownCells() > 0);
        // More than 100 entries in cellList shows that the world was sent again after the restart,
        // not only the player's new cell.
        await(() -> WorldClient.getInstance().cellList.size() > 100); // the food and viruses come back
        assertTrue(!game.isFinishing());
    }

    @Test
    public void vipOfferFollowsTheSeventhAdForAGuest() throws Exception {
        GameActivity game = start();
        AdManager.setGameTimeLimit(0); // the server's ad-free time is used up
        // The offer needs more than five game overs and more than five ads shown before it.
        for (int i = 0; i < 7; i++) {
            // A 20-second life ended (score 100): the ad comes 1 s later, the game-over dialog 1 s after it.
            Message.obtain(AppController.handler, 0, 100, 20).sendToTarget();
            // Six rounds wait 2.1 s, which is past both the ad and its game-over dialog (12.6 s in
            // all). The seventh waits only 1.05 s: after that ad but before its game-over dialog.
            // This way the latest dialog is the VIP offer and not a game-over one.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(i < 6 ? 2100 : 1050));
        }
        SweetAlertDialog offer = sweetDialog();
        assertEquals(game.getString(R.string.get_it), offer.getButton(SweetAlertDialog.BUTTON_CONFIRM).getText().toString());
        offer.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // setUp left isLoggedIn false, so confirming the offer as a guest starts AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        GameActivity game = start();
        // Back does not finish at once. It shows a SweetAlertDialog, and only a click on its
        // cancel button, the Exit choice, finishes the activity.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        SweetAlertDialog dialog = sweetDialog();
        assertNotNull(dialog);
        dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick(); // Exit
        assertTrue(game.isFinishing());
    }

    @Test
    public void chatMessageIsSentAndComesBack() throws Exception {
        GameActivity game = start();
        // The row layout is taken before sending. The wait needs more than one row, and the last
        // row's message must end with ": " and the sent words, since it comes back with a prefix
        // before them.
        LinearLayout rows = game.getDrawer().getChatLayout();
        EditText input = (EditText) game.findViewById(R.id.chat_input_et);
        input.setText("hello blobs");
        // IME_ACTION_DONE submits the text as the keyboard's Done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> rows.getChildCount() > 1
                && ((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.message)).getText().toString().endsWith(": hello blobs"));
        // Once the message is sent, the input container is hidden.
        assertEquals(View.GONE, game.findViewById(R.id.chat_input_container).getVisibility());
    }

    @Test
    public void bigMapFromChatMenuAndPlayerListFromChat() throws Exception {
        GameActivity game = start();
        // Opens the big map through ReplayTest's chat-menu helper, using the btn_big_map entry.
        ReplayTest.chatMenu(game, R.id.btn_big_map);
        AlertDialog map = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(map.isShowing());
        assertNotNull(map.findViewById(R.id.big_map));
        // Dismissed so the wait below can tell a new dialog apart from this one.
        map.dismiss();

        EditText input = (EditText) game.findViewById(R.id.chat_input_et);
        // Typed as a chat command. The wait needs a showing AlertDialog that is not the map
        // dialog.
        input.setText("/pl");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != map && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Players List", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void leaderboardShowsTheTopPlayers() throws Exception {
        GameActivity game = start();
        LeaderBoardView board = (LeaderBoardView) game.findViewById(R.id.leaderbroad);
        // The array reference is read once. The wait only sees updates if the client fills this
        // same array in place.
        StringFlags[] top = WorldClient.getInstance().topSlots;
        // The player's own row is marked once the server ranks the new cell.
        await(() -> {
            for (StringFlags row : top) if (row != null && row.highlighted) return true;
            return false;
        });
        // Rows carry their rank as a prefix, so the first slot starts with "1. ".
        assertTrue(top[0].name.startsWith("1. "));
        assertNotNull(board);
    }

    @Test
    public void serverReasonDialogOffersRulesAndOpensItsLink() throws Exception {
        GameActivity game = start();
        // Message code 9 on the app handler carries the reason and a link in one "message" string,
        // split by '|'. Its cancel button shows rules_title. Confirming finishes the game and
        // starts a view of the part after '|'.
        Message msg = Message.obtain(AppController.handler, 9);
        msg.getData().putString("message", "Kicked by MOD|https://game.example/appeal");
        msg.sendToTarget();
        shadowOf(getMainLooper()).idle();
        SweetAlertDialog dialog = sweetDialog();
        assertEquals(game.getString(R.string.rules_title), dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).getText().toString());
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(game.isFinishing());
        assertEquals("https://game.example/appeal", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
