/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** The application whose initialisation has completed. */
    private static Context sInitializedApp = null;

    private MobileAds() {}

    public static void initialize(final Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            public void run() {
                sInitializedApp = context.getApplicationContext();
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static String getVersion() {
        return "0.0-stand-in";
    }

    static boolean isInitialized(Context context) {
        return sInitializedApp != null && sInitializedApp == context.getApplicationContext();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
