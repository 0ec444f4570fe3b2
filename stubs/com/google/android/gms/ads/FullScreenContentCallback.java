/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves test ads, as the real SDK does for test devices. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
