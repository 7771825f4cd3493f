/*
 * Runs the host's calls end to end in one Robolectric test and prints what each stage produces,
 * with the library logs streamed to standard output. It first sets up the manifest key and a
 * launcher activity, then runs the ads calls in the order a game would: init, load, show, destroy,
 * and the consent and debugger calls. It then writes two notification rows straight into
 * NotifyAdapter's table and feeds NotifyReceiver the change intent followed by each alarm it
 * schedules. Nothing is asserted; the printed output is the result.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;

import org.cocos2dx.plugin.notification.NotifyAdapter;
import org.cocos2dx.plugin.notification.NotifyReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, as the game does it: creates the ads plug-in on its activity and calls it as
 * script would, then stores two notifications and lets the receiver schedule and show them.
 * Each answer is printed. Run by the README's example command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /**
     * The heading prints before idle(), so the output of calls queued since the last step appears
     * under the heading that names them.
     */
    private static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Sends every Log call from the plug-ins to standard output as it happens.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String pkg = activity.getPackageName();

        // The game's manifest gives the MAX key and the launcher activity.
        Bundle meta = new Bundle();
        meta.putString("applovin.sdk.key", "example-sdk-key");
        // The MAX SDK key is read from manifest metadata; without it MAX init fails.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        ComponentName launcher = new ComponentName(pkg, Activity.class.getName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        // A launcher activity is registered because the receiver targets it with the notification
        // tap intent.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        AdsPlugin ads = new AdsPlugin(activity);
        System.out.println("getSDKVersion: " + ads.getSDKVersion() + ", getPluginVersion: " + ads.getPluginVersion());
        ads.init("{\"mediations\":[\"admob\",\"max\"],\"underAge\":false,\"umpTestDevices\":[\"TEST-DEVICE\"]}");
        step("init");
        ads.setUserId("player-42");
        ads.load("{\"loadId\":\"r1\",\"adType\":\"rewarded\",\"mediation\":\"admob\",\"adUnit\":\"rewarded-unit\"}");
        ads.load("{\"loadId\":\"i1\",\"adType\":\"inter\",\"mediation\":\"max\",\"adUnit\":\"inter-unit\"}");
        step("load a rewarded (AdMob) and an interstitial (MAX) ad");
        ads.show("{\"loadId\":\"r1\",\"placement\":{\"name\":\"daily_bonus\"},\"ssv\":{\"customData\":\"bonus\"}}");
        step("show the rewarded ad");
        ads.show("{\"loadId\":\"i1\",\"placement\":{\"name\":\"level_end\"}}");
        step("show the interstitial ad");
        ads.load("{\"loadId\":\"r2\",\"adType\":\"rewarded\",\"mediation\":\"max\",\"adUnit\":\"rewarded-unit\"}");
        step("load another rewarded ad (MAX)");
        ads.destroy("r2");
        ads.show("{\"loadId\":\"r2\"}");
        step("destroy it, then try to show it");
        System.out.println("privacyOptionsRequired: " + ads.privacyOptionsRequired());
        ads.resetPrivacyOptions();
        ads.showMediationDebugger();
        step("the privacy options form and MAX's mediation debugger");
        ads.resetConsentForDebug();
        step("reset consent for debug");
        System.out.println("privacyOptionsRequired: " + ads.privacyOptionsRequired());

        Context app = activity.getApplicationContext();
        // Opening and closing the adapter once runs the helper's onCreate, so the table exists
        // before raw inserts.
        new NotifyAdapter(app).open().close();
        SQLiteDatabase db = app.openOrCreateDatabase(NotifyAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        File banner = File.createTempFile("banner", ".png");
        banner.deleteOnExit();
        // A small PNG written to disk gives the second row a banner file to load.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 8, 1), "png", banner);
        long now = System.currentTimeMillis();
        // The first row has an empty banner, so it becomes a plain notification; the second points
        // at the PNG, so it gets the custom banner layout.
        for (String[] row : new String[][] {{"Energy is full", ""}, {"Weekend event", banner.getPath()}}) {
            ContentValues values = new ContentValues();
            // Each row is due 60000 ms after the one before, so the rows come due one and two
            // minutes from now, in insertion order.
            values.put(NotifyAdapter.KEY_TIME, now += 60000);
            values.put(NotifyAdapter.KEY_TITLE, row[0]);
            values.put(NotifyAdapter.KEY_TEXT, "Come back and play");
            values.put(NotifyAdapter.KEY_SMALL_ICON, android.R.drawable.ic_dialog_info);
            values.put(NotifyAdapter.KEY_EXTRA_DATA, "{\"campaign\":\"" + row[0] + "\"}");
            values.put(NotifyAdapter.KEY_COLLAPSED_BANNER, row[1]);
            values.put(NotifyAdapter.KEY_EXPANDED_BANNER, row[1]);
            db.insert(NotifyAdapter.TABLE_NOTIFICATIONS, null, values);
        }
        db.close();

        step("change_notification, with two notifications stored");
        // The change action schedules one alarm, for the earliest stored time.
        new NotifyReceiver().onReceive(app, new Intent(app, NotifyReceiver.class)
                .setAction(NotifyReceiver.ACTION_CHANGE_NOTIFICATION));
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 2; i++) {
            // The alarm's PendingIntent keeps the intent it was created with; delivering that
            // intent by hand takes the place of the alarm going off.
            Intent alarm = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
            step("the alarm set for " + shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime
                    + " fires: " + alarm.getAction());
            // Each firing posts the due row, deletes it and schedules the next row, so two passes
            // use up both rows.
            new NotifyReceiver().onReceive(app, alarm);
        }
        step("posted");
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // A notification with a contentView was built from the banner layout; any other shows
            // its title and text.
            System.out.println("posted: " + (n.contentView != null ? "custom banner notification"
                    : n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)));
        }
        // This prints null once both rows are used up.
        System.out.println("alarm left: " + shadowOf(alarmManager).peekNextScheduledAlarm());
        ShadowLog.stream = null;
    }
}
