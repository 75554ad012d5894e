/*
 * Turns touches, clicks and hardware keys into game commands sent through the InputSender
 * singleton, which each input path looks up fresh and skips while it is null. Button touches go
 * through touchListener, which dispatches by view id and tints the pressed background, while taps
 * on buttons, checkboxes and chat views reach onClick. Keyboard, gamepad and remote keys map
 * either to numeric key codes or to aiming points derived from the activity's width and height.
 * Held actions come in pairs: a down event starts a boost or spam mode, and the matching up or
 * cancel event ends it.
 */
package com.renmenex.blob.Snake;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.cell.InputSender;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.callbacks.ActivityContext;

public class SnakeInputHandler implements View.OnLongClickListener, View.OnClickListener {
    private final ActivityContext gameActivity;

    public SnakeInputHandler(ActivityContext gameActivity) {
        this.gameActivity = gameActivity;
    }

    // -5 starts the speed boost, -6 stops it
    private void onSplitTouch(int act) {
        InputSender sender = InputSender.getInstance();
        if(sender==null) return;
        // ACTION_BUTTON_PRESS is handled like a touch down; other actions, such as moves, send
        // nothing.
        switch (act) {
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_DOWN:
                sender.sendKey(-5);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                sender.sendKey(-6);
                break;
            default:
                return;
        }
    }

    /**
     * When SnakeGameManager reports empty, it applies the activity's current skin index again;
     * this part runs even when there is no sender.
     */
    public void sendBoostState(boolean pressed) {
        InputSender sender = InputSender.getInstance();
        if (sender != null)
            sender.sendKey(pressed ? -5 : -6);
        if(SnakeGameManager.getInstance().isEmpty()) {
            gameActivity.setSkinIndex(gameActivity.getSkinIndex());
        }
    }

