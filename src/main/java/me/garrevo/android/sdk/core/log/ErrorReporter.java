/*
 * Writes a report as one log line, with message and details joined by a space, and turns a string
 * map into JSON text for the details.
 */
package me.garrevo.android.sdk.core.log;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports problems to the log under the tag "GarrevoReport".
 */
public class ErrorReporter {
    public static final String LEVEL_ERROR = "error";
    private static final String TAG = "GarrevoReport";

    public static void report(String level, String message, String details) {
        // Any level other than "error", null included, logs at debug priority.
        Log.println(LEVEL_ERROR.equals(level) ? Log.ERROR : Log.DEBUG, TAG, message + " " + details);
    }

    public static String formatDetails(Map<String, String> details) {
        return new JSONObject(details).toString();
    }
}
