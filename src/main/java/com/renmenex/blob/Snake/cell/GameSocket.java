/*
 * Runs the game's binary websocket protocol. On open it resets shared lobby and display state in
 * AppController and Settings. It then sends login packets, a handshake with account data and the
 * player name, and starts a 15-second keepalive. Incoming frames are little-endian with the packet
 * id in byte 0, and onMessage dispatches each id to a parser or writes straight into the
 * SnakeGameManager's state. Outgoing text is sent as id 99 followed by UTF-16 code units. onClose
 * reports the close to AppController.handler, tears down game state, and stops the captcha handler
 * and ping timer created during login.
 */
package com.renmenex.blob.Snake.cell;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Snake.cell2.Camera;
import com.renmenex.blob.Snake.protocol.parsers.LeaderboardParser;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.game.SocketClient;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.net.handlers.PlayerListHandler;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.network.captcha.CaptchaHandler;

import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.exceptions.InvalidDataException;

public class GameSocket extends SocketClient {
    /**
     * Mutated from the socket callbacks; only cell updates hold the game.players lock while they
     * write.
     */
    public SnakeGameManager game;

    private CaptchaHandler captchaHandler;
    private Timer pingTimer;

    /**
     * When true, onClose handles a remote close the same way as a local one.
     */
    boolean closing = false;

    public GameSocket(URI serverUri, org.java_websocket.drafts.Draft draft,
                      SnakeGameManager snakeGameManager) {
        super(serverUri, draft,null, 1000);
        System.out.println("Connection: " + serverUri.toString());
        this.game = snakeGameManager;


    }

    @Override
    public void onError(Exception exc) {
        // Only the stack frames are printed, not the exception message, and no state is reset
        // here.
        for (StackTraceElement elem : exc.getStackTrace()) {
            System.out.println(elem);
        }
    }

    @Override
    public void onOpen(org.java_websocket.handshake.ServerHandshake socketHandshake) {
        System.out.println(socketHandshake.getHttpStatus());
        AppController.lobbyName = getURI().toString().replace("ws://", "");
        // Mode and display flags go back to defaults so nothing from an earlier session survives;
        // packet 0x65 sets them again.
        AppController.gameModeIndex = 1;
        AppController.disconnected = false;
        LeaderboardParser.hideRankPrefix = false;

        Settings.Toggles.hideNames = false;
        Settings.showDebug = false;

        // This blocks the open callback for about a second, because sendLoginPackets sleeps before
        // it starts the ping.
        sendLoginPackets();
    }

    @Override
    public void send(String str) {
        // Empty text sends nothing at all.
        if (str.isEmpty()) {
            return;
        }
        int length = str.length();
        // Layout: byte 0 is 99, byte 1 is 0, and each char follows as a little-endian short from
        // offset 2. For example, "hi" becomes 6 bytes: 99, 0, 'h', 0, 'i', 0.
        ByteBuffer allocate = ByteBuffer.allocate((length * 2) + 2);
        allocate.order(ByteOrder.LITTLE_ENDIAN);
        allocate.put(0, (byte) 99);
        allocate.put(1, (byte) 0);
        for (int i = 0; i < length; i++) {
            // Absolute puts leave the position at 0, so array() returns the whole frame.
            allocate.putShort((i * 2) + 2, (short) str.charAt(i));
        }

        // When the socket is not OPEN, the frame is dropped without any error.
        if (this.getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
            this.send(allocate.array());
        }
    }

    private void onSnapshotApplied() {
    }

    @Override
    public void onMessage(String str) {
    }


