/*
 * Runs off the main thread and posts the stored tracker id to the SDK server's ad endpoint. It
 * writes the five returned fields into ConfigStore in one edit, and a new non-zero sender id
 * triggers push re-registration from the old id to the new one. It needs ConfigStore.init to have
 * run and a context as its first argument.
 */
package me.garrevo.android.sdk.advertise;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.garrevo.android.sdk.core.config.ConfigStore;
import me.garrevo.android.sdk.core.job.BaseJob;
import me.garrevo.android.sdk.core.log.Logger;
import me.garrevo.android.sdk.core.push.fcm.FirebaseRegistration;

/**
 * Fetches the tracker's ad data from the SDK server into ConfigStore; when the sender id changed,
 * push is registered again for the new one. The result tells whether the fetch succeeded.
 */
public class AdFetchTask extends AsyncTask<Context, Void, Boolean> {
    private static final String TAG = "AdFetchTask";

    @Override
    protected Boolean doInBackground(Context... contexts) {
        ConfigStore configStore = ConfigStore.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("tracker", configStore.getTrackerId());
        try {
            JSONObject jObj = new JSONObject(BaseJob.post("/sdk/ads", params));
            // Read before setAdData so the comparison below sees the stored id, or 0 if none; e.g.
            // stored 0 and fetched 123 re-registers with (0, 123), while a fetched 0 never does.
            long previousSenderId = configStore.getSenderId();
            long senderId = jObj.getLong("sender_id");
            // All five values are read before setAdData runs, so a missing field throws
            // JSONException and nothing is stored.
            configStore.setAdData(senderId, jObj.getLong("interstitial_interval"), jObj.getString("banner_unit"),
                    jObj.getString("interstitial_unit"), jObj.getString("rewarded_unit"));
            if (senderId != previousSenderId && senderId != 0)
                FirebaseRegistration.getMessagingForSenders(contexts[0], previousSenderId, senderId);
            return true;
        } catch (IOException | JSONException e) {
            Logger.error(TAG, "ad data fetch failed: " + e.getMessage());
            return false;
        }
    }
}
