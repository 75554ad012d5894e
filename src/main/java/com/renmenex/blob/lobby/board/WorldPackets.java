/*
 * Applies world packets to the client's TileGrid: ensureWorld creates the grid on the main thread,
 * and handleUpdate reads the kind at byte 1 and routes to a decoder that calls applyColor per
 * tile. Both decoders return without effect while world.map is null, so updates that arrive before
 * the posted creation has run are dropped.
 */
package com.renmenex.blob.lobby.board;

import com.renmenex.blob.game.WorldClient;

import com.renmenex.blob.Other.TaskRunner;

import java.nio.ByteBuffer;

public class WorldPackets {

    public static void ensureWorld(final WorldClient world, final int width, final int height) {
        if (world.map == null) {
            TaskRunner.main.post(new Runnable() {

                @Override
                public void run() {
                    // Checked again on the main thread because several posts can be queued before
                    // the first one creates the grid.
                    if (world.map == null) {
                        world.map = new TileGrid(world, width, height);
                    }
                }
            });
        }
    }

    private static void applyCellUpdates(ByteBuffer b, WorldClient r) {
        byte x = b.get(2);
        byte y = b.get(3);
        byte level = b.get(4);
        byte id = b.get(5);

        if (r.map == null) {
            return;
        }

        // Each entry is three bytes: type, x, y
        for (int i = 6; i < b.capacity(); i++) {
            // The header's i++ and the two in the body advance three bytes per entry, so with
            // capacity 12 entries start at 6 and 9; the low six bits of the first byte are kept
            // and the coordinates are read unsigned, 0 to 255.
            byte color = b.get(i++);
            int type = color & 0x3F;
            byte dx = b.get(i++);
            byte dy = b.get(i);

            r.map.applyColor(unsignByte(dx), unsignByte(dy), type, 0);
        }
    }

    private static void applyGridUpdates(ByteBuffer b, WorldClient r) {
        if (r.map == null) {
            return;
        }

        int startX = unsignByte(b.get(2)), endX = unsignByte(b.get(3)),
                startY = unsignByte(b.get(4)), level = b.get(5);

        int dx = 0, idx = 0;

        // Tile bytes fill a rectangle row by row, w wide, from (startX, startY); with startX 10,
        // endX 13 and startY 5, byte index 4 lands on (11, 6). A width of zero or less returns
        // before any tile is touched.
        int w = endX - startX;
        if (w <= 0) {
            return;
        }

        for (int i = 6; i < b.capacity(); i++, idx++) {
            byte color = b.get(i);
            dx = (idx % w) + startX;
            int dy = (idx / w) + startY;
            r.map.applyColor(dx, dy, color, 0);
        }
    }

    private static int unsignByte(byte b) {
        return b & 0xFF;
    }

    public static void handleUpdate(ByteBuffer b, WorldClient r) {
        int type = b.get(1);
        // Kinds 0 and 1 share the three-byte decoder, kind 2 uses the rectangle one, and any other
        // kind is ignored.
        switch (type) {
            case 0:
                applyCellUpdates(b, r);
                break;
            case 1:
                applyCellUpdates(b, r);
                break;
            case 2:
                applyGridUpdates(b, r);
                break;
        }
    }
}
