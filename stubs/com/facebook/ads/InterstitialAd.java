package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Audience Network's InterstitialAd (partly under obfuscated member names): ads are
 * not served here; every load reports no fill to the listener, posted on the main looper like a
 * network callback. Nothing is ever loaded, so nothing is shown.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad; the result is always no fill. */
    @Override
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("InterstitialAd", "No fill for placement " + placementId);
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad; with none loaded it shows nothing and answers false. */
    public boolean c() {
        Log.w("InterstitialAd", "Not shown: no ad loaded for placement " + placementId);
        return false;
    }
}
