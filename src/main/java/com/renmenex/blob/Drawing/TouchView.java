/*
 * A view over the game that paints the WorldClient overlay and turns pointer input into aim. Hover
 * moves and touches outside the joystick go to InputSender.setPosition. A touch that starts inside
 * game.viewRect moves the overlay's joystick instead, until the finger lifts. In replay mode,
 * touches only toggle the static paused flag. setGame must be called before touches steer; until
 * then they are consumed and ignored.
 */
package com.renmenex.blob.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.game.InputSender;
import com.renmenex.blob.game.WorldClient;

/**
 * Transparent view over the game surface: draws the joystick and turns touches and mouse moves
 * into aim points. In replay mode a tap pauses or resumes the playback.
 */
public class TouchView extends View {

    private WorldClient game;
    /**
     * Decided on ACTION_DOWN and kept for every following MOVE of the same gesture.
     */
    private boolean onJoystick;
    /**
     * Static, so it is shared by every instance; it is true from a steering DOWN or MOVE until UP
     * or CANCEL.
     */
    public static boolean touching;
    /**
     * Static, and flipped once per ACTION_DOWN while replay mode is on.
     */
    public static boolean paused;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGame(WorldClient g) {
        this.game = g;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (game != null && game.overlay != null) {
            game.overlay.draw(canvas);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse moved without a button pressed arrives as a hover, so it aims with no touch at
        // all.
        if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            InputSender sender = InputSender.getInstance();
            if (sender != null) {
                sender.setPosition(event.getX(), event.getY());
            }
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        GameActivity activity = GameActivity.instance;
        // Any touch hides the drawer's input, in replay mode as well, because this runs before the
        // mode check.
        if (activity != null && activity.getDrawer() != null) {
            activity.getDrawer().hideInput();
        }

        // Only ACTION_DOWN toggles, so a tap-and-drag pauses or resumes once. The whole gesture is
        // still consumed.
        if (GameSettings.replayMode) {
            if (action == MotionEvent.ACTION_DOWN) {
                paused = !paused;
            }
            return true;
        }

        InputSender sender = InputSender.getInstance();
        // The view still returns true, because a view that refuses ACTION_DOWN receives none of
        // the gesture's later events.
        if (game == null || sender == null) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();
        // Mouse input never takes the joystick; a mouse click always aims at the pointer.
        boolean mouse = (event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch that starts on the joystick square steers with the joystick until it
                // is lifted; any other touch aims at the touched point.
                onJoystick = !mouse && game.overlay != null && game.viewRect != null && game.viewRect.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE falls through to the steering below, keeping the onJoystick choice made at
                // DOWN.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                return true;
            // Other actions, such as a second finger going down, are consumed with no effect.
            default:
                return true;
        }

        touching = true;
        if (onJoystick) {
            game.overlay.onTouchMove(x, y);
            // A redraw is needed so the joystick drawn by the overlay follows the finger.
            invalidate();
        } else {
            sender.setPosition(x, y);
        }
        return true;
    }
}
