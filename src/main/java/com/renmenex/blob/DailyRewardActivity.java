/*
 * Shows a seven-day login reward track and lets the player collect the pending reward. Week state
 * comes from AppController.playerData.weekResult: bits 0–6 mark collected days and bit 7 marks a
 * reward ready to collect. refresh copies that mask, enables the button from bit 7, packs the day
 * bits into a low run with normalizeMask, and restyles the tiles. It runs after loadMyInfo when
 * the screen opens and after each collect request.
 */
package com.renmenex.blob;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.Activities.BaseActivity;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.network.ServerApi;

import java.util.ArrayList;

public class DailyRewardActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout row1, row2;
    private Button collectButton;
    private boolean canCollect;
    private int collectedMask;
    private ArrayList<View> dayViews = new ArrayList<>();

    @SuppressLint("SetTextI18n")
    private void buildDayViews() {
        // Days 1–4 go in the first row and days 5–7 in the second.
        final int days = 7, rowBreak = 4;
        LayoutInflater inflater = getLayoutInflater();
        int[] icons = new int[]{
                R.drawable.ic_coins20,
                R.drawable.ic_coins40,
                R.drawable.ic_coins60,
                R.drawable.ic_coins80,
                R.drawable.ic_coins100,
                R.drawable.ic_coins120,
                R.drawable.ic_chest
        };

        for (int i = 1; i <= days; i++) {
            LinearLayout row = i <= rowBreak ? row1 : row2;
            View dayItemView = inflater.inflate(R.layout.daily_reward_day_layout, row, false);
            TextView textTitle = dayItemView.findViewById(R.id.tv_title);
            textTitle.setText(String.format(getString(R.string.day), i));

            TextView textReward = dayItemView.findViewById(R.id.tv_reward);
            ImageView icon = dayItemView.findViewById(R.id.iv_coins);
            icon.setImageResource(icons[i - 1]);
            // Days 1–6 show 20 × day coins, so day 3 reads 60; the day 7 text is overwritten with
            // an up-to-1000 label.
            textReward.setText(20 * i + " " + getString(R.string.coins).toLowerCase());
            if (i == days) {
                textReward.setText(String.format(getString(R.string.up_to), 1000) + " " + getString(R.string.coins).toLowerCase());
            }
            row.addView(dayItemView);
            dayViews.add(dayItemView);
        }
    }

    // Bit 7 of the mask marks a reward that is ready to be collected
    public static boolean isRewardAvailable() {
        return (AppController.playerData.weekResult & 0x80) != 0;
    }

    private boolean onCollectDone(Message msg) {
        refresh();
        return false;
    }

    private boolean onRefreshDone(Message msg) {
        refresh();
        return false;
    }

    private void styleDayView(View dayView, DayState dayState) {
        switch (dayState) {
            case DONE:
                dayView.findViewById(R.id.tv_title).setBackgroundColor(Color.parseColor("#4DA1C156"));
                dayView.findViewById(R.id.image_completed).setVisibility(View.VISIBLE);
                dayView.findViewById(R.id.iv_coins).setVisibility(View.INVISIBLE);
                dayView.setBackgroundResource(R.drawable.daily_reward_border_green);
                break;
            case CURRENT:
                dayView.findViewById(R.id.tv_title).setBackgroundColor(Color.parseColor("#4Dfca260"));
                dayView.findViewById(R.id.iv_coins).setVisibility(View.VISIBLE);
                dayView.setBackgroundResource(R.drawable.daily_reward_border_orange);
                break;
            case TODO:
                dayView.findViewById(R.id.tv_title).setBackgroundColor(Color.parseColor("#4DC3C3C3"));
                dayView.findViewById(R.id.iv_coins).setVisibility(View.VISIBLE);
                dayView.findViewById(R.id.image_completed).setVisibility(View.INVISIBLE);
                dayView.setBackgroundResource(R.drawable.daily_reward_border_gray);
                break;
            default:
                break;
        }
    }

    /**
     * normalizeMask must run before updateDayViews, which assumes collected days form a run
     * starting at bit 0.
     */
    private void refresh() {
        collectedMask = AppController.playerData.weekResult;
        canCollect = isRewardAvailable();
        collectButton.setEnabled(canCollect);
        normalizeMask();
        updateDayViews();
    }

    // First uncollected day; while a reward is pending this is the day before it
    int findNextDay() {
        // Scans bits 0–7; after normalizeMask bit 7 is always clear, so refresh never gets -1.
        // Example: mask 0b111 gives 3, or 2 while a reward is pending; an empty mask gives 0
        // either way.
        for (int i = 0; i < 8; i++) {
            if ((collectedMask & (1 << i)) == 0) {
                return canCollect ? Math.max(i - 1, 0) : i;
            }
        }
        return -1;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btn_collect) {
            // When the reply comes back, onCollectDone rebuilds the screen from the player's state
            // through refresh.
            ServerApi.claimWeekQuestReward(msg -> onCollectDone(msg));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_reward);
        collectButton = (Button) findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(this);
        row1 = (LinearLayout) findViewById(R.id.ll_row1);
        row2 = (LinearLayout) findViewById(R.id.ll_row2);
        // Clears whatever the layout put in the rows, so they hold only the seven inflated tiles.
        row1.removeAllViews();
        row2.removeAllViews();
        buildDayViews();
        // Tiles stay unstyled until the player-info reply calls refresh.
        ServerApi.loadMyInfo(msg -> onRefreshDone(msg));
    }

    void updateDayViews() {
        int nextDay = findNextDay();
        for (int i = 0; i < dayViews.size(); i++) {
            View dayView = dayViews.get(i);
            if ((collectedMask & (1 << i)) != 0) {
                if (i != nextDay && i != 6) {
                    styleDayView(dayView, DayState.DONE);
                }
            } else {
                styleDayView(dayView, DayState.TODO);
            }
        }
        if (nextDay != -1 & nextDay < dayViews.size()) {
            styleDayView(dayViews.get(nextDay), DayState.CURRENT);
        }
    }

    // Turns the collected days of the week into a contiguous run of low bits
    void normalizeMask() {
        // Only bits 0–6 are counted, so bit 7 is dropped. Example: bits 1, 4 and 6 set give 3 days
        // and the mask 0b111. The count is also sent to analytics.
        int daysCollected = 0;
        for (int i = 0; i < 7; i++) {
            if ((collectedMask & (1 << i)) != 0) {
                daysCollected++;
            }
        }
        Analytics.logValue("DailyReward", "daysCompleted", daysCollected);
        if (daysCollected != 0) {
            int mask = 0;
            for (int i = 0; i < daysCollected; i++) {
                mask |= 1 << i;
            }
            collectedMask = mask;
        } else {
            collectedMask = 0;
        }
    }
}
