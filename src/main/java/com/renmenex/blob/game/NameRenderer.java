/*
 * Draws a player's name centred on a 256 by 128 ARGB bitmap, using one lazily created shared
 * instance. That instance's paints are configured once from GameSettings.strokeText: either a dark
 * stroked outline under white text in a bundled font, or bold white text with a black shadow. The
 * stroke setting is read only at construction, so changing it later does not affect an existing
 * instance. A static helper also checks whether a name appears in SkinConfig's celebrity or
 * character lists.
 */
package com.renmenex.blob.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinConfig;

public class NameRenderer {
    private static NameRenderer instance;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();

    private NameRenderer() {
        if (GameSettings.strokeText) {
            fillPaint.setColor(Color.WHITE);
            fillPaint.setTypeface(Typeface.DEFAULT_BOLD);

            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.argb(190, 0, 0, 0));
            strokePaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
            strokePaint.setStrokeJoin(strokePaint.getStrokeJoin());
            Typeface fontType = Typeface.createFromAsset(AppController.getAppContext().getAssets(), "font/ubuntu_medium.ttf");
            fontType = Typeface.create(fontType, Typeface.NORMAL);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setTextAlign(Paint.Align.CENTER);
            fillPaint.setTypeface(fontType);
            strokePaint.setTypeface(fontType);
        } else {
            fillPaint.setAntiAlias(true);
            fillPaint.setTextAlign(Paint.Align.CENTER);
            fillPaint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
            fillPaint.setColor(Color.WHITE);
            fillPaint.setShadowLayer(2f, 0, 0, Color.BLACK);
        }
    }

    /**
     * The lazy creation is not synchronised, and every caller shares the one instance and its
     * paints.
     */
    public static NameRenderer getInstance() {
        if (instance == null) {
            instance = new NameRenderer();
        }
        return instance;
    }

    /**
     * True when the name appears in either of the two SkinConfig lists.
     */
    public static boolean isReserved(String name) {
        return SkinConfig.celebrityNames.contains(name) || SkinConfig.characterPrefixes.contains(name);
    }

    public Bitmap renderText(String text) {
        // Null or empty text gives null, so callers must handle a missing bitmap.
        if (text == null || text.isEmpty()) return null;

        int width = 256, height = 128;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // These are half the bitmap size; x = 128 is the horizontal centre used with CENTER
        // alignment.
        int bitmapWidth = 128, bitmapHeight = 64;

        // The text shrinks by 3 px per character, so 10 characters give 75 - 30 = 45, and at 25
        // characters the size reaches 0.
        int baseTextSize = 75 - (text.length() * 3);
        fillPaint.setTextSize(baseTextSize);
        float textY = (bitmapHeight - (fillPaint.descent() + fillPaint.ascent() / 2));

        if (GameSettings.strokeText) {
            strokePaint.setTextSize(baseTextSize);
            // The stroke width is 10% of the text size, but never below 4.5, because sizes under
            // 45 are raised to 45 first.
            strokePaint.setStrokeWidth(Math.max(baseTextSize, 45) * 0.1f);
            canvas.drawText(text, bitmapWidth, textY, strokePaint);
            canvas.drawText(text, bitmapWidth, textY, fillPaint);
        } else {
            // Without a stroke the same text is drawn three times, so the shadow from each pass
            // builds up.
            canvas.drawText(text, bitmapWidth, textY, fillPaint);
            canvas.drawText(text, bitmapWidth, textY, fillPaint);
            canvas.drawText(text, bitmapWidth, textY, fillPaint);
        }

        return bitmap;
    }
}
