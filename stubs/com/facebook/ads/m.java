package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAd (obfuscated name m), reduced to its media cache flag
 * enum (b), which tells a native ad load what media to fetch ahead.
 */
public final class m {

    private m() {
    }

    public enum b {
        /** Fetch all media ahead. */
        e
    }
}
