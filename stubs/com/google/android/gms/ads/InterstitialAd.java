package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: ads are not served here; every load reports no
 * fill to the listener, posted on the main looper like a network callback. Nothing is ever
 * loaded, so nothing is shown.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener; the one set when the load result arrives is told. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The result is always no fill. */
    public void loadAd(AdRequest request) {
        // The request is ignored and a missing ad unit id goes unchecked, unlike the real
        // InterstitialAd, which throws IllegalStateException when loadAd runs without one.
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                Log.d("InterstitialAd", "No fill for ad unit " + adUnitId);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Whether a load is still waiting for its result. */
    public boolean isLoading() {
        return loading;
    }

    /** With no ad loaded there is nothing to show. */
    public void show() {
        Log.w("InterstitialAd", "Not shown: no ad loaded for ad unit " + adUnitId);
    }
}
