/*
 * Lists level-locked skins through LevelSkinAdapter and leads a tap through a chain of dialogs.
 * First comes a preview with the skin's image, then a check of login and player level, then a
 * confirm prompt that returns the skin to the calling activity. At every step the skin name is
 * read from the tapped row's name TextView. That name is the key for the bitmap cache and the
 * value put in the result Intent. getFilter exposes the adapter's filter for searching, and close
 * shows an info dialog.
 */
package com.renmenex.blob.fragments;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.NamedItem;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.LevelSkinAdapter;
import com.renmenex.blob.callbacks.FilterProvider;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

public class SkinsLevelFragment extends BaseFragment implements FilterProvider {

    private ListView listView;
    private LevelSkinAdapter skinAdapter;

    public SkinsLevelFragment() {

    }

    /**
     * Row clicks go straight to the preview. The adapter field is passed along so later steps read
     * the item at the same position.
     */
    private void onSkinItemClick(final AdapterView a, final View v, final int position, final long id) {
        showPreviewDialog(v, position, skinAdapter);
    }

    /**
     * The text shown in the row doubles as the lookup key for the large image in SkinBitmapCache.
     */
    private void showPreviewDialog(View v, final int position, final LevelSkinAdapter skinAdapter) {
        String name = ((TextView) v.findViewById(R.id.name)).getText().toString();
        final SweetAlertDialog pdlg = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        pdlg.setTitleText(name);
        final BitmapDrawable premBitmap = new BitmapDrawable(getResources(), SkinBitmapCache.getInstance().getPremBitmap(name));
        pdlg.setCustomImage(premBitmap);
        pdlg.setCancelText(getString(R.string.cancel));
        pdlg.setConfirmText(getString(R.string.ok));
        pdlg.setCancelable(true);
        pdlg.setCanceledOnTouchOutside(true);
        // The preview's confirm does not dismiss anything itself; requestSkinAccess decides which
        // dialog comes next.
        pdlg.setConfirmClickListener((SweetAlertDialog sdlg) -> {
            requestSkinAccess(skinAdapter, position, v, sdlg);
        });
        pdlg.show();
        Analytics.trackEvent("SkinsList_lvl", "action", "previewDialog");
    }

    private void requestSkinAccess(final LevelSkinAdapter skinAdapter, final int position, View v, SweetAlertDialog sdlg) {
            // Guests only get a toast. Logged-in players go on to the level comparison.
            if (AppController.isLoggedIn) {
                NamedItem item = skinAdapter.getItem(position);
                // item.count is compared as the level required for the skin. A player at level 20
                // asking for a skin with count 25 gets the low-level error, while a count of 20 or
                // less leads to the prompt.
                if (AppController.playerData.stats.getLevel() < item.count) {
                    showLowLevelError();
                } else {
                    showPremiumPrompt(v);
                }
            } else {
                Toaster.showResource(R.string.login_for_skins_message, 2);
            }
    }

    /**
     * Hands the choice back to the caller: "prem" is true and "skin" is the row's display text.
     * The result code comes from SkinCategory.LVL, and the activity finishes right away.
     */
    private void returnPremiumSkin(final View v, SweetAlertDialog sdlg) {
        Intent data = new Intent();
        CharSequence name = ((TextView) v.findViewById(R.id.name)).getText();
        data.putExtra("prem", true);
        data.putExtra("skin", name.toString());
        getActivity().setResult(SkinCategory.LVL.getId(), data);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.skinslist, container, false);
        listView = rootView.findViewById(R.id.listView);
        skinAdapter = new LevelSkinAdapter(getActivity());
        listView.setAdapter(skinAdapter);
        TextView emptyView = new TextView(getContext());
        emptyView.setText(getContext().getString(R.string.coming_soon));
        // The empty state is the layout's android.R.id.empty view, which the list shows while the
        // adapter has no rows.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener((a, v, position, id) -> {
            onSkinItemClick(a, v, position, id);
        });
        return rootView;
    }

    /**
     * Shows a non-cancelable info dialog about these skins, titled with the levels string, and
     * logs that it was opened.
     */
    @Override
    public void close() {
        TextView title = new TextView(getActivity());
        title.setText(R.string.skins_prem_desc);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity());
        pdlg.setCancelable(false);
        pdlg.setTitleText(getResources().getString(R.string.lvls));
        pdlg.setCustomView(title);
        pdlg.show();
        Analytics.trackEvent("SkinsList_lvl", "action", "showInfo");
    }

    @Override
    public Filter getFilter() {
        return skinAdapter.getFilter();
    }

    private void showLowLevelError() {
        final SweetAlertDialog perror = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        perror.setTitleText(getResources().getString(R.string.error));
        perror.setContentText(getResources().getString(R.string.low_lvl_message));
        perror.setConfirmButton(R.string.ok, null);
        perror.show();
        Analytics.trackEvent("SkinsList_lvl", "action", "show_low_lvl_error");
    }

    /**
     * Final step of the chain. OK returns the skin and finishes the activity; cancel leaves the
     * user on the list.
     */
    private void showPremiumPrompt(final View v) {
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        pdlg.setTitleText(getResources().getString(R.string.prem_skin_message));
        pdlg.setConfirmText(getResources().getString(R.string.ok));
        pdlg.setConfirmClickListener((SweetAlertDialog cdlg) -> {
            returnPremiumSkin(v, cdlg);
        });
        pdlg.setCancelText(getResources().getString(R.string.cancel));
        pdlg.show();
    }
}
