/*
 * Ad object passed to listener callbacks, with only load and destroy.
 */
package com.facebook.ads;

/**
 * Stand-in for Audience Network's Ad interface: the ad object handed to listener callbacks.
 */
public interface Ad {
    void loadAd();

    /** A pending report is dropped and the listener is released. */
    void destroy();
}
