package me.garrevo.android.sdk.core.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrevo.android.jobqueue.CancelResult;
import com.garrevo.android.jobqueue.JobQueueManager;
import com.garrevo.android.jobqueue.TagConstraint;

import me.garrevo.android.sdk.advertise.job.AdRequestJob;
import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.job.JobQueueHelper;

/**
 * The SDK's state for this process, made by Garrevo.with; null before that.
 */
public class SdkInstance {
    private static SdkInstance instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * This is kept in memory only, so it starts at 0 in every process.
     */
    private long lastInterstitialShowTime = 0L;

    private SdkInstance(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("garrevo_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the instance, which drops the last show time.
     */
    public static void init(Context context) {
        instance = new SdkInstance(context);
    }

    public static SdkInstance getInstance() {
        return instance;
    }

    /**
     * Called by every ad on creation: fetches the ad data when none is stored yet.
     */
    public void onAdInit() {
        // This throws NullPointerException if ConfigStore.init has not run.
        if (!ConfigStore.getInstance().hasAdData())
            requestAdData();
    }

    /**
     * Queues an AdRequestJob once a pending one is cancelled, so only one is ever waiting.
     */
    public void requestAdData() {
        final JobQueueManager jobQueue = JobQueueHelper.getJobQueueManager(context);
        // The new job is queued in the cancel callback, not right away, so the cancel by tag
        // cannot match it.
        jobQueue.cancelJobsInBackground(new CancelResult.Callback() {
            @Override
            public void onCancelled(CancelResult cancelResult) {
                jobQueue.addJob(new AdRequestJob());
            }
        }, TagConstraint.ANY, AdRequestJob.TAG);
    }

    public long getLastInterstitialShowTime() {
        return lastInterstitialShowTime;
    }

    public void setLastInterstitialShowTime(long time) {
        lastInterstitialShowTime = time;
    }

    public String getFcmToken() {
        return preferences.getString("fcm_token", null);
    }

    public void setFcmToken(String token) {
        // The token is kept in SharedPreferences across restarts, unlike the show time.
        preferences.edit().putString("fcm_token", token).apply();
    }
}
