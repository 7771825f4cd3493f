/*
 * Stand-in for the Google Mobile Ads SDK (AdMob): what its interstitial and rewarded ads share in
 * this stand-in. Showing an ad writes a log line where the ad would be seen on screen.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class FullScreenAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback contentCallback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Fills once MobileAds is initialised; before that the load fails with an internal error. */
    protected static <AdT extends FullScreenAd> void load(Context context, final AdT ad,
                                                         final AdLoadCallback<AdT> callback) {
        final boolean initialized = MobileAds.isInitialized(context);
        MobileAds.post(new Runnable() {
            public void run() {
                if (initialized) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR));
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.contentCallback = callback;
    }

    /** Shown, paid, the reward when one is given, then dismissed. */
    protected void present(Activity activity, String detail, final RewardItem reward,
                           final OnUserEarnedRewardListener rewardListener) {
        Log.i("AdMob", "ad shown on screen: " + adUnitId + detail);
        MobileAds.post(new Runnable() {
            public void run() {
                if (contentCallback != null) contentCallback.onAdShowedFullScreenContent();
                if (paidListener != null) {
                    paidListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 0));
                }
                if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
                if (contentCallback != null) contentCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
