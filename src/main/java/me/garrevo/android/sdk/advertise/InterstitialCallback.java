package me.garrevo.android.sdk.advertise;

/**
 * Events of a GarrevoInterstitialAd; override the ones needed.
 */
public interface InterstitialCallback {
    default void onAdLoaded() {
    }

    default void onAdFailedToLoad(int errorCode) {
    }

    /**
     * This is called after the SDK has recorded the show time.
     */
    default void onAdOpened() {
    }

    default void onAdClosed() {
    }
}
