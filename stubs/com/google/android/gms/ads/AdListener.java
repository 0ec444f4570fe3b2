/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves test ads, as the real SDK does for test devices. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
