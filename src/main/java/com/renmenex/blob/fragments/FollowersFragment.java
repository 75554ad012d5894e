/*
 * Lists the users who follow the current user by reusing the list, refresh and lifecycle handling
 * of RequestsFragment. loadRequests is redirected to fetch FOLLOWER relations into the inherited
 * requests list. A tap opens a dialog that either accepts the follower as a friend or opens their
 * profile.
 */
package com.renmenex.blob.fragments;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.TopUsersAdapter;
import com.renmenex.blob.network.ServerApi;

public class FollowersFragment extends RequestsFragment {
    /**
     * handler that populates the adapter once the followers are loaded
     * @param m
     * @return
     */
    private boolean onFollowersLoaded(Message m){
        // The load callback can arrive after the fragment is detached, so nothing is touched then.
        // The first load creates the adapter over the same requests list; later loads only notify
        // it. The inherited stopRefreshing then attaches the adapter to the list.
        if(isAdded()) {
            if (adapter == null) {
                adapter = new TopUsersAdapter(getActivity(), requests);
            } else {
                adapter.notifyDataSetChanged();
            }
            stopRefreshing();
        }
        return true;
    }
    /**
     * method to open the profile of the chosen user
     * @param dialog dialog, to hide
     */
    private void openProfile(PlayerInfo info, final SweetAlertDialog dialog) {
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("id", info.getLevel());
        startActivity(intent);
        dialog.dismiss();
    }

    @Override
    protected void loadRequests() {
        ServerApi.loadRelations(requests, FriendEventType.FOLLOWER,this::onFollowersLoaded);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final PlayerInfo info= requests.get(position);
        SweetAlertDialog dialog=new SweetAlertDialog(getActivity());
        // Accepting sets the relation to FRIEND with no completion callback, so the list is not
        // reloaded here.
        dialog.setConfirmButton(R.string.accept,v->{
            ServerApi.setRelation(info.getLevel(),FriendEventType.FRIEND,null);
            v.dismiss();
        });
        dialog.setCancelButton(R.string.view_profile,v->{
            openProfile(info,v);
        });
        dialog.show();
    }
}
