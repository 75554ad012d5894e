/*
 * Leaderboard for one GameMode, read from the fragment arguments in onCreate, so the fragment must
 * be built through newInstance. ServerApi.loadTops fills entries. Its callback adds the current
 * player's own row if missing, builds TopScoresAdapter, and builds a "time left" text from an
 * optional DateRange. It then calls stopRefreshing, which attaches the adapter and hides the
 * indicator. close shows the time-left text only for the current-week mode.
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.DateRange;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.TopScoresAdapter;
import com.renmenex.blob.callbacks.Finishable;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.UserUtils;

import java.util.ArrayList;

public class TopLevelsModeFragment extends SwipeRefreshFragment implements AdapterView.OnItemClickListener, Finishable {

    private TopScoresAdapter adapter;
    private ListView listView;
    private RelativeLayout updateIndicator;
    private GameMode gameMode;
    private ArrayList<PlayerInfo> entries = new ArrayList<>();

    private String timeLeftText = "";

    public TopLevelsModeFragment() {

    }

    /**
     * Stores the mode's id under "gameMode", which onCreate turns back into a GameMode with
     * fromId.
     */
    public static TopLevelsModeFragment newInstance(GameMode gameMode) {
        TopLevelsModeFragment fragment = new TopLevelsModeFragment();
        Bundle args = new Bundle();
        args.putInt("gameMode", gameMode.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The player is matched by comparing getLevel() values. A copy of the player is appended only
     * when four things hold: no entry matches, the level is not -1, modeScores has a value for
     * this mode, and the record is not "0". A record of "1200" with no match adds a row at the
     * end; a record of "0" adds nothing.
     */
    private void addOwnEntry(ArrayList<PlayerInfo> playerInfoArrayList) {
        PlayerInfo me = AppController.playerData;
        PlayerInfo ownEntry = null;
        for (PlayerInfo entry : playerInfoArrayList) {
            if (entry.getLevel() == me.getLevel()) {
                ownEntry = entry;
                break;
            }
        }
        if (ownEntry == null && me.getLevel() != -1 && me.modeScores.get(gameMode) != null) {
            // topValue is written onto the shared AppController.playerData before copying, so both
            // the copy and the original carry this mode's record.
            me.topValue = me.records.get(gameMode);
            if (!me.topValue.equals("0")) {
                // The list gets the object returned by UserUtils.deepCopy, not playerData itself.
                PlayerInfo myModeEntry = (PlayerInfo) UserUtils.deepCopy(me);
                playerInfoArrayList.add(myModeEntry);
            }
        }
    }

    private void loadTopLevels() {
        ServerApi.loadTops(entries, gameMode, (msg) -> onTopLevelsLoaded(msg));
    }

    private boolean onTopLevelsLoaded(Message message) {
        if (isAdded()) {
            addOwnEntry(entries);
            adapter = new TopScoresAdapter(getActivity(), entries, gameMode);
            // Both the message and its "info_block" entry are optional. When present, the title
            // becomes the time_left string, a space, and the duration formatted from start to end.
            if (message != null) {
                DateRange dateRange = (DateRange) message.getData().getSerializable("info_block");
                if (dateRange != null) {
                    String timeLeftString = ClipboardHelper.formatDuration(dateRange.start, dateRange.end, false);
                    timeLeftText = getString(R.string.time_left).concat(" ").concat(timeLeftString);
                }
            }
            stopRefreshing();
        }
        return true;
    }

    @Override
    public void close() {
        // Only CUR_WEEK_EXP shows a dialog. Before the first load, timeLeftText is still empty, so
        // the title is blank.
        if (gameMode == GameMode.CUR_WEEK_EXP) {
            final SweetAlertDialog pdlg = new SweetAlertDialog(getActivity());
            pdlg.setTitleText(timeLeftText);
            pdlg.setContentText(getString(R.string.top_week_exp_desc));
            pdlg.setContentTextSize(13);
            pdlg.show();
        }
    }

    @Override
    protected void loadData() {
        loadTopLevels();
    }

    @Override
    protected void stopRefreshing() {
        super.stopRefreshing();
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
        // Needs the arguments set by newInstance.
        gameMode = GameMode.fromId(getArguments().getInt("gameMode"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_lvls, container, false);
        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        updateIndicator = rootView.findViewById(R.id.update_indicator);
        updateIndicator.setVisibility(View.VISIBLE);
        if (adapter == null) {
            loadTopLevels();
        } else {
            stopRefreshing();
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes entries, which may end with the appended own row. The "id" extra
        // carries that entry's getLevel() value.
        PlayerInfo entry = entries.get(position);
        Intent intent = new Intent(getContext(), UserInfoActivity.class);
        intent.putExtra("id", entry.getLevel());
        startActivity(intent);
    }
}
