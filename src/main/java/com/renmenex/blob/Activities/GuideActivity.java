/*
 * Shows seven onboarding slides before the menu: five illustrated text slides, a controls slide
 * and a region slide. The controls slide depends on whether external controls are supported. When
 * the user presses done, it stores the first-start and region flags, logs whether the device is
 * low-RAM and opens MenuActivity. While paging, it logs how long the user spent on each slide.
 */
package com.renmenex.blob.Activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.fragments.GuideControlsFragment;
import com.renmenex.blob.fragments.GuideRegionFragment;
import com.renmenex.blob.fragments.GuideSlideFragment;
import com.renmenex.blob.utils.Analytics;

/**
 * This is the activity used to
 * show the guide slides before the menu.
 */
public class GuideActivity extends AppIntro
{
    /**
     * Reset on every resume and after every slide change, so each logged timing counts from the
     * later of the two.
     */
    private long startTime;

    /**
     * Logs only on API 19 and above; if getting the service throws, the value logged stays false.
     */
    private void reportLowRam()
    {
        boolean lowRamDevice = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {

            ActivityManager manager = null;
            try {
                manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                lowRamDevice = manager.isLowRamDevice();

            } catch(Exception e) {
                e.printStackTrace();
            }

            Analytics.logEvent("DEVICE", "isLowRam", String.valueOf(lowRamDevice));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(4102);

        Resources res = getResources();

        Fragment controlsSlide;

        // Devices with external controls get a plain text slide about them instead of
        // GuideControlsFragment.
        if(Analytics.supportsExternalControls()) {
            controlsSlide = GuideSlideFragment.newInstance(res.getString(R.string.this_game_supports), R.drawable.ic_external_controls, null);

        }
        else {
            controlsSlide = GuideControlsFragment.newInstance();
        }

        Fragment[] slides = new Fragment[] {
                GuideSlideFragment.newInstance(res.getString(R.string.guide_text1), R.drawable.guide_slide4, null),
                GuideSlideFragment.newInstance(res.getString(R.string.guide_text2), R.drawable.guide_slide2, null),
                GuideSlideFragment.newInstance(res.getString(R.string.guide_text3), R.drawable.guide_slide1, null),
                GuideSlideFragment.newInstance(res.getString(R.string.guide_text4), R.drawable.guide_slide3, null),
                GuideSlideFragment.newInstance(res.getString(R.string.guide_text5), R.drawable.guide_slide5, "https://pages.example"),

                controlsSlide,

                GuideRegionFragment.newInstance()
        };

        for(Fragment slide : slides) addSlide(slide);
        showSkipButton(false);
    }

    @Override
    public void onDonePressed(Fragment currentFragment)
    {
        super.onDonePressed(currentFragment);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());
        SharedPreferences.Editor edit = defaultPrefs.edit();
        // Both flags go into one editor and are written together by apply.
        edit.putBoolean("first_start", false);
        edit.putBoolean("region_selected", true);

        edit.apply();

        reportLowRam();

        Intent intent = new Intent(this, MenuActivity.class);

        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

        // Logs the time spent on the slide being left, under "slide" plus its index in fragments;
        // leaving the first slide after 3 seconds logs "slide0" with 3000.
        long elapsed = System.currentTimeMillis() - startTime;

        Analytics.logTiming("guide2", "slide" + fragments.indexOf(oldFragment), (int)elapsed);

        startTime = System.currentTimeMillis();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_layout;
    }
}
