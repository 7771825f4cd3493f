/*
 * Bridges the Cocos2d-x ads interface to the AdMob and AppLovin MAX SDKs and reports every step
 * back to script as a JSON envelope through AdsWrapper.onAdsResult. Public calls post their work
 * to the main-looper handler. There, init runs the consent flow first, then the requested SDKs,
 * and sends INIT_RESULT once; if the timeout sent it early, it is sent again when the late SDKs
 * finish. Each load is tracked as a Live record under the key adType|mediation|adUnit, with a
 * second map from loadId to that key. AdsSource callbacks become LOADED, LOAD_FAIL, CLOSE and
 * other events for that record. A persisted in-flight flag lets the launch after an interrupted
 * init skip SDK initialisation.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.google.android.gms.ads.AgeRestrictedTreatment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter Ads cho Cocos2d-x. Moi xu ly chay tren mMain handler (main thread), su kien
 * gui ve JS qua AdsWrapper.onAdsResult.
 */
public class AdsPlugin implements InterfaceAds {

    /**
     * Static fields are overwritten by each constructor call, so the latest instance and its
     * Activity are what the static LogD and all instance methods use.
     */
    private static AdsPlugin mAdapter = null;
    private static Activity mContext = null;
    /**
     * Gates LogD output and sets MAX verbose logging; it is changed by setDebugMode.
     */
    private static boolean bDebug = false;

    private static final String LOG_TAG = "CocosAdsPlugin";
    private static final String PREFS_NAME = "zps_ads";
    /**
     * Persisted flag that is true only while SDK init is running; if the process dies before
     * clearInflight, the next doInit still finds it true and enters safe mode.
     */
    private static final String KEY_INIT_INFLIGHT = "init_inflight";
    /**
     * Manifest meta-data name read by readMaxSdkKeyFromManifest; an absent or empty value fails
     * MAX with NO_SDK_KEY.
     */
    private static final String MANIFEST_MAX_SDK_KEY = "applovin.sdk.key";

    /**
     * Thoi gian cho toi da truoc khi gui INIT_RESULT. Het han thi gui ket qua, phan init
     * con lai van chay tiep.
     */
    private static final long INIT_TIMEOUT_MS = 10000;

