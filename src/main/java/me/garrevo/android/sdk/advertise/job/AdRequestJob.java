/*
 * Background job that runs AdFetchTask to fetch ad data. It is queued with network required,
 * persisted, and tagged with the class name so it can be found by tag.
 */
package me.garrevo.android.sdk.advertise.job;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrevo.android.jobqueue.Params;
import com.garrevo.android.jobqueue.RetryConstraint;

import me.garrevo.android.sdk.advertise.AdFetchTask;
import me.garrevo.android.sdk.core.job.BaseJob;

public class AdRequestJob extends BaseJob {
    public static final String TAG = AdRequestJob.class.getSimpleName();

    public AdRequestJob() {
        super(new Params(1).requireNetwork().persist().addTags(TAG));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable yields a retry, with a delay that grows exponentially from a 20000 ms base
        // as runCount rises; maxRunCount is not consulted here.
        return RetryConstraint.createExponentialBackoff(runCount, 20000L);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Exception {
        Context context = getApplicationContext();
        AdFetchTask task = new AdFetchTask();
        // The job waits for the task, so a failed fetch triggers the retry above.
        if (!task.execute(context).get()) throw new Exception("ad data fetch failed");
    }
}
