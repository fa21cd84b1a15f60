/*
 * Rewarded-video counterpart of the interstitial wrapper. The constructor and setCallback build an
 * ad through AdFactory, isLoaded reports readiness or builds an ad when none exists, and show
 * plays the current ad and at once builds the next one with the same callback. There is no spacing
 * limit between shows here.
 */
package me.garrevo.android.sdk.advertise;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import me.garrevo.android.sdk.core.core.SdkInstance;

public class GarrevoRewardedAd {
    private Activity activity;
    private RewardedVideoAd rewardedVideoAd;
    private RewardedCallback callback;
    AdFactory adFactory = new AdFactory();

    public GarrevoRewardedAd(Activity activity) {
        if (activity != null) {
            if (SdkInstance.getInstance() != null)
                SdkInstance.getInstance().onAdInit();
            this.activity = activity;
            rewardedVideoAd = adFactory.createRewardedAd(activity, callback);
        }
    }

    public Boolean isLoaded() {
        if (rewardedVideoAd != null) {
            return rewardedVideoAd.isLoaded();
        }
        rewardedVideoAd = adFactory.createRewardedAd(activity, this.callback);
        return false;
    }

    public void setCallback(RewardedCallback callback) {
        this.callback = callback;
        rewardedVideoAd = adFactory.createRewardedAd(activity, callback);
    }


    public void show() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
            rewardedVideoAd = adFactory.createRewardedAd(activity, callback);
        }
    }


}
