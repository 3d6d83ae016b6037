package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Audience Network's NativeAdsManager: ads are not served here; every load reports no
 * fill to the listener, posted on the main looper like a network callback. It never holds any
 * ads.
 */
public class NativeAdsManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int adCount;
    private Listener listener;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Caches the given media; the result is always no fill. */
    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        // mediaCacheFlag is ignored and nothing is fetched, whereas the real manager loads up to
        // adCount ads and prefetches the flagged media.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("NativeAdsManager", "No fill for " + adCount + " ads of placement " + placementId);
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }
}