    /**
     * Returns true for nearly every key so the key counts as consumed. Only the volume keys
     * outside TV and keyboard modes return false, which leaves them to the system.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if(i==KeyEvent.KEYCODE_BACK||
                i==KeyEvent.KEYCODE_ESCAPE||
                i==KeyEvent.KEYCODE_BUTTON_MODE||
                i==KeyEvent.KEYCODE_BUTTON_START||
                i==KeyEvent.KEYCODE_BUTTON_10) {
            // A back press from a mouse starts a held boost; the back case in onKeyUp sends the
            // release.
            if (keyEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                sendBoostState(true);
                return true;
            }
            // From other sources these keys apply the current skin index again, unless the
            // activity is finishing.
            if(!gameActivity.isFinishing())
                gameActivity.setSkinIndex(gameActivity.getSkinIndex());
            return true;
        }
        // The chat-menu keys do not return here, so they still reach the sender lookup and the
        // switch below.
        if(i==KeyEvent.KEYCODE_BUTTON_SELECT||
                i==KeyEvent.KEYCODE_BUTTON_R2||
                i==KeyEvent.KEYCODE_BUTTON_16)
            gameActivity.getDrawer().showChatMenu(gameActivity.findViewById(R.id.chat_menu_icon));
        InputSender sender = InputSender.getInstance();
        if(sender==null) return true;
        // Aim targets are absolute points on the activity's size; on 1920 by 1080, key 1 aims at
        // 480, 270.
        float gw = gameActivity.getWidth(), gh = gameActivity.getHeight();
        switch (i) {
            case KeyEvent.KEYCODE_D:
                sender.sendKey(2);
                return true;
            case KeyEvent.KEYCODE_E:
                sender.sendKey(5);
                return true;
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_8:
            // Each key in this group has a matching release in onKeyUp, so the boost lasts while
            // the key is held.
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                sender.sendKey(-5);
                return true;
            case KeyEvent.KEYCODE_ENTER:
                onClick(gameActivity.findViewById(R.id.chat_menu_icon));
                return true;
            case KeyEvent.KEYCODE_TAB:
                sender.sendKey(7);
                return true;
            // digit keys aim like a numeric keypad around the screen
            case KeyEvent.KEYCODE_1:
                sender.setPosition(gw * 0.25f, gh * 0.25f);
                return true;
            case KeyEvent.KEYCODE_2:
                sender.setPosition(gw / 2, 0);
                return true;
            case KeyEvent.KEYCODE_3:
                sender.setPosition(gw * 0.75f, gh * 0.25f);
                return true;
            case KeyEvent.KEYCODE_4:
                sender.setPosition(0, gh / 2);
                return true;
            case KeyEvent.KEYCODE_6:
                sender.setPosition(gw, gh / 2);
                return true;
            case KeyEvent.KEYCODE_7:
                sender.setPosition(gw * 0.25f, gh * 0.75f);
                return true;
            case KeyEvent.KEYCODE_8:
                sender.setPosition(gw / 2, gh);
                return true;
            case KeyEvent.KEYCODE_9:
                sender.setPosition(gw * 0.75f, gh * 0.75f);
                return true;
            // The d-pad arrows aim at the same edge midpoints as digits 2, 8, 4 and 6.
            case KeyEvent.KEYCODE_DPAD_UP:
                sender.setPosition(gw / 2, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                sender.setPosition(gw / 2, gh);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                sender.setPosition(0, gh / 2);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sender.setPosition(gw, gh / 2);
                return true;
            // The volume keys send game keys only in TV or keyboard mode.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(!AppController.tvMode && !AppController.keyboardMode) {
                    return false;
                }
                sender.sendKey(5);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(!AppController.tvMode && !AppController.keyboardMode) {
                    return false;
                }
                sender.sendKey(6);
                return true;
            case KeyEvent.KEYCODE_R:
                sender.sendKey(6);
                return true;
            case KeyEvent.KEYCODE_S:
                sender.sendKey(7);
                return true;
            case KeyEvent.KEYCODE_T:
                // Makes the same choice as the split-max button in onClick, based on
                // camera.tripleSplit.
                sender.sendKey(GameSettings.camera.tripleSplit ? 3 : 4);
                return true;
        }
        return true;
    }

    /**
     * Only the mouse back key and the boost keys act here, and every key-up is reported as
     * handled.
     */
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        switch(i) {
            case KeyEvent.KEYCODE_BACK:
                if (keyEvent.getSource() == InputDevice.SOURCE_MOUSE) {
                    sendBoostState(false);
                }
                return true;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_8:
                InputSender sender = InputSender.getInstance();
                if(sender==null) return true;
                sender.sendKey(-6);
                return true;
        }
        return true;
    }

    /**
     * Spam mode stays on from press until the finger lifts or the gesture is cancelled.
     */
    public void onThrowTouch(int act) {
        InputSender sender = InputSender.getInstance();
        if(sender==null) return;
        switch (act) {
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_DOWN:
                sender.setSpamMode(true);
                return;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                sender.setSpamMode(false);
                return;
            default:
                return;
        }
    }

    /**
     * Returns false for every action, so the view's own touch handling still runs and a tap can
     * still reach onClick.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Drawable drawable = view.getBackground();
            int act = motionEvent.getAction();
            if (view.getId() == R.id.btn_throw) {
                onThrowTouch(act);
            }
            if (view.getId() == R.id.btn_split) {
                onSplitTouch(act);
            }
            switch (act) {
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_DOWN:
                    // The press tint is a translucent white or black drawn with SRC_ATOP, so it
                    // only shades the button's own pixels.
                    drawable.setColorFilter(GameSettings.darkMode ? 0x20ffffff : 0x20000000, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                    return false;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cleared on cancel as well as up, so a press that is dragged off does not
                    // leave the button tinted.
                    drawable.clearColorFilter();
                    view.invalidate();
                    return false;
                default:
                    return false;
            }
        }
    };

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_kill:
                gameActivity.findViewById(R.id.debug_checkers).setVisibility(View.GONE);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Returning early here means chat, input hiding and the checkbox toggles also do nothing
        // while no InputSender exists.
        InputSender sender = InputSender.getInstance();
        if(sender==null)return;
        switch (view.getId()) {
            case R.id.btn_minion_stop:
                sender.sendKey(7);
                break;
            case R.id.btn_kill:
                gameActivity.getDrawer().sendCommand("/kill");
                break;
            case R.id.btn_info:
                gameActivity.getDrawer().sendCommand("/info");
                break;
            case R.id.btn_split:
                sender.sendKey(1);
                break;
            case R.id.btn_throw:
                // The throw click sends only when the activity reports that sound is on.
                if(gameActivity.isSoundOn())
                    sender.sendKey(-1);
                break;
            case R.id.btn_split_double:
                sender.sendKey(2);
                break;
            case R.id.btn_split_max:
                if(GameSettings.camera.tripleSplit)
                    sender.sendKey(3);
                else sender.sendKey(4);
                break;
            case R.id.tv_score:
            case R.id.chat_menu_icon:
                gameActivity.getDrawer().showChatMenu(view);
                return;
            case R.id.chat_empty_click_view:
                gameActivity.getDrawer().hideInput();
                return;
            case R.id.cb_showSkins:
                // Each checkbox writes its checked state straight into the matching GameSettings
                // flag.
                GameSettings.showSkins = ((CheckBox)view).isChecked();
                break;
            case R.id.cb_showNames:
                GameSettings.showNames = ((CheckBox)view).isChecked();
                break;
            case R.id.cb_showAllUsers:
                GameSettings.theme.showAllUsers = ((CheckBox)view).isChecked();
                break;
            case R.id.cb_showGrid:
                GameSettings.showGrid = ((CheckBox)view).isChecked();
                break;
            case R.id.cb_showViruses:
                GameSettings.theme.showViruses = ((CheckBox)view).isChecked();
                break;
            case R.id.cb_optimizeNames:
                GameSettings.optimizeNames = ((CheckBox)view).isChecked();
                break;
        }
    }
}
