package me.garrevo.android.sdk.advertise;

/**
 * Events of a GarrevoRewardedAd; override the ones needed.
 */
public interface RewardedCallback {
    default void onAdLoaded() {
    }

    default void onAdFailedToLoad(int errorCode) {
    }

    default void onAdOpened() {
    }

    /**
     * type and amount come from the ad's RewardItem unchanged.
     */
    default void onRewarded(String type, int amount) {
    }

    default void onAdClosed() {
    }
}
