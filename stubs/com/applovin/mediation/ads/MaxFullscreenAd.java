/*
 * Stand-in for the AppLovin MAX SDK: what its interstitial and rewarded ads share in this
 * stand-in. Showing an ad writes a log line where the ad would be seen on screen.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.sdk.AppLovinSdk;

abstract class MaxFullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /** The filled ad, from a fill until it is shown. */
    private MaxAd ad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /** Fills once the SDK is initialised; before that the load fails. */
    public void loadAd() {
        final long startedAt = SystemClock.elapsedRealtime();
        final boolean initialized = AppLovinSdk.current().isInitialized();
        post(new Runnable() {
            public void run() {
                long latency = SystemClock.elapsedRealtime() - startedAt;
                if (initialized) {
                    ad = new MaxAd(latency);
                    listener.onAdLoaded(ad);
                } else {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxErrorCode.UNSPECIFIED, latency));
                }
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Displayed, revenue paid, the reward for a rewarded ad, then hidden. */
    public void showAd(String placement, String customData, Activity activity) {
        final MaxAd shown = ad;
        ad = null;
        Log.i("MAX", "ad shown on screen: " + adUnitId + ", placement=" + placement
                + ", customData=" + customData + ", userId=" + AppLovinSdk.current().getUserIdentifier());
        post(new Runnable() {
            public void run() {
                listener.onAdDisplayed(shown);
                if (revenueListener != null) revenueListener.onAdRevenuePaid(shown);
                reward(shown);
                listener.onAdHidden(shown);
            }
        });
    }

    void reward(MaxAd shown) {
    }

    public void destroy() {
        ad = null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
