package me.garrevo.android.sdk;

import static org.junit.Assert.*;

import me.garrevo.android.sdk.core.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the app's own Application (Myapp) starts the SDK; AdRequestJob fetches the tracker's ad data. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartFetchesTrackerAdData() throws Exception {
        // This test has no @Config(application), so the app's own Application starts the SDK
        // before it runs.
        ConfigStore store = ConfigStore.getInstance();
        assertEquals("phasht-tracker", store.getTrackerId());
        // The sender id stays 0 until the ad data fetch has answered.
        SdkTest.until(() -> store.getSenderId() != 0);
        assertEquals(30000, store.getInterstitialInterval());
        assertNotNull(store.getAdUnit("banner"));
    }
}
