/*
 * Shows an animated preview of one skin, named by the "name" extra with its id in "itemID", and
 * offers customize, cancel and confirm. Confirming needs an Analytics login; without one, a toast
 * is shown and AuthActivity opens. claimSkin picks a path by id: some ids unlock at once, while a
 * premium id opens a price dialog whose confirm buys through ServerApi and then unlocks. Unlocking
 * offers a dialog whose confirm returns the skin name with "prem" true as the activity result and
 * finishes.
 */
package com.renmenex.blob.Activities;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;

import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinConfig;

import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import cn.pedant.SweetAlert.Constants;
import cn.pedant.SweetAlert.SweetAlertDialog;


import com.renmenex.blob.game.SkinPreview;

import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.SkinCategory;

/**
 * Preview skin screen before selection
 */

public class AnimSkinPreviewActivity extends AndroidApplication implements View.OnClickListener {

    private SkinPreview skinModel;
    private String skinName;
    private int itemId;

    /**
     * Square render side as a share of display height; 1920 pixels gives 1056.
     */
    private final float scale = 0.55f;
    private TextView nameView;

    /**
     * This checks AppController.isLoggedIn, a different flag from the Analytics login tested in
     * onConfirm. The callback reads nothing from the message: it reports success with skin.name,
     * marks the item owned, unlocks and closes the price dialog.
     */
    private void buySkin(ShopItem skin, SweetAlertDialog dialog) {
        if (!AppController.isLoggedIn) {
            Toaster.showResource(R.string.you_must_log_in, 2);
            return;
        }

        ServerApi.buyItem(skin.id, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Toaster.showText(String.format(getString(R.string.bought_succeed), skin.name), 1);
                skin.owned = true;
                unlockAnimSkins();
                dialog.dismiss();
                return true;
            }
        });
    }

    /**
     * The result code is the PREMIUM category id, not RESULT_OK, and the extras carry prem=true
     * and the skin name; the dialog argument is unused.
     */
    private void onPremiumUnlocked(SweetAlertDialog builder) {
        Intent intent = new Intent();
        intent.putExtra("prem", true);
        intent.putExtra("skin", skinName);
        setResult(SkinCategory.PREMIUM.getId(), intent);
        finish();
    }

    /**
     * Checks run in order: an entry in skinsById, then an id below the free-name count (with five
     * free names, ids 0 to 4), then premiumSkinsById. An id matching none does nothing.
     */
    private void claimSkin() {
        ShopItem customSkin = AppController.skinsById.get(itemId);
        ShopItem defaultSkin = null;
        if (customSkin != null) {
            unlockAnimSkins();
        } else if (itemId < SkinConfig.freeSkinNames.size()) {
            unlockAnimSkins();
        } else if ((defaultSkin = AppController.premiumSkinsById.get(itemId)) != null)
            showPriceDialog(defaultSkin);
    }

    private void onConfirm(String skinName) {
        if (Analytics.isLoggedIn()) {
            claimSkin();
        } else {
            handleUnavailable(skinName);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPriceDialog(ShopItem skin) {
        View view = LayoutInflater.from(this).inflate(R.layout.price_view, null);
        TextView price = view.findViewById(R.id.price);
        // A hidden skin with a negative price is shown as a reward: a price of -30 reads "+30"
        // with the gift mark. Any other price is shown as is.
        if (skin.hidden && skin.price < 0) {
            price.setText("+" + (-skin.price));
            ImageView giftMark = view.findViewById(R.id.gift_mark);
            giftMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gift_mark));
        } else
            price.setText(String.valueOf(skin.price));

        // The confirm listener hands this dialog to buySkin so it can be dismissed once the
        // purchase returns.
        new SweetAlertDialog(this, 4)
                .setConfirmText(getResources().getString(R.string.ok))
                .setCustomView(view)
                .setConfirmClickListener(_handler -> buySkin(skin, _handler))
                .setCancelText(getResources().getString(R.string.cancel))
                .show();
    }

    private void unlockAnimSkins() {
        // The flag is saved and the toast shown only the first time, but the unlock dialog below
        // appears on every call.
        if (!GameSettings.animatedPremium) {
            GameSettings.animatedPremium = true;
            AppController.savePreferences();
            Toaster.showText("Animated skins enabled!");
        }
        new SweetAlertDialog(this, 0)
                .setTitleText(getResources().getString(R.string.prem_skin_message))
                .setConfirmText(getResources().getString(R.string.ok))
                .setConfirmClickListener(this::onPremiumUnlocked)
                .setCancelText(getResources().getString(R.string.cancel))
                .show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.customize:
                Intent intent = new Intent(getContext(), AnimSkinCustomizeActivity.class);
                intent.putExtra("name", skinName);
                intent.putExtra("itemID", itemId);
                startActivityForResult(intent, SkinCategory.PREMIUM.getId());
                return;
            case R.id.cancel_button:
                finish();
                return;
            case R.id.confirm_button:
                onConfirm(skinName);
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the dim flag leaves whatever is behind this window undimmed.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Point displaySize = new Point();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        skinModel = new SkinPreview(null,true);
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_animskin_preview, null);
        View rendererView = initializeForView(skinModel, config);
        FrameLayout layout = root.findViewById(R.id.gdx_container);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            skinName = args.getString("name");
            skinModel.loadSkin(skinName);
            // Bundle.getInt yields 0 when "itemID" is absent.
            itemId = args.getInt("itemID");
        }
        this.getWindowManager().getDefaultDisplay().getSize(displaySize);
        layout.getLayoutParams().width = (int) (displaySize.y * scale);
        layout.getLayoutParams().height = (int) (displaySize.y * scale);
        layout.addView(rendererView, 0);
        setContentView(root);
        nameView = root.findViewById(R.id.name);
        nameView.setText(skinName);
        int[] buttons = {R.id.customize, R.id.cancel_button, R.id.confirm_button};
        for (int i = 0; i < 3; i++) {
            findViewById(buttons[i]).setOnTouchListener(Constants.FOCUS_TOUCH_LISTENER);
        }

        // Customize is offered only when the skin name is one of the character prefixes.
        findViewById(R.id.customize).setVisibility(
                SkinConfig.characterPrefixes.contains(skinName) ? View.VISIBLE : View.GONE
        );
    }

    private void handleUnavailable(String skinName) {
        Toaster.showResource(R.string.you_must_log_in, 2);
        startActivity(new Intent(this, AuthActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume after skin data exists, the skin is reloaded by name; while getSkinData
        // is null, nothing is reloaded.
        if (skinModel.getSkinData() != null) {
            skinModel.loadSkin(skinName);
        }
    }
}
