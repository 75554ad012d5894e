/*
 * Checks the binary game protocol in both directions. GameActivity connects to Recorder, a
 * WebSocket server on a free loopback port that stores every binary frame the client sends and can
 * push frames built here. connect() starts the server, points AppController.serverAddress at it
 * and waits for the client's op 5 handshake. Each test then sends little-endian frames built with
 * frame, putString and putCell, and waits with runUntil for their effect on WorldClient or for the
 * client's reply, found with last(op). Static GameSettings and AppController values changed by a
 * test are reset in that test, because they outlive it.
 */
package com.renmenex.blob.net.handlers;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.WorldClient;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.renmenex.blob.game.BlobGameTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game protocol both ways, with the game screen connected to a server that records frames and sends given ones. */
@RunWith(RobolectricTestRunner.class)
public class GameProtocolTest {
    private Recorder server;
    private GameActivity activity;
    private WorldClient world;

    static class Recorder extends WebSocketServer {
        /**
         * The list is synchronized because the server thread adds frames in onMessage while the
         * test thread reads and clears it.
         */
        final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile so the test thread sees the connection set by onOpen on the server thread.
         * send() always writes to this connection.
         */
        volatile WebSocket client;

        Recorder() {
            // Port 0 lets the system pick a free port; getPort reports it once the server is
            // bound, which connect waits for.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { client = conn; }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            // Copies remaining() bytes, so an n-byte frame is stored as an n-byte array whose
            // first byte is the op.
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            frames.add(bytes);
        }

