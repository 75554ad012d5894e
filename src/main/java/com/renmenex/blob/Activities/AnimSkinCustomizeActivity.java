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

import da.GameData;
import da.SettingsSaver;

import f2.Registry;

import java.util.ArrayList;
import java.util.List;

import ma.Session;

import q1.DialogBuilder;
import q1.TouchFeedback;

import v1.Storage;

import w1.BaseActivity;
import w1.LayoutHelper;

import x9.Refreshable;

import y9.SkinModel;

import z9.Skin;

import n9.SkinAdapter;

/**
 * Editor for one animated skin. OK saves settings and closes; reset restores the skin data and
 * redraws the list.
 */
public class AnimSkinCustomizeActivity extends BaseActivity implements View.OnClickListener, Refreshable {

    private SkinAdapter adapter;
    private ListView listView;
    private SkinModel skinModel;
    private String skinName;
    private final float scale = 0.8f;

    private void loadPremSkins() {

        List<String> prem_skins = new ArrayList<>();
        for (Registry.RegistryEntry<String, Skin> premSkin : GameData.premSkins) {
            if (Storage.files.internal(String.format("skins/prem_skins/%s.png", premSkin.value.getName())).exists())
                prem_skins.add(premSkin.value.getName());
        }
    }

    private void setupAdapter() {
        adapter = new SkinAdapter(this, skinModel);
        listView.setAdapter(adapter);
    }

    @Override
    public void showDescription() {
        TextView usageTips = new TextView(this);
        usageTips.setText(getString(R.string.skins_anim_custom_desc));
        usageTips.setGravity(Gravity.CENTER);
        new DialogBuilder(this).withView(usageTips).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok: {
                SettingsSaver.save();
                finish();
                break;
            }
            case R.id.btn_reset: {
                // The model is refreshed and the adapter notified so the rows show the reset
                // values rather than the old ones.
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
        LayoutHelper layoutHelper = new LayoutHelper();
        // The model is given refreshAdapterOnUi as its callback, so each model refresh rebuilds
        // the list adapter.
        skinModel = new SkinModel(this::refreshAdapterOnUi, false);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_animskin_customize, null);
        View rendererView = initializeForView(skinModel, layoutHelper);
        FrameLayout layout = root.findViewById(R.id.gdx_container);
        Intent s = getIntent();
        if (s != null) {
            skinName = s.getExtras().getString("name");
            skinModel.loadSkin(skinName);
        }
        this.getWindowManager().getDefaultDisplay().getSize(displaySize);
        // The renderer container is square and sized from the display height alone: a 1080-px-high
        // display with scale 0.8 gives 864 × 864.
        layout.getLayoutParams().width = (int) (displaySize.y * scale);
        layout.getLayoutParams().height = (int) (displaySize.y * scale);
        layout.addView(rendererView, 0);

        setContentView(root);
        listView = root.findViewById(R.id.listView);
        int[] buttons = {R.id.btn_ok, R.id.btn_reset};
        for (int i = 0; i < 2; i++) {
            // findViewById on the activity only resolves these buttons after setContentView(root)
            // above.
            findViewById(buttons[i]).setOnTouchListener(TouchFeedback.pressListener);
        }
        ((TextView) findViewById(R.id.name)).setText(skinName);

        loadPremSkins();
        Session.onActivityCreated(this);
    }

    /**
     * The callback's argument is ignored in favour of the field, and the adapter is rebuilt
     * through runOnUiThread so it is always replaced on the UI thread.
     */
    private void refreshAdapterOnUi(SkinModel skinModel) {
        runOnUiThread(this::setupAdapter);
    }
}
