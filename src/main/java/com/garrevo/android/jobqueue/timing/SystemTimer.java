/*
 * Gives the job queue a Timer backed by the JVM's monotonic System.nanoTime clock.
 */
package com.garrevo.android.jobqueue.timing;

public class SystemTimer implements Timer {
    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
