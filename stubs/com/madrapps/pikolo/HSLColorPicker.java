// Stand-in for pikolo's HSLColorPicker (com.madrapps.pikolo), not served: a hue strip; a touch at x picks the hue there.
package com.madrapps.pikolo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.madrapps.pikolo.listeners.OnColorSelectionListener;

public class HSLColorPicker extends View {
    private final float[] hsv = {120f, 1f, 1f};
    private OnColorSelectionListener listener;

    public HSLColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public void setColorSelectionListener(OnColorSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Any touch action, moves and lifts included, sets the hue from x at full saturation and
     * value. For example, the middle of the width gives hue 180. Pikolo's picker instead drags
     * handles on separate hue, saturation and lightness rings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hsv[0] = Math.max(0f, Math.min(359f, event.getX() * 360f / Math.max(1, getWidth())));
        hsv[1] = hsv[2] = 1f;
        invalidate();
        if (listener != null) listener.onColorSelected(Color.HSVToColor(hsv));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.HSVToColor(hsv));
    }
}
