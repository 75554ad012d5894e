/*
 * Maps a snake cell to a texture name. Each skin precomputes its body names and a "_head" name,
 * and segmentFor picks one by the cell's mass modulo the cycle length.
 */
package com.renmenex.blob.Snake.skins;

import com.renmenex.blob.Snake.cell.Cell;

public class SnakeSkin {

    static {
        new SnakeSkin("_snake2", 0, true);
    }

    public final String name;
    public final boolean repeating;
    private final String headName;
    private final String[] names;
    private final int length;

    public SnakeSkin(String name, int length, boolean repeating) {
        this.name = name;
        this.length = length;
        headName = name+"_head";
        names = new String[length];
        this.repeating = repeating;
        for (int i = 0; i < names.length; i ++) {
            names[i] = makeName(i);
        }
    }

    /**
     * Suffixes are 1-based: index 0 of the "def" skin gives "def_1".
     */
    private String makeName(int i) {
        return name + "_" + (i+1);
    }

    // The head texture is used for the spinning first segment and for skins without body segments
    public String segmentFor(Cell cell) {
        int mass = cell.mass;
        if (mass == 0 && cell.isSpinning || length == 0) {
            return headName;
        } else {
            // With length 2, mass 3 gives index 1, so "def_2"; mass must not be negative or the
            // index is out of range.
            return names[mass % length];
        }
    }

    /**
     * Builds the cycle from indices into the full 1-based set. For bdragon, 2 textures and
     * {0,1,1,1} yield bdragon_1, bdragon_2, bdragon_2, bdragon_2 with length 4, so mass 5 picks
     * bdragon_2. Each index must be below totalSegmentCount, and an empty selection gives length
     * 0, so only the head is used.
     */
    public SnakeSkin(String name, int totalSegmentCount, boolean repeating, int[] selection) {
        this.name = name;
        headName = name+"_head";
        this.repeating = repeating;
        String[] all = new String[totalSegmentCount];
        for (int i = 0; i < totalSegmentCount; i ++) {
            all[i] = makeName(i);
        }
        String[] selected = new String[selection.length];
        for (int i = 0; i < selection.length; i ++) {
            selected[i] = all[selection[i]];
        }
        names = selected;
        length = selection.length;
    }
}
