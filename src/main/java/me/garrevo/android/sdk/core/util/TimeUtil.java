package me.garrevo.android.sdk.core.util;

public class TimeUtil {

    /**
     * Wall-clock time in ms.
     */
    public static long now() {
        // This follows the device clock, so differences between two readings can jump or go
        // negative.
        return System.currentTimeMillis();
    }
}
