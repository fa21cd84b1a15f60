package com.garrevo.android.jobqueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The in-memory job queue, in insertion order. SqliteJobQueue also keeps its jobs in the database.
 */
class JobQueue {
    private final List<JobHolder> jobs = new ArrayList<>();

    synchronized void insert(JobHolder holder) {
        jobs.add(holder);
    }

    /**
     * Stores a holder's new run count and delay after a failed run.
     */
    synchronized void update(JobHolder holder) {
    }

    synchronized void remove(JobHolder holder) {
        jobs.remove(holder);
    }

    /**
     * Goes through remove, so in SqliteJobQueue the row is deleted too.
     */
    void onJobCancelled(JobHolder holder) {
        remove(holder);
    }

    synchronized Set<JobHolder> findJobs(QueryConstraint constraint) {
        // A new set on each call, so callers may change it freely.
        Set<JobHolder> found = new HashSet<>();
        for (JobHolder holder : jobs) {
            if (constraint.matches(holder)) {
                found.add(holder);
            }
        }
        return found;
    }

    /**
     * The due match with the highest priority, the oldest first among equals; null if none.
     */
    synchronized JobHolder nextJob(QueryConstraint constraint) {
        JobHolder next = null;
        for (JobHolder holder : jobs) {
            // The delay is checked here, not in matches, so findJobs also returns jobs that are
            // not yet due.
            if (holder.delayUntilNs <= constraint.nowInNs && constraint.matches(holder)
                    && (next == null || holder.getJob().priority > next.getJob().priority)) {
                next = holder;
            }
        }
        return next;
    }

    /**
     * When the soonest job that is not running becomes due; Long.MAX_VALUE if there is none.
     */
    synchronized long nextRunAtNs() {
        long next = Long.MAX_VALUE;
        for (JobHolder holder : jobs) {
            // Running jobs are skipped, so a running job's old delay never shortens the workers'
            // wait.
            if (!holder.running) {
                next = Math.min(next, holder.delayUntilNs);
            }
        }
        return next;
    }
}
