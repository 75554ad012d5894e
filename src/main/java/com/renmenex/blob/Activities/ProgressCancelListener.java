package com.renmenex.blob.Activities;

import android.content.DialogInterface;

/**
 * Cancelling CoinsActivity's progress dialog while a video loads keeps that video from showing.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final CoinsActivity activity;

    ProgressCancelListener(CoinsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.adLoading = true;
    }
}
