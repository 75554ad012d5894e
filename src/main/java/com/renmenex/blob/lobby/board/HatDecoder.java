/*
 * Applies a hat packet to the client's cells: every cell's hat is cleared, then three cell ids are
 * read as unsigned 16-bit values at byte offsets 1, 3 and 5, and each found cell's owner has all
 * its cells given hat id 1, 2 or 3 by slot. A cell that already has a hat from an earlier slot
 * keeps it, except that a pirate hat turns into the blood crown when the slot number equals
 * HAT_CROWN_G's id. Byte 0 is not read here.
 */
package com.renmenex.blob.lobby.board;

import com.renmenex.blob.Models.HatType;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.WorldClient;

import java.nio.ByteBuffer;

public class HatDecoder {


    // protocol for hats: three cell ids as unsigned shorts, starting at byte 1
    public static void readHats(ByteBuffer buffer, WorldClient level) {


        for (int i = 0; i < level.cellList.size(); ++i) {
            Cell cell = level.cellList.get(i);
            cell.hatType = HatType.NO_HAT.getId();
        }

        int startByte = 1;

        for (int j = 0; j < 3; ++j) {
            // & 0xFFFF maps the signed short to 0..65535; the absolute getShort uses the buffer's
            // byte order and leaves its position unchanged.
            int hatCellId = buffer.getShort(startByte) & 0xFFFF;

            Cell hatCell = level.cellsById.get(hatCellId);

            // An id with no matching cell leaves that slot's hat unassigned.
            if (hatCell != null) {
                int ownerId = hatCell.ownerId;

                for (int i = 0; i < level.cellList.size(); ++i) {
                    Cell cell = level.cellList.get(i);

                    if (cell.ownerId == ownerId) {
                        // A pirate hat combined with the first crown becomes the blood crown
                        if (cell.hatType == HatType.HAT_PIRATE.getId() && (j + 1) == HatType.HAT_CROWN_G.getId()) {
                            cell.hatType = HatType.HAT_CROWN_BLOOD.getId();
                        } else if (cell.hatType == HatType.NO_HAT.getId()) {

                            // Slot j gives hat j+1; because only hatless cells change, an owner
                            // named in two slots keeps the earlier one.
                            cell.hatType = j + 1;
                        }
                    }

                }
            }

            startByte += 2;
        }
    }
}
