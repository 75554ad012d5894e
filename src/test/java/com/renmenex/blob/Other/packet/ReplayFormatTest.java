/*
 * Tests the replay pieces. PacketCodec encodes and decodes a cell record whose layout depends on
 * AppController.gameModeIndex. ReplayManager saves a long recording of small packets. ReplayHeader
 * parses a header and refuses versions above the app's version code. DialogHelper.formatScoreText
 * is checked for guests and logged-in players. The tests set static AppController fields and put
 * them back at the end, because the next test runs in the same process.
 */
package com.renmenex.blob.Other.packet;

import android.app.Activity;

import com.badlogic.gdx.graphics.Color;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.GameActivityTest;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.utils.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Replay file rules: the cell record, the header, and the game-over score text. */
@RunWith(RobolectricTestRunner.class)
public class ReplayFormatTest {

    /**
     * Every field gets a distinct value, so a swapped or skipped field shows up in the decoded
     * cell. text is null to check that a missing label decodes as null.
     */
    private static PacketData data(int level) {
        PacketData d = new PacketData();
        d.id = 7;
        d.type = 3;
        d.x = -120;
        d.y = 2500;
        d.z = 90;
        d.color = new Color(0x11223344);
        d.name = "Blob";
        d.text = null;
        d.level = level;
        d.flags = 0x31;
        d.special = true;
        return d;
    }

    @Test
    public void cellRecordRoundTrip() throws Exception {
        // Decoded cells join the running world, so a game is started first.
        @SuppressWarnings("unchecked")
        ActivityController<GameActivity>[] game = new ActivityController[1];
        // startGame fills the one-element array with the controller, which is used at the end to
        // stop the game.
        GameActivityTest.startGame(game);
        ByteBuffer buf = ByteBuffer.allocate(80);
        AppController.gameModeIndex = 4;
        PacketCodec.encodeBlob(data(200), buf);
        // flip limits reading to what encode wrote; the zero-remaining assert later proves decode
        // consumed exactly that.
        buf.flip();
        Cell cell = PacketCodec.decodeBlob(buf);
        assertEquals(7, cell.id);
        assertEquals(3, cell.ownerId);
        assertEquals(-120, cell.drawX);
        assertEquals(2500, cell.drawY);
        assertEquals(90, cell.size);
        assertEquals("Blob", cell.name);
        assertNull(cell.label);
        // Below mode 9 the level byte is a plain unsigned byte and "special" is not stored.
        assertEquals(200, cell.typeId);
        assertFalse(cell.isRecent);
        assertTrue(cell.isHighlighted && cell.isPinned);
        assertEquals(0, buf.remaining());

        // The same buffer is reused for the mode-9 layout.
        buf.clear();
        // From mode 9 on, "special" is stored and comes back as isRecent. Level 5 also round-trips
        // in this layout.
        AppController.gameModeIndex = 9;
        PacketCodec.encodeBlob(data(5), buf);
        buf.flip();
        cell = PacketCodec.decodeBlob(buf);
        assertEquals(5, cell.typeId);
        assertTrue(cell.isRecent);

        // a recording of many small packets (2-byte length prefixes past the 10% slack) is saved
        ReplayManager recorder = new ReplayManager(com.renmenex.blob.game.WorldClient.getInstance());
        // 51 three-byte packets, then 50000 five-byte packets. The test only needs saveReplay to
        // return without throwing; nothing about the saved file is asserted.
        for (int i = 0; i < 51; i++) recorder.onPacket(ByteBuffer.wrap(new byte[]{0x10, 0, 0}));
        for (int i = 0; i < 50000; i++) recorder.onPacket(ByteBuffer.wrap(new byte[]{0x20, 0, 0, 0, 0}));
        recorder.saveReplay();
        game[0].get().gameView.stopGame();
        // Puts the static mode back so later tests do not inherit the mode-9 layout.
        AppController.gameModeIndex = 1;
    }

    /**
     * Layout: five ints and a long (28 bytes), five strings, three bytes and three ints. The
     * fourth string carries three lines joined by newlines.
     */
    private static byte[] header(int version) {
        ByteBuffer b = ByteBuffer.allocate(600);
        b.putInt(version).putInt(1).putInt(42).putInt(3000).putInt(3000).putLong(1700000000000L);
        PacketCodec.writeString(b, "eu.game.example:4301");
        PacketCodec.writeString(b, "FFA");
        PacketCodec.writeString(b, "");
        PacketCodec.writeString(b, "1.0\nPhone X\n14");
        PacketCodec.writeString(b, "");
        b.put((byte) 5).put((byte) 0).put((byte) 0).putInt(77).putInt(0).putInt(0);
        return b.array();
    }

    @Test
    public void headerIsParsedAndNewerVersionsRefused() throws Exception {
        ReplayHeader header = new ReplayHeader();
        int consumed = header.readHeader(header(DeviceInfo.getVersionCode()));
        // Traced: 28 fixed bytes, plus 2 × (20 + 3 + 14) = 74 for the characters, plus 10 for the
        // five strings, plus 3 + 12 for the tail, which gives 127.
        assertEquals(28 + 2 * ("eu.game.example:4301".length() + "FFA".length() + "1.0\nPhone X\n14".length()) + 10 + 3 + 12, consumed);
        assertEquals("eu.game.example:4301", header.ip);
        assertEquals("FFA", header.gameMode);
        assertEquals("1.0", header.replayDetails);
        assertEquals("Phone X", header.deviceName);
        assertEquals("14", header.osVersion);
        assertEquals(3000, header.borderWidth);
        assertEquals(5, header.flags1);
        assertEquals(77, header.authorId);
        // A version one above the app's version code must throw TooNewReplayVerException before
        // any field is used.
        try {
            new ReplayHeader().readHeader(header(DeviceInfo.getVersionCode() + 1));
            fail("newer replay accepted");
        } catch (TooNewReplayVerException expected) {
        }
    }

    @Test
    public void scoreTextForGuestsAndPlayers() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppController.isLoggedIn = false;
        // A guest sees only the score, with thousands grouped by a space: 12345 becomes "12 345".
        assertEquals("Your score: 12 345", DialogHelper.formatScoreText(activity, 12345));

        AppController.isLoggedIn = true;
        AppController.gameMode = GameMode.FFA;
        AppController.playerData.stats.kills = 250;
        AppController.playerData.records.put(GameMode.FFA, "99000");
        // A logged-in player sees the score with the kill count as xp, then the stored FFA record
        // "99000" grouped as "99 000" after a line break.
        assertEquals("Your score: 10 & 250 xp<br/>Best score: 99 000", DialogHelper.formatScoreText(activity, 10));
        AppController.isLoggedIn = false;
    }
}
