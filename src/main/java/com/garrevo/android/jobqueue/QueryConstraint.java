/*
 * Filters holders for JobQueue.findJobs and JobQueue.nextJob. A holder matches only when it passes
 * every set condition: not running, id not excluded, network need within the allowed level, and
 * tags matching. JobManagerCore reuses one instance, so each query starts with clear.
 */
package com.garrevo.android.jobqueue;

import java.util.Collection;
import java.util.Collections;

/**
 * Which queued jobs a query matches. Delays count only when taking the next job to run.
 */
class QueryConstraint {
    /**
     * Read directly by JobQueue.nextJob for its due-time test; matches itself ignores it.
     */
    long nowInNs;
    private TagConstraint tagConstraint;
    private String[] tags;
    private Collection<String> excludeJobIds;
    private boolean excludeRunning;
    private int maxNetworkType;

    QueryConstraint() {
        clear();
    }

    /**
     * The defaults match every holder: nothing excluded, no tag filter, and level 2, which admits
     * jobs that need a network.
     */
    void clear() {
        nowInNs = 0;
        tagConstraint = null;
        tags = null;
        excludeJobIds = Collections.emptySet();
        excludeRunning = false;
        maxNetworkType = 2;
    }

    void setNowInNs(long nowInNs) {
        this.nowInNs = nowInNs;
    }

    void setTagConstraint(TagConstraint tagConstraint) {
        this.tagConstraint = tagConstraint;
    }

    void setTags(String[] tags) {
        this.tags = tags;
    }

    void setExcludeJobIds(Collection<String> excludeJobIds) {
        this.excludeJobIds = excludeJobIds;
    }

    void setExcludeRunning(boolean excludeRunning) {
        this.excludeRunning = excludeRunning;
    }

    /**
     * 0 matches only jobs without network; 1 or more also jobs that need one.
     */
    void setMaxNetworkType(int maxNetworkType) {
        this.maxNetworkType = maxNetworkType;
    }

    boolean matches(JobHolder holder) {
        Job job = holder.getJob();
        // A network job scores 1, so it fails with maxNetworkType 0 and passes with 2. A null
        // tagConstraint skips the tag test, and the tags array is read only when it is set.
        return !(excludeRunning && holder.running)
                && !excludeJobIds.contains(holder.getId())
                && (job.requiresNetwork() ? 1 : 0) <= maxNetworkType
                && (tagConstraint == null || tagConstraint.matches(job.getTags(), tags));
    }
}
