package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Audience Network's InterstitialAd: ads are not served here; every load reports no
 * fill to the listener, posted on the main looper like a network callback. Nothing is ever
 * loaded, so nothing is shown.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.d("InterstitialAd", "No fill for placement " + placementId);
            if (adListener != null) {
                adListener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        }
    };

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener; the one set when the load result arrives is told. */
    public void setAdListener(InterstitialAdListener adListener) {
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

    /** With no ad loaded it shows nothing and answers false. */
    public boolean show() {
        // Unlike the real show(), which displays a loaded interstitial and calls
        // onInterstitialDisplayed, this never displays anything and always answers false.
        Log.w("InterstitialAd", "Not shown: no ad loaded for placement " + placementId);
        return false;
    }
}
