package com.garrevo.android.jobqueue;

/**
 * A job's answer after a failed run: run again (after an optional delay) or give up.
 */
public class RetryConstraint {
    public static final RetryConstraint RETRY = new RetryConstraint(true);
    public static final RetryConstraint CANCEL = new RetryConstraint(false);

    private final boolean retry;
    /**
     * Stays 0 for RETRY, so a plain retry is due again at once.
     */
    private long newDelayInMs;

    public RetryConstraint(boolean retry) {
        this.retry = retry;
    }

    public boolean shouldRetry() {
        return retry;
    }

    public long getNewDelayInMs() {
        return newDelayInMs;
    }

    /**
     * Retry after initialBackOffInMs * 2^(runCount-1).
     */
    public static RetryConstraint createExponentialBackoff(int runCount, long initialBackOffInMs) {
        RetryConstraint constraint = new RetryConstraint(true);
        // Example: 1000 ms on run 3 gives 1000 << 2 = 4000 ms; run 0 or 1 gives 1000 ms.
        constraint.newDelayInMs = initialBackOffInMs << Math.max(0, runCount - 1);
        return constraint;
    }
}
