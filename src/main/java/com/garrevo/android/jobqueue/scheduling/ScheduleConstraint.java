package com.garrevo.android.jobqueue.scheduling;

import android.support.annotation.Nullable;

/**
 * One wake-up request: run after delay, at the latest by the deadline (if any), with the network
 * the waiting job needs (0 none, 1 any).
 */
public class ScheduleConstraint {
    /**
     * The core gives each request a random UUID; PlatformScheduler matches start, stop and finish
     * by it.
     */
    private final String id;
    private long delayInMs;
    @Nullable
    private Long overrideDeadlineInMs;
    private final int networkStatus;

    /**
     * A null overrideDeadlineInMs means no deadline; PlatformScheduler then adds one only when no
     * network is needed.
     */
    public ScheduleConstraint(String id, long delayInMs, @Nullable Long overrideDeadlineInMs, int networkStatus) {
        this.id = id;
        this.delayInMs = delayInMs;
        this.overrideDeadlineInMs = overrideDeadlineInMs;
        this.networkStatus = networkStatus;
    }

    public String getId() {
        return id;
    }

    public long getDelayInMs() {
        return delayInMs;
    }

    public void setDelayInMs(long delayInMs) {
        this.delayInMs = delayInMs;
    }

    @Nullable
    public Long getOverrideDeadlineInMs() {
        return overrideDeadlineInMs;
    }

    public void setOverrideDeadlineInMs(@Nullable Long overrideDeadlineInMs) {
        this.overrideDeadlineInMs = overrideDeadlineInMs;
    }

    public int getNetworkStatus() {
        return networkStatus;
    }
}
