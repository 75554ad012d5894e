/*
 * Leaderboard by level. ServerApi.loadLevelTops fills the entries list, and its callback wraps
 * that list in TopUsersAdapter and calls stopRefreshing. Here stopRefreshing also attaches the
 * adapter and hides the loading indicator. The adapter survives view recreation, so a new view
 * reuses it instead of loading again. A pull-to-refresh from the base class runs the same load
 * through loadData, and row taps open UserInfoActivity.
 */
package com.renmenex.blob.fragments;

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
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.TopUsersAdapter;
import com.renmenex.blob.callbacks.Finishable;
import com.renmenex.blob.network.ServerApi;

import java.util.ArrayList;

public class TopLevelsFragment extends SwipeRefreshFragment implements AdapterView.OnItemClickListener, Finishable {

    private TopUsersAdapter adapter;
    private ListView listView;
    private RelativeLayout updateIndicator;

    /**
     * One list for the fragment's whole life. The server call fills it, and both the adapter and
     * onItemClick read it by position.
     */
    private ArrayList<PlayerInfo> entries = new ArrayList<>();

    public TopLevelsFragment() {

    }

    private void loadTopLevels() {
        ServerApi.loadLevelTops(entries, (msg) -> onTopLevelsLoaded(msg));
    }

    private boolean onTopLevelsLoaded(Message message) {
        // When detached, no adapter is built, so a later view will start the load again.
        if (isAdded()) {
            adapter = new TopUsersAdapter(getActivity(), entries);
            stopRefreshing();
        }
        return true;
    }

    @Override
    protected void loadData() {
        loadTopLevels();
    }

    @Override
    protected void stopRefreshing() {
        super.stopRefreshing();
        // Called both from the load callback and from onCreateView, so the view may not exist yet
        // or the fragment may be detached.
        if (listView != null) {
            if (isAdded()) {
                listView.setAdapter(adapter);
                updateIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_lvls, container, false);
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        updateIndicator = rootView.findViewById(R.id.update_indicator);
        updateIndicator.setVisibility(View.VISIBLE);
        // The first view triggers a load; later views show the adapter already built.
        if (adapter == null) {
            loadTopLevels();
        } else {
            stopRefreshing();
        }
        return rootView;
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes the same entries list the adapter shows. UserInfoActivity receives
        // that entry's getLevel() value under the "id" key.
        PlayerInfo entry = entries.get(position);
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("id", entry.getLevel());
        startActivity(intent);
    }

    @Override
    public void close() {

    }
}
