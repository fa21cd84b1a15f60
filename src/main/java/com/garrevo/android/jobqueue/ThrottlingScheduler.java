/*
 * Wraps another scheduler and drops requests that would run too soon after one it already passed
 * on with matching settings. Each accepted request is recorded with its run time and optional
 * deadline in nanoseconds. Its delay and deadline are rounded up to whole intervals, and only then
 * is it forwarded to the delegate. Records sit in one list guarded by its own lock and leave it
 * when their job finishes or on cancelAll.
 */
package com.garrevo.android.jobqueue;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.garrevo.android.jobqueue.scheduling.ScheduleConstraint;
import com.garrevo.android.jobqueue.scheduling.Scheduler;
import com.garrevo.android.jobqueue.timing.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThrottlingScheduler extends Scheduler {

    /**
     * Fifteen minutes in milliseconds, 900000.
     */
    public static final long DEFAULT_INTERVAL = TimeUnit.SECONDS.toMillis(60 * 15);

    private final Scheduler delegate;
    private final Timer clock;
    /**
     * interval is in milliseconds for rounding delays; intervalNanos is the same span, used to
     * compare clock readings.
     */
    @VisibleForTesting
    final long interval;
    @VisibleForTesting
    final long intervalNanos;
    private final List<ThrottleEntry> entries = new ArrayList<>();

    public ThrottlingScheduler(Scheduler delegate, Timer clock) {
        this(delegate, clock, DEFAULT_INTERVAL);
    }

    public ThrottlingScheduler(Scheduler delegate, Timer clock, long interval) {
        this.delegate = delegate;
        this.clock = clock;
        this.interval = interval;
        intervalNanos = TimeUnit.MILLISECONDS.toNanos(interval);
    }

    /**
     * A request conflicts only when the network status matches and both or neither have a
     * deadline. The recorded deadline must also be later by 1 to intervalNanos, and the recorded
     * run time later by more than 0 and at most intervalNanos. Example with a 15 minute interval:
     * an entry recorded at t+15min and a new request at t+1min with no delay gives a diff of
     * 14min, a conflict, so the request is dropped.
     */
    private boolean isConflicting(ThrottleEntry entry, ScheduleConstraint constraint, long runsAtNanos, Long windowEndsAtNanos) {
        if (entry.constraint.getNetworkStatus() != constraint.getNetworkStatus()) {
            return false;
        }
        if (windowEndsAtNanos != null) {
            if (entry.windowEndNanos == null) {
                return false;
            }
            final long windowDiff = entry.windowEndNanos - windowEndsAtNanos;
            if (windowDiff < 1 || windowDiff > intervalNanos) {
                return false;
            }
        } else if (entry.windowEndNanos != null) {
            return false;
        }
        final long diff = entry.runAtNanos - runsAtNanos;
        return diff > 0 && diff <= intervalNanos;


    }

    private void removeJob(ScheduleConstraint constraint) {
        synchronized (entries) {
            // Walking backwards lets entries be removed without skipping the element that slides
            // into the freed slot.
            for (int i = entries.size() - 1 ; i >= 0 ; i --) {
                if (entries.get(i).constraint.getId().equals(constraint.getId())) {
                    entries.remove(i);
                }
            }
        }
    }

    private boolean tryEnqueue(ScheduleConstraint constraint) {
        final long now = clock.nanoTime();
        final long runsAt = now + TimeUnit.MILLISECONDS.toNanos(constraint.getDelayInMs());
        final Long windowEndsAt;
        if (constraint.getOverrideDeadlineInMs() == null) {
            windowEndsAt = null;
        } else {
            windowEndsAt = now + TimeUnit.MILLISECONDS.toNanos(constraint.getOverrideDeadlineInMs());
        }
        synchronized (entries) {
            for (ThrottleEntry entry : entries) {
                if (isConflicting(entry, constraint, runsAt, windowEndsAt)) {
                    return false;
                }
            }
            // round the delays up to the next interval boundary
            long quantizedRunIn = (1 + (constraint.getDelayInMs() / interval)) * interval;
            // Whole multiples also move one interval further: with interval 900000, a delay of 0
            // becomes 900000 and a delay of 900000 becomes 1800000. A zero interval throws
            // ArithmeticException in the division.
            constraint.setDelayInMs(quantizedRunIn);
            Long quantizedEndRunIn = null;
            if (constraint.getOverrideDeadlineInMs() != null) {
                quantizedEndRunIn = (1 + constraint.getOverrideDeadlineInMs() / interval) * interval;
                constraint.setOverrideDeadlineInMs(quantizedEndRunIn);
            }

            // The entry stores the rounded times, so later conflict checks compare against the
            // time the delegate was actually asked for.
            entries.add(new ThrottleEntry(now + TimeUnit.MILLISECONDS.toNanos(quantizedRunIn),
                    quantizedEndRunIn == null ? null : now + TimeUnit.MILLISECONDS.toNanos(quantizedEndRunIn),
                    constraint));

            return true;
        }
    }

    @Override
    public void cancelAll() {
        synchronized (entries) {
            entries.clear();
        }
        delegate.cancelAll();
    }

    @Override
    public void init(Context context, final Callback callback) {
        super.init(context, callback);
        delegate.init(context, callback);
    }

    @Override
    public void request(ScheduleConstraint constraint) {
        if (tryEnqueue(constraint)) {
            delegate.request(constraint);
        }

    }

    @Override
    public void onFinished(ScheduleConstraint constraint, boolean keepScheduled) {
        removeJob(constraint);
        // The delegate is always told not to keep the job; rescheduling goes back through request,
        // so it is throttled and rounded again.
        delegate.onFinished(constraint, false);
        if (keepScheduled) {
            request(constraint);
        }
    }

    private static class ThrottleEntry {
        final long runAtNanos;
        @Nullable
        final Long windowEndNanos;
        final ScheduleConstraint constraint;

        public ThrottleEntry(long runAtNanos, @Nullable Long windowEndNanos, ScheduleConstraint constraint) {
            this.runAtNanos = runAtNanos;
            this.windowEndNanos = windowEndNanos;
            this.constraint = constraint;
        }
    }
}
