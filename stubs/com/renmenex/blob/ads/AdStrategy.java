// Stand-in for the game's own banner controller over AdMob: the menu's banner calls; no ad network, so no banner.
package com.renmenex.blob.ads;

import android.app.Activity;

public class AdStrategy {
    public void attachBanner(Activity activity) {
    }

    public void hideBanner(Activity activity) {
    }

    public void requestAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
