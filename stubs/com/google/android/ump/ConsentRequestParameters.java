/* Stand-in for Google's consent SDK (User Messaging Platform), which no registry here serves: consent is not required, so ads may be requested. */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
