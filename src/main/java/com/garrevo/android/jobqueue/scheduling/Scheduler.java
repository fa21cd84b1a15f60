package com.garrevo.android.jobqueue.scheduling;

import android.content.Context;

/**
 * Asks the system to wake the job queue later. A wake-up reaches the queue through the Callback
 * given to init.
 */
public abstract class Scheduler {
    private Context context;
    private Callback callback;

    public void init(Context context, Callback callback) {
        // Only the application context is kept, so the scheduler never holds a shorter-lived
        // component.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    protected Context getApplicationContext() {
        return context;
    }

    /**
     * Wakes the queue. True when the queue took the wake-up and will call onFinished.
     */
    protected final boolean start(ScheduleConstraint constraint) {
        // Before init the queue is not woken and the answer is false.
        return callback != null && callback.start(constraint);
    }

    /**
     * The system withdrew the wake-up. True to be woken again later.
     */
    protected final boolean stop(ScheduleConstraint constraint) {
        return callback != null && callback.stop(constraint);
    }

    public abstract void request(ScheduleConstraint constraint);

    public abstract void onFinished(ScheduleConstraint constraint, boolean keepScheduled);

    public abstract void cancelAll();

    /**
     * The defaults decline both calls, so a callback that overrides nothing never takes a wake-up.
     */
    public abstract static class Callback {
        public boolean start(ScheduleConstraint constraint) {
            return false;
        }

        public boolean stop(ScheduleConstraint constraint) {
            return false;
        }
    }
}
