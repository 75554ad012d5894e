/*
 * One hexagonal background tile with a fixed position, a packed color and a scale animation driven
 * by wall-clock milliseconds. setColorIndex turns a palette index into a color and may start a
 * creation or destroying animation, recording the colors to blend from and to; the renderer then
 * asks isAnimating and getScale to draw it. The static emptyColor is shared by every tile and is
 * set by TileGrid before tiles are built.
 */
package com.renmenex.blob.lobby.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renmenex.blob.utils.Analytics;

import com.badlogic.gdx.graphics.Color;

public class BoardTile {
    public int durationMs;
    public long startTime;
    public AnimationState state;
    public float fromValue;
    public float toValue;
    public static final float GRAY = Color.toFloatBits(90, 90, 90, 255);


    /**
     * Shared by all tiles; stays 0 until TileGrid sets it to GRAY or WHITE, so tiles built before
     * that start with 0.
     */
    public static float emptyColor = 0;


    public static final float WHITE = Color.toFloatBits(252, 252, 252, 255);

    // 0.5235987901687622 rad is 30 degrees
    private static final float hexEdgeOffset = (float) (Math.sin(0.5235987901687622) * 85.0);
    private static final float hexHalfWidth = (float) (Math.cos(0.5235987901687622) * 85.0);
    /**
     * With edge 85, hexEdgeOffset is 42.5 and hexHalfWidth about 73.61, giving a cell 170 high, a
     * column about 147.22 wide and a row pitch of 127.5.
     */
    public static final float hexCellHeight = (hexEdgeOffset * 2) + 85;
    public static final float hexColumnWidth = (hexHalfWidth * 2);

    public final Vector2 position;
    public float currentColor;

    private static int baseDuration = 300;

    enum AnimationState {
        CREATION,
        DESTROYING
    }


    /**
     * Inverts the tile layout: y 300 gives row 2 with no odd-row shift, x 200 gives
     * floor(200/147.22)=1, and with 100 columns and 100 rows the origin moves to the grid center,
     * giving cell (51, 52); results are clamped to 0..columns and 0..rows, upper ends included.
     */
    public static void screenToCell(float x, float y, int columns, int rows, Vector2 out) {
        int row = (int) Math.floor(y / (hexEdgeOffset + 85));
        float rowAdjust = row % 2 * hexHalfWidth;
        int col = (int) (columns / 2f + (int) Math.floor((x - rowAdjust) / hexColumnWidth));
        row = (int) (rows / 2f + row);

        col = MathUtils.clamp(col, 0, columns);
        row = MathUtils.clamp(row, 0, rows);

        out.set(col, row);
    }


    public BoardTile(int col, int row, int offset) {
        // Each tile gets its own duration between 300 and just under 465 ms so tiles do not
        // animate in lockstep.
        this.durationMs = (int) (baseDuration + baseDuration * 0.55f * Math.random());
        this.startTime = System.currentTimeMillis();
        state = AnimationState.CREATION;
        currentColor = emptyColor;
        // Odd rows shift right by half a column; e.g. col 2, row 1 sits at about (368.05, 127.5)
        // before the offset is added to both axes.
        this.position = new Vector2(col * hexColumnWidth + (row % 2) * hexHalfWidth, row * (hexEdgeOffset + 85));

        this.position.x += offset;
        this.position.y += offset;
    }

    private void startAnimation(AnimationState state, float fromValue, float toValue) {
        this.startTime = System.currentTimeMillis();
        this.state = state;
        this.fromValue = fromValue;
        this.toValue = toValue;
    }


    /**
     * Creation grows from 0.3 to 0.9 and destroying shrinks from 0.9 to 0.3 over durationMs, with
     * Analytics.interpolate doing the blend; 1 is returned only when no state matches.
     */
    public float getScale(long currentTime) {
        long progress = currentTime - startTime;
        switch (state) {
            case CREATION:
                return Analytics.interpolate(0.3f, 0.9f, durationMs, progress);
            case DESTROYING:
                return Analytics.interpolate(0.9f, 0.3f, durationMs, progress);
        }
        return 1;
    }

    /**
     * The palette is read before any check, so an index outside 0 to 50 throws even for a reset;
     * index 0 clears the tile and animates a shrink only from a colored tile, an unchanged color
     * does nothing, and a new color animates only from empty or when the index is even.
     */
    public void setColorIndex(int index, boolean animate) {
        long currentTime = System.currentTimeMillis();

        float color = ColorPalette.palette[index];

        // reset
        if (index == 0) {
            if (currentColor != emptyColor && animate) {
                startAnimation(AnimationState.DESTROYING, emptyColor, currentColor);
            }
            currentColor = emptyColor;
            return;
        }

        if (color == currentColor) {
            return;
        }

        if ((currentColor == emptyColor && animate) || (index % 2 == 0 && animate)) {
            startAnimation(AnimationState.CREATION, currentColor, color);
        }

        this.currentColor = color;
    }

    /**
     * True for durationMs after the last start, including right after construction.
     */
    public boolean isAnimating(long newTime) {
        return newTime - startTime < durationMs;
    }
}
