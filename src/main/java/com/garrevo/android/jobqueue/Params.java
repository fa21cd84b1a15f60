package com.garrevo.android.jobqueue;

import java.util.Collections;
import java.util.HashSet;

/**
 * What a job asks of the queue: priority, network, persistence and tags.
 */
public class Params {
    /**
     * Higher values run first.
     */
    final int priority;
    boolean requiresNetwork;
    boolean persistent;
    final HashSet<String> tags = new HashSet<>();

    public Params(int priority) {
        this.priority = priority;
    }

    /**
     * The job runs only while a network is connected.
     */
    public Params requireNetwork() {
        requiresNetwork = true;
        return this;
    }

    /**
     * The job is kept in the database and survives a restart.
     */
    public Params persist() {
        persistent = true;
        return this;
    }

    public Params addTags(String... tags) {
        // Duplicates collapse, since tags is a set.
        Collections.addAll(this.tags, tags);
        return this;
    }
}
