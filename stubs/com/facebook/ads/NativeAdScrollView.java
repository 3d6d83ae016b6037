package com.facebook.ads;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for Audience Network's NativeAdScrollView: a scroll row of the
 * manager's native ads, each of the given type's height. The stand-in manager never holds ads,
 * so the row stays empty.
 */
public class NativeAdScrollView extends HorizontalScrollView {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
        // The manager is ignored and no ad views are ever added; only the height is reserved,
        // whereas the real view fills the row from the manager's ads.
        setMinimumHeight(Math.round(type.heightDp * context.getResources().getDisplayMetrics().density));
    }
}
