package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad interface (partly under obfuscated member names): the ad
 * object handed to listener callbacks.
 */
public interface Ad {
    /** Loads the ad. */
    void a();
}
