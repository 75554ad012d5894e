/*
 * Shows the shared quest list and lets the player claim a finished quest's reward or swap one
 * quest for another. onCreate asks ServerApi for data, loading quest names and then quests when
 * either cache is empty, and each server callback redraws the adapter, which reads
 * AppController.quests directly. Replacing takes two steps: the change-one button's dialog sets
 * replacing, and the next row tap opens a confirmation for that quest. When the changeQuest
 * callback returns, it clears the flag and works out again whether the button is shown. Reward and
 * replace callbacks also refresh the quest view of a running GameActivity when its static instance
 * is set.
 */
package com.renmenex.blob.Activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.Models.PlayerStats;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;

/**
 * Screen listing the quests held in AppController.quests. Tapping a row claims its reward, or
 * picks it for replacement once the change-one dialog has been confirmed.
 */
public class QuestsActivity extends BaseActivity {
    /**
     * This is the same list object as AppController.quests, not a copy. The adapter renders
     * whatever that shared list holds when the list is redrawn.
     */
    private final ArrayList<RankedEntry> quests = AppController.quests;
    /**
     * Assigned in onCreate and used by each server callback to redraw the list.
     */
    private QuestAdapter questAdapter;
    private View changeOneButton;
    /**
     * Set by confirmReplace and cleared only in onQuestReplaced; while true, a row tap asks to
     * replace that quest instead of claiming its reward.
     */
    private boolean replacing = false;



