package com.garrevo.android.jobqueue;

import com.garrevo.android.jobqueue.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Cancels jobs that match tags. Queued matches are cancelled in start. Running ones are waited for
 * through pendingIds until they finish.
 */
class TagCancelTask {

    private final TagConstraint storage;

    private final String[] tags;

    /**
     * Null until start runs, so onJobFinished and isEmpty must only be called after start.
     */
    private Set<String> pendingIds;

    private final CancelResult.Callback callback;

    private final Collection<JobHolder> cancelledJobs;
    private final Collection<JobHolder> deferredJobs;

    TagCancelTask(TagConstraint storage, String[] tags, CancelResult.Callback callback) {
        this.storage = storage;
        this.tags = tags;
        cancelledJobs = new ArrayList<>();
        deferredJobs = new ArrayList<>();
        this.callback = callback;
    }

    void onJobFinished(JobHolder holder, int jobResult) {
        // A job counts only once, and only if start was still waiting on it. Unrelated or repeated
        // ids are ignored.
        if (pendingIds.remove(holder.getId())) {
            // result 3 counts the job as cancelled
            if (jobResult == 3) {
                cancelledJobs.add(holder);
            } else {
                // Any other result leaves the job deferred rather than cancelled.
                deferredJobs.add(holder);
            }
        }
    }

    void notifyCancelled(JobManagerCore jobQueue) {
        for (JobHolder holder : cancelledJobs) {
            try {
                // Each onCancel is guarded, so one job that throws does not stop the others or the
                // callbacks.
                holder.onCancel(3);
            } catch (Throwable t) {
                Logger.error(t, "job's on cancel has thrown an exception. Ignoring...");
            }if (holder.getJob().isPersistent()) {
                jobQueue.persistentJobQueue.remove(holder);
            }
        }
        // The aggregate result goes out before the per-job cancel notifications.
        if (callback != null) {
            Collection<Job> cancelledIds = new ArrayList<>(cancelledJobs.size());
            Collection<Job> deferredIds = new ArrayList<>(deferredJobs.size());
            for (JobHolder holder : cancelledJobs) {
                cancelledIds.add(holder.getJob());
            }
            for (JobHolder holder : deferredJobs) {
                deferredIds.add(holder.getJob());
            }
            CancelResult result = new CancelResult(cancelledIds, deferredIds);
            jobQueue.callbackManager.notifyCancelResult(result, callback);
        }
        for (JobHolder holder : cancelledJobs) {
            jobQueue.callbackManager.notifyOnCancel(holder.getJob(), true, holder.getThrowable());
        }
    }

    void start(JobManagerCore jobQueue, ConsumerManager tagConstraint) {
        // These ids are the jobs awaited in onJobFinished. The query excludes them, so none is
        // cancelled twice.
        pendingIds = tagConstraint.markJobsCancelled(storage, tags);
        QueryConstraint c = jobQueue.queryConstraint;
        c.clear();
        c.setNowInNs(jobQueue.timer.nanoTime());
        c.setTagConstraint(storage);
        c.setExcludeJobIds(pendingIds);
        c.setTags(tags);
        c.setExcludeRunning(true);
        c.setMaxNetworkType(2);
        // running holds matches from the non-persistent queue and notRunning holds matches from
        // the persistent queue. Both sets exclude running jobs.
        Set<JobHolder> running = jobQueue.nonPersistentJobQueue.findJobs(c);
        Set<JobHolder> notRunning = jobQueue.persistentJobQueue.findJobs(c);
        for (JobHolder holder : running) {
            holder.markAsCancelled();
            cancelledJobs.add(holder);
            jobQueue.nonPersistentJobQueue.onJobCancelled(holder);
        }
        for (JobHolder holder : notRunning) {
            holder.markAsCancelled();
            cancelledJobs.add(holder);
            jobQueue.persistentJobQueue.onJobCancelled(holder);
        }
    }

    /**
     * True once every awaited job has reported its finish.
     */
    boolean isEmpty() {
        return pendingIds.isEmpty();
    }
}
