/*
 * Ad banner view that takes its size from the banner_size XML attribute and asks an AdFactory to
 * load a banner into itself as soon as it is built. Every constructor funnels into init, which
 * notifies the SDK instance, reads the size, applies full-width centered layout and then starts
 * the load, so size and layout are already set when loadBanner receives the view. A callback can
 * be attached later and read back through getBannerCallback.
 */
package me.garrevo.android.sdk.advertise;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

import me.garrevo.android.sdk.R;
import me.garrevo.android.sdk.core.core.SdkInstance;

public class GarrevoBannerAd extends LinearLayout {

    private BannerCallback callback;
    /**
     * Default when no banner_size attribute is given; toAdSize may replace it, including with
     * null.
     */
    private AdSize bannerSize = AdSize.BANNER;

    public GarrevoBannerAd(Context context) {
        super(context);
        init(null);
    }

    public GarrevoBannerAd(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GarrevoBannerAd(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Maps the attribute's string choices "0" to "5" onto AdSize constants, so "2" gives
     * MEDIUM_RECTANGLE; any other string gives null. Its only caller filters out null first, since
     * switching on a null String throws.
     */
    private AdSize toAdSize(String choice) {
        switch (choice) {
            case "0":
                return AdSize.BANNER;
            case "1":
                return AdSize.LARGE_BANNER;
            case "2":
                return AdSize.MEDIUM_RECTANGLE;
            case "3":
                return AdSize.FULL_BANNER;
            case "4":
                return AdSize.LEADERBOARD;
            case "5":
                return AdSize.SMART_BANNER;
            default:
                return null;
        }
    }

    /**
     * Runs from every constructor; attrs is null when created from code, so the size stays BANNER.
     */
    private void init(AttributeSet attrs) {

        // The SDK is notified only when an instance exists, so the view can still be inflated
        // before the SDK is set up.
        if (SdkInstance.getInstance() != null)
            SdkInstance.getInstance().onAdInit();

        readBannerSizeAttr(attrs);

        // full width, centered, no margins
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        lp.gravity = Gravity.CENTER;
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);


        AdFactory adFactory = new AdFactory();
        adFactory.loadBanner(this);
    }

    private void readBannerSizeAttr(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.GarrevoBannerAd);
        String bannerSizeValue = t.getString(R.styleable.GarrevoBannerAd_banner_size);
        t.recycle();
        // Empty or absent values keep the BANNER default.
        if (bannerSizeValue != null && !bannerSizeValue.equals(""))
            bannerSize = toAdSize(bannerSizeValue);
    }


    public BannerCallback getBannerCallback() {
        return callback;
    }

    public AdSize getBannerSize() {
        return bannerSize;
    }

    public void setCallback(BannerCallback callback) {
        this.callback = callback;
    }


}
