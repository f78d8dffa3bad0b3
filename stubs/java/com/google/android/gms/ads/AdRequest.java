// Stand-in for Play services Ads' AdRequest (com.google.android.gms.ads): an ad request built with its test devices; nothing is requested from a network.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Marks every emulator as a test device. */
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
