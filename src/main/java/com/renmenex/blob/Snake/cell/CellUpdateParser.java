/*
 * Decodes one world-update message from a ByteBuffer at a given offset and applies it to the
 * SnakeGameManager in three sections read in order: eat events, a zero-terminated list of cell
 * records, and a list of removed ids. The offset is advanced by hand through every field, so each
 * read must consume exactly the bytes the message holds or all later fields shift. Cells already
 * in the manager's pool are retargeted for interpolation, unknown ones are built from their
 * record, and cells flagged as the player's own are tracked in the manager. The method also stamps
 * the update time and may end the game.
 */
package com.renmenex.blob.Snake.cell;

import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Snake.cell2.CellType;
import com.renmenex.blob.entities.EntityFactory;

import java.nio.ByteBuffer;

public class CellUpdateParser {

    /**
     * Largest target size seen across all calls; being static it is shared by every manager, and
     * it only ever grows.
     */
    private static int maxCellSize = 0;

    public static void parseCellUpdate(ByteBuffer buffer, int offset, SnakeGameManager manager) {
        // Timestamp of this update
        manager.lastUpdateTime = System.currentTimeMillis();
        manager.paused = false;

        // Cell eat events
        int destroyQueueSize = buffer.getShort(offset) & 0xFFFF;
        offset += 2;
        for (short i = 0; i < destroyQueueSize; i++) {
            int killerId = buffer.getInt(offset);
            int killedId = buffer.getInt(offset + 4);
            Cell killer = manager.pool.get(killerId);
            Cell killed = manager.pool.get(killedId);
            // The offset advances before the null check, so a skipped entry still keeps the
            // following reads aligned.
            offset += 8;
            // Only valid collisions
            if(killer == null || killed == null)
                continue;

            manager.onCollision(killer, killed);

            // Remove cell
            if(killed.type != CellType.PLAYER_CELL.id) {
                killed.eatTime = manager.lastUpdateTime;
                killed.eatenBy(killer);
            }
        }

        if (offset == 1)
            offset += 2;

        // Cell update event
        while(true) {
            // A zero id ends the list; otherwise the 4-byte id is followed by x and y as signed
            // shorts.
            int id = buffer.getInt(offset);
            offset += 4;
            // We have been notified of the end of the list of cell updates
            if(id == 0)
                break;

            Cell cell = manager.pool.get(id);

            short x = buffer.getShort(offset);
            offset += 2;
            short y = buffer.getShort(offset);
            offset += 2;

            // Size arrives as one unsigned byte times three, so 100 becomes 300 and the range is 0
            // to 765.
            int targetSize = (buffer.get(offset) & 0xFF) * 3;
            offset++;

            maxCellSize = Math.max(maxCellSize, targetSize);

            // The low seven bits pick the type and the top bit marks an update, so 0x83 gives
            // EJECT with updated set; fromId returns the first matching constant, so 2 yields
            // MOTHER_CELL, and ids with no match give UNKNOWN.
            int flagsAndType = buffer.get(offset) & 0xFF;
            CellType type = CellType.fromId(flagsAndType & 0x7F);
            // Set when the message carries only an update for an existing cell
            boolean updated = (flagsAndType & 0x80) != 0;
            offset++;

            boolean isVirus = false;
            String skin = null;
            com.badlogic.gdx.graphics.Color color = ColorPalette.NO_COLOR;
            String name = null;
            int skinSlot = 0;
            int ownerId = 0;
            boolean isSelf = false;
            boolean playerCell = false;
            int angle = 0;
            int flags = 0;
            boolean spawnProtected = false;
            boolean growing = false;

            // Only player and eject records carry extra bytes; every other type goes straight to
            // applying position and size.
            switch (type){
                case PLAYER_CELL: {
                    flags = buffer.get(offset++) & 0xFF;
                    isVirus = (flags & 1) != 0;
                    isSelf = (flags & 2) != 0;
                    playerCell = (flags & 0x40) != 0;
                    // The angle byte is scaled to degrees: 255 gives 360, and 128 gives 180 after
                    // truncation.
                    angle = (int)((buffer.get(offset++) & 0xFF) * 1.4117647f);

                    if (!updated) {
                        manager.builder.delete(0, manager.builder.length());
                        // With flag bit 4 one byte is skipped and a zero-terminated byte string is
                        // read as the skin; its characters are kept only while the pool has no
                        // named cell for this id, but the bytes are consumed either way.
                        if ((flags & 4) != 0) {
                            offset++;
                            for (short ch; (ch = (short)(buffer.get(offset++))) != 0;) {
                                if (manager.pool.get(id) == null || manager.pool.get(id).name == null)
                                    manager.builder.append((char)ch);
                            }
                        }
                        skin = manager.builder.toString().toLowerCase();
                        manager.builder.delete(0, manager.builder.length());
                        // The name is read as 2-byte chars up to a zero char, whose two bytes are
                        // skipped next; a 2-byte owner id and a 1-byte skin slot follow.
                        for (char ch; (ch = buffer.getChar(offset)) != 0;) {
                            manager.builder.append(buffer.getChar(offset));
                            offset += 2;
                        }
                        offset += 2;
                        ownerId = buffer.getShort(offset) & 0xFFFF;
                        offset += 2;
                        skinSlot = buffer.get(offset) & 0xFF;
                        offset++;

                        if (manager.builder.length() != 0)
                            name = manager.builder.toString();
                        // Names and skins are cached per owner: a non-empty value updates the
                        // cache, while an empty one is filled from it and may come back null.
                        if (name != null) {
                            manager.ownerNames.put(ownerId, name);
                        } else {
                            name = manager.ownerNames.get(ownerId);
                        }
                        if (skin.length() > 0) {
                            manager.ownerSkins.put(ownerId, skin);
                        } else {
                            skin = manager.ownerSkins.get(ownerId);
                        }
                        break;
                    }
                    break;
                }
                case EJECT: {
                    if(!updated) {
                        int colorId = buffer.getShort(offset) & 0xFFFF;
                        offset += 2;
                        // Assign color
                        color = EntityFactory.create(colorId);
                    }
                    break;
                }
            }

            // If exists, update cell
            if (cell != null) {
                // Interpolating first brings render position and size up to now, so the new motion
                // starts from where the cell is drawn instead of jumping.
                cell.interpolate();
                cell.startSize = cell.size;
                cell.startX = cell.renderX;
                cell.startY = cell.renderY;
                cell.targetX = x;
                cell.targetY = y;
                cell.targetSizeBase = targetSize;

                cell.setColor(color);
                cell.startInterpolation(angle);
                if (cell.isMine) {
                    cell.setMine(false);
                }
            } else{
                // An update for a cell missing from the pool has nothing to apply, so the whole
                // record is skipped, ownership check included.
                if(updated)
                    continue;
                cell = new Cell(id, ownerId, x, y, targetSize, color, false, name, skin, (byte) type.id, skinSlot, playerCell);
                cell.isSpinning = playerCell;
                cell.angle = angle;
                cell.startInterpolation(angle);
                spawnProtected = (flags & 0x10) != 0;
                growing = (flags & 0x20) != 0;
            }

            cell.isVirus = isVirus;

            cell.lastUpdateTime = manager.lastUpdateTime;

            // Each own cell is registered once, and the first one snaps the view to its render
            // position.
            if (isSelf && !manager.ownCells.contains(cell)) {
                manager.ownCells.add(cell);
                manager.cellIds.add(id);
                if (manager.ownCells.size() == 1) {
                    manager.viewState.x = cell.renderX;
                    manager.viewState.y = cell.renderY;
                }
                manager.active = false;
            }
        }

        // Removed cells
        int removeCount = buffer.getShort(offset) & 0xFFFF;
        offset += 2;
        for (int i = 0; i < removeCount; i++) {
            int id = buffer.getInt(offset);
            offset += 4;

            Cell cell = manager.pool.get(id);
            if(cell != null)
                cell.removeFromWorld();
        }

        // End of the world update
        if(manager.paused && manager.ownCells.size() == 0) {
            manager.endGame();
        }

    }
}
