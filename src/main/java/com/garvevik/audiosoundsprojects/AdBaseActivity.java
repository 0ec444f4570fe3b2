/*
 * Base activity that gives its subclasses AdMob banner, interstitial and native ads, gated by a
 * consent manager and by the subclass's shouldHideAds answer. onCreate builds the layout, sizes
 * the banner container and posts initAds one second later. initAds applies test-device settings
 * when mobileAdsEnabled is set, builds the shared AdRequest and starts all three loads if consent
 * allows requests, then asks for consent. Native ads are collected into nativeAds and the
 * subclass's adapter and list view are refreshed as they arrive. maybeShowInterstitial hands
 * control back through proceedAfterAd on every path, either directly or from the interstitial's
 * full-screen callbacks.
 */
package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import core.ConsentManager;

import util.DeviceChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

abstract public class AdBaseActivity extends AppCompatActivity  {


    protected SharedPreferences prefs;
    protected ConsentManager adConsent;
    /**
     * Kept in a field so onDestroy can cancel the delayed initAds if the activity is destroyed
     * within the one-second delay.
     */
    private Runnable initRunnable;
    /**
     * Created in the constructor so it already exists when onCreate posts the delayed
     * initialization.
     */
    protected Handler handler;
    protected ListView listView;
    protected BaseAdapter adapter;

    /**
     * Define the test mode
     */
    protected boolean testMode = false;

    /**
     * Define the AdMob library mode
     */
    protected boolean mobileAdsEnabled = false;

    /**
     * Shared by the banner, interstitial and native loads. It is built only in setupAds, so it
     * stays null until the delayed init runs and stays null for good if consent does not allow
     * requests.
     */
    private AdRequest adRequest;
    protected AdLoader nativeAdLoader;
    /**
     * Filled by the native loader callback. Entries are destroyed when loadNativeAd replaces the
     * list and again in onDestroy.
     */
    List<NativeAd> nativeAds;
    protected AdView bannerView;
    //Admob interstitial
    protected InterstitialAd interstitialAd;
    protected static String TAG = "ZDNPLX_ADS";

    public static String adProvider = "google";

    /**
     * Banner listener. On load it uses GONE when ads are hidden, while setUpBanner and
     * refreshAdsOnResume use INVISIBLE. The container keeps the height fixed by adjustBannerHeight
     * either way.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
          Log.d(TAG, "AdMob banner onAdFailedToLoad, errorCode = " + adError);
        }

        @Override
        public void onAdLoaded() {
          Log.d(TAG, "AdMob banner onAdLoaded");
          bannerView.setVisibility(shouldHideAds() ? View.GONE : View.VISIBLE);
        }
    };


    public AdBaseActivity(){
        handler = new Handler();
        nativeAds = new ArrayList<>();
    }

    /**
     * Read again at each load, display and callback, so a change in its answer takes effect on the
     * next ad event.
     */
    public abstract boolean shouldHideAds();

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which is truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Test settings are applied before any request is built, and consent is requested after the
     * loads start.
     */
    private void initAds(){
        initializeMobileAds();
        if (canRequestAds()) setupAds();
        setupConsent();
    }

    protected boolean isAdAllowed(){
        return adConsent.isAdAllowed(shouldHideAds());
    }

    /**
     * Needs the inAdsContainer view created by initLayout, and an adRequest already built by
     * setupAds.
     */
    private void setUpBanner(){
        bannerView = new AdView(this);
        bannerView.setAdUnitId(getString(R.string.admob_banner_id));

        RelativeLayout layout =  findViewById(R.id.inAdsContainer);
        layout.addView(bannerView);
        bannerView.setVisibility( shouldHideAds() ? View.INVISIBLE : View.VISIBLE);

        AdSize adSize = getAdSize();

        bannerView.setAdListener(adListener);
        bannerView.setAdSize(adSize);

        bannerView.loadAd(adRequest);
    }

