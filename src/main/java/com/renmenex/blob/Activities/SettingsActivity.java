/*
 * Shows and edits the game's settings. onCreate binds the views with ButterKnife and attaches
 * value labels to the seek bars, then loadSettings copies the static GameSettings fields into the
 * check boxes and seek bars. Ticking some boxes opens a dialog (direction lines, joystick, macros,
 * notifications, vibration). Each dialog's show listener reads GameSettings, its confirm button
 * writes the chosen values back, and its reset button puts defaults back. The save button hands
 * this activity to SettingsStore.saveSettings and closes the screen, while onResume re-syncs the
 * dark theme box and region label.
 */
package com.renmenex.blob.Activities;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.SeasonalEvent;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.HalloweenHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SettingsStore;
import com.renmenex.blob.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its boxes and buttons through one onClick switch. Each dialog
 * keeps its working state in its own local views, while the settings themselves live in static
 * GameSettings fields.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.btn_region)
    public Button btnRegion;
    @BindView(R.id.cb_vibration)
    public CheckBox cb_vibration;
    @BindView(R.id.cb_darkTheme)
    public CheckBox cb_darkTheme;
    @BindView(R.id.cb_showDirectionPointer)
    public CheckBox cb_showDirectionPointer;
    @BindView(R.id.cb_floatingDirectionPointer)
    public CheckBox cb_floatingDirectionPointer;
    @BindView(R.id.cb_advancedMinimap)
    public CheckBox cb_advancedMinimap;
    @BindView(R.id.cb_liveScore)
    public CheckBox cb_liveScore;
    @BindView(R.id.cb_showNames)
    public CheckBox cb_showNames;
    @BindView(R.id.cb_showChat)
    public CheckBox cb_showChat;
    @BindView(R.id.cb_onlyFriendsSkins)
    public CheckBox cb_onlyFriendsSkins;
    @BindView(R.id.cb_showLeaders)
    public CheckBox cb_showLeaders;
    @BindView(R.id.cb_inGameZoom)
    public CheckBox cb_inGameZoom;
    @BindView(R.id.cb_showJoystick)
    public CheckBox cb_showJoystick;
    @BindView(R.id.cb_directionLines)
    public CheckBox cb_directionLines;
    @BindView(R.id.cb_left_hand_control)
    public CheckBox cb_left_hand_control;
    @BindView(R.id.cb_optimizeNames)
    public CheckBox cb_optimizeNames;
    @BindView(R.id.sb_opacity)
    public SeekBar sb_opacity;
    @BindView(R.id.cb_showMass)
    public CheckBox cb_showMass;
    @BindView(R.id.cb_showSkins)
    public CheckBox cb_showSkins;
    @BindView(R.id.cb_showFps)
    public CheckBox cb_showFps;
    @BindView(R.id.cb_showGrid)
    public CheckBox cb_showGrid;
    @BindView(R.id.cb_showCellBorder)
    public CheckBox cb_showCellBorder;
    @BindView(R.id.sb_camera_zoom)
    public SeekBar sb_camera_zoom;
    @BindView(R.id.cb_notifications)
    public CheckBox cb_notifications;
    @BindView(R.id.cb_stopOnRelease)
    public CheckBox cb_stopOnRelease;
    @BindView(R.id.cb_macros)
    public CheckBox cb_macros;
    @BindView(R.id.cb_swap_buttons)
    public CheckBox cb_swap_buttons;
    @BindView(R.id.sb_btns_scale)
    public SeekBar sb_btns_scale;
    @BindView(R.id.sb_chat_text_size)
    public SeekBar sb_chat_text_size;
    @BindView(R.id.cb_showMinimap)
    public CheckBox cb_showMinimap;
    @BindView(R.id.cb_custom_theme)
    public CheckBox cb_custom_theme;
    @BindView(R.id.cb_chat_suffix)
    public CheckBox cb_showChatSuffix;
    @BindView(R.id.cb_halloweenStuff)
    public CheckBox cb_halloweenStuff;
    @BindView(R.id.sb_size_anim_speed)
    public SeekBar sb_size_anim_speed;
    @BindView(R.id.ll_checkers)
    public LinearLayout ll_checkers;
    @BindView(R.id.ll_more_settings)
    public LinearLayout ll_more_settings;
    // The dark mode the box last showed, so onResume can tell an imported theme from a change made here.
    private boolean darkThemeShown;
    // The vibration dialog's preview timer, or null before that dialog first opens.
    private Timer vibrationTimer;

    // Format numbers with US symbols regardless of the device locale
    final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
    /**
     * Positive values get a plus sign, at least one integer digit and one or two decimals, so 1.5
     * gives "+1.5" and 0 gives "+0.0". Negative values take a minus sign instead.
     */
    final DecimalFormat decimalFormat = new DecimalFormat("+#0.0#;-#", decimalFormatSymbols);

    /**
     * On each progress change the label is rewritten as (progress - 50) / 10, so progress 50 reads
     * "+0.0" and 65 reads "+1.5". setProgress also fires this listener when the value changes, so
     * changes made in code update the label too. That is why onCreate binds the bars before
     * calling loadSettings.
     */
    private void bindSeekBarLabel(SeekBar bar, TextView label, Handler.Callback callbackOnChange) {
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                label.setText(decimalFormat.format((progress - 50) / 10f));

                // The message passed is always null, so callbacks must not read it.
                if (callbackOnChange != null)
                    callbackOnChange.handleMessage(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Calls AppController.initGameData first, then copies each GameSettings value into its
     * control. It also sets the visibility of boxes that depend on other boxes. It must run after
     * ButterKnife.bind and after the seek bar labels are bound.
     */
    private void loadSettings() {
        AppController.initGameData();

        cb_showNames.setChecked(GameSettings.showNames);
        cb_optimizeNames.setChecked(GameSettings.optimizeNames);
        cb_showMass.setChecked(GameSettings.showMass);
        cb_showGrid.setChecked(GameSettings.showGrid);
        cb_showMinimap.setChecked(GameSettings.showMinimap);
        cb_advancedMinimap.setChecked(GameSettings.advancedMinimap);
        // The advanced minimap box is shown only while the minimap is on; onClick applies the same
        // rule when showMinimap is clicked.
        cb_advancedMinimap.setVisibility(GameSettings.showMinimap ? View.VISIBLE : View.GONE);
        cb_halloweenStuff.setChecked(GameSettings.halloweenStuff);

        // The Halloween box is visible only while HalloweenHelper reports HALLOWEEN as the active
        // event for the current date.
        SeasonalEvent halloween = new HalloweenHelper().getActiveEvent(new Date(), false);
        cb_halloweenStuff.setVisibility(halloween == SeasonalEvent.HALLOWEEN ? View.VISIBLE : View.GONE);
        cb_showLeaders.setChecked(GameSettings.showLeaders);
        cb_showCellBorder.setChecked(GameSettings.showCellBorder);
        cb_showSkins.setChecked(GameSettings.showSkins);
        cb_onlyFriendsSkins.setChecked(GameSettings.onlyFriendsSkins);
        // The only-friends box follows showSkins; unticking showSkins in onClick also clears it.
        cb_onlyFriendsSkins.setVisibility(GameSettings.showSkins ? View.VISIBLE : View.GONE);
        cb_showJoystick.setChecked(GameSettings.showJoystick);
        cb_stopOnRelease.setChecked(GameSettings.stopOnRelease);
        cb_darkTheme.setChecked(GameSettings.darkMode);
        // This box is ticked for left-hand control, the inverse of GameSettings.rightSide.
        cb_left_hand_control.setChecked(!GameSettings.rightSide);
        cb_swap_buttons.setChecked(GameSettings.swapButtons);
        cb_vibration.setChecked(GameSettings.vibration);
        cb_showDirectionPointer.setChecked(GameSettings.showDirectionPointer);
        cb_floatingDirectionPointer.setChecked(GameSettings.floatingDirectionPointer);
        cb_directionLines.setChecked(GameSettings.directionLines);
        cb_showChat.setChecked(GameSettings.showChat);
        cb_macros.setChecked(GameSettings.extraSplitButtons);
        cb_custom_theme.setChecked(GameSettings.customTheme);

        // Stored values map to progress as value * 100 + 50, truncated to int. For example,
        // opacity 0.2 gives progress 70, whose label reads "+2.0" by the label formula.
        sb_opacity.setProgress((int) (GameSettings.ExtraSettings.opacity * 100.0f + 50));
        sb_btns_scale.setProgress((int) (GameSettings.ExtraSettings.buttonsScale * 100.0f + 50));
        // Chat text size subtracts 50 instead of adding it, so a size of 1.0 gives progress 50 and
        // the label "+0.0".
        sb_chat_text_size.setProgress((int) (GameSettings.ExtraSettings.chatTextSize * 100.0f - 50));
        sb_camera_zoom.setProgress((int) (GameSettings.ExtraSettings.cameraZoom * 100.0f + 50));
        sb_size_anim_speed.setProgress((int) (GameSettings.ExtraSettings.sizeAnimSpeed * 100.0f + 50));

        cb_liveScore.setChecked(GameSettings.ExtraSettings.liveScore);
        cb_showFps.setChecked(GameSettings.ExtraSettings.showFps);
        cb_inGameZoom.setChecked(GameSettings.ExtraSettings.inGameZoom);
        cb_notifications.setChecked(GameSettings.Notifications.enabled);

        updateChatSuffixVisibility();
    }

    /**
     * Hides the chat suffix box by default. It shows the box, with its saved state, only when a
     * user is logged in, player data exists and the account role's level is above UserRole.USER.
     */
    private void updateChatSuffixVisibility() {
        cb_showChatSuffix.setVisibility(View.GONE);

        if (AppController.isLoggedIn && AppController.playerData != null && AppController.playerData.accountType.getLevel() > UserRole.USER.getLevel()) {
            cb_showChatSuffix.setChecked(GameSettings.ExtraSettings.showChatSuffix);
            cb_showChatSuffix.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Direction line width and alpha are both stored as progress / 100, so 1.0 maps to progress
     * 100. GameSettings changes only in the reset handler and in the confirm handler.
     */
    private void showDirectionLinesDialog() {
        // Inflated with a null parent because the dialog hosts it through setCustomView.
        View view = getLayoutInflater().inflate(R.layout.direction_lines_prefs, null);

        final TextView widthValue = view.findViewById(R.id.width_value);
        final SeekBar widthSeekBar = view.findViewById(R.id.width_seekbar);
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width shows progress / 100 through decimalFormat, so progress 150 reads "+1.5".
                float progressF = widthSeekBar.getProgress() / 100f;
                widthValue.setText(decimalFormat.format(progressF));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final TextView alphaValue = view.findViewById(R.id.alpha_value);
        final View alphaBlock = view.findViewById(R.id.ll_alpha_block);
        final SeekBar alphaSeekBar = view.findViewById(R.id.alpha_seekbar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha fades the preview block by the same fraction and shows it with
                // String.valueOf, so progress 50 reads "0.5" with no sign.
                float progressF = alphaSeekBar.getProgress() / 100f;
                alphaBlock.setAlpha(progressF);
                alphaValue.setText(String.valueOf(progressF));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        SweetAlertDialog prefDialog = new SweetAlertDialog(this);

        prefDialog.setCustomView(view);
        // Reset writes 1.0 for both values into GameSettings at once, even if the dialog is then
        // closed without confirming. It also moves both bars to progress 100.
        prefDialog.setCancelButton(R.string.reset, dialog -> {
            GameSettings.ExtraSettings.directionLinesWidth = 1f;
            GameSettings.ExtraSettings.directionLinesAlpha = 1f;

            widthSeekBar.setProgress((int)(GameSettings.ExtraSettings.directionLinesWidth * 100));
            alphaSeekBar.setProgress((int)(GameSettings.ExtraSettings.directionLinesAlpha * 100));
        });
        // The bars are loaded when the dialog is shown, after their listeners exist, so the labels
        // and the alpha preview match the saved values.
        prefDialog.setOnShowListener(shownDialog -> {
            widthSeekBar.setProgress((int) (GameSettings.ExtraSettings.directionLinesWidth * 100));
            alphaSeekBar.setProgress((int) (GameSettings.ExtraSettings.directionLinesAlpha * 100));
        });
        // Confirm stores progress / 100 for each value, so progress 150 stores width 1.5.
        prefDialog.setConfirmClickListener(dialog -> {
            GameSettings.ExtraSettings.directionLinesWidth = widthSeekBar.getProgress() / 100f;
            GameSettings.ExtraSettings.directionLinesAlpha = alphaSeekBar.getProgress() / 100f;
            dialog.dismiss();
        });

        prefDialog.show();
    }

    /**
     * Edits joystick size, two margins and the old-type flag. Each number is stored as (progress -
     * 50) / 1000, so progress 80 stores 0.03, while its label, drawn by bindSeekBar, reads "+3.0".
     */
    private void showJoystickDialog() {
        View view = getLayoutInflater().inflate(R.layout.joystick_prefs, null);

        final TextView sizeValue = view.findViewById(R.id.size_value);
        final SeekBar sizeBar = view.findViewById(R.id.size_seekbar);
        bindSeekBar(sizeBar, sizeValue);

        final TextView marginsValue1 = view.findViewById(R.id.margins_value1);
        final TextView marginsValue2 = view.findViewById(R.id.margins_value2);
        final SeekBar marginsBar1 = view.findViewById(R.id.margins_seekbar1);
        final SeekBar marginsBar2 = view.findViewById(R.id.margins_seekbar2);
        bindSeekBar(marginsBar1, marginsValue1);
        bindSeekBar(marginsBar2, marginsValue2);
        final CheckBox oldTypeBox = view.findViewById(R.id.joystick_old_type);

        SweetAlertDialog prefDialog = new SweetAlertDialog(this);

        prefDialog.setCustomView(view);
        // Reset moves all bars to the midpoint 50 and writes size 0, both margins 0 and oldType
        // true straight into GameSettings, with no confirm needed.
        prefDialog.setCancelButton(R.string.reset, dialog -> {
            sizeBar.setProgress(50);
            marginsBar1.setProgress(50);
            marginsBar2.setProgress(50);
            oldTypeBox.setChecked(true);

            GameSettings.Joystick.size = 0f;
            GameSettings.Joystick.margin1 = 0f;
            GameSettings.Joystick.margin2 = 0f;
            GameSettings.Joystick.oldType = true;
        });
        prefDialog.setOnShowListener(shownDialog -> {
            // This is the inverse mapping, value * 1000 + 50, so a stored 0 returns to progress
            // 50.
            sizeBar.setProgress((int) (GameSettings.Joystick.size * 1000) + 50);
            marginsBar1.setProgress((int) (GameSettings.Joystick.margin1 * 1000) + 50);
            marginsBar2.setProgress((int) (GameSettings.Joystick.margin2 * 1000) + 50);
            oldTypeBox.setChecked(GameSettings.Joystick.oldType);
        });
        prefDialog.setConfirmClickListener(dialog -> {
            // Confirm is the only place in this dialog that stores values taken from the bars.
            GameSettings.Joystick.size = (sizeBar.getProgress() - 50) / 1000f;
            GameSettings.Joystick.margin1 = (marginsBar1.getProgress() - 50) / 1000f;
            GameSettings.Joystick.margin2 = (marginsBar2.getProgress() - 50) / 1000f;
            GameSettings.Joystick.oldType = oldTypeBox.isChecked();
            dialog.dismiss();
        });

        prefDialog.show();
    }

    /**
     * Uses the same progress scheme as the joystick dialog for macro button size and margin, plus
     * the triple-split flag.
     */
    private void showMacroDialog() {
        View view = getLayoutInflater().inflate(R.layout.macro_prefs, null);

        final TextView sizeValue = view.findViewById(R.id.size_value);
        final SeekBar sizeBar = view.findViewById(R.id.size_seekbar);
        bindSeekBar(sizeBar, sizeValue);

        final TextView marginsValue = view.findViewById(R.id.margins_value);
        final SeekBar marginsBar = view.findViewById(R.id.margins_seekbar);
        bindSeekBar(marginsBar, marginsValue);
        final CheckBox tripleSplitBox = view.findViewById(R.id.macro_triple_split);

        // The triple-split box is made visible here whatever the layout's default is.
        tripleSplitBox.setVisibility(View.VISIBLE);

        SweetAlertDialog prefDialog = new SweetAlertDialog(this);

        prefDialog.setCustomView(view);
        // Reset clears size and margin to 0 and tripleSplit to false in GameSettings at once.
        prefDialog.setCancelButton(R.string.reset, dialog -> {
            sizeBar.setProgress(50);
            marginsBar.setProgress(50);
            tripleSplitBox.setChecked(false);

            GameSettings.Macro.size = 0f;
            GameSettings.Macro.margin = 0f;
            GameSettings.Macro.tripleSplit = false;
        });
        prefDialog.setOnShowListener(shownDialog -> {
            sizeBar.setProgress((int) (GameSettings.Macro.size * 1000) + 50);
            marginsBar.setProgress((int) (GameSettings.Macro.margin * 1000) + 50);

            tripleSplitBox.setChecked(GameSettings.Macro.tripleSplit);
        });
        prefDialog.setConfirmClickListener(dialog -> {
            GameSettings.Macro.size = (sizeBar.getProgress() - 50) / 1000f;
            GameSettings.Macro.margin = (marginsBar.getProgress() - 50) / 1000f;
            GameSettings.Macro.tripleSplit = tripleSplitBox.isChecked();

            dialog.dismiss();
        });

        prefDialog.show();
    }

    /**
     * Builds its layout in code: a centred row holding a vertical column of three white check
     * boxes, one per notification type. In both the show and confirm handlers, array indexes 0, 1
     * and 2 map to joinServer, friendRequest and friendAccepted.
     */
    private void showNotificationsDialog() {
        LinearLayout layout = new LinearLayout(this);

        layout.setGravity(Gravity.CENTER);

        LinearLayout checkersLayout = new LinearLayout(this);

        checkersLayout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(checkersLayout);

        final String[] notificationTypes = {getString(R.string.join_server), getString(R.string.friend_request), getString(R.string.friend_accepted)};
        // The array size must match the length of notificationTypes, which is 3.
        final CheckBox[] notificationsCbs = new CheckBox[3];
        for (int i = 0; i < notificationTypes.length; i++) {
            notificationsCbs[i] = new CheckBox(this);
            notificationsCbs[i].setText(notificationTypes[i]);
            notificationsCbs[i].setTextColor(0xFFFFFFFF);
            notificationsCbs[i].setButtonTintList(ColorStateList.valueOf(0xFFFFFFFF));

            checkersLayout.addView(notificationsCbs[i]);
        }

        SweetAlertDialog prefDialog = new SweetAlertDialog(this);

        prefDialog.setCustomView(layout);
        // Reset only ticks the boxes; GameSettings changes only in the confirm handler.
        prefDialog.setCancelButton(R.string.reset, dialog -> {
            for (int i = 0; i < notificationTypes.length; i++)
                notificationsCbs[i].setChecked(true);
        });
        prefDialog.setOnShowListener(shownDialog -> {
            notificationsCbs[0].setChecked(GameSettings.Notifications.joinServer);
            notificationsCbs[1].setChecked(GameSettings.Notifications.friendRequest);
            notificationsCbs[2].setChecked(GameSettings.Notifications.friendAccepted);
        });
        prefDialog.setConfirmClickListener(dialog -> {
            GameSettings.Notifications.joinServer = notificationsCbs[0].isChecked();
            GameSettings.Notifications.friendRequest = notificationsCbs[1].isChecked();
            GameSettings.Notifications.friendAccepted = notificationsCbs[2].isChecked();
            // This dialog closes with an animation, unlike the others in this class.
            dialog.dismissWithAnimation();
        });

        prefDialog.show();
    }

    /**
     * Edits death and kill vibration strength. Both bars map progress to amplitude as (progress -
     * 50) / 50 * 35 + 35, so progress 0 gives 0, 25 gives 17.5, 50 gives 35 and 100 gives 70.
     */
    private void showVibrationDialog() {
        final Vibrator vibrator = (Vibrator) AppController.getAppContext().getSystemService(VIBRATOR_SERVICE);

        View view = getLayoutInflater().inflate(R.layout.vibro_prefs, null);

        final TextView deathVibroValue = view.findViewById(R.id.tv_death_vibro_value);
        final SeekBar deathVibroVal = view.findViewById(R.id.sb_death_vibro_value);
        final TextView killVibroValue = view.findViewById(R.id.tv_kill_vibro_value);
        final SeekBar killVibroVal = view.findViewById(R.id.sb_kill_vibro_value);
        final View deathVibro = view.findViewById(R.id.ll_death_container);
        final View killVibro = view.findViewById(R.id.ll_kill_container);
        // A single-element array, so the lambdas and the timer task can share and update the
        // amplitude of whichever bar changed last.
        final float[] vibrationAmplitude = new float[1];

        // Moving the kill bar makes it the one previewed and highlights its container; the death
        // callback below does the reverse.
        bindSeekBarLabel(killVibroVal, killVibroValue, msg -> {
            vibrationAmplitude[0] = (killVibroVal.getProgress() - 50) / 50f * 35f + 35f;
            killVibro.setBackgroundResource(R.drawable.menu_textview_bg);
            deathVibro.setBackground(null);
            return true;
        });

        bindSeekBarLabel(deathVibroVal, deathVibroValue, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                vibrationAmplitude[0] = (deathVibroVal.getProgress() - 50) / 50f * 35f + 35f;
                killVibro.setBackground(null);
                deathVibro.setBackgroundResource(R.drawable.menu_textview_bg);
                return true;
            }
        });

        // Preview the selected vibration every 700 ms while the dialog is open
        final Timer timer = new Timer();
        vibrationTimer = timer;
        // Runs on the Timer's own thread and starts at once with zero delay, so until a bar moves
        // the amplitude is 0.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick vibrates for half the amplitude in milliseconds; an amplitude of 70
                // gives 35 ms.
                double amplitudeCoefficient = 0.5;
                vibrator.vibrate((int)(vibrationAmplitude[0] * amplitudeCoefficient));
            }
        }, 0, 700);

        SweetAlertDialog prefDialog = new SweetAlertDialog(this);

        prefDialog.setCustomView(view);
        // Reset writes death 0 and kill 17.5 into GameSettings at once. It sets the bars to 0 and
        // 25, the progress values those amplitudes map to.
        prefDialog.setCancelButton(R.string.reset, dialog -> {
            GameSettings.ExtraSettings.deathVibration = 0;
            deathVibroVal.setProgress(0);
            GameSettings.ExtraSettings.killVibration = 17.5f;
            killVibroVal.setProgress(25);
        });
        prefDialog.setOnShowListener(shownDialog -> {
            // This inverts the amplitude mapping as (value - 35) / 35 * 50 + 50, so a kill value
            // of 17.5 gives 25. Death is set before kill, so when both bars change the kill bar
            // ends up highlighted and previewed.
            deathVibroVal.setProgress((int) ((GameSettings.ExtraSettings.deathVibration - 35) / 35 * 50 + 50));
            killVibroVal.setProgress((int) ((GameSettings.ExtraSettings.killVibration - 35) / 35 * 50 + 50));
        });
        prefDialog.setConfirmClickListener(dialog -> {
            GameSettings.ExtraSettings.deathVibration = (deathVibroVal.getProgress() - 50) / 50f * 35f + 35f;
            GameSettings.ExtraSettings.killVibration = (killVibroVal.getProgress() - 50) / 50f * 35f + 35f;
            dialog.dismiss();
        });
        // Every dismissal cancels the timer, which ends the preview; onDestroy cancels it too, as a
        // destroyed screen leaves its dialog undismissed.
        prefDialog.setOnDismissListener((d) -> timer.cancel());
        prefDialog.show();
    }

    /**
     * Label-only form of bindSeekBarLabel, with no callback.
     */
    private void bindSeekBar(SeekBar bar, final TextView label) {
        bindSeekBarLabel(bar, label, null);
    }

    @Override
    public void onClick(View v) {
        // Boxes that open dialogs react only when the click leaves them ticked. Unticking just
        // leaves the box state, and GameSettings is not changed here.
        switch (v.getId()) {
            case R.id.cb_directionLines:
                if (cb_directionLines.isChecked()) {
                    showDirectionLinesDialog();
                }
                break;
            case R.id.cb_showJoystick:
                if (cb_showJoystick.isChecked()) {
                    showJoystickDialog();
                }
                break;
            case R.id.cb_macros:
                if (cb_macros.isChecked()) {
                    showMacroDialog();
                }
                break;
            case R.id.cb_notifications:
                if (cb_notifications.isChecked()) {
                    showNotificationsDialog();
                }
                break;
            case R.id.cb_custom_theme:
                if (cb_custom_theme.isChecked()) {
                    // The custom theme flag is written at once, before CustomThemeActivity opens.
                    // On return, onResume re-syncs the dark theme box with GameSettings.darkMode.
                    GameSettings.customTheme = true;

                    startActivity(new Intent(this, CustomThemeActivity.class));
                }
                break;

            case R.id.btn_region:
                DialogHelper.showRegionDialog(this);
                break;

            case R.id.cb_vibration:
                if (cb_vibration.isChecked())
                    showVibrationDialog();
                break;

            case R.id.save_button:
                // This is the only place in this class that calls SettingsStore; the screen closes
                // right after saving.
                SettingsStore.saveSettings(SettingsActivity.this);
                finish();
                break;

            case R.id.switch_to_addition_settings_button:
                // Toggles between the two panels so that one of them is visible at a time.
                if (ll_checkers.getVisibility() == View.VISIBLE) {
                    ll_checkers.setVisibility(View.GONE);
                    ll_more_settings.setVisibility(View.VISIBLE);
                } else {
                    ll_checkers.setVisibility(View.VISIBLE);
                    ll_more_settings.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_chat_suffix:
                if (cb_showChatSuffix.isChecked()) {
                    SweetAlertDialog dialog = new SweetAlertDialog(SettingsActivity.this);

                    // playerData is read without a null check here. The box is made visible only
                    // when playerData was present at load.
                    dialog.setContentText(String.format(getString(R.string.chat_suffix_desc),
                            AppController.playerData.accountType.getTag()));
                    dialog.show();
                }
                break;

            case R.id.cb_showMinimap:
                if (cb_showMinimap.isChecked()) {
                    cb_advancedMinimap.setVisibility(View.VISIBLE);
                } else {
                    cb_advancedMinimap.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_showSkins:
                if (cb_showSkins.isChecked()) {
                    cb_onlyFriendsSkins.setVisibility(View.VISIBLE);
                } else {
                    cb_onlyFriendsSkins.setVisibility(View.GONE);
                    // Hiding the only-friends box also unticks it, so a hidden option is not left
                    // on.
                    cb_onlyFriendsSkins.setChecked(false);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API levels below 21 the Holo theme is applied before setContentView, since a theme
        // set after inflation does not restyle views already created.
        if (Build.VERSION.SDK_INT < 21) {
            setTheme(android.R.style.Theme_Holo);
        }

        setContentView(R.layout.activity_settings);

        // Binding must follow setContentView so the @BindView ids can be found.
        ButterKnife.bind(this);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        PreferenceManager.getDefaultSharedPreferences(this);
        bindSeekBar(sb_opacity, (TextView) findViewById(R.id.opacity_value));
        bindSeekBar(sb_btns_scale, (TextView) findViewById(R.id.sb_btns_scale_value));
        bindSeekBar(sb_chat_text_size, (TextView) findViewById(R.id.chat_text_size_value));
        bindSeekBar(sb_camera_zoom, (TextView) findViewById(R.id.camera_zoom_value));
        bindSeekBar(sb_size_anim_speed, (TextView) findViewById(R.id.size_anim_speed_value));

        loadSettings();

        // DARK_STYLE is a static field, shared beyond this screen; onResume sets it again on each
        // return here.
        SweetAlertDialog.DARK_STYLE = true;

        cb_showSkins = findViewById(R.id.cb_showSkins);
    }

    @Override
    public void onResume() {
        super.onResume();

        SweetAlertDialog.DARK_STYLE = true;
        // An imported theme shows its dark mode; a change made here and not yet saved stays.
        if (GameSettings.darkMode != darkThemeShown) {
            cb_darkTheme.setChecked(GameSettings.darkMode);
        }
        darkThemeShown = GameSettings.darkMode;

        // Rebuilt on every resume as the region string followed by GameSettings.region's toString.
        btnRegion.setText(getString(R.string.region) + GameSettings.region.toString());
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy keeps the preview thread from calling the vibrator
        // after the screen is gone. Only the timer of the most recently opened vibration dialog is
        // held here.
        if (vibrationTimer != null) vibrationTimer.cancel();
        super.onDestroy();
    }
}
