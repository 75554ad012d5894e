/*
 * Keeps the app's settings in SharedPreferences in step with the static fields of GameSettings.
 * loadSettings reads every stored key into those fields, forces some dependent flags off and
 * copies a few values into the renderer's Settings. saveSettings goes the other way: it takes
 * checkbox and seekbar state from a SettingsActivity plus values already held in GameSettings,
 * writes them through a PreferenceWriter and then calls AppController.initGameData. Both methods
 * must use the same key spellings, because a key written under one name and read under another
 * silently falls back to the in-memory default.
 */
package com.renmenex.blob.Other;

import android.content.SharedPreferences;

import com.renmenex.blob.Activities.SettingsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.render.Settings;
import com.renmenex.blob.game.Cell;

import java.util.Date;

public class SettingsStore {
    /**
     * Most reads pass the field's current value as the fallback, so a missing key leaves the
     * in-memory default untouched and calling this twice gives the same result.
     */
    public static void loadSettings() {

        SharedPreferences prefs = AppController.getPreferences();

        // The player name falls back to the localized default_name string resource rather than to
        // the field's current value.
        GameSettings.playerName = prefs.getString("name", AppController.getAppContext().getResources().getString(R.string.default_name));
        GameSettings.highlightFriends = prefs.getBoolean("highlightFriends", GameSettings.highlightFriends);
        // showNames and newFont use fixed fallbacks (true and false), so a missing key resets them
        // no matter what the field held before.
        GameSettings.showNames = prefs.getBoolean("showNames", true);
        GameSettings.newFont = prefs.getBoolean("newFont", false);
        GameSettings.optimizeNames = prefs.getBoolean("optimizeNames", GameSettings.optimizeNames);
        GameSettings.showGrid = prefs.getBoolean("showGrid", GameSettings.showGrid);
        // Preference keys are case-sensitive: "showMiniMap" here must match the key that
        // saveSettings writes for the same field.
        GameSettings.showMinimap = prefs.getBoolean("showMiniMap", GameSettings.showMinimap);
        GameSettings.showMass = prefs.getBoolean("showMass", GameSettings.showMass);
        GameSettings.advancedMinimap = prefs.getBoolean("advancedMiniMap", GameSettings.advancedMinimap);
        GameSettings.halloweenStuff = prefs.getBoolean("halloweenStuff", GameSettings.halloweenStuff);
        GameSettings.showFriends = prefs.getBoolean("showFriends", GameSettings.showFriends);
        GameSettings.showLeaders = prefs.getBoolean("showLeaders", GameSettings.showLeaders);
        GameSettings.showCellBorder = prefs.getBoolean("showCellBorder", GameSettings.showCellBorder);
        GameSettings.showSkins = prefs.getBoolean("showSkins", GameSettings.showSkins);
        GameSettings.onlyFriendsSkins = prefs.getBoolean("onlyFriendsSkins", GameSettings.onlyFriendsSkins);
        GameSettings.showJoystick = prefs.getBoolean("showJoystick", GameSettings.showJoystick);
        GameSettings.stopOnRelease = prefs.getBoolean("stopOnRelease", GameSettings.stopOnRelease);
        GameSettings.specMode = prefs.getBoolean("specMode", GameSettings.specMode);
        // The stored key is "darkTheme" while the field is darkMode.
        GameSettings.darkMode = prefs.getBoolean("darkTheme", GameSettings.darkMode);
        // The inner assignment loads leftHandControl first (buttons on the left, so rightSide is its
        // negation), and that value becomes the default for swapButtons when no swapButtons key exists.
        GameSettings.swapButtons = prefs.getBoolean("swapButtons", !(GameSettings.rightSide = !prefs.getBoolean("leftHandControl", !GameSettings.rightSide)));
        GameSettings.vibration = prefs.getBoolean("vibration", GameSettings.vibration);
        GameSettings.showDirectionPointer = prefs.getBoolean("showDirectionPointer", GameSettings.showDirectionPointer);
        GameSettings.floatingDirectionPointer = prefs.getBoolean("floatingDirectionPointer", GameSettings.floatingDirectionPointer);
        GameSettings.directionLines = prefs.getBoolean("directionLines", GameSettings.directionLines);
        // Both skin fields reset when their key is absent: premSkinName to null and skinType to an
        // empty string.
        GameSettings.premSkinName = prefs.getString("premSkinName", null);
        GameSettings.skinType = prefs.getString("skinType", "");
        GameSettings.showChat = prefs.getBoolean("showChat", GameSettings.showChat);
        // The "showMacros" key, written from the macros checkbox, drives extraSplitButtons.
        GameSettings.extraSplitButtons = prefs.getBoolean("showMacros", GameSettings.extraSplitButtons);
        GameSettings.customTheme = prefs.getBoolean("customTheme", GameSettings.customTheme);
        // Joystick values use keys prefixed with "j"; margin1 is the side margin and margin2 the
        // bottom margin, going by their keys.
        GameSettings.joy.oldType = prefs.getBoolean("joldType", GameSettings.joy.oldType);
        GameSettings.joy.margin1 = prefs.getFloat("jsideMargin", GameSettings.joy.margin1);
        GameSettings.joy.margin2 = prefs.getFloat("jbottomMargin", GameSettings.joy.margin2);
        GameSettings.joy.size = prefs.getFloat("jsize", GameSettings.joy.size);
        // The cam fields are kept under the "macros_" keys and "tripleSplit".
        GameSettings.cam.size = prefs.getFloat("macros_size", GameSettings.cam.size);
        GameSettings.cam.margin = prefs.getFloat("macros_margins", GameSettings.cam.margin);
        GameSettings.cam.tripleSplit = prefs.getBoolean("tripleSplit", GameSettings.cam.tripleSplit);
        GameSettings.eff.opacity = prefs.getFloat("controlsOpacity", GameSettings.eff.opacity);
        GameSettings.eff.buttonsScale = prefs.getFloat("buttonsScale", GameSettings.eff.buttonsScale);
        GameSettings.eff.chatTextSize = prefs.getFloat("chatTextSize", GameSettings.eff.chatTextSize);
        GameSettings.eff.cameraZoom = prefs.getFloat("cameraZoom", GameSettings.eff.cameraZoom);
        GameSettings.eff.sizeAnimSpeed = prefs.getFloat("sizeAnimationSpeed", GameSettings.eff.sizeAnimSpeed);
        GameSettings.eff.liveScore = prefs.getBoolean("liveScore", GameSettings.eff.liveScore);
        GameSettings.eff.showFps = prefs.getBoolean("showFps", GameSettings.eff.showFps);
        GameSettings.eff.inGameZoom = prefs.getBoolean("inGameZoom", GameSettings.eff.inGameZoom);
        GameSettings.eff.showChatSuffix = prefs.getBoolean("showChatSuffix", GameSettings.eff.showChatSuffix);
        // Vibration strengths are stored as floats, unlike the boolean vibration switch.
        GameSettings.eff.deathVibration = prefs.getFloat("deathVibro", GameSettings.eff.deathVibration);
        GameSettings.eff.killVibration = prefs.getFloat("killVibro", GameSettings.eff.killVibration);
        // Only the master switch carries the "notifications." prefix; the three per-event flags
        // use plain keys.
        GameSettings.visibility.enabled = prefs.getBoolean("notifications.enabled", GameSettings.visibility.enabled);
        GameSettings.visibility.joinServer = prefs.getBoolean("joinServer", GameSettings.visibility.joinServer);
        GameSettings.visibility.friendRequest = prefs.getBoolean("friendRequest", GameSettings.visibility.friendRequest);
        GameSettings.visibility.friendAccepted = prefs.getBoolean("friendAccepted", GameSettings.visibility.friendAccepted);

        // With no stored region, the fallback is the current region's toString(), which is then
        // parsed back by Region.fromName; any exception from that parse, such as an unrecognised
        // stored name, sets the region to EU.
        try {
            GameSettings.region = Region.fromName(prefs.getString("region", GameSettings.region.toString()));
        } catch (Exception e) {
            GameSettings.region = Region.EU;
        }

        // Custom background options share the "customBg." key prefix.
        GameSettings.BackgroundOptions.backgroundEnabled = prefs.getBoolean("customBg.enabled", GameSettings.BackgroundOptions.backgroundEnabled);
        GameSettings.BackgroundOptions.backgroundImage = prefs.getString("customBg.file", GameSettings.BackgroundOptions.backgroundImage);
        GameSettings.BackgroundOptions.backgroundRepeat = prefs.getBoolean("customBg.repeat", GameSettings.BackgroundOptions.backgroundRepeat);
        GameSettings.BackgroundOptions.backgroundAlpha = prefs.getFloat("customBg.alpha", GameSettings.BackgroundOptions.backgroundAlpha);
        GameSettings.BackgroundOptions.backgroundHighQuality = prefs.getBoolean("customBg.highQuality", GameSettings.BackgroundOptions.backgroundHighQuality);

        // Custom direction pointer options live under "customDirPointer.", and depthStrength is
        // stored under the ".scale" key.
        GameSettings.DepthOptions.depthEnabled = prefs.getBoolean("customDirPointer.enabled", GameSettings.DepthOptions.depthEnabled);
        GameSettings.DepthOptions.depthImage = prefs.getString("customDirPointer.file", GameSettings.DepthOptions.depthImage);
        GameSettings.DepthOptions.depthRotate = prefs.getBoolean("customDirPointer.rotate", GameSettings.DepthOptions.depthRotate);
        GameSettings.DepthOptions.depthStrength = prefs.getFloat("customDirPointer.scale", GameSettings.DepthOptions.depthStrength);

        // These checks run after the reads so that a stored true is overridden: a feature stays
        // enabled only if it has an image path and customTheme is on. For example,
        // customBg.enabled=true with customTheme=false leaves backgroundEnabled false in memory.
        // Both image paths must be non-null here for isEmpty() to run.
        if (GameSettings.BackgroundOptions.backgroundImage.isEmpty() || !GameSettings.customTheme) GameSettings.BackgroundOptions.backgroundEnabled = false;
        if (GameSettings.DepthOptions.depthImage.isEmpty() || !GameSettings.customTheme) GameSettings.DepthOptions.depthEnabled = false;

        // The direction line width and alpha use the short "dl_" keys.
        GameSettings.eff.directionLinesWidth = prefs.getFloat("dl_width", GameSettings.eff.directionLinesWidth);
        GameSettings.eff.directionLinesAlpha = prefs.getFloat("dl_alpha", GameSettings.eff.directionLinesAlpha);

        // The seasonal event comes from the current date on every load; it is not stored.
        GameSettings.seasonalEvent = new HalloweenHelper().getActiveEvent(new Date(), true);

        // These lines copy GameSettings values into the renderer's Settings in the pairs shown.
        // They change only when this method runs, so they stay out of step with any later edit to
        // the GameSettings fields until the next load.
        Settings.showFood = GameSettings.darkMode;
        Settings.nameKey = GameSettings.playerName;
        Settings.showMass = GameSettings.showMinimap;

    }

