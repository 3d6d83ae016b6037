package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdSize (obfuscated name f): a banner size in dp, where -1
 * width means the full width.
 */
public class f {
    /** Full-width banner, 50 dp high. */
    public static final f c = new f(-1, 50);

    final int width;
    final int height;

    private f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
