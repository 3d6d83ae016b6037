package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (obfuscated name h): ads are not served here;
 * every load reports no fill to the listener, posted on the main looper like a network
 * callback. Nothing is ever loaded, so nothing is shown.
 */
public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 adListener;
    private boolean loading;

    public h(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener; the one set when the load result arrives is told. */
    public void a(a_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad; the result is always no fill. */
    public void a(c_2 request) {
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                Log.d("InterstitialAd", "No fill for ad unit " + adUnitId);
                if (adListener != null) {
                    adListener.a(c_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether an ad is loaded and ready to show: never. */
    public boolean a() {
        return false;
    }

    /** Whether a load is still waiting for its result. */
    public boolean b() {
        return loading;
    }

    /** Shows the loaded ad; with none loaded there is nothing to show. */
    public void c() {
        Log.w("InterstitialAd", "Not shown: no ad loaded for ad unit " + adUnitId);
    }
}
