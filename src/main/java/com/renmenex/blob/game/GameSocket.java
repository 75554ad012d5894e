/*
 * Runs one game session over a WebSocket. Outgoing player actions are packed as little-endian
 * binary frames that start with a one-byte opcode. Incoming binary frames are dispatched on their
 * first byte to parsers that update the shared WorldClient and app-wide settings. JSON text frames
 * carry account events that set fields and flags on AppController. On open, session flags are
 * reset and login packets are sent; the server's mode packet (101) then sets the packet-format
 * flags that later world updates (16) and the name packet depend on. In replay mode no real server
 * address is used, and playback is handed to a ReplayManager started with this socket.
 */
package com.renmenex.blob.game;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.badlogic.gdx.math.Vector2;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.GuestTokenStore;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.ViewCamera;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.Other.packet.ReplayManager;
import com.renmenex.blob.R;
import com.renmenex.blob.holders.ExpUpdateEvent;
import com.renmenex.blob.lobby.board.HatDecoder;
import com.renmenex.blob.lobby.board.NotificationPackets;
import com.renmenex.blob.lobby.board.WorldPackets;
import com.renmenex.blob.net.handlers.CellUpdateHandler;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.net.handlers.HandshakePacketSender;
import com.renmenex.blob.net.handlers.PlayerListDialog;
import com.renmenex.blob.net.handlers.PlayerListHandler;
import com.renmenex.blob.net.handlers.RosterHandler;
import com.renmenex.blob.net.handlers.VibrationUpdateParser;
import com.renmenex.blob.net.handlers.WorldUpdateParser;
import com.renmenex.blob.network.ApiRequest;
import com.renmenex.blob.network.ModelParser;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.network.captcha.CaptchaHandler;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.SoundPlayer;
import com.renmenex.blob.utils.Toaster;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.drafts.Draft;

