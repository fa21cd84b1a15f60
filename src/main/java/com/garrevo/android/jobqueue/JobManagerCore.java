/*
 * Coordinates the two queues, the worker threads and the optional system scheduler. add puts a job
 * into the persistent or in-memory queue and wakes waiting workers. Each worker loops on nextJob,
 * which blocks until a job is due and marks it running. The worker then runs the job and reports
 * the outcome to onJobFinished, which reschedules or removes the holder and advances pending tag
 * cancels. Persistent jobs also request a wake-up from the scheduler; wake-ups delivered through
 * the Scheduler.Callback are held until nothing is due or running.
 */
package com.garrevo.android.jobqueue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import com.garrevo.android.jobqueue.log.Logger;
import com.garrevo.android.jobqueue.scheduling.ScheduleConstraint;
import com.garrevo.android.jobqueue.scheduling.Scheduler;
import com.garrevo.android.jobqueue.timing.Timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Holds both queues and hands due jobs to the workers. Every queue change happens under this
 * object's lock; workers wait on it.
 */
class JobManagerCore {
    /**
     * How often waiting workers look again while a due job waits for a network.
     */
    private static final long NETWORK_CHECK_MS = 5000;

    final Context appContext;
    final Timer timer;
    final SqliteJobQueue persistentJobQueue;
    final JobQueue nonPersistentJobQueue = new JobQueue();
    /**
     * One instance reused by every nextJob call; it is filled only while this lock is held, so
     * workers never fill it at the same time.
     */
    final QueryConstraint queryConstraint = new QueryConstraint();
    final CallbackManager callbackManager = new CallbackManager();
    final ConsumerManager consumerManager = new ConsumerManager(this);
    @Nullable
    private final Scheduler scheduler;
    private final List<TagCancelTask> cancelTasks = new ArrayList<>();
    /**
     * Wake-ups from the scheduler, finished once no job is due or running.
     */
    private final List<ScheduleConstraint> wakeUps = new ArrayList<>();
    /**
     * Cleared only by stop. After that nextJob returns null and onWakeUp refuses new wake-ups.
     */
    private boolean active = true;

    JobManagerCore(Context appContext, @Nullable Scheduler scheduler, Timer timer, String dbName) {
        this.appContext = appContext;
        this.timer = timer;
        this.scheduler = scheduler;
        // The SqliteJobQueue constructor reads every stored job before returning, so restored jobs
        // are queued before any worker starts.
        persistentJobQueue = new SqliteJobQueue(appContext, dbName);
        if (scheduler != null) {
            scheduler.init(appContext, new Scheduler.Callback() {
                @Override
                public boolean start(ScheduleConstraint constraint) {
                    return onWakeUp(constraint);
                }

                @Override
                public boolean stop(ScheduleConstraint constraint) {
                    return onWakeUpStopped(constraint);
                }
            });
        }
        // Started last, because workers call nextJob at once and need the queues and the scheduler
        // callback in place.
        consumerManager.start();
    }

    synchronized void add(Job job) {
        // Set before onAdded so the job can already use getApplicationContext there.
        job.applicationContext = appContext;
        JobHolder holder = new JobHolder(job);
        if (job.isPersistent()) {
            persistentJobQueue.insert(holder);
            requestWakeUp(holder, 0);
        } else {
            nonPersistentJobQueue.insert(holder);
        }
        // Runs while this lock is held, so a slow onAdded keeps every worker out of nextJob until
        // it returns.
        job.onAdded();
        notifyAll();
    }

    /**
     * Each request gets a fresh random id, so every persistent add or retry becomes its own
     * platform job. Network status 1 asks for any connection.
     */
    private void requestWakeUp(JobHolder holder, long delayInMs) {
        if (scheduler != null) {
            scheduler.request(new ScheduleConstraint(UUID.randomUUID().toString(), delayInMs, null,
                    holder.getJob().requiresNetwork() ? 1 : 0));
        }
    }

