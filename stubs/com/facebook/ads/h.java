package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Audience Network's InterstitialAd (obfuscated name h): ads are not served here;
 * every load reports no fill to the listener, posted on the main looper like a network
 * callback. Nothing is ever loaded, so nothing is shown.
 */
public class h implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private i adListener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.d("InterstitialAd", "No fill for placement " + placementId);
            if (adListener != null) {
                adListener.a(h.this, c.NO_FILL);
            }
        }
    };

    public h(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener; the one set when the load result arrives is told. */
    public void a(i adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad; the result is always no fill. */
    @Override
    public void a() {
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    /** Destroys: a pending report is dropped and the listener is released. */
    @Override
    public void b() {
        handler.removeCallbacks(reportNoFill);
        adListener = null;
    }

    /** Shows the loaded ad; with none loaded it shows nothing and answers false. */
    public boolean c() {
        Log.w("InterstitialAd", "Not shown: no ad loaded for placement " + placementId);
        return false;
    }
}
