/*
 * Robolectric tests of the custom theme screens: picking colours and images, saving on leave, and
 * exporting and importing a theme code. Rows are clicked through the list adapter, and the dialog
 * each opens is found through ShadowDialog. The tests write GameSettings and ColorPalette statics
 * directly, so each sets the flags it depends on first.
 */
package com.renmenex.blob.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.badlogic.gdx.graphics.Color;
import com.karumi.dexter.DexterActivity;
import com.madrapps.pikolo.HSLColorPicker;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.CustomThemeDialogs;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeActivityTest {

    private static View clickRow(ListView list, int position) {
        // A fresh row view from the adapter is clicked. Idling the main looper lets the dialog it
        // opens show, and the newest dialog's decor view is returned.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Searches depth-first, children in order, root included. Returns the first view of the type,
     * or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pickedColourIsSavedOnLeaveAndSurvivesExportImport() {
        // Set before the activity is built so the screen starts with the custom theme on.
        GameSettings.customTheme = true;
        ActivityController<CustomThemeActivity> controller = Robolectric.buildActivity(CustomThemeActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listView);

        // Row 4 is the food colour (slot 3): a touch on the picker picks a colour.
        HSLColorPicker picker = clickRow(list, 4).findViewById(R.id.colorPicker);
        // Giving the picker a 360×50 size puts the touch at (240, 10) inside it. The down event
        // alone changes slot 3.
        picker.layout(0, 0, 360, 50);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 10, 0));
        Color picked = new Color(ColorPalette.getColor(3));
        assertTrue(ColorPalette.isCustomized(3));

        // Leaving the screen runs the save, so the preference customColor_3 then holds the picked
        // colour as rgba8888.
        controller.pause().stop().destroy();
        assertEquals(Color.rgba8888(picked), AppController.getPreferences().getInt("customColor_3", 0));

        // Export through the import/export row (last row), then change things and import the code.
        CustomThemeActivity activity = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
        list = activity.findViewById(R.id.listView);
        clickRow(list, list.getCount() - 1);
        // Item 1 of the import/export list exports. The code is the text of the first EditText in
        // the dialog that follows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(getMainLooper()).idle();
        String code = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).getText().toString();

        // Flipping dark mode and resetting slot 3 to its default give the import something to
        // restore. The assertNotEquals proves the reset changed the colour.
        boolean dark = GameSettings.darkMode;
        GameSettings.darkMode = !dark;
        ColorPalette.setColor(3, new Color(ColorPalette.getDefaultColor(3)));
        assertNotEquals(picked, ColorPalette.getColor(3));

        // Importing the exported code brings back both the dark mode and the colour held at export
        // time.
        new CustomThemeDialogs().importTheme(code);
        assertEquals(dark, GameSettings.darkMode);
        assertEquals(picked, ColorPalette.getColor(3));
    }

    // The image rows open their dialog once the storage permission is granted through Dexter's activity.
    private static View openImageRow(CustomThemeActivity theme, int position) {
        ListView list = theme.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The permission activity may be recorded as started by the theme activity or by the
        // application, so both are checked.
        Intent dexter = shadowOf(theme).getNextStartedActivity();
        if (dexter == null) dexter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Running Dexter's activity with the permission already granted completes the check and
        // lets the row's dialog open.
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void imagePickersSetBackgroundLinkAndPointerScale() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomThemeActivity theme = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();

        View background = openImageRow(theme, 0);
        boolean repeat = GameSettings.BackgroundOptions.backgroundRepeat;
        ((CheckBox) background.findViewById(R.id.cb_repeat)).performClick();
        assertEquals(!repeat, GameSettings.BackgroundOptions.backgroundRepeat);
        background.findViewById(R.id.btn_select).performClick();
        shadowOf(getMainLooper()).idle();
        // Item 2 of the source list opens a link dialog. The typed address is saved with its
        // surrounding spaces trimmed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(getMainLooper()).idle();
        SweetAlertDialog link = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        find(link.getWindow().getDecorView(), EditText.class).setText(" https://img.example/bg.png ");
        link.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertEquals("https://img.example/bg.png", GameSettings.BackgroundOptions.backgroundImage);

        // Pointer scale: the label shows (p-50)/10, the setting stores (p-50)/100.
        View pointer = openImageRow(theme, 2);
        ((SeekBar) pointer.findViewById(R.id.sb_scale)).setProgress(80);
        // Progress 80 gives (80 − 50) / 10 = 3.0 on the label, signed as "+3.0", and (80 − 50) /
        // 100 = 0.3 in depthStrength.
        assertEquals("+3.0", ((TextView) pointer.findViewById(R.id.tv_scale)).getText().toString());
        assertEquals(0.3f, GameSettings.DepthOptions.depthStrength, 1e-6);
    }

    @Test
    public void importedDarkModeHoldsThroughSaveAndTheNextStart() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // The target is the opposite of the current mode, so the test always changes something.
        boolean dark = !GameSettings.darkMode;
        settings.get().cb_custom_theme.setChecked(false);
        settings.get().cb_custom_theme.performClick(); // opens the custom theme screen
        settings.pause();
        // A one-key code. The preference default is !dark, so a missing darkTheme key also fails
        // the check.
        new CustomThemeDialogs().importTheme("{\"dt\":\"" + (dark ? 1 : 0) + "\"}");
        assertEquals(dark, AppController.getPreferences().getBoolean("darkTheme", !dark));

        // Saving the settings screen and reloading game data must not bring back the old mode.
        settings.resume().get().findViewById(R.id.save_button).performClick();
        AppController.initGameData();
        assertEquals(dark, GameSettings.darkMode);
    }

    @Test
    public void exportKeepsCustomLightColourWhileDarkModeIsOn() throws Exception {
        GameSettings.customTheme = true;
        GameSettings.darkMode = false;
        ColorPalette.setColor(1, new Color(0.5f, 0.25f, 0.75f, 1f));
        GameSettings.darkMode = true;

        assertTrue(ColorPalette.getInstance().buildExportMap().containsKey("cc1"));
        // The colour was set while dark mode was off, then dark mode was turned on. The export
        // carries it under cc1 and adds no cc101 entry.
        assertFalse(ColorPalette.getInstance().buildExportMap().containsKey("cc101"));
    }
}
