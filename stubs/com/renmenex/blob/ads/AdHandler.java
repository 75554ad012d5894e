// Stand-in for the game's own ad layer over AdMob (interstitial between games): the part the game screens call.
package com.renmenex.blob.ads;

public interface AdHandler {
    boolean isReady();

    void show();

    void onDestroy();
}
