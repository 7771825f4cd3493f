/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's consent state, kept in its preferences. Consent is required, with a form and privacy
 * options, when the request's debug settings name a test device; otherwise it is not required.
 */
public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_DEBUG_REGION = "debug_region";
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // The activity and the failure listener are ignored, so an update never fails here, while
        // the real SDK can call onFailure.
        UserMessagingPlatform.post(new Runnable() {
            public void run() {
                // Consent is required here only when test device ids are given, while the real SDK
                // decides by the user's region and the app's messages.
                boolean debugRegion = params.debugSettings != null
                        && !params.debugSettings.testDeviceHashedIds.isEmpty();
                int status = getConsentStatus();
                if (!debugRegion) {
                    status = ConsentStatus.NOT_REQUIRED;
                } else if (status != ConsentStatus.OBTAINED) {
                    status = ConsentStatus.REQUIRED;
                }
                prefs.edit().putInt(KEY_STATUS, status).putBoolean(KEY_DEBUG_REGION, debugRegion).commit();
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt(KEY_STATUS, status).commit();
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_DEBUG_REGION, false);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (getConsentStatus() == ConsentStatus.UNKNOWN) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return isConsentFormAvailable() ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void reset() {
        prefs.edit().clear().commit();
    }
}
