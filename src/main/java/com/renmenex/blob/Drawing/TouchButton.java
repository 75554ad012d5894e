/*
 * A Button that records, in a shared GameSettings flag, any press that starts above or left of its
 * bounds. When remapTouches is set, it passes the superclass a copy of each event placed at local
 * point (50, 50) in place of the real position.
 */
package com.renmenex.blob.Drawing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.renmenex.blob.Other.GameSettings;

@SuppressLint("AppCompatCustomView")
public class TouchButton extends Button {

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // A press with a negative x or y, which lies above or left of the button, sets
        // offscreenTouchSeen.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && (motionEvent.getX() < 0 || motionEvent.getY() < 0)) {
            GameSettings.SoundFlags.offscreenTouchSeen = true;
        }
        if (GameSettings.SoundFlags.remapTouches) {
            // The copy keeps the times, action and meta state, so press and release still pair up
            // at the fixed point.
            return super.onTouchEvent(MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), 50f, 50f, motionEvent.getMetaState()));
        }
        return super.onTouchEvent(motionEvent);
    }

    public TouchButton(Context context, AttributeSet atts) {
        super(context, atts);
    }
}