    /**
     * Blocks until a job is due and marks it running; null once stopped.
     */
    synchronized JobHolder nextJob() {
        while (active) {
            long now = timer.nanoTime();
            QueryConstraint c = queryConstraint;
            c.clear();
            c.setNowInNs(now);
            c.setExcludeRunning(true);
            // A job needing a network counts as 1, so it matches only while connected (2); offline
            // the limit 0 admits only network-free jobs.
            c.setMaxNetworkType(isConnected() ? 2 : 0);
            JobHolder holder = nonPersistentJobQueue.nextJob(c);
            JobHolder persistent = persistentJobQueue.nextJob(c);
            // Takes the higher priority of the two candidates. On a tie the in-memory one wins,
            // because the test is strictly greater; for example, priorities 5 and 5 give the
            // in-memory job.
            if (holder == null || persistent != null && persistent.getJob().priority > holder.getJob().priority) {
                holder = persistent;
            }
            if (holder != null) {
                // Marking the holder running makes the next query skip it (excludeRunning) and
                // keeps it out of nextRunAtNs.
                holder.running = true;
                consumerManager.running.add(holder);
                return holder;
            }
            // Wake-ups are finished only when no job is due and none is running, so the system
            // keeps the app awake while work remains.
            if (consumerManager.running.isEmpty()) {
                finishWakeUps();
            }
            long next = Math.min(nonPersistentJobQueue.nextRunAtNs(), persistentJobQueue.nextRunAtNs());
            // No queued job gives 0, which waits until notified. A job already due but not
            // matched, such as one waiting for a network, polls every 5000 ms. Otherwise it waits
            // until the next due time, capped at 5000 ms. The +1 keeps a gap under 1 ms from
            // truncating to 0: 999,999 ns gives 0 + 1 = 1 ms.
            long waitMs = next == Long.MAX_VALUE ? 0 : next <= now ? NETWORK_CHECK_MS
                    : Math.min(NETWORK_CHECK_MS, TimeUnit.NANOSECONDS.toMillis(next - now) + 1);
            try {
                wait(waitMs);
            } catch (InterruptedException e) {
                // Returning null makes the worker leave its loop and count itself out in
                // ConsumerManager.
                return null;
            }
        }
        return null;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void finishWakeUps() {
        // Persistent jobs still waiting keep the wake-up scheduled.
        boolean keepScheduled = persistentJobQueue.nextRunAtNs() != Long.MAX_VALUE;
        // Only non-empty when a scheduler exists, since onWakeUp is reached only through the
        // scheduler's callback.
        for (ScheduleConstraint constraint : wakeUps) {
            scheduler.onFinished(constraint, keepScheduled);
        }
        wakeUps.clear();
    }

    private synchronized boolean onWakeUp(ScheduleConstraint constraint) {
        if (!active) {
            return false;
        }
        // Held until finishWakeUps; notifyAll makes a waiting worker re-check, and it finishes the
        // wake-up at once if nothing is due.
        wakeUps.add(constraint);
        notifyAll();
        return true;
    }

    private synchronized boolean onWakeUpStopped(ScheduleConstraint constraint) {
        Iterator<ScheduleConstraint> it = wakeUps.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(constraint.getId())) {
                it.remove();
            }
        }
        // True asks the system to wake the queue again while any persistent job remains, due or
        // not.
        return persistentJobQueue.nextRunAtNs() != Long.MAX_VALUE;
    }

    /**
     * Called by the worker thread without the lock held. Queue changes happen under the lock;
     * onCancel and cancel notifications run after it is released, so user code never blocks other
     * workers.
     */
    void onJobFinished(JobHolder holder, int result) {
        List<TagCancelTask> done = new ArrayList<>();
        synchronized (this) {
            holder.running = false;
            consumerManager.running.remove(holder);
            boolean persistent = holder.getJob().isPersistent();
            JobQueue queue = persistent ? persistentJobQueue : nonPersistentJobQueue;
            if (result == JobHolder.RUN_TRY_AGAIN) {
                // For example, a 2000 ms retry delay makes the job due at now + 2,000,000,000 ns.
                // update then stores the new runCount in the database for persistent jobs.
                holder.delayUntilNs = timer.nanoTime() + TimeUnit.MILLISECONDS.toNanos(holder.retryDelayMs);
                queue.update(holder);
                if (persistent) {
                    // The system wake-up uses the same delay, so the app can be restarted to run
                    // the retry.
                    requestWakeUp(holder, holder.retryDelayMs);
                }
            } else {
                // Success, cancel and final failure all drop the job from its queue and database.
                queue.remove(holder);
            }
            Iterator<TagCancelTask> it = cancelTasks.iterator();
            while (it.hasNext()) {
                TagCancelTask task = it.next();
                task.onJobFinished(holder, result);
                if (task.isEmpty()) {
                    it.remove();
                    done.add(task);
                }
            }
            // Wakes workers so they see the new due time, and finish wake-ups if nothing is left.
            notifyAll();
        }
        if (result == JobHolder.RUN_FAILED) {
            try {
                holder.onCancel(JobHolder.RUN_FAILED);
            } catch (Throwable t) {
                Logger.error(t, "job's on cancel has thrown an exception. Ignoring...");
            }
            callbackManager.notifyOnCancel(holder.getJob(), false, holder.getThrowable());
        }
        for (TagCancelTask task : done) {
            task.notifyCancelled(this);
        }
    }

    /**
     * Runs on the background thread from cancelJobsInBackground. If the task is not empty after
     * start it stays in cancelTasks; onJobFinished passes it each finished job and notifies it
     * once it is. Otherwise it is notified here, outside the lock.
     */
    void cancel(TagConstraint constraint, String[] tags, @Nullable CancelResult.Callback callback) {
        TagCancelTask task = new TagCancelTask(constraint, tags, callback);
        synchronized (this) {
            task.start(this, consumerManager);
            if (!task.isEmpty()) {
                cancelTasks.add(task);
                return;
            }
        }
        task.notifyCancelled(this);
    }

    /**
     * Running jobs are not interrupted. Their workers report them, then get null from nextJob, and
     * the last worker to exit closes the database.
     */
    synchronized void stop() {
        active = false;
        notifyAll();
    }
}
