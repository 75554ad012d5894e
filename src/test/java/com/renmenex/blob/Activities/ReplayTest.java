/*
 * Checks that a live game can be saved as a replay file, that the file is listed and played back,
 * and that a replay from a newer app version is refused whether it comes from a file or a content
 * URI. Replays are driven by static GameSettings fields. setUp resets those fields, disconnects
 * any WorldClient and empties the replay directory, so every test starts with no file and no
 * world. The helpers open the chat popup menu by item id, find its ListView by walking the view
 * tree, and look for a message at the end of chat rows. The game field holds the running screen so
 * tearDown can stop it.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.ServerConstants;
import com.renmenex.blob.R;
import com.renmenex.blob.game.GameSocket;
import com.renmenex.blob.game.WorldClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import cn.pedant.SweetAlert.SweetAlertDialog;


import static android.os.Looper.getMainLooper;
import static com.renmenex.blob.Activities.GameActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A game recorded on the stand-in server is saved from the chat menu, listed, and played back. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    /**
     * Controller of the game screen under test. Tests that start a second screen reassign it, so
     * tearDown always stops the latest one.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() {
        // Resets static state that other tests may have changed: login, game mode and replay
        // source.
        AppController.isLoggedIn = false;
        AppController.gameMode = GameMode.FFA;
        if (WorldClient.getInstance() != null) WorldClient.getInstance().disconnect(); // a world an earlier test left
        GameSettings.replayMode = false;
        GameSettings.replayUri = null;
        GameSettings.replayPath = "";
        // listFiles returns null while the directory does not exist, hence the empty-array
        // fallback.
        for (File f : replayDir().listFiles() == null ? new File[0] : replayDir().listFiles()) f.delete();
    }

    @After
    public void tearDown() {
        // The first test also calls tearDown partway through, so the isDestroyed check keeps
        // @After from destroying the same screen twice.
        if (game != null && !game.get().isDestroyed()) {
            game.get().gameView.stopGame();
            game.pause().stop().destroy();
        }
        // Clears replayMode even when no game was started.
        GameSettings.replayMode = false;
    }

    static File replayDir() {
        return new File(ServerConstants.replayDirectory);
    }

    /** Opens the chat menu from its icon and picks the item with the given id. */
    static void chatMenu(GameActivity activity, int itemId) {
        // The popup is shown only once the main looper runs, so idle comes before reading the
        // latest popup window.
        activity.findViewById(R.id.chat_menu_icon).performClick();
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view wraps its list, so findList searches it depth-first.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // No row view is passed; the menu item is chosen by its position.
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Fails when the menu has no such item instead of returning quietly.
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean chatShows(GameActivity activity, String text) {
        LinearLayout rows = activity.getDrawer().getChatLayout();
        // Starts at child 1, so child 0 of the chat layout is never read. It uses endsWith because
        // a row's message text may have something before the sent words.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.message)).getText().toString().endsWith(text)) return true;
        }
        return false;
    }

    @Test
    public void recordedGameIsSavedListedAndPlayedBack() throws Exception {
        // Recording must be switched on before the game starts.
        GameSettings.saveReplays = true;
        @SuppressWarnings("unchecked")
        ActivityController<GameActivity>[] holder = new ActivityController[1];
        // startGame returns the activity and puts its controller in holder[0], the one-element
        // array acting as a second return value.
        GameActivity live = GameActivityTest.startGame(holder);
        game = holder[0];
        EditText input = (EditText) live.findViewById(R.id.chat_input_et);
        input.setText("recorded hello");
        // Sends the message through the keyboard's Done action.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> chatShows(live, "recorded hello"));
        // The first snapshot is taken after 50 ticks (2 s of server ticks).
        long until = System.currentTimeMillis() + 2600;
        await(() -> System.currentTimeMillis() > until);

        // Saving writes exactly one file. Its name is two six-digit groups, then the server's host
        // and port with a comma instead of the colon, then the mode, then .blobio.
        chatMenu(live, R.id.btn_save_replay);
        File[] files = replayDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{6}_\\d{6}_eu\\.game\\.example,23401_FFA\\.blobio"));
        assertEquals(live.getString(R.string.replay_saved), ShadowToast.getTextOfLatestToast());
        // The socket is read before tearDown so its closing can still be awaited afterwards.
        GameSocket socket = WorldClient.getInstance().socket;
        tearDown();
        // A player reaches the replays list seconds later, when the server has answered the close.
        await(socket::isClosed);

        // The list screen reads the directory and shows each file's ip, with the colon back in
        // place, and its mode.
        ReplaysListActivity list = Robolectric.buildActivity(ReplaysListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("eu.game.example:23401", ((TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        assertEquals("FFA", ((TextView) row.findViewById(R.id.tv_game_mode_name)).getText().toString());
        // Tapping the row sets replayMode and replayPath and starts GameActivity. That intent is
        // then used to build the playback screen below.
        rows.performItemClick(row, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(GameSettings.replayMode);
        assertEquals(files[0].getAbsolutePath(), GameSettings.replayPath);

        // Reassigning game lets tearDown clean up the playback screen.
        game = Robolectric.buildActivity(GameActivity.class, next).setup();
        GameActivity replay = game.get();
        // Playback first fills the world's cells, then shows REPLAY ENDED in the score view once
        // the recording runs out. The recorded chat is shown again along the way.
        await(() -> WorldClient.getInstance() != null && WorldClient.getInstance().cellList.size() > 0);
        await(() -> "REPLAY ENDED".equals(((TextView) replay.findViewById(R.id.tv_score)).getText().toString()));
        assertTrue(chatShows(replay, "recorded hello"));

        // Back > Restart plays the replay again from its start: the chat empties and fills anew
        replay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        GameActivityTest.sweetDialog().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        // Right after Restart the chat is empty, before the looper has replayed any message.
        assertTrue(!chatShows(replay, "recorded hello"));
        await(() -> chatShows(replay, "recorded hello"));
        await(() -> !"REPLAY ENDED".equals(((TextView) replay.findViewById(R.id.tv_score)).getText().toString()));
    }

    @Test
    public void replayFromNewerVersionIsRefused() throws Exception {
        replayDir().mkdirs();
        // The name follows the saved-file pattern, so it is opened as a replay.
        File file = new File(replayDir(), "120000_010126_eu.game.example,4301_FFA.blobio");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file starts with an int one above this app's version code, followed by zeros up
            // to 600 bytes. A new ByteBuffer writes big-endian.
            out.write(ByteBuffer.allocate(600).putInt(com.renmenex.blob.utils.DeviceInfo.getVersionCode() + 1).array());
        }
        GameSettings.replayMode = true;
        GameSettings.replayPath = file.getAbsolutePath();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Another thread of an earlier test may toast first: wait for this one among all shown.
        await(() -> ShadowToast.showedToast(new TooNewReplayVerException().getMessage()));
        // A refused replay leaves the world without cells.
        assertTrue(WorldClient.getInstance().cellList.isEmpty());
    }

    @Test
    public void replayOpenedFromAContentLinkIsReadWhole() throws Exception {
        // A provider's stream, as a pipe: nothing is "available" before it is read.
        byte[] newer = ByteBuffer.allocate(600).putInt(com.renmenex.blob.utils.DeviceInfo.getVersionCode() + 1).array();
        android.net.Uri uri = android.net.Uri.parse("content://files.example/replay.blobio");
        // Because available() is overridden to return 0, a reader that sized its buffer by
        // available() would read nothing. The refusal toast therefore shows the version int was
        // read from the stream itself.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(newer) {
            @Override public synchronized int available() { return 0; }
        });
        GameSettings.replayMode = true;
        GameSettings.replayUri = uri;
        game = Robolectric.buildActivity(GameActivity.class).setup();
        await(() -> ShadowToast.showedToast(new TooNewReplayVerException().getMessage()));
        // Clears the URI so later tests do not open it. It is skipped if the await above fails.
        GameSettings.replayUri = null;
    }
}
