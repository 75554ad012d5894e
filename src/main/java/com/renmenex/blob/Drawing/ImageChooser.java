/*
 * Lets the user choose a depth-pointer image and tune its rotation and strength, writing each
 * choice straight into the static fields of GameSettings.DepthOptions. startImageSelection first
 * asks for storage read permission through Dexter, and the settings dialog opens only when it is
 * granted. The dialog has a rotate checkbox, a strength seek bar and a preview. Tapping the
 * preview or the select button offers three image sources: the gallery activity, the system picker
 * or a typed link. Picker results return through handleActivityResult, which refreshes the
 * previewImage field set by the dialog.
 */
package com.renmenex.blob.Drawing;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.DiscordGalleryActivity;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Toaster;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import androidx.appcompat.view.ContextThemeWrapper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Edits the direction-pointer depth image, rotation and strength stored in
 * GameSettings.DepthOptions. Calls on 112 and 113 results must be forwarded to handleActivityResult.
 */
public class ImageChooser {
    final DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.US);
    /**
     * Locale.US keeps the decimal point a dot. The positive pattern adds a plus sign and one or
     * two decimals, so 1.5 gives "+1.5" and 0 gives "+0.0". The negative subpattern only supplies
     * the "-" prefix, so -2 gives "-2.0".
     */
    final DecimalFormat scaleFormat = new DecimalFormat("+#0.0#;-#", decimalSymbols);
    private final Activity activity;
    /**
     * Stays null until showSettingsDialog runs, and is replaced each time the dialog is built.
     * reloadPreview does nothing while it is null.
     */
    private ImageView previewImage;

    public ImageChooser(Activity activity) {
        this.activity = activity;
    }


    /**
     * which is the index into the options array built in showSourceMenu, so the cases must follow
     * that array's order.
     */
    private void onSourceSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Intent galleryIntent = new Intent(activity, DiscordGalleryActivity.class);
                galleryIntent.putExtra("type", 2);
                // 113: request code for an image picked from the Discord gallery
                activity.startActivityForResult(galleryIntent, 113);
                break;
            case 1:
                launchImagePicker();
                break;
            case 2:
                showLinkDialog();
                break;
        }
    }

    private void showSourceMenu(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String[] options = new String[]{
                "Discord Gallery",
                activity.getString(R.string.file_title),
                activity.getString(R.string.link_title)};
        builder.setItems(options, (dialog, which) -> onSourceSelected(dialog, which));
        builder.show();
    }

    /**
     * Replaces the field's text with the clipboard contents and leaves the dialog open, so the
     * pasted link can be checked before pressing OK.
     */
    private void pasteClipboardLink(final EditText editText, final SweetAlertDialog dialog) {
        editText.setText(ClipboardHelper.getText(activity));
    }

    /**
     * The trimmed link is stored only when it is non-empty and differs from the current image. An
     * empty entry keeps the old setting. The dialog closes in every case.
     */
    private void applyLinkInput(final EditText editText, final SweetAlertDialog dialog) {
        String link = editText.getText().toString().trim();
        if (!link.isEmpty() && !GameSettings.DepthOptions.depthImage.equals(link)) {
            GameSettings.DepthOptions.depthImage = link;
            reloadPreview();
        }
        dialog.dismissWithAnimation();
    }

    private void showSettingsDialog() {
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.custom_dirpointer_params, null);

        CheckBox cbRotate = (CheckBox) layout.findViewById(R.id.cb_rotate);
        SeekBar sbScale = (SeekBar) layout.findViewById(R.id.sb_scale);
        TextView tvScale = (TextView) layout.findViewById(R.id.tv_scale);
        Button selectImageBtn = (Button) layout.findViewById(R.id.btn_select);
        previewImage = ((ImageView) layout.findViewById(R.id.image));

        // Forwarding the tap makes the preview open the same source menu as the select button.
        previewImage.setOnClickListener(v -> selectImageBtn.performClick());

        reloadPreview();

        cbRotate.setChecked(GameSettings.DepthOptions.depthRotate);
        cbRotate.setOnCheckedChangeListener(
                (compoundButton, isChecked) -> GameSettings.DepthOptions.depthRotate = isChecked);

        // The stored strength is (progress - 50) / 100, but the label shows (progress - 50) / 10.
        // For example, progress 75 stores 0.25 and shows "+2.5".
        bindScaleSeekBar(sbScale, tvScale, msg -> {
            GameSettings.DepthOptions.depthStrength = (sbScale.getProgress() - 50) / 100f;
            return true;
        });

        // Set after the listener is bound, so a change here also fills the label. The int cast
        // truncates: a strength of 0.257 gives progress 75, and the callback then stores 0.25.
        sbScale.setProgress((int) (GameSettings.DepthOptions.depthStrength * 100f + 50f));
        selectImageBtn.setOnClickListener(view -> showSourceMenu(view));

        ContextThemeWrapper themedContext = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        // A static flag, so it affects this dialog and any SweetAlertDialog built afterwards.
        SweetAlertDialog.DARK_STYLE = false;
        SweetAlertDialog dialog = new SweetAlertDialog(themedContext);
        dialog.setCustomView(layout);
        // Every control writes its setting as soon as it changes, so the dialog only has to be
        // dismissed.
        dialog.hideConfirmButton();
        dialog.show();
    }

    @SuppressLint("InlinedApi")
    private void launchImagePicker() {
        // On KitKat and later both intents use ACTION_OPEN_DOCUMENT. Older versions use
        // ACTION_GET_CONTENT for the chooser and ACTION_PICK on the media store.
        final boolean useDocumentPicker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        final Intent getContentIntent = new Intent(
                (useDocumentPicker ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT));
        getContentIntent.setType("image/*");

        final Intent photoPickIntent = new Intent(useDocumentPicker
                ? Intent.ACTION_OPEN_DOCUMENT
                : Intent.ACTION_PICK);
        photoPickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent = Intent.createChooser(getContentIntent, "Select Image");
        // The media-store pick intent is added as an extra entry alongside the apps that answer
        // the content request.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickIntent});
        // 112: request code for an image picked from the device
        activity.startActivityForResult(chooserIntent, 112);
    }

    private void showLinkDialog() {
        final EditText editText = new EditText(activity);
        editText.setHint(R.string.link_title);
        editText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        editText.setLines(6);
        editText.setLayoutParams(lp);
        editText.setPadding(30, 0, 30, 0);
        editText.setMaxEms(15);
        editText.setMinEms(15);
        editText.setTextSize(12F);

        // Pre-fills only links that start with "http", so a content URI stored by a picker is not
        // shown as a link.
        if (GameSettings.DepthOptions.depthImage.startsWith("http")) {
            editText.setText(GameSettings.DepthOptions.depthImage);
        }

        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setCustomView(editText);
        // The cancel slot is relabelled as a paste button.
        dialog.setCancelButton(activity.getString(android.R.string.paste), alertDialog -> pasteClipboardLink(editText, alertDialog));
        dialog.setConfirmButton(R.string.ok, alertDialog -> applyLinkInput(editText, alertDialog));
        dialog.show();
    }

    private void bindScaleSeekBar(SeekBar seekBar, final TextView textView, final Handler.Callback callback) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 30 shows "-2.0", and progress 50 shows "+0.0".
                textView.setText(scaleFormat.format((progress - 50) / 10f));
                // The callback gets a null message, and its return value is ignored.
                if (callback != null) callback.handleMessage(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void reloadPreview() {
        try {
            // Skips loading before any settings dialog has been shown and once the activity is
            // finishing. Any exception from the loader is printed, not thrown to the caller.
            if (previewImage == null || activity.isFinishing()) return;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(GameSettings.DepthOptions.depthImage, previewImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestStoragePermission() {
        Dexter.withActivity(activity).withPermission(Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                showSettingsDialog();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Toaster.show("Can't work without STORAGE permission");
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // Continues straight to the system prompt without showing a rationale first.
                token.continuePermissionRequest();
            }
        }).check();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any 112 or 113 result that carries a data URI is used,
        // and its string form becomes the image setting.
        if ((requestCode == 112 || requestCode == 113) && data != null && data.getData() != null) {
            GameSettings.DepthOptions.depthImage = data.getData().toString();
            reloadPreview();
        }
    }


    /**
     * Public entry point. Everything starts with the permission request, so the dialog never opens
     * without the grant.
     */
    public void startImageSelection() {
        requestStoragePermission();
    }
}
