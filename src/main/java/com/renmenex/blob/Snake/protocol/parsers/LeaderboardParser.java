/*
 * Decodes binary server messages into shared static lists and copies at most ten results into
 * caller arrays while holding each array's lock. parseAndFill reads the named entries plus an
 * optional trailing rank line, and then calls the registered Action. parsePlayers reads type and
 * skin pairs into EffectLabels. parseValues reads up to three floats and also calls the Action.
 * All reads use absolute indexes, so the buffer's position is never moved, and all parse state is
 * static and shared by every caller.
 */
package com.renmenex.blob.Snake.protocol.parsers;

import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.callbacks.Action;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderboardParser {
    private static final List<StringFlags> entries = new ArrayList<>(10);
    private static final List<EffectLabel> players = new ArrayList<>(10);
    private static final StringBuilder textBuffer = new StringBuilder();
    private static Action listener;

    public static boolean hideRankPrefix;
    private static volatile int count = 0;
    /**
     * Written by parseEntries and read through getMessage and getCount, possibly from other
     * threads.
     */
    private static volatile String message = "";

    public static final float[] values = new float[3];

    public static String getMessage() {
        return message;
    }

    public static int getCount() {
        return count;
    }

    private static void notifyUpdated() {
        if (listener != null) {
            listener.run();
        }
    }


    public static void parsePlayers(ByteBuffer buf, EffectLabel[] dest) {
        int pos = 1;
        // Byte 0 is not read. Byte 1 is an unsigned count, followed by 3 bytes per player, e.g. a
        // count of 2 fills bytes 2 to 7.
        int totalPlayers = buf.get(pos++) & 0xFF;
        players.clear();

        for (int i = 0; i < totalPlayers; i++) {
            textBuffer.setLength(0);

            byte type = buf.get(pos++);
            // The skin id is read as an unsigned 16-bit value, so 0xFFFF gives 65535, not -1.
            int skinId = buf.getShort(pos) & 0xFFFF;
            pos += 2;

            EffectLabel cc = new EffectLabel(CellType.fromId(type), skinId);

            players.add(cc);
        }
        synchronized (dest) {
            // Slots past the parsed players stay null, which tells readers such as drawNames where
            // the list ends.
            Arrays.fill(dest, null);

            int maxOrder = Math.min(10, players.size());
            for (int i = 0; i < maxOrder; ++i) {
                dest[i] = players.get(i);
            }
        }
    }


    private static void parseEntries(ByteBuffer buf, IntSet ownCellIds) {
        // The count sits at byte 1 and entries begin at byte 5, so bytes 2 to 4 are skipped.
        int entryCount = buf.get(1) & 0xFF;
        int pos = 5;
        entries.clear();

        for (int i = 0; i < entryCount; i++) {
            textBuffer.setLength(0);

            int id = buf.getInt(pos);
            pos += 4;
            // name is a zero-terminated sequence of 2-byte chars
            while (buf.getShort(pos) != 0) {
                textBuffer.append(buf.getChar(pos));
                pos += 2;
            }
            pos += 2;

            int accountId = 0;

            // The width of the account id depends on the mode: none below mode 2 (the id stays 0),
            // an 8-byte double in modes 2 and 3, and a 4-byte int from mode 4 up.
            if (AppController.gameModeIndex >= 2) {
                if (AppController.gameModeIndex >= 4) {
                    accountId = buf.getInt(pos);
                    pos += 4;
                } else {
                    accountId = (int) buf.getDouble(pos);
                    pos += 8;
                }
            }

            String snakeName = textBuffer.toString();
            String position = "";
            if (!hideRankPrefix) {
                // A 1-based rank prefix, e.g. the third entry gets "3. ".
                position = (i + 1) + ". ";
            }

            // An empty name is shown as "Blober".
            if (snakeName.length() == 0) {
                position += "Blober";
            } else {
                position += snakeName;
            }

            boolean online = AppController.playersById.containsKey(accountId);

            // Entries whose id is among the player's own cell ids are flagged as blinking.
            boolean isBlinking = ownCellIds.contains(id);
            StringFlags strParsed = new StringFlags(position, online, isBlinking);
            entries.add(strParsed);
        }
        // Any bytes left after the entries hold a rank byte and a zero-terminated name, e.g. rank
        // 42 gives "42. name". A buffer that ends exactly after the entries sets count to 0 and
        // leaves the previous message in place.
        if (pos != buf.capacity()) {
            textBuffer.setLength(0);
            count = (buf.get(pos++) & 0xFF);
            textBuffer.append(count).append(". ");
            while (buf.getShort(pos) != 0) {
                textBuffer.append(buf.getChar(pos));
                pos += 2;
            }
            message = textBuffer.toString();

        } else {
            count = 0;
        }
    }

    public static void parseAndFill(ByteBuffer buf, StringFlags[] dest, IntSet ownCellIds) {
        parseEntries(buf, ownCellIds);
        synchronized (dest) {
            Arrays.fill(dest, null);

            int maxOrder = Math.min(10, entries.size());
            for (int i = 0; i < maxOrder; ++i) {
                dest[i] = entries.get(i);
            }
        }
        notifyUpdated();
    }

    public static void parseValues(ByteBuffer buf) {
        int pos = 1;
        // Byte 1 holds a 4-byte count, and floats follow from byte 5.
        int count = buf.getInt(pos);
        pos += 4;

        // Values beyond the first three are ignored. If fewer than three arrive, the remaining
        // slots keep their earlier values.
        int limit = Math.min(count, values.length);
        for (int i = 0; i < limit; i++) {
            values[i] = buf.getFloat(pos);
            pos += 4;
        }
        notifyUpdated();
    }

    public static void setListener(Action listener) {
        LeaderboardParser.listener = listener;
    }
}
