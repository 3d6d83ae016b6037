package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAdView, reduced to its layout type enum: the height in dp
 * of a rendered native ad.
 */
public final class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }
}
