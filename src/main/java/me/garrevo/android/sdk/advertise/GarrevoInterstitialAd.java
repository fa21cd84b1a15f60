/*
 * Wraps an interstitial ad from AdFactory, keeping one current ad and replacing it after each show
 * or callback change. isLoaded also starts a load when the ad is neither loaded nor loading. show
 * enforces a minimum gap between shows, using the SDK's last show time and the interval from
 * ConfigStore.
 */
package me.garrevo.android.sdk.advertise;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.core.SdkInstance;
import me.garrevo.android.sdk.core.log.Logger;
import me.garrevo.android.sdk.core.util.TimeUtil;

public class GarrevoInterstitialAd {
    private Context context;
    private InterstitialAd interstitialAd;
    private InterstitialCallback callback;
    AdFactory adFactory = new AdFactory();

    public GarrevoInterstitialAd(Context context) {
        if (context != null) {
            if (SdkInstance.getInstance() != null)
                SdkInstance.getInstance().onAdInit();
            this.context = context;
            // The callback field is still unset here, so this first ad has none until setCallback
            // rebuilds it.
            interstitialAd = adFactory.createInterstitialAd(context, callback);
        }
    }

    public Boolean isLoaded() {
        if (interstitialAd != null) {
            boolean loaded = interstitialAd.isLoaded();
            if (!loaded) {
                if (!interstitialAd.isLoading()) {
                    adFactory.loadInterstitialAd(interstitialAd);
                }
            }
            return loaded;
        }
        interstitialAd = adFactory.createInterstitialAd(context, this.callback);
        return false;
    }

    public void setCallback(InterstitialCallback callback) {
        this.callback = callback;
        interstitialAd = adFactory.createInterstitialAd(context, callback);
    }

    public void show() {
        if (interstitialAd != null) {
            SdkInstance sdkInstance = SdkInstance.getInstance();

            long lastTime = sdkInstance.getLastInterstitialShowTime();
            long now = TimeUtil.now();
            // A last time of zero means nothing has been shown yet. Otherwise, with last 1000, now
            // 1500 and interval 600, the gap of 500 is too short and the show is skipped.
            if (lastTime != 0L && (now - lastTime < ConfigStore.getInstance().getInterstitialInterval())) {
                Logger.log("Interstitial", "limit show");
                return;
            }

            interstitialAd.show();
            interstitialAd = adFactory.createInterstitialAd(context, callback);
        }
    }


}
