/*
 * Previews premium skins on a nickname: a libGDX SkinPreview renders in a square frame, and a list
 * below offers every registered premium skin whose texture file exists. Tapping a skin changes the
 * preview's skin, and the OK button redraws the preview with the typed nickname. Each action is
 * logged to analytics.
 */
package com.renmenex.blob;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenex.blob.Models.NamedItem2;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.adapter.PremiumSkinAdapter;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.game.SkinPreview;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;
import java.util.List;

public class BorderPreviewActivity extends AndroidApplication implements View.OnClickListener {
    private SkinPreview previewGame;
    private TextView nicknameField;
    private ListView skinList;

    /**
     * Walks the skin registry and keeps only labels whose PNG exists under skins/prem_skins, so a
     * registered skin with no bundled image never appears in the list.
     */
    private void loadSkinList() {
        List<String> skins = new ArrayList<>();
        // Only list skins whose texture is present in the bundled assets
        for (com.badlogic.gdx.utils.IntMap.Entry e : SkinConfig.skinRegistry) {
            if (Gdx.files.internal(String.format("skins/prem_skins/%s.png", ((ShopItem) e.value).getLabel())).exists())
                skins.add(((ShopItem) e.value).getLabel());
        }
        PremiumSkinAdapter adapter = new PremiumSkinAdapter(this, skins);
        skinList.setAdapter(adapter);

        // The click handler needs the adapter, so the lambda captures it and passes it through.
        skinList.setOnItemClickListener((parent, v, position, id) -> onSkinSelected(adapter, parent, v, position, id));
    }

    /**
     * The tapped row's item is read as NamedItem2, and its name becomes the preview skin.
     */
    private void onSkinSelected(PremiumSkinAdapter adapter, AdapterView<?> parent, View v, int i, long l){
        previewGame.setSkin(((NamedItem2) adapter.getItem(i)).getName());
        Analytics.logEvent("BorderPreviewActivity", "action", "change_skin");
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            previewGame.updatePreview(nicknameField.getText().toString());
            Analytics.logEvent("BorderPreviewActivity", "action", "change_nickname");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.logEvent("BorderPreviewActivity", "action", "open");

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        previewGame = new SkinPreview();
        ViewGroup root = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_border_preview, null);

        // initializeForView sets up Gdx.files and the other Gdx globals that loadSkinList needs
        // later in this method, so it must come first.
        View rendererView = this.initializeForView(previewGame, config);
        FrameLayout gdxContainer = (FrameLayout) root.findViewById(R.id.gdx_container);

        Point size = new Point();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getSize(size);
        int screenHeight = size.y;
        // Square preview sized to 65% of the screen height
        ((LinearLayout.LayoutParams) gdxContainer.getLayoutParams()).width = (int) (screenHeight * 0.65f);
        ((LinearLayout.LayoutParams) gdxContainer.getLayoutParams()).height = (int) (screenHeight * 0.65f);
        gdxContainer.addView(rendererView, 0);
        setContentView(root);
        nicknameField = root.findViewById(R.id.et_nickname);
        // The field starts out holding the preview's current skin id.
        nicknameField.setText(previewGame.getSkinId());
        skinList = root.findViewById(R.id.listView);
        loadSkinList();
    }
}
