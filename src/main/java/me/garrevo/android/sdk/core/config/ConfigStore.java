package me.garrevo.android.sdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker id and its ad data (filled by AdFetchTask), and the SDK server's address, kept in
 * SharedPreferences. The "server" setting defaults to this machine.
 */
public class ConfigStore {
    public static final String DEFAULT_SERVER = "http://localhost";

    private static ConfigStore instance;
    private final SharedPreferences preferences;

    private ConfigStore(Context context) {
        preferences = context.getSharedPreferences("garrevo_config", Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the instance, and getInstance returns null until the first call.
     */
    public static void init(Context context) {
        instance = new ConfigStore(context);
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    public String getServer() {
        return preferences.getString("server", DEFAULT_SERVER);
    }

    public String getTrackerId() {
        return preferences.getString("tracker", null);
    }

    public void setTrackerId(String trackerId) {
        preferences.edit().putString("tracker", trackerId).apply();
    }

    /**
     * The presence of sender_id, which only setAdData writes, marks fetched ad data even when its
     * value is 0.
     */
    public boolean hasAdData() {
        return preferences.contains("sender_id");
    }

    /**
     * 0 when there is none.
     */
    public long getSenderId() {
        return preferences.getLong("sender_id", 0L);
    }

    /**
     * The least time in ms between two interstitial shows.
     */
    public long getInterstitialInterval() {
        return preferences.getLong("interstitial_interval", 0L);
    }

    /**
     * kind is "banner", "interstitial" or "rewarded"; null before the ad data is fetched.
     */
    public String getAdUnit(String kind) {
        // The key is kind plus "_unit", so "banner" reads "banner_unit".
        return preferences.getString(kind + "_unit", null);
    }

    /**
     * All five values go in one edit, so readers see either the old set or the new one, and
     * apply() writes to disk in the background.
     */
    public void setAdData(long senderId, long interstitialInterval, String bannerUnit, String interstitialUnit, String rewardedUnit) {
        preferences.edit()
                .putLong("sender_id", senderId)
                .putLong("interstitial_interval", interstitialInterval)
                .putString("banner_unit", bannerUnit)
                .putString("interstitial_unit", interstitialUnit)
                .putString("rewarded_unit", rewardedUnit)
                .apply();
    }
}
