// Stand-in for the game's own interstitial wrapper over AdMob: no ad network here, so an "ad" is ready once the
// ad-free play time (AdManager) is used up, closes at once when shown, and the game screen hears onGameOver(true).
package com.renmenex.blob.ads;

import android.app.Activity;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Snake.SnakeGameActivity;

public class AdWrapper implements AdHandler {
    private final Activity activity;

    public AdWrapper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isReady() {
        return AdManager.gameTime > AdManager.gameTimeLimit;
    }

    @Override
    public void show() {
        activity.runOnUiThread(() -> {
            if (activity instanceof GameActivity) ((GameActivity) activity).onGameOver(true);
            else if (activity instanceof SnakeGameActivity) ((SnakeGameActivity) activity).onGameOver(true);
        });
    }

    @Override
    public void onDestroy() {
    }
}
