/*
 * Lists premium shop skins from PremiumSkinAdapter2 and turns a tap into a chain of dialogs. A
 * preview comes first. Logged-in users then get either a use prompt or a price prompt, while
 * guests are sent to AuthActivity. Owned or free skins go to the use prompt, which returns the
 * name to the calling activity under the PREMIUM result code. Buying calls ServerApi.buyItem, and
 * its callback marks the ShopItem owned, refreshes the list and chains to the use prompt. The
 * tapped row view travels through every dialog so the name can be read again at the end.
 */
package com.renmenex.blob.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.AuthActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.PremiumSkinAdapter2;
import com.renmenex.blob.callbacks.FilterProvider;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

public class SkinsPremiumFragment extends BaseFragment implements FilterProvider {

    private ListView listView;
    private PremiumSkinAdapter2 skinAdapter;

    public SkinsPremiumFragment() {

    }

    private void onSkinItemClick(final AdapterView a, final View v, final int position, final long id) {
        showPreviewDialog(v, position);
    }

    /**
     * The upper-cased name is passed on, but the later steps read the row view and position
     * instead. The preview dialog is left as it is here.
     */
    private void onPreviewConfirmed(final String skinName, final View v, final int position, SweetAlertDialog sdlg) {
        checkPurchaseAndShow(skinName, v, position);
    }

    /**
     * A purchase is sent only when AppController.isLoggedIn holds. The earlier branch checked
     * Analytics.isLoggedIn, so both flags must be true to reach the server call.
     */
    private void purchaseSkin(final ShopItem item, final View v, final SweetAlertDialog sdlg) {
        if (AppController.isLoggedIn) {
            ServerApi.buyItem(item.id, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The toast fires on every callback, before the attachment check. msg is not
                    // inspected.
                    Toaster.showText(String.format(getString(R.string.bought_succeed), item.name), 1);
                    // The reply can arrive after the fragment has left its activity, so the item,
                    // list and dialogs are only touched while it is attached.
                    if (isAdded()) {
                        // The shared ShopItem is updated in place and the adapter is notified, so
                        // the list redraws from the changed item.
                        item.owned = true;
                        skinAdapter.notifyDataSetChanged();
                        // On success the flow goes straight to the use prompt, and the price
                        // dialog is closed.
                        showPremiumPrompt(v);
                        sdlg.dismiss();
                    }
                    return true;
                }
            });
        } else {
            Toaster.showResource(R.string.you_must_log_in, 2);
        }
    }

    /**
     * Result extras: "prem" is true and "skin" is the row's display text. The result code is
     * PREMIUM's id, and the activity finishes right away.
     */
    private void returnPremiumSkin(final View v, SweetAlertDialog sdlg) {
        Intent data = new Intent();
        final CharSequence name = ((TextView) v.findViewById(R.id.name)).getText();
        data.putExtra("prem", true);
        data.putExtra("skin", name.toString());
        getActivity().setResult(SkinCategory.PREMIUM.getId(), data);
        getActivity().finish();
    }

    /**
     * The row's display text keys the bitmap cache. Its upper-case form is what gets handed to
     * onPreviewConfirmed.
     */
    private void showPreviewDialog(final View v, int position) {
        final String displayName = ((TextView) v.findViewById(R.id.name)).getText().toString();
        final String name = displayName.toUpperCase();
        final SweetAlertDialog pdlg = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        pdlg.setTitleText(displayName);
        final BitmapDrawable premBitmap = new BitmapDrawable(getResources(), SkinBitmapCache.getInstance().getPremBitmap(displayName));
        pdlg.setCustomImage(premBitmap);
        pdlg.setCancelText(getString(R.string.cancel));
        pdlg.setConfirmText(getString(R.string.get_it));
        pdlg.setCancelable(true);
        pdlg.setCanceledOnTouchOutside(true);
        pdlg.setConfirmClickListener((SweetAlertDialog sdlg) -> {
            onPreviewConfirmed(name, v, position, sdlg);
        });
        pdlg.show();
    }

    /**
     * Analytics.isLoggedIn chooses between the purchase path and the login redirect.
     */
    private void checkPurchaseAndShow(final String name, final View v, int position) {
        if (Analytics.isLoggedIn()) {
            handleSkinClick(v, position);
        } else {
            handleLoggedOutClick(name, v, position);
        }
    }

    /**
     * Guests get a toast and are sent to AuthActivity. The name, view and position are not used.
     */
    private void handleLoggedOutClick(String name, View v, int position) {
        Toaster.showResource(R.string.you_must_log_in, 2);
        startActivity(new Intent(getActivity(), AuthActivity.class));
    }

    private void handleSkinClick(View v, int position) {
        // A skin whose id is already in AppController.skinsById skips payment.
        ShopItem item = (ShopItem) skinAdapter.getItem(position);
        ShopItem skinInfo = (ShopItem) AppController.skinsById.get(item.id);
        if (skinInfo != null) {
            showPremiumPrompt(v);
            return;
        }
        // Ids below the count of free skin names are also treated as free. With 10 free names, ids
        // 0 to 9 go to the use prompt and id 10 gets the price prompt.
        if (item.id < SkinConfig.freeSkinNames.size()) {
            showPremiumPrompt(v);
        } else {
            showPricePrompt(item, v);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showPricePrompt(final ShopItem item, final View v) {
        // Inflated without a parent because the view is placed into the dialog rather than into a
        // layout.
        final View priceView = LayoutInflater.from(getActivity()).inflate(R.layout.price_view, null);
        final TextView priceText = priceView.findViewById(R.id.price);
        // A hidden item with a negative price is shown as a gain with a gift mark, so a price of
        // -50 shows "+50". A price of 50, or a visible item priced -50, shows the plain number.
        if (item.hidden && item.price < 0) {
            priceText.setText("+" + -item.price);
            final ImageView giftMark = priceView.findViewById(R.id.gift_mark);
            giftMark.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gift_mark));
        } else {
            priceText.setText(String.valueOf(item.price));
        }
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        pdlg.setConfirmText(getResources().getString(R.string.ok));
        pdlg.setCustomView(priceView);
        // Confirm starts the purchase and passes this price dialog along so it can be dismissed on
        // success.
        pdlg.setConfirmClickListener((SweetAlertDialog cdlg) -> {
            purchaseSkin(item, v, cdlg);
        });
        pdlg.setCancelText(getResources().getString(R.string.cancel));
        pdlg.show();
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.skinslist, container, false);
        listView = rootView.findViewById(R.id.listView);
        skinAdapter = new PremiumSkinAdapter2(getActivity());
        listView.setAdapter(skinAdapter);
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));
        listView.setOnItemClickListener((a, v, position, id) -> {
            onSkinItemClick(a, v, position, id);
        });
        return rootView;
    }

    @Override
    public void close() {
        TextView title = new TextView(getActivity());
        title.setText(R.string.skins_prem_desc);
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity());
        pdlg.setCancelable(false);
        pdlg.setTitleText(getResources().getString(R.string.premium));
        pdlg.setCustomView(title);
        pdlg.show();
    }

    @Override
    public Filter getFilter() {
        return skinAdapter.getFilter();
    }
}
