/*
 * Wraps one Job with the state the queue keeps about it: run count, the time it becomes due, the
 * retry delay asked for and the last error. run makes one attempt and folds the outcome into a
 * RUN_ code. JobManagerCore reads that code in onJobFinished to reschedule or remove the holder.
 */
package com.garrevo.android.jobqueue;

import android.content.Context;

import com.garrevo.android.jobqueue.log.Logger;

/**
 * A queued job with its run state.
 */
class JobHolder {
    static final int RUN_SUCCESS = 1;
    static final int RUN_TRY_AGAIN = 2;
    static final int RUN_CANCELLED = 3;
    static final int RUN_FAILED = 4;

    private final Job job;
    int runCount;
    /**
     * Nanosecond time from the queue's Timer before which nextJob skips this holder; 0 means due
     * at once.
     */
    long delayUntilNs;
    long retryDelayMs;
    /**
     * Guarded by the JobManagerCore's lock.
     */
    boolean running;
    /**
     * Volatile because a cancel marks it under the core's lock while the worker thread reads it in
     * run without that lock.
     */
    private volatile boolean cancelled;
    private Throwable throwable;

    JobHolder(Job job) {
        this.job = job;
    }

    String getId() {
        return job.getId();
    }

    Job getJob() {
        return job;
    }

    void markAsCancelled() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    Throwable getThrowable() {
        return throwable;
    }

    void onCancel(int cancelReason) {
        job.onCancel(cancelReason, throwable);
    }

    /**
     * Runs the job once; returns one of the RUN_ results.
     */
    int run(Context context) {
        job.applicationContext = context;
        // Counted before the attempt, so the first run passes runCount 1 to the limit check and to
        // shouldReRunOnThrowable.
        runCount++;
        try {
            job.onRun();
            return RUN_SUCCESS;
        } catch (Throwable t) {
            throwable = t;
            Logger.error(t, "job %s failed in run %d", getId(), runCount);
            // A cancelled job that throws ends as cancelled before any retry check. A cancelled
            // job that returns normally still reports RUN_SUCCESS.
            if (cancelled) {
                return RUN_CANCELLED;
            }
            int limit = job.getRetryLimit();
            if (runCount >= limit) {
                return RUN_FAILED;
            }
            RetryConstraint retry = job.shouldReRunOnThrowable(t, runCount, limit);
            if (!retry.shouldRetry()) {
                return RUN_FAILED;
            }
            // Read by JobManagerCore.onJobFinished. With createExponentialBackoff(3, 1000) it is
            // 1000 << 2 = 4000 ms.
            retryDelayMs = retry.getNewDelayInMs();
            return RUN_TRY_AGAIN;
        }
    }
}
