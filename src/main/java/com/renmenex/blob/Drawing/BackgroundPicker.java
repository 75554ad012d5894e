/*
 * Lets the user choose a custom background image after the app has read-storage permission. Once
 * permission is granted, a settings dialog opens with repeat and high-quality checkboxes and a
 * preview. Pressing the select button, or tapping the preview, lists three sources: the Discord
 * gallery activity, a system image chooser, or a link entry dialog. The first two return through
 * the host activity's results, which must be passed to onImageResult; the link dialog saves its
 * value directly. Every source stores a string in GameSettings.BackgroundOptions.backgroundImage
 * and reloads the preview through the shared previewImage field.
 */
package com.renmenex.blob.Drawing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.DiscordGalleryActivity;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.Toaster;
import com.renmenex.blob.utils.ClipboardHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lets the user pick a custom background image.
 */
@SuppressWarnings("rawtypes")
public class BackgroundPicker {
    /**
     * Hosts the dialogs, launches the picker activities and receives their results, so it must
     * stay the same activity that forwards results to onImageResult.
     */
    private final Activity activity;

    /**
     * Assigned only when showBackgroundDialog builds its layout; until then it is null and
     * loadPreview does nothing.
     */
    private ImageView previewImage; // ImageView to show preview in the bg params dialog

