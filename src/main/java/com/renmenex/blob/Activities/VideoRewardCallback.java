package com.renmenex.blob.Activities;

import android.os.Handler;
import android.os.Message;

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
        activity.updateBoostButtons();
        activity.updateCoinsDisplay();
        return true;
    }
}
