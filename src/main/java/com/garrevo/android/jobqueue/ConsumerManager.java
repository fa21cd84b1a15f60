package com.garrevo.android.jobqueue;

import java.util.HashSet;
import java.util.Set;

/**
 * The worker threads: each takes the next due job from the core, runs it and reports the result.
 */
class ConsumerManager {
    private static final int WORKERS = 3;

    private final JobManagerCore core;
    /**
     * Jobs being run. Guarded by the core's lock.
     */
    final Set<JobHolder> running = new HashSet<>();
    /**
     * Workers not yet stopped. Guarded by the core's lock.
     */
    private int alive = WORKERS;

    ConsumerManager(JobManagerCore core) {
        this.core = core;
    }

    void start() {
        for (int i = 0; i < WORKERS; i++) {
            // Daemon threads never keep the VM alive on their own.
            Thread worker = new Thread(this::work, "jobqueue-worker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        JobHolder holder;
        // nextJob returns null only once the core is stopped or the wait is interrupted.
        while ((holder = core.nextJob()) != null) {
            core.onJobFinished(holder, holder.run(core.appContext));
        }
        synchronized (core) {
            // Only the last worker to stop closes the database, so no worker still finishing a job
            // writes to a closed one.
            if (--alive == 0) {
                core.persistentJobQueue.close();
            }
        }
    }

    /**
     * Marks the running jobs that match the tags as cancelled and returns their ids. Called under
     * the core's lock.
     */
    Set<String> markJobsCancelled(TagConstraint constraint, String[] tags) {
        Set<String> ids = new HashSet<>();
        for (JobHolder holder : running) {
            // Jobs already marked cancelled are skipped, so each running job is reported by only
            // the first cancel that matches it.
            if (!holder.isCancelled() && constraint.matches(holder.getJob().getTags(), tags)) {
                holder.markAsCancelled();
                ids.add(holder.getId());
            }
        }
        return ids;
    }
}
