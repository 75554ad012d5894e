/*
 * Lets the user adjust the skin named by the "name" extra, with a libGDX SkinPreview renderer
 * shown beside a list of premium skin labels. onCreate builds the layout, sizes the square render
 * area and loads the skin into the preview. It then collects the labels that have an image, and
 * the preview's callback builds the list adapter from them on the UI thread. The OK button saves
 * preferences and finishes; reset clears the preview's skin data and redraws both the preview and
 * the list.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenex.blob.R;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.IntMap;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.SkinConfig;

import java.util.ArrayList;
import java.util.List;

import com.renmenex.blob.utils.Analytics;

import cn.pedant.SweetAlert.Constants;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.callbacks.Finishable;

import com.renmenex.blob.game.SkinPreview;

import com.renmenex.blob.Models.ShopItem;

import com.renmenex.blob.adapter.PremiumSkinAdapter;

public class AnimSkinCustomizeActivity extends AndroidApplication implements View.OnClickListener, Finishable {

    private PremiumSkinAdapter adapter;
    private ListView listView;
    private SkinPreview skinModel;
    private String skinName;
    /**
     * Fraction of the display height used for both sides of the square render container; a
     * 1920-pixel-tall display gives 1536 by 1536.
     */
    private final float scale = 0.8f;
    private List<String> premSkins;

    /**
     * Keeps, in registry iteration order, only labels whose PNG exists under skins/prem_skins in
     * internal assets; it runs after initializeForView in onCreate, which sets up Gdx.files.
     */
    private void loadPremSkins() {

        premSkins = new ArrayList<>();
        for (IntMap.Entry<ShopItem> premSkin : SkinConfig.skinRegistry) {
            if (Gdx.files.internal(String.format("skins/prem_skins/%s.png", premSkin.value.getLabel())).exists())
                premSkins.add(premSkin.value.getLabel());
        }
    }

    /**
     * Builds a fresh adapter over premSkins on each call, so the list shows whatever premSkins
     * holds at that moment.
     */
    private void setupAdapter() {
        adapter = new PremiumSkinAdapter(this, premSkins);
        listView.setAdapter(adapter);
    }

    /**
     * Rather than ending the activity, this Finishable callback shows a dialog with centered usage
     * text.
     */
    @Override
    public void close() {
        TextView usageTips = new TextView(this);
        usageTips.setText(getString(R.string.skins_anim_custom_desc));
        usageTips.setGravity(Gravity.CENTER);
        new SweetAlertDialog(this).setCustomView(usageTips).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok: {
                AppController.savePreferences();
                finish();
                break;
            }
            case R.id.btn_reset: {
                // Data is reset first, then the preview is redrawn, then the adapter is notified,
                // so the list rows read the reset values.
                skinModel.getSkinData().reset();
                skinModel.refresh();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point displaySize = new Point();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The preview reports back through refreshAdapterOnUi; the preview screen builds its own
        // preview with no callback and true.
        skinModel = new SkinPreview(this::refreshAdapterOnUi, false);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_animskin_customize, null);
        View rendererView = initializeForView(skinModel, config);
        FrameLayout layout = root.findViewById(R.id.gdx_container);
        Intent intent = getIntent();
        if (intent != null) {
            skinName = intent.getExtras().getString("name");
            skinModel.loadSkin(skinName);
        }
        this.getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Both sides come from the display height, which keeps the container square.
        layout.getLayoutParams().width = (int) (displaySize.y * scale);
        layout.getLayoutParams().height = (int) (displaySize.y * scale);
        // Index 0 places the renderer beneath any other children of the container.
        layout.addView(rendererView, 0);

        setContentView(root);
        listView = root.findViewById(R.id.listView);
        int[] buttons = {R.id.btn_ok, R.id.btn_reset};
        for (int i = 0; i < 2; i++) {
            findViewById(buttons[i]).setOnTouchListener(Constants.FOCUS_TOUCH_LISTENER);
        }
        ((TextView) findViewById(R.id.name)).setText(skinName);

        loadPremSkins();
        Analytics.trackScreen(this);
    }

    /**
     * ListView changes must run on the UI thread, so setupAdapter is posted there; the preview
     * passed in is not used.
     */
    private void refreshAdapterOnUi(SkinPreview skinModel) {
        runOnUiThread(this::setupAdapter);
    }
}
