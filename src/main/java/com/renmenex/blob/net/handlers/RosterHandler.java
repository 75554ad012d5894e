/*
 * Replaces world.messages with a fresh roster of MovingBlob entries read from a packet. Entries
 * that were already listed keep their current position, and world.hiddenIds is rebuilt from the
 * new entries' skin values. The list updates happen while holding the world.messages lock. After
 * that, the update time is recorded and world.updateAllCells runs.
 */
package com.renmenex.blob.net.handlers;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.game.WorldClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RosterHandler {
    public static long lastUpdateMillis = System.currentTimeMillis();
    private static ArrayList<MovingBlob> rosterEntries = new ArrayList<>(30);

    public static void updateRoster(ByteBuffer data, WorldClient world) {
        synchronized (world.messages) {
            rosterEntries.clear();
            world.hiddenIds.clear();
            int offset = 1;
            short value;
            value = data.getShort(offset);
            offset += 2;

            // Each record is 12 bytes: two ints and two shorts. Below gameModeIndex 4 the loop
            // breaks at once, leaving the roster empty. An entry with no known PlayerInfo is kept
            // only when showUnknownPlayers is on, and its name is then null.
            for (int i = 0; i < value; i++) {
                if (AppController.gameModeIndex>= 4) {
                    MovingBlob entry = new MovingBlob(data.getInt(offset), data.getInt(offset + 4), data.getShort(offset + 8), data.getShort(offset + 10));
                    offset += 12;
                    PlayerInfo playerInfo = AppController.playersById.get(entry.id);

                    if (playerInfo != null || GameSettings.ThemeOptions.showUnknownPlayers) {
                        entry.name = playerInfo != null ? playerInfo.nickname : null;
                        rosterEntries.add(entry);
                        world.hiddenIds.add(entry.skin);
                    }
                } else {
                    break;
                }
            }
            for (MovingBlob entry : rosterEntries) {
                // When world.messages already holds a matching entry, the new entry starts at that
                // entry's current position and targets it, so it does not jump.
                int index = world.messages.indexOf(entry);
                if (index != -1) {
                    MovingBlob old = world.messages.get(index);
                    entry.targetX = entry.currentX = old.currentX;
                    entry.targetY = entry.currentY = old.currentY;
                }
            }

            world.messages.clear();
            world.messages.addAll(rosterEntries);
        }
        lastUpdateMillis = System.currentTimeMillis();
        world.updateAllCells();
    }
}
