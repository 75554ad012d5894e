/*
 * Turns touch input into a direction vector measured from where the current touch began, and
 * reports a screen point built from it to registered listeners. A down or pointer-down event sets
 * the anchor and zeroes the direction. A move event recomputes the direction from that anchor.
 * After every event, whatever the action code, each listener receives the half screen size plus
 * 1.3 times the direction. The constructor derives the drawing radius and alpha values from
 * GameSettings.
 */
package com.renmenex.blob.Snake;

import android.graphics.Color;
import android.graphics.Paint;

import com.renmenex.blob.Drawing.Joystick;
import com.renmenex.blob.Other.GameSettings;

import java.util.LinkedList;
import java.util.List;

public class SnakeJoystick {
    private float offsetY;
    private float offsetX;
    private final float radius;
    private final int halfWidth;
    private final int halfHeight;
    /**
     * Anchor of the current gesture; direction is always the latest touch point minus this anchor.
     */
    private com.badlogic.gdx.math.Vector2 lastTouch = new com.badlogic.gdx.math.Vector2();
    private com.badlogic.gdx.math.Vector2 direction = new com.badlogic.gdx.math.Vector2();
    private Paint paint;
    private List<Joystick.OffsetListener> listeners = new LinkedList<>();

    public SnakeJoystick(float width, float height, float radius) {
        this.halfWidth = (int) (width / 2);
        this.halfHeight = (int) (height / 2);
        this.paint = new Paint();
        this.paint.setAlpha(50);
        float baseRadius = Math.min(radius, radius) / 2;

        // Half the given radius minus one, e.g. radius 40 gives a base of 20 and a stored radius
        // of 19.
        this.radius = baseRadius - 1;

        this.offsetX = radius/2;
        this.offsetY = radius/2;

        // Opacity is scaled to 0..255 and clamped, e.g. opacity 0 gives joystick alpha 200 and
        // background alpha 255, while opacity -0.4 gives 57 and 112.
        int joystickAlpha = (int) Math.max(0, Math.min(255, (GameSettings.effects.opacity * 1.4 * 255 + 200)));
        int bgAlpha = (int) Math.max(0, Math.min(255, (GameSettings.effects.opacity * 1.4 * 255 + 255)));
        // An exact opacity of -0.5 makes both colours fully transparent, instead of the 21 that
        // the formula would give.
        if (GameSettings.effects.opacity == -0.5f){
            joystickAlpha = 0;
            bgAlpha = 0;
        }

        int joystickColor = 0;
        int backgroundColor = 0;
        int borderColor = 0;
        if (GameSettings.darkMode) {
            joystickColor = Color.argb(joystickAlpha, 37, 37, 37);
            backgroundColor = Color.argb(joystickAlpha, 8, 90, 90);
            borderColor = Color.argb(bgAlpha, 0, 0, 0);
        } else {
            joystickColor = Color.argb(joystickAlpha, 225, 225, 225);
            backgroundColor = Color.argb(joystickAlpha, 255, 150, 150);
            borderColor = Color.argb(bgAlpha, 255, 255, 255);
        }
    }

    private void notifyListeners() {
        for (Joystick.OffsetListener listener : this.listeners) {
            // The reported point is the screen centre shifted by the amplified direction, e.g.
            // halfWidth 540 and direction.x 100 give x = 670.
            listener.onMove(this.halfWidth + (this.direction.x * 1.3f), this.halfHeight + (this.direction.y * 1.3f));
        }
    }

    public boolean addListener(Joystick.OffsetListener listener) {
        return this.listeners.add(listener);
    }

    public void onTouch(float x, float y, int action) {
        switch (action) {
            case 0: // ACTION_DOWN
            {
                lastTouch.set(x, y);
                // Setting and then subtracting the same point leaves the direction at zero, so a
                // new touch starts from rest.
                direction.set(x, y);
                direction.sub(lastTouch);
                break;
            }
            case 2: // ACTION_MOVE
            {
                direction.set(x, y);
                direction.sub(lastTouch);
                break;
            }
            case 5: // ACTION_POINTER_DOWN
            {
                lastTouch.set(x, y);
                direction.set(x, y);
                direction.sub(lastTouch);
                break;
            }
        }
        // Runs for unhandled actions too, such as up, so listeners then get the last direction
        // again.
        this.notifyListeners();
    }

    public void moveBy(double dx, double dy){
        this.offsetX += dx;
        this.offsetY += dy;
    }
}
