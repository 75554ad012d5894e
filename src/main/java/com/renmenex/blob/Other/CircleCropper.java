package com.renmenex.blob.Other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Produces a 512x512 circular copy of a bitmap with a transparent outside.
 */
public class CircleCropper {

    // De bitmap wordt met dit object getekend op het canvas
    private final Paint bitmapPaint = new Paint();

    // Dit object wordt gebruikt om de cirkel op het canvas weer te geven
    private final Paint circlePaint = new Paint();

    // Dit is de rechthoek die aangeeft waar de bitmap getekend wordt
    private final Rect bounds =  new Rect(0, 0, 512, 512);

    /**
     * One canvas is reused for every call and rebound to each new output.
     */
    private final Canvas canvas = new Canvas();

    /**
     * Keep this in step with the hard-coded 512 in bounds and cropToCircle.
     */
    public int getSize() {return 512; }

    public CircleCropper() {

        // SRC_IN keeps bitmap pixels only where the destination is already opaque. That only works
        // because the circle is drawn first.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    }

    /**
     * Synchronized because all calls share one canvas and its paints. The input is stretched to
     * fill 512x512, so a non-square image is distorted.
     */
    public synchronized Bitmap cropToCircle(Bitmap original) {

        // Bouw een nieuwe bitmap van 512x512
        Bitmap output = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);

        // Koppel het canvas aan de nieuwe bitmap
        canvas.setBitmap(output);

        // Maak eerst een transparante achtergrond
        canvas.drawARGB(0, 0, 0, 0);

        // Daarna tekenen we de cirkel
        canvas.drawCircle(256, 256, 256, circlePaint);

        // En tot slot de bitmap
        canvas.drawBitmap(original, null, bounds, bitmapPaint);

        // Geef het resultaat weer terug
        return output;
    }
}
