package com.renmenex.blob.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renmenex.blob.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    public SettingsActivity_ViewBinding(SettingsActivity activity, View view) {
        activity.btnRegion = Utils.findRequiredViewAsType(view, R.id.btn_region, "field 'btnRegion'", Button.class);
        activity.cb_vibration = Utils.findRequiredViewAsType(view, R.id.cb_vibration, "field 'cb_vibration'", CheckBox.class);
        activity.cb_darkTheme = Utils.findRequiredViewAsType(view, R.id.cb_darkTheme, "field 'cb_darkTheme'", CheckBox.class);
        activity.cb_showDirectionPointer = Utils.findRequiredViewAsType(view, R.id.cb_showDirectionPointer, "field 'cb_showDirectionPointer'", CheckBox.class);
        activity.cb_floatingDirectionPointer = Utils.findRequiredViewAsType(view, R.id.cb_floatingDirectionPointer, "field 'cb_floatingDirectionPointer'", CheckBox.class);
        activity.cb_advancedMinimap = Utils.findRequiredViewAsType(view, R.id.cb_advancedMinimap, "field 'cb_advancedMinimap'", CheckBox.class);
        activity.cb_liveScore = Utils.findRequiredViewAsType(view, R.id.cb_liveScore, "field 'cb_liveScore'", CheckBox.class);
        activity.cb_showNames = Utils.findRequiredViewAsType(view, R.id.cb_showNames, "field 'cb_showNames'", CheckBox.class);
        activity.cb_showChat = Utils.findRequiredViewAsType(view, R.id.cb_showChat, "field 'cb_showChat'", CheckBox.class);
        activity.cb_onlyFriendsSkins = Utils.findRequiredViewAsType(view, R.id.cb_onlyFriendsSkins, "field 'cb_onlyFriendsSkins'", CheckBox.class);
        activity.cb_showLeaders = Utils.findRequiredViewAsType(view, R.id.cb_showLeaders, "field 'cb_showLeaders'", CheckBox.class);
        activity.cb_inGameZoom = Utils.findRequiredViewAsType(view, R.id.cb_inGameZoom, "field 'cb_inGameZoom'", CheckBox.class);
        activity.cb_showJoystick = Utils.findRequiredViewAsType(view, R.id.cb_showJoystick, "field 'cb_showJoystick'", CheckBox.class);
        activity.cb_directionLines = Utils.findRequiredViewAsType(view, R.id.cb_directionLines, "field 'cb_directionLines'", CheckBox.class);
        activity.cb_left_hand_control = Utils.findRequiredViewAsType(view, R.id.cb_left_hand_control, "field 'cb_left_hand_control'", CheckBox.class);
        activity.cb_optimizeNames = Utils.findRequiredViewAsType(view, R.id.cb_optimizeNames, "field 'cb_optimizeNames'", CheckBox.class);
        activity.sb_opacity = Utils.findRequiredViewAsType(view, R.id.sb_opacity, "field 'sb_opacity'", SeekBar.class);
        activity.cb_showMass = Utils.findRequiredViewAsType(view, R.id.cb_showMass, "field 'cb_showMass'", CheckBox.class);
        activity.cb_showSkins = Utils.findRequiredViewAsType(view, R.id.cb_showSkins, "field 'cb_showSkins'", CheckBox.class);
        activity.cb_showFps = Utils.findRequiredViewAsType(view, R.id.cb_showFps, "field 'cb_showFps'", CheckBox.class);
        activity.cb_showGrid = Utils.findRequiredViewAsType(view, R.id.cb_showGrid, "field 'cb_showGrid'", CheckBox.class);
        activity.cb_showCellBorder = Utils.findRequiredViewAsType(view, R.id.cb_showCellBorder, "field 'cb_showCellBorder'", CheckBox.class);
        activity.sb_camera_zoom = Utils.findRequiredViewAsType(view, R.id.sb_camera_zoom, "field 'sb_camera_zoom'", SeekBar.class);
        activity.cb_notifications = Utils.findRequiredViewAsType(view, R.id.cb_notifications, "field 'cb_notifications'", CheckBox.class);
        activity.cb_stopOnRelease = Utils.findRequiredViewAsType(view, R.id.cb_stopOnRelease, "field 'cb_stopOnRelease'", CheckBox.class);
        activity.cb_macros = Utils.findRequiredViewAsType(view, R.id.cb_macros, "field 'cb_macros'", CheckBox.class);
        activity.cb_swap_buttons = Utils.findRequiredViewAsType(view, R.id.cb_swap_buttons, "field 'cb_swap_buttons'", CheckBox.class);
        activity.sb_btns_scale = Utils.findRequiredViewAsType(view, R.id.sb_btns_scale, "field 'sb_btns_scale'", SeekBar.class);
        activity.sb_chat_text_size = Utils.findRequiredViewAsType(view, R.id.sb_chat_text_size, "field 'sb_chat_text_size'", SeekBar.class);
        activity.cb_showMinimap = Utils.findRequiredViewAsType(view, R.id.cb_showMinimap, "field 'cb_showMinimap'", CheckBox.class);
        activity.cb_custom_theme = Utils.findRequiredViewAsType(view, R.id.cb_custom_theme, "field 'cb_custom_theme'", CheckBox.class);
        activity.cb_showChatSuffix = Utils.findRequiredViewAsType(view, R.id.cb_chat_suffix, "field 'cb_showChatSuffix'", CheckBox.class);
        activity.cb_halloweenStuff = Utils.findRequiredViewAsType(view, R.id.cb_halloweenStuff, "field 'cb_halloweenStuff'", CheckBox.class);
        activity.sb_size_anim_speed = Utils.findRequiredViewAsType(view, R.id.sb_size_anim_speed, "field 'sb_size_anim_speed'", SeekBar.class);
        activity.ll_checkers = Utils.findRequiredViewAsType(view, R.id.ll_checkers, "field 'll_checkers'", LinearLayout.class);
        activity.ll_more_settings = Utils.findRequiredViewAsType(view, R.id.ll_more_settings, "field 'll_more_settings'", LinearLayout.class);
    }

    @Override
    public void unbind() {
    }
}
