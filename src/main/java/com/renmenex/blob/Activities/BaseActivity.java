package com.renmenex.blob.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.ActivityHost;
import com.renmenex.blob.network.ApiRequest;

/**
 * Base of the menu screens: the themed background (or the custom one of a custom theme), and the
 * pause/resume reports to AppController, which keeps the screen in front as its pause listener.
 */
public class BaseActivity extends FragmentActivity implements ActivityHost {
    protected ImageView backgroundView;
    protected int backgroundResId = R.drawable.background_light;

    /**
     * Picks the background of the current theme; call updateBackground to show it.
     */
    public void applyTheme() {
        backgroundResId = GameSettings.darkMode ? R.drawable.background_dark : R.drawable.background_light;
    }

    /**
     * Shows the custom background when a custom theme sets one, else the theme's background.
     */
    public void updateBackground() {
        if (GameSettings.customTheme && GameSettings.BackgroundOptions.backgroundEnabled
                && !GameSettings.BackgroundOptions.backgroundImage.isEmpty()) {
            ImageLoader.getInstance().loadImage(GameSettings.BackgroundOptions.backgroundImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (backgroundView != null) {
                        backgroundView.setImageBitmap(loadedImage);
                    } else {
                        getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
                    }
                }
            });
        } else if (backgroundView != null) {
            backgroundView.setImageResource(backgroundResId);
        } else {
            getWindow().setBackgroundDrawableResource(backgroundResId);
        }
    }

    public void initViews() {
        backgroundView = findViewById(R.id.background);
        updateBackground();
    }

    public void disableHomeButton() {
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            getActionBar().setHomeButtonEnabled(false);
        }
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.setPaused(true, this);
    }

    @Override
    protected void onPause() {
        AppController.setPaused(false, this);
        super.onPause();
    }

    /**
     * The session expired: it ends (once, for all the answers that tell so) and the player signs in again.
     */
    @Override
    public void onResume2() {
        if (!AppController.isLoggedIn) return;
        AppController.isLoggedIn = false;
        AppController.loginType = LoginType.NO_LOGIN;
        ApiRequest.authToken = null;
        AppController.savePreferences();
        startActivity(new Intent(this, AuthActivity.class));
    }

    /**
     * Long in the background: the screen closes.
     */
    @Override
    public void onPause2() {
        finish();
    }
}
