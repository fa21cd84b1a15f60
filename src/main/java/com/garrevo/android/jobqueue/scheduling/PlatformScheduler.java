/*
 * Turns each ScheduleConstraint into a platform JobInfo, with the constraint fields copied into
 * the extras so they can be rebuilt when the system starts the job. Started jobs are held in
 * running until the queue calls onFinished, which then calls jobFinished on the service.
 * onStartJob and onStopJob, reached through PlatformJobService, hand the constraint to the queue
 * through the inherited start and stop.
 */
package com.garrevo.android.jobqueue.scheduling;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands wake-up requests to android.app.job.JobScheduler. PlatformJobService passes the system's
 * start and stop on to the scheduler last given to a job queue.
 */
public class PlatformScheduler extends Scheduler {
    private static final String KEY_ID = "id";
    private static final String KEY_DELAY = "delay";
    private static final String KEY_DEADLINE = "deadline";
    private static final String KEY_NETWORK = "network";

    /**
     * Volatile because the service reads it on the main thread while init may set it on another.
     */
    static volatile PlatformScheduler active;

    private JobScheduler jobScheduler;
    /**
     * Wake-ups the queue is working on, by constraint id, until onFinished.
     */
    private final Map<String, Pair<JobService, JobParameters>> running = new HashMap<>();

    @Override
    public void init(Context context, Callback callback) {
        super.init(context, callback);
        jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        active = this;
    }

    @Override
    public void request(ScheduleConstraint constraint) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(KEY_ID, constraint.getId());
        extras.putLong(KEY_DELAY, constraint.getDelayInMs());
        extras.putInt(KEY_NETWORK, constraint.getNetworkStatus());
        Long deadline = constraint.getOverrideDeadlineInMs();
        if (deadline != null) {
            extras.putLong(KEY_DEADLINE, deadline);
        } else if (constraint.getNetworkStatus() == 0) {
            // JobInfo needs at least one constraint
            deadline = constraint.getDelayInMs();
        }
        // The platform job id is the hash of the constraint id, so each wake-up request is
        // scheduled separately.
        JobInfo.Builder builder = new JobInfo.Builder(constraint.getId().hashCode(),
                new ComponentName(getApplicationContext(), PlatformJobService.class))
                .setExtras(extras)
                .setMinimumLatency(constraint.getDelayInMs())
                .setRequiredNetworkType(constraint.getNetworkStatus() == 0
                        ? JobInfo.NETWORK_TYPE_NONE : JobInfo.NETWORK_TYPE_ANY);
        // The deadline derived for a job without network is not written to the extras. With a 3000
        // ms delay, for example, both latency and deadline are 3000 ms, and the rebuilt constraint
        // has a null deadline.
        if (deadline != null) {
            builder.setOverrideDeadline(deadline);
        }
        jobScheduler.schedule(builder.build());
    }

    @Override
    public void onFinished(ScheduleConstraint constraint, boolean keepScheduled) {
        Pair<JobService, JobParameters> job;
        synchronized (running) {
            job = running.remove(constraint.getId());
        }
        if (job != null) {
            // keepScheduled true asks the system to reschedule this job. A wake-up already
            // withdrawn by onStopJob is no longer in the map, so nothing is called.
            job.first.jobFinished(job.second, keepScheduled);
        }
    }

    @Override
    public void cancelAll() {
        jobScheduler.cancelAll();
    }

    boolean onStartJob(JobService service, JobParameters params) {
        ScheduleConstraint constraint = toConstraint(params.getExtras());
        synchronized (running) {
            // Stored before start, because start can lead a worker to call onFinished at once, and
            // that call must find the entry.
            running.put(constraint.getId(), new Pair<>(service, params));
        }
        if (start(constraint)) {
            return true;
        }
        // The queue refused, so the entry is dropped and false tells the system the work is done.
        synchronized (running) {
            running.remove(constraint.getId());
        }
        return false;
    }

    boolean onStopJob(JobParameters params) {
        ScheduleConstraint constraint = toConstraint(params.getExtras());
        synchronized (running) {
            // Removed first, so a later onFinished for this id does not call jobFinished for a job
            // the system already stopped.
            running.remove(constraint.getId());
        }
        return stop(constraint);
    }

    /**
     * Restores a null deadline when none was stored, so a rebuilt constraint matches the one given
     * to request.
     */
    private static ScheduleConstraint toConstraint(PersistableBundle extras) {
        return new ScheduleConstraint(extras.getString(KEY_ID), extras.getLong(KEY_DELAY),
                extras.containsKey(KEY_DEADLINE) ? extras.getLong(KEY_DEADLINE) : null,
                extras.getInt(KEY_NETWORK));
    }
}
