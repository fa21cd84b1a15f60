/*
 * Turns the three ad kinds into Google Mobile Ads objects. Each builder looks up its unit id
 * through adUnit and wires a library listener that forwards events to the SDK's callback
 * interfaces. The banner is built and loaded in one step inside the given container. The
 * interstitial is only configured, so the caller loads it with loadInterstitialAd, while the
 * rewarded ad starts loading as it is created. Opening an interstitial is the one event that also
 * writes shared state, the last show time in SdkInstance.
 */
package me.garrevo.android.sdk.advertise;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.core.SdkInstance;
import me.garrevo.android.sdk.core.util.TimeUtil;

/**
 * Builds and loads the ads with the unit ids in ConfigStore and hands their events on to the
 * callbacks. Without stored ad data (or before Garrevo.with) the unit id is null and loading fails.
 */
public class AdFactory {

    /**
     * Returns null rather than throwing when ConfigStore.init has not run, so the ad library is
     * then handed a null unit id.
     */
    private static String adUnit(String kind) {
        ConfigStore configStore = ConfigStore.getInstance();
        return configStore == null ? null : configStore.getAdUnit(kind);
    }

    /**
     * The banner's callback is read at each event, as it is set after the view is constructed.
     */
    public void loadBanner(final GarrevoBannerAd bannerAd) {
        // Each call builds a fresh AdView and adds it to bannerAd.
        AdView adView = new AdView(bannerAd.getContext());
        adView.setAdSize(bannerAd.getBannerSize());
        adView.setAdUnitId(adUnit("banner"));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (bannerAd.getBannerCallback() != null) bannerAd.getBannerCallback().onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (bannerAd.getBannerCallback() != null) bannerAd.getBannerCallback().onAdFailedToLoad(errorCode);
            }
        });
        bannerAd.addView(adView);
        // Loading starts only after the view is attached and its listener is set, so no load event
        // can arrive before it is forwarded.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The ad is not loaded yet; opening it records the show time the interval is measured from.
     */
    public InterstitialAd createInterstitialAd(Context context, InterstitialCallback callback) {
        // A null callback is swapped for an empty implementation whose default methods do nothing,
        // so the listener below forwards without null checks.
        final InterstitialCallback events = callback != null ? callback : new InterstitialCallback() {
        };
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnit("interstitial"));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                events.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                events.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                // The show time is stored before the callback runs, so code in onAdOpened already
                // sees the new time; with no SdkInstance the time is skipped, but the event still
                // reaches the callback.
                if (SdkInstance.getInstance() != null)
                    SdkInstance.getInstance().setLastInterstitialShowTime(TimeUtil.now());
                events.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                events.onAdClosed();
            }
        });
        return interstitialAd;
    }

    public void loadInterstitialAd(InterstitialAd interstitialAd) {
        // Each load sends a new empty request; the unit id was fixed by createInterstitialAd.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The ad starts loading at once.
     */
    public RewardedVideoAd createRewardedAd(Context context, RewardedCallback callback) {
        final RewardedCallback events = callback != null ? callback : new RewardedCallback() {
        };
        RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                events.onAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                events.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                events.onAdOpened();
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // The library's RewardItem is split into its type and amount, so callers need no
                // ad-library types.
                events.onRewarded(reward.getType(), reward.getAmount());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                events.onAdClosed();
            }
        });
        // Unlike the interstitial, the unit id is passed with the load call itself.
        rewardedVideoAd.loadAd(adUnit("rewarded"), new AdRequest.Builder().build());
        return rewardedVideoAd;
    }
}
