/*
 * Base class for queued work, with settings fixed once from Params at construction. A persistent
 * job is stored whole by Java serialization, so every non-transient field of a subclass is stored
 * as well. Its id is serialized too, so a reloaded job keeps the id of its database row. The queue
 * calls onAdded once, then onRun for each attempt. After a throw it calls shouldReRunOnThrowable,
 * and onCancel when the job gives up.
 */
package com.garrevo.android.jobqueue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A unit of background work. Persistent jobs are serialized, so their fields must be too.
 */
public abstract class Job implements Serializable {
    /**
     * Stored jobs are read back with this value; a stored stream with a different one fails to
     * deserialize, and SqliteJobQueue deletes that row.
     */
    private static final long serialVersionUID = 1L;

    private final String id = UUID.randomUUID().toString();
    final int priority;
    private final boolean persistent;
    private final boolean requiresNetwork;
    private final HashSet<String> tags;
    /**
     * Not serialized, so a reloaded job has null here until JobHolder.run sets it again before
     * onRun.
     */
    transient Context applicationContext;

    protected Job(Params params) {
        priority = params.priority;
        persistent = params.persistent;
        requiresNetwork = params.requiresNetwork;
        // Copied, so tags added to the Params after construction do not reach the job.
        tags = new HashSet<>(params.tags);
    }

    public final String getId() {
        return id;
    }

    public final Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    public final boolean isPersistent() {
        return persistent;
    }

    public final boolean requiresNetwork() {
        return requiresNetwork;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Runs at most this many times; after the last failed run the job fails without asking
     * shouldReRunOnThrowable.
     */
    protected int getRetryLimit() {
        // With the default 20, a failure in run 20 ends the job as RUN_FAILED even if
        // shouldReRunOnThrowable would retry.
        return 20;
    }

    public abstract void onAdded();

    public abstract void onRun() throws Throwable;

    protected abstract void onCancel(int cancelReason, @Nullable Throwable throwable);

    protected abstract RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount);
}
