/*
 * Runs the Google User Messaging Platform consent flow and caches the resulting consent flags in
 * static volatile fields that any thread can read. start() requests a consent-info update, then
 * loads and shows the consent form if the SDK requires one. It reports onUmpUpdate and then
 * onUmpDone on both the success and the failure path. snapshot() is the only place the cached
 * flags are refreshed from the SDK, while reset() clears them directly.
 */
package org.cocos2dx.plugin;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

/**
 * UMP / GDPR consent handling.
 */
final class AdsConsent {
    /**
     * Callbacks from start(): onUmpUpdate always comes before onUmpDone, and onUmpFormShown, when
     * it fires, comes between them.
     */
    interface Listener {
        void onUmpUpdate(boolean ok, String errorCode);
        /** Fired when a consent form is available and consent is required. */
        void onUmpFormShown();
        void onUmpDone();
    }

    // Last-known consent state, updated after each consent info update or form dismissal.
    private static volatile boolean sCanRequestAds = false;
    private static volatile boolean sPrivacyOptionsRequired = false;

    private AdsConsent() {}

    /** Last update: true if the SDK was granted authority to request ads. */
    static boolean canRequestAds() { return sCanRequestAds; }

    /**
     * Last update: true iff privacy options are required for the user.
     * Use this to decide whether to offer {@link #showPrivacyOptionsForm}.
     */
    static boolean privacyOptionsRequired() { return sPrivacyOptionsRequired; }

    /**
     * underAge sets the under-age-of-consent tag. Test device hashes install debug settings
     * only when the list is non-null and non-empty.
     */
    static void start(final Activity activity,
                      final boolean underAge,
                      final List<String> testDeviceIds,
                      final Listener listener) {
        final ConsentInformation ci = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters.Builder b = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(underAge);
        if (testDeviceIds != null && !testDeviceIds.isEmpty()) {
            ConsentDebugSettings.Builder dbg = new ConsentDebugSettings.Builder(activity);
            for (String h : testDeviceIds) dbg.addTestDeviceHashedId(h);
            b.setConsentDebugSettings(dbg.build());
        }

        ci.requestConsentInfoUpdate(activity, b.build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override public void onConsentInfoUpdateSuccess() {
                        snapshot(ci);
                        listener.onUmpUpdate(true, null);
                        // onUmpFormShown is reported before the form is loaded, whenever a form
                        // exists and the consent status is REQUIRED. Showing the form is left to
                        // loadAndShowConsentFormIfRequired.
                        if (ci.isConsentFormAvailable()
                                && ci.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            listener.onUmpFormShown();
                        }
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override public void onConsentFormDismissed(FormError formError) {
                                        // Treated as done whether or not the form reported an error.
                                        snapshot(ci);
                                        listener.onUmpDone();
                                    }
                                });
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override public void onConsentInfoUpdateFailure(FormError err) {
                        // Proceed anyway with the last known consent state.
                        snapshot(ci);
                        // On failure no form is attempted: the error code goes out with
                        // onUmpUpdate and onUmpDone follows at once, so callers always receive a
                        // completion.
                        listener.onUmpUpdate(false, String.valueOf(err.getErrorCode()));
                        listener.onUmpDone();
                    }
                });
    }

    /** Wipe stored consent state. */
    static void reset(Activity activity) {
        // Local flags are set to false right away rather than re-read, so canRequestAds() reports
        // false until the next snapshot.
        UserMessagingPlatform.getConsentInformation(activity).reset();
        sCanRequestAds = false;
        sPrivacyOptionsRequired = false;
    }

    /** Presents the privacy-options form for re-consent. */
    static void showPrivacyOptionsForm(Activity activity) {
        final ConsentInformation ci = UserMessagingPlatform.getConsentInformation(activity);
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    // Dismissal only refreshes the cached flags; no listener is notified.
                    @Override public void onConsentFormDismissed(FormError formError) {
                        snapshot(ci);
                    }
                });
    }

    /**
     * Refreshes both cached flags from the SDK. Privacy options count as required only for the
     * REQUIRED status.
     */
    private static void snapshot(ConsentInformation ci) {
        sCanRequestAds = ci.canRequestAds();
        sPrivacyOptionsRequired = ci.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
