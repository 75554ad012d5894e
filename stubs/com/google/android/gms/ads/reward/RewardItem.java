// Stand-in for Google Mobile Ads (AdMob) RewardItem: the reward a watched video carries.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
