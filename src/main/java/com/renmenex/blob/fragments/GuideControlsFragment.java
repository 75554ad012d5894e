/*
 * Guide slide for the intro flow where the user chooses joystick or follow controls, the side of
 * the buttons and whether split and throw swap places. Each choice writes GameSettings statics and
 * saves preferences at once through AppController.savePreferences. isPolicyRespected lets the
 * intro advance only once a control mode was clicked and a side radio button is checked. The
 * split, throw and fake joystick previews in views get a press tint from touchListener and are
 * moved by updateJoystickSide.
 */
package com.renmenex.blob.fragments;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

public class GuideControlsFragment extends Fragment implements ISlidePolicy{
    private RadioGroup radioGroup;
    private View fakeJoystick;

    /**
     * The order is split, throw, fake joystick. onSwapChanged uses indexes 0 and 1 and
     * updateJoystickSide tells the joystick apart by its id.
     */
    private View[] views;
    /**
     * Set true by the first click on a control mode and never reset. Together with a checked side,
     * it decides whether the slide can be left.
     */
    boolean ready = false;

    /**
     * handler to change styles of buttons and save settings
     *
     * @param buttonView button to be changed
     * @param isChecked  state of this button
     */
    private void onSwapChanged(CompoundButton buttonView, boolean isChecked) {
        // Example: with swap checked, views[0], the split button, shows the throw background and
        // views[1] shows the split background.
        views[0].setBackgroundResource(isChecked ? R.drawable.throw_button_dark : R.drawable.split_button_dark);
        views[1].setBackgroundResource(isChecked ? R.drawable.split_button_dark : R.drawable.throw_button_dark);
        GameSettings.swapButtons = isChecked;
        AppController.savePreferences();
    }

    /**
     * handler for choosing the control mode (joystick or follow)
     *
     * @param llFollow
     * @param positions
     */
    private void onControlSelected(View llButtonsR, View llJoystick, View llFollow, View positions, View view) {
        // The first click reveals the buttons area and the position choice, which stay hidden
        // until a control mode is picked.
        ready = true;
        llButtonsR.setVisibility(View.VISIBLE);
        switch (view.getId()) {
            case R.id.ll_joystick:
                llJoystick.setAlpha(1f);
                llFollow.setAlpha(0.6f);
                GameSettings.showJoystick = true;
                GameSettings.controlsEnabled = true;
                GameSettings.joystickStatic = true;
                fakeJoystick.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_follow:
                llJoystick.setAlpha(0.6f);
                llFollow.setAlpha(1f);
                GameSettings.showJoystick = false;
                GameSettings.controlsEnabled = true;
                GameSettings.joystickStatic = false;
                fakeJoystick.setVisibility(View.INVISIBLE);
                break;
        }
        positions.setVisibility(View.VISIBLE);
        AppController.savePreferences();
    }

    /**
     * An id other than the two radio buttons leaves rightSide unchanged, but preferences are still
     * saved and the previews repositioned.
     */
    private void onSideChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left:
                GameSettings.rightSide = false;

                break;
            case R.id.rb_right:
                GameSettings.rightSide = true;

                break;


        }
        AppController.savePreferences();
        updateJoystickSide();
    }

    public static GuideControlsFragment newInstance() {
        GuideControlsFragment fragment = new GuideControlsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void updateJoystickSide() {
        for (View v : views) {
            // For the buttons, right equals rightSide. For the joystick it is flipped: with
            // rightSide true, right becomes true != true, which is false, so the stick is aligned
            // left.
            boolean right = GameSettings.rightSide;
            boolean isStick = v.getId() == R.id.iv_fake_joystick;
            // the joystick goes on the side opposite to the buttons
            if (isStick) {
                right = right != isStick;
            }
            if (right) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Adding ALIGN_PARENT_RIGHT pins the view to the right, while passing 0 in the
                // other branch removes that rule. setLayoutParams applies the change.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                v.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                v.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onUserIllegallyRequestedNextPage() {
    }

    @Override
    public boolean isPolicyRespected() {
        // -1 means no radio button is checked yet.
        int checkedId = radioGroup.getCheckedRadioButtonId();
        return ready && checkedId != -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On press, the background gets a translucent white overlay in dark mode and a translucent
     * black one otherwise; release or cancel clears it. Returning false leaves the touch to the
     * view's other handling.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable gradientDrawable = (Drawable) v.getBackground();
            switch (event.getAction()) {
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_DOWN:
                    int color = GameSettings.darkMode ? 0x20FFFFFF : 0x20000000;
                    gradientDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    gradientDrawable.clearColorFilter();
                    v.invalidate();
                    break;
            }
            return false;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.guide_frag_controls_slide, container, false);
        fakeJoystick = v.findViewById(R.id.iv_fake_joystick);
        // The array order here is the one onSwapChanged relies on.
        views = new View[]{v.findViewById(R.id.btn_split), v.findViewById(R.id.btn_throw), fakeJoystick};
        for (View t : views)
            t.setOnTouchListener(touchListener);
        radioGroup = v.findViewById(R.id.radio_group2);
        View llJoystick = v.findViewById(R.id.ll_joystick);
        View llFollow = v.findViewById(R.id.ll_follow);
        View positions = v.findViewById(R.id.ll_buttons_position);
        View llButtonsR = v.findViewById(R.id.rl_buttons);
        CheckBox chSwap = v.findViewById(R.id.ch_swap_buttons);
        chSwap.setOnCheckedChangeListener((buttonView, isChecked) -> onSwapChanged(buttonView, isChecked));
        // Places the previews from the saved rightSide before any radio button is chosen.
        updateJoystickSide();

        View.OnClickListener controlClick = (view) -> onControlSelected(llButtonsR, llJoystick, llFollow, positions, view);
        llJoystick.setOnClickListener(controlClick);
        llFollow.setOnClickListener(controlClick);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onSideChanged(group, checkedId));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
