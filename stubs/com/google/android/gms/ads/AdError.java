/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves test ads, as the real SDK does for test devices. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
