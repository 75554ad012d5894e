/*
 * Moves a custom theme into and out of the app as a JSON text code shown in dialogs. exportTheme
 * merges ColorPalette's changed colors with the dark mode, background and depth settings into a
 * flat map of strings, then shows it as JSON, read-only, with copy and share buttons.
 * showImportDialog takes pasted text; its OK button runs importTheme, which writes GameSettings
 * and the palette, and then refreshes the theme screen's list. Flags travel as "1" or "0". Keys
 * absent from an imported code fall back to fixed defaults rather than current values, except for
 * dark mode.
 */
package com.renmenex.blob.Other;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.CustomThemeActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Toaster;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomThemeDialogs {

    /**
     * The import runs before refreshItems and notifyDataSetChanged so the list redraws with the
     * new colors; the dialog closes even when parsing failed, since importTheme catches that error
     * itself.
     */
    private void importFromDialog(EditText input, CustomThemeActivity activity, BaseAdapter arrayAdapter, SweetAlertDialog dialog)  {
        importTheme(input.getText().toString());
        activity.refreshItems();
        arrayAdapter.notifyDataSetChanged();
        dialog.dismissWithAnimation();
    }

    private void showExportDialog(Activity activity, String exportCode) {
        // Put theme data in an EditText so it can be copied or shared.
        EditText exportData = new EditText(activity);
        exportData.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        exportData.setLines(10);
        exportData.setLayoutParams(lp);
        exportData.setPadding(30, 0, 30, 0);
        exportData.setMaxEms(25);
        exportData.setMinEms(25);
        exportData.setTextSize(12);
        exportData.setText(exportCode);
        // Disabled so the code cannot be edited; copying goes through the button.
        exportData.setEnabled(false);

        SweetAlertDialog dialog  = new SweetAlertDialog(activity, 0);
        dialog.setTitleText(activity.getString(R.string.here_is_your_theme_code));
        dialog.setCustomView(exportData);
        // The cancel slot is reused as the copy button.
        dialog.setCancelButton(activity.getString(android.R.string.copy), d -> {
            ClipboardHelper.copyToClipboard(activity, exportCode, false);
            Toaster.showRes(R.string.copied, 1);
        });
        dialog.setNeutralButton(R.string.share, d -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, exportCode);
            sendIntent.setType("text/plain");
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent shareIntent = Intent.createChooser(sendIntent, activity.getText(R.string.share));
            // Skips the chooser if the activity is already finishing when the button is tapped.
            if (!activity.isFinishing()) {
                activity.startActivity(shareIntent);
            }
        });
        dialog.setConfirmButton(R.string.ok, SweetAlertDialog::dismissWithAnimation);
        dialog.show();
    }

    public void exportTheme(CustomThemeActivity activity) {
        Analytics.logEvent("CustomTheme", "action", "exportTheme");
        HashMap<String, String> exportData = ColorPalette.getInstance().buildExportMap();

        // The app's version code at the time of export.
        exportData.put("cv", String.valueOf(Analytics.getVersionCode())); // CODE_VERSION = cv
        exportData.put("dt", GameSettings.darkMode ? "1" : "0");
        exportData.put("bg.e", GameSettings.BackgroundOptions.backgroundEnabled ? "1" : "0");
        // The file name and options are written only while the feature is on; importTheme then
        // reads its defaults for them, which are an empty name and false.
        if (GameSettings.BackgroundOptions.backgroundEnabled) {
            exportData.put("bg.f", GameSettings.BackgroundOptions.backgroundImage);
            exportData.put("bg.hq", GameSettings.BackgroundOptions.backgroundHighQuality ? "1" : "0");
            exportData.put("bg.re", GameSettings.BackgroundOptions.backgroundRepeat ? "1" : "0");
        }
        exportData.put("dp.e", GameSettings.DepthOptions.depthEnabled ? "1" : "0");
        if (GameSettings.DepthOptions.depthEnabled) {
            exportData.put("dp.f", GameSettings.DepthOptions.depthImage);
            exportData.put("dp.ro", GameSettings.DepthOptions.depthRotate ? "1" : "0");
            // A float as text, such as "0.5"; importTheme reads it back with optDouble.
            exportData.put("dp.s", String.valueOf(GameSettings.DepthOptions.depthStrength));
        }


        // Every value is a string, so numbers and flags appear quoted in the code.
        JSONObject theme = new JSONObject(exportData);
        String exportCode = normalizeExportCode(theme.toString());
        showExportDialog(activity, exportCode);
    }
    // Currently returns the code unchanged.
    private String normalizeExportCode(final String str) {
        return str;
    }
    // Currently returns the code unchanged.
    private String normalizeThemeCode(final String str) {
        return str;
    }

    public void importTheme(String themeInfo) {
        Analytics.logEvent("CustomTheme", "action", "importTheme");
        try {
            themeInfo = normalizeThemeCode(themeInfo);
            JSONObject json = new JSONObject(themeInfo);
            final boolean wasDarkMode = GameSettings.darkMode;
            // A missing "dt" keeps the current mode; preferences are saved only when the mode
            // actually changes.
            GameSettings.darkMode = json.optInt("dt", wasDarkMode ? 1 : 0) != 0;
            if (wasDarkMode != GameSettings.darkMode) {
                AppController.savePreferences();
            }

            // Background
            GameSettings.BackgroundOptions.backgroundEnabled = json.optInt("bg.e", 0) != 0;
            // These reads use fixed defaults, so importing a code exported with the background off
            // disables it and clears the file name.
            GameSettings.BackgroundOptions.backgroundImage = json.optString("bg.f", "");
            GameSettings.BackgroundOptions.backgroundHighQuality = json.optInt("bg.hq", 0) != 0;
            GameSettings.BackgroundOptions.backgroundRepeat = json.optInt("bg.re", 0) != 0;

            // Depth
            GameSettings.DepthOptions.depthEnabled = json.optInt("dp.e", 0) != 0;
            // The depth fields follow the same pattern, so a code with depth off resets them.
            GameSettings.DepthOptions.depthImage = json.optString("dp.f", "");
            // Defaults to 1, matching the depthRotate default of true.
            GameSettings.DepthOptions.depthRotate = json.optInt("dp.ro", 1) != 0;
            GameSettings.DepthOptions.depthStrength = (float) json.optDouble("dp.s", 0);

            // Colors come last: importColors resets every slot that has a default, then applies
            // the code's "cc" keys.
            ColorPalette.getInstance().importColors(json);
            Toaster.showRes(R.string.ok, 1);
        } catch (JSONException e) {
            e.printStackTrace();
            Toaster.showText(e.getMessage(), 2);
        }

    }

    public void showImportDialog(CustomThemeActivity activity, BaseAdapter arrayAdapter) {
        // Create EditText
        EditText input = new EditText(activity);
        input.setHint("Paste custom theme code here");
        input.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        input.setLines(10);
        input.setLayoutParams(lp);
        input.setPadding(30, 0, 30, 0);
        input.setMaxEms(25);
        input.setMinEms(25);
        input.setTextSize(12);

        SweetAlertDialog dialog  = new SweetAlertDialog(activity, 0);
        dialog.setCustomView(input);
        // The paste button replaces the field's text with the clipboard contents.
        dialog.setCancelButton(activity.getString(android.R.string.paste), d -> input.setText(ClipboardHelper.getClipboardText(activity)));
        dialog.setConfirmButton(R.string.ok, lambdaDialog -> importFromDialog(input, activity, arrayAdapter, lambdaDialog));
        dialog.show();
    }
}
