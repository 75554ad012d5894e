package com.renmenex.blob.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.EffectLabel;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.StringFlags;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.net.handlers.PlayerListHandler;

/**
 * Draws the top-ten leaderboard near the right edge, plus the player's own rank when it is lower
 * than ten. In TEAMS mode the team rows are drawn instead. Its other version, on the snake's
 * types, is Snake/Drawing/SnakeLeaderBoardView.
 */
public class LeaderBoardView extends View {
    private Paint paint;
    private float rowHeight, topOffset;
    private float columnX;
    private int accentColor;
    private boolean ready = false;

    private StringFlags[] entries;
    private EffectLabel[] teams;

    public LeaderBoardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setData(StringFlags[] entries, EffectLabel[] teams) {
        this.entries = entries;
        this.teams = teams;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready || entries == null) return;

        canvas.translate(columnX, 0);
        if (AppController.gameMode != GameMode.TEAMS) {
            synchronized (entries) {
                for (int i = 0; i < entries.length; i++) {
                    StringFlags entry = entries[i];
                    if (entry == null) break;
                    // The player's own row is red, friends are green, the others plain.
                    if (entry.highlighted)
                        paint.setColor(Color.RED);
                    else if (entry.isPlayer)
                        paint.setColor(GameSettings.darkMode ? Color.GREEN : accentColor);
                    else
                        paint.setColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
                    canvas.drawText(entry.name, 0, topOffset + rowHeight * i, paint);
                }
            }

            // The player's own rank is drawn a quarter row below the top ten when lower.
            if (PlayerListHandler.getRank() > 10) {
                paint.setColor(Color.RED);
                canvas.drawText(PlayerListHandler.getRankName(), 0, topOffset + 10.25f * rowHeight, paint);
            }
        } else if (teams != null) {
            synchronized (teams) {
                for (int i = 0; i < teams.length; i++) {
                    if (teams[i] == null) break;
                    paint.setColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
                    canvas.drawText(teams[i].getLabel(), 0, topOffset + rowHeight * i, paint);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Text and rows scale with the view width; the board starts at width / 1.24.
        paint.setTextSize(width / 70f);
        rowHeight = paint.measureText("a") * 2;
        topOffset = height * 0.034f;
        columnX = width / 1.24f;
        accentColor = ContextCompat.getColor(getContext(), R.color.pager_strip_color);
        ready = true;
    }
}
