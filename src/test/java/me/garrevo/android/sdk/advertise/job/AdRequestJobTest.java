/*
 * Runs AdRequestJob.onRun directly with an unknown tracker id and expects it to throw without
 * storing any ad data. It then feeds that same failure to shouldReRunOnThrowable for runs 1 to 3
 * and checks each new retry delay.
 */
package me.garrevo.android.sdk.advertise.job;

import static org.junit.Assert.*;

import android.app.Application;

import me.garrevo.android.sdk.core.Garrevo;
import me.garrevo.android.sdk.core.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** a failed fetch fails the run, which is retried with exponential backoff from 20 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRequestJobTest {
    @Test
    public void failedFetchIsRetriedWithBackoff() {
        Garrevo.with(RuntimeEnvironment.getApplication());
        ConfigStore.getInstance().setTrackerId("no-such-tracker");
        AdRequestJob job = new AdRequestJob();
        Exception failure = assertThrows(Exception.class, job::onRun);
        assertFalse(ConfigStore.getInstance().hasAdData());
        // The delay doubles from 20000 ms, that is 20000·2^(run−1): run 1 gives 20000, run 2 gives
        // 40000, run 3 gives 80000.
        long[] delays = {20000, 40000, 80000};
        for (int run = 1; run <= 3; run++)
            assertEquals(delays[run - 1], job.shouldReRunOnThrowable(failure, run, 20).getNewDelayInMs());
    }
}
