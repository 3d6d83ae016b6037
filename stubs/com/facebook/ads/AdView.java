package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Audience Network's banner AdView: ads are not served here; every load reports no
 * fill to the listener, posted on the main looper like a network callback. The view stays empty.
 */
public class AdView extends FrameLayout implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.d("AdView", "No fill for placement " + placementId);
            if (adListener != null) {
                adListener.onError(AdView.this, AdError.NO_FILL);
            }
        }
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        // adSize is stored but never applied, so the view gets no banner height, unlike the real
        // AdView, which sizes itself to it.
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The result is always no fill. */
    @Override
    public void loadAd() {
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        adListener = null;
    }
}
