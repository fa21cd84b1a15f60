/*
 * Holds the values for one push registration. The queue runs onRun on a worker once network is
 * available, and a failure thrown from post is retried with growing delays rather than dropped.
 */
package me.garrevo.android.sdk.core.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garrevo.android.jobqueue.Params;
import com.garrevo.android.jobqueue.RetryConstraint;

import java.util.HashMap;
import java.util.Map;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.log.Logger;

/**
 * Sends a push registration (type, token, time and the tracker id) to the SDK server; kept across
 * restarts until sent.
 */
public class PushJob extends BaseJob {
    public static final String TAG = PushJob.class.getSimpleName();

    private final String type;
    private final String token;
    private final long time;

    public PushJob(String type, String token, long time) {
        super(new Params(1).requireNetwork().persist());
        this.type = type;
        this.token = token;
        this.time = time;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("token", token);
        params.put("time", String.valueOf(time));
        // The tracker id is read when the job runs, not when it was queued, so an id set later is
        // still sent; if it is still null, post omits the field.
        params.put("tracker", ConfigStore.getInstance().getTrackerId());
        Logger.debug(TAG, "push registration sent: " + post("/sdk/push", params));
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Every failure asks for a retry with exponential backoff from a 20 s base, doubling the
        // way the queue tests show for a 100 ms base: 100 ms, then 200 ms.
        return RetryConstraint.createExponentialBackoff(runCount, 20000L);
    }
}
