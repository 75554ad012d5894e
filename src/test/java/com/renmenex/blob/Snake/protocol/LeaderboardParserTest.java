/*
 * Builds little-endian leaderboard frames by hand and feeds them to LeaderboardParser's static
 * methods. The 0x31 frame carries rows and an optional trailing rank and name; the 0x35 frame
 * carries players. The test checks row numbering, the default name for an empty name, own-row
 * highlighting, the trailing rank, and counts read without sign. hideRankPrefix and gameModeIndex
 * are static, so the test sets them itself.
 */
package com.renmenex.blob.Snake.protocol;

import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Snake.protocol.parsers.LeaderboardParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The snake leaderboard frames 0x31 and 0x35 as the server sends them (little-endian). */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardParserTest {

    /**
     * Frame: opcode, row count, a zero short and a zero byte. Each row then has an int id (100 +
     * index), its name in UTF-16 characters, a zero character and a zero int.
     */
    private static ByteBuffer board(String... names) {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x31).put((byte) names.length).putShort((short) 0).put((byte) 0);
        for (int i = 0; i < names.length; i++) {
            b.putInt(100 + i);
            for (char c : names[i].toCharArray()) b.putChar(c);
            b.putChar((char) 0).putInt(0);
        }
        return b;
    }

    private static ByteBuffer done(ByteBuffer b) {
        // Copies only the written bytes, so the parser meets the frame's end at the buffer limit.
        ByteBuffer out = ByteBuffer.wrap(java.util.Arrays.copyOf(b.array(), b.position())).order(ByteOrder.LITTLE_ENDIAN);
        return out;
    }

    @Test
    public void rowsAreNumberedUnnamedAreBloberAndOwnRowsFlagged() {
        AppController.gameModeIndex = 8;
        LeaderboardParser.hideRankPrefix = false;
        IntSet own = new IntSet();
        // 101 is the id of the second row, so only rows[1] is highlighted.
        own.add(101);
        StringFlags[] rows = new StringFlags[10];
        LeaderboardParser.parseAndFill(done(board("Ann", "")), rows, own);
        assertEquals("1. Ann", rows[0].name);
        assertEquals("2. Blober", rows[1].name);
        assertFalse(rows[0].highlighted);
        assertTrue(rows[1].highlighted);
        // Entries past the row count stay null. With no trailing rank the count reads 0.
        assertNull(rows[2]);
        assertEquals(0, LeaderboardParser.getCount());

        // mask bit 1 drops the rank prefix; a trailing rank of 200 stays 200 (not 65480)
        LeaderboardParser.hideRankPrefix = true;
        ByteBuffer b = board("Ann");
        // A rank byte of 200 followed by the name "Me" and a zero character, appended after the
        // rows.
        b.put((byte) 200);
        for (char c : "Me".toCharArray()) b.putChar(c);
        b.putChar((char) 0);
        LeaderboardParser.parseAndFill(done(b), rows, own);
        assertEquals("Ann", rows[0].name);
        assertEquals(200, LeaderboardParser.getCount());
        assertEquals("200. Me", LeaderboardParser.getMessage());
    }

    @Test
    public void countsAboveOneHundredTwentySevenAreRead() {
        // A count byte of 200 would be -56 if read as signed, and values from 40000 are above the
        // signed short range. Only the first ten of the 200 entries fit in the array.
        ByteBuffer b = ByteBuffer.allocate(2 + 200 * 3).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x35).put((byte) 200);
        for (int i = 0; i < 200; i++) b.put((byte) 1).putShort((short) (40000 + i));
        EffectLabel[] labels = new EffectLabel[10];
        LeaderboardParser.parsePlayers(done(b), labels);
        assertEquals(40000, labels[0].value);
        assertEquals(40009, labels[9].value);
    }
}
