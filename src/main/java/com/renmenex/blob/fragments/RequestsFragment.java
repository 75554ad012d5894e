/*
 * Lists incoming friend requests and lets the user accept a request, open the requester's profile
 * or set them as a follower. FollowersFragment builds on it by overriding loadRequests and
 * onItemClick. loadRequests fills the shared requests list through ServerApi, the callback creates
 * or notifies the TopUsersAdapter, and stopRefreshing attaches the adapter and hides the
 * indicator. stop marks a refresh as pending and start reloads through release; swipe refresh goes
 * through loadData.
 */
package com.renmenex.blob.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.TopUsersAdapter;
import com.renmenex.blob.callbacks.ScreenLifecycle;
import com.renmenex.blob.network.ServerApi;

import java.util.ArrayList;

/**
 * Fragment which shows the friend requests of the current user
 */
public class RequestsFragment extends SwipeRefreshFragment implements ScreenLifecycle, AdapterView.OnItemClickListener  {

    /**
     * Filled in place by ServerApi.loadRelations and shared with the adapter and subclasses, so a
     * click position indexes it directly.
     */
    protected ArrayList<PlayerInfo> requests = new ArrayList<>();// list of the loaded users
    protected TopUsersAdapter adapter;//adapter of fragment
    protected ListView listView;//list, where all users are placed
    protected RelativeLayout updateIndicator;//indicator that fragment is refreshing
    /**
     * Set by stop and cleared by start after it reloads. A pending flag also makes onCreateView
     * load again instead of reusing the adapter.
     */
    protected boolean refreshPending=false;// true, if fragment needs to refresh when started again

    /**
     * handler that populate current adapter and refresh it
     * @param m
     * @return
     */
    private boolean onRequestsLoaded(Message m){
        // Does nothing once the fragment is detached. The first load creates the adapter and later
        // loads only notify it.
        if(isAdded()) {
            if (adapter == null) {
                adapter = new TopUsersAdapter(getActivity(), requests);
            } else
                adapter.notifyDataSetChanged();
            stopRefreshing();
        }
        return true;
    }

    @Override
    public void start() {
        // Reloads only when stop ran since then, so repeated starts do not fetch again.
        if(refreshPending){
            release();
            refreshPending=false;
        }
    }

    @Override
    public void stop() {
        refreshPending=true;
    }

    @Override
    public void release() {
        if(isAdded()) {
            updateIndicator.setVisibility(View.VISIBLE);
            loadRequests();
        }
    }

    @Override
    protected void loadData() {
        loadRequests();
    }

    /**
     * The adapter is attached only once, then the list is shown and the indicator hidden. The null
     * check covers calls made before onCreateView.
     */
    @Override
    protected void stopRefreshing() {
        super.stopRefreshing();
        if(listView!=null&&this.isAdded()) {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            listView.setVisibility(View.VISIBLE);
            updateIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * handler for request on long click
     * @param position
     */
    private boolean onRequestLongClicked(final AdapterView parent, final View view, final int position, final long id) {
        PlayerInfo info = requests.get(position);
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("id", info.getLevel());
        intent.putExtra("nick", info.nick);
        startActivity(intent);
        return true;
    }
    /**
     * handler to determine what to do if user select some request action
     * @param info user of the chosen request
     * @param dialog dialog of the actions
     * @param which index of the chosen action
     */
    private void onRequestAction(PlayerInfo info, DialogInterface dialog, int which) {
        // which indexes R.array.request_actions: 0 sets FRIEND, 1 opens the profile and 2 sets
        // FOLLOWER. Neither relation change has a callback, so the list updates on the next load.
        switch (which) {
            case 0:
                ServerApi.setRelation(info.getLevel(), FriendEventType.FRIEND, null);
                break;
            case 1:
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("id", info.getLevel());
                intent.putExtra("nick", info.nick);
                startActivity(intent);
                break;
            case 2:
                ServerApi.setRelation(info.getLevel(), FriendEventType.FOLLOWER, null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_lvls, container, false);
        listView = v.findViewById(R.id.listView);
        updateIndicator=v.findViewById(R.id.update_indicator);
        updateIndicator.setVisibility(View.VISIBLE);
        // On the load path refreshPending is not cleared, so a later start still reloads.
        if(adapter!=null&&!refreshPending){
            stopRefreshing();
        }
        else
            loadRequests();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener((parent, view, position, id)-> onRequestLongClicked(parent,view,position,id));
        return v;
    }
    /**
     * Subclasses override this to load another relation type into the same list.
     */
    protected void loadRequests(){
        ServerApi.loadRelations(requests, FriendEventType.REQUEST, m-> onRequestsLoaded(m));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes requests directly, because the adapter is built over this same list.
        final PlayerInfo info = requests.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.request_actions, (d,w)->onRequestAction(info,d,w));
        builder.show();
    }
}
