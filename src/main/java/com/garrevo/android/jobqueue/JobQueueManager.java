package com.garrevo.android.jobqueue;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garrevo.android.jobqueue.scheduling.Scheduler;
import com.garrevo.android.jobqueue.timing.SystemTimer;

/**
 * The job queue's public entry. Persistent jobs live in one SQLite database per app; with a
 * scheduler they also ask the system to wake the queue for them.
 */
public class JobQueueManager {
    /**
     * Every manager in the app opens this one database; renaming it leaves stored jobs unread.
     */
    static final String DB_NAME = "garrevo_job_queue";

    private final JobManagerCore core;

    public JobQueueManager(Context context, @Nullable Scheduler scheduler) {
        // Only the application context is kept, so the core never holds an activity or service.
        core = new JobManagerCore(context.getApplicationContext(), scheduler, new SystemTimer(), DB_NAME);
    }

    public void addJob(Job job) {
        core.add(job);
    }

    /**
     * Cancels queued jobs that match at once and running ones when they finish, off the calling
     * thread; the callback (may be null) then gets the result.
     */
    public void cancelJobsInBackground(@Nullable CancelResult.Callback callback, TagConstraint constraint, String... tags) {
        // Each call starts its own thread.
        new Thread(() -> core.cancel(constraint, tags, callback), "jobqueue-cancel").start();
    }

    /**
     * Stops the worker threads once their current jobs are done.
     */
    public void stop() {
        // Waiting workers stop at once; running jobs are not interrupted.
        core.stop();
    }
}
