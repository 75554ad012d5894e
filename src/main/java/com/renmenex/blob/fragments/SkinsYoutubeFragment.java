/*
 * Shows the skins of the YouTube category. On the first view it asks ServerApi.loadSkins for the
 * list. When the callback arrives, it builds FreeSkinAdapter2 over SkinConfig.skinsByName and
 * swaps the loading indicator for the list. The adapter field outlives the view, so a recreated
 * view shows the list again without another load. Tapping a row opens DialogHelper's preview, then
 * a prompt that returns the name with "prem" false under the YOUTUBE result code. close shows a
 * description dialog whose confirm opens an invite page in an outside app.
 */
package com.renmenex.blob.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.FreeSkinAdapter2;
import com.renmenex.blob.callbacks.FilterProvider;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;

import java.util.ArrayList;

public class SkinsYoutubeFragment extends BaseFragment implements FilterProvider {

    private FreeSkinAdapter2 skinAdapter;
    private ListView listView;
    private RelativeLayout updateIndicator;
    public SkinsYoutubeFragment() {
        ArrayList<String> freeSkins = new ArrayList<>();
    }

    /**
     * The adapter is built from SkinConfig.skinsByName, not from msg.
     */
    private boolean onYoutubeLoaded(Message msg) {
        // If the fragment is detached, skinAdapter stays null, so the next onCreateView starts the
        // load again.
        if (isAdded()) {
            skinAdapter = new FreeSkinAdapter2(getActivity(), SkinConfig.skinsByName);
            showList();
        }
        return true;
    }

    private void loadYoutubeList() {
        ServerApi.loadSkins(null, SkinCategory.YOUTUBE, msg -> onYoutubeLoaded(msg));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void onSkinItemClick(AdapterView a, View v, int position, long id) {
        previewSkin(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_lvls, container, false);
        listView = rootView.findViewById(R.id.listView);
        // The top-list layout is reused here with pull-to-refresh turned off, since this list is
        // only loaded on demand.
        View swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setEnabled(false);
        updateIndicator = rootView.findViewById(R.id.update_indicator);
        // The indicator stays up until showList hides it.
        updateIndicator.setVisibility(View.VISIBLE);
        if (skinAdapter == null) {
            loadYoutubeList();
        } else {
            showList();
        }
        listView.setOnItemClickListener((a, v, pos, id) -> {
            onSkinItemClick(a, v, pos, id);
        });
        return rootView;
    }

    @Override
    public void close() {
        String ytMessage = getString(R.string.skins_yt_desc);
        TextView title = new TextView(getActivity());
        // fromHtml lets the description string carry markup instead of plain text.
        title.setText(Html.fromHtml(ytMessage));
        title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity());
        pdlg.setTitleText(getResources().getString(R.string.youtube));
        pdlg.setCancelable(false);
        pdlg.setCustomView(title);
        pdlg.setConfirmClickListener((SweetAlertDialog cdlg) -> {
            openDiscord(cdlg);
        });
        pdlg.show();
    }

    /**
     * Fires an ACTION_VIEW intent for the invite address through the hosting activity. It then
     * logs the event and dismisses the info dialog with its animation.
     */
    private void openDiscord(SweetAlertDialog dialog) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://discord.example/invite"));
        getActivity().startActivity(intent);
        Analytics.trackEvent("SkinsList_yt", "action", "openDiscord");
        dialog.dismissWithAnimation();
    }

    @Override
    public Filter getFilter() {
        // Only usable after onYoutubeLoaded has assigned skinAdapter.
        return skinAdapter.getFilter();
    }



    private void confirmSkinPrompt(final View v, SweetAlertDialog pgdl) {
        showSkinPrompt(v);
    }

    /**
     * Result extras: "prem" is false and "skin" is the row's display text. The activity finishes
     * with YOUTUBE's id as the result code.
     */
    private void returnYoutubeSkin(final View v, SweetAlertDialog pdlg) {
        Intent data = new Intent();
        final CharSequence name = ((TextView) v.findViewById(R.id.name)).getText();
        data.putExtra("prem", false);
        data.putExtra("skin", name.toString());
        getActivity().setResult(SkinCategory.YOUTUBE.getId(), data);
        getActivity().finish();
    }

    private void previewSkin(final View v) {
        // DialogHelper builds the preview from the row view. Its confirm leads to the OK/cancel
        // prompt.
        DialogHelper.showSkinPreviewDialog(getContext(), v, (SweetAlertDialog dlg) -> confirmSkinPrompt(v, dlg));
    }

    private void showSkinPrompt(final View v) {
        final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        pdlg.setTitleText(getResources().getString(R.string.skin_title));
        pdlg.setContentText(getResources().getString(R.string.skin_message));
        pdlg.setConfirmText(getResources().getString(R.string.ok));
        pdlg.setConfirmClickListener((SweetAlertDialog cdlg) -> {
            returnYoutubeSkin(v, cdlg);
        });
        pdlg.setCancelText(getResources().getString(R.string.cancel));
        pdlg.show();
    }

    private void showList() {
        // The load callback can run before a view exists or after the fragment is detached, so
        // both checks are needed. If listView is still null, onCreateView later shows the list
        // through its else branch.
        if (listView != null) {
            if (isAdded()) {
                listView.setAdapter(skinAdapter);
                listView.setVisibility(View.VISIBLE);
                updateIndicator.setVisibility(View.GONE);
            }
        }
    }
}
