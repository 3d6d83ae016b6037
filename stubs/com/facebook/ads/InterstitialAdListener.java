package com.facebook.ads;

/**
 * Stand-in for Audience Network's InterstitialAdListener (partly under obfuscated member names).
 * Ads are not served here, so only {@link #onError} is ever called.
 */
public interface InterstitialAdListener extends AdListener {
    /** The interstitial was displayed. */
    void d(Ad ad);

    /** The interstitial was dismissed. */
    void e(Ad ad);
}
