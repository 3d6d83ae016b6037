package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAdView (obfuscated name o), reduced to its layout type
 * enum (a): the height in dp of a rendered native ad.
 */
public final class o {

    private o() {
    }

    public enum a {
        HEIGHT_120(120);

        final int heightDp;

        a(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
