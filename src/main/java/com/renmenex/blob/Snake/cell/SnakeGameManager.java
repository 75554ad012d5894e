/*
 * Holds the client state of one game session as a single static instance: the cell lists and id
 * sets, leaderboard and ranking arrays, camera state, and the network connection. The constructor
 * opens a websocket GameSocket, starts the InputSender thread, registers itself as the instance
 * and as Cell.scene, and starts a one-second survival timer and, for logged-in users, a presence
 * ping. Per frame, updateView eases the camera toward the player's cell or toward targetView, and
 * sortCells orders the cells and sets their blink flags. reset and endGame work as a pair to
 * report a finished round through AppController.handler, and shutdown tears everything down under
 * the players lock.
 */
package com.renmenex.blob.Snake.cell;

import android.graphics.RectF;
import android.os.Message;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.StatsDialog;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.GuardedValue;
import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Snake.SnakeGameActivity;
import com.renmenex.blob.Snake.SnakeJoystick;
import com.renmenex.blob.Snake.render.GameScreen;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.network.ServerApi;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SnakeGameManager {
    public final ArrayList<Cell> players;
    public final ArrayList<Cell> ownCells;
    public final IntSet cellIds;
    public final StringFlags[] leaderboard;
    public final ArrayList<MovingBlob> messages;
    public final EffectLabel[] ranking;
    public final IntSet seenIds;

    /**
     * Static scratch map from skinId to the first cell id seen in a sortCells pass; it is cleared
     * at the start of each pass.
     */
    private static final com.badlogic.gdx.utils.IntIntMap pendingIds = new com.badlogic.gdx.utils.IntIntMap();
    public GameScreen screen;
    private static SnakeGameManager instance;
    public Bounds viewPos = new Bounds();
    public Vector3F viewState = new Vector3F();
    public Vector3F targetView = new Vector3F();
    public com.badlogic.gdx.math.Vector2 center = new com.badlogic.gdx.math.Vector2(0, 0);
    public GameSocket socket;
    public InputSender thread;
    public RectF bounds;
    public SnakeJoystick joystick;
    public boolean paused = false;
    public boolean active = true;
    public int hatId;
    public long lastUpdateTime;
    public AtomicInteger score = new AtomicInteger();
    private volatile AtomicLong lastSecond = new AtomicLong(0);
    /**
     * Written by the tick timer's thread and read by endGame on another thread, so an atomic
     * counter is used.
     */
    private volatile AtomicInteger secondsAlive = new AtomicInteger(0);
    public volatile int state = 0;
    private GuardedValue<Integer> bestScore;
    public int bestScoreValue;
    public IntMap<String> ownerNames;
    public IntMap<String> ownerSkins;
    private final Timer tickTimer;
    private final Timer pingTimer;
    public StringBuilder builder;
    private WorldClient.Listener listener;
    public final IntMap<Cell> pool = new IntMap<>(1000);

    /**
     * Returns null before the first construction and after shutdown.
     */
    public static SnakeGameManager getInstance() {
        return instance;
    }

    /**
     * Timers are cancelled first so their tasks stop before state is torn down. The input thread
     * gets up to one second to finish. The socket is closed only when a thread exists, with
     * closing set before close().
     */
    public void shutdown() {
        tickTimer.cancel();
        pingTimer.cancel();
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (socket != null) {
                socket.closing = true;
                socket.close();
            }
        }
        synchronized (players) {
            pool.clear();
            players.clear();
            ownCells.clear();
            cellIds.clear();
        }

        instance = null;
    }

    public SnakeGameManager(GameScreen screen) throws URISyntaxException {
        this.hatId = HatType.NO_HAT.id;


        this.players = new ArrayList<>(1000);
        this.ownCells = new ArrayList<>(512);
        this.cellIds = new IntSet(512);
        this.leaderboard = new StringFlags[10];
        this.messages = new ArrayList<>();
        this.ranking = new EffectLabel[10];
        this.seenIds = new IntSet(70);
        this.state = 0;
        this.active = true;
        this.bestScore = new GuardedValue<>(0);
        this.bestScoreValue = bestScore.get();

        this.ownerNames = new IntMap<>();
        this.ownerSkins = new IntMap<>();

        this.screen = screen;
        // The URI is built from AppController.serverAddress, so a malformed address makes the
        // constructor throw URISyntaxException.
        this.socket = new GameSocket(new URI("ws://" + AppController.serverAddress), new org.java_websocket.drafts.Draft_6455(), this);
        this.socket.connect();
        this.thread = new InputSender(this);
        this.thread.start();
        this.thread.setScreenSize(screen.screenWidth, this.screen.screenHeight);
        this.state = 0;
        this.builder = new StringBuilder(20);
        Arrays.fill(leaderboard, null);

        // Cells reach the manager through this static field, so it is set before any timer task is
        // scheduled.
        Cell.scene = this;

        instance = this;

        lastSecond.set(System.currentTimeMillis() / 1000);


        tickTimer = new Timer();
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Seconds count only while the player owns at least one cell. The task runs on the
                // Timer's own thread, with the first run immediately.
                if (ownCells.size() > 0) {
                    secondsAlive.addAndGet(1);
                }
            }
        }, 0, 1000);
        pingTimer = new Timer();
        if (AppController.isLoggedIn) {
            pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The presence call is skipped while the connection is closed. It first runs 3
                    // s after start.
                    if (socket.getConnection().isOpen()) {
                        ServerApi.sendPresence(false);
                    }
                }
            }, 3000, 1000 * 60); //every minute
        }
    }

    public void updateView() {
        float sizeBase;

        sizeBase = Settings.ZoomSettings.minZoom + 26.5F;

        int vWidth = screen.screenWidth;
        int vHeight = screen.screenHeight;
        final int len = ownCells.size();

        if (len != 0) {
            // calculate view zoom depending on mass
            float factor = (float) Math.pow(Math.min(64.0f / (float) Math.pow((float) score.get(), 0.7f), 1), 0.4) * Math.max(vHeight / 1080f, vWidth / 1920f);
            // Repeated calls settle z at factor / (sizeBase - 25), e.g. factor / 1.5 when minZoom
            // is 0.
            viewState.z = (viewState.z * 25.0f + factor) / (sizeBase);
        }
        lastUpdateTime = System.currentTimeMillis();
        if (len >= 1) {
            float cx = 0.0F;
            float cy = 0.0F;
            float cx2 = 0.0F;
            float cy2 = 0.0f;

            int counter = 0;
            // With maxLen fixed at 1, only the first own cell sets the view centre and is checked
            // for whiteness.
            int maxLen = 1;
            for (int i = 0; i < maxLen; i++) {
                Cell cell = ownCells.get(i);
                // interpolate runs first so that renderX and renderY are current before they are
                // averaged.
                cell.interpolate();
                cx += (cell.renderX / maxLen);
                cy += (cell.renderY / maxLen);
                if (AppController.followWhiteCells && cell.isWhite()) {
                    cx2 += (cell.renderX);
                    cy2 += (cell.renderY);
                    counter++;
                }
            }

            // Each call moves the view halfway to the cell, e.g. from x = 0 toward 100 it goes to
            // 50, then 75, then 87.5.
            viewState.x = (viewState.x * 1.0F + cx) / 2.0f;
            viewState.y = (viewState.y * 1.0F + cy) / 2.0f;

            // center moves a fifth of the way toward the white-cell average, and only when one was
            // found, which also avoids dividing by zero.
            if (counter > 0) {
            this.center.x = (this.center.x * 4.0F + (cx2 / counter)) / 5.0f;
            this.center.y = (this.center.y * 4.0F + (cy2 / counter)) / 5.0f;
            }
        } else {
            if (Settings.showScore) {
                // With no own cells (spectating or dead), the view drifts 1/30 of the way toward
                // targetView on each call when showScore is on.
                viewState.x = (viewState.x * 29.0F + targetView.x) / 30.0f;
                viewState.y = (viewState.y * 29.0F + targetView.y) / 30.0f;
                viewState.z = (viewState.z * 15.0F + targetView.z * Math.max(vHeight / 1080f, vWidth / 1920f)) / (sizeBase - 10);
            }
        }
    }

    public void updateScore() {
        final int size = ownCells.size();
        int score = 0;
        for (int i = 0; i < size; i++) {
            score += ownCells.get(i).targetSizeBase;
        }
        // Keeps the highest value ever seen in the atomic score.
        this.bestScore.set(Math.max(this.score.get(), this.bestScore.get()));

        int res = 0;
        // Animated zoom reports the live score; otherwise the best score is reported.
        if (Settings.ZoomSettings.zoomAnimated) {
            res = this.score.get();
        } else {
            res = this.bestScore.get();
        }

        this.bestScoreValue = res;
        if (size > 1) {
            int averageSize = score / size;
        }

        if (this.listener != null) {
            this.listener.onScore(res);
        }
    }

    public void onCollision(Cell a, Cell b) {

    }

    public boolean isEmpty() {
        return ownCells.size() == 0;
    }

    public void reset() {
        // Acts only when the connection is open or no own cell is left. Setting active to false is
        // what lets the next endGame report.
        if (socket.getConnection().isOpen() || ownCells.size() <= 0) {
            // Uses the same lock on players as shutdown, so a reader holding it never sees the
            // collections half-cleared.
            synchronized (players) {
                pool.clear();
                players.clear();
                ownCells.clear();
                cellIds.clear();
            }
            socket.sendName(Settings.nameKey);
            this.active = false;
        }
    }

    public void setListener(WorldClient.Listener listener) {
        this.listener = listener;
    }

    public void showBigMap() {
        new StatsDialog(SnakeGameActivity.instance, (int) (-viewPos.left + viewPos.right), this.messages, AppController.playersById);
    }

    public void endGame() {
        // Runs only once per reset, because it sets active back to true. The handler message
        // carries the best score in arg1 and the seconds alive in arg2.
        if (!this.active) {
            this.active = true;
            Message message = new Message();
            message.what = 0;
            message.arg1 = this.bestScore.get();
            message.arg2 = this.secondsAlive.get();
            if (AppController.handler != null) {
                AppController.handler.sendMessage(message);
            }
            // The -2 key is sent over the input thread only when sendEndSignal is enabled.
            if (GameSettings.sendEndSignal) {
                this.thread.sendKey(-2);
            }
        }
    }

    public void sortCells() {
        // Sorts by Cell's natural ordering before the blink pass.
        Collections.sort(players);

        // When names are hidden or the mode index is below 2, the method returns here, so blink,
        // eaten and decay state are not updated on that call.
        if (!Settings.showNames || AppController.gameModeIndex < 2) {
            return;
        }
        pendingIds.clear();
        // Walking from the end lets the last cell in sort order claim each skinId first; later
        // cells with that skinId then find its stored id instead of 0.
        for (int i = players.size() - 1; i >= 0; i--) {
            Cell cell = players.get(i);
            // Coin cells are skipped entirely and keep their previous blink, eaten and decay
            // state.
            if (cell.type == CellType.COIN_CELL.id) {
                continue;
            }
            cell.isBlinking = false;
            if (cell.skinId != 0) {
                int dest = 0;
                // A non-system cell blinks only when pendingIds.get returns 0 for its skinId. Cells
                // with skinId 0 never blink.
                if ((dest = pendingIds.get(cell.skinId, dest)) == 0) {
                    if (!cell.isSystemCell) {
                        cell.isBlinking = true;
                    }
                    pendingIds.put(cell.skinId, cell.id);
                }
            }
            cell.updateEaten();
            cell.updateDecay();
        }
    }

    public void onStart() {
    }
}
