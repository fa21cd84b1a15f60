/*
 * Formats messages with String.format and writes them to android.util.Log under the tag JobQueue,
 * at debug or error level.
 */
package com.garrevo.android.jobqueue.log;

import android.util.Log;

/**
 * The job queue's log, written to android.util.Log.
 */
public class Logger {
    private static final String TAG = "JobQueue";

    public static void d(String text, Object... args) {
        Log.d(TAG, String.format(text, args));
    }

    public static void error(Throwable t, String text, Object... args) {
        Log.e(TAG, String.format(text, args), t);
    }
}
