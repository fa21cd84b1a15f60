/*
 * Entry point the system starts for platform jobs scheduled by PlatformScheduler. It forwards
 * start and stop to the most recently initialised scheduler, or reports no work when none exists.
 */
package com.garrevo.android.jobqueue.scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Started by the system when a wake-up asked through PlatformScheduler is due.
 */
public class PlatformJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PlatformScheduler scheduler = PlatformScheduler.active;
        // False tells the system the work is already done, so it will not wait for jobFinished.
        return scheduler != null && scheduler.onStartJob(this, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        PlatformScheduler scheduler = PlatformScheduler.active;
        // False here asks the system not to reschedule the withdrawn job.
        return scheduler != null && scheduler.onStopJob(params);
    }
}
