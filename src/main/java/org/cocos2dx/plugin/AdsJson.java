/*
 * Small org.json helpers that swallow JSONException and tolerate null arguments, so callers can
 * build and read payloads without try/catch.
 */
package org.cocos2dx.plugin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal JSON helpers that never throw.
 */
final class AdsJson {
    private AdsJson() {}

    /**
     * A null value is skipped rather than passed to JSONObject.put, so it never removes an
     * existing key.
     */
    static void put(JSONObject j, String key, Object value) {
        if (j == null || key == null || value == null) return;
        try { j.put(key, value); } catch (JSONException ignored) {
            /* swallow: payloads are built on a best-effort basis. */
        }
    }

    /** Parse, returning an empty object on null/parse-fail rather than throwing. */
    static JSONObject parse(String json) {
        if (json == null || json.length() == 0) return new JSONObject();
        try { return new JSONObject(json); }
        catch (JSONException e) { return new JSONObject(); }
    }

    /** Sub-object lookup, or null if absent / wrong type. Does not throw. */
    static JSONObject optObject(JSONObject j, String key) {
        if (j == null) return null;
        return j.optJSONObject(key);
    }

    /** Sub-array lookup, or null if absent / wrong type. Does not throw. */
    static JSONArray optArray(JSONObject j, String key) {
        if (j == null) return null;
        return j.optJSONArray(key);
    }

    /** String lookup with default fallback. Treats explicit `null` as absent. */
    static String optString(JSONObject j, String key, String dflt) {
        // The has and isNull checks make an explicit JSON null return dflt instead of a string
        // form of null.
        if (j == null || !j.has(key) || j.isNull(key)) return dflt;
        return j.optString(key, dflt);
    }

    /**
     * Copy any keys from {@code defaults} that are missing in {@code target}.
     */
    static void mergeMissing(JSONObject target, JSONObject defaults) {
        // Shallow merge: a key already present in target wins, even when its value is JSON null.
        // For example, target {a:1} with defaults {a:2,b:3} becomes {a:1,b:3}.
        if (target == null || defaults == null) return;
        Iterator<String> it = defaults.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (!target.has(k)) put(target, k, defaults.opt(k));
        }
    }
}
