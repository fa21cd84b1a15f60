package com.garrevo.android.jobqueue;

import java.util.Collection;

/**
 * The outcome of a cancel by tags: jobs cancelled, and running jobs that finished anyway.
 */
public class CancelResult {
    private final Collection<Job> cancelledJobs;
    private final Collection<Job> failedToCancel;

    /**
     * Both collections are stored as given, and the getters return those same objects.
     */
    public CancelResult(Collection<Job> cancelledJobs, Collection<Job> failedToCancel) {
        this.cancelledJobs = cancelledJobs;
        this.failedToCancel = failedToCancel;
    }

    public Collection<Job> getCancelledJobs() {
        return cancelledJobs;
    }

    public Collection<Job> getFailedToCancel() {
        return failedToCancel;
    }

    public interface Callback {
        void onCancelled(CancelResult cancelResult);
    }
}
