package com.renmenex.blob.Other;

import android.content.SharedPreferences;

import com.renmenex.blob.Activities.SettingsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.game.Cell;

import java.util.Date;

/**
 * Persists the game settings in shared preferences and loads them back into the static
 * GameSettings fields.
 */
public class SettingsStore {
    /**
     * Most reads fall back to the field's current value, so a key that was never stored keeps the
     * built-in default.
     */
    public static void loadSettings() {

        SharedPreferences prefs = AppController.getPreferences();

        // With no stored name, the localized default name resource is used.
        GameSettings.playerName = prefs.getString("name", AppController.getAppContext().getResources().getString(R.string.default_name));
        GameSettings.highlightFriends = prefs.getBoolean("highlightFriends", GameSettings.highlightFriends);
        // These two use fixed defaults instead of the current field, so a reload without stored
        // keys resets them to true and false.
        GameSettings.showNames = prefs.getBoolean("showNames", true);
        GameSettings.newFont = prefs.getBoolean("newFont", false);
        GameSettings.optimizeNames = prefs.getBoolean("optimizeNames", GameSettings.optimizeNames);
        GameSettings.showGrid = prefs.getBoolean("showGrid", GameSettings.showGrid);
        GameSettings.showMiniMap = prefs.getBoolean("showMiniMap", GameSettings.showMiniMap);
        GameSettings.advancedMiniMap = prefs.getBoolean("advancedMiniMap", GameSettings.advancedMiniMap);
        GameSettings.halloweenStuff = prefs.getBoolean("halloweenStuff", GameSettings.halloweenStuff);
        GameSettings.showFriends = prefs.getBoolean("showFriends", GameSettings.showFriends);
        GameSettings.showLeaders = prefs.getBoolean("showLeaders", GameSettings.showLeaders);
        GameSettings.showCellBorder = prefs.getBoolean("showCellBorder", GameSettings.showCellBorder);
        GameSettings.showSkins = prefs.getBoolean("showSkins", GameSettings.showSkins);
        GameSettings.onlyFriendsSkins = prefs.getBoolean("onlyFriendsSkins", GameSettings.onlyFriendsSkins);
        GameSettings.showJoystick = prefs.getBoolean("showJoystick", GameSettings.showJoystick);
        GameSettings.stopOnRelease = prefs.getBoolean("stopOnRelease", GameSettings.stopOnRelease);
        GameSettings.specMode = prefs.getBoolean("specMode", GameSettings.specMode);
        GameSettings.darkTheme = prefs.getBoolean("darkTheme", GameSettings.darkTheme);
        // The inner assignment loads leftHandControl first, and that value becomes the default for
        // swapButtons when no swapButtons key exists.
        GameSettings.swapButtons = prefs.getBoolean("swapButtons", GameSettings.leftHandControl = prefs.getBoolean("leftHandControl", GameSettings.leftHandControl));
        GameSettings.vibration = prefs.getBoolean("vibration", GameSettings.vibration);
        GameSettings.showDirectionPointer = prefs.getBoolean("showDirectionPointer", GameSettings.showDirectionPointer);
        GameSettings.floatingDirectionPointer = prefs.getBoolean("floatingDirectionPointer", GameSettings.floatingDirectionPointer);
        GameSettings.directionLines = prefs.getBoolean("directionLines", GameSettings.directionLines);
        // premSkinName stays null when nothing is stored, so readers must handle null.
        GameSettings.premSkinName = prefs.getString("premSkinName", null);
        GameSettings.skinType = prefs.getString("skinType", "");
        GameSettings.showChat = prefs.getBoolean("showChat", GameSettings.showChat);
        GameSettings.showMacros = prefs.getBoolean("showMacros", GameSettings.showMacros);
        GameSettings.customTheme = prefs.getBoolean("customTheme", GameSettings.customTheme);
        GameSettings.joy.oldType = prefs.getBoolean("joldType", GameSettings.joy.oldType);
        GameSettings.joy.sideMargin = prefs.getFloat("jsideMargin", GameSettings.joy.sideMargin);
        GameSettings.joy.bottomMargin = prefs.getFloat("jbottomMargin", GameSettings.joy.bottomMargin);
        GameSettings.joy.size = prefs.getFloat("jsize", GameSettings.joy.size);
        GameSettings.cam.size = prefs.getFloat("macros_size", GameSettings.cam.size);
        GameSettings.cam.margins = prefs.getFloat("macros_margins", GameSettings.cam.margins);
        GameSettings.cam.tripleSplit = prefs.getBoolean("tripleSplit", GameSettings.cam.tripleSplit);
        GameSettings.eff.controlsOpacity = prefs.getFloat("controlsOpacity", GameSettings.eff.controlsOpacity);
        GameSettings.eff.buttonsScale = prefs.getFloat("buttonsScale", GameSettings.eff.buttonsScale);
        GameSettings.eff.chatTextSize = prefs.getFloat("chatTextSize", GameSettings.eff.chatTextSize);
        GameSettings.eff.cameraZoom = prefs.getFloat("cameraZoom", GameSettings.eff.cameraZoom);
        GameSettings.eff.sizeAnimationSpeed = prefs.getFloat("sizeAnimationSpeed", GameSettings.eff.sizeAnimationSpeed);
        GameSettings.eff.liveScore = prefs.getBoolean("liveScore", GameSettings.eff.liveScore);
        GameSettings.eff.showFps = prefs.getBoolean("showFps", GameSettings.eff.showFps);
        GameSettings.eff.inGameZoom = prefs.getBoolean("inGameZoom", GameSettings.eff.inGameZoom);
        GameSettings.eff.showChatSuffix = prefs.getBoolean("showChatSuffix", GameSettings.eff.showChatSuffix);
        GameSettings.eff.deathVibro = prefs.getFloat("deathVibro", GameSettings.eff.deathVibro);
        GameSettings.eff.killVibro = prefs.getFloat("killVibro", GameSettings.eff.killVibro);
        GameSettings.visibility.enabled = prefs.getBoolean("notifications.enabled", GameSettings.visibility.enabled);
        GameSettings.visibility.joinServer = prefs.getBoolean("joinServer", GameSettings.visibility.joinServer);
        GameSettings.visibility.friendRequest = prefs.getBoolean("friendRequest", GameSettings.visibility.friendRequest);
        GameSettings.visibility.friendAccepted = prefs.getBoolean("friendAccepted", GameSettings.visibility.friendAccepted);

        try {
            // The current region's name is the default. Any exception from parsing a stored name
            // falls back to Region.EU.
            GameSettings.region = Region.fromName(prefs.getString("region", GameSettings.region.toString()));
        } catch (Exception e) {
            GameSettings.region = Region.EU;
        }

        GameSettings.bg.enabled = prefs.getBoolean("customBg.enabled", GameSettings.bg.enabled);
        GameSettings.bg.file = prefs.getString("customBg.file", GameSettings.bg.file);
        GameSettings.bg.repeat = prefs.getBoolean("customBg.repeat", GameSettings.bg.repeat);
        GameSettings.bg.alpha = prefs.getFloat("customBg.alpha", GameSettings.bg.alpha);
        GameSettings.bg.highQuality = prefs.getBoolean("customBg.highQuality", GameSettings.bg.highQuality);

        GameSettings.depth.enabled = prefs.getBoolean("customDirPointer.enabled", GameSettings.depth.enabled);
        GameSettings.depth.file = prefs.getString("customDirPointer.file", GameSettings.depth.file);
        GameSettings.depth.rotate = prefs.getBoolean("customDirPointer.rotate", GameSettings.depth.rotate);
        GameSettings.depth.scale = prefs.getFloat("customDirPointer.scale", GameSettings.depth.scale);

        // These checks must run after the file and customTheme keys are loaded. A custom
        // background or pointer is turned off when its file is empty or custom themes are off,
        // even if its enabled key was true.
        if (GameSettings.bg.file.isEmpty() || !GameSettings.customTheme) GameSettings.bg.enabled = false;
        if (GameSettings.depth.file.isEmpty() || !GameSettings.customTheme) GameSettings.depth.enabled = false;

        GameSettings.eff.directionLineWidth = prefs.getFloat("dl_width", GameSettings.eff.directionLineWidth);
        GameSettings.eff.directionLineAlpha = prefs.getFloat("dl_alpha", GameSettings.eff.directionLineAlpha);

        // The active event is recomputed from the current date on every load, not read from
        // preferences.
        GameSettings.activeEvent = new HalloweenHelper().getActiveEvent(new Date(), true);

        // These copy loaded values into the render Settings. They must stay after all the loads
        // above, or they would pick up stale values.
        Settings.showFood = GameSettings.darkTheme;
        Settings.nameKey = GameSettings.playerName;
        Settings.showMass = GameSettings.showMiniMap;

    }

