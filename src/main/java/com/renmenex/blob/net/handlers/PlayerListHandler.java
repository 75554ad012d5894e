/*
 * Turns leaderboard and position packets into the arrays and values that the UI reads.
 * updatePlayers fills the caller's array with up to ten player rows and records the local player's
 * rank. updateLabels fills another array with up to ten team-and-points labels. updatePositions
 * copies up to three floats into playerPosition. Each output array is written while synchronized
 * on it. Only updatePlayers and updatePositions then run the single listener set by post. The
 * lists and builder are static and shared between calls.
 */
package com.renmenex.blob.net.handlers;

import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.callbacks.Action;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.WorldClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerListHandler {
	public static final float[] playerPosition = new float[3];
	private static final List<StringFlags> players = new ArrayList<>(10);
	private static final List<EffectLabel> rankEntries = new ArrayList<>(10);
	private static final StringBuilder builder = new StringBuilder();
	private static Action listener;
	public static boolean hideNumbers;
	private static volatile int playerRank = 0;
	private static volatile String currentRankName = "";

	public static void clearLists() {
		players.clear();
		rankEntries.clear();
	}

	public static String getRankName() {
		return currentRankName;
	}

	public static int getRank() {
		return playerRank;
	}

	private static void notifyListener() {
		// Read into a local once, so a concurrent post(null) between the null check and run()
		// cannot cause a NullPointerException.
		Action listener = PlayerListHandler.listener;

		if (listener != null) {
			listener.run();
		}
	}

	public static void updateLabels(ByteBuffer data, EffectLabel[] output) {
		// The count at byte 1 is a signed byte, so counts above 127 come out negative and the loop
		// reads nothing. Each entry is a one-byte team id followed by unsigned 16-bit points.
		byte numEntries = data.get(1);
		rankEntries.clear();
		int offset = 2;

		for (int i = 0; i < numEntries; i++) {
			builder.setLength(0);
			byte teamId = data.get(offset++);
			int points = data.getShort(offset) & 0xFFFF;
			offset += 2;
			rankEntries.add(new EffectLabel(CellType.fromId(teamId), points));
		}

		synchronized (output) {
			Arrays.fill(output, null);

			// Only the first ten entries are copied and the rest of output stays null, so output
			// needs room for ten when ten or more arrive.
			for (int i = 0, c = Math.min(10, rankEntries.size()); i < c; i++) {
				output[i] = rankEntries.get(i);
			}
		}
	}

	private static void parsePlayers(ByteBuffer data, IntSet ownCellIds) {
		byte numEntries = data.get(1);
		players.clear();
		// Entries start at byte 5. Each entry is a 4-byte cell id and a zero-terminated
		// 2-byte-char nick. A persistent id follows only from gameModeIndex 2 on: an 8-byte double
		// below index 4, and a 4-byte int from index 4.
		int offset = 5;

		for (int i = 0; i < numEntries; i++) {
			builder.setLength(0);
			int id = data.getInt(offset);
			offset += 4;

			while (data.getShort(offset) != 0) {
				builder.append(data.getChar(offset));
				offset += 2;
			}

			offset += 2;
			int pid = 0;

			if (AppController.gameModeIndex >= 2) {
				if (AppController.gameModeIndex>= 4) {
					pid = data.getInt(offset);
					offset += 4;
				} else {
					pid = (int) data.getDouble(offset);
					offset += 8;
				}
			}

			String nick = builder.toString();
			// Rows read like "3. Ann" unless hideNumbers is set. An empty nick shows as "Blober",
			// and a nick that SkinBitmapCache reports as a character shows as "<?>".
			String name = (hideNumbers ? "" : (i + 1) + ". ") + (nick.length() == 0 ? "Blober" : (SkinBitmapCache.getInstance().isCharacter(nick) ? "<?>" : nick));
			boolean friend = AppController.playersById.containsKey(pid);
			boolean isOwn = ownCellIds.contains(id);
			players.add(new StringFlags(name, friend, isOwn));
		}

		// A byte left after the entries is the local player's unsigned rank. The rank name uses
		// the first cell in ownCells, so rank 7 with an own cell named "Ann" gives "7. Ann", and
		// it becomes empty when there is no own cell. Without that byte, the rank becomes 0 and
		// the previous rank name is kept.
		if (offset != data.capacity()) {
			builder.setLength(0);
			playerRank = data.get(offset) & 0xFF;
			Cell own = null;

			for (Cell cell : WorldClient.getInstance().ownCells) {
				own = cell;
				break;
			}

			if (own != null) {
				builder.append(playerRank).append(". ").append(own.name != null ? own.name : "Blober");
			}

			currentRankName = builder.toString();
		} else {
			playerRank = 0;
		}
	}

	public static void updatePlayers(ByteBuffer data, StringFlags[] output, IntSet ownCellIds) {
		parsePlayers(data, ownCellIds);
		synchronized (output) {
			Arrays.fill(output, null);

			for (int i = 0, c = Math.min(10, players.size()); i < c; i++) {
				output[i] = players.get(i);
			}
		}

		notifyListener();
	}

	public static void updatePositions(ByteBuffer data) {
		int num = data.getInt(1);
		int offset = 5;

		// At most three floats are stored, whatever num says.
		for (int i = 0; i < num && i < playerPosition.length; i++) {
			playerPosition[i] = data.getFloat(offset);
			offset += 4;
		}

		notifyListener();
	}

	public static void post(Action listener) {
		PlayerListHandler.listener = listener;
	}
}