        /**
         * Searches newest first, so among many frames of one op, such as mouse moves, the latest
         * wins. The op is the first byte read unsigned, so 0xFE and 0xFF match too. The list is
         * locked while iterating it, as a synchronized list requires. The result starts at
         * position 0 in little-endian order, so absolute reads such as getInt(1) land just past
         * the op; null means no such frame.
         */
        ByteBuffer last(int op) {
            synchronized (frames) {
                for (int i = frames.size() - 1; i >= 0; i--) {
                    if ((frames.get(i)[0] & 0xff) == op) return ByteBuffer.wrap(frames.get(i)).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
            return null;
        }
    }

    /**
     * Frames go out as the whole backing array, so a size larger than the bytes put sends the tail
     * as zeros.
     */
    static ByteBuffer frame(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each char is written as a 2-byte UTF-16 unit, followed by a zero char, so "Ann" takes 8
     * bytes.
     */
    static void putString(ByteBuffer b, String s) {
        for (char c : s.toCharArray()) b.putChar(c);
        b.putChar((char) 0);
    }

    private void send(ByteBuffer b) {
        // Sends the entire backing array, ignoring the buffer's position.
        server.client.send(b.array());
    }

    /** One long-form (op 16) record: id, x, y, size, r g b, flags 0x80|0x08 (+1), name, owner, type. */
    static void putCell(ByteBuffer b, int id, int x, int y, int size, int rgb, boolean special, String name, int owner, int type) {
        // A record takes 18 bytes (id, x, y, size, three colour bytes, flags), then the name, then
        // 5 bytes of owner and type: "Ann" makes 18 + 8 + 5 = 31. The colour 0xff0000 gives bytes
        // 255, 0, 0.
        b.putInt(id).putInt(x).putInt(y).putShort((short) size).put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb);
        b.put((byte) (0x88 | (special ? 1 : 0)));
        putString(b, name);
        b.putInt(owner).put((byte) type);
    }

    @Before
    public void connect() throws Exception {
        server = new Recorder();
        server.setReuseAddr(true);
        server.start();
        assertTrue(runUntil(() -> server.getPort() > 0));
        AppController.serverAddress = "127.0.0.1:" + server.getPort();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The op 5 handshake marks that the client is connected and has started its login frames.
        assertTrue(runUntil(() -> server.client != null && server.last(5) != null));
        world = activity.gameView.world;
    }

    @After
    public void close() throws Exception {
        activity.finish();
        // stop(1000) waits up to 1000 ms for connections to close.
        server.stop(1000);
    }

    @Test
    public void loginNameChallengeChatAndMouseFrames() throws Exception {
        // mouse frames (op 16) may come first: they go out as soon as the socket is open
        assertEquals(5, server.last(0xFE).getInt(1));
        assertEquals(154669603, server.last(0xFF).getInt(1));
        ByteBuffer handshake = server.last(5);
        // The handshake is 26 bytes in all. It holds the version at offset 1 and flag bits at
        // offset 5, of which only the 0b110100 bits must be set.
        assertEquals(26, handshake.capacity());
        assertEquals(com.renmenex.blob.utils.Analytics.getVersion(), handshake.getInt(1));
        assertEquals(0b110100, handshake.getInt(5) & 0b110100);

        // 101: mode 7, flags 32 (short mouse packets) -> a name frame, then the mouse in 5 bytes
        send(frame(9).put((byte) 101).putInt(7).putInt(32));
        assertTrue(runUntil(() -> server.last(0) != null && server.last(15) != null));
        // The 5-byte short mouse form is compared against the 13-byte long form checked later.
        assertEquals(5, server.last(15).capacity());

        // restart sends the player name: team tag first, tags in the name dropped
        server.frames.clear();
        GameSettings.premSkinName = "T";
        GameSettings.playerName = "Ann<x>y";
        activity.gameView.restartGame();
        // Cleared at once because GameSettings is static, so later steps and tests see no tag.
        GameSettings.premSkinName = null;
        assertTrue(runUntil(() -> server.last(0) != null));
        ByteBuffer name = server.last(0);
        // One op byte plus two bytes per char of "<T>Anny" makes 15 bytes, with no zero char at
        // the end. Char i sits at 1 + 2i, so offset 7 is index 3 'A' and offset 13 is index 6 'y';
        // the <x> is gone.
        assertEquals(1 + 2 * "<T>Anny".length(), name.capacity());
        assertEquals('<', name.getChar(1));
        assertEquals('A', name.getChar(7));
        assertEquals('y', name.getChar(13));

        // 253 challenge, mode 7: ((b >> c) ^ (b & c)) | b
        send(frame(9).put((byte) 253).putInt(1000).putInt(3));
        assertTrue(runUntil(() -> server.last(0xFD) != null));
        // Worked through: 1000 >> 3 = 125, 1000 & 3 = 0, 125 ^ 0 = 125, and 125 | 1000 = 1021.
        assertEquals(((1000 >> 3) ^ (1000 & 3)) | 1000, server.last(0xFD).getInt(1));

        // chat from the chat panel: op 99, a zero byte, UTF-16 chars
        activity.getDrawer().sendCommand("hi");
        assertTrue(runUntil(() -> server.last(99) != null));
        ByteBuffer chat = server.last(99);
        // Six bytes: the op, a zero byte, 'h' at offset 2 and 'i' at offset 4, with no closing
        // zero char.
        assertEquals(6, chat.capacity());
        assertEquals('h', chat.getChar(2));

        // double split [17, 2]; the mouse goes back to 13 bytes without short mouse packets
        GameSettings.shortMousePackets = false;
        server.frames.clear();
        com.renmenex.blob.game.InputSender.getInstance().sendKey(2);
        assertTrue(runUntil(() -> server.last(17) != null && server.last(16) != null));
        // Byte 1 of op 17 carries the split count, 2 for the double split.
        assertEquals(2, server.last(17).get(1));
        assertEquals(13, server.last(16).capacity());

        // a guest named "dev" chats: no admin styling (op 99: flags 0, r g b, name, text)
        ByteBuffer in = frame(19).put((byte) 99).putInt(0);
        putString(in, "dev");
        putString(in, "hi");
        send(in);
        LinearLayout rows = activity.getDrawer().getChatLayout();
        // The wait needs a second row. The newest row, the last child, is taken to be this
        // incoming message.
        assertTrue(runUntil(() -> rows.getChildCount() > 1));
        TextView nick = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.nick_click_view);
        assertEquals("dev", nick.getText().toString());
        // No StyleSpan over the nick's three letters means no bold or italic styling was applied.
        assertEquals(0, ((Spanned) nick.getText()).getSpans(0, 3, StyleSpan.class).length);

        // buttons swapped, mode 10: a split key held sprints (8 -> 32) and its release stops it (9 -> 33)
        send(frame(9).put((byte) 101).putInt(10).putInt(0));
        // The wait lets the mode switch land before the key events are sent.
        assertTrue(runUntil(() -> AppController.gameModeIndex == 10));
        GameSettings.swapButtons = true;
        activity.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        activity.onKeyUp(KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        GameSettings.swapButtons = false;
        // Reset right away because both values are static.
        AppController.gameModeIndex = 1;
        assertTrue(runUntil(() -> server.last(32) != null));
        assertTrue(runUntil(() -> server.last(33) != null));
    }

    @Test
    public void longFormUpdatesAddMoveAndRemoveCellsUntilDeath() throws Exception {
        // Mode 7 with no flags gives the long form, with 32-bit ids and coordinates.
        send(frame(9).put((byte) 101).putInt(7).putInt(0));
        // Op 32 carries id 7, which is why cell 7 is later expected in ownCells.
        send(frame(5).put((byte) 32).putInt(7));
        // Op 16 starts with a 16-bit count of eat records, here 0. The cell records follow, closed
        // by a zero id, and then an int count of removals.
        ByteBuffer b = frame(200).put((byte) 16).putShort((short) 0);
        putCell(b, 7, 100, 200, 64, 0xff0000, true, "Ann", 1, 0);
        putCell(b, 8, 300, 200, 10, 0x00ff00, false, "", 0, 1);
        b.putInt(0).putInt(0);
        send(b);
        assertTrue(runUntil(() -> world.cellsById.get(8) != null && world.ownCells.size() == 1));
        Cell own = world.cellsById.get(7);
        assertTrue(world.ownCells.contains(own));
        assertEquals("Ann", own.name);
        // The red byte 255 is expected as r close to 1.
        assertEquals(1f, own.color.r, 0.01f);
        assertEquals(CellType.FOOD, world.cellsById.get(8).type);

        // eaten food: eat record, the eater grows and moves, the food is removed
        b = frame(200).put((byte) 16).putShort((short) 1).putInt(7).putInt(8);
        putCell(b, 7, 150, 200, 66, 0xff0000, true, "Ann", 1, 0);
        // A zero id ends the records, then comes a removal count of 1 and the removed id 8.
        b.putInt(0).putInt(1).putInt(8);
        send(b);
        assertTrue(runUntil(() -> world.cellsById.get(8) == null));
        assertEquals(150, own.toX);
        assertEquals(66, own.toSize);
        // the score is the own mass: size squared over 100
        assertTrue(runUntil(() -> world.displayScore == 66 * 66 / 100));

        // the last own cell removed: death reaches the screen as the game-over dialog
        b = frame(20).put((byte) 16).putShort((short) 0).putInt(0).putInt(1).putInt(7);
        send(b);
        assertTrue(runUntil(() -> world.ownCells.isEmpty() && world.cellsById.get(7) == null));
        assertTrue(runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void shortFormUpdatesUseSixteenBitFieldsAndTheNameCache() throws Exception {
        // 101 flags 16 = short cell packets
        send(frame(9).put((byte) 101).putInt(7).putInt(16));
        // 40000 goes here as an int, but below it is sent as (short) 40000. It is still expected
        // as key 40000, so short-form ids must be read unsigned.
        send(frame(5).put((byte) 32).putInt(40000));
        ByteBuffer b = frame(100).put((byte) 16).putShort((short) 0);
        // x is -50 and must stay signed, which the toX check confirms.
        b.putShort((short) 40000).putShort((short) -50).putShort((short) 60).putShort((short) 30).put((byte) 0x88);
        putString(b, "Bob");
        b.putShort((short) 3).put((byte) 0);
        b.putShort((short) 41).putShort((short) 10).putShort((short) 10).putShort((short) 30).put((byte) 0x88);
        // Cell 41 has an empty name yet is expected to be named "Bob", taken from the cache
        // through the owner 3 it shares with the first record.
        putString(b, "");
        b.putShort((short) 3).put((byte) 0);
        // Two zero shorts: the record terminator and a removal count of 0.
        b.putShort((short) 0).putShort((short) 0);
        send(b);
        assertTrue(runUntil(() -> world.cellsById.get(41) != null));
        Cell first = world.cellsById.get(40000);
        assertNotNull(first);
        assertEquals(-50, first.toX);
        assertEquals("Bob", world.cellsById.get(41).name);

        // the own cell eats another player's cell: a vibration, with coin stacking off
        assertTrue(world.ownCells.contains(first));
        // 11 bytes: the op, one eat record (eater 40000, eaten 41), the terminator and no
        // removals.
        send(frame(11).put((byte) 16).putShort((short) 1).putShort((short) 40000).putShort((short) 41).putShort((short) 0).putShort((short) 0));
        assertTrue(runUntil(() -> shadowOf(world.vibrator).getPattern() != null));

        // 9 of the 20 bytes are used: no eats, the terminator, and one removal of id 40000.
        b = frame(20).put((byte) 16).putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 40000);
        send(b);
        assertTrue(runUntil(() -> world.cellsById.get(40000) == null));
        // Reset because GameSettings is static and later tests must not inherit the short form.
        GameSettings.shortPackets = false;
    }

    @Test
    public void borderLeaderboardAndHatFrames() throws Exception {
        send(frame(9).put((byte) 101).putInt(7).putInt(0));
        // 38 bytes: op 64, four doubles read as left, top, right and bottom (-1000, -800, 1000,
        // 800), then an int 1.
        send(frame(38).put((byte) 64).putDouble(-1000).putDouble(-800).putDouble(1000).putDouble(800).putInt(1));
        assertTrue(runUntil(() -> world.viewport.right == 1000));
        assertEquals(-800, world.viewport.top, 0);
        assertEquals(800, world.viewport.bottom, 0);

        send(frame(5).put((byte) 32).putInt(7));
        ByteBuffer b = frame(100).put((byte) 16).putShort((short) 0);
        putCell(b, 7, 0, 0, 64, 0xff0000, true, "Ann", 5, 0);
        putCell(b, 9, 90, 0, 40, 0x0000ff, false, "Cy", 6, 0);
        b.putInt(0).putInt(0);
        send(b);
        // leaderboard: count, 3 unused bytes, {id, name, account id}, own rank
        b = frame(40).put((byte) 49).put((byte) 2).put((byte) 0).putShort((short) 0);
        b.putInt(7);
        putString(b, "Ann");
        b.putInt(0).putInt(9);
        putString(b, "");
        b.putInt(0).put((byte) 1);
        send(b);
        assertTrue(runUntil(() -> world.topSlots[1] != null));
        // Own id 7 ranks first and is highlighted. The entry with an empty name is expected to
        // show as "Blober", and slot 2 stays null with only two entries.
        assertEquals("1. Ann", world.topSlots[0].name);
        assertTrue(world.topSlots[0].highlighted);
        assertEquals("2. Blober", world.topSlots[1].name);
        assertNull(world.topSlots[2]);

        // hats: the first id's owner gets hat 1, the others none
        send(frame(7).put((byte) 72).putShort((short) 7).putShort((short) 0).putShort((short) 0));
        assertTrue(runUntil(() -> world.cellsById.get(7).hatType == 1));
        assertEquals(0, world.cellsById.get(9).hatType);
        assertFalse(world.ownCells.isEmpty());
    }
}
