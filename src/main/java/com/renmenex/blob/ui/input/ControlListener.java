/*
 * Maps keyboard, gamepad, touch and click input on the game screen to InputSender actions
 * (numbered keys, a sprint flag and pointer positions), and copies checkbox states into
 * GameSettings. GameSettings.swapButtons, read on every event, decides which of the throw and
 * split controls sprints and which splits. InputSender.getInstance() is fetched per event and may
 * be null; then onClick, onKeyUp and the touch paths do nothing, and onKeyDown runs only its back
 * and chat-menu branches. Sprint turns on with a key or touch down and off only with the matching
 * key up or touch up or cancel.
 */
package com.renmenex.blob.ui.input;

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
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.callbacks.ActivityContext;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.game.InputSender;

public class ControlListener implements View.OnLongClickListener, View.OnClickListener {

    private final ActivityContext activity;
    /**
     * Sampled once in the constructor and never updated here, so a changed setting applies only to
     * a new listener.
     */
    private boolean autoSplitEnabled;

    public ControlListener(final ActivityContext activity) {
        this.activity = activity;
        autoSplitEnabled = Analytics.isAutoSplitEnabled();
    }

    /**
     * Presses or releases the sprint flag for a mouse's back button; while the player has no own
     * cells it also re-applies the activity's current skin index.
     */
    public void setActionHeld(boolean b) {
        InputSender sender = InputSender.getInstance();
        if (sender != null) {
            sender.setSprint(b);
        }
        if (WorldClient.getInstance().hasNoOwnCells()) {
            activity.setSkinIndex(activity.getSkinIndex());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_MODE || keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_BUTTON_10) {
            // Only a source equal to SOURCE_MOUSE holds sprint; any other source re-applies the
            // skin index unless the activity is finishing. Either way the key is consumed, so it
            // never reaches the system from here.
            if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                setActionHeld(true);
                return true;
            } else {
                if (!activity.isFinishing()) {
                    activity.setSkinIndex(activity.getSkinIndex());
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_SELECT || keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_BUTTON_16) {
            // There is no return here: these keys go on to the mapping below, match no case there
            // and end up consumed.
            activity.getDrawer().showChatMenu(activity.findViewById(R.id.chat_menu_icon));
        }

        InputSender sender = InputSender.getInstance();
        // While no sender exists, every key but the volume keys is consumed; those go on to the
        // system.
        if (sender == null) {
            return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
        }

        // The activity's size, used to aim the pointer from the number and D-pad keys.
        float maxX = (float) activity.getWidth();
        float maxY = (float) activity.getHeight();
        float midX = maxX / 2;
        float midY = maxY / 2;

        switch (keyCode) {
            case KeyEvent.KEYCODE_D:
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BUTTON_3:
                sender.sendKey(2);
                return true;
            case KeyEvent.KEYCODE_E:
                sender.sendKey(5);
                return true;
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_S:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_5:
            case KeyEvent.KEYCODE_BUTTON_6:
                sender.sendKey(7);
                return true;
            case KeyEvent.KEYCODE_R:
            case KeyEvent.KEYCODE_BUTTON_L1:
                sender.sendKey(6);
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // Acts as a click on the menu layout's first child, so what Enter does depends on
                // that view's id in onClick.
                onClick(activity.getDrawer().getMenuLayout().getChildAt(0));
                return true;
            // Sprint keys; these send a split instead when the buttons are swapped
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_8:
                if (GameSettings.swapButtons) {
                    sender.sendKey(1);
                } else {
                    sender.setSprint(true);
                }
                return true;
            // Split keys; these start sprinting instead when the buttons are swapped
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_4:
            case KeyEvent.KEYCODE_BUTTON_7:
                if (GameSettings.swapButtons) {
                    sender.setSprint(true);
                } else {
                    sender.sendKey(1);
                }
                return true;
            case KeyEvent.KEYCODE_T:
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_1:
                // Same choice as the btn_split_max button: key 3 with triple split on, 4
                // otherwise.
                if (GameSettings.Macro.tripleSplit) {
                    sender.sendKey(3);
                } else {
                    sender.sendKey(4);
                }
                return true;
            case KeyEvent.KEYCODE_1:
                // The number keys aim like a numeric keypad; on a 1080 by 1920 screen key 1 sets
                // (270, 480) and key 9 sets (810, 1440), while keys 2, 4, 6, 8 and the D-pad aim
                // at the edge midpoints.
                sender.setPosition(maxX * 0.25F, maxY * 0.25F);
                return true;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_DPAD_UP:
                sender.setPosition(midX, 0);
                return true;
            case KeyEvent.KEYCODE_3:
                sender.setPosition(maxX * 0.75F, maxY * 0.25F);
                return true;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                sender.setPosition(0, midY);
                return true;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                sender.setPosition(maxX, midY);
                return true;
            case KeyEvent.KEYCODE_7:
                sender.setPosition(maxX * 0.25F, maxY * 0.75F);
                return true;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                sender.setPosition(midX, maxY);
                return true;
            case KeyEvent.KEYCODE_9:
                sender.setPosition(maxX * 0.75F, maxY * 0.75F);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys act as game keys 5 and 6 only in TV, keyboard or gamepad mode;
                // otherwise returning false lets the system change the volume.
                if (AppController.tvMode || AppController.keyboardMode || AppController.gamepadMode) {
                    sender.sendKey(5);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppController.tvMode || AppController.keyboardMode || AppController.gamepadMode) {
                    sender.sendKey(6);
                    return true;
                }
                return false;
        }
        // Any key not listed above is consumed without an action.
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The sprint-key group releases sprint here whatever the swap setting, the split-key
        // group only while the buttons are swapped (it sprints then, see onKeyDown).
        switch (keyCode) {
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_4:
            case KeyEvent.KEYCODE_BUTTON_7:
                if (!GameSettings.swapButtons) {
                    break;
                }
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_W:
            case KeyEvent.KEYCODE_BUTTON_C:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_2:
            case KeyEvent.KEYCODE_BUTTON_8:
                InputSender sender = InputSender.getInstance();
                if (sender == null) {
                    return true;
                }
                sender.setSprint(false);
                break;

            case KeyEvent.KEYCODE_BACK:
                // Only KEYCODE_BACK from a mouse releases the hold set in onKeyDown.
                if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                    setActionHeld(false);
                }
                break;
        }
        // Every key up is consumed, including when the sprint case finds no sender.
        return true;
    }