    /**
     * The result lands in interstitialAd asynchronously. Every callback path clears the field, so
     * a loaded ad is shown at most once.
     */
    public void fetchInterstitial(){
        InterstitialAd
            .load(
                this,
                getResources().getString(R.string.admob_interstitial_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                  @Override
                  public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.getMessage());

                    interstitialAd = null;
                  }

                  @Override
                  public void onAdLoaded(InterstitialAd processedInterstitialAd) {
                    interstitialAd = processedInterstitialAd;

                    Log.d(TAG, "AdMob interstitial onAdLoaded");

                    interstitialAd.setFullScreenContentCallback(
                        new FullScreenContentCallback() {
                          @Override
                          public void onAdDismissedFullScreenContent() {
                            Log.d(TAG, "AdMob interstitial was dismissed.");

                            // Cleared before refetching so that a new load, once it succeeds, is
                            // the only ad that can be shown next.
                            interstitialAd = null;

                            if( !shouldHideAds()) {
                              //fetch for the next time
                              fetchInterstitial();
                            }

                            //continue once the ad is closed
                            proceedAfterAd();
                          }

                          @Override
                          public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.d(TAG, "AdMob interstitial failed to show.");
                            interstitialAd = null;
                            proceedAfterAd();
                          }

                          @Override
                          public void onAdShowedFullScreenContent() {
                            // Cleared as soon as the ad appears, because a shown interstitial
                            // cannot be shown again. Flow resumes only on dismissal.
                            interstitialAd = null;

                            Log.d(TAG, "The ad was shown.");
                          }
                        });
                  }
                });
    }

    /**
     * Continuation supplied by the subclass, run once per maybeShowInterstitial call.
     */
    abstract void proceedAfterAd();

    public void maybeShowInterstitial(int launchIndex){
        // Gives a value from 0 to 999. 250 of those 1000 values are divisible by 4, so later
        // launches show an ad about one time in four.
        int res = new Random().nextInt(1000);
        Log.d("ZDNPLX_ADS", "Random number = " + res);

        // For example, launchIndex 0 always qualifies. Later launches qualify when res is 12 (12 %
        // 4 == 0) but not when it is 13.
        if( launchIndex == 0 || res % 4 == 0 ) {

            if (!shouldHideAds()) {
                // When interstitialAd is set, proceedAfterAd is not called here; the flow resumes
                // from the dismiss or failed-to-show callback in fetchInterstitial, so every path
                // reaches proceedAfterAd exactly once.
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                }else{
                    proceedAfterAd();
                }
            }else{
                proceedAfterAd();
            }
        }else{
            proceedAfterAd();
        }
    }

    /**
     * Does nothing unless mobileAdsEnabled, which defaults to false. It only registers the two
     * test device IDs from resources for later requests.
     */
    protected void initializeMobileAds(){

        Log.d(TAG, "inside initializeAdLibs");

        if (mobileAdsEnabled) {
              Log.d(TAG, "START initializeAdLibs");


              List testDevices =
                  Arrays.asList(
                      getString(R.string.google_banner_test), getString(R.string.google_banner_test_2));

              RequestConfiguration configuration =
                  new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();

              MobileAds.setRequestConfiguration(configuration);
        }

    }

    /**
     * Both are null-checked because subclasses may leave either unset.
     */
    protected void refreshAdapterViews(){

        Log.d(TAG, "invalidateViews 1");

        if( adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if( listView != null) {
            listView.invalidateViews();
        }

    }

    public abstract void initLayout();

    /**
     * Reserves the container height in pixels before any banner exists, using the SMART_BANNER
     * height for this device.
     */
    protected void adjustBannerHeight(){

        RelativeLayout layout =  findViewById(R.id.inAdsContainer);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        layout.requestLayout();

        Log.d(TAG, "SMART_BANNER height = " + AdSize.SMART_BANNER.getHeightInPixels(this));
    }


    /**
     * The request is built first because all three loaders read it.
     */
    protected void setupAds(){
            adRequest =  new AdRequest.Builder().build();
            if (!shouldHideAds()) {
                setUpBanner();
                fetchInterstitial();
                loadNativeAd();
            }
    }

    protected void setupConsent(){
        adConsent.requestConsent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because adjustBannerHeight and, later, setUpBanner look up inAdsContainer in
        // this layout.
        initLayout();

        testMode = DeviceChecker.isTestDevice(new WeakReference<>(this));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        adConsent = new ConsentManager(this);

        adjustBannerHeight();

        initRunnable = () -> initAds();
        // Ad setup is deferred by 1000 ms. onResume therefore normally runs before adRequest
        // exists.
        handler.postDelayed(initRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels initAds if it is still pending, so ads are not set up on a destroyed activity.
        handler.removeCallbacks(initRunnable);

        if (bannerView != null) {
            bannerView.destroy();
        }
        for (NativeAd ad : nativeAds) ad.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAdsOnResume();
    }

    protected boolean canRequestAds(){
        return adConsent.canRequestAds();
    }


    //load the native ad
    protected void loadNativeAd(){
      // Each call starts a fresh list, destroying the native ads collected by earlier loads.
      for (NativeAd ad : nativeAds) ad.destroy();
      // The list is replaced rather than cleared, so the loader callbacks add to the current list.
      nativeAds = new ArrayList<>();


      nativeAdLoader = new AdLoader.Builder(this, getString(R.string.admob_native_id))
              .forNativeAd(
                  new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(
                        NativeAd nativeAd) {

                      // Ads that arrive while ads are hidden are not added to the list, so
                      // adapters never see them.
                      if( !shouldHideAds() ) {
                        Log.d(TAG, "onNativeAdLoaded Admob NATIVE ad " + nativeAd.getHeadline());
                        nativeAds.add(nativeAd);
                        refreshAdapterViews();
                      }
                    }
                  })
              .withAdListener(
                      new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                          Log.d(
                              TAG,
                              "onAdFailedToLoad Admob NATIVE ad errorCode = "
                                  + adError.getMessage());
                          // Refreshes on failure too, so the adapter can redraw with whatever ads
                          // it has, possibly none.
                          refreshAdapterViews();
                        }
                      })
          .withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_LEFT).build())
              .build();

      // On the first resume, adRequest is usually still null, so the loader is built but nothing
      // is requested. A count of R.integer.ad_count ads is requested once setupAds has run.
      if( nativeAdLoader != null && adRequest != null )
        nativeAdLoader.loadAds(adRequest, getResources().getInteger(R.integer.ad_count));
    }


    /**
     * Hides the banner when ads should be hidden, then reloads native ads on every resume, which
     * destroys the previous set.
     */
    protected void refreshAdsOnResume(){
        if( shouldHideAds() ) {
            if (bannerView != null) {
                bannerView.setVisibility(View.INVISIBLE);
            }
        }

        loadNativeAd();
        refreshAdapterViews();
    }


}
