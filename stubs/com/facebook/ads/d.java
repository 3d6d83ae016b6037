package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdListener (obfuscated name d). Ads are not served here, so
 * only the error callback is ever called.
 */
public interface d {
    /** The ad failed to load. */
    void a(a_2 ad, c error);

    /** The ad loaded. */
    void a(a_2 ad);

    /** The ad was clicked. */
    void b(a_2 ad);

    /** The ad logged an impression. */
    void c(a_2 ad);
}
