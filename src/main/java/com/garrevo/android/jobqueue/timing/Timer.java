package com.garrevo.android.jobqueue.timing;

/**
 * The job queue's clock.
 */
public interface Timer {
    /**
     * Nanoseconds from an arbitrary origin; compare two readings, never a reading to wall time.
     */
    long nanoTime();
}
