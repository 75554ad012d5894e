/*
 * Draws the snake leaderboard. Outside team mode it shows up to ten names, coloured by highlight,
 * player and theme, plus a red row with the parser's message and the player's score when there are
 * more than ten entries. Team mode hands drawing to LeaderBoardRenderer. onSizeChanged derives
 * every size and sets ready, so nothing is drawn until both it and setData have run.
 */
package com.renmenex.blob.Snake.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;

import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.protocol.parsers.LeaderboardParser;
import com.renmenex.blob.Snake.render.Settings;


public class SnakeLeaderBoardView extends View {
    private Paint paint;
    private float rowHeight, topOffset;
    private float columnX, marginX;
    private int accentColor;

    private StringFlags[] entries;
    private EffectLabel[] bestScores;
    private boolean ready = false;
    private LeaderBoardRenderer boardRenderer;
    private boolean hasAccess = false;

    public SnakeLeaderBoardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Only stores the arrays; it does not trigger a redraw itself.
     */
    public void setData(StringFlags[] data, EffectLabel[] bestScores) {
        this.entries = data;
        this.bestScores = bestScores;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready || entries == null) return;

        // Names are drawn at x 0 after this shift, so they start at columnX; a width of 1240 puts
        // them at 1000.
        canvas.translate(columnX, 0);
        if (AppController.gameMode != GameMode.TEAMS) {
            // Reads at most ten slots and stops at the first null, so entries are expected packed
            // from index 0.
            for (int i = 0; i < 10; i++) {
                if (entries[i] == null) break;
                // Highlight wins over the player colour; other rows follow the theme.
                if (entries[i].highlighted)
                    paint.setColor(Color.RED);
                else if (entries[i].isPlayer) {
                    paint.setColor(Settings.darkTheme ? Color.GREEN : accentColor);
                } else
                    paint.setColor(Settings.darkTheme ? Color.WHITE : Color.BLACK);

                canvas.drawText(entries[i].name, 0, topOffset + rowHeight * i, paint);
            }

            // The player's own row is drawn below the top ten when ranked lower
            int matchCount = LeaderboardParser.getCount();
            SnakeGameManager session = SnakeGameManager.getInstance();
            if (matchCount > 10 && session != null) {
                paint.setColor(Color.RED);
                // This extra row's baseline is topOffset plus 10.25 rows, just under the tenth
                // name. The score sits at columnX times 0.17 right of the shifted origin.
                canvas.drawText(LeaderboardParser.getMessage(),
                        0, topOffset + 10f * rowHeight + rowHeight * 0.25f, paint);

                canvas.drawText(NumberFormatter.getFormatter().format(session.score.get()),
                        this.columnX * 0.17f,
                        topOffset + 10f * rowHeight + rowHeight * 0.25f, paint);
            }
        } else {
            boardRenderer.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text size follows view width: 1400 pixels gives 20. Row height is twice the width of "a"
        // at that size.
        paint.setTextSize(width / 70f);
        rowHeight = paint.measureText("a") * 2;
        topOffset = height * 0.034f;
        columnX = width / 1.24f;
        marginX = width * 0.16f;
        accentColor = ContextCompat.getColor(getContext(), R.color.pager_strip_color);
        // The team renderer is rebuilt on every size change with sizes from height times 0.04 and
        // width times 0.08.
        boardRenderer = new LeaderBoardRenderer(LeaderBoardRenderer.teamColors, height * 0.04f, width * 0.08f);
        ready = true;
        hasAccess = AppController.isLoggedIn;
    }

}
