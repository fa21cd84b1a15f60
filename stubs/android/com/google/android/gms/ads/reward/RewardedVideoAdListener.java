// Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener (play-services-ads, not in
// the registry): the events the stand-in RewardedVideoAd reports.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /**
     * Has fewer events than the real listener, which also reports e.g. leaving the application.
     */
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdOpened();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdClosed();
}
