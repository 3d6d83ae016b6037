package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView (obfuscated name e): ads are not served here;
 * every load reports no fill to the listener, posted on the main looper like a network
 * callback. The view stays empty.
 */
public class e extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private d_2 adSize;
    private a_2 adListener;
    private boolean loading;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            loading = false;
            Log.d("AdView", "No fill for ad unit " + adUnitId);
            if (adListener != null) {
                adListener.a(c_2.ERROR_CODE_NO_FILL);
            }
        }
    };

    public e(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(a_2 adListener) {
        this.adListener = adListener;
    }

    /** Loads an ad: the listener set at callback time hears of the failure. */
    public void a(c_2 request) {
        loading = true;
        handler.removeCallbacks(reportNoFill);
        handler.post(reportNoFill);
    }

    /** Resumes: a report held back by {@link #c()} is posted again. */
    public void b() {
        if (loading) {
            handler.post(reportNoFill);
        }
    }

    /** Pauses: a pending report waits until {@link #b()}. */
    public void c() {
        handler.removeCallbacks(reportNoFill);
    }

    /** Destroys: pending reports are dropped and the listener is released. */
    public void d() {
        handler.removeCallbacks(reportNoFill);
        loading = false;
        adListener = null;
    }
}
