package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: ads are not served here, so only
 * {@link #onAdFailedToLoad(int)} is ever called by the stand-in ad objects. The other callbacks
 * are hooks a subclass may override, as in the real listener.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }

    /** errorCode is one of the {@code ERROR_CODE_*} values of {@link AdRequest}. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
