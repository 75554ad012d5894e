/*
 * Applies one world-update packet to the client world. It reads three sections in turn from a
 * running offset: eat pairs scored through world.calcPoints, then cell records until a zero id,
 * then a counted list of ids whose cells are destroyed. Known cells get new animation targets.
 * Unknown cells are built with their name, skin and owner, and any whose id is in world.cellIdSet
 * joins world.ownCells. world.dirty is cleared at the start and checked at the end, so a session
 * restarts only if something set it during this update and no own cells remain.
 */
package com.renmenex.blob.net.handlers;

import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.WorldClient;

import com.badlogic.gdx.graphics.Color;

import java.nio.ByteBuffer;

public class CellUpdateHandler {
	/**
	 * Number of values stored in durations during the current update; it is reset to zero at the
	 * start of each call.
	 */
	static int durationCount;
	/**
	 * Holds up to 512 positive calcPoints results per update; once it is full, later results are
	 * dropped.
	 */
	static long[] durations = new long[512];

	public static void applyCellUpdate(ByteBuffer data, int offset, WorldClient world) {
		world.lastUpdateTime = System.currentTimeMillis();
		world.dirty = false;
		// A 16-bit count of eat pairs comes first, and each pair is two 4-byte ids, so a count of
		// 3 consumes 2 + 24 bytes.
		short num = data.getShort(offset);
		offset += 2;
		short eatIndex = 0;
		durationCount=0;
		// Consume eating entries

		while (eatIndex < num) {
			int killerId = data.getInt(offset);
			offset += 4;
			int eatenCellId = data.getInt(offset);
			offset += 4;
			Cell killer,eaten;
			killer = world.cellsById.get(killerId);
			eaten = world.cellsById.get(eatenCellId);
			int dur = world.calcPoints(killer,eaten);
			System.out.println("dur = "+dur);
			if (dur>0 && durationCount < durations.length)
				durations[durationCount++]=dur;
			eatIndex++;
		}
		if (offset==1) offset+=2;
		while(true) {
			int cellId = data.getInt(offset);
			offset += 4;

			if (cellId == 0) {
				break;
			}

			int x = data.getInt(offset);
			offset += 4;
			int y = data.getInt(offset);
			offset += 4;
			short size = data.getShort(offset);
			offset += 2;
			// Each colour byte is masked to 0–255 and scaled to 0–1, so 255 becomes 1.0 and 128
			// becomes about 0.5.
			Color color = new Color((data.get(offset++) & 255) / 255F, (data.get(offset++) & 255) / 255F, (data.get(offset++) & 255) / 255F, 255F);
			int flags = data.get(offset++) & 255;
			boolean virus = (flags & 0x01) != 0;
			String skinName = null;
			// world.textBuffer is shared by every record and cleared here, so no name text carries
			// over from the previous cell.
			StringBuilder nameBuilder = world.textBuffer;
			nameBuilder.delete(0, nameBuilder.length());

			if ((flags & 0x02) != 0) {
				// With flag 0x02, a 4-byte length and that many following bytes are skipped
				// without being read.
				offset += 4 + data.getInt(offset);
			}

			// With flag 0x04, one byte is skipped and a zero-terminated one-byte string follows.
			// It is always consumed, but it is collected only when GameSettings.extraNames is on
			// and the cell is new or unnamed; it then becomes the lowercase skin name, and the
			// buffer is cleared for the name.
			if ((flags & 0x04) != 0) {
				offset++;
				while (true) {

					short ch = (short) data.get(offset++);

					if (ch == 0) {
						break;
					}
					if (GameSettings.extraNames) {
						try {
							if (world.cellsById.get(cellId)==null || world.cellsById.get(cellId).name == null) {

								world.textBuffer.append((char) ch);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (GameSettings.extraNames)
				{
					skinName = nameBuilder.toString().toLowerCase();
					nameBuilder = world.textBuffer;
					nameBuilder.delete(0,nameBuilder.length());
				}
			}

			// The name is a zero-terminated run of 2-byte chars, followed by its 2-byte
			// terminator. It is read even for known cells, which keeps the offset aligned for the
			// fields that follow.
			while (data.getChar(offset) != 0) {
				nameBuilder.append(data.getChar(offset));
				offset += 2;
			}
			offset+=2;
			int ownerId = 0;
			// Flag 0x08 adds a 4-byte owner id and flag 0x80 adds a one-byte type id; when absent
			// they stay 0 and -1.
			boolean hasOwnerId = (flags & 0x08) != 0;

			if (hasOwnerId) {
				ownerId = data.getInt(offset);
				offset += 4;
			}
			byte typeId = -1;
			if ((flags & 0x80) != 0) {
				typeId = data.get(offset);
				offset++;
			}
			Cell cell = world.cellsById.get(cellId);

			// A known cell animates from where it is drawn now toward the new values. Name, type,
			// owner id and the 0x10 and 0x20 flags are applied only when a cell is created.
			if (cell != null) {
				cell.updateSize();
				// The from values take the drawn position rather than the previous target, so an
				// update arriving mid-animation continues from where the cell is shown.
				cell.fromSize = cell.size;
				cell.fromX = cell.drawX;
				cell.fromY = cell.drawY;
				cell.toX = x;
				cell.toY = y;
				cell.toSize = size;
				cell.setSkin(color);

				if (cell.isSpecial != virus) {
					cell.setSpecial(virus);
				}
			} else {


				cell = new Cell(cellId, ownerId, x, y, size, color, virus,
						nameBuilder.length() == 0 ? null : nameBuilder.toString(), skinName, typeId);
				cell.isHighlighted = (flags & 0x10) != 0;
				cell.isPinned = (flags & 0x20) != 0;
			}

			// Set for both new and existing cells to this packet's receive time.
			cell.spawnTime = world.lastUpdateTime;

			// A cell is added to ownCells once. When it is the first own cell, the smoothed center
			// jumps to it instead of gliding from wherever it was.
			if (world.cellIdSet.contains(cellId) && !world.ownCells.contains(cell)) {
				world.ownCells.add(cell);

				if (world.ownCells.size() == 1) {
					world.smoothCenter.x = cell.drawX;
					world.smoothCenter.y = cell.drawY;
				}
			}
		}

		// After the zero id comes a 4-byte removal count, then one 4-byte id per removal; ids with
		// no known cell are skipped.
		int toRemove = data.getInt(offset);
		offset += 4;

		for (int i = 0; i < toRemove; i++) {
			int cellId = data.getInt(offset);
			offset += 4;
			Cell cell = world.cellsById.get(cellId);

			if (cell != null) {
				cell.destroy();
			}
		}

		if (world.dirty && world.ownCells.size() == 0) {
			world.startSession();
		}
		if (durationCount>2)
		{
			System.out.println();
		}
	}
}
