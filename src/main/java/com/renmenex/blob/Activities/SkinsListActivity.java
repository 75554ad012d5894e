package com.renmenex.blob.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.ShopPagerAdapter;
import com.renmenex.blob.callbacks.FilterProvider;
import com.renmenex.blob.callbacks.Finishable;

/**
 * Skin shop: the four skin tabs, a name filter for the shown tab and its info button. A tab hands
 * the chosen skin back to the menu (request 33) through setResult and finishes this screen.
 */
public class SkinsListActivity extends BaseActivity {

    private ViewPager viewPager;
    private ShopPagerAdapter pagerAdapter;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Handler.Callback shareCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.initGameData();
        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo);
        }
        applyTheme();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_skins_list);
        updateBackground();

        // Only a completed share reaches shareCallback, which unlocks the shared skin.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareCallback != null) shareCallback.handleMessage(null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new ShopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        PagerTabStrip pagerTabStrip = findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.pager_strip_color));

        ((EditText) findViewById(R.id.et_filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((FilterProvider) pagerAdapter.getItem(viewPager.getCurrentItem())).getFilter().filter(s.toString());
            }
        });
        findViewById(R.id.btn_info).setOnClickListener(v -> ((Finishable) pagerAdapter.getItem(viewPager.getCurrentItem())).close());
    }

    /**
     * Shares the game link on Facebook; callback runs once the post is made.
     */
    public void shareOnFacebook(Handler.Callback callback) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareCallback = callback;
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://www.game.example")).build();
            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
