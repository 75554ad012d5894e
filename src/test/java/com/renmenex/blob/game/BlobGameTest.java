/*
 * Drives one whole game session through GameActivity against BlobGameServer, which must be started
 * before the activity connects to the address put in AppController.serverAddress. Each step waits
 * with runUntil, which pumps the main looper so frames render and socket results land, and then
 * checks the world: spawn, drawing, leaderboard, movement toward the pointer, split and death.
 * GameProtocolTest reuses the static runUntil.
 */
package com.renmenex.blob.game;

import android.app.Dialog;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.BlobGameServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen against the stand-in game server, from joining to death. */
@RunWith(RobolectricTestRunner.class)
public class BlobGameTest {

    /** Runs the main looper (a frame each 16 ms of looper time) while the socket threads work, until done or 15 s. */
    public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, because the socket threads run in real
        // time and looper idling alone would not wait for them.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling 50 ms of looper time runs about three 16 ms frames. The check follows at
            // once, so a condition met in those frames returns without the sleep.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void joinsFollowsTheInputSplitsAndDies() throws Exception {
        BlobGameServer.start();
        AppController.serverAddress = "eu.game.example:4301";
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameContext game = activity.gameView;

        // the name packet spawns the player's cell; food, viruses and bots arrive; frames draw them
        assertTrue(runUntil(() -> game.world != null && game.world.ownCells.size() == 1 && game.world.cellList.size() > 100));
        // The count is read before the wait, so the check proves a new render call and not one
        // made during the spawn wait.
        int drawn = game.batch.totalRenderCalls;
        assertTrue(runUntil(() -> game.batch.totalRenderCalls > drawn));
        assertTrue(runUntil(() -> game.world.topSlots[0] != null));

        // the lower render quality draws the same world, the skinless own cell too
        AppController.renderQuality = 4;
        int drawnBefore = game.batch.totalRenderCalls;
        try {
            assertTrue(runUntil(() -> game.batch.totalRenderCalls > drawnBefore));
        } finally {
            // This is restored in finally because AppController fields are static, and a failed
            // wait must not leave quality 4 for later tests.
            AppController.renderQuality = 5;
        }

        // aim at the screen edge on the roomier side: the cell heads there
        Cell cell = game.world.ownCells.iterator().next();
        int startX = cell.toX;
        // For example, a start x of 300 gives side -1, so the pointer goes to x 0 and the cell
        // must end at x 200 or less. A start x of 0 or below aims at screenWidth instead.
        int side = startX > 0 ? -1 : 1;
        InputSender.getInstance().onMove(side < 0 ? 0 : game.screenWidth, game.screenHeight / 2f);
        assertTrue(runUntil(() -> (cell.toX - startX) * side > 100));

        // split goes to the server, which answers with a second own cell
        InputSender.getInstance().sendKey(1);
        assertTrue(runUntil(() -> game.world.ownCells.size() == 2));

        // "/kill" from the chat: the cells go and the game-over dialog follows
        activity.getDrawer().sendCommand("/kill");
        assertTrue(runUntil(() -> game.world.ownCells.isEmpty()));
        assertTrue(runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof SweetAlertDialog && dialog.isShowing();
        }));
        game.stopGame(); // a live socket would go on adding cells to the next test's world
        activity.finish();
    }
}
