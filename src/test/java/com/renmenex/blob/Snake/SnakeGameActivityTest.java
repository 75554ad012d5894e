/*
 * End-to-end tests of the snake screen against the servers that StandIns.start launches. Each test
 * reaches the screen through MenuActivity, once the menu's server lookup has set
 * AppController.serverAddress. The tests then poll the SnakeGameManager singleton (ownCells,
 * players, score) while await runs the main looper. Input goes in through the InputSender
 * singleton, touch events on the decor view and key events. The activity is kept in controller so
 * tearDown can destroy it before the next test.
 */
package com.renmenex.blob.Snake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renmenex.blob.Activities.GameActivityTest;
import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell.Cell;
import com.renmenex.blob.Snake.cell.InputSender;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Snake.render.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The snake screen on the stand-in snake server: it draws, follows the input, grows on food and ends in the game-over dialog. */
@RunWith(RobolectricTestRunner.class)
public class SnakeGameActivityTest {
    /**
     * Set by openFromMenu or by the test itself; left null if a test fails before a screen exists.
     */
    private ActivityController<SnakeGameActivity> controller;

    /** Runs the main looper (frames, posts) in 20 ms steps until done, for up to 15 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward so delayed posts and frames run; the real
            // sleep gives the network threads time to deliver.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static int ownCells() {
        SnakeGameManager world = SnakeGameManager.getInstance();
        // Returns 0 while the manager does not exist yet, so awaits can start polling before the
        // screen has created it.
        return world == null ? 0 : world.ownCells.size();
    }

    @Before
    public void setUp() {
        StandIns.start();
        AppController.isLoggedIn = false;
        // Stored as false so the menu starts as on a later launch.
        AppController.getPreferences().edit().putBoolean("first_start", false).commit();
    }

    /** The menu once its server lookup has answered, as a player sees it before a tap: a later answer would replace
     *  the snake server's address. */
    private static MenuActivity menu() throws InterruptedException {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        await(() -> !AppController.serverAddress.isEmpty());
        return menu;
    }

