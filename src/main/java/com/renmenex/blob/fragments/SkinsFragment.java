package com.renmenex.blob.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.SkinsListActivity;
import com.renmenex.blob.Models.NamedItem2;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.FreeSkinAdapter;
import com.renmenex.blob.callbacks.FilterProvider;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment which lists the free skins, which are unlocked by sharing.
 */
public class SkinsFragment extends BaseFragment implements FilterProvider {
    /**
     * Assigned in onCreateView; getFilter and the click handlers need the view to exist first.
     */
    private FreeSkinAdapter adapter;//adapter of this fragment

    /**
     * method to set skin unlocked and show notification about that
     * @param item - current item
     * @return always false
     */
    private boolean confirmShare(String name, NamedItem2 item, Message msg) {
        // The unlock is stored before notifyDataSetChanged so the redraw can already reflect it;
        // the callback always returns false.
        SkinBitmapCache.getInstance().unlock(name);
        item.selected=false;
        adapter.notifyDataSetChanged();
        Toaster.showMessage(name + " unlocked!",1);
        Analytics.logEvent("skin_share_" + name, "shared", "yes");
        return false;
    }
    /**
     * method to handle confirmation of the share request
     * @param name
     * @param item
     * @param dialog
     */
    private void onShareAccepted(final String name, final NamedItem2 item,SweetAlertDialog dialog) {
        ((SkinsListActivity) getActivity()).shareOnFacebook(msg->confirmShare(name, item, msg));
        dialog.dismissWithAnimation();
    }
    /**
     * method to handle click on a skin of the list
     */
    private void onSkinClicked(@SuppressWarnings("rawtypes") AdapterView adapterView, View view, int pos, long id) {
        // The skin name is read back from the row's label, so unlock lookups key on the displayed
        // text.
        TextView text = view.findViewById(R.id.name);
        String skinName = text.getText().toString();
        boolean shareDone = SkinBitmapCache.getInstance().isUnlocked(skinName);
        if (shareDone) {
            // If already unlocked, ask whether to use the skin
            showUnlockDialog(skinName);
        }
        else {
            // If not shared yet, show share request dialog
            showSharePrompt(pos);
        }
    }
    /**
     * method called when the use of the skin is confirmed
     * @param name name of the skin
     * @param dialog confirmed dialog
     */
    private void onFreeDialogConfirmed(String name,SweetAlertDialog dialog) {
        finishWithFreeSkin(name);
    }
    /**
     * method to return the chosen skin to the calling activity and finish it
     * @param name name of the skin
     */
    private void finishWithFreeSkin(String name) {
        // The result code is the FREE category id and "prem" is false, so the caller gets a free
        // skin named by "skin".
        Intent intent = new Intent();
        intent.putExtra("prem", false);
        intent.putExtra("skin", name);
        // The fragment may be detached by the time the dialog is confirmed; then no result is set
        // and nothing finishes.
        if(getActivity()!=null) {
            getActivity().setResult(SkinCategory.FREE.getId(), intent);
            getActivity().finish();
        }
    }
    /**
     * method to show dialog asking whether to use an unlocked skin
     * @param name name of the skin
     */
    private void showUnlockDialog(String name) {
        SweetAlertDialog confirmDialog = new SweetAlertDialog(getActivity(), 0);
        confirmDialog.setTitleText(getString(R.string.skin_title));
        confirmDialog.setContentText(getString(R.string.skin_message));
        confirmDialog.setConfirmText(getString(R.string.ok));
        confirmDialog.setConfirmClickListener(dialog->onFreeDialogConfirmed(name,dialog));
        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.show();

    }
    /**
     * method to display dialog with share actions
     * @param pos
     */
    private void showSharePrompt(int pos) {
        // The item comes from the adapter, so pos refers to what the list currently shows.
        NamedItem2 item = (NamedItem2) adapter.getItem(pos);
        final String name = item.getName();
        Bitmap bmp = SkinBitmapCache.getInstance().getBitmap(name,null);
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), bmp);
        SweetAlertDialog confirmDialog = new SweetAlertDialog(getActivity(), 4);
        confirmDialog.setTitleText(getString(R.string.share_request));
        confirmDialog.setCustomImage(bmpDrawable);
        confirmDialog.setConfirmText(getString(R.string.ok));
        confirmDialog.setConfirmClickListener(dialog->onShareAccepted(name, item,dialog));
        confirmDialog.setCancelButton(getString(R.string.cancel),dialog->{
            // A decline is logged under the same skin-specific event as a share, differing only in
            // the "no" value.
            Analytics.logEvent("skin_share_" + name, "shared", "no");
            dialog.dismissWithAnimation();});
        // Not cancelable, so the prompt closes only through OK or Cancel and a decline is always
        // logged.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void close() {
        // Here close does not close anything; it shows a dialog with the skins_free_desc text.
        TextView textView = new TextView(getActivity());
        textView.setText(getString(R.string.skins_free_desc));
        textView.setGravity(Gravity.CENTER);
        SweetAlertDialog infoDialog = new SweetAlertDialog(getActivity());
        infoDialog.setTitleText(getResources().getString(R.string.free));
        infoDialog.setCustomView(textView);
        infoDialog.show();
    }

    @Override
    public Filter getFilter() {
        return adapter.getFilter();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.skinslist,container,false);
        ListView list = v.findViewById(R.id.listView);
        // The cache's list may be null before skins are known; an empty list keeps the adapter
        // usable. When non-null, the cache's own list is passed on, not a copy.
        List<String> free = SkinBitmapCache.getInstance().freeSkinFiles;
        if(free==null)free=new ArrayList<>();
        free.toArray(new String[0]);
        // adapter is set here, so filtering and clicks only work once the view has been created.
        list.setAdapter(adapter=new FreeSkinAdapter(getActivity(), free));
        list.setEmptyView(v.findViewById(android.R.id.empty));
        list.setOnItemClickListener((adapterView,view,pos,id)->onSkinClicked(adapterView,view,pos,id));
        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * A no-op override, so resetting this fragment never calls close and shows no dialog.
     */
    @Override
    public void reset(){

    }

}
