/*
 * Wraps one AppLovin MAX ad unit, either rewarded or interstitial as chosen by adType on every
 * call, behind the AdsSource interface and reports events to the inherited listener. load() stamps
 * a generation number and starts a load on a MAX object created on first use. The SDK's load
 * callbacks go through handleLoaded and handleLoadFailed, which report only if no load, discard or
 * earlier result has moved the generation since. Show, click, reward and revenue events are
 * forwarded directly, with adInfo building the JSON payload and errorType mapping MAX error codes.
 * Closing or a failed display, unless a discard or load has followed the show, discards the result
 * but keeps the MAX object for reuse, while destroy releases it.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.os.SystemClock;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import org.json.JSONObject;

// AppLovin MAX 广告源(接入层实现)。
// 插屏/激励对象在首次 load 时创建,之后的 load 复用同一对象,destroy 时释放。
final class MaxSource extends AdsSource {
    /**
     * Used only to reach the SDK instance in setUserId; load and show use the activity passed to
     * each call.
     */
    private final Activity mActivity;
    private MaxInterstitialAd mInterstitial;
    private MaxRewardedAd mRewarded;
    // 本次 load 的本地计时起点;SDK 未给出有效请求耗时时用它回落计算 latency。
    private long mLoadStartedAt = 0;
    /**
     * Set by an accepted load success and cleared by discard or by an accepted load failure.
     */
    private MaxAd mLoadedAd = null;

    // loading → loaded/failed 转换的唯一闸门:每次 load() +1、每次 discard() +1;
    // loaded/failed 只在 mLoadGen == mGen 时消费(takeLoadResult),否则当过期回调丢掉。
    private int mGen = 0;
    // load() 时登记的代次;回调到达时与 mGen 比对,判断是否针对最近一次 load。
    private int mLoadGen = 0;
    /** mGen at the latest show; close and display failure act only while it still matches. */
    private int mShowGen = 0;

    MaxSource(Activity activity, String adType, String adUnit) {
        super(adType, "max", adUnit);
        mActivity = activity;
    }

    @Override
    void setUserId(String id) {
        // 经 SDK 实例设置用户标识。
        AppLovinSdk.getInstance(mActivity).getSettings().setUserIdentifier(id);
    }

    @Override
    boolean isReady() {
        // Any adType other than "rewarded" falls through to the interstitial path, here and in
        // load and show.
        if ("rewarded".equals(adType)) {
            return mRewarded != null && mRewarded.isReady();
        }
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    void discard() {
        // 逻辑废弃:只翻代 +null,不碰 MAX 对象(对象留给下次 load/destroy 复用/释放)。
        mGen++;
        mLoadedAd = null;
    }

    @Override
    void destroy() {
        discard(); // 废弃在途/缓存 + 翻代:链路销毁后过期回调 !=gen → 丢弃
        if (mInterstitial != null) {
            // Nulling after destroy makes the next load build a new MAX object and attach fresh
            // listeners to it.
            mInterstitial.destroy();
            mInterstitial = null;
        }
        if (mRewarded != null) {
            mRewarded.destroy();
            mRewarded = null;
        }
    }

    @Override
    void load(Activity activity) {
        mLoadStartedAt = SystemClock.elapsedRealtime();
        // Example: with mGen at 3, both fields become 4. The first callback finds them equal and
        // takeLoadResult bumps mGen to 5, so a duplicate callback for the same load no longer
        // matches and is dropped.
        mLoadGen = ++mGen; // 本次 load 成对答案的代次;先翻代,旧回调即刻作废
        if ("rewarded".equals(adType)) {
            // Listeners are attached only when the object is created, so repeated loads on the
            // reused object keep the same listener set.
            if (mRewarded == null) {
                mRewarded = MaxRewardedAd.getInstance(adUnit);
                mRewarded.setListener(rewardedListener());
                mRewarded.setRevenueListener(revenueListener());
            }
            mRewarded.loadAd();
            return;
        }
        if (mInterstitial == null) {
            mInterstitial = new MaxInterstitialAd(adUnit);
            mInterstitial.setListener(adListener());
            mInterstitial.setRevenueListener(revenueListener());
        }
        mInterstitial.loadAd();
    }

    @Override
    void show(Activity activity, String placement, String customData) {
        mShowGen = mGen;
        if ("rewarded".equals(adType)) {
            if (mRewarded != null && mRewarded.isReady()) {
                mRewarded.showAd(placement, customData, activity);
            } else {
                // When nothing is ready, the failure is reported synchronously with type INTERNAL
                // and no load is started.
                listener.onSourceShowFailed(this, "NOT_READY", "INTERNAL");
            }
            return;
        }
        if (mInterstitial != null && mInterstitial.isReady()) {
            mInterstitial.showAd(placement, customData, activity);
        } else {
            listener.onSourceShowFailed(this, "NOT_READY", "INTERNAL");
        }
    }

    // ── 监听 → 统一语义 ────────────────────────────────────────────────────────
    private MaxAdListener adListener() {
        // Load results pass through the generation check, and close and display failure through
        // the show's; display and click events are forwarded without it.
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                handleLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                handleLoadFailed(error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                listener.onSourceImpression(MaxSource.this, adInfo(ad));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                listener.onSourceClick(MaxSource.this);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mShowGen != mGen) return;
                // 关闭后废弃本次结果,MAX 对象保留供下次 load 复用
                discard();
                listener.onSourceClose(MaxSource.this);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mShowGen != mGen) return;
                discard(); // 展示失败即废弃本次结果
                // The raw MAX code becomes the error code string, and errorType supplies the
                // unified category.
                listener.onSourceShowFailed(MaxSource.this, String.valueOf(error.getCode()), errorType(error.getCode()));
            }
        };
    }

    private MaxRewardedAdListener rewardedListener() {
        return new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The reward payload is the usual adInfo object with the reward label and amount
                // added.
                JSONObject info = adInfo(ad);
                AdsJson.put(info, "rewardLabel", reward.getLabel());
                AdsJson.put(info, "rewardAmount", reward.getAmount());
                listener.onSourceEarned(MaxSource.this, info);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                handleLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                handleLoadFailed(error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                listener.onSourceImpression(MaxSource.this, adInfo(ad));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                listener.onSourceClick(MaxSource.this);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (mShowGen != mGen) return;
                discard(); // 关闭后废弃本次结果,MAX 对象保留供下次 load 复用
                listener.onSourceClose(MaxSource.this);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (mShowGen != mGen) return;
                discard(); // 展示失败即废弃本次结果
                listener.onSourceShowFailed(MaxSource.this, String.valueOf(error.getCode()), errorType(error.getCode()));
            }
        };
    }

    // 收入回调:附带广告信息转发给上层。
    private MaxAdRevenueListener revenueListener() {
        return new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue events skip the generation check, so they are forwarded even after
                // discard.
                listener.onSourcePaid(MaxSource.this, adInfo(ad));
            }
        };
    }

    // ── 回调终点 ───────────────────────────────────────────────────────────────
    // 代次仲裁:本次回调是不是在答刚刚那次 load → 是则翻代返 true,否则 false(丢弃)。
    private boolean takeLoadResult() {
        // mGen moves past mLoadGen after a newer load, a discard or an already consumed result,
        // and each of these makes the callback stale.
        if (mLoadGen != mGen) {
            return false; // 过期回调
        }
        mGen++;
        return true;
    }

    private void handleLoaded(MaxAd ad) {
        if (!takeLoadResult()) {
            return;
        }
        mLoadedAd = ad;
        listener.onSourceLoaded(this, adInfo(ad), latency(ad));
    }

    // 耗时优先取 SDK 自带 getRequestLatencyMillis();仅当它 <=0 才回落本地计时。
    private void handleLoadFailed(MaxError error) {
        if (!takeLoadResult()) {
            return;
        }
        // 失败不留缓存。
        mLoadedAd = null;
        // Example: the SDK reports 0 and the load began 1500 ms ago by elapsedRealtime, so the
        // failure reports 1500.
        long latency = error.getRequestLatencyMillis();
        if (latency <= 0) {
            latency = SystemClock.elapsedRealtime() - mLoadStartedAt; // SDK 无时 fallback
        }
        listener.onSourceLoadFailed(this, String.valueOf(error.getCode()), errorType(error.getCode()), latency);
    }

    private long latency(MaxAd ad) {
        // SDK 不给有效值(<=0)就回落本地计时;null ad 按 0 处理。
        long latency = ad != null ? ad.getRequestLatencyMillis() : 0;
        if (latency <= 0) {
            latency = SystemClock.elapsedRealtime() - mLoadStartedAt;
        }
        return latency;
    }

    private static JSONObject adInfo(MaxAd ad) {
        JSONObject info = new JSONObject();
        // A null ad yields an empty object, so listeners always receive a non-null JSONObject.
        if (ad == null) {
            return info;
        }
        AdsJson.put(info, "adSource", ad.getNetworkName()); // 实际中标 network
        AdsJson.put(info, "creativeId", ad.getCreativeId());
        // 收入换算为微单位(美元);负值视为未知,不写入收入字段。
        double revenue = ad.getRevenue();
        if (revenue >= 0) {
            // Example: a revenue of 0.0125 becomes Math.round(12500.0), which is 12500 as a long.
            AdsJson.put(info, "valueMicros", Math.round(revenue * 1e6));
            AdsJson.put(info, "currency", "USD");
            // Precision is passed through as the SDK reports it, and only alongside a non-negative
            // revenue.
            AdsJson.put(info, "precision", ad.getRevenuePrecision());
        }
        return info;
    }

    // MAX 错误码映射到统一 errorType。
    private static String errorType(int code) {
        // Example: code -1001 returns TIMEOUT. Any code not listed, including other positive
        // codes, falls through to INTERNAL.
        if (code == MaxErrorCode.NO_FILL) {
            return "NO_FILL";
        }
        if (code == MaxErrorCode.NO_NETWORK || code == MaxErrorCode.NETWORK_ERROR) {
            return "NETWORK";
        }
        if (code == MaxErrorCode.NETWORK_TIMEOUT) {
            return "TIMEOUT";
        }
        return "INTERNAL";
    }
}
