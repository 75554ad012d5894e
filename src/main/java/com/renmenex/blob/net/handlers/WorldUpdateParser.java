/*
 * Applies one binary world-update message to a WorldClient in three sections: eater/eaten id
 * pairs, cell records ended by id 0, then a counted list of removed ids. Each record moves an
 * existing cell toward new values or builds a new one, and cells marked with flag bit 64 are
 * tracked as the player's own.
 */
package com.renmenex.blob.net.handlers;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.entities.EntityFactory;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.WorldClient;

import com.badlogic.gdx.graphics.Color;

import java.nio.ByteBuffer;

public class WorldUpdateParser {

    /**
     * start must point at the eat count; all reads use absolute offsets, so every skipped or read
     * field must advance offset by its exact width.
     */
    public static void applyUpdate(ByteBuffer buffer, int start, WorldClient world) {
        world.lastUpdateTime = System.currentTimeMillis();
        world.dirty = false;
        int offset = start + 2;
        // Masking with 0xFFFF reads the count as unsigned, so a raw -1 becomes 65535.
        int eatCount = '\uffff' & buffer.getShort(start);

        for (int eatIndex = 0; eatIndex < eatCount; eatIndex = (short) (eatIndex + 1)) {
            Cell eater = world.cellsById.get('\uffff' & buffer.getShort(offset));
            // The pre-increment in this read plus the add below advance offset by 4 per eat entry.
            Cell eaten = world.cellsById.get('\uffff' & buffer.getShort(offset += 2));
            offset += 2;
            // calcPoints runs only when both ids resolve to known cells, and its result is not
            // used.
            if (eater != null && eaten != null) {
                world.calcPoints(eater, eaten);
            }
        }

        if (offset == 1) {
            offset += 2;
        }

        while (true) {
            // Records repeat until an id of 0, after which the removal count and ids follow.
            int cellID = '\uffff' & buffer.getShort(offset);
            offset += 2;
            if (cellID == 0) {
                // list of removed cells follows the updates
                int removedCount = '\uffff' & buffer.getShort(offset);
                offset += 2;

                for (int removedIndex = 0; removedIndex < removedCount; ++removedIndex) {
                    int removedId = '\uffff' & buffer.getShort(offset);
                    offset += 2;
                    Cell removed = world.cellsById.get(removedId);
                    if (removed != null) {
                        removed.destroy();
                    }
                }

                // dirty was reset at the top, so a session restarts only if this message set it
                // again and no own cells remain.
                if (world.dirty && world.ownCells.size() == 0) {
                    world.startSession();
                }

                return;
            }

            Cell cell = world.cellsById.get(cellID);
            short x = buffer.getShort(offset);
            offset += 2;
            short y = buffer.getShort(offset);
            offset += 2;
            int size = '\uffff' & buffer.getShort(offset);
            offset += 2;
            // Bit 2 adds an asset id, bit 4 a skin string, bit 8 a name id and bit 128 an extra
            // byte; bits 16 and 32 are stored on new cells.
            byte flags = buffer.get(offset++);
            boolean virus = (flags & 1) != 0;
            boolean hasAsset = (flags & 2) != 0;
            Color asset = null;
            if (hasAsset) {
                int assetId = '\uffff' & buffer.getShort(offset);
                offset += 2;
                asset = EntityFactory.create(assetId);
            }

            world.textBuffer.delete(0, world.textBuffer.length());
            String skinName;
            // One byte is skipped, then the zero-terminated skin bytes are always consumed but
            // appended only when skins are shown and the cell is new or has no skin.
            if ((flags & 4) != 0) {
                ++offset;
                short ch;
                do {
                    int position = offset++;
                    ch = (short) buffer.get(position);
                    if (ch == 0) {
                        break;
                    }
                    if (GameSettings.showSkins) {

                        try {
                            if (world.cellsById.get(cellID) == null || world.cellsById.get(cellID).skin == null) {
                                world.textBuffer.append((char) ch);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } while (true);

                if (GameSettings.showSkins) {
                    skinName = world.textBuffer.toString().toLowerCase();
                    // Clearing matters because the name below is appended to the same buffer.
                    world.textBuffer.delete(0, world.textBuffer.length());
                } else {
                    skinName = null;
                }
            } else {
                skinName = null;
            }

            String name;
            // The name is read as 2-byte chars up to a zero char, and the terminator is then
            // skipped.
            while (buffer.getChar(offset) != 0) {
                world.textBuffer.append(buffer.getChar(offset));
                offset += 2;
            }

            name = world.textBuffer.length() == 0 ? null : world.textBuffer.toString();
            offset += 2;
            boolean hasNameId = (flags & 8) != 0;
            int nameId = 0;
            // The name id is only read and passed to new cells; names are not cached or looked up
            // by it.
            if (hasNameId) {
                nameId = '\uffff' & buffer.getShort(offset);
                offset += 2;
            }

            boolean flagged = (flags & 64) != 0;
            boolean hasExtraByte = (flags & 128) != 0;
            // Kept as a signed byte, so 0x85 reaches the Cell as -123.
            byte extraByte = -1;
            if (hasExtraByte) {
                extraByte = buffer.get(offset);
                ++offset;
            }

            // An existing cell starts from its current drawn position and size and moves toward
            // the received ones.
            if (cell != null) {
                cell.updateSize();
                cell.fromSize = cell.size;
                cell.fromX = cell.drawX;
                cell.fromY = cell.drawY;
                cell.toX = x;
                cell.toY = y;
                cell.toSize = size;
                cell.setSkin(asset);
                cell.setFlagged(flagged);
                if (cell.isSpecial != virus) {
                    cell.setSpecial(virus);
                }
            } else {
                cell = new Cell(cellID, nameId, x, y, size, asset, virus, name, skinName, extraByte);
                cell.flags = flags;
                cell.isHighlighted = (flags & 16) != 0;
                cell.isPinned = (flags & 32) != 0;
                if (flagged) {
                    world.addOwnCell(cell);
                }
            }

            cell.spawnTime = world.lastUpdateTime;
            // Above mode 7, bit 64 alone marks ownership; the id is remembered so a later record
            // can re-add the cell through the branch below.
            if (AppController.gameModeIndex > 7 && flagged && !world.ownCells.contains(cell)) {
                world.ownCells.add(cell);

                world.cellIdSet.add(cellID);
                if (world.ownCells.size() == 1) {
                    world.smoothCenter.x = cell.drawX;
                    world.smoothCenter.y = cell.drawY;
                }

                world.awaitingSpawn = false;
            } else if (world.cellIdSet.contains(cellID) && !world.ownCells.contains(cell)) {
                world.ownCells.add(cell);
                if (world.ownCells.size() == 1) {
                    world.smoothCenter.x = cell.drawX;
                    world.smoothCenter.y = cell.drawY;
                }
            }
        }
    }
}
