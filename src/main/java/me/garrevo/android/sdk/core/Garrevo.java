package me.garrevo.android.sdk.core;

import android.content.Context;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.core.SdkInstance;
import me.garrevo.android.sdk.core.job.JobQueueHelper;
import me.garrevo.android.sdk.core.push.fcm.FirebaseRegistration;

/**
 * The SDK's entry point, called from the app's Application class: with() first, then initTracker().
 */
public class Garrevo {

    public static void with(Context context) {
        // Only the application context is kept, so no store holds on to an activity.
        Context appContext = context.getApplicationContext();
        ConfigStore.init(appContext);
        SdkInstance.init(appContext);
        // Creating the queue here lets jobs persisted in an earlier run start.
        JobQueueHelper.getJobQueueManager(appContext);
        FirebaseRegistration.register(appContext);
    }

    /**
     * Stores the tracker id and queues a fetch of its ad data.
     */
    public static void initTracker(String trackerId) {
        // This throws NullPointerException when with() has not run first.
        ConfigStore.getInstance().setTrackerId(trackerId);
        SdkInstance.getInstance().requestAdData();
    }
}
