package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAd, reduced to its media cache flag enum, which tells a
 * native ad load what media to fetch ahead.
 */
public final class NativeAd {

    private NativeAd() {
    }

    public enum MediaCacheFlag {
        /** Fetch all media ahead. */
        ALL
    }
}
