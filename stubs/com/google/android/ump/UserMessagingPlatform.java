/*
 * Stand-in for Google's User Messaging Platform (consent) SDK, which is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** The forms are not drawn: a log line says where one would be seen on screen. */
public class UserMessagingPlatform {
    private static final String TAG = "UMP";

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** A required form is shown and answered: consent is then obtained. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            Log.i(TAG, "consent form shown on screen");
            info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        }
        dismissed(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "privacy options form shown on screen");
        dismissed(listener);
    }

    private static void dismissed(final ConsentForm.OnConsentFormDismissedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
