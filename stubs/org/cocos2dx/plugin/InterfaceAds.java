/*
 * Stand-in for the game's Cocos2d-x plug-in framework (plugin-x), which loads this plug-in: the
 * ads interface, with just the methods that AdsPlugin overrides.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void showAds(Hashtable<String, String> info, int pos);

    void hideAds(Hashtable<String, String> info);

    void queryPoints();

    void spendPoints(int points);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();
}
