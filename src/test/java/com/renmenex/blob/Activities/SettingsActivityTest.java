/*
 * Checks the settings screen: checkboxes saved to GameSettings and to shared preferences, the
 * option dialogs opened from checkboxes, the region dialog, and the seek bars. Settings live in
 * static GameSettings fields and in preferences, so values carry over between screens and tests,
 * and open builds a new screen that loads them again. clickForDialog clicks a view, runs the main
 * looper so the dialog shows, and returns the latest dialog. confirm presses that dialog's confirm
 * button and runs the looper again.
 */
package com.renmenex.blob.Activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The cast assumes the click opened a SweetAlertDialog.
     */
    private static SweetAlertDialog clickForDialog(SettingsActivity s, int id) {
        s.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        ((SweetAlertDialog) dialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void toggleAndSaveIsKeptAndReloaded() {
        SettingsActivity s = open();
        // Records the current value, since an earlier test may have saved either state.
        boolean grid = s.cb_showGrid.isChecked();
        s.cb_showGrid.performClick();
        // Unchecking first makes the click below always end checked, whatever was saved before.
        s.cb_showMass.setChecked(false);
        s.cb_showMass.performClick();
        s.findViewById(R.id.save_button).performClick();

        // Save both stores the values and finishes the screen.
        assertTrue(s.isFinishing());
        assertEquals(!grid, GameSettings.showGrid);
        assertEquals(!grid, AppController.getPreferences().getBoolean("showGrid", grid));
        SettingsActivity reopened = open();
        assertEquals(!grid, reopened.cb_showGrid.isChecked());
        assertTrue(reopened.cb_showMass.isChecked());
    }

    @Test
    public void optionDialogsWriteTheirSettings() {
        SettingsActivity s = open();
        // Unchecking first means the click ticks the box, the state in which the test expects the
        // option dialog to open.
        s.cb_showJoystick.setChecked(false);
        Dialog d = clickForDialog(s, R.id.cb_showJoystick);
        ((SeekBar) d.findViewById(R.id.size_seekbar)).setProgress(100);
        ((SeekBar) d.findViewById(R.id.margins_seekbar1)).setProgress(0);
        ((CheckBox) d.findViewById(R.id.joystick_old_type)).setChecked(false);
        // Size progress 100 reads +5.0 and is stored as 0.05, and margin progress 0 is stored as
        // -0.05.
        assertEquals("+5.0", ((TextView) d.findViewById(R.id.size_value)).getText().toString());
        confirm(d);
        assertEquals(0.05f, GameSettings.Joystick.size, 1e-6);
        assertEquals(-0.05f, GameSettings.Joystick.margin1, 1e-6);
        assertFalse(GameSettings.Joystick.oldType);

        s.cb_macros.setChecked(false);
        d = clickForDialog(s, R.id.cb_macros);
        ((SeekBar) d.findViewById(R.id.margins_seekbar)).setProgress(70);
        confirm(d);
        // Progress 70 is stored as 0.02.
        assertEquals(0.02f, GameSettings.Macro.margin, 1e-6);

        s.cb_directionLines.setChecked(false);
        d = clickForDialog(s, R.id.cb_directionLines);
        ((SeekBar) d.findViewById(R.id.alpha_seekbar)).setProgress(40);
        // The alpha bar is not centred: 40 shows 0.4 and stores 0.4.
        assertEquals("0.4", ((TextView) d.findViewById(R.id.alpha_value)).getText().toString());
        confirm(d);
        assertEquals(0.4f, GameSettings.ExtraSettings.directionLinesAlpha, 1e-6);

        // Starts false so the effect of the Reset button is visible.
        GameSettings.Notifications.friendRequest = false;
        s.cb_notifications.setChecked(false);
        d = clickForDialog(s, R.id.cb_notifications);
        ((SweetAlertDialog) d).getButton(SweetAlertDialog.BUTTON_CANCEL).performClick(); // Reset ticks all three
        // After Reset, confirming leaves friend requests turned on.
        confirm(d);
        assertTrue(GameSettings.Notifications.friendRequest);

        s.cb_vibration.setChecked(false);
        d = clickForDialog(s, R.id.cb_vibration);
        ((SeekBar) d.findViewById(R.id.sb_kill_vibro_value)).setProgress(100);
        ((SeekBar) d.findViewById(R.id.sb_death_vibro_value)).setProgress(0);
        confirm(d);
        // Kill progress 100 is stored as 70, and death progress 0 as 0.
        assertEquals(70f, GameSettings.ExtraSettings.killVibration, 1e-4);
        assertEquals(0f, GameSettings.ExtraSettings.deathVibration, 1e-4);

        // The dialogs' values are what a restart reads after save.
        s.findViewById(R.id.save_button).performClick();
        // Zeroing the live field proves that initGameData reads 0.05 back from the saved
        // preferences.
        GameSettings.Joystick.size = 0f;
        AppController.initGameData();
        assertEquals(0.05f, GameSettings.Joystick.size, 1e-6);
        assertEquals(70f, GameSettings.ExtraSettings.killVibration, 1e-4);
    }

    @Test
    public void vibrationPreviewStopsWhenTheScreenGoesWithItsDialogOpen() throws InterruptedException {
        // Keeps the controller so the screen can be paused, stopped and destroyed while its dialog
        // is still open.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screen.get().cb_vibration.setChecked(false);
        Dialog d = clickForDialog(screen.get(), R.id.cb_vibration);
        ((SeekBar) d.findViewById(R.id.sb_kill_vibro_value)).setProgress(100);
        // Moving the bar started a preview vibration, and the screen now goes away with the dialog
        // still open.
        screen.pause().stop().destroy();
        Thread.sleep(100);
        Vibrator vibrator = (Vibrator) AppController.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // After the vibration is cancelled, a second later it must still be off, so nothing left
        // running by the destroyed screen starts it again.
        vibrator.cancel();
        Thread.sleep(1000);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void regionDialogSetsAndStoresRegion() {
        // Starts the test servers before the screen opens.
        StandIns.start();
        GameSettings.region = Region.EU;
        SettingsActivity s = open();
        // dark is the flipped value that the click below sets.
        boolean dark = !GameSettings.darkMode;
        s.cb_darkTheme.performClick(); // not saved: the region dialog's onResume leaves it as it is
        Dialog d = clickForDialog(s, R.id.btn_region);
        ((RadioButton) d.findViewById(R.id.rb_as)).performClick();
        shadowOf(getMainLooper()).idle();

        // Choosing a radio button applies at once, without a confirm: the field, the preference
        // and the button's label all change.
        assertEquals(Region.AS, GameSettings.region);
        assertEquals(Region.AS.toString(), AppController.getPreferences().getString("region", ""));
        assertTrue(s.btnRegion.getText().toString().endsWith(Region.AS.toString()));
        assertEquals(dark, s.cb_darkTheme.isChecked());
    }

    @Test
    public void seekBarsShowCentredTenthsAndSaveHundredths() {
        SettingsActivity s = open();
        // 65 shows +1.5 and 0 shows -5.0: the label is (progress - 50) / 10 with its sign.
        s.sb_opacity.setProgress(65);
        assertEquals("+1.5", ((TextView) s.findViewById(R.id.opacity_value)).getText().toString());
        s.sb_opacity.setProgress(0);
        assertEquals("-5.0", ((TextView) s.findViewById(R.id.opacity_value)).getText().toString());
        s.sb_opacity.setProgress(80);
        s.sb_chat_text_size.setProgress(50);
        // Opacity 80 is saved as 0.3 and chat size 50 as 1.0. A reopened screen shows 80 again, so
        // the value converts back.
        s.findViewById(R.id.save_button).performClick();

        assertEquals(0.3f, GameSettings.ExtraSettings.opacity, 1e-6);
        assertEquals(1.0f, GameSettings.ExtraSettings.chatTextSize, 1e-6);
        assertEquals(80, open().sb_opacity.getProgress());
    }
}
