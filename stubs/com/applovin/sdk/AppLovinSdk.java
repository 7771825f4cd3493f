/*
 * Stand-in for the AppLovin MAX SDK, an ad service that is not rebuilt here: just the members that
 * the plug-in calls.
 */
package com.applovin.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

/** One SDK per application. */
public class AppLovinSdk {
    public static final String VERSION = "0.0-stand-in";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final Map<Context, AppLovinSdk> INSTANCES = new WeakHashMap<Context, AppLovinSdk>();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized = false;

    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        AppLovinSdk sdk = INSTANCES.get(app);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            INSTANCES.put(app, sdk);
        }
        return sdk;
    }

    /** The SDK of the running application, which MAX's ads use. */
    public static AppLovinSdk current() {
        return getInstance(ActivityThread.currentApplication());
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * The configuration, and the SDK key in it, is ignored here, while the real SDK initialises
     * with that key.
     */
    public void initialize(AppLovinSdkInitializationConfiguration configuration,
                           final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                initialized = true;
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getUserIdentifier() {
        return settings.userIdentifier;
    }

    /**
     * This only logs, while the real SDK opens the debugger screen.
     */
    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown on screen");
    }
}
