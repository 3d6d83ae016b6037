/*
 * Holds the size in package-private fields, with no getters.
 */
package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSize: a banner size in dp, where -1 width means the full
 * width.
 */
public class AdSize {
    /** Full-width banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