    /**
     * remote is true when the peer closed. Handler codes: 8 for a local or flagged close with
     * code -1, 9 carries a non-empty remote reason under "message", and 1 is a remote close with
     * no reason.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("mylog", "code: " + code);
        Log.d("mylog", "Connection closed by " + (remote ? "remote peer" : "us"));

        System.out.println("Connection closed by " + (remote ? "remote peer" : "us"));

        System.out.println("Reason: " + reason);
        if (!remote || closing) {
            if (code == -1) {
                Handler h = AppController.handler;
                if (h != null) {
                    h.sendEmptyMessage(8);
                }
            }
        } else {
            // reason is dereferenced here, so a remote close must supply a non-null string.
            if (!reason.isEmpty()) {
                Message message = new Message();
                message.what = 9;
                Bundle bundle = new Bundle();
                bundle.putString("message", reason);
                message.setData(bundle);
                Handler handler = AppController.handler;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else {
                Handler h = AppController.handler;
                if (h != null) {
                    h.sendEmptyMessage(1);
                }
            }
        }

        // Teardown runs on every close path, whatever message was posted above.
        game.shutdown();
        game.messages.clear();

        PlayerListHandler.clearLists();

        ServerApi.sendPresence(true);
        AppController.lobbyName = "";
        AppController.gameModeIndex = 1;

        // Only set when probeServer was on in sendHandshake. The probe started in sendLoginPackets
        // is not stored, so it is not dismissed here.
        if (this.captchaHandler != null) {
            this.captchaHandler.dismiss();
        }

        // Null if the close comes before sendLoginPackets reaches startPing.
        if (pingTimer != null) {
            pingTimer.cancel();
        }
    }


    @Override
    public void onMessage(ByteBuffer data) {
        // Every read below uses an absolute offset, so the buffer's position never moves.
        data.order(ByteOrder.LITTLE_ENDIAN);
        // Masking gives 0 to 255, so ids of 128 and above still match their cases.
        int packetID = data.get(0) & 0xFF;

        switch (packetID) {
            case 0x10:
                try {
                    if (Settings.Toggles.hideCells) {
                        System.out.println("capacity " + data.capacity());
                    }

                    // Cells are parsed only when Settings.showDebug is set (bit 16 of packet 0x65)
                    // and the mode is at least 8. Otherwise the exception is caught and printed
                    // below, and updateScore and onStart are skipped for this frame.
                    synchronized (game.players) {
                        if (!Settings.showDebug || AppController.gameModeIndex < 8) {
                            throw new RuntimeException("Old packets deprecated");
                        }

                        CellUpdateParser.parseCellUpdate(data, 1, game);
                        game.sortCells();
                    }

                    // Score and start updates run after the players lock is released.
                    onSnapshotApplied();
                    game.updateScore();
                    game.onStart();
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                break;

            case 49:
                // When Settings.showGrid is off, this leaderboard packet is ignored.
                if (Settings.showGrid) {
                    LeaderboardParser.parseAndFill(data, game.leaderboard, game.cellIds);
                }
                break;

            case 50:
                LeaderboardParser.parseValues(data);
                break;

            case 53:
                LeaderboardParser.parsePlayers(data, game.ranking);
                break;

            case 99:
                // Chat is parsed from offset 1, and only while showVirus is on and chat is not
                // muted.
                if (Settings.showVirus && !ChatHandler.isMuted()) {
                    ChatHandler.parseChatMessage(data, 1);
                }
                break;

            case 17:
                // Three floats at offsets 1, 5 and 9, so the frame is at least 13 bytes.
                game.active = true;
                game.targetView.x = data.getFloat(1);
                game.targetView.y = data.getFloat(1 + 4);
                game.targetView.z = data.getFloat(1 + 4 + 4);
                break;

            case 21:
                System.out.println("Packet 21 ClearALL");
                // falls through: clearing all also clears the owned cells
            case 20:
                System.out.println("Packet 20 ClearOwned");
                // Both the owned cells and cellIds are emptied, so ids 20 and 21 end in the same
                // state.
                game.ownCells.clear();
                game.cellIds.clear();
                break;

            case 0x40:
                // Four doubles at offsets 1, 9, 17 and 25 are narrowed to float; the view scale is
                // recomputed only after all four are written.
                game.viewPos.left = (float) data.getDouble(1);
                game.viewPos.top = (float) data.getDouble(1 + 8);
                game.viewPos.right = (float) data.getDouble(1 + 8 + 8);
                game.viewPos.bottom = (float) data.getDouble(1 + 8 + 8 + 8);
                game.screen.updateViewScale();
                break;

            case 0x51:
                // Only the low 24 bits count; for example, an int of 0x01000010 gives a score of
                // 16.
                int score = data.getInt(1) & 0xFFFFFF;
                game.score.set(score);
                break;

            case 0x65:
                try {
                    // The mode is read at offset 1 and the mask at offset 5, but the mask only
                    // when the mode is 3 or more. A frame too short for either read throws, which
                    // sets the mode back to 1. Bits 1 and 2 can only turn their flags on (onOpen
                    // clears them), while bit 16 both sets and clears showDebug.
                    AppController.gameModeIndex = data.getInt(1);

                    if (AppController.gameModeIndex >= 3) {
                        int mask = data.getInt(1 + 4);
                        if ((mask & 1) != 0) {
                            LeaderboardParser.hideRankPrefix = true;
                        }
                        if ((mask & 2) != 0) {
                            Settings.Toggles.hideNames = true;
                        }
                        Settings.showDebug = (mask & 16) != 0;
                        if(Settings.showDebug) {
                            System.out.println("Using shortPackets");
                        }
                    }
                } catch (Exception e) {
                    AppController.gameModeIndex = 1;
                }
                break;

            case 0x7B:
                // Six signed shorts at offsets 1 through 11, which needs a frame of at least 13
                // bytes.
                short viewX = data.getShort(1);
                short viewY = data.getShort(1 + 2);
                short centerX = data.getShort(1 + 2 + 2);
                short centerY = data.getShort(1 + 2 + 2 + 2);
                short viewScale = data.getShort(1 + 2 + 2 + 2 + 2);
                short bias = data.getShort(1 + 2 + 2 + 2 + 2 + 2);

                Camera target = this.game.screen.pulse;
                // changed is raised before the new targets are applied to the camera.
                target.changed = true;
                target.setViewTarget(viewX, viewY);
                target.setCameraTarget(centerX, centerY);
                target.setRadius(viewScale);
                target.reset(bias);
                break;
        }

    }

    void sendName(String name) {
        // Tags such as "<abc>" are stripped, then the default skin is prefixed. For example,
        // "<x>Bob" with skin "red" becomes "<red>Bob". \w matches only letters, digits and
        // underscore, so a tag like "<a b>" stays.
        name = name.replaceAll("<\\w*>", "");
        String skin = Settings.defaultSkin;
        if (skin != null) {
            name = "<" + skin + ">" + name;
        }

        // Id 0 in byte 0, then 2 bytes per char with no terminator; for example, "Bob" gives 7
        // bytes.
        ByteBuffer data = ByteBuffer.allocate(1 + name.length() * 2);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put(0, (byte) 0);

        for (int i = 0; i < name.length(); ++i) {
            data.putShort(i * 2 + 1, (short) name.charAt(i));
        }

        if (this.getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
            this.send(data.array());
        }
    }

    public void sendHandshake() {
        // Bits 4, 8 and 16 are always set, bit 1 follows showNames, and bit 2 follows
        // extendedFlag. For example, showNames on with extendedFlag off gives 29.
        int flags = (Settings.showNames ? 1 : 0) | 4 | 8 | 16;

        if (Settings.Options.extendedFlag) {
            flags |= 2;
        }
        // 26 bytes: id 5 at 0, version at 1, subversion at 3, flags at 5, xp as a double at 9,
        // level plus 40 at 17, account type byte at 21, client-id hash at 22 to 25. When logged
        // out, bytes 9 to 21 stay zero.
        ByteBuffer data = ByteBuffer.allocate(26);
        data.order(ByteOrder.LITTLE_ENDIAN);

        data.put(0, (byte) 5);
        data.putShort(1, Analytics.getVersion());
        data.putShort(3, Analytics.getSubVersion());
        data.putInt(5, flags);

        data.putDouble(9, (double) (AppController.isLoggedIn ? AppController.playerData.getXp() : 0.0d));
        data.putInt(17, AppController.isLoggedIn ? AppController.playerData.stats.getLevel() + 40 : 0);
        data.put(21, (byte) (AppController.isLoggedIn ? AppController.playerData.accountType.getId() : 0));

        data.putInt(22, Analytics.getClientId().hashCode());
        synchronized (this) {
            if (this.getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
                this.send(data.array());
            }
        }

        // The name packet always follows the handshake in the same call.
        this.sendName(Settings.nameKey);


        if(GameSettings.EffectOptions.probeServer) {
            // Kept in captchaHandler so onClose can stop it.
            captchaHandler = new CaptchaHandler(AppController.lobbyName, new CaptchaHandler.Callback() {
                @Override
                public void onResult(int i) {
                    // The result is stored in game.state and also passed on to
                    // CaptchaHandler.notifyResult.
                    game.state = i;
                    CaptchaHandler.notifyResult(i);
                }
            });
        }
    }

    public void sendLoginPackets() {
        // The first packet is 0xFE followed by the int 5 at offset 1. The relative put writes byte
        // 0, and putInt is absolute.
        ByteBuffer data = ByteBuffer.allocate(5);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte) 0xFE);
        data.putInt(1, 5);

        send(data.array());

        ((Buffer) data).clear();

        data = ByteBuffer.allocate(5);
        data.order(ByteOrder.LITTLE_ENDIAN);
        data.put((byte)0xFF);
        // The second packet is 0xFF followed by a fixed int at offset 1.
        data.putInt(1, 0x9381223);

        send(data.array());

        //Handshake
        sendHandshake();

        if(Settings.showScore) {
            // A single byte 1 is sent only when showScore is on.
            send(new byte[] { 0x01 });
        }

        try {
            // If interrupted, the trace is printed and login carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (Settings.Options.probeOnJoin) {
            // This handler is not kept, so onClose cannot dismiss it; its result only updates
            // game.state.
            new CaptchaHandler(AppController.lobbyName, new CaptchaHandler.Callback() {
                @Override
                public void onResult(int i) {
                    game.state = i;
                }
            });
        }

        // The ping starts last, so the timer exists only after the whole login sequence has run.
        startPing();
    }


    @Override
    public void onWebsocketHandshakeSentAsClient(org.java_websocket.WebSocket role, org.java_websocket.handshake.ClientHandshake data) throws InvalidDataException {

        // The cast assumes the library passes a HandshakeImpl1Client. The three extra fields are
        // added before the superclass sees the handshake.
        org.java_websocket.handshake.HandshakedataImpl1 handshake = (org.java_websocket.handshake.HandshakeImpl1Client) data;
        handshake.put("v", String.valueOf(Analytics.getVersion()));
        handshake.put("s", "aRegs");
        handshake.put("pl", String.valueOf(Platform.ANDROID.getId()));
        super.onWebsocketHandshakeSentAsClient(role, data);
    }

    private void startPing() {
        // Each call makes a new Timer that sends byte 0x7d every 15 s after a first 15 s wait, and
        // only while the connection is open; onClose cancels the last one made.
        pingTimer = new Timer();
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(getConnection().isOpen()) {
                    GameSocket.this.send(new byte[] { 0x7d });
                }
            }
        }, 15000, 15000);
    }

}
