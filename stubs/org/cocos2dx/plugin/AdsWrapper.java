/*
 * Stand-in for the game's Cocos2d-x plug-in framework (plugin-x): where the game's script would
 * receive an ads result, this hands it on as one log line.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
    public static final String TAG = "AdsWrapper";

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i(TAG, adapter.getClass().getName() + " " + code + " " + msg);
    }
}
