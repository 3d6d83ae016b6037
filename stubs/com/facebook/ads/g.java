package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Audience Network's banner AdView (obfuscated name g): ads are not served here;
 * every load reports no fill to the listener, posted on the main looper like a network
 * callback. The view stays empty.
 */
public class g extends FrameLayout implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final f adSize;
    private d adListener;

    private final Runnable reportNoFill = new Runnable() {
        @Override
        public void run() {
            Log.d("AdView", "No fill for placement " + placementId);
            if (adListener != null) {
                adListener.a(g.this, c.NO_FILL);
            }
        }
    };

    public g(Context context, String placementId, f adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(d adListener) {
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
}
