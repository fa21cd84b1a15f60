/*
 * Sets up a Firebase app for a configured sender id, builds a FirebaseMessaging object on it by
 * reflection, and turns each fetched registration token into a queued push-registration job.
 * Callers enter through register, getMessaging or getMessagingForSenders, which share the single
 * cached firebaseApp. Token delivery is asynchronous: fetchToken attaches a success listener that
 * later calls handleToken, while the messaging object is returned at once. handleToken compares
 * against the token held by SdkInstance, so only a changed token is queued.
 */
package me.garrevo.android.sdk.core.push.fcm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.garrevo.android.jobqueue.JobQueueManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.WeakHashMap;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.job.JobQueueHelper;
import me.garrevo.android.sdk.core.job.PushJob;
import me.garrevo.android.sdk.core.util.TimeUtil;
import me.garrevo.android.sdk.core.core.SdkInstance;
import me.garrevo.android.sdk.core.log.ErrorReporter;
import me.garrevo.android.sdk.core.log.Logger;

public class FirebaseRegistration {
    /**
     * Used as the name of the secondary Firebase app when a default app already exists.
     */
    static String logTag = "GarrevoSDK";
    /**
     * Shared cache for every caller; stays null if both initialisation attempts fail.
     */
    private static FirebaseApp firebaseApp = null;

    /**
     * Returns the cached app unless forceInit is set, in which case the old app is deleted first
     * so the new sender id takes effect.
     */
    private static FirebaseApp initFirebaseApp(Context context, Long senderId, boolean forceInit) {
        if (firebaseApp == null || forceInit) {
            if(firebaseApp != null) {
                firebaseApp.delete();
                firebaseApp = null;
            }
            FirebaseOptions options = new FirebaseOptions.Builder()
                    .setGcmSenderId(String.valueOf(senderId))
                    .setApplicationId("OMIT_ID")
                    .setApiKey("OMIT_KEY")
                    .build();
            try {
                // FirebaseApp.getInstance throws IllegalStateException when no default app exists;
                // if one does exist, a separately named app is created instead so the host's
                // default app is left untouched.
                FirebaseApp.getInstance();
                firebaseApp = FirebaseApp.initializeApp(context, options, logTag);
            } catch (IllegalStateException e) {
                try {
                    // No default app yet, so this SDK's options become the default app; any
                    // failure here is swallowed and null is returned.
                    firebaseApp = FirebaseApp.initializeApp(context, options);
                } catch (Exception ignored) {
                }
            }
        }
        return firebaseApp;
    }

    /**
     * Reuses the cached app without forcing a rebuild, so a changed sender id is not applied here.
     */
    public static FirebaseMessaging getMessaging(Context context, Long senderId) {
        FirebaseApp app = initFirebaseApp(context, senderId, false);
        if(app == null) {
            return  null;
        }

        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(app);

        // request the current token; it is handled once it arrives
        fetchToken(context, instanceId);
        // create the object
        return createFirebaseMessaging(app);
    }

    public static FirebaseMessaging getMessagingForSenders(Context context, Long previousSenderId, Long newSenderId) {
        // init App with new sender id and if sender-id changed, clear the App
        FirebaseApp app = initFirebaseApp(context, newSenderId,
                previousSenderId == null ? newSenderId != null : !previousSenderId.equals(newSenderId));
        // The force flag is true when the id goes from null to a value (null to 123) or between
        // unequal values (5 to 7), and false for equal ids or both null.
        if(app == null) {
            return  null;
        }
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(app);

        // request the current token; it is handled once it arrives
        fetchToken(context, instanceId);
        // create the object
        return createFirebaseMessaging(app);
    }


