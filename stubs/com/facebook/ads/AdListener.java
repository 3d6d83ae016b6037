package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener (partly under obfuscated member names). Ads are not
 * served here, so only {@link #onError} is ever called.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    /** The ad loaded. */
    void a(Ad ad);

    /** The ad was clicked. */
    void b(Ad ad);

    /** The ad logged an impression. */
    void c(Ad ad);
}