    /** Opens the snake screen as the menu's snake button does. */
    private SnakeGameActivity openFromMenu() throws InterruptedException {
        MenuActivity menu = menu();
        menu.findViewById(R.id.iv_snake).performClick();
        // Building from the intent the click fired gives the activity the same extras the menu put
        // in.
        controller = Robolectric.buildActivity(SnakeGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void snakeFollowsInputGrowsAndDiesIntoGameOverDialog() throws Exception {
        // the menu's snake button opens the screen on the region's snake server
        MenuActivity menu = menu();
        menu.findViewById(R.id.iv_snake).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SnakeGameActivity.class.getName(), intent.getComponent().getClassName());
        // The menu's click chose the snake server for the region.
        assertTrue(AppController.serverAddress.endsWith(".game.example:8050"));
        controller = Robolectric.buildActivity(SnakeGameActivity.class, intent).setup();
        SnakeGameActivity game = controller.get();
        await(() -> ownCells() > 0);
        SnakeGameManager world = SnakeGameManager.getInstance();
        // At least one batch render call proves a frame has been drawn.
        await(() -> game.snakeScene.batch.totalRenderCalls > 0);

        // Aim at the nearest food, again and again: the head heads there, eats it and the snake grows.
        // A bot's body may end the snake first: then the dialog's restart respawns it and it aims anew.
        int[] length = {ownCells()};
        await(() -> {
            // Both lists are read while holding world.players' lock.
            synchronized (world.players) {
                if (!world.ownCells.isEmpty()) {
                    if (length[0] == 0) length[0] = world.ownCells.size();
                    Cell head = world.ownCells.get(0), food = null;
                    for (Cell c : world.players) {
                        // Picks the nearest food by the distance from the head's drawn position to
                        // the food's target position.
                        if (c.type == CellType.FOOD.id && (food == null || dist(head, c) < dist(head, food))) food = c;
                    }
                    // Clamped to 1 so the division below cannot be by zero when the head sits on
                    // the food.
                    float d = Math.max(1, dist(head, food));
                    // Aims at a point 700 px from the screen centre along the unit direction. For
                    // example, food 30 right of and 40 below the head gives d = 50 and an offset
                    // of (420, 560).
                    InputSender.getInstance().setPosition(game.getWidth() / 2f + (food.targetX - head.renderX) / d * 700,
                            game.getHeight() / 2f + (food.targetY - head.renderY) / d * 700);
                    return world.ownCells.size() > length[0];
                }
            }
            // No own cells means the snake died. The base length is cleared, and a showing
            // game-over dialog is confirmed so the snake respawns.
            length[0] = 0;
            Dialog over = ShadowDialog.getLatestDialog();
            if (over instanceof SweetAlertDialog && over.isShowing()) {
                over.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            }
            return false;
        });
        TextView score = (TextView) game.findViewById(R.id.tv_score);
        // The label must show the current score, and that score must be at least ten per starting
        // segment. For example, a length of 5 needs a score of 50 or more.
        await(() -> score.getText().toString().endsWith(" " + world.score.get()) && world.score.get() > length[0] * 10 - 1);

        // The kill command ends the snake: the game-over dialog comes, its restart respawns.
        game.findViewById(R.id.btn_kill).performClick();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof SweetAlertDialog && d.isShowing();
        });
        SweetAlertDialog over = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // the title carries the score the death message gave (at least the grown score above); a late
        // score frame may still move world.score
        assertTrue(game.score > length[0] * 10 - 1 && over.getTitleText().contains(String.valueOf(game.score)));
        // After death the world holds no own cells until the restart.
        assertEquals(0, ownCells());
        over.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        await(() -> ownCells() > 0);
    }

    @Test
    public void aTapOnTheMinimapOpensTheBigMapWithTheOwnSnake() throws Exception {
        SnakeGameActivity game = openFromMenu();
        await(() -> ownCells() > 0 && game.snakeScene.minimap != null);
        // Half the minimap height, with integer division. For a 200 px minimap the steering touch
        // lands at (100, 300), below the map, and the map tap at (100, 100).
        float middle = game.snakeScene.minimap.getHeight() / 2;
        // a finger on the left below the minimap steers: the chat block sits beside the minimap
        SnakeTouchView.touching = false;
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, middle * 3, 0));
        assertTrue(SnakeTouchView.touching);
        // The first finger is lifted so the next touch is a fresh press on the minimap.
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, middle * 3, 0));
        game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, middle, 0));
        // Runs the looper so the map dialog posted by the tap is shown.
        shadowOf(getMainLooper()).idle();
        View map = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.big_map);

        // the own snake is drawn first, where the snake world's view is, on a map of the world's size
        SnakeGameManager world = SnakeGameManager.getInstance();
        // Drawing into a bitmap of the map's own size lets ShadowCanvas record each circle.
        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        // Map height over the view width plus 5%, truncated to an int. For example, a width of
        // 20000 becomes 21000, and a 630 px map gives a scale of 0.03.
        float scale = map.getHeight() / (float) (int) ((world.viewPos.right - world.viewPos.left) * 1.05);
        ShadowCanvas.CirclePaintHistoryEvent you = shadowOf(canvas).getDrawnCircle(0);
        // The position is cut to a short before scaling, so the expected centre uses the same
        // truncation.
        assertEquals((short) (int) world.viewState.x * scale, you.centerX, 0.01);
        assertEquals((short) (int) world.viewState.y * scale, you.centerY, 0.01);
    }

    @Test
    public void aCentredCursorAimsAtTheSnakeAndTheZeroKeyBoostsOnlyWhileHeld() throws Exception {
        SnakeGameActivity game = openFromMenu();
        // A positive score means the snake has spawned and has a length to compare.
        await(() -> ownCells() > 0 && SnakeGameManager.getInstance().score.get() > 0);
        SnakeGameManager world = SnakeGameManager.getInstance();
        // the stand-in's mode mask hides no names; the followed centre is a number
        assertFalse(Settings.Toggles.hideNames);
        assertFalse(Float.isNaN(world.center.x));

        // a boost costs the tail a segment each 0.4 s: released at once, the snake keeps its length;
        // a cursor on the screen's centre aims at the view's centre, not at NaN
        int length = world.score.get();
        InputSender.getInstance().setPosition(game.getWidth() / 2f, game.getHeight() / 2f);
        // Pressed and released with no looper run in between, so the boost never runs for a whole
        // 0.4 s step.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
        // 60 steps of 20 ms make 1.2 s, three boost steps had the key stayed down.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Compared with >= because food eaten meanwhile may raise the score.
        assertTrue(world.score.get() >= length);
        assertFalse(Float.isNaN(InputSender.mouseWorldX));
    }

    private static float dist(Cell a, Cell b) {
        // Measures the same way as the aim: the first cell's drawn position against the second's
        // target position.
        return (float) Math.hypot(a.renderX - b.targetX, a.renderY - b.targetY);
    }
}
