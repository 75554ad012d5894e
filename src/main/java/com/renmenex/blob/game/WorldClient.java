/*
 * Holds the client-side world state for one game connection. The constructor opens the websocket,
 * starts the input sender thread, publishes itself as Cell.world and as the static instance, and
 * schedules a per-second activity counter plus, when logged in, a presence ping each minute. Cells
 * add themselves to cellsById and cellList, while ownCells and cellIdSet track the player's own
 * cells. Each frame updateCamera advances own-cell animation and smooths camera center and zoom,
 * updateScore derives mass and score, and sortCells orders the draw list. disconnect and resetGame
 * clear the collections under the cellList lock.
 */
package com.renmenex.blob.game;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.Joystick;
import com.renmenex.blob.Drawing.StatsDialog;
import com.renmenex.blob.Models.Bounds;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.GuardedValue;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.lobby.board.TileGrid;
import com.renmenex.blob.network.ServerApi;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class WorldClient {
    /**
     * updateScore calls onZoom while zoom is fixed and onScore otherwise.
     */
    public interface Listener {
        void onScore(int score);
        void onZoom(float scale, int interval);
    }

    public GameSocket socket;
    public GameContext screen;
    public Joystick overlay;
    public InputSender socketThread;
    public boolean dirty = false;
    public boolean running = true;

    public TileGrid map;

    /**
     * x and y are the smoothed camera center and z is the zoom factor. The Cell constructor reads
     * z to decide whether a cell grows in.
     */
    public Vector3F smoothCenter = new Vector3F();

    /**
     * Target the camera drifts toward when no own cells remain and fastSync is on. startSession
     * copies the center into it.
     */
    public Vector3F lastCenter = new Vector3F();
    /**
     * Frame clock set by updateCamera. Own cells use it as spawnTime and as the interpolation
     * time.
     */
    public long lastUpdateTime;

    public com.badlogic.gdx.math.Vector2 smoothTarget = new com.badlogic.gdx.math.Vector2(0f, 0f);

    public StringBuilder textBuffer;

    public final Vibrator vibrator;
    public Bounds viewport = new Bounds();
    public RectF viewRect;

    public final com.badlogic.gdx.utils.IntMap<Cell> cellsById = new com.badlogic.gdx.utils.IntMap<Cell>(600);
    public final ArrayList<Cell> cellList = new ArrayList<Cell>(600);

    /**
     * The player's cells. cellIdSet holds their ids so calcPoints and addOwnCell can test by id.
     */
    public final HashSet<Cell> ownCells = new HashSet<Cell>();
    /**
     * Refreshed by sortCells only while vibration is enabled.
     */
    private int largestSize = 0;
    public final com.badlogic.gdx.utils.IntSet cellIdSet = new com.badlogic.gdx.utils.IntSet(256);
    public final StringFlags[] topSlots = new StringFlags[10];

    public final EffectLabel[] labelSlots = new EffectLabel[10];

    public final List<MovingBlob> messages = Collections.synchronizedList(new ArrayList<MovingBlob>());

    public float zoom;
    public int avgSize;
    public final com.badlogic.gdx.utils.IntSet hiddenIds = new com.badlogic.gdx.utils.IntSet(70);

    private Listener listener;
    public final com.badlogic.gdx.utils.IntMap<String> cellNames = new com.badlogic.gdx.utils.IntMap<String>();
    public int zoomSteps;

    /**
     * score keeps the best mass reached in the session, and displayScore is the value shown.
     */
    private GuardedValue<Integer> score = new GuardedValue<Integer>(0);
    public int displayScore = score.get();
    private GuardedValue<Integer> totalMass = new GuardedValue<Integer>(0);
    /**
     * Written from the timer thread, hence atomic. It counts seconds during which own cells exist.
     */
    private volatile AtomicInteger activeSeconds = new AtomicInteger(0);
    private volatile AtomicLong sessionStart = new AtomicLong(0L);
    public int eatCount = 0;
    public boolean zoomFixed = false;
    public boolean trailsEnabled = false;
    public boolean awaitingSpawn = false;

    private final Timer activityTimer;
    private final Timer keepAliveTimer;
    /**
     * Static and rebuilt on each sortCells pass. A value of 0 means the owner has no entry.
     */
    private static final com.badlogic.gdx.utils.IntIntMap ownerToCellId = new com.badlogic.gdx.utils.IntIntMap();
    private static WorldClient instance;

    public WorldClient(GameContext ctx) throws URISyntaxException {
        screen = ctx;
        System.out.println("Connecting: " + AppController.serverAddress);
        socket = new GameSocket(new URI("ws://" + AppController.serverAddress), new org.java_websocket.drafts.Draft_6455(), this, GameSettings.replayMode);
        socketThread = new InputSender(this);
        socketThread.start();
        socketThread.setSize(ctx.screenWidth, ctx.screenHeight);
        textBuffer = new StringBuilder(20);
        Arrays.fill(topSlots, null);
        vibrator = (Vibrator) AppController.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Set before connecting so cells arriving from the socket can register themselves.
        Cell.world = this;
        instance = this;
        socket.connect();
        sessionStart.set(System.currentTimeMillis() / 1000L);
        activityTimer = new Timer();
        // Ticks every 1000 ms from the start. A second counts only while the player has cells.
        activityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (ownCells.size() > 0) {
                    activeSeconds.addAndGet(1);
                }
            }
        }, 0L, 1000L);
        keepAliveTimer = new Timer();
        if (AppController.isLoggedIn) {
            // First ping after 3 s, then every 60 s, and only while the connection is open.
            keepAliveTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (socket.getConnection().isOpen()) {
                        ServerApi.sendPresence(false);
                    }
                }
            }, 3000L, 60000L);
        }
    }

    public static WorldClient getInstance() {
        return instance;
    }

    /**
     * spawnTime restarts interpolation from this frame. The remaining steps decide whether the
     * cell joins ownCells.
     */
    public void addOwnCell(Cell cell) {
        cell.spawnTime = lastUpdateTime;
        boolean recentFlag = cell.isRecent;
        // Before version 9 the own-cell marker comes from the flag byte
        if (AppController.gameModeIndex < 9) {
            recentFlag = (cell.flags & 64) != 0;
        }
        // In modes up to 7, or when the cell is not marked recent, adoption depends on
        // cellIdSet.contains(cell.id). Otherwise the cell is adopted and its id is recorded in cellIdSet.
        if (AppController.gameModeIndex <= 7 || !recentFlag || ownCells.contains(cell)) {
            if (cellIdSet.contains(cell.id) && !ownCells.contains(cell)) {
                ownCells.add(cell);
                // The first adopted cell snaps the camera center to itself.
                if (ownCells.size() == 1) {
                    smoothCenter.x = cell.drawX;
                    smoothCenter.y = cell.drawY;
                }
            }
        } else {
            ownCells.add(cell);
            cellIdSet.add(cell.id);
        }
        if (ownCells.size() == 1) {
            smoothCenter.x = cell.drawX;
            smoothCenter.y = cell.drawY;
        }
        // From mode index 9, non-empty names are recorded per owner.
        if (AppController.gameModeIndex >= 9 && cell.name != null && cell.name.length() > 0) {
            cellNames.put(cell.ownerId, cell.name);
        }
    }

    /**
     * Returns a vibration strength scaled by the target's mass relative to largestSize. A kill by
     * one of our cells uses killVibration and skips food and ejected mass. Losing one of our cells
     * uses deathVibration. Example: target score 25, largestSize 100 and strength 50 give 5 / 10 *
     * 50 = 25.
     */
    public int calcPoints(Cell eater, Cell target) {
        if (!GameSettings.vibration || eater == null || target == null || largestSize <= 1) {
            return 0;
        }
        if (GameSettings.ExtraSettings.killVibration > 0.0f && cellIdSet.contains(eater.id)) {
            int type = target.typeId;
            if (type == CellType.FOOD.id || type == CellType.EJECT.id) {
                return 0;
            }
            return (int) (Math.sqrt(target.getScore()) / Math.sqrt(largestSize) * GameSettings.ExtraSettings.killVibration);
        }
        if (!(GameSettings.ExtraSettings.deathVibration > 0.0f) || !cellIdSet.contains(target.id)) {
            return 0;
        }
        return (int) (Math.sqrt(target.getScore()) / Math.sqrt(largestSize) * GameSettings.ExtraSettings.deathVibration);
    }

    public void disconnect() {
        // Timers stop first so no tick touches the socket while it closes. The sender thread gets
        // up to 1 s to finish.
        activityTimer.cancel();
        keepAliveTimer.cancel();
        if (socketThread != null) {
            socketThread.interrupt();
            try {
                socketThread.join(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (socket != null) {
                // Marks the close as ours before closing.
                socket.closedByClient = true;
                socket.close();
            }
        }
        // Same lock as updateAllCells and resetGame.
        synchronized (cellList) {
            cellsById.clear();
            cellList.clear();
            ownCells.clear();
            cellIdSet.clear();
        }
        instance = null;
    }

    /**
     * Zoom follows total own size: raw = min(64 / total, 1)^0.4. Example: total 256 gives 0.25^0.4
     * ≈ 0.574. On a 1920x1080 screen with cameraZoom 0 the divisor is 16.5, so z settles where
     * 1.5z = scale, at about 0.383.
     */
    public void updateCamera() {
        GameMode mode = AppController.gameMode;
        GameMode selfFeed = GameMode.SELF_FEED;
        float divisor = GameSettings.ExtraSettings.cameraZoom + 16.5f;
        GameContext ctx = screen;
        int w = ctx.screenWidth;
        int h = ctx.screenHeight;
        int count = ownCells.size();
        if (count != 0) {
            float totalSize = 0.0f;
            Iterator<Cell> iter = ownCells.iterator();
            while (true) {
                if (!iter.hasNext()) {
                    break;
                }
                Cell c = iter.next();
                if (c != null) {
                    totalSize += (float) c.size;
                }
            }
            float raw = (float) Math.pow(Math.min(64.0f / totalSize, 1.0f), 0.4d);
            float scale = raw * Math.max(h / 1080.0f, w / 1920.0f);
            Vector3F vec = smoothCenter;
            vec.z = (vec.z * 15.0f + scale) / divisor;
        }
        // Updated before updateSize so this frame's interpolation uses the new time.
        lastUpdateTime = System.currentTimeMillis();
        if (count > 0) {
            float avgX = 0.0f;
            float avgY = 0.0f;
            float activeX = 0.0f;
            float activeY = 0.0f;
            int activeCount = 0;
            for (Cell c : ownCells) {
                c.updateSize();
                avgX += c.drawX / (float) count;
                avgY += c.drawY / (float) count;
                if (AppController.showActiveCells && c.isOpaque()) {
                    activeX += (float) c.drawX;
                    activeY += (float) c.drawY;
                    activeCount++;
                }
            }
            Vector3F vec = smoothCenter;
            // Each frame moves the center a fifth of the way toward the average own-cell position.
            vec.x = (vec.x * 4.0f + avgX) / 5.0f;
            smoothCenter.y = (smoothCenter.y * 4.0f + avgY) / 5.0f;
            // With no active cell the target keeps its place.
            if (activeCount > 0) {
                smoothTarget.x = (smoothTarget.x * 4.0f + activeX / (float) activeCount) / 5.0f;
                smoothTarget.y = (smoothTarget.y * 4.0f + activeY / (float) activeCount) / 5.0f;
            }
        } else if (GameSettings.fastSync) {
            // Without own cells the camera eases toward lastCenter at 1/30 per frame, and the zoom
            // factor is kept at 0.03 or above.
            smoothCenter.x = (smoothCenter.x * 29.0f + lastCenter.x) / 30.0f;
            smoothCenter.y = (smoothCenter.y * 29.0f + lastCenter.y) / 30.0f;
            float dynamicScale = Math.max(h / 1080.0f, w / 1920.0f);
            smoothCenter.z = (smoothCenter.z * 15.0f + dynamicScale * lastCenter.z) / divisor;
            smoothCenter.z = Math.max(smoothCenter.z, 0.03f);
        }
    }

    /**
     * Uses target sizes rather than animated ones. Example: sizes 100 and 50 give 12500, for a
     * score of 125. avgSize changes only when there is more than one cell.
     */
    public void updateScore() {
        int count = ownCells.size();
        int totalSq = 0;
        int totalSz = 0;
        for (Cell c : ownCells) {
            totalSq += c.toSize * c.toSize;
            totalSz += c.toSize;
        }
        totalMass.set(totalSq);
        score.set(Math.max(score.get(), totalSq / 100));
        displayScore = GameSettings.ExtraSettings.liveScore ? totalSq / 100 : score.get();
        if (listener != null) {
            if (zoomFixed) {
                listener.onZoom(zoom, zoomSteps);
            } else {
                listener.onScore(displayScore);
            }
        }
        if (count > 1) {
            avgSize = totalSz / count;
        }
    }

    public boolean hasNoOwnCells() {
        return ownCells.size() == 0;
    }

    /**
     * The world is reset on the socket first. If own cells remain, nothing else happens. Otherwise
     * the collections are cleared, the name is resent and running is set to false, so the next
     * startSession reports this session.
     */
    public void resetGame() {
        socket.resetWorld();
        synchronized (cellList) {
            if (ownCells.size() > 0) {
                return;
            }
            cellsById.clear();
            cellList.clear();
            ownCells.clear();
            cellIdSet.clear();
        }
        socket.sendName(GameSettings.playerName);
        running = false;
        score.set(0);
        displayScore = 0;
        activeSeconds.set(0);
        sessionStart.set(System.currentTimeMillis() / 1000L);
    }

    public void setListener(Listener l) {
        listener = l;
    }

    public void showStats() {
        // The dialog width is the viewport width.
        new StatsDialog(GameActivity.instance, (int) (viewport.right - viewport.left), messages, AppController.playersById);
    }

    /**
     * Only on the first call after resetGame does it post message 0 carrying the previous score
     * and active seconds to the app handler, then restart the counters. Replay mode skips it.
     */
    public void startSession() {
        if (GameSettings.replayMode) {
            return;
        }
        if (!running) {
            running = true;
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = score.get();
            msg.arg2 = activeSeconds.get();
            Handler handler = AppController.handler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            sessionStart.set(System.currentTimeMillis() / 1000L);
            activeSeconds.set(0);
            if (GameSettings.fastSync) {
                socketThread.sendKey(-2);
            }
            lastCenter.x = smoothCenter.x;
            lastCenter.y = smoothCenter.y;
        }
    }

    /**
     * Sorts ascending by size. With coin stacking on, each non-coin cell is hidden from the list
     * except the largest one of each nonzero owner, and that one only when it is not textured.
     * Coin cells keep their flag.
     */
    public void sortCells() {
        Collections.sort(cellList);
        if (GameSettings.stackCoins && GameSettings.stackingEnabled && AppController.gameModeIndex >= 2) {
            int i;
            ownerToCellId.clear();
            // Walk from the largest cell down; the first cell of each owner is listed
            for (i = cellList.size() - 1; i >= 0; i--) {
                Cell c = cellList.get(i);
                if (c.typeId != CellType.COIN_CELL.id) {
                    c.showInList = false;
                    if (c.ownerId != 0 && ownerToCellId.get(c.ownerId, 0) == 0) {
                        if (!c.textured) {
                            c.showInList = true;
                        }
                        ownerToCellId.put(c.ownerId, c.id);
                    }
                }
            }
        }
        if (GameSettings.vibration) {
            if (ownCells.size() > 0) {
                // largestSize is the score of the largest cell of the first own cell's owner,
                // looked up in ownerToCellId (filled only while coins stack), and at least the
                // largest own cell's score.
                Cell topCell = cellsById.get(ownerToCellId.get(((Cell) ownCells.iterator().next()).ownerId, 0));
                largestSize = topCell != null ? topCell.getScore() : 0;
                for (Cell c : ownCells) largestSize = Math.max(largestSize, c.getScore());
            } else {
                largestSize = 0;
            }
        }
    }

    /**
     * Recomputes visibility after hiddenIds or the settings change.
     */
    public void updateAllCells() {
        synchronized (cellList) {
            for (int i = 0; i < cellList.size(); i++) {
                cellList.get(i).updateVisibility();
            }
        }
    }

    /**
     * Recenters the tile map when one is loaded.
     */
    public void flush() {
        if (map != null) {
            map.recenter();
        }
    }
}
