package com.garrevo.android.jobqueue;

import java.util.Set;

/**
 * How cancel tags are matched: a job with any of them, or a job with all of them.
 */
public enum TagConstraint {
    ANY, ALL;

    boolean matches(Set<String> jobTags, String[] tags) {
        // Example: job tags {a, b}, tags [b, c]: ANY is true, ALL false. With no tags ANY matches
        // nothing and ALL matches every job.
        for (String tag : tags) {
            if (jobTags.contains(tag) == (this == ANY)) {
                return this == ANY;
            }
        }
        return this == ALL;
    }
}
