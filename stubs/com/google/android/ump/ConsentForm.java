/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
