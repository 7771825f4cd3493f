/*
 * Drives AdsPlugin on a Robolectric activity and checks its answers by reading them back from the
 * log under AdsWrapper's tag. Each answer line holds the plug-in class name, a numeric event code
 * and a JSON body, which events() parses into objects with the code added. Calls queue work on the
 * main looper, so each step runs idle() before reading the log. Tests that need a working plug-in
 * call initBoth() first, which supplies the MAX key, initialises both mediations and clears the
 * log.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ads jobs, through AdsPlugin as the game creates it and the answers that reach AdsWrapper. */
@RunWith(RobolectricTestRunner.class)
public class AdsPluginTest {
    /**
     * Init config naming both mediations in order, admob first, plus one UMP test device.
     */
    private static final String BOTH = "{\"mediations\":[\"admob\",\"max\"],\"umpTestDevices\":[\"DEV\"]}";
    private Activity activity;
    private AdsPlugin plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new AdsPlugin(activity);
        // Debug mode off keeps the "CocosAdsPlugin" showAds log line away, which
        // olderInterfaceCallsAnswer relies on.
        plugin.setDebugMode(false);
    }

    /** The app's MAX key, as the game's manifest gives it. */
    private void giveMaxKey() {
        Bundle meta = new Bundle();
        meta.putString("applovin.sdk.key", "KEY");
        // Puts the key into the package's manifest metadata; without it MAX init fails with
        // NO_SDK_KEY.
        shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, which is where the plug-in's answers
        // are logged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every answer so far as {"event", "data", "code"}. */
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdsWrapper.TAG)) {
            // A limit of 3 keeps the JSON body whole even when it holds spaces, e.g.
            // "org.cocos2dx.plugin.AdsPlugin 5 {...}" splits into class, code and body.
            String[] parts = item.msg.split(" ", 3);
            assertEquals(AdsPlugin.class.getName(), parts[0]);
            JSONObject event = new JSONObject(parts[2]);
            event.put("code", Integer.parseInt(parts[1]));
            out.add(event);
        }
        return out;
    }

    private static List<String> names() throws Exception {
        List<String> out = new ArrayList<String>();
        for (JSONObject e : events()) out.add(e.getString("event"));
        return out;
    }

    private static JSONObject last(String name) throws Exception {
        JSONObject found = null;
        for (JSONObject e : events()) if (e.getString("event").equals(name)) found = e;
        // Returns the data of the latest event with that name, or null when none was logged.
        return found == null ? null : found.getJSONObject("data");
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
        return false;
    }

    private void initBoth() {
        giveMaxKey();
        plugin.init(BOTH);
        idle();
        // Clearing the log leaves only the events of the test's own later calls.
        ShadowLog.clear();
    }

    /**
     * Builds a load request whose ad unit is "unit-" plus the ad type, e.g. load("i1", "inter",
     * "admob") gives ad unit "unit-inter".
     */
    private static String load(String loadId, String adType, String mediation) {
        return "{\"loadId\":\"" + loadId + "\",\"adType\":\"" + adType + "\",\"mediation\":\""
                + mediation + "\",\"adUnit\":\"unit-" + adType + "\"}";
    }

    @Test
    public void initRunsConsentThenBothSdksAndSendsTheResult() throws Exception {
        giveMaxKey();
        plugin.init(BOTH);
        idle();
        List<String> names = names();
        // Consent runs first and finishes before either SDK starts.
        assertEquals("[INIT_START, UMP_UPDATE_OK, UMP_FORM_SHOWN, UMP_DONE]", names.subList(0, 4).toString());
        assertEquals("[SDK_INIT_OK, SDK_INIT_OK]", names.subList(4, 6).toString());
        // The first SDK_INIT_OK belongs to admob, so SDKs start in the order the config lists
        // them.
        assertEquals("admob", events().get(4).getJSONObject("data").getString("mediation"));
        assertEquals("[INIT_DONE, INIT_RESULT]", names.subList(6, 8).toString());
        assertEquals(8, names.size());
        JSONObject result = last("INIT_RESULT");
        assertTrue(result.getBoolean("canRequestAds"));
        assertEquals("ok", result.getJSONObject("mediations").getString("admob"));
        assertEquals("ok", result.getJSONObject("mediations").getString("max"));
        assertEquals("2.0.0", result.getString("libVersion"));
        assertEquals(AppLovinSdk.VERSION, result.getJSONObject("sdkVersions").getString("max"));
        // A repeated init sends the result again, and nothing else.
        ShadowLog.clear();
        // A second init on an initialised plug-in only repeats INIT_RESULT.
        plugin.init(BOTH);
        idle();
        assertEquals(List.of("INIT_RESULT"), names());
    }

    @Test
    public void initFailsUnknownMediationAndMaxWithoutKey() throws Exception {
        // No manifest key here and no test device, and the consent form is not shown.
        plugin.init("{\"mediations\":[\"max\",\"other\"]}");
        idle();
        assertFalse(names().contains("UMP_FORM_SHOWN"));
        JSONObject mediations = last("INIT_RESULT").getJSONObject("mediations");
        assertEquals("fail:UNKNOWN_MEDIATION", mediations.getString("other"));
        assertEquals("fail:NO_SDK_KEY", mediations.getString("max"));
        assertEquals("NO_SDK_KEY", last("SDK_INIT_FAIL").getString("errorCode"));
    }

    @Test
    public void anUnfinishedInitLeadsToSafeMode() throws Exception {
        // Marks an init as still running from an earlier launch, which makes the next init skip
        // every mediation.
        activity.getSharedPreferences("zps_ads", Context.MODE_PRIVATE).edit()
                .putBoolean("init_inflight", true).commit();
        plugin.init(BOTH);
        idle();
        assertEquals(List.of("SAFE_MODE", "INIT_RESULT"), names());
        assertEquals(0, last("INIT_RESULT").getJSONObject("mediations").length());
    }

    @Test
    public void rewardedAdLoadsShowsAndCarriesThePlacement() throws Exception {
        initBoth();
        for (String mediation : new String[] {"admob", "max"}) {
            ShadowLog.clear();
            plugin.load(load("r-" + mediation, "rewarded", mediation));
            idle();
            // Clearing the log at the loop's start makes each mediation's run begin with only its
            // own events.
            assertEquals(List.of("REQUEST", "LOADED"), names());
            JSONObject loaded = last("LOADED");
            assertEquals("r-" + mediation, loaded.getString("loadId"));
            assertTrue(loaded.has("latencyMs") && loaded.has("adSource"));
            // The code field in the log line equals AdsEvent.codeOf for the event's name.
            assertEquals(AdsEvent.codeOf("LOADED"), events().get(1).getInt("code"));

            plugin.show("{\"loadId\":\"r-" + mediation + "\",\"placement\":{\"name\":\"shop\"},"
                    + "\"ssv\":{\"customData\":\"cd\"}}");
            idle();
            assertEquals(List.of("REQUEST", "LOADED", "IMPRESSION", "PAID", "EARNED", "CLOSE"), names());
            // Entries 2 to 5 are IMPRESSION, PAID, EARNED and CLOSE, and each one carries the
            // placement given at show time.
            for (JSONObject e : events().subList(2, 6)) {
                assertEquals("shop", e.getJSONObject("data").getJSONObject("placement").getString("name"));
            }
            JSONObject paid = last("PAID");
            assertTrue(paid.has("valueMicros") && paid.has("currency") && paid.has("precision"));
            assertEquals(1, last("EARNED").getInt("rewardAmount"));
            // The ad was used up: showing it again is refused.
            plugin.show("{\"loadId\":\"r-" + mediation + "\"}");
            idle();
            assertEquals("NOT_READY", last("SHOW_FAIL").getString("errorCode"));
        }
    }

    @Test
    public void interstitialShowsWithoutReward() throws Exception {
        initBoth();
        // An interstitial gives the same sequence as a rewarded ad but without EARNED.
        plugin.load(load("i1", "inter", "admob"));
        idle();
        plugin.show("{\"loadId\":\"i1\"}");
        idle();
        assertEquals(List.of("REQUEST", "LOADED", "IMPRESSION", "PAID", "CLOSE"), names());
    }

    @Test
    public void loadIsRefusedWhileBusyForUnknownMediationAndBeforeInit() throws Exception {
        // Nothing is initialised yet, so these loads show how refusals are ordered.
        plugin.load(load("a", "inter", "admob"));
        plugin.load(load("b", "inter", "admob"));
        plugin.load(load("c", "inter", "other"));
        plugin.load(load("d", "rewarded", "max"));
        plugin.load("{\"adType\":\"inter\",\"mediation\":\"admob\",\"adUnit\":\"u\"}");
        idle();
        List<JSONObject> fails = new ArrayList<JSONObject>();
        for (JSONObject e : events()) if (e.getString("event").equals("LOAD_FAIL")) fails.add(e.getJSONObject("data"));
        assertEquals(4, fails.size());
        // "b" fails at once with BUSY because "a" with the same type and mediation is still
        // pending; "c" fails at once for its mediation; "a" and "d" fail INTERNAL only when the
        // queued work runs, since no SDK was initialised. The request without a loadId gets no
        // LOAD_FAIL, giving 4 failures for 5 calls.
        assertEquals("b BUSY", fails.get(0).getString("loadId") + " " + fails.get(0).getString("errorType"));
        assertEquals("c UNKNOWN_MEDIATION", fails.get(1).getString("loadId") + " " + fails.get(1).getString("errorCode"));
        assertEquals("a INTERNAL", fails.get(2).getString("loadId") + " " + fails.get(2).getString("errorType"));
        assertEquals("d INTERNAL", fails.get(3).getString("loadId") + " " + fails.get(3).getString("errorType"));
        // After a failure the key is free again.
        plugin.load(load("e", "inter", "admob"));
        idle();
        // REQUEST for "e" shows the slot held by "a" was released by its failure.
        assertEquals("e", last("REQUEST").getString("loadId"));
    }

    @Test
    public void destroyDropsALoadedAdAndAbandonsARunningLoad() throws Exception {
        initBoth();
        plugin.load(load("x", "inter", "max"));
        idle();
        // Destroying a loaded ad makes its show fail just like a loadId that was never loaded,
        // each with NOT_READY.
        plugin.destroy("x");
        plugin.show("{\"loadId\":\"x\"}");
        plugin.show("{\"loadId\":\"unknown\"}");
        idle();
        assertEquals(List.of("REQUEST", "LOADED", "SHOW_FAIL", "SHOW_FAIL"), names());
        assertEquals("NOT_READY", last("SHOW_FAIL").getString("errorType"));

        ShadowLog.clear();
        plugin.load(load("y", "inter", "max"));
        plugin.destroy("y");
        idle();
        // A load destroyed before it completes still reports LOADED, but marked abandoned, and the
        // ad cannot be shown.
        assertTrue(last("LOADED").getBoolean("abandoned"));
        plugin.show("{\"loadId\":\"y\"}");
        plugin.load(load("z", "inter", "max"));
        idle();
        assertEquals(List.of("REQUEST", "LOADED", "SHOW_FAIL", "REQUEST", "LOADED"), names());

        // An ad destroyed while on screen: its close leaves the key's next load alone.
        for (String mediation : new String[] {"admob", "max"}) {
            plugin.load(load("s-" + mediation, "rewarded", mediation));
            idle();
            ShadowLog.clear();
            // Show, destroy and a new load are queued before idle(), so the ad is destroyed while
            // on screen.
            plugin.show("{\"loadId\":\"s-" + mediation + "\"}");
            plugin.destroy("s-" + mediation);
            plugin.load(load("n-" + mediation, "rewarded", mediation));
            idle();
            assertEquals("n-" + mediation, last("LOADED").getString("loadId"));
            // No CLOSE is logged for the destroyed ad, and the new load's LOADED is not replaced.
            assertFalse(names().contains("CLOSE"));
        }
    }

    @Test
    public void userIdReachesEverySourceAlsoThoseMadeLater() throws Exception {
        initBoth();
        plugin.load(load("r1", "rewarded", "admob"));
        idle();
        // The user id is set after the AdMob ad loaded and before the MAX one, so both a source
        // made earlier and one made later must receive it.
        plugin.setUserId("user-7");
        plugin.load(load("r2", "rewarded", "max"));
        idle();
        plugin.show("{\"loadId\":\"r1\",\"ssv\":{\"customData\":\"cd\"}}");
        plugin.show("{\"loadId\":\"r2\"}");
        idle();
        // AdMob's log line shows the user id together with the customData from show's ssv object.
        assertTrue(logged("AdMob", "ssv userId=user-7, customData=cd"));
        assertTrue(logged("MAX", "userId=user-7"));
    }

    @Test
    public void privacyOptionsFollowConsentAndItsReset() throws Exception {
        initBoth();
        // After initBoth the consent flow leaves privacy options required.
        assertTrue(plugin.privacyOptionsRequired());
        plugin.resetPrivacyOptions();
        idle();
        assertTrue(logged("UMP", "privacy options form shown"));
        plugin.resetConsentForDebug();
        idle();
        // Resetting consent clears the requirement, and a new init then reports canRequestAds
        // false.
        assertFalse(plugin.privacyOptionsRequired());
        plugin.init(BOTH);
        idle();
        assertFalse(last("INIT_RESULT").getBoolean("canRequestAds"));
    }

    @Test
    public void mediationDebuggerOpensOnlyOnceMaxIsInitialised() throws Exception {
        plugin.showMediationDebugger();
        idle();
        // Before init, the call opens nothing in the AppLovin log.
        assertFalse(logged("AppLovinSdk", "mediation debugger"));
        initBoth();
        plugin.showMediationDebugger();
        idle();
        assertTrue(logged("AppLovinSdk", "mediation debugger"));
    }

    @Test
    public void olderInterfaceCallsAnswer() throws Exception {
        assertEquals("2.0.0", plugin.getPluginVersion());
        // The SDK version joins the AdMob and AppLovin versions with " / ".
        assertEquals("0.0-stand-in / " + AppLovinSdk.VERSION, plugin.getSDKVersion());
        plugin.showAds(null, 0);
        assertFalse(logged("CocosAdsPlugin", "showAds"));
        plugin.setDebugMode(true);
        // showAds only logs, and only in debug mode.
        plugin.showAds(null, 0);
        assertTrue(logged("CocosAdsPlugin", "showAds"));
        plugin.setDebugMode(false);
    }

    @Test
    public void eventCodesFollowTheirOrder() {
        // Codes follow AdsEvent's order starting at INIT_RESULT = 0; a name outside that order,
        // such as ERR_BUSY, or null gives -1.
        assertEquals(0, AdsEvent.codeOf(AdsEvent.INIT_RESULT));
        assertEquals(1, AdsEvent.codeOf(AdsEvent.INIT_START));
        assertEquals(19, AdsEvent.codeOf(AdsEvent.SHOW_FAIL));
        assertEquals(-1, AdsEvent.codeOf(AdsEvent.ERR_BUSY));
        assertEquals(-1, AdsEvent.codeOf(null));
    }
}
