/*
 * Wraps the Google Mobile Ads SDK as one ad source that loads and shows a rewarded ad, or an
 * interstitial for any other ad type, and reports each stage to the inherited listener. load()
 * starts a request and stores the returned ad in mRewarded or mInterstitial. show() attaches a
 * full-screen callback and displays the ad; that callback clears the slot through discard() when
 * the ad closes or fails to show. A generation counter, bumped by both load() and discard(), makes
 * callbacks from superseded requests do nothing.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import org.json.JSONObject;

/**
 * AdMob source for interstitial and rewarded ads.
 */
final class AdmobSource extends AdsSource {
    /**
     * Only the slot matching adType is ever written by load(). A non-null slot means a loaded ad
     * that has not yet been closed, failed to show or been discarded.
     */
    private InterstitialAd mInterstitial;
    private RewardedAd mRewarded;
    /**
     * Elapsed-realtime timestamp of the latest load() call, used as the base for latency().
     */
    private long mLoadStartedAt = 0L;
    /**
     * Set via setUserId and passed to server-side verification on rewarded shows; null means no
     * user id is sent.
     */
    private String mUserId = null;
    /**
     * Request generation: incremented on every load() and discard(), and captured by each load's
     * callbacks so that only the newest request may fill a slot or notify the listener.
     */
    private int mGen = 0;

    AdmobSource(String adType, String adUnit) {
        super(adType, AdsEvent.MEDIATION_ADMOB, adUnit);
    }

    @Override void setUserId(String uid) { this.mUserId = uid; }

    @Override boolean isReady() {
        return mInterstitial != null || mRewarded != null;
    }

    /**
     * Bumping mGen before clearing the slots makes any still-pending load callback see a mismatch
     * and return, so a discarded source cannot be refilled by an old request.
     */
    @Override void discard() {
        mGen++;
        mInterstitial = null;
        mRewarded = null;
    }

    @Override void destroy() { discard(); }

    @Override void load(final Activity activity) {
        mLoadStartedAt = SystemClock.elapsedRealtime();
        // Example: mGen is 3 and load() captures 4. If discard() runs before the SDK answers, mGen
        // becomes 5, and the later onAdLoaded with gen 4 returns without storing the ad or
        // reporting a load.
        final int gen = ++mGen;
        final AdRequest req = new AdRequest.Builder().build();

        // Any adType other than the rewarded constant, including null, takes the interstitial
        // branch.
        if (AdsEvent.AD_TYPE_REWARDED.equals(adType)) {
            RewardedAd.load(activity, adUnit, req, new RewardedAdLoadCallback() {
                @Override public void onAdLoaded(RewardedAd ad) {
                    if (gen != mGen) return;
                    mRewarded = ad;
                    // The paid listener is attached at load time, so revenue events carry the
                    // response info of this particular ad.
                    ad.setOnPaidEventListener(paidListener(ad.getResponseInfo()));
                    listener.onSourceLoaded(AdmobSource.this, adInfo(ad.getResponseInfo()), latency());
                }
                @Override public void onAdFailedToLoad(LoadAdError err) {
                    if (gen != mGen) return;
                    mRewarded = null;
                    listener.onSourceLoadFailed(AdmobSource.this,
                            String.valueOf(err.getCode()), errorType(err.getCode()), latency());
                }
            });
        } else {
            InterstitialAd.load(activity, adUnit, req, new InterstitialAdLoadCallback() {
                @Override public void onAdLoaded(InterstitialAd ad) {
                    if (gen != mGen) return;
                    mInterstitial = ad;
                    ad.setOnPaidEventListener(paidListener(ad.getResponseInfo()));
                    listener.onSourceLoaded(AdmobSource.this, adInfo(ad.getResponseInfo()), latency());
                }
                @Override public void onAdFailedToLoad(LoadAdError err) {
                    if (gen != mGen) return;
                    mInterstitial = null;
                    listener.onSourceLoadFailed(AdmobSource.this,
                            String.valueOf(err.getCode()), errorType(err.getCode()), latency());
                }
            });
        }
    }

