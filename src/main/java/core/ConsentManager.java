package core;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for ad consent through the consent SDK and answers whether ads may be requested.
 */
public class ConsentManager {
    private final ConsentInformation consentInformation;

    public ConsentManager(Activity activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public void requestConsent(Activity activity) {
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                        formError -> {
                            if (formError != null) {
                                Log.d("ZDNPLX_ADS", "consent form: " + formError.getMessage());
                            }
                        }),
                requestError -> Log.d("ZDNPLX_ADS", "consent update: " + requestError.getMessage()));
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /** Ads are shown only to a user who is not premium and whose consent allows them. */
    public boolean isAdAllowed(boolean hideAds) {
        return !hideAds && canRequestAds();
    }
}
