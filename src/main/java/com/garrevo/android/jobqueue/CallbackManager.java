/*
 * Hands cancel results to the caller's callback and only logs cancelled jobs; an exception from
 * the callback is logged and dropped rather than passed back to the cancelling thread.
 */
package com.garrevo.android.jobqueue;

import com.garrevo.android.jobqueue.log.Logger;

/**
 * Delivers cancel results to the caller's callback and logs cancelled jobs.
 */
class CallbackManager {

    void notifyCancelResult(CancelResult result, CancelResult.Callback callback) {
        try {
            callback.onCancelled(result);
        } catch (Throwable t) {
            Logger.error(t, "cancel callback has thrown an exception. Ignoring...");
        }
    }

    /**
     * Only writes a debug line; JobManagerCore calls it after a job fails for good, with
     * byCancelRequest false and the last thrown error.
     */
    void notifyOnCancel(Job job, boolean byCancelRequest, Throwable throwable) {
        Logger.d("job %s cancelled (by cancel request: %s, error: %s)", job.getId(), byCancelRequest, throwable);
    }
}