    /**
     * The slot is not cleared here. It stays set until the full-screen callback reports dismissal
     * or a show failure, so isReady() remains true while an ad is on screen. A missing ad is
     * reported as a show failure with NOT_READY as the code and INTERNAL as the type.
     */
    @Override void show(Activity activity, String placement, String customData) {
        if (AdsEvent.AD_TYPE_REWARDED.equals(adType)) {
            if (mRewarded == null) {
                listener.onSourceShowFailed(this, AdsEvent.ERR_NOT_READY, AdsEvent.ERR_INTERNAL);
                return;
            }
            RewardedAd ad = mRewarded;
            // Verification options are built only when there is a user id or custom data; with
            // neither, none are set on the ad.
            if (mUserId != null || customData != null) {
                ServerSideVerificationOptions.Builder b = new ServerSideVerificationOptions.Builder();
                if (mUserId != null) b.setUserId(mUserId);
                if (customData != null) b.setCustomData(customData);
                ad.setServerSideVerificationOptions(b.build());
            }
            ad.setFullScreenContentCallback(fullScreenCallback(ad.getResponseInfo()));
            ad.show(activity, new OnUserEarnedRewardListener() {
                @Override public void onUserEarnedReward(RewardItem reward) {
                    JSONObject r = new JSONObject();
                    AdsJson.put(r, "rewardLabel", reward.getType());
                    AdsJson.put(r, "rewardAmount", reward.getAmount());
                    // mUserId is forwarded to AdMob's SSV options so server-side
                    // verification can attribute the reward;
                    // not surfaced here.
                    listener.onSourceEarned(AdmobSource.this, r);
                }
            });
        } else {
            if (mInterstitial == null) {
                listener.onSourceShowFailed(this, AdsEvent.ERR_NOT_READY, AdsEvent.ERR_INTERNAL);
                return;
            }
            InterstitialAd ad = mInterstitial;
            ad.setFullScreenContentCallback(fullScreenCallback(ad.getResponseInfo()));
            ad.show(activity);
        }
    }

    /**
     * Milliseconds since the latest load() started; for example, a load begun at 10000 ms elapsed
     * realtime and answered at 10350 ms reports 350. A newer load() resets the base.
     */
    private long latency() { return SystemClock.elapsedRealtime() - mLoadStartedAt; }

    private FullScreenContentCallback fullScreenCallback(final ResponseInfo info) {
        // The generation of the shown ad; a discard or newer load since then makes its close and
        // show failure do nothing, so they cannot clear the newer request.
        final int gen = mGen;
        return new FullScreenContentCallback() {
            @Override public void onAdShowedFullScreenContent() {
                listener.onSourceImpression(AdmobSource.this, adInfo(info));
            }
            @Override public void onAdClicked() {
                listener.onSourceClick(AdmobSource.this);
            }
            // Clearing the slot on dismissal means each loaded ad is shown at most once; a new
            // load() is needed before the next show.
            @Override public void onAdDismissedFullScreenContent() {
                if (gen != mGen) return;
                discard();
                listener.onSourceClose(AdmobSource.this);
            }
            @Override public void onAdFailedToShowFullScreenContent(AdError err) {
                if (gen != mGen) return;
                discard();
                listener.onSourceShowFailed(AdmobSource.this,
                        String.valueOf(err.getCode()), AdsEvent.ERR_INTERNAL);
            }
        };
    }

    /**
     * Revenue payload: the adInfo fields plus valueMicros, currency and the precision name, sent
     * through onSourcePaid.
     */
    private OnPaidEventListener paidListener(final ResponseInfo info) {
        return new OnPaidEventListener() {
            @Override public void onPaidEvent(AdValue value) {
                JSONObject p = adInfo(info);
                AdsJson.put(p, "valueMicros", value.getValueMicros());
                AdsJson.put(p, "currency", value.getCurrencyCode());
                AdsJson.put(p, "precision", precisionName(value.getPrecisionType()));
                listener.onSourcePaid(AdmobSource.this, p);
            }
        };
    }

    /* ---------- platform -> bridge-enum mapping ---------- */

    /** adInfo with the loaded ad source name and the response id. */
    private static JSONObject adInfo(ResponseInfo info) {
        // Returns an empty object when info is null. adSource is added only when the SDK reports
        // which adapter filled the request.
        JSONObject n = new JSONObject();
        if (info != null) {
            AdapterResponseInfo loaded =
                    info.getLoadedAdapterResponseInfo();
            if (loaded != null) AdsJson.put(n, "adSource", loaded.getAdSourceName());
            AdsJson.put(n, "responseId", info.getResponseId());
        }
        return n;
    }

    /** PrecisionType 0/1/2/3 -> bridge enum name. */
    private static String precisionName(int t) {
        // Any precision value not listed here falls back to UNKNOWN.
        switch (t) {
            case AdValue.PrecisionType.ESTIMATED: return "ESTIMATED";
            case AdValue.PrecisionType.PUBLISHER_PROVIDED: return "PUBLISHER_PROVIDED";
            case AdValue.PrecisionType.PRECISE: return "PRECISE";
            default: return "UNKNOWN";
        }
    }

    /** AdMob error code -> bridge ERR_* name. */
    private static String errorType(int code) {
        // No fill maps to NO_FILL and network errors map to NETWORK. Every other code, whether
        // listed or not, maps to INTERNAL.
        switch (code) {
            case AdRequest.ERROR_CODE_NO_FILL:
            case AdRequest.ERROR_CODE_MEDIATION_NO_FILL:
                return AdsEvent.ERR_NO_FILL;
            case AdRequest.ERROR_CODE_NETWORK_ERROR: return AdsEvent.ERR_NETWORK;
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
            default: return AdsEvent.ERR_INTERNAL;
        }
    }
}