    public AdsPlugin(Context context) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        mContext = (Activity) context;
        mAdapter = this;
    }

    // --- vong doi 1 lan load ---

    /** Trang thai 1 lan load, gan voi loadId. */
    private static final class Live {
        /**
         * loadId is the caller's handle, and key ties the record to its AdsSource in mSources.
         */
        final String loadId;
        final String key;
        /**
         * Set by onSourceLoaded; while it is false, doShow refuses and doDestroy only flags the
         * record instead of releasing it.
         */
        boolean loaded = false;
        /** destroy() goi khi dang load: ket qua load se bi huy. */
        boolean abandoned = false;
        /** placement cua lan show hien tai, gui kem trong cac su kien sau do. */
        JSONObject placement = null;

        Live(String loadId, String key) {
            this.loadId = loadId;
            this.key = key;
        }
    }

    /**
     * Every public entry point posts to this main-looper handler, so their work runs on the main
     * thread in call order.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    // --- trang thai toan cuc ---
    private final Map<String, AdsSource> mSources = new HashMap<String, AdsSource>(); // key -> source
    /**
     * Holds at most one Live per key: a second load for the same key while one is present is
     * rejected with BUSY. Sources in mSources outlive their Live and are reused.
     */
    private final Map<String, Live> mLiveByKey = new HashMap<String, Live>();
    /**
     * Reverse index from loadId to key, so show and destroy, which only receive a loadId, can find
     * the Live; clearLive keeps it in step with mLiveByKey.
     */
    private final Map<String, String> mKeyByLoadId = new HashMap<String, String>();
    /** Live da show theo key, dung cho PAID (co the den sau CLOSE). */
    private final Map<String, Live> mShownByKey = new HashMap<String, Live>();

    /**
     * Volatile so that setUserId's write is seen by later doLoad and initMax calls without waiting
     * for the posted runnable.
     */
    private volatile String mUserId = null;
    /**
     * Taken from the init options; it selects the TEEN age treatment for AdMob and is passed to
     * AdsConsent.start.
     */
    private volatile boolean mUnderAge = false;

    // --- trang thai khoi tao ---
    private final AtomicBoolean mInitStarted = new AtomicBoolean(false);
    /**
     * Guards the single INIT_RESULT send shared by the timeout runnable and finishInit; once it is
     * true, later results are emitted directly.
     */
    private final AtomicBoolean mInitResultSent = new AtomicBoolean(false);
    /** elapsedRealtime() luc bat dau init: goc thoi gian cho elapsedMs trong emitStep. */
    private long mInitStartedAt = 0;
    /** mediation -> "ok" / "fail:reason", gom lai de gui trong INIT_RESULT. */
    private final Map<String, String> mMediationStatus = new LinkedHashMap<String, String>();
    /** Mediation dang cho callback khoi tao. */
    private final Set<String> mPendingMediations = new HashSet<String>();
    /**
     * Holds the mediations requested in the init options; because it is a set, duplicate names in
     * the array collapse to one.
     */
    private final Set<String> mWantedMediations = new HashSet<String>();
    /** Nhan su kien tu moi AdsSource va dich sang vong doi Live. */
    private final AdsSource.Listener mSourceListener = new AdsSource.Listener() {

        // A result for a key with no Live, because it was dropped or cleared, is discarded so no
        // loaded ad stays untracked.
        public void onSourceLoaded(AdsSource src, JSONObject info, long latencyMs) {
            Live live = mLiveByKey.get(keyOf(src));
            if (live == null) {
                // Khong con Live: bo quang cao vua load.
                src.discard();
                return;
            }
            live.loaded = true;
            JSONObject data = baseData(src, live, info);
            AdsJson.put(data, "latencyMs", latencyMs);
            // An abandoned load still reports LOADED, with abandoned=true, after the ad is
            // discarded and the Live freed, so script learns the outcome of its loadId.
            if (live.abandoned) {
                // Da destroy khi dang load: huy quang cao va bao abandoned=true.
                src.discard();
                clearLive(live);
                AdsJson.put(data, "abandoned", true);
            }
            emit("LOADED", data);
        }

        public void onSourceLoadFailed(AdsSource src, String code, String type, long latencyMs) {
            Live live = mLiveByKey.get(keyOf(src));
            if (live == null) return;
            JSONObject data = baseData(src, live, null);
            AdsJson.put(data, "errorCode", code);
            AdsJson.put(data, "errorType", type);
            AdsJson.put(data, "latencyMs", latencyMs);
            if (live.abandoned) {
                AdsJson.put(data, "abandoned", true);
            }
            // A failed load always frees its Live, so the key can be loaded again.
            clearLive(live);
            emit("LOAD_FAIL", data);
        }

        public void onSourceImpression(AdsSource src, JSONObject detail) {
            emitForSource("IMPRESSION", src, detail);
        }

        public void onSourcePaid(AdsSource src, JSONObject detail) {
            // PAID co the den sau CLOSE: tim Live trong mShownByKey.
            String key = keyOf(src);
            // Unlike the other events, this looks in mShownByKey, which is not cleared on CLOSE.
            // When nothing was shown, baseData gets a null Live, and the event carries a null
            // loadId and no placement.
            Live live = mShownByKey.get(key);
            if (live == null) {
                Log.w(LOG_TAG, "Ads::PAID ve ma khong tim thay lan show nao cua " + key);
            }
            JSONObject data = baseData(src, live, detail);
            Log.i(LOG_TAG, "Ads::PAID " + data);
            emit("PAID", data);
        }

        public void onSourceClick(AdsSource src) {
            emitForSource("CLICK", src, null);
        }

        public void onSourceEarned(AdsSource src, JSONObject detail) {
            emitForSource("EARNED", src, detail);
        }

        public void onSourceClose(AdsSource src) {
            Live live = mLiveByKey.get(keyOf(src));
            if (live == null) return;
            // The event data is built before the Live is freed, so it still carries loadId and
            // placement; afterwards the key is free for the next load.
            JSONObject data = baseData(src, live, null);
            clearLive(live);
            emit("CLOSE", data);
        }

        public void onSourceShowFailed(AdsSource src, String code, String type) {
            Live live = mLiveByKey.get(keyOf(src));
            if (live == null) return;
            // Same order as CLOSE: data first, then the Live is freed so the key can load again.
            JSONObject data = baseData(src, live, null);
            AdsJson.put(data, "errorCode", code);
            AdsJson.put(data, "errorType", type);
            clearLive(live);
            emit("SHOW_FAIL", data);
        }
    };

    // --- API goi tu JS ---

    public void init(final String optsJson) {
        mMain.post(new Runnable() {
            public void run() {
                doInit(optsJson);
            }
        });
    }

    public void setUserId(final String userId) {
        // Stored first so that sources created later receive it in doLoad; sources that already
        // exist are updated on the main thread.
        mUserId = userId;
        mMain.post(new Runnable() {
            public void run() {
                for (AdsSource source : mSources.values()) {
                    source.setUserId(userId);
                }
            }
        });
    }

    /**
     * Answered directly on the calling thread, unlike the other entry points.
     */
    public boolean privacyOptionsRequired() {
        return AdsConsent.privacyOptionsRequired();
    }

    public void resetPrivacyOptions() {
        mMain.post(new Runnable() {
            public void run() {
                AdsConsent.showPrivacyOptionsForm(mContext);
            }
        });
    }

    public void load(final String payloadJson) {
        mMain.post(new Runnable() {
            public void run() {
                doLoad(AdsJson.parse(payloadJson));
            }
        });
    }

    public void show(final String payloadJson) {
        mMain.post(new Runnable() {
            public void run() {
                doShow(AdsJson.parse(payloadJson));
            }
        });
    }

    public void destroy(final String loadId) {
        mMain.post(new Runnable() {
            public void run() {
                doDestroy(loadId);
            }
        });
    }

    public void showMediationDebugger() {
        mMain.post(new Runnable() {
            public void run() {
                // The debugger opens only once MAX has finished initialising; otherwise the call
                // only logs.
                if (AppLovinSdk.getInstance(mContext).isInitialized()) {
                    AppLovinSdk.getInstance(mContext).showMediationDebugger();
                } else {
                    LogD("showMediationDebugger: MAX chua init");
                }
            }
        });
    }

    public void resetConsentForDebug() {
        mMain.post(new Runnable() {
            public void run() {
                AdsConsent.reset(mContext);
            }
        });
    }

    private void doInit(String optsJson) {
        JSONObject opts = AdsJson.parse(optsJson);
        // Read on every call, including repeats, before the once-only guard.
        mUnderAge = opts.optBoolean("underAge", false);
        // Huy moi quang cao dang song truoc khi init lai.
        dropAllAds();

        if (!mInitStarted.compareAndSet(false, true)) {
            // Chi khoi tao 1 lan; goi lai thi gui lai INIT_RESULT neu da co.
            if (mInitResultSent.get()) emit("INIT_RESULT", buildInitResult());
            return;
        }
        // Baseline for elapsedMs in every emitStep that follows.
        mInitStartedAt = SystemClock.elapsedRealtime();

        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_INIT_INFLIGHT, false)) {
            // Lan init truoc chua xong (co the da crash): bo qua init SDK, chi gui ket qua.
            prefs.edit().putBoolean(KEY_INIT_INFLIGHT, false).commit();
            // Clearing the flag means only the launch right after an interrupted init runs in safe
            // mode; mInitStarted stays true, so later init calls only re-send INIT_RESULT.
            emitStep("SAFE_MODE", null, null);
            sendInitResultOnce();
            return;
        }
        // Commit, khong apply: co duoc ghi ngay truoc khi init SDK.
        prefs.edit().putBoolean(KEY_INIT_INFLIGHT, true).commit();
        emitStep("INIT_START", null, null);

        // Filled before consent runs, because initMediations reads it only after onUmpDone.
        mWantedMediations.clear();
        for (String mediation : stringList(opts.optJSONArray("mediations"))) {
            mWantedMediations.add(mediation);
        }

        // If no result has gone out within INIT_TIMEOUT_MS, the flag is cleared and whatever
        // mMediationStatus holds is sent; SDKs that finish later cause a second INIT_RESULT
        // through finishInit.
        mMain.postDelayed(new Runnable() {
            public void run() {
                if (mInitResultSent.get()) return;
                clearInflight();
                emitStep("INIT_TIMEOUT", null, null);
                sendInitResultOnce();
            }
        }, INIT_TIMEOUT_MS);

        List<String> testDevices = stringList(opts.optJSONArray("umpTestDevices"));
        // SDK init waits for the consent flow, and only onUmpDone moves on to initMediations.
        AdsConsent.start(mContext, mUnderAge, testDevices, new AdsConsent.Listener() {
            public void onUmpUpdate(boolean ok, String errorCode) {
                emitStep(ok ? "UMP_UPDATE_OK" : "UMP_UPDATE_FAIL", null, errorCode);
            }

            public void onUmpFormShown() {
                emitStep("UMP_FORM_SHOWN", null, null);
            }

            public void onUmpDone() {
                emitStep("UMP_DONE", null, null);
                initMediations();
            }
        });
    }

    /** Chi init SDK neu consent cho phep. */
    private void initMediations() {
        // Without consent no SDK is initialised, and the result carries an empty mediations map.
        if (!AdsConsent.canRequestAds()) {
            LogD("canRequestAds = false, bo qua init SDK");
            finishInit();
            return;
        }
        // Mediation khong ho tro thi bao loi ngay.
        for (String mediation : new ArrayList<String>(mWantedMediations)) {
            if (!"admob".equals(mediation) && !"max".equals(mediation)) {
                mWantedMediations.remove(mediation);
                failMediation(mediation, "UNKNOWN_MEDIATION");
            }
        }
        if (mWantedMediations.isEmpty()) {
            finishInit();
            return;
        }
        // Pending is filled before either init starts. A callback that fires at once therefore
        // removes only its own name and cannot empty the set while the other mediation is still
        // due.
        mPendingMediations.addAll(mWantedMediations);
        if (mWantedMediations.contains("admob")) initAdmob();
        if (mWantedMediations.contains("max")) initMax();
    }

    private void initAdmob() {
        try {
            // The age treatment is set before MobileAds.initialize; if setting it fails, the
            // failure is only logged and AdMob is not failed.
            applyAgeTreatment();

            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                public void onInitializationComplete(InitializationStatus status) {
                    mMediationStatus.put("admob", "ok");
                    emitStep("SDK_INIT_OK", "admob", null);
                    mediationDone("admob");
                }
            });
        } catch (Throwable t) {
            // Any throw counts as a failed AdMob init, with the exception's simple class name as
            // the code, so the pending set still drains.
            failMediation("admob", t.getClass().getSimpleName());
        }
    }

    private void applyAgeTreatment() {
        try {
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setAgeRestrictedTreatment(mUnderAge
                            ? AgeRestrictedTreatment.TEEN
                            : AgeRestrictedTreatment.UNSPECIFIED)
                    .build());
        } catch (Throwable t) {
            LogD("khong dat duoc AgeRestrictedTreatment: " + t);
        }
    }

    private void initMax() {
        String sdkKey = readMaxSdkKeyFromManifest();
        // A null or empty key fails MAX before the SDK is touched.
        if (sdkKey == null || sdkKey.length() == 0) {
            failMediation("max", "NO_SDK_KEY");
            return;
        }
        try {
            AppLovinSdk sdk = AppLovinSdk.getInstance(mContext);
            // Verbose logging and any known userId are applied before initialize is called.
            sdk.getSettings().setVerboseLogging(bDebug);
            if (mUserId != null) {
                sdk.getSettings().setUserIdentifier(mUserId);
            }
            sdk.initialize(AppLovinSdkInitializationConfiguration.builder(sdkKey)
                    .setMediationProvider("max").build(),
                    new AppLovinSdk.SdkInitializationListener() {
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                            mMediationStatus.put("max", "ok");
                            emitStep("SDK_INIT_OK", "max", null);
                            mediationDone("max");
                        }
                    });
        } catch (Throwable t) {
            failMediation("max", t.getClass().getSimpleName());
        }
    }

    /**
     * Records fail:code and reports SDK_INIT_FAIL, then counts the mediation as done, just as a
     * success does.
     */
    private void failMediation(String mediation, String code) {
        mMediationStatus.put(mediation, "fail:" + code);
        emitStep("SDK_INIT_FAIL", mediation, code);
        mediationDone(mediation);
    }

    private void mediationDone(String mediation) {
        // Ignores names that are not pending, so a second callback for the same mediation cannot
        // finish init twice.
        if (!mPendingMediations.remove(mediation)) return;
        if (mPendingMediations.isEmpty()) {
            finishInit();
        }
    }

    private void finishInit() {
        // Clears the in-flight flag, because SDK init has ended either way.
        clearInflight();
        emitStep("INIT_DONE", null, null);
        if (mInitResultSent.get()) {
            // Timeout da bao roi: SDK init xong sau han -> gui lai ket qua moi nhat.
            emit("INIT_RESULT", buildInitResult());
        } else {
            sendInitResultOnce();
        }
    }

    private void clearInflight() {
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_INIT_INFLIGHT, false).commit();
    }

    /** Gui INIT_RESULT dung 1 lan. */
    private void sendInitResultOnce() {
        // compareAndSet makes the first caller, either the timeout or finishInit, the only sender.
        if (!mInitResultSent.compareAndSet(false, true)) return;
        emit("INIT_RESULT", buildInitResult());
    }

    private JSONObject buildInitResult() {
        JSONObject data = new JSONObject();
        // Read at send time, so a re-sent result reflects the current consent state.
        AdsJson.put(data, "canRequestAds", AdsConsent.canRequestAds());

        JSONObject mediations = new JSONObject();
        // The LinkedHashMap keeps mediations in the order their outcomes arrived.
        for (Map.Entry<String, String> e : mMediationStatus.entrySet()) {
            AdsJson.put(mediations, e.getKey(), e.getValue());
        }
        AdsJson.put(data, "mediations", mediations);

        AdsJson.put(data, "libVersion", getPluginVersion());
        JSONObject sdkVersions = new JSONObject();
        // Both SDK versions are always reported, even for mediations that were not requested.
        AdsJson.put(sdkVersions, "admob", MobileAds.getVersion().toString());
        AdsJson.put(sdkVersions, "max", AppLovinSdk.VERSION);
        AdsJson.put(data, "sdkVersions", sdkVersions);
        return data;
    }

    // --- load / show / destroy ---

    /** Key cua 1 nguon: adType|mediation|adUnit. */
    private static String keyOf(String adType, String mediation, String adUnit) {
        // Example: adType A, mediation max and adUnit U give A|max|U, so the same triple always
        // maps to the same source and Live slot.
        return adType + "|" + mediation + "|" + adUnit;
    }

    private static String keyOf(AdsSource src) {
        return keyOf(src.adType, src.mediation, src.adUnit);
    }

    private void doLoad(JSONObject payload) {
        String loadId = AdsJson.optString(payload, "loadId", "");
        String adType = AdsJson.optString(payload, "adType", "");
        String mediation = AdsJson.optString(payload, "mediation", "");
        String adUnit = AdsJson.optString(payload, "adUnit", "");
        // adType and mediation may be empty here; an unknown mediation is rejected below, when
        // createSource returns null.
        if (loadId.length() == 0 || adUnit.length() == 0) {
            LogD("load thieu loadId hoac adUnit, bo qua");
            return;
        }
        String key = keyOf(adType, mediation, adUnit);
        if (mLiveByKey.containsKey(key)) {
            // Da co 1 lan load dang song cho key nay.
            emitReject("LOAD_FAIL", loadId, adType, mediation, adUnit, "BUSY", "BUSY");
            return;
        }
        // A source is created once per key and reused across loads; the listener and the current
        // userId are attached only when it is created.
        AdsSource source = mSources.get(key);
        if (source == null) {
            source = createSource(adType, mediation, adUnit);
            if (source == null) {
                emitReject("LOAD_FAIL", loadId, adType, mediation, adUnit, "UNKNOWN_MEDIATION", "INTERNAL");
                return;
            }
            source.listener = mSourceListener;
            if (mUserId != null) {
                source.setUserId(mUserId);
            }
            mSources.put(key, source);
        }

        // The Live is registered and REQUEST is emitted before source.load, so a callback that
        // fires during load finds the record.
        Live live = new Live(loadId, key);
        mLiveByKey.put(key, live);
        mKeyByLoadId.put(loadId, key);
        emit("REQUEST", baseData(source, live, null));
        source.load(mContext);
    }

    private void doShow(JSONObject payload) {
        String loadId = AdsJson.optString(payload, "loadId", "");
        Live live = liveOfLoadId(loadId);
        AdsSource source = live != null ? mSources.get(live.key) : null;
        // Show needs a present, loaded, non-abandoned record and a ready source. Any miss is
        // reported as SHOW_FAIL NOT_READY, with whatever identifiers are known.
        if (live == null || !live.loaded || live.abandoned || source == null || !source.isReady()) {
            if (live != null && live.loaded && source != null && !source.isReady()) {
                // Quang cao da load nhung khong con ready: bo Live.
                source.discard();
                clearLive(live);
            }
            emitReject("SHOW_FAIL", loadId, live != null && source != null ? source.adType : null,
                    source != null ? source.mediation : null, source != null ? source.adUnit : null,
                    "NOT_READY", "NOT_READY");
            return;
        }

        // Stored on the Live so that later IMPRESSION, CLICK, EARNED, CLOSE and PAID events carry
        // it through baseData.
        live.placement = payload.optJSONObject("placement");
        JSONObject ssv = payload.optJSONObject("ssv");
        String customData = ssv != null ? AdsJson.optString(ssv, "customData", null) : null;
        // placementName is passed to source.show as its placement argument; it is null when there
        // is no placement or no name.
        String placementName = live.placement != null ? AdsJson.optString(live.placement, "name", null) : null;

        // Ghi Live vao mShownByKey truoc khi show: PAID den sau CLOSE van tim duoc Live.
        mShownByKey.put(live.key, live);
        source.show(mContext, placementName, customData);
    }

    private void doDestroy(String loadId) {
        // For an unknown loadId, only a stray mapping is removed.
        Live live = liveOfLoadId(loadId);
        if (live == null) {
            mKeyByLoadId.remove(loadId);
            return;
        }
        AdsSource source = mSources.get(live.key);
        // A loaded ad is released now. An unfinished load is only flagged, so the key stays BUSY
        // until the load callback clears it.
        if (live.loaded) {
            if (source != null) source.discard();
            clearLive(live);
        } else {
            // Van dang load: giu Live, ket qua load se duoc huy trong listener.
            live.abandoned = true;
        }
    }

    private Live liveOfLoadId(String loadId) {
        if (loadId == null) return null;
        String key = mKeyByLoadId.get(loadId);
        if (key == null) return null;
        Live live = mLiveByKey.get(key);
        // Returns the Live only when the key's current record still carries this loadId; otherwise
        // it returns null.
        return live != null && live.loadId.equals(loadId) ? live : null;
    }

    /**
     * Removes both index entries but leaves the source in mSources and any mShownByKey entry, so
     * PAID can still be matched.
     */
    private void clearLive(Live live) {
        mLiveByKey.remove(live.key);
        mKeyByLoadId.remove(live.loadId);
    }

    /** Huy moi Live dang song (goi khi init). */
    private void dropAllAds() {
        // Discards every tracked ad. In-flight loads also lose their Live, so their later
        // callbacks find nothing and discard the result.
        for (Live live : new ArrayList<Live>(mLiveByKey.values())) {
            AdsSource source = mSources.get(live.key);
            if (source != null) source.discard();
        }
        mLiveByKey.clear();
        mKeyByLoadId.clear();
    }

    /**
     * Only admob and max are supported; null signals an unknown mediation to doLoad.
     */
    private AdsSource createSource(String adType, String mediation, String adUnit) {
        if ("admob".equals(mediation)) return new AdmobSource(adType, adUnit);
        if ("max".equals(mediation)) return new MaxSource(mContext, adType, adUnit);
        return null;
    }

    /**
     * The base fields come from the source and the Live, and a null Live gives a null loadId;
     * extra is merged last through AdsJson.mergeMissing.
     */
    private JSONObject baseData(AdsSource src, Live live, JSONObject extra) {
        JSONObject data = new JSONObject();
        AdsJson.put(data, "loadId", live != null ? live.loadId : null);
        AdsJson.put(data, "adType", src.adType);
        AdsJson.put(data, "mediation", src.mediation);
        AdsJson.put(data, "adUnit", src.adUnit);
        if (live != null && live.placement != null) {
            AdsJson.put(data, "placement", live.placement);
        }
        AdsJson.mergeMissing(data, extra);
        return data;
    }

    /**
     * Events for a key without a Live are dropped silently.
     */
    private void emitForSource(String event, AdsSource src, JSONObject extra) {
        Live live = mLiveByKey.get(keyOf(src));
        if (live == null) return;
        emit(event, baseData(src, live, extra));
    }

    /** Su kien buoc khoi tao (khong gan voi Live): INIT_START, UMP_*, SDK_INIT_*, INIT_DONE, ... */
    private void emitStep(String event, String mediation, String code) {
        JSONObject data = new JSONObject();
        // Before init starts, mInitStartedAt is 0, so elapsedMs is then the time since boot.
        AdsJson.put(data, "elapsedMs", SystemClock.elapsedRealtime() - mInitStartedAt);
        AdsJson.put(data, "mediation", mediation);
        AdsJson.put(data, "errorCode", code);
        emit(event, data);
    }

    private void emitReject(String event, String loadId, String adType, String mediation, String adUnit, String code, String type) {
        JSONObject data = new JSONObject();
        AdsJson.put(data, "loadId", loadId);
        AdsJson.put(data, "adType", adType);
        AdsJson.put(data, "mediation", mediation);
        AdsJson.put(data, "adUnit", adUnit);
        AdsJson.put(data, "errorCode", code);
        AdsJson.put(data, "errorType", type);
        emit(event, data);
    }

    /** Gui su kien ve JS qua AdsWrapper.onAdsResult(this, code, json). */
    private void emit(String event, JSONObject data) {
        JSONObject envelope = new JSONObject();
        AdsJson.put(envelope, "event", event);
        // The envelope is {event, data}, with an empty object when data is null; the numeric code
        // comes from AdsEvent.codeOf.
        AdsJson.put(envelope, "data", data != null ? data : new JSONObject());
        LogD(event + " " + envelope);
        AdsWrapper.onAdsResult(this, AdsEvent.codeOf(event), envelope.toString());
    }

    private String readMaxSdkKeyFromManifest() {
        try {
            // Any lookup failure is logged and treated as no key.
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(MANIFEST_MAX_SDK_KEY);
            }
        } catch (Exception e) {
            LogE("Khong doc duoc " + MANIFEST_MAX_SDK_KEY + " trong manifest", e);
        }
        return null;
    }

    private static List<String> stringList(JSONArray array) {
        List<String> out = new ArrayList<String>();
        if (array == null) return out;
        for (int i = 0; i < array.length(); i++) {
            // Null and empty entries are skipped, and a null array yields an empty list.
            String value = array.optString(i, null);
            if (value != null && value.length() > 0) out.add(value);
        }
        return out;
    }

    // --- InterfaceAds: cac ham cu, tinh nang di qua init/load/show ---

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        LogD("configDeveloperInfo khong dung nua, goi init(opts) thay the");
    }

    @Override
    public void showAds(Hashtable<String, String> info, int pos) {
        LogD("showAds khong dung nua, goi show(payload) thay the");
    }

    @Override
    public void hideAds(Hashtable<String, String> info) {
    }

    @Override
    public void queryPoints() {
    }

    @Override
    public void spendPoints(int points) {
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Applied to MAX at once; failures are ignored, since initMax also reads bDebug.
        bDebug = debug;
        try {
            AppLovinSdk.getInstance(mContext).getSettings().setVerboseLogging(debug);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public String getSDKVersion() {
        // Format is the AdMob version, a slash, then the MAX version.
        return MobileAds.getVersion().toString() + " / " + AppLovinSdk.VERSION;
    }

    @Override
    public String getPluginVersion() {
        return "2.0.0";
    }

    protected static void LogD(String msg) {
        // Debug logs appear only when bDebug is set, while LogE always logs.
        if (bDebug) {
            Log.d(LOG_TAG, "Ads::" + msg);
        }
    }

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
    }
}
