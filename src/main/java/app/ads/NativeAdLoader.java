package app.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Loads one native ad and shows it in a container. lastLoadTime is when the last load was
 * started (0 before any), loadFailed whether it ended without an ad.
 */
public class NativeAdLoader {

    /** Placeholder ad unit id. */
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public NativeAd nativeAd;
    public boolean loading;
    public boolean loadFailed;
    public long lastLoadTime;

    /**
     * Shows the loaded ad in the container, or loads one first and shows it once it arrives.
     */
    public void loadNativeAd(Activity activity, ViewGroup container) {
        if (activity == null || container == null || activity.isFinishing()) {
            return;
        }
        if (nativeAd != null) {
            showNativeAd(activity, container);
            return;
        }
        if (loading) {
            return;
        }
        loading = true;
        loadFailed = false;
        lastLoadTime = System.currentTimeMillis();
        AdLoader loader = new AdLoader.Builder(activity, AD_UNIT_ID)
                .forNativeAd(ad -> {
                    loading = false;
                    if (activity.isDestroyed()) {
                        ad.destroy();
                        return;
                    }
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = ad;
                    showNativeAd(activity, container);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        loading = false;
                        loadFailed = true;
                    }
                })
                .build();
        loader.loadAd(AdManager.buildAdRequest());
    }

    public void load(Activity activity, ViewGroup container) {
        loadNativeAd(activity, container);
    }

    /**
     * Puts the loaded ad into the container, replacing what it held; loads one when there is none.
     */
    public void showNativeAd(Activity activity, ViewGroup container) {
        if (nativeAd == null) {
            loadNativeAd(activity, container);
            return;
        }
        if (activity == null || container == null || activity.isFinishing()) {
            return;
        }
        NativeAdView adView = new NativeAdView(activity);
        TextView headline = new TextView(activity);
        headline.setText(nativeAd.getHeadline());
        adView.addView(headline);
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);
        container.removeAllViews();
        container.addView(adView);
    }

    public void clearAdView(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
