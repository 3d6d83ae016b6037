/*
 * Callbacks for errors, loads, clicks and impressions of an ad.
 */
package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener. Ads are not served here, so only {@link #onError}
 * is ever called.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
