package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (obfuscated name a_2): ads are not served here, so
 * only {@link #a(int)} (failed to load) is ever called by the stand-in ad objects. The other
 * callbacks are hooks a subclass may override, as in the real listener.
 */
public abstract class a_2 {

    /** The ad was closed. */
    public void a() {
    }

    /** The ad failed to load; errorCode is one of the {@code ERROR_CODE_*} values. */
    public void a(int errorCode) {
    }

    /** The ad loaded. */
    public void b() {
    }

    /** The ad was opened and later dismissed. */
    public void c() {
    }
}
