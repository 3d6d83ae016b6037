package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: a banner size in dp, where -1 width means the full
 * width and -2 height an automatic height.
 */
public class AdSize {
    /** Standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** Banner as wide as the screen, with automatic height. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
