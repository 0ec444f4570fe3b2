/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it serves test ads, as the real SDK does for test devices. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: once loaded it shows the words "Test Ad". */
public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adSize == null) {
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError("Ad unit id and ad size must be set"));
                return;
            }
            setText("Test Ad");
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void destroy() {
        adListener = null;
        setText("");
    }
}