    /**
     * Returns null when reflection fails; each failure is only logged at debug level.
     */
    @Nullable
    private static FirebaseMessaging createFirebaseMessaging(FirebaseApp firebaseApp) {
        FirebaseMessaging messaging = null;
        try {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance(firebaseApp);
            // Calls the non-public constructor taking a FirebaseInstanceId, so a messaging
            // instance is bound to this app rather than the default one.
            Constructor<FirebaseMessaging> constructor = FirebaseMessaging.class.getDeclaredConstructor(FirebaseInstanceId.class);
            constructor.setAccessible(true);
            messaging = constructor.newInstance(instanceId);
        } catch (NoSuchMethodException e) {
            Logger.debug("Initializing Firebase Messaging failed", e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.debug("Initializing Firebase Messaging failed", e.getMessage());

        } catch (InstantiationException e) {
            Logger.debug("Initializing Firebase Messaging failed", e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.debug("Initializing Firebase Messaging failed", e.getMessage());
        }
        return messaging;
    }

    /**
     * Reporting errors are caught and dropped so logging never interrupts token handling.
     */
    private static void logTokenGenerated() {
        try {
            WeakHashMap<String, String> log = new WeakHashMap<>();
            log.put("class", "PushRegistrationController");
            log.put("method", "logTokenIsGenerated");
            ErrorReporter.report("debug", "FCM Registration Token generated", ErrorReporter.formatDetails(log));
        } catch (Exception e) {
        }
    }

    public static void register(Context mContext) {
        Long senderId = ConfigStore.getInstance().getSenderId();
        // A sender id of 0 means none is configured, so no Firebase work is started.
        if(senderId != 0) getMessaging(mContext, senderId);
    }

    /**
     * Only the success path is handled; a failed token request produces no callback here.
     */
    private static void fetchToken(Context mContext, FirebaseInstanceId instanceId) {
        instanceId.getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        handleToken(mContext, token);
                    }
                });
    }
    /**
     * Also callable directly with a token from elsewhere, not only from the fetch listener.
     */
    public static void handleToken(Context mContext, String token) {
        try {
            // A null or short token is reported as an error, but processing continues to the
            // comparison below.
            if (token == null) {
                WeakHashMap<String, String> log = new WeakHashMap<>();
                log.put("class", "PushRegistrationController");
                log.put("method", "onHandleIntent");
                ErrorReporter.report(ErrorReporter.LEVEL_ERROR, "FCM register, Invalid token received from FCM, token is null , token:" + token, ErrorReporter.formatDetails(log));
            } else if (token.length() < 100) {
                WeakHashMap<String, String> log = new WeakHashMap<>();
                log.put("class", "GarrevoPushRegistration");
                log.put("method", "onHandleIntent");
                ErrorReporter.report(ErrorReporter.LEVEL_ERROR, "FCM register, Invalid token received from FCM, token length is less than 100 , token:" + token, ErrorReporter.formatDetails(log));
            }

            Logger.debug("DEBUG_GARREVO", "FCM Registration Token: " + token);
            // Only a token that differs from the stored one is saved and queued, so a repeated
            // delivery of the same token queues no second job. The token is stored once its job
            // is added, so without a job queue a later call with the same token tries again.
            if (!token.equals(SdkInstance.getInstance().getFcmToken())) {
                JobQueueManager jobQueue = JobQueueHelper.getJobQueueManager(mContext);
                // With no job queue available the token is neither queued nor stored.
                if (jobQueue != null) {
                    jobQueue.addJob(new PushJob("fcm_register", token, TimeUtil.now()));
                    SdkInstance.getInstance().setFcmToken(token);
                }

                // Runs for every changed token, including when no job could be queued.
                logTokenGenerated();
            }
        } catch (Exception e) {
            // Any exception in handling is logged and reported with its message, and is not
            // rethrown to the caller.
            Logger.error("DEBUG_GARREVO", "GarrevoPushRegistration : "+ e.getMessage());

            WeakHashMap<String, String> log = new WeakHashMap<>();
            log.put("exception", e.getMessage());
            log.put("class", "PushRegistrationController");
            log.put("method", "PushRegistration");
            ErrorReporter.report(ErrorReporter.LEVEL_ERROR, "FCM Registration Token failed ", ErrorReporter.formatDetails(log));
        }
    }

}
