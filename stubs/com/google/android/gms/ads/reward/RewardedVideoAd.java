// Stand-in for Google Mobile Ads (AdMob) RewardedVideoAd: a load always fills (answered on the main looper), show()
// opens the video, and only a test's own watchToEnd() plays it to the end and grants the reward.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded, showing, destroyed;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
        destroyed = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ignores the unit id and request, and never calls onRewardedVideoAdFailedToLoad.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            loaded = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        showing = true;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
    }

    public boolean isShowing() {
        return showing;
    }

    /** A test's own call: the viewer watches the open video to the end and closes it. */
    public void watchToEnd() {
        if (!showing) return;
        showing = false;
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            // The reward is always one "coins", while the SDK's comes from the ad unit's settings.
            public String getType() { return "coins"; }
            public int getAmount() { return 1; }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        destroyed = true;
        listener = null;
    }
}