    /**
     * Row count and items are read live from the shared list, so notifyDataSetChanged is enough to
     * show changes made anywhere else.
     */
    private class QuestAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return quests.size();
        }

        @Override
        public Object getItem(int position) {
            return quests.get(position);

        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id names a slot rather than a particular quest.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final ViewHolder holder;

            // The first use of a row inflates the layout and keeps its child views in a ViewHolder
            // tag; recycled rows reuse that holder instead of looking the views up again.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listitem_quest, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.rewardView = (TextView) view.findViewById(R.id.tv_reward);
                holder.progressView = (ExperienceView) view.findViewById(R.id.ev_progress);
                holder.collectButton = (FancyButton) view.findViewById(R.id.btn_collect);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            RankedEntry quest = quests.get(position);

            holder.nameView.setText(quest.getDescription());
            holder.rewardView.setText(String.valueOf(quest.getReward()));
            // Reset the alpha because a recycled row may still carry the 0.5 dimming from a
            // collected quest.
            view.setAlpha(1);

            // Completed quests swap the progress bar for the collect button and incomplete ones do
            // the reverse, so both visibilities are set on every bind of a recycled row.
            if (quest.isComplete()) {
                holder.progressView.setVisibility(View.GONE);
                holder.collectButton.setVisibility(View.VISIBLE);

                // A completed, collected entry is shown dimmed, with a disabled "completed" button.
                // Other completed entries get an active reward button.
                if(quest.collected){
                    holder.collectButton.setText(getString(R.string.completed));
                    holder.collectButton.setEnabled(false);
                    view.setAlpha(0.5f);
                } else {
                    holder.collectButton.setText(getString(R.string.get_reward));
                    holder.collectButton.setEnabled(true);
                }

            } else {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.collectButton.setVisibility(View.GONE);
                // The progress bar takes a PlayerStats, so the quest's current and target values
                // are carried in its kills and wins fields; current 3 and target 10 give kills 3
                // and wins 10.
                PlayerStats stats = new PlayerStats();
                stats.kills = quest.current;
                stats.wins = quest.target;
                holder.progressView.setUserProgress(stats);
            }

            return view;
        }

        private class ViewHolder {
            public TextView nameView;

            public ExperienceView progressView;
            public FancyButton collectButton;

            public TextView rewardView;
        }
    }

    /**
     * First step of replacing: confirming only switches on the replacing mode through
     * confirmReplace, and no quest is changed yet.
     */
    private void showReplaceDialog(View v){
        SweetAlertDialog confirmDialog = new SweetAlertDialog(QuestsActivity.this);

        confirmDialog.setTitleText(R.string.q_replace_desc);
        confirmDialog.setConfirmButton(R.string.replace, sweetAlertDialog -> confirmReplace(sweetAlertDialog));
        confirmDialog.setCancelButton(R.string.cancel, null);
        confirmDialog.show();
    }



    /**
     * True when any shared entry has replaced set. It holds the list's monitor while scanning.
     */
    private boolean hasRewardReady(){
        synchronized (AppController.quests) {
            for (int i = 0; i < AppController.quests.size(); i++) {
                if (AppController.quests.get(i).replaced) {
                    return true;
                }
            }
        }
        return false;
    }


    private void showReplaceConfirm(RankedEntry quest){
        // Second step of replacing, shown for the tapped quest; OK sends the change request
        // through replaceQuest, while cancel leaves replacing set, so the next tap asks again.
        SweetAlertDialog confirmDialog = new SweetAlertDialog(QuestsActivity.this, 3);

        confirmDialog.setTitleText(String.format(getString(R.string.q_replace_x), quest.getDescription()));
        confirmDialog.setConfirmButton(R.string.ok, sweetAlertDialog -> replaceQuest(quest, sweetAlertDialog));
        confirmDialog.setCancelButton(R.string.cancel, null);

        confirmDialog.show();
    }


    /**
     * Quests that are not complete, or whose reward was collected, are ignored, so no server call
     * is made for them.
     */
    private void collectReward(final RankedEntry quest){

        if (quest.isComplete() && !quest.collected) {
            ServerApi.claimQuestReward(quest, message -> onRewardCollected(quest, message));
        }
    }

    private void confirmReplace(SweetAlertDialog sweetAlertDialog){
        // Setting the flag before dismissing means the next row tap, handled by onQuestClicked,
        // goes to showReplaceConfirm.
        replacing = true;
        Toaster.show(R.string.q_choose_replace, 0);
        sweetAlertDialog.dismissWithAnimation();
    }

    /**
     * Logs the quest id, closes the dialog and asks the server to change the quest; replacing
     * stays true until onQuestReplaced runs.
     */
    private void replaceQuest(RankedEntry quest, SweetAlertDialog sweetAlertDialog){
        Analytics.logEvent("Quests", "change_one", "id" + quest.id);
        sweetAlertDialog.dismissWithAnimation();
        ServerApi.changeQuest(quest, message -> onQuestReplaced(message));
    }


    // Replaced successfully
    private boolean onQuestReplaced(Message message) {
        // The adapter reads the shared list, so redrawing shows the new quest in the changed slot.
        questAdapter.notifyDataSetChanged();
        GameActivity gameActivity = GameActivity.instance;
        if(gameActivity != null){
            gameActivity.renderer.updateQuestView();
        }

        replacing = false;
        // The change-one button is hidden while any entry has replaced set.
        changeOneButton.setVisibility(hasRewardReady() ? View.INVISIBLE : View.VISIBLE);
        Toaster.show(R.string.q_replaced, 1);
        return false;
    }

    /**
     * Last step of the load chain that fetches names and then quests, started in onCreate.
     */
    private boolean onQuestsUpdated(Message message){
        questAdapter.notifyDataSetChanged();
        return  false;
    }

    /**
     * Runs after the server confirms a claim: logs the quest id and redraws this list and, when a
     * GameActivity exists, its in-game quest view.
     */
    private boolean onRewardCollected(final RankedEntry quest, Message message) {
        Analytics.logEvent("Quests", "get_reward", "id"+quest.id);
        questAdapter.notifyDataSetChanged();
        GameActivity gameActivity = GameActivity.instance;
        if(gameActivity != null){
            gameActivity.renderer.updateQuestView();
        }
        return false;
    }

    // Quest names loaded, now load the quests themselves
    private boolean onQuestsFetched(Message message){
        // Quests are requested only after the names arrive, so rows are drawn once both caches are
        // filled; the chain ends in onQuestsUpdated.
        ServerApi.loadQuests(message1 -> onQuestsUpdated(message1));
        return true;
    }


    private boolean onQuestsLoaded(Message message) {
        questAdapter.notifyDataSetChanged();
        return false;
    }

    // Handle clicking on quest items
    private void onQuestClicked(AdapterView<?> parent, final View view, int position, long id) {
        RankedEntry quest = (RankedEntry) questAdapter.getItem(position);

        if(replacing){
            showReplaceConfirm(quest);
            return;
        }
        collectReward(quest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either cache is empty, the two-step load runs, names first and then quests; when both
        // are filled, only the quests are reloaded.
        if (AppController.questTextsById.size() == 0 || AppController.quests.size() == 0) {
            ServerApi.loadQuestNames(message -> onQuestsFetched(message));
        }else{
            ServerApi.loadQuests(message -> onQuestsLoaded(message));
        }

        setContentView(R.layout.activity_quests);

        ListView listView = (ListView) findViewById(R.id.listView);
        questAdapter = new QuestAdapter();
        listView.setAdapter(questAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onQuestClicked(parent, view, position, id));

        TextView tvTimeLeft = (TextView) findViewById(R.id.tv_qtime_left);

        // Without a sync date the countdown text keeps its layout default.
        if(AppController.lastSyncDate != null){
            String timeLeft = ClipboardHelper.formatTimeLeft(AppController.lastLoginDate, AppController.lastSyncDate, false);
            tvTimeLeft.setText(String.format(getString(R.string.reset_in), timeLeft));
        }

        changeOneButton = findViewById(R.id.iv_chane_one);
        changeOneButton.setOnClickListener(v -> showReplaceDialog(v));

        // Same visibility rule as after a replacement: hidden, though still taking space, while
        // any shared entry has replaced set.
        changeOneButton.setVisibility(hasRewardReady() ? View.INVISIBLE : View.VISIBLE);

        // The collected_count value is the number of collected entries.
        Analytics.logValue("Quests", "collected_count", RankedEntry.countCollected());

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
