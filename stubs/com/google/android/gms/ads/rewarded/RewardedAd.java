/*
 * Stand-in for the Google Mobile Ads SDK (AdMob), an ad service that is not rebuilt here: just the
 * members that the plug-in calls.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    private ServerSideVerificationOptions ssv = new ServerSideVerificationOptions(null, null);

    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        load(context, new RewardedAd(adUnitId), callback);
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.ssv = options;
    }

    /** The verification options go with the reward, as the server-side callback would carry them. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, ", ssv userId=" + ssv.userId + ", customData=" + ssv.customData,
                new RewardItem("reward", 1), listener);
    }
}
