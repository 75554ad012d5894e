package com.renmenex.blob.Activities;

import android.os.Handler;
import android.os.Message;

import com.renmenex.blob.network.ServerApi;

/**
 * Runs after the server granted the coins of a watched video: the balance and buttons show them.
 */
class VideoRewardCallback implements Handler.Callback {
    private final CoinsActivity activity;

    VideoRewardCallback(CoinsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The claim's date comes with the own items; the free-coins button shows it once they are loaded.
        ServerApi.loadMyItems(m -> { activity.updateBoostButtons(); return true; });
        activity.updateCoinsDisplay();
        return true;
    }
}
