/*
 * Base for one ad source per (adType, mediation, adUnit). AdsPlugin creates it once, sets
 * listener, then drives load, isReady, show and discard, while the subclass reports outcomes back
 * through the Listener callbacks.
 */
package org.cocos2dx.plugin;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Nguon quang cao cho 1 bo (adType, mediation, adUnit); bao su kien ve plugin qua Listener.
 */
abstract class AdsSource {

    interface Listener {
        void onSourceLoaded(AdsSource source, JSONObject detail, long latencyMs);

        void onSourceLoadFailed(AdsSource source, String errorCode, String errorType, long latencyMs);

        void onSourceShowFailed(AdsSource source, String errorCode, String errorType);

        void onSourceImpression(AdsSource source, JSONObject detail);

        void onSourcePaid(AdsSource source, JSONObject detail);

        void onSourceClick(AdsSource source);

        void onSourceEarned(AdsSource source, JSONObject detail);

        void onSourceClose(AdsSource source);
    }

    /**
     * These three fields form the plugin's map key, so the same triple always resolves to this
     * source.
     */
    final String adType;
    final String mediation; // admob / max
    final String adUnit;
    /**
     * Set by AdsPlugin before the first load call.
     */
    Listener listener;

    AdsSource(String adType, String mediation, String adUnit) {
        this.adType = adType;
        this.mediation = mediation;
        this.adUnit = adUnit;
    }

    /** Bat dau load. */
    abstract void load(Activity activity);

    /**
     * AdsPlugin checks this before show; a loaded source that reports false is discarded and its
     * Live freed.
     */
    abstract boolean isReady();

    /** Hien quang cao; ten placement va customData co the null. */
    abstract void show(Activity activity, String placement, String customData);

    /** Bao userId cho SDK. */
    void setUserId(String userId) {
    }

    abstract void destroy();

    /** Bo quang cao da load. */
    abstract void discard();
}
