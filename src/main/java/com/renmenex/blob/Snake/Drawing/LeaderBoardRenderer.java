/*
 * Draws filled bars from the left edge, one per team, with one reused Paint. It reads the shares
 * from LeaderboardParser's static array on every call.
 */
package com.renmenex.blob.Snake.Drawing;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renmenex.blob.Snake.protocol.parsers.LeaderboardParser;

/**
 * The TEAMS board: one bar per team, as long as the team's share of the map
 * (LeaderboardParser.values), in the team's colour.
 */
public class LeaderBoardRenderer {
    public static final int[] teamColors = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};

    private final int[] colors;
    private final float barHeight;
    private final float maxWidth;
    private final Paint paint = new Paint();

    public LeaderBoardRenderer(int[] colors, float barHeight, float maxWidth) {
        this.colors = colors;
        this.barHeight = barHeight;
        this.maxWidth = maxWidth;
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas) {
        float[] shares = LeaderboardParser.values;
        // Only as many bars as both arrays cover are drawn.
        for (int i = 0; i < shares.length && i < colors.length; i++) {
            paint.setColor(colors[i]);
            // Rows step by 1.5 bar heights: bar 0 starts at barHeight and bar 1 at 2.5 *
            // barHeight, leaving half a bar between them.
            float top = barHeight * (1 + i * 1.5f);
            canvas.drawRect(0, top, maxWidth * Math.max(0f, Math.min(1f, shares[i])), top + barHeight, paint);
        }
    }
}
