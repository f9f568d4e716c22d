// Stand-in for com.google.android.gms.ads.reward.RewardItem (Mobile Ads, play-services-ads 19): the
// reward for watching a rewarded video. The stand-in never shows one, so none is handed out.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
