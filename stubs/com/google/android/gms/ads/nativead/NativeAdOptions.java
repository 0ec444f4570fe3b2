/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves test ads, as the real SDK does for test devices. */
package com.google.android.gms.ads.nativead;

/** Test ads show no AdChoices icon, so the placement is not kept. */
public class NativeAdOptions {
    public static final int ADCHOICES_BOTTOM_LEFT = 3;

    public static class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
