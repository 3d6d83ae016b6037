package com.facebook.ads;

/**
 * Stand-in for Audience Network's InterstitialAdListener (obfuscated name i). Ads are not served
 * here, so only the error callback is ever called.
 */
public interface i extends d {
    /** The interstitial was displayed. */
    void d(a_2 ad);

    /** The interstitial was dismissed. */
    void e(a_2 ad);
}
