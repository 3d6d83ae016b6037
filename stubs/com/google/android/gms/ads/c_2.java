package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' AdRequest (obfuscated name c_2): it only carries the test
 * device ids it was built with; no request is ever sent.
 */
public class c_2 {
    /** Error code reported when no ad is available for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> testDevices;

    c_2(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Builder (obfuscated name a). */
    public static class a {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(new ArrayList<>(testDevices));
        }
    }
}
