/*
 * Cancels every job that matches a tag set, in two phases. start cancels matching queued jobs at
 * once and records the ids of matching jobs that are already running. onJobFinished sorts those
 * running jobs into cancelled or deferred as they finish, and isEmpty reports when none are left.
 * notifyCancelled then runs each cancelled job's onCancel hook, drops persistent ones from the
 * persistent queue and reports the outcome through the callback manager. start must run first,
 * because pendingIds stays null until it does.
 */
package com.garrevo.android.jobqueue;

import com.garrevo.android.jobqueue.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

class TagCancelTask {

    private final TagConstraint tagConstraint;

    private final String[] tags;

    /**
     * Ids of matching jobs that were running when start ran; each id is removed once its finish is
     * seen.
     */
    private Set<String> pendingIds;

    private final CancelResult.Callback callback;

    private final Collection<JobHolder> cancelledJobs;
    private final Collection<JobHolder> deferredJobs;

    TagCancelTask(TagConstraint tagConstraint, String[] tags, CancelResult.Callback callback) {
        this.tagConstraint = tagConstraint;
        this.tags = tags;
        cancelledJobs = new ArrayList<>();
        deferredJobs = new ArrayList<>();
        this.callback = callback;
    }

    void onJobFinished(JobHolder holder, int jobResult) {
        // A finish for a job not in the set, or one already seen, is ignored because remove
        // returns false.
        if (pendingIds.remove(holder.getId())) {
            if (jobResult == JobHolder.RUN_CANCELLED) {
                cancelledJobs.add(holder);
            } else {
                deferredJobs.add(holder);
            }
        }
    }

    void notifyCancelled(JobManagerCore jobManager) {
        for (JobHolder holder : cancelledJobs) {
            // A throwing hook is logged and skipped, so the remaining jobs are still removed and
            // reported.
            try {
                holder.onCancel(JobHolder.RUN_CANCELLED);
            } catch (Throwable t) {
                Logger.error(t, "job's on cancel has thrown an exception. Ignoring...");
            }
            if (holder.getJob().isPersistent()) {
                jobManager.persistentJobQueue.remove(holder);
            }
        }
        if (callback != null) {
            Collection<Job> cancelled = new ArrayList<>(cancelledJobs.size());
            Collection<Job> deferred = new ArrayList<>(deferredJobs.size());
            for (JobHolder holder : cancelledJobs) {
                cancelled.add(holder.getJob());
            }
            for (JobHolder holder : deferredJobs) {
                deferred.add(holder.getJob());
            }
            CancelResult result = new CancelResult(cancelled, deferred);
            jobManager.callbackManager.notifyCancelResult(result, callback);
        }
        // Per-job notices go out after the aggregate result, and each carries the holder's stored
        // throwable.
        for (JobHolder holder : cancelledJobs) {
            jobManager.callbackManager.notifyOnCancel(holder.getJob(), true, holder.getThrowable());
        }
    }

    void start(JobManagerCore jobManager, ConsumerManager consumerManager) {
        pendingIds = consumerManager.markJobsCancelled(tagConstraint, tags);
        QueryConstraint c = jobManager.queryConstraint;
        // The query constraint is one shared object on the manager, so it is cleared to drop
        // fields left from an earlier query.
        c.clear();
        c.setNowInNs(jobManager.timer.nanoTime());
        c.setTagConstraint(tagConstraint);
        // Running matches are tracked through pendingIds, so they are kept out of the queue
        // search.
        c.setExcludeJobIds(pendingIds);
        c.setTags(tags);
        c.setExcludeRunning(true);
        c.setMaxNetworkType(2);
        // Both sets exclude running jobs.
        Set<JobHolder> nonPersistentMatches = jobManager.nonPersistentJobQueue.findJobs(c);
        Set<JobHolder> persistentMatches = jobManager.persistentJobQueue.findJobs(c);
        for (JobHolder holder : nonPersistentMatches) {
            holder.markAsCancelled();
            cancelledJobs.add(holder);
            jobManager.nonPersistentJobQueue.onJobCancelled(holder);
        }
        for (JobHolder holder : persistentMatches) {
            holder.markAsCancelled();
            cancelledJobs.add(holder);
            jobManager.persistentJobQueue.onJobCancelled(holder);
        }
    }

    boolean isEmpty() {
        return pendingIds.isEmpty();
    }
}
