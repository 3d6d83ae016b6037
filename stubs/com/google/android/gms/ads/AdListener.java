package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener as the application's banner calls it (partly under
 * obfuscated member names): ads are not served here, so only {@link #onAdFailedToLoad(int)} is
 * ever called. The other callbacks are hooks a subclass may override.
 */
public abstract class AdListener {

    /** The ad was closed. */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void b() {
    }

    /** The ad opened an overlay. */
    public void c() {
    }

    /** The user left the application through the ad. */
    public void d() {
    }
}
