package com.garvevik.audiosoundsprojects;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

import f3.b_2;
import f3.d_2;
import f3.f_2;
import f3.g_2;
import f3.h_2;
import f3.i_2;
import f3.l_2;
import f3.m_2;
import f3.t_2;

import core.ConsentManager;
import core.IdRes;
import core.IntegerResources;
import core.StringRes;

import util.DeviceChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

abstract public class AdBaseActivity extends AppCompatActivity  {


    protected SharedPreferences prefs;
    protected ConsentManager adConsent;
    private Runnable initRunnable;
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

    private g_2 adRequest;
    protected f_2 nativeAdLoader;
    List nativeAds;
    protected i_2 bannerView;
    //Admob interstitial
    protected s3.a_2 interstitialAd;
    protected static String TAG = "ZDNPLX_ADS";

    public static String adProvider = "google";

    d_2 adListener = new d_2() {
        @Override
        public void e(m_2 adError) {
          Log.d(TAG, "AdMob banner onAdFailedToLoad, errorCode = " + adError);
        }

        @Override
        public void g() {
          Log.d(TAG, "AdMob banner onAdLoaded");
          // Uses GONE, unlike setUpBanner and refreshAdsOnResume, which use INVISIBLE and keep the
          // banner's space.
          bannerView.setVisibility(shouldHideAds() ? View.GONE : View.VISIBLE);
        }
    };


    public AdBaseActivity(){
        handler = new Handler();
        nativeAds = new ArrayList<>();
    }

    public abstract boolean shouldHideAds();

