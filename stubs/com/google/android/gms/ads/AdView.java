package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView: ads are not served here; every load reports no
 * fill to the listener, posted on the main looper like a network callback. The view stays empty.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            Log.d("AdView", "No fill for ad unit " + adUnitId);
            if (adListener != null) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The listener set when the result arrives is told, even if set after loadAd. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and nothing checks that the ad unit id and size are set, unlike
        // the real AdView, which throws IllegalStateException when loadAd runs without them.
        loading = true;
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    /** Whether a load is still waiting for its result. */
    public boolean isLoading() {
        return loading;
    }

    /** A report held back by {@link #pause()} is posted again. */
    public void resume() {
        if (loading) {
            handler.post(reportNoFill);
        }
    }

    /** A pending report waits until {@link #resume()}. */
    public void pause() {
        handler.removeCallbacks(reportNoFill);
    }

    /** Pending reports are dropped and the listener is released. */
    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        loading = false;
        adListener = null;
    }
}
