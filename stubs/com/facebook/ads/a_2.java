package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad interface (obfuscated name a_2): the ad object handed to
 * listener callbacks.
 */
public interface a_2 {
    /** Loads the ad. */
    void a();

    /** Releases the ad. */
    void b();
}