    /**
     * Checkbox values come from the activity's widgets. Joystick, macro, notification-type,
     * background and pointer values come straight from GameSettings, so those must already be
     * updated before this call. This method does not write name, region, skin or specMode.
     */
    public static void saveSettings(SettingsActivity s) {
        PreferenceWriter prefs = new PreferenceWriter(AppController.getPreferences(), "Settings");

        prefs.putBoolean("showNames", s.cb_showNames.isChecked());
        prefs.putBoolean("newFont", GameSettings.newFont);
        prefs.putBoolean("optimizeNames", s.cb_optimizeNames.isChecked());
        prefs.putBoolean("showMass", s.cb_showMass.isChecked());
        prefs.putBoolean("showGrid", s.cb_showGrid.isChecked());
        prefs.putBoolean("showMiniMap", s.cb_showMinimap.isChecked());
        prefs.putBoolean("advancedMiniMap", s.cb_advancedMinimap.isChecked());
        prefs.putBoolean("halloweenStuff", s.cb_halloweenStuff.isChecked());
        prefs.putBoolean("showLeaders", s.cb_showLeaders.isChecked());
        prefs.putBoolean("showCellBorder", s.cb_showCellBorder.isChecked());
        prefs.putBoolean("showSkins", s.cb_showSkins.isChecked());
        prefs.putBoolean("onlyFriendsSkins", s.cb_onlyFriendsSkins.isChecked());
        prefs.putBoolean("showJoystick", s.cb_showJoystick.isChecked());
        prefs.putBoolean("stopOnRelease", s.cb_stopOnRelease.isChecked());
        prefs.putBoolean("darkTheme", s.cb_darkTheme.isChecked());
        prefs.putBoolean("leftHandControl", s.cb_left_hand_control.isChecked());
        prefs.putBoolean("swapButtons", s.cb_swap_buttons.isChecked());
        prefs.putBoolean("vibration", s.cb_vibration.isChecked());
        prefs.putBoolean("showDirectionPointer", s.cb_showDirectionPointer.isChecked());
        prefs.putBoolean("floatingDirectionPointer", s.cb_floatingDirectionPointer.isChecked());
        prefs.putBoolean("directionLines", s.cb_directionLines.isChecked());
        prefs.putBoolean("showChat", s.cb_showChat.isChecked());
        prefs.putBoolean("showMacros", s.cb_macros.isChecked());
        prefs.putBoolean("customTheme", s.cb_custom_theme.isChecked());
        prefs.putBoolean("joldType", GameSettings.joy.oldType);
        prefs.putFloat("jsideMargin", GameSettings.joy.sideMargin);
        prefs.putFloat("jbottomMargin", GameSettings.joy.bottomMargin);
        prefs.putFloat("jsize", GameSettings.joy.size);
        prefs.putFloat("macros_size", GameSettings.cam.size);
        prefs.putFloat("macros_margins", GameSettings.cam.margins);
        prefs.putBoolean("tripleSplit", GameSettings.cam.tripleSplit);

        // Slider progress maps to (progress - 50) / 100. For example, progress 80 gives 0.3 and
        // progress 0 gives -0.5.
        GameSettings.eff.controlsOpacity = (s.sb_opacity.getProgress() - 50) / 100f;
        GameSettings.eff.buttonsScale = (s.sb_btns_scale.getProgress() - 50) / 100f;
        // Chat text size is shifted the other way: progress 50 gives 1.0.
        GameSettings.eff.chatTextSize = (s.sb_chat_text_size.getProgress() + 50) / 100f;
        GameSettings.eff.cameraZoom = (s.sb_camera_zoom.getProgress() - 50) / 100f;

        float sizeAnimSpeed = (s.sb_size_anim_speed.getProgress() - 50) / 100f;
        // Base scale is reset only when the speed actually changes, so saving with the slider
        // untouched leaves cells as they are.
        if (sizeAnimSpeed != GameSettings.eff.sizeAnimationSpeed) {
            GameSettings.eff.sizeAnimationSpeed = sizeAnimSpeed;
            Cell.resetBaseScale();
        }

        // These writes follow the assignments above, so the freshly computed values are what get
        // stored.
        prefs.putFloat("controlsOpacity", GameSettings.eff.controlsOpacity);
        prefs.putFloat("buttonsScale", GameSettings.eff.buttonsScale);
        prefs.putFloat("chatTextSize", GameSettings.eff.chatTextSize);
        prefs.putFloat("cameraZoom", GameSettings.eff.cameraZoom);

        prefs.putFloat("moveAnimationSpeed", GameSettings.eff.moveAnimationSpeed);
        prefs.putFloat("sizeAnimationSpeed", GameSettings.eff.sizeAnimationSpeed);
        prefs.putFloat("deathVibro", GameSettings.eff.deathVibro);
        prefs.putFloat("killVibro", GameSettings.eff.killVibro);
        prefs.putBoolean("liveScore", s.cb_liveScore.isChecked());
        prefs.putBoolean("showFps", s.cb_showFps.isChecked());
        prefs.putBoolean("inGameZoom", s.cb_inGameZoom.isChecked());
        prefs.putBoolean("showChatSuffix", s.cb_showChatSuffix.isChecked());
        prefs.putBoolean("notifications.enabled", s.cb_notifications.isChecked());
        prefs.putBoolean("joinServer", GameSettings.visibility.joinServer);
        prefs.putBoolean("friendRequest", GameSettings.visibility.friendRequest);
        prefs.putBoolean("friendAccepted", GameSettings.visibility.friendAccepted);
        prefs.putBoolean("customBg.enabled", GameSettings.bg.enabled);
        prefs.putString("customBg.file", GameSettings.bg.file);
        prefs.putBoolean("customBg.repeat", GameSettings.bg.repeat);
        prefs.putFloat("customBg.alpha", GameSettings.bg.alpha);
        prefs.putBoolean("customBg.highQuality", GameSettings.bg.highQuality);
        prefs.putBoolean("customDirPointer.enabled", GameSettings.depth.enabled);
        prefs.putString("customDirPointer.file", GameSettings.depth.file);
        prefs.putBoolean("customDirPointer.rotate", GameSettings.depth.rotate);
        prefs.putFloat("customDirPointer.scale", GameSettings.depth.scale);
        prefs.putFloat("dl_width", GameSettings.eff.directionLineWidth);
        prefs.putFloat("dl_alpha", GameSettings.eff.directionLineAlpha);
        // Nothing above is written until save is called. initGameData runs only after that.
        prefs.save();

        AppController.initGameData();
    }
}
