/* Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves: consent is not required, so ads may be requested. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
