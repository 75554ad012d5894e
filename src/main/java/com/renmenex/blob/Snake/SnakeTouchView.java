/*
 * A transparent overlay that turns touch, mouse and gamepad input into steering for the snake game
 * bound through setGame. Touches inside the top-left minimap square open the big map; other down
 * and move events go to the on-screen joystick in minimap mode for non-mouse input, or otherwise
 * straight to the game thread as a pointer position, and lifting the finger can re-center the
 * pointer. Gamepad axes are scaled to screen units and fed to the same joystick, and the static
 * touching flag records whether input is steering right now.
 */
package com.renmenex.blob.Snake;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Drawing.ChatPanel;
import com.renmenex.blob.Snake.cell.InputSender;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.render.Settings;

public class SnakeTouchView extends View {

    private SnakeGameManager game;
    /**
     * Shared flag, set true while input steers and false on finger up or a centered stick.
     */
    public static boolean touching;

    public SnakeTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGame(SnakeGameManager g) {
        this.game = g;
    }

    /**
     * Draws nothing; the view exists only to receive input.
     */
    @Override
    protected void onDraw(Canvas canvas) {

    }

    /**
     * The square's side equals the minimap height; example with height 200: a touch at (150, 50)
     * is consumed, one at (250, 50) is not. Only down events open the big map, so moves and ups
     * inside the square are swallowed without reopening it.
     */
    private boolean handleCornerTouch(MotionEvent event, float x, float y) {
        if (game.screen.minimap != null) {
            float minimapSize = game.screen.minimap.getHeight();
            if (x < minimapSize && y < minimapSize) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    game.showBigMap();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for an axis the device does not report for this source, which lets the fallback
     * chain below move on.
     */
    private static float readAxis(MotionEvent m, InputDevice input, int axis) {
        if (input.getMotionRange(axis, m.getSource()) != null)
            return m.getAxisValue(axis);
        return 0;
    }

    /**
     * Each direction takes the first non-zero value among stick, hat and second stick, in that
     * order.
     */
    private void handleJoystickMotion(MotionEvent event) {
        InputDevice input = event.getDevice();
        float axisX = readAxis(event, input, MotionEvent.AXIS_X);
        if (axisX == 0) {
            axisX = readAxis(event, input, MotionEvent.AXIS_HAT_X);
        }
        if (axisX == 0) {
            axisX = readAxis(event, input, MotionEvent.AXIS_Z);
        }

        float axisY = readAxis(event, input, MotionEvent.AXIS_Y);
        if (axisY == 0) {
            axisY = readAxis(event, input, MotionEvent.AXIS_HAT_Y);
        }
        if (axisY == 0) {
            axisY = readAxis(event, input, MotionEvent.AXIS_RZ);
        }
        if (game != null) {
            if (game.joystick != null) {
                // Ignore small deflections of the stick
                if (Math.abs(axisX) >= 0.15 || Math.abs(axisY) >= 0.15) {
                    touching = true;
                    Settings.showSpectators = true;
                    // Example: with a screen height of 1080 the scale is 270, so a deflection of
                    // 0.5 moves the joystick by 135.
                    float scale = game.screen.screenHeight / 4;
                    game.joystick.onTouch(axisX * scale, axisY * scale, event.getActionMasked());
                } else {
                    touching = false;
                }
            } else {
                GameActivity activity = GameActivity.instance;
            }
        }
    }

    /**
     * Gamepad moves go to the joystick; any other generic event over the minimap square is
     * consumed, as is every event while no InputSender exists; a primary-button hover exit sends
     * key 1.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
            event.getAction() == MotionEvent.ACTION_MOVE) {
            handleJoystickMotion(event);
            return true;
        }
        if (game != null && game.screen != null && game.screen.minimap != null) {
            float minimapSize = game.screen.minimap.getHeight();
            if (event.getX() < minimapSize && event.getY() < minimapSize) {
                return true;
            }
        }
        int buttons = event.getButtonState();
        InputSender sender = InputSender.getInstance();
        if (sender == null) {
            return true;
        } else if (buttons == MotionEvent.BUTTON_PRIMARY && event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            sender.sendKey(1);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            // The event is changed in place, so a hovering mouse steers through onTouchEvent
            // without a click and then still reaches the default handling.
            event.setAction(MotionEvent.ACTION_MOVE);
            onTouchEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Requires the view to live in a SnakeGameActivity because of the context cast below; any
     * touch that gets past the early checks hides the chat input.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchAction = event.getActionMasked();

        float x;
        float y;

        if (game == null) {
            return true;
        }

        if (Settings.showMinimap && game.joystick == null) {
            return true;
        }

        boolean isMouse = false;
        if ((event.getSource() & (InputDevice.SOURCE_MOUSE)) == InputDevice.SOURCE_MOUSE) {
            isMouse = true;
        }

        ChatPanel drawer = ((SnakeGameActivity) getContext()).getDrawer();
        if (drawer != null) {
            drawer.hideInput();
        }
        x = event.getX();
        y = event.getY();

        if (handleCornerTouch(event, x, y)) {
            return true;
        }
        switch (touchAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                // Lifting the finger moves the pointer back to the game center only when
                // spectators are shown, a setting that joystick movement turns on.
                if (Settings.showSpectators) {
                    game.thread.updateMouse(game.center);
                }
                touching = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                break;

            // These actions are consumed without changing the touching flag.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }

        // Mouse input bypasses the joystick even in minimap mode and sets the pointer directly.
        if (Settings.showMinimap && !isMouse) {
            game.joystick.onTouch(x, y, touchAction);
        } else {
            game.thread.setPosition(x, y);
        }
        touching = true;
        return true;
    }
}
