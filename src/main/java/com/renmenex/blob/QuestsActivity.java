/*
 * Lists the shared quest entries and lets the user either claim a finished quest's reward or,
 * after confirming a replace dialog, swap one quest for a new one. onCreate starts a server load
 * before building the list, and each server callback refreshes the adapter and, when a
 * GameActivity instance exists, its quest view. The adapter reads the same list object that
 * AppController.quests holds, so server changes to that list appear after notifyDataSetChanged. A
 * tap's action depends on the replaceMode flag, which the dialog sets and a successful change
 * clears.
 */
package com.renmenex.blob;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.BaseActivity;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Drawing.FancyButton;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Models.PlayerStats;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;

public class QuestsActivity extends BaseActivity {

    /**
     * Refers to the same list object as AppController.quests when the activity is built, so the
     * adapter sees changes made to that list; a later reassignment of AppController.quests would
     * not reach this field.
     */
    private final ArrayList<RankedEntry> quests = AppController.quests;
    private QuestAdapter adapter;

    /**
     * Set only by confirming the replace dialog and cleared after a successful change; while true,
     * a tap replaces a quest instead of claiming it.
     */
    private boolean replaceMode = false;
    private View replaceButton;

    /**
     * Scans the shared list under its lock and stops at the first entry with replaced set; for
     * example, with three quests where only the second is replaced, it returns true at i = 1.
     */
    private boolean hasCompletedQuest() {
        synchronized (AppController.quests) {
            int i = 0;
            while (i < AppController.quests.size()) {
                if (AppController.quests.get(i).replaced) {
                    return true;
                }
                i++;
            }
            return false;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Load the quest data first when nothing is cached yet
        if (AppController.questTextsById.size() == 0 || AppController.quests.size() == 0) {
            // Quest names load first, and the quest fetch starts only inside that callback, so the
            // list refresh follows both loads.
            ServerApi.loadQuestNames(msg -> {
                ServerApi.loadQuests(msg1 -> {
                    adapter.notifyDataSetChanged();
                    return false;
                });
                return true;
            });
        } else {
            ServerApi.loadQuests(msg -> {
                adapter.notifyDataSetChanged();
                return false;
            });
        }
		setContentView(R.layout.activity_quests);
		
		ListView mListView = (ListView)findViewById(R.id.listView);
        adapter = new QuestAdapter();
		mListView.setAdapter(adapter);
		// The same tap does one of two things depending on replaceMode.
		mListView.setOnItemClickListener((parent, view, position, id) -> {
			RankedEntry quest = (RankedEntry)adapter.getItem(position);
			if (replaceMode) {
				changeQuest(quest);
			} else {
				claimReward(quest);
			}
		});

        TextView timeLeft = (TextView) findViewById(R.id.tv_qtime_left);
        // The countdown is filled only when a sync date is known; otherwise the layout's own text
        // stays.
        if (AppController.lastSyncDate != null) {
            String timeLeftText = ClipboardHelper.formatTimeLeft(AppController.lastLoginDate, AppController.lastSyncDate, false);
            timeLeft.setText(String.format(getString(R.string.reset_in), timeLeftText));
        }

        replaceButton = findViewById(R.id.iv_chane_one);
        replaceButton.setOnClickListener(v -> new SweetAlertDialog(QuestsActivity.this)
                .setTitleText(R.string.q_replace_desc)
                .setConfirmButton(R.string.replace, dialog -> {
                    replaceMode = true;
                    Toaster.show(R.string.q_choose_replace, 0);
                    dialog.dismissWithAnimation();
                })
                .setCancelButton(R.string.cancel, (SweetAlertDialog.OnSweetClickListener) null)
                .show());
        // The replace option is hidden once any quest in the list has been replaced.
        replaceButton.setVisibility(hasCompletedQuest() ? View.INVISIBLE : View.VISIBLE);

        Analytics.logValue("Quests", "collected_count", RankedEntry.countCollected());
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void claimReward(final RankedEntry quest) {
        // Taps on quests that are not complete do nothing.
        if (quest.isComplete()) {
            ServerApi.claimQuestReward(quest, msg -> {
                Analytics.logEvent("Quests", "get_reward", "id" + quest.id);
                adapter.notifyDataSetChanged();
                // The game screen may not be running, so its quest view is refreshed only when an
                // instance exists.
                GameActivity activity = GameActivity.instance;
                if (activity != null) {
                    activity.renderer.updateQuestView();
                }
                return false;
            });
        }
	}

	/**
	 * Replace existing quest with new one.
	 */
	private void changeQuest(final RankedEntry oldQuest) {
		// The server change runs only after the user confirms; Cancel leaves replaceMode on, so
		// the next tap still picks a quest to replace.
		new SweetAlertDialog(QuestsActivity.this, 3)
			.setTitleText(String.format(getString(R.string.q_replace_x), oldQuest.getDescription()))
			.setConfirmButton(R.string.ok, dialog -> {
                Analytics.logEvent("Quests", "change_one", "id" + oldQuest.id);
                dialog.dismissWithAnimation();
                ServerApi.changeQuest(oldQuest, msg -> {
                    adapter.notifyDataSetChanged();
                    GameActivity activity = GameActivity.instance;
                    if (activity != null) {
                        activity.renderer.updateQuestView();
                    }
                    // Leaving replace mode and re-checking the button here means the button hides
                    // as soon as the list holds a replaced quest.
                    replaceMode = false;
                    replaceButton.setVisibility(hasCompletedQuest() ? View.INVISIBLE : View.VISIBLE);
                    Toaster.show(R.string.q_replaced, 1);
                    return false;
                });
            })
			.setCancelButton(R.string.cancel, (SweetAlertDialog.OnSweetClickListener) null)
			.show();
	}

    /**
     * Positions index straight into the shared list, and the item id is just the position.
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
            return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(R.layout.listitem_quest, parent, false);

				holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.rewardView = (TextView) convertView.findViewById(R.id.tv_reward);
                holder.progressView = (ExperienceView) convertView.findViewById(R.id.ev_progress);
                holder.collectButton = (FancyButton) convertView.findViewById(R.id.btn_collect);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RankedEntry quest = quests.get(position);
			holder.nameView.setText(quest.getDescription());
			holder.rewardView.setText(String.valueOf(quest.getReward()));

			// Alpha is reset because a recycled row may still be dimmed from a collected quest.
			convertView.setAlpha(1f);
			// Three states: an incomplete quest shows progress, a complete one shows an enabled
			// collect button, and a collected one shows a disabled, half-transparent row.
			if (quest.isComplete()) {
                holder.progressView.setVisibility(View.GONE);
                holder.collectButton.setVisibility(View.VISIBLE);
				if (quest.collected) {
					holder.collectButton.setText(getString(R.string.Completed));
					holder.collectButton.setEnabled(false);
					convertView.setAlpha(0.5f);
				} else {
					holder.collectButton.setText(getString(R.string.get_reward));
					holder.collectButton.setEnabled(true);
				}
			} else {
                holder.progressView.setVisibility(View.VISIBLE);
                holder.collectButton.setVisibility(View.GONE);
                // The progress bar takes a PlayerStats, so kills carries the current count and
                // wins the target; a quest at 3 of 10 is passed as kills 3, wins 10.
                PlayerStats stats = new PlayerStats();
                stats.kills = quest.current;
                stats.wins = quest.target;
                holder.progressView.setUserProgress(stats);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so getView does not look them up again.
		 */
		private class ViewHolder {
            TextView nameView;
            TextView rewardView;
            ExperienceView progressView;
            FancyButton collectButton;
        }
    }
}
