package me.garrevo.android.sdk.core.job;

import android.content.Context;

import com.garrevo.android.jobqueue.JobQueueManager;
import com.garrevo.android.jobqueue.ThrottlingScheduler;
import com.garrevo.android.jobqueue.scheduling.PlatformScheduler;
import com.garrevo.android.jobqueue.timing.SystemTimer;

/**
 * The SDK's one job queue, for the application it was made for; a new application (a new process
 * start under a test host) gets a new queue and the old one is stopped.
 */
public class JobQueueHelper {
    private static JobQueueManager jobQueueManager;
    private static Context managerContext;

    /**
     * This is synchronized so concurrent callers get the same queue.
     */
    public static synchronized JobQueueManager getJobQueueManager(Context context) {
        Context appContext = context.getApplicationContext();
        // Contexts are compared by identity, and a queue made for another application is stopped
        // before it is replaced.
        if (jobQueueManager == null || managerContext != appContext) {
            if (jobQueueManager != null)
                jobQueueManager.stop();
            // Platform wake-ups go through ThrottlingScheduler, which drops requests an earlier
            // pending one already covers.
            jobQueueManager = new JobQueueManager(appContext, new ThrottlingScheduler(new PlatformScheduler(), new SystemTimer()));
            managerContext = appContext;
        }
        return jobQueueManager;
    }
}
