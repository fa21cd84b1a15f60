/*
 * Robolectric tests of the SDK's banner, interstitial and rewarded ads and of FCM token handling,
 * run on a plain Application. start() binds the SDK to the app and writes ad data straight into
 * ConfigStore, with a 60000 ms interstitial interval and three unit ids, so no test needs a fetch;
 * a test that needs other data overwrites it. The callbacks append to events, and the tests
 * compare that list in order. until() and logs() are shared helpers, and AdExample uses until() as
 * well.
 */
package me.garrevo.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.garrevo.android.sdk.advertise.*;
import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.core.SdkInstance;
import me.garrevo.android.sdk.core.push.fcm.FirebaseRegistration;
import me.garrevo.android.sdk.core.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Ads and push on a plain Application (the app's own start is in AppStartTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    final List<String> events = new ArrayList<>();

    static void until(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 100 rounds of idling the main looper and sleeping 100 ms, so it
        // waits about 10 s; idling runs the load results that the ad stubs post there.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The condition is evaluated again, so a condition met in the last round still passes, and
        // one never met fails the test.
        assertTrue(done.getAsBoolean());
    }

    static long logs(String tag, String part) {
        // Counts the captured log lines under a tag whose message contains part, for example
        // "Token generated" under GarrevoReport.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }

    @Before
    public void start() {
        Garrevo.with(app);
        ConfigStore.getInstance().setAdData(0L, 60000L, "b-unit", "i-unit", "r-unit");
    }

    @Test
    public void bannerWithASizeCodeLoads() {
        GarrevoBannerAd banner = new GarrevoBannerAd(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.banner_size, "2").build());
        // Size code "2" selects MEDIUM_RECTANGLE.
        assertSame(AdSize.MEDIUM_RECTANGLE, banner.getBannerSize());
        banner.setCallback(new BannerCallback() {
            public void onAdLoaded() { events.add("loaded"); }
        });
        // The load result is posted to the main looper, so the event list stays empty until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void bannerWithoutAdDataFails() {
        // Null unit ids make the banner fail with error code 1.
        ConfigStore.getInstance().setAdData(0L, 0L, null, null, null);
        GarrevoBannerAd banner = new GarrevoBannerAd(app);
        banner.setCallback(new BannerCallback() {
            public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed 1]", events.toString());
    }

    @Test
    public void interstitialLoadsOnPollShowsAndIsThrottled() throws Exception {
        GarrevoInterstitialAd ad = new GarrevoInterstitialAd(app);
        ad.setCallback(new InterstitialCallback() {
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
        });
        until(ad::isLoaded);
        ad.show();
        until(ad::isLoaded);
        // The ad reloaded by the preceding until() stays loaded, because this show is dropped.
        ad.show(); // inside the 60 s interval: dropped
        assertEquals("[opened, closed]", events.toString());
        // Setting the last show 60001 ms back puts it just past the 60000 ms interval, so the next
        // show adds opened and closed again, giving 4 events.
        SdkInstance.getInstance().setLastInterstitialShowTime(TimeUtil.now() - 60001);
        ad.show();
        assertEquals(4, events.size());
    }

    @Test
    public void rewardedLoadsAndShows() throws Exception {
        GarrevoRewardedAd ad = new GarrevoRewardedAd(Robolectric.buildActivity(Activity.class).setup().get());
        ad.setCallback(new RewardedCallback() {
            public void onAdOpened() { events.add("opened"); }
            public void onRewarded(String type, int amount) { events.add(type + " " + amount); }
            public void onAdClosed() { events.add("closed"); }
        });
        until(ad::isLoaded);
        ad.show();
        // The reward reaches the callback as type "reward" with amount 1.
        assertEquals("[opened, reward 1, closed]", events.toString());
    }

    @Test
    public void newTokenStoredAndSentOnce() throws Exception {
        ConfigStore.getInstance().setTrackerId("phasht-tracker");
        FirebaseRegistration.getMessagingForSenders(app, 1L, 2L);
        String token = SdkInstance.getInstance().getFcmToken();
        // A stored token must be at least 100 characters, the same limit the short-token test
        // reports.
        assertTrue(token.length() >= 100);
        until(() -> logs("PushJob", "\"status\":\"ok\"") == 1);
        // The token that is already stored is handed in again; the test then expects exactly one
        // "Token generated" log.
        FirebaseRegistration.handleToken(app, token);
        assertEquals(1, logs("GarrevoReport", "Token generated"));
    }

    @Test
    public void nullAndShortTokensAreReported() {
        FirebaseRegistration.handleToken(app, null);
        // A null token is reported once.
        assertEquals(1, logs("GarrevoReport", "token is null"));
        SdkInstance.getInstance().setFcmToken("short"); // already stored: no PushJob to answer into s6's log
        FirebaseRegistration.handleToken(app, "short");
        // A 5-character token is reported as shorter than 100.
        assertEquals(1, logs("GarrevoReport", "less than 100"));
    }
}
