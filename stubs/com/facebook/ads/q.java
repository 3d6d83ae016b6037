package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Audience Network's NativeAdsManager (obfuscated name q): ads are not served here;
 * every load reports no fill to the listener, posted on the main looper like a network
 * callback. It never holds any ads.
 */
public class q {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int adCount;
    private a listener;

    /** Listener (obfuscated name a). */
    public interface a {
        /** The requested ads loaded. */
        void a();

        /** The ads failed to load. */
        void a(c error);
    }

    public q(Context context, String placementId, int adCount) {
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Loads the ads, caching the given media; the result is always no fill. */
    public void a(m.b mediaCacheFlag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("NativeAdsManager", "No fill for " + adCount + " ads of placement " + placementId);
                if (listener != null) {
                    listener.a(c.NO_FILL);
                }
            }
        });
    }
}
