/*
 * Stand-in for the game's Cocos2d-x plug-in framework (plugin-x): where the game's script would
 * receive a custom log event, this hands it on as one log line.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class PlatformWrapper {
    public static final String TAG = "PlatformWrapper";

    public static void sendLogCustomNotify(String event, String data) {
        Log.i(TAG, event + " " + data);
    }
}
