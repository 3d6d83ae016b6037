package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError (obfuscated name c): ads are not served here, so the
 * only error is no fill.
 */
public class c {
    public static final c NO_FILL = new c(1001, "No Fill");

    final int code;
    final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