    public BackgroundPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The index follows the item order in showSourceDialog: 0 is the Discord gallery, 1 a local
     * file and 2 a link; any other index is ignored.
     */
    private void onSourceChosen(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0: {
                // Discord
                Intent intent = new Intent(activity, DiscordGalleryActivity.class);
                intent.putExtra("type", 1);
                // Request code 114 must match the code onImageResult accepts, or the picked image
                // is dropped.
                activity.startActivityForResult(intent, 114);
                break;
            }
            case 1: {
                // Storage
                pickImageFile();
                break;
            }
            case 2: {
                // Link
                showLinkDialog();
                break;
            }
        }
    }

    /**
     * The order of this item array must stay in step with the switch cases in onSourceChosen, or a
     * tap would open the wrong source.
     */
    private void showSourceDialog(View v) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setItems(new String[]{"Discord Gallery",
                        activity.getString(R.string.file_title),
                        activity.getString(R.string.link_title)},
                (dialogInterface, i) -> onSourceChosen(dialogInterface, i));
        b.show();
    }

    /**
     * Replaces the whole field with the clipboard text. The dialog is not dismissed here, so the
     * user can still edit the link and confirm it.
     */
    private void pasteLink(EditText textIn, SweetAlertDialog dialog) {
        String clipboardText = ClipboardHelper.getPasteText(activity);
        textIn.setText(clipboardText);
    }

    /**
     * The input is trimmed first, so a field holding only spaces counts as empty. Empty input, or
     * a link equal to the stored one, leaves the setting and preview untouched, but the dialog is
     * dismissed in every case.
     */
    private void confirmLink(EditText textIn, SweetAlertDialog dialog) {
        String link = textIn.getText().toString().trim();
        if (!link.isEmpty() && !GameSettings.BackgroundOptions.backgroundImage.equals(link)) {
            // Save the link
            GameSettings.BackgroundOptions.backgroundImage = link;
            // Reloads into the settings dialog's preview, which is still open behind this link
            // dialog.
            loadPreview();
        }
        dialog.dismissWithAnimation(); // Hide dialog
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("Convert2Lambda")
    private void showBackgroundDialog() {
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_bg_params, null);

        CheckBox cbRepeat = (CheckBox) layout.findViewById(R.id.cb_repeat);
        CheckBox cbHighQ = (CheckBox) layout.findViewById(R.id.cb_high_q);
        Button btnSelect = (Button) layout.findViewById(R.id.btn_select);
        previewImage = (ImageView) layout.findViewById(R.id.image);
        // Tapping the preview behaves exactly like pressing the select button.
        previewImage.setOnClickListener(view -> btnSelect.performClick());

        // previewImage has to be assigned above before this call, or loadPreview would skip the
        // load.
        loadPreview(); // Load background image preview

        // Each checkbox is set from the saved value before its listener is attached, so this
        // initial state does not fire a write back.
        cbRepeat.setChecked(GameSettings.BackgroundOptions.backgroundRepeat);
        cbRepeat.setOnCheckedChangeListener((compoundButton, b) -> GameSettings.BackgroundOptions.backgroundRepeat = b);
        cbHighQ.setChecked(GameSettings.BackgroundOptions.backgroundHighQuality);
        cbHighQ.setOnCheckedChangeListener((compoundButton, b) -> GameSettings.BackgroundOptions.backgroundHighQuality = b);
        btnSelect.setOnClickListener(view -> showSourceDialog(view));

        ContextThemeWrapper ctx = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        // DARK_STYLE is a static flag on the dialog class, so it has to be set before the dialog
        // is constructed.
        SweetAlertDialog.DARK_STYLE = false;
        SweetAlertDialog dialog = new SweetAlertDialog(ctx);
        dialog.setCustomView(layout);
        // Only the custom layout's controls are left; the settings are already saved by their
        // listeners.
        dialog.hideConfirmButton();
        dialog.show();
    }

    @SuppressLint("InlinedApi")
    private void pickImageFile() {
        // On API 19 and later both chooser entries use ACTION_OPEN_DOCUMENT. Older versions pair
        // ACTION_GET_CONTENT with ACTION_PICK.
        final boolean kitkatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        Intent intent = new Intent(kitkatOrLater ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        // Second intent offered in the chooser
        Intent intent2 = kitkatOrLater ? new Intent(Intent.ACTION_OPEN_DOCUMENT) : new Intent(Intent.ACTION_PICK);
        // The second intent points at the external MediaStore images collection rather than any
        // content type.
        intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent;

        chooserIntent = Intent.createChooser(intent, "Select Image");
        // Offer the other option
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent2 });

        // Request code 111 must match the file branch in onImageResult.
        activity.startActivityForResult(chooserIntent, 111);
    }

    /**
     * Builds a single multi-line text field inside a SweetAlertDialog. The cancel button is reused
     * as a paste button and the confirm button saves the link.
     */
    private void showLinkDialog() {
        final EditText textIn = new EditText(activity);
        textIn.setHint(R.string.link_title);
        textIn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textIn.setLines(6);
        textIn.setLayoutParams(params);
        textIn.setPadding(30,0,30,0);
        textIn.setMaxEms(15);
        textIn.setMinEms(15);
        textIn.setTextSize(12f);
        // Put previous link if exists
        if (GameSettings.BackgroundOptions.backgroundImage.startsWith("http")) {
            textIn.setText(GameSettings.BackgroundOptions.backgroundImage);
        }

        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setCustomView(textIn);

        // The button text comes from the platform's own "paste" string.
        dialog.setCancelButton(activity.getString(android.R.string.paste),
                dialog2 -> pasteLink(textIn, dialog2));

        dialog.setConfirmButton(R.string.ok, dialog2 -> confirmLink(textIn, dialog2));

        dialog.show();
    }

    /*
        Load the current background into the preview
     */
    private void loadPreview() {
        // Show current image
        try {
            // Skips the load when the settings dialog has not been built yet or the activity is
            // finishing. Any exception from the image loader is printed and swallowed, so a bad
            // stored value cannot crash the picker.
            if (previewImage != null && !activity.isFinishing()) {
                ImageLoader.getInstance().displayImage(GameSettings.BackgroundOptions.backgroundImage, previewImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The settings dialog opens only after READ_EXTERNAL_STORAGE is granted; a denial shows an
     * error toast and nothing else. When a rationale is due, the request simply continues without
     * showing one.
     */
    public void requestStoragePermission() {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        showBackgroundDialog();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Toaster.showError("Can't work without STORAGE permission");
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) { token.continuePermissionRequest(); }
                }).check();
    }

    /**
     * Accepts only request codes 111 (file) and 114 (Discord gallery) and ignores all others.
     * resultCode is not checked. A missing intent or URI leaves the setting unchanged; otherwise
     * the URI's string form is stored and previewed.
     */
    public void onImageResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 111 || requestCode == 114) { // Image file or Discord gallery request code
            if (data == null || data.getData() == null) return;
            GameSettings.BackgroundOptions.backgroundImage = data.getData().toString();
            loadPreview();
        }
    }

    /**
     * Public entry point; it goes through the permission check before any dialog appears.
     */
    public void openPicker() {
        requestStoragePermission();
    }
}
