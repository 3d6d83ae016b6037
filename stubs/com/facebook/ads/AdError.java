/*
 * Error with a code and a message; only no fill is defined.
 */
package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError: ads are not served here, so the only error is
 * no fill.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
