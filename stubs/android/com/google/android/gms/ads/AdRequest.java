// Stand-in for com.google.android.gms.ads.AdRequest (play-services-ads, not in the registry).
// There is no ad network here: a load with an ad unit id succeeds on the main looper, a load
// without one fails there with ERROR_CODE_INVALID_REQUEST.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    /** Stand-in only: how every ad of this stand-in loads. */
    public static void load(final String adUnitId, final Runnable loaded, final Runnable failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && !adUnitId.isEmpty()) loaded.run();
                else failed.run();
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
