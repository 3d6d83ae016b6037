package com.facebook.ads;

/**
 * Stand-in for Audience Network's InterstitialAdListener. Ads are not served here, so only
 * {@link #onError} is ever called.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