    private h_2 getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, truncating; for example 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return h_2.a(this, adWidth);
    }

    private void initAds(){
        initializeMobileAds();
        setupAds();
        setupConsent();
    }

    protected boolean isAdAllowed(){
        return adConsent.isAdAllowed(shouldHideAds());
    }

    private void setUpBanner(){
        bannerView = new i_2(this);
        bannerView.setAdUnitId(getString(StringRes.admob_banner_id));

        RelativeLayout layout =  findViewById(IdRes.inAdsContainer);
        layout.addView(bannerView);
        bannerView.setVisibility( shouldHideAds() ? View.INVISIBLE : View.VISIBLE);

        h_2 adSize = getAdSize();

        bannerView.setAdListener(adListener);
        bannerView.setAdSize(adSize);

        bannerView.b(adRequest);
    }

    public void fetchInterstitial(){
        s3.a_2
            .b(
                this,
                getResources().getString(StringRes.admob_interstitial_id),
                adRequest,
                new s3.b_2() {
                  @Override
                  public void a(m_2 interstitialAdFailedToLoad) {
                    Log.d(TAG, interstitialAdFailedToLoad.c());

                    // Leaving the field null makes maybeShowInterstitial fall through to
                    // proceedAfterAd.
                    interstitialAd = null;
                  }

                  @Override
                  public void b(Object o) {
                      c((s3.a_2) o);
                  }

                  public void c(s3.a_2 processedInterstitialAd) {
                    interstitialAd = processedInterstitialAd;

                    Log.d(TAG, "AdMob interstitial onAdLoaded");

                    interstitialAd.c(
                        new l_2() {
                          @Override
                          public void b() {
                            Log.d(TAG, "AdMob interstitial was dismissed.");

                            // Cleared before refetching so maybeShowInterstitial never reuses this
                            // instance while the next one loads.
                            interstitialAd = null;

                            if( !shouldHideAds()) {
                              //fetch for the next time
                              fetchInterstitial();
                            }

                            //continue once the ad is closed
                            proceedAfterAd();
                          }

                          @Override
                          public void c(b_2 adError) {
                            Log.d(TAG, "AdMob interstitial failed to show.");
                          }

                          @Override
                          public void e() {
                            interstitialAd = null;

                            Log.d(TAG, "The ad was shown.");
                          }
                        });
                  }
                });
    }

    abstract void proceedAfterAd();

    public void maybeShowInterstitial(int launchIndex){
        Random rand = new Random();
        int res = rand.nextInt(1000);
        Log.d("ZDNPLX_ADS", "Random number = " + res);

        // launchIndex 0 always qualifies; otherwise res runs 0..999 and 250 of those values are
        // multiples of 4, so about one call in four qualifies.
        if( launchIndex == 0 || res % 4 == 0 ) {

            if (!shouldHideAds()) {
                // When interstitialAd is set, proceedAfterAd is not called here; the flow resumes
                // from the dismiss callback in fetchInterstitial, so every path reaches
                // proceedAfterAd exactly once.
                if (interstitialAd != null) {
                    interstitialAd.e(this);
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

    protected void initializeMobileAds(){

        Log.d(TAG, "inside initializeAdLibs");

        // mobileAdsEnabled defaults to false, so this configuration is skipped unless a subclass
        // sets it.
        if (mobileAdsEnabled) {
              Log.d(TAG, "START initializeAdLibs");


              List testDevices =
                  Arrays.asList(
                      getString(StringRes.google_banner_test), getString(StringRes.google_banner_test_2));

              t_2 configuration =
                  new t_2.a_2().b(testDevices).a();

              MobileAds.b(configuration);
        }

    }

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

    protected void adjustBannerHeight(){

        RelativeLayout layout =  findViewById(IdRes.inAdsContainer);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Sizes the container before any banner exists so its height is already set when the
        // banner is added.
        params.height = h_2.o.c(this);
        layout.requestLayout();

        Log.d(TAG, "SMART_BANNER height = " + h_2.o.c(this));
    }


    protected void setupAds(){
            // adRequest is assigned even when ads are hidden, so loadNativeAd can still send
            // requests later if shouldHideAds changes.
            adRequest =  new g_2.a_2().g();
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

        // Must run before adjustBannerHeight, which looks up inAdsContainer in the inflated
        // layout.
        initLayout();

        testMode = DeviceChecker.isTestDevice(new WeakReference<>(this));
        prefs = u0.b_2.a(this);

        // Created here, before the delayed initAds, because isAdAllowed, canRequestAds and
        // setupConsent all dereference it.
        adConsent = new ConsentManager(this);

        adjustBannerHeight();

        // Ad setup waits 1000 ms after onCreate; onDestroy removes this runnable so it cannot run
        // on a destroyed activity.
        initRunnable = () -> initAds();
        handler.postDelayed(initRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(initRunnable);

        if (bannerView != null) {
            bannerView.a();
        }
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
      // Each call starts a fresh list, dropping native ads collected by earlier loads.
      nativeAds = new ArrayList<>();


      f_2 loader = new f_2.a_2(this, getString(StringRes.admob_native_id))
              .b(
                  new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(
                        NativeAd nativeAd) {

                      // Ads that arrive after ads became hidden are discarded rather than shown.
                      if( !shouldHideAds() ) {
                        Log.d(TAG, "onNativeAdLoaded Admob NATIVE ad " + nativeAd.c());
                        nativeAds.add(nativeAd);
                        refreshAdapterViews();
                      }
                    }
                  })
              .c(
                      new d_2() {
                        @Override
                        public void e(m_2 adError) {
                          Log.d(
                              TAG,
                              "onAdFailedToLoad Admob NATIVE ad errorCode = "
                                  + adError.c());
                          // Refreshes on failure too, so the list redraws with whatever ads it
                          // already has.
                          refreshAdapterViews();
                        }
                      })
          .d(new w3.b_2.a_2().c(3).a())
              .a();

      nativeAdLoader = loader;

      // Before the delayed setup has run, adRequest is still null, so the onResume call builds a
      // loader but sends no request.
      if( nativeAdLoader != null && adRequest != null )
        nativeAdLoader.b(adRequest, getResources().getInteger(IntegerResources.ad_count));
    }


    protected void refreshAdsOnResume(){
        // Only hides the banner; showing it again happens in the banner listener after a load.
        if( shouldHideAds() ) {
            if (bannerView != null) {
                bannerView.setVisibility(View.INVISIBLE);
            }
        }

        loadNativeAd();
        refreshAdapterViews();
    }


}
