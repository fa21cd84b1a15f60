package me.garrevo.android.sdk.advertise;

/**
 * Events of a GarrevoBannerAd; override the ones needed.
 */
public interface BannerCallback {
    default void onAdLoaded() {
    }

    /**
     * errorCode is the ad SDK's load error code, passed on unchanged.
     */
    default void onAdFailedToLoad(int errorCode) {
    }
}