    /**
     * The activity's widgets must already be bound, since every cb_ and sb_ field is dereferenced.
     * Checkbox states go straight to storage. Seekbar positions are converted into GameSettings
     * fields first and then stored. The remaining values are copied as they stand in GameSettings.
     */
    public static void saveSettings(SettingsActivity s) {
        PreferenceWriter prefs = new PreferenceWriter(AppController.getPreferences(), "Settings");

        // Checkbox values are written without assigning the matching GameSettings fields here, so
        // those fields pick up the new state from storage on the next loadSettings call.
        prefs.putBoolean("showNames", s.cb_showNames.isChecked());
        // newFont and the joystick and cam values come from GameSettings, not from the activity,
        // so they must be set in memory before this call.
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
        // leftHandControl and swapButtons are stored separately; loadSettings derives rightSide
        // from leftHandControl and uses it as the fallback for swapButtons.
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
        prefs.putFloat("jsideMargin", GameSettings.joy.margin1);
        prefs.putFloat("jbottomMargin", GameSettings.joy.margin2);
        prefs.putFloat("jsize", GameSettings.joy.size);
        prefs.putFloat("macros_size", GameSettings.cam.size);
        prefs.putFloat("macros_margins", GameSettings.cam.margin);
        prefs.putBoolean("tripleSplit", GameSettings.cam.tripleSplit);

        // Progress is shifted by 50 and divided by 100, so the midpoint 50 maps to 0.0, 80 to 0.3
        // and 0 to -0.5. Chat text size adds 50 instead, so 50 maps to 1.0 and 0 to 0.5.
        GameSettings.eff.opacity = (s.sb_opacity.getProgress() - 50) / 100f;
        GameSettings.eff.buttonsScale = (s.sb_btns_scale.getProgress() - 50) / 100f;
        GameSettings.eff.chatTextSize = (s.sb_chat_text_size.getProgress() + 50) / 100f;
        GameSettings.eff.cameraZoom = (s.sb_camera_zoom.getProgress() - 50) / 100f;

        // The new speed is compared with the current one first, so Cell.resetBaseScale runs only
        // when the slider actually moved. An unchanged progress gives exactly the same float, so
        // the != test is reliable.
        float sizeAnimSpeed = (s.sb_size_anim_speed.getProgress() - 50) / 100f;
        if (sizeAnimSpeed != GameSettings.eff.sizeAnimSpeed) {
            GameSettings.eff.sizeAnimSpeed = sizeAnimSpeed;
            Cell.resetBaseScale();
        }

        // These four values were assigned to GameSettings just above, so memory and storage now
        // hold the same numbers.
        prefs.putFloat("controlsOpacity", GameSettings.eff.opacity);
        prefs.putFloat("buttonsScale", GameSettings.eff.buttonsScale);
        prefs.putFloat("chatTextSize", GameSettings.eff.chatTextSize);
        prefs.putFloat("cameraZoom", GameSettings.eff.cameraZoom);

        prefs.putFloat("moveAnimationSpeed", GameSettings.eff.moveAnimationSpeed);
        prefs.putFloat("sizeAnimationSpeed", GameSettings.eff.sizeAnimSpeed);
        prefs.putFloat("deathVibro", GameSettings.eff.deathVibration);
        prefs.putFloat("killVibro", GameSettings.eff.killVibration);
        prefs.putBoolean("liveScore", s.cb_liveScore.isChecked());
        prefs.putBoolean("showFps", s.cb_showFps.isChecked());
        prefs.putBoolean("inGameZoom", s.cb_inGameZoom.isChecked());
        prefs.putBoolean("showChatSuffix", s.cb_showChatSuffix.isChecked());
        // The master notification switch comes from its checkbox, while the three per-event flags
        // are written as currently held in GameSettings.
        prefs.putBoolean("notifications.enabled", s.cb_notifications.isChecked());
        prefs.putBoolean("joinServer", GameSettings.visibility.joinServer);
        prefs.putBoolean("friendRequest", GameSettings.visibility.friendRequest);
        prefs.putBoolean("friendAccepted", GameSettings.visibility.friendAccepted);
        // The enabled flags are saved as held in memory, which may be the false that loadSettings
        // forced when an image path was empty or customTheme was off.
        prefs.putBoolean("customBg.enabled", GameSettings.BackgroundOptions.backgroundEnabled);
        prefs.putString("customBg.file", GameSettings.BackgroundOptions.backgroundImage);
        prefs.putBoolean("customBg.repeat", GameSettings.BackgroundOptions.backgroundRepeat);
        prefs.putFloat("customBg.alpha", GameSettings.BackgroundOptions.backgroundAlpha);
        prefs.putBoolean("customBg.highQuality", GameSettings.BackgroundOptions.backgroundHighQuality);
        prefs.putBoolean("customDirPointer.enabled", GameSettings.DepthOptions.depthEnabled);
        prefs.putString("customDirPointer.file", GameSettings.DepthOptions.depthImage);
        prefs.putBoolean("customDirPointer.rotate", GameSettings.DepthOptions.depthRotate);
        prefs.putFloat("customDirPointer.scale", GameSettings.DepthOptions.depthStrength);
        prefs.putFloat("dl_width", GameSettings.eff.directionLinesWidth);
        prefs.putFloat("dl_alpha", GameSettings.eff.directionLinesAlpha);
        prefs.save();

        AppController.initGameData();
    }
}
