package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize (obfuscated name d_2): a banner size in dp, where -1
 * width means the full width and -2 height an automatic height.
 */
public class d_2 {
    /** Standard 320x50 banner. */
    public static final d_2 a = new d_2(320, 50);
    /** Banner as wide as the screen, with automatic height. */
    public static final d_2 g = new d_2(-1, -2);

    final int width;
    final int height;

    private d_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
