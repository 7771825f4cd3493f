/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.gms.ads;

public enum AgeRestrictedTreatment {
    UNSPECIFIED, TEEN
}
