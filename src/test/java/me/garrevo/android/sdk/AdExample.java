/*
 * A runnable example that prints the SDK's ad events instead of asserting on them. It starts the
 * SDK on the test application, asks for the tracker's ad data and waits for it to arrive. It then
 * creates a banner, an interstitial and a rewarded ad whose callbacks all print through say().
 * SdkTest.until does every wait, so the run fails only if a wait times out.
 */
package me.garrevo.android.sdk;

import android.app.Activity;
import android.app.Application;

import me.garrevo.android.sdk.advertise.*;
import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * README example (needs stubs/server/start); prints the ad events:
 * mvn -q test -Dtest=AdExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdExample {
    /**
     * Every callback ends up here; the output goes only to standard output.
     */
    static void say(String event) {
        System.out.println("ad event: " + event);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Garrevo.with(activity.getApplication());    // in Application.onCreate
        Garrevo.initTracker("phasht-tracker");      // fetches the tracker's ad units
        // The ads below are created only after ad data exists, because SdkTest shows a banner with
        // no ad data failing with code 1.
        SdkTest.until(() -> ConfigStore.getInstance().hasAdData());

        GarrevoBannerAd banner = new GarrevoBannerAd(activity); // or in a layout, app:banner_size="0".."5"
        banner.setCallback(new BannerCallback() {
            public void onAdLoaded() { say("banner loaded, " + banner.getBannerSize()); }
            public void onAdFailedToLoad(int errorCode) { say("banner failed " + errorCode); }
        });

        GarrevoInterstitialAd interstitial = new GarrevoInterstitialAd(activity);
        interstitial.setCallback(new InterstitialCallback() {
            public void onAdOpened() { say("interstitial opened"); }
            public void onAdClosed() { say("interstitial closed"); }
        });
        SdkTest.until(interstitial::isLoaded);      // isLoaded() also starts loading
        interstitial.show();
        // The interstitial is loaded again, but the next show falls within the interval taken from
        // the tracker data (30000 ms in AppStartTest).
        SdkTest.until(interstitial::isLoaded);
        interstitial.show();                        // dropped (inside the tracker's interval): no event

        GarrevoRewardedAd rewarded = new GarrevoRewardedAd(activity);
        rewarded.setCallback(new RewardedCallback() {
            public void onRewarded(String type, int amount) { say("rewarded " + amount + " " + type); }
            public void onAdClosed() { say("rewarded closed"); }
        });
        SdkTest.until(rewarded::isLoaded);
        // Per SdkTest, a shown rewarded ad reports its reward and then closes.
        rewarded.show();
    }
}