    public void handleTouchAction(int pointerId) {
        InputSender sender = InputSender.getInstance();
        if (sender == null) {
            return;
        }
        // Receives the full getAction() value. ACTION_BUTTON_PRESS is treated like a touch down.
        switch (pointerId) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                sender.setSprint(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sender.setSprint(false);
                break;
        }
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable d = v.getBackground();
            int action = event.getAction();
            // Because && binds tighter than ||, the throw button drives sprint when unswapped and
            // the split button when swapped; this runs before the null check below, which
            // handleTouchAction repeats itself.
            if (!GameSettings.swapButtons && v.getId() == R.id.btn_throw || GameSettings.swapButtons && v.getId() == R.id.btn_split) {
                handleTouchAction(action);
            }
            InputSender sender = InputSender.getInstance();
            if (sender == null) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_BUTTON_PRESS:
                    // A translucent overlay, white in dark mode and black otherwise, tints the
                    // button while it is held; returning false leaves the event to the view, so
                    // its click and long-click listeners still fire.
                    d.setColorFilter((GameSettings.darkMode ? 0x20FFFFFF : 0x20000000), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    d.clearColorFilter();
                    v.invalidate();
                    // With auto split on, releasing or cancelling a button also sends its key;
                    // throw splits only when swapped, because unswapped it is the sprint control.
                    if (autoSplitEnabled) {
                        switch (v.getId()) {
                            case R.id.btn_throw:
                                if (GameSettings.swapButtons) {
                                    sender.sendKey(1);
                                }
                                break;
                            case R.id.btn_split:
                                sender.sendKey(1);
                                break;
                            case R.id.btn_split_double:
                                sender.sendKey(2);
                                break;
                            case R.id.btn_split_max:
                                sender.sendKey(4);
                                break;
                            case R.id.btn_minion_stop:
                                sender.sendKey(7);
                                break;
                        }
                    }
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        InputSender sender = InputSender.getInstance();
        // Without a sender every click is ignored, checkboxes included, so GameSettings keeps its
        // old values.
        if (sender == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_kill:
                activity.getDrawer().sendCommand("/kill");
                break;
            case R.id.btn_info:
                activity.getDrawer().sendCommand("/info");
                break;
            case R.id.chat_empty_click_view:
                activity.getDrawer().hideInput();
                break;
            case R.id.chat_menu_icon:
            case R.id.tv_score:
                activity.getDrawer().showChatMenu(v);
                break;
            case R.id.btn_throw:
                // With sound on, the throw button sends key -1; otherwise it splits only when
                // swapped, since unswapped its sprint comes from the touch listener.
                if (activity.isSoundOn()) {
                    sender.sendKey(-1);
                } else if (GameSettings.swapButtons) {
                    sender.sendKey(1);
                }
                break;
            case R.id.btn_split:
                // When swapped, the split button is the sprint control, so its click sends
                // nothing.
                if (!GameSettings.swapButtons) {
                    sender.sendKey(1);
                }
                break;
            case R.id.btn_split_double:
                sender.sendKey(2);
                break;
            case R.id.btn_split_max:
                if (GameSettings.Macro.tripleSplit) {
                    sender.sendKey(3);
                } else {
                    sender.sendKey(4);
                }
                break;
            case R.id.btn_minion_stop:
                sender.sendKey(7);
                break;
            case R.id.cb_showAllUsers:
                // Each checkbox writes its new checked state straight into the matching
                // GameSettings field.
                GameSettings.DisplayOptions.showAllUsers = ((CheckBox) v).isChecked();
                break;
            case R.id.cb_showNames:
                GameSettings.showNames = ((CheckBox) v).isChecked();
                break;
            case R.id.cb_showSkins:
                GameSettings.showSkins = ((CheckBox) v).isChecked();
                break;
            case R.id.cb_optimizeNames:
                GameSettings.optimizeNames = ((CheckBox) v).isChecked();
                break;
            case R.id.cb_showGrid:
                GameSettings.showGrid = ((CheckBox) v).isChecked();
                break;
            case R.id.cb_showViruses:
                GameSettings.DisplayOptions.showViruses = ((CheckBox) v).isChecked();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks every long click as handled, so a long press on the kill button
        // hides the debug view without also sending /kill.
        if (v.getId() == R.id.btn_kill) {
            (activity.findViewById(R.id.debug_checkers)).setVisibility(View.GONE);
        }
        return true;
    }
}