import org.java_websocket.exceptions.InvalidDataException;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSocket extends SocketClient {

    /**
     * Created when replays are saved or when replaying, and null otherwise, so every use below
     * checks for null first.
     */
    public ReplayManager recorder;
    /**
     * When true, onClose skips the remote-close notices sent to the UI handler.
     */
    boolean sentError = false;
    public boolean closedByClient = false;
    /**
     * Counts world-update frames and wraps back to 0 at 25.
     */
    int packetCount = 0;
    WorldClient world;
    /**
     * True for replay sessions: onClose then does nothing and incoming frames are not recorded
     * again.
     */
    private boolean replaying;
    /**
     * Created in sendLoginPackets only when autoStart is on, and dismissed when the connection
     * closes.
     */
    private CaptchaHandler probe;
    public GameSocket(URI server, Draft draft, WorldClient world, boolean replay) throws URISyntaxException {
        super(replay ? new URI("ws://stub") : server, draft, null, 1000);
        this.world = world;
        this.replaying = replay;
        GameSettings.resetEnabled = replay; // Restart replays from the start; a live game's world stays
        // The recorder exists whenever this is a replay, so the playback call in the replay branch
        // below always has a recorder.
        if (GameSettings.saveReplays || replay) {
            recorder = new ReplayManager(world);
        }
        if (!replay) {
            System.out.println("Connection: " + server.toString());
        } else {
            System.out.println("Repalying");
            // Playback starts with this socket during construction, before any connect call.
            recorder.startPlayback(this);
        }
    }

    /**
     * Callback given to the CaptchaHandler: it stores the value as the world's eatCount and passes
     * it on to the handler's static notifier.
     */
    private void onProbeResult(int value) {
        world.eatCount = value;
        CaptchaHandler.notifyResult(value);
    }

    @Override
    public void close() {
        // Stops any playback before the connection itself is closed.
        if (recorder != null) {
            recorder.stopPlayback();
        }
        super.close();
    }

    @Override
    public void send(String message) {
        // An empty chat string sends nothing.
        if (message.isEmpty())
            return;

        // Frame layout is opcode 99 and a zero byte, then each UTF-16 char as a little-endian
        // short; for example "hi" gives 2 + 2*2 = 6 bytes.
        ByteBuffer buffer = ByteBuffer.allocate((message.length() * 2) + 2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, (byte) 99);
        buffer.put(1, (byte) 0);

        for (int i = 0; i < message.length(); i++) {
            buffer.putShort(2 + (2 * i), (short) message.charAt(i));
        }

        // The frame is dropped silently when the socket is not OPEN.
        if (getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
            send(buffer.array());
        }
    }

    @Override
    public void onClose(int code, String message, boolean remote) {
        // Replay sessions skip all teardown, including the UI notices and the world disconnect.
        if(replaying){
            return;
        }
        Log.d("mylog", "code: " + code);
        Log.d("mylog", "Connection closed by " + (remote ? "remote peer" : "us"));
        System.out.println("Connection closed by " + (!remote ? "us" : "remote peer"));
        // Close code 4001 clears the stored guest token.
        if (code == 4001) {
            GuestTokenStore.clearGuestToken();
        }
        // A remote close with no prior error shows the server's reason through handler message 9,
        // or sends message 1 when the reason is empty. In every other case, close code -1 sends
        // message 8. Each path first checks that AppController.handler exists.
        if (remote && !sentError){
            if(!message.isEmpty()){
                Message msg = new Message();
                msg.what = 9;
                Bundle b = new Bundle();
                b.putString("message", message);
                msg.setData(b);
                if(AppController.handler != null) {
                    AppController.handler.sendMessage(msg);
                }
            }else if(AppController.handler != null) {
                AppController.handler.sendEmptyMessage(1);
            }
        } else {
            if(code == -1) {
                if (AppController.handler != null) {
                    AppController.handler.sendEmptyMessage(8);
                }
            }
        }

        // This teardown runs for every live close, whichever notice was sent: the world, its chat
        // messages, the player lists, presence and the lobby state are reset.
        world.disconnect();
        world.messages.clear();
        PlayerListHandler.clearLists();
        ServerApi.sendPresence(true);
        AppController.lobbyName = "";
        AppController.gameModeIndex = 1;
        // In the TS2v2 mode the user's info is reloaded 1500 ms later on a new Timer thread.
        if(AppController.gameMode == GameMode.TS2v2) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    ServerApi.loadMyInfo(null);
                }
            }, 1500);
        }
        // Closes any captcha prompt opened for this session.
        if(probe != null) {
            probe.dismiss();
        }
    }

    @Override
    public void onWebsocketHandshakeSentAsClient(org.java_websocket.WebSocket conn, org.java_websocket.handshake.ClientHandshake handshakedata) throws InvalidDataException {
        // Adds headers to the upgrade request before the base class handles it: the client
        // version, a fixed s value and the platform id. Only for servers that Analytics reports as
        // trusted, it also adds the guest token when there is no auth token, or the auth token
        // otherwise.
        org.java_websocket.handshake.HandshakedataImpl1 h = (org.java_websocket.handshake.HandshakeImpl1Client) handshakedata;
        h.put("v", String.valueOf(Analytics.getVersion()));
        h.put("s", "aRegs");
        h.put("pl", String.valueOf(Platform.ANDROID.getId()));
        if(Analytics.isTrustedServer(AppController.serverAddress)) {
            if(ApiRequest.authToken == null) {
                h.put("gt", GameSettings.guestToken);
            } else {
                h.put("t", ApiRequest.authToken);
            }
        }
        super.onWebsocketHandshakeSentAsClient(conn, handshakedata);
    }

    @Override
    public void onError(Exception ex) {

    }

    @Override
    public void onMessage(String message) {
        try {
            // Text frames are JSON objects with a msg_type field; a missing field gives 0, which
            // matches no case.
            JSONObject msg = new JSONObject(message);
            int type = msg.optInt("msg_type", 0);

            // Types 1, 2 and 11 are handled only while logged in; the second switch runs whether
            // or not the user is logged in.
            if(AppController.isLoggedIn) {
                switch (type) {
                    case 1:
                        ModelParser.applyUserUpdate(msg);

                        // ExpUpdateEvent is posted both sticky and plain, so subscribers that
                        // register later still receive the latest one.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ExpUpdateEvent());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ExpUpdateEvent());
                        break;
                    case 2:
                        ModelParser.parseQuests(msg.getJSONArray("result"));
                        // When a new quest was completed, a sound plays and, if that quest id has
                        // texts, a banner shows the first text followed by the completed string.
                        if (msg.optBoolean("completed_new", false)) {
                            SoundPlayer.play(AppController.getAppContext(), R.raw.q_completed);

                            int gmId = msg.optInt("completed_new_id", -1);
                            String[] strings = AppController.questTextsById.get(gmId);

                            if (strings != null) {
                                Analytics.showBanner(R.drawable.ic_quests, strings[0] + " - " + AppController.getAppContext().getString(R.string.completed), -1, 3000, true);
                            }
                        }

                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ExpUpdateEvent());
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ExpUpdateEvent());
                        break;
                    case 11:
                        // A missing gm_id falls back to GameMode.UNKNOWN's id. The record is
                        // stored as a string keyed by mode and shown in a toast.
                        GameMode mode = GameMode.fromId(msg.optInt("gm_id", GameMode.UNKNOWN.getId()));
                        String pts = String.valueOf(msg.optInt("value", 0));
                        AppController.playerData.records.put(mode, pts);
                        Toaster.show(AppController.getAppContext().getString(R.string.you_set_new_record) + " (" + pts + ")");
                        break;
                }
            }

            // Types 15, 16 and 22 only raise pending flags on AppController. Type 21 shows the
            // notice text on the renderer through the UI thread, and only when a GameActivity
            // exists.
            switch (type) {
                case 15:
                    AppController.pendingBonus = true;
                    break;
                case 16:
                    AppController.pendingReset = true;
                    break;
                case 21:
                    String text = msg.optString("value", "_");
                    GameActivity act = GameActivity.instance;
                    if(act != null) {
                        GameSettings.ServerNotice.shown = true;
                        act.runOnUiThread(() -> act.renderer.showMessage(0, text, 0, 3000, true));
                    }
                    break;
                case 22:
                    AppController.pendingUpdate = true;
                    break;

            }


        } catch (JSONException e) {
            // Malformed JSON is printed and the frame is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(ByteBuffer msg) {
        // All multi-byte fields in incoming frames are little-endian, and the reads below use
        // absolute indexes from the start of the frame.
        msg.order(ByteOrder.LITTLE_ENDIAN);

        //record packet
        if(!replaying) {
            if (recorder != null) {
                recorder.onPacket(msg);
            }
        }

        int offset = 0;

        // The first byte, read unsigned, selects the handler; unknown opcodes are ignored.
        switch (msg.get(offset) & 0xff) {
            case 1:
                GameActivity activity = GameActivity.instance;
                // Opcode 1 hides the renderer's action buttons on the UI thread, if an activity
                // exists.
                if(activity != null) {
                    activity.runOnUiThread(activity.renderer::hideActionButtons);
                }
                break;
            case 49:
                // Leaderboard frames are parsed only while leaders are shown.
                if(GameSettings.showLeaders){
                    PlayerListHandler.updatePlayers(msg, world.topSlots, world.cellIdSet);
                }
                break;
            case 16:
                // The world update is applied under the cellList lock, the same lock resetWorld
                // takes, so a reset cannot interleave with a half-applied update.
                try {
                    synchronized (world.cellList) {
                        // The parser follows the format flags set by opcode 101. With shortPackets
                        // on, VibrationUpdateParser is used, except in replays recorded with
                        // clientVersion below 245, which use WorldUpdateParser. With shortPackets
                        // off, CellUpdateHandler is used. All of them start reading at offset 1.
                        if (GameSettings.shortPackets) {
                            if(replaying && GameSettings.clientVersion < 245){
                                WorldUpdateParser.applyUpdate(msg, 1, world);
                            } else
                            VibrationUpdateParser.applyUpdate(msg, 1, world);
                        } else {
                            CellUpdateHandler.applyCellUpdate(msg, 1, world);
                        }
                        world.sortCells();
                    }
                    // Scoring and flushing run outside the lock; any exception from the update is
                    // printed and the rest of that frame's work is skipped.
                    world.updateScore();

                    world.flush();

                    packetCount++;
                    if (packetCount >= 25) {
                        packetCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 72:
                HatDecoder.readHats(msg, world);
                break;
            case 70:
                WorldPackets.handleUpdate(msg, world);
                break;
            case 71:
                // Opcode 71 carries the zoom as an unsigned byte at offset 1 and the step count as
                // an unsigned short at offset 2, so byte 0xC8 becomes 200 rather than -56.
                byte zoom = msg.get(1);
                short zoomSteps = msg.getShort(2);

                world.zoom = zoom & 0xff;
                world.zoomSteps = zoomSteps & 0xffff;
                break;
            case 73:

                NotificationPackets.handleNotification(msg, world);
                break;
            case 74: {
                // Opcode 74 is the float form: a zoom float at offset 1 and unsigned short steps
                // at offset 5.
                float zoom2 = msg.getFloat(1);
                short zoomSteps2 = msg.getShort(5);

                world.zoom = zoom2;
                world.zoomSteps = zoomSteps2 & 0xffff;
                break;
            }
            case 123: {
                // Camera frame: six signed shorts at offsets 1, 3, 5, 7, 9 and 11 give the current
                // x and y, the next x and y, the current radius and the next radius.
                short vx = msg.getShort(1);
                short vy = msg.getShort(3);
                short tx = msg.getShort(5);
                short ty = msg.getShort(7);
                short vr = msg.getShort(9);
                short tr = msg.getShort(11);

                ViewCamera c = world.screen.viewCamera;
                // The camera is switched on when the current and next radii differ; this code
                // never switches it off.
                if (vr != tr) {
                    c.active = true;
                }
                c.setPosition(vx, vy);
                c.setNextPosition(tx, ty);
                c.setRadius(vr);
                c.setNextRadius(tr);
                break;
            }
            case 53:
                PlayerListHandler.updateLabels(msg, world.labelSlots);
                break;
            case 21:
                System.out.println("Packet 21 ClearALL");
                // falls through: clearing everything also clears the owned cells
            case 20:
                System.out.println("Packet 20 ClearOwned");

                // Only the owned-cell tracking is cleared here; cellList and cellsById keep their
                // contents.
                world.ownCells.clear();
                world.cellIdSet.clear();
                break;
            case 122:
                // The dialog's constructor reads the frame itself.
                new PlayerListDialog(msg);
                break;
            case 50:
                PlayerListHandler.updatePositions(msg);
                break;
            case 67:
                RosterHandler.updateRoster(msg, world);
                break;
            case 17:
                // Three floats at offsets 1, 5 and 9 are stored as the last centre's x, y and z.
                float camX = msg.getFloat(1);
                float camY = msg.getFloat(5);
                float camZ = msg.getFloat(9);
                world.lastCenter.x = camX;
                world.lastCenter.y = camY;
                world.lastCenter.z = camZ;
                break;
            case 101:
                try {
                    // Mode frame: an int mode at offset 1. For mode 3 or above, a flag int at
                    // offset 5 follows, with bits 1 for hide numbers, 2 for theme, 16 for short
                    // world updates, 32 for short mouse packets and 64 for short name packets. For
                    // example, flags 80 (64 + 16) turn on only shortPackets and shortNamesPackets.
                    int mode = msg.getInt(1);
                    AppController.gameModeIndex = mode;
                    if(mode >= 3) {
                        int flags = msg.getInt(5);
                        PlayerListHandler.hideNumbers = ((flags & 1) != 0);
                        GameSettings.Theme.themeFlag = ((flags & 2) != 0);
                        // legacyMode is cleared only for modes 3 and 4, and it is never set to
                        // true here.
                        if(AppController.gameModeIndex < 5){
                            GameSettings.legacyMode = false;
                        }
                        GameSettings.shortPackets = ((flags & 16) != 0);
                        if(GameSettings.shortPackets) {
                            System.out.println("Using shortPackets");
                        }
                        GameSettings.shortMousePackets = ((flags & 32) != 0);
                        if(GameSettings.shortMousePackets) {
                            System.out.println("Using shortMousePackets");
                        }
                        GameSettings.shortNamesPackets = ((flags & 64) != 0);
                        // Replays recorded with clientVersion below 245 keep the long name format.
                        if(replaying && GameSettings.clientVersion < 245){
                            GameSettings.shortNamesPackets = false;
                        }
                        if(GameSettings.shortNamesPackets) {
                            System.out.println("Using shortNamesPackets");
                        }
                    }

                    // The name is sent only after the flags are known, because sendName's format
                    // depends on shortNamesPackets.
                    sendName(GameSettings.playerName);
                } catch (Exception ex) {
                    // Any failure, such as a frame too short for the flag int, resets the mode
                    // index to 1 and skips sending the name.
                    AppController.gameModeIndex = 1;
                }
                break;
            case 253:
                // The reply to the server's key request is built by HandshakePacketSender from
                // this frame.
                HandshakePacketSender.sendKeyPacket(msg, this);
                break;
            case 99:
                // Chat is parsed from offset 1 unless chat is muted.
                if(!ChatHandler.isMuted()) {
                    ChatHandler.parseChatMessage(msg, 1);
                }
                break;
            case 64:
                // Viewport frame: four doubles at offsets 1, 9, 17 and 25, narrowed to floats,
                // give left, top, right and bottom, which is 33 bytes in all.
                world.viewport.left = (float) msg.getDouble(1);
                world.viewport.top = (float) msg.getDouble(9);
                world.viewport.right = (float) msg.getDouble(17);
                world.viewport.bottom = (float) msg.getDouble(25);

                // There is an optional tail: a mode int at offset 33 when at least 4 more bytes
                // exist. For HEXA it also holds unsigned map width and height shorts at offsets 37
                // and 39, which need a frame of at least 41 bytes.
                if(msg.capacity() - 33 >= 4) {
                    int modeIdx = msg.getInt(33);

                    if (modeIdx == GameMode.HEXA.getId() && msg.capacity() >= 41) {
                        int mapWidth = msg.getShort(37) & 0xffff;
                        int mapHeight = msg.getShort(39) & 0xffff;
                        WorldPackets.ensureWorld(world, mapWidth, mapHeight);
                    }

                    GameMode gmode = GameMode.fromId(modeIdx);
                    world.screen.onModeChanged(gmode);
                }

                // The minimap is refreshed for every viewport frame, with or without the tail.
                world.screen.refreshMinimap();
                break;
            case 32:
                // Opcode 32: for mode indexes up to 7, the int at offset 1 is added to the own-id
                // set; world.running is cleared in every case.
                if (AppController.gameModeIndex <= 7) {
                    int myId = msg.getInt(1);
                    world.cellIdSet.add(myId);
                }

                world.running = false;
                break;
            case 75:
                // Trail reply: an unsigned short player id at offset 1 and a point count at offset
                // 3, then that many pairs of signed shorts from offset 5. For example, a count of
                // 2 reads pairs at offsets 5 and 9 and ends at offset 13.
                int fromPid = msg.getShort(offset + 1) & 0xffff;
                int nPoints = msg.getShort(offset + 3) & 0xffff;
                ArrayList<Vector2> points = new ArrayList<Vector2>();
                int pos = 5;
                for (int i = 0; i < nPoints; i++) {
                    Vector2 player = new Vector2(msg.getShort(pos), msg.getShort(pos + 2));
                    pos += 4;
                    points.add(player);
                }
                // The points are appended only if that cell is still known; otherwise they are
                // discarded.
                Cell from = world.cellsById.get(fromPid);
                if(from != null){
                    from.trailPoints.addAll(points);
                }
                break;
        }
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        System.out.println(handshake.getHttpStatusMessage());
        AppController.lobbyName = getURI().toString().replace("ws://", "");
        AppController.gameModeIndex = 1;
        AppController.pendingReset = false;
        AppController.pendingUpdate = false;
        AppController.sessionCache.clear();
        ChatHandler.clearIgnoredPlayerIds();
        PlayerListHandler.hideNumbers = false;
        GameSettings.Theme.themeFlag = false;
        GameSettings.shortPackets = false;
        GameSettings.shortMousePackets = false;
        GameSettings.shortNamesPackets = false;
        // sendLoginPackets runs on this callback's thread and sleeps for a second inside it.
        sendLoginPackets();
    }

    public void requestTrail(Cell cell) {
        // Nothing is sent while trails are off.
        if (!world.trailsEnabled) {
            return;
        }
        // Synchronised on the socket, as sendHandshake is. The 3-byte frame is opcode 75 followed
        // by the cell id as a short, so only the low 16 bits of the id are sent, matching the
        // unsigned short id in opcode 75 replies.
        synchronized (this) {
            if (getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
                ByteBuffer buffer = ByteBuffer.allocate(3);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put((byte) 75);
                buffer.putShort((short) cell.id);
                send(buffer.array());
            }
        }
    }

    public void resetWorld() {
        // This acts only when resetEnabled is set, which the constructor sets to the replay flag.
        // Under the cellList lock it removes every chat view after the first child, clears every
        // world collection and slot array, and restarts the recorder with this socket.
        if (GameSettings.resetEnabled) {
            synchronized (world.cellList) {
                GameActivity act = GameActivity.instance;
                if(act != null) {
                    LinearLayout drawerLayout = act.getDrawer().getChatLayout();
                    drawerLayout.removeViews(1, drawerLayout.getChildCount() - 1);
                }
                world.cellsById.clear();
                world.cellList.clear();
                world.ownCells.clear();
                world.cellIdSet.clear();
                Arrays.fill(world.labelSlots, null);
                Arrays.fill(world.topSlots, null);
                world.messages.clear();
                world.hiddenIds.clear();
                if (recorder != null) recorder.restartWith(this);
            }
        }
    }

    void sendName(String name) {
        // The pattern is greedy: it removes everything from the first '<' to the last '>', so
        // "a<b>c<d>e" becomes "ae".
        String skName = name.replaceAll("<.*>", ""); // do not allow tags in name
        // With short name packets the skin is sent by numeric id. Skins in skinRegistry are
        // matched by name, then sizeNames entries are matched by value, and a later match
        // overwrites an earlier one. A skin name with no match gives the prefix "<>".
        if (GameSettings.shortNamesPackets) {
            String skinId = "";
            for (com.badlogic.gdx.utils.IntMap.Entry<ShopItem> entry : SkinConfig.skinRegistry.entries()) {
                if (entry.value.name.equals(GameSettings.premSkinName)) {
                    skinId = String.valueOf(entry.value.id);
                }
            }

            for (Map.Entry<Integer, String> entry : SkinConfig.sizeNames.entrySet()) {
                if (entry.getValue().equals(GameSettings.premSkinName)) {
                    skinId = String.valueOf(entry.getKey());
                }
            }

            if (GameSettings.premSkinName != null) {
                skName = "<" + skinId + ">" + skName;
            }
        } else {
            // Otherwise the skin name itself goes inside the angle-bracket prefix.
            if (GameSettings.premSkinName != null) {
                skName = "<" + GameSettings.premSkinName + ">" + skName;
            }
        }

        // Frame layout is opcode 0, then each char as a little-endian short; for example "ab"
        // gives 1 + 4 = 5 bytes.
        ByteBuffer buffer = ByteBuffer.allocate((skName.length() * 2) + 1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, (byte) 0x00);

        for (int i = 0; i < skName.length(); i++) {
            buffer.putShort(1 + (2 * i), (short) skName.charAt(i));
        }

        if (getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
            send(buffer.array());
        }
    }

    public void sendHandshake() {
        // client feature flags
        int opt3 = 0;
        // Bit 0 is fast mode, bit 1 is extra effects and bit 3 is a hidden profile; bits 2, 4 and
        // 5 are always set. For example, fast mode alone gives 1 + 4 + 16 + 32 = 53.
        if (GameSettings.fastMode) opt3 |= 1 << 0;
        if (GameSettings.effectOptions.extraMode) opt3 |= 1 << 1;
        opt3 |= 1 << 2;

        if (AppController.playerData.hidden) opt3 |= 1 << 3;
        opt3 |= 1 << 4;
        opt3 |= 1 << 5;

        // The 26-byte frame holds opcode 5, the version int at offset 1, the flags at 5, the XP
        // double at 9, level plus 40 at 17, the account type byte at 21 and the device id hash at
        // 22. Clients that are not logged in send zeros for the account fields.
        ByteBuffer buffer = ByteBuffer.allocate(26);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(0, (byte) 0x05); //Handshake header
        buffer.putInt(1, Analytics.getVersion());
        buffer.putInt(5, opt3);
        buffer.putDouble(9, AppController.isLoggedIn ? AppController.playerData.getXp() : 0);
        buffer.putInt(17, AppController.isLoggedIn ? AppController.playerData.stats.getLevel() + 40 : 0);
        buffer.put(21, (byte) (AppController.isLoggedIn ? AppController.playerData.accountType.getId() : 0));
        buffer.putInt(22, Analytics.getDeviceId().hashCode());

        synchronized (this) {
            if (getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
                send(buffer.array());
            }
        }
    }

    public void sendLoginPackets() {
        // Sends two 5-byte frames, opcode 0xFE with int 5 and then opcode 0xFF with a fixed int,
        // followed by the handshake. Unlike send(String), these two frames go out without a
        // ready-state check.
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xFE);
        buffer.putInt(5);
        send(buffer.array());
        ((Buffer) buffer).clear();

        buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xFF);
        buffer.putInt(154669603);
        send(buffer.array());

        sendHandshake();
        // When sendInitialPing is set, key -2 is sent through the world's socket thread.
        if (GameSettings.sendInitialPing) {
            world.socketThread.sendKey(-2);
        }

        try {
            // Blocks the calling thread, which is onOpen's, for one second before the skin check.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The team tag is set from the skin name before a locked skin is cleared to an empty
        // string below.
        Analytics.setTeamTag(GameSettings.premSkinName);
        if (!SkinBitmapCache.getInstance().isUnlocked(GameSettings.premSkinName)) {
            GameSettings.premSkinName = "";
        }

        // The captcha handler is created only when autoStart is on, and it reports back through
        // onProbeResult.
        if(GameSettings.effectOptions.autoStart) {
            probe = new CaptchaHandler(AppController.lobbyName, this::onProbeResult);
        }
    }

}
