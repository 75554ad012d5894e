package com.renmenex.blob.net.handlers;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.entities.EntityFactory;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.GameWorld;

import j.b.a.q.b;

import java.nio.ByteBuffer;

public class WorldUpdateParser {

    public static void applyUpdate(ByteBuffer buffer, int start, GameWorld world) {
        world.lastUpdateTime = System.currentTimeMillis();
        world.ownedCellLost = false;
        int offset = start + 2;
        int eatCount = '\uffff' & buffer.getShort(start);

        for (int eatIndex = 0; eatIndex < eatCount; eatIndex = (short) (eatIndex + 1)) {
            Cell eater = world.cellsById.get('\uffff' & buffer.getShort(offset));
            Cell eaten = world.cellsById.get('\uffff' & buffer.getShort(offset += 2));
            offset += 2;
            if (eater != null && eaten != null) {
                world.processEat(eater, eaten);
            }
        }

        if (offset == 1) {
            offset += 2;
        }

        while (true) {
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

                if (world.ownedCellLost && world.ownedCells.size() == 0) {
                    world.onOwnedCellsLost();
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
            byte flags = buffer.get(offset++);
            boolean virus = (flags & 1) != 0;
            boolean hasAsset = (flags & 2) != 0;
            b asset = null;
            if (hasAsset) {
                int assetId = '\uffff' & buffer.getShort(offset);
                offset += 2;
                asset = EntityFactory.create(assetId);
            }

            world.textBuffer.delete(0, world.textBuffer.length());
            String skinName;
            if ((flags & 4) != 0) {
                ++offset;
                short fuuu;
                do {
                    int position = offset++;
                    fuuu = (short) buffer.get(position);
                    if (fuuu == 0) {
                        break;
                    }
                    if (GameSettings.showSkins) {

                        try {
                            if (world.cellsById.get(cellID) == null || world.cellsById.get(cellID).skin == null) {
                                world.textBuffer.append((char) fuuu);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } while (true);

                if (GameSettings.showSkins) {
                    skinName = world.textBuffer.toString().toLowerCase();
                    world.textBuffer.delete(0, world.textBuffer.length());
                } else {
                    skinName = null;
                }
            } else {
                skinName = null;
            }

            String name;
            while (buffer.getChar(offset) != 0) {
                world.textBuffer.append(buffer.getChar(offset));
                offset += 2;
            }

            name = world.textBuffer.length() == 0 ? null : world.textBuffer.toString();
            offset += 2;
            boolean hasNameId = (flags & 8) != 0;
            int nameId = 0;
            if (hasNameId) {
                nameId = '\uffff' & buffer.getShort(offset);
                offset += 2;
            }

            boolean flagged = (flags & 64) != 0;
            boolean hasExtraByte = (flags & 128) != 0;
            byte extraByte = -1;
            if (hasExtraByte) {
                extraByte = buffer.get(offset);
                ++offset;
            }

            if (cell != null) {
                cell.updateInterpolation();
                cell.startSize = cell.size;
                cell.startX = cell.posX;
                cell.startY = cell.posY;
                cell.targetX = x;
                cell.targetY = y;
                cell.targetSize = size;
                cell.setAsset(asset);
                cell.setFlagged(flagged);
                if (cell.virus != virus) {
                    cell.setVirus(virus);
                }
            } else {
                cell = new Cell(cellID, nameId, x, y, size, asset, virus, name, skinName, extraByte);
                cell.flags = flags;
                cell.flagBit4 = (flags & 16) != 0;
                cell.flagBit5 = (flags & 32) != 0;
                if (flagged) {
                    world.gameView.addFlaggedCell(cell);
                }
            }

            cell.lastSeen = world.lastUpdateTime;
            if (AppController.gameModeIndex > 7 && flagged && !world.ownedCells.contains(cell)) {
                world.ownedCells.add(cell);

                world.ownedIds.add(cellID);
                if (world.ownedCells.size() == 1) {
                    world.focusPoint.x = cell.posX;
                    world.focusPoint.y = cell.posY;
                }

                world.awaitingSpawn = false;
            } else if (world.ownedIds.contains(cellID) && !world.ownedCells.contains(cell)) {
                world.ownedCells.add(cell);
                if (world.ownedCells.size() == 1) {
                    world.focusPoint.x = cell.posX;
                    world.focusPoint.y = cell.posY;
                }
            }
        }
    }
}
