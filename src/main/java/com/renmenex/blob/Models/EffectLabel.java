/*
 * Pairs a CellType with a number and renders them as one leaderboard text.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.Snake.cell2.CellType;

/**
 * A team row of the leaderboard: the team (by its cell type) and its value.
 */
public class EffectLabel {
    public final CellType type;
    public final int value;

    public EffectLabel(CellType type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getLabel() {
        // Uses the enum constant's declared name, so a constant X with value 12 gives "X: 12".
        return type.name() + ": " + value;
    }
}
