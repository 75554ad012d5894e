/*
 * Tests SettingsStore against the static GameSettings fields. The first test saves from a live
 * SettingsActivity, whose check boxes and seek bar are set directly, plus fields the option
 * dialogs would write. It then overwrites every field to imitate a fresh process and calls
 * loadSettings. Several values are saved under one holder (Joystick, Macro, Notifications) and
 * asserted under another (joystick, camera, VisibilityOptions), so the test checks the names the
 * game reads. The other tests write preferences by key and check the load-time rules for custom
 * backgrounds, unknown regions and a missing name.
 */
package com.renmenex.blob.Other;

import com.renmenex.blob.Activities.SettingsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    /**
     * What the settings screen saves comes back after a restart under the names the menu, the
     * game and the snake mode read.
     */
    @Test
    public void savedSettingsAreWhatTheGameReadsAfterRestart() {
        // A set-up activity is needed so its check boxes and seek bar exist for saveSettings to
        // read.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The inverse of the current value, so the later assert proves the value was stored and
        // not just left as it was.
        boolean dark = !GameSettings.darkMode;
        s.cb_darkTheme.setChecked(dark);
        s.cb_left_hand_control.setChecked(true);
        s.cb_macros.setChecked(true);
        s.cb_showJoystick.setChecked(false);
        s.cb_custom_theme.setChecked(true);
        // After the reload this progress is expected as effects.opacity 0.3.
        s.sb_opacity.setProgress(80);
        // values the option dialogs write
        GameSettings.Joystick.size = 0.03f;
        GameSettings.Macro.margin = 0.02f;
        GameSettings.Notifications.friendRequest = false;
        GameSettings.ExtraSettings.killVibration = 30f;
        GameSettings.BackgroundOptions.backgroundImage = "file:///bg.png";
        GameSettings.BackgroundOptions.backgroundEnabled = true;
        SettingsStore.saveSettings(s);

        // a restart: the fields start from other values, then the store loads
        GameSettings.darkMode = !dark;
        GameSettings.rightSide = true;
        GameSettings.extraSplitButtons = false;
        GameSettings.showJoystick = true;
        GameSettings.ExtraSettings.opacity = 0f;
        GameSettings.Joystick.size = 0f;
        GameSettings.Macro.margin = 0f;
        // Set to the opposite of the saved Notifications.friendRequest, so the false asserted
        // below can only come from the store.
        GameSettings.VisibilityOptions.friendRequest = true;
        GameSettings.ExtraSettings.killVibration = 0f;
        GameSettings.BackgroundOptions.backgroundImage = "";
        SettingsStore.loadSettings();

        assertEquals(dark, GameSettings.darkMode);
        // The checked left-hand box comes back as rightSide false, and the checked macros box as
        // extraSplitButtons true.
        assertFalse(GameSettings.rightSide);
        assertTrue(GameSettings.extraSplitButtons);
        assertFalse(GameSettings.showJoystick);
        assertEquals(0.3f, GameSettings.effects.opacity, 1e-6);
        assertEquals(0.03f, GameSettings.joystick.size, 1e-6);
        assertEquals(0.02f, GameSettings.camera.margin, 1e-6);
        assertFalse(GameSettings.VisibilityOptions.friendRequest);
        assertEquals(30f, GameSettings.ExtraSettings.killVibration, 1e-6);
        assertTrue(GameSettings.BackgroundOptions.backgroundEnabled);
        assertEquals("file:///bg.png", GameSettings.BackgroundOptions.backgroundImage);
        // left-handed: the split buttons are swapped too unless swapButtons was saved
        assertEquals(s.cb_swap_buttons.isChecked(), GameSettings.swapButtons);
    }

    @Test
    public void customBackgroundNeedsItsFileAndCustomThemes() {
        // Even with the background enabled and a file set, customTheme false must keep the loaded
        // background off.
        AppController.getPreferences().edit()
                .putBoolean("customTheme", false)
                .putBoolean("customBg.enabled", true).putString("customBg.file", "file:///bg.png")
                .putBoolean("customDirPointer.enabled", true).putString("customDirPointer.file", "")
                .commit();
        SettingsStore.loadSettings();
        assertFalse(GameSettings.BackgroundOptions.backgroundEnabled);

        // Only customTheme changes; the background and dir-pointer keys from the first commit
        // still apply.
        AppController.getPreferences().edit().putBoolean("customTheme", true).commit();
        SettingsStore.loadSettings();
        assertTrue(GameSettings.BackgroundOptions.backgroundEnabled);
        // The dir pointer is enabled but its file is empty, so depth stays off even with custom
        // themes.
        assertFalse(GameSettings.DepthOptions.depthEnabled);
    }

    @Test
    public void storedNamesAndRegionFallBack() {
        // An unknown region value falls back to EU, and a removed name falls back to the
        // default_name string.
        AppController.getPreferences().edit().putString("region", "moon").remove("name").commit();
        SettingsStore.loadSettings();
        assertEquals(Region.EU, GameSettings.region);
        assertEquals(AppController.getAppContext().getString(R.string.default_name), GameSettings.playerName);

        // The stored lowercase "as" maps to Region.AS.
        AppController.getPreferences().edit().putString("region", "as").commit();
        SettingsStore.loadSettings();
        assertEquals(Region.AS, GameSettings.region);
    }
}
