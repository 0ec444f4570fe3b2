/*
 * Sets up app-wide services when the process starts. It configures the purchases SDK with the
 * public key from resources and starts ad SDK initialization on a separate thread. It creates the
 * ad manager only for users without premium. A user counts as premium when either preference flag
 * is set or PremiumChecker reports the subscription product as purchased.
 */
package com.garvevik.audiosoundsprojects;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import ads.AdManager;
import store.PremiumChecker;
import common.R;
import preferences.PreferencesHelper;

/**
 * Application класс. Настраивает {@link Purchases} и {@link MobileAds}
 */
public class MyApplication extends Application {
    /**
     * Stays null whenever any of the premium checks passes.
     */
    private static AdManager adManager;
    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ZDNPLX_REV", "Purchases.configure");
        Purchases.setLogLevel(LogLevel.DEBUG);
        Purchases.configure(new PurchasesConfiguration.Builder(this,  getString(R.string.rev_cat_PUBLIC_SDK_KEY)).build());

        // Runs on a new thread so ad initialization does not hold up onCreate.
        new Thread(this::initMobileAds).start();

        //запускаем, если еще не отключил рекламу
        SharedPreferences prefs = PreferencesHelper.getPreferences(this);
        boolean iapAdRemoveForever = prefs.getBoolean("premiumForever", false);
        boolean iapAdRemoveSubscription = prefs.getBoolean("premiumSubscription", false);
        boolean purchased = PremiumChecker.isPurchased(getString(R.string.premium_subscription_id));
        // Ads are set up only when all three checks are false; any single premium source skips
        // them.
        if(!iapAdRemoveForever && !iapAdRemoveSubscription && !purchased) {
            adManager = new AdManager(this);
        }
    }

    private void initMobileAds() {
        MobileAds.initialize(this, MyApplication::onMobileAdsInitialized);
    }

    /**
     * Колбэк для MobileAds, ничего не делает
     * @param status
     */
    private static void onMobileAdsInitialized(InitializationStatus status) {
    }
}
