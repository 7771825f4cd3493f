/*
 * Exercises NotifyReceiver the way Android calls it, using rows inserted directly into
 * NotifyAdapter's table through a raw database handle. Each test schedules with the change action,
 * fires the alarm by delivering the saved intent of the scheduled PendingIntent, and checks the
 * posted notification, the stored rows and the alarm left behind. setUp registers a launcher
 * activity for tap intents and creates the schema; the images are PNGs of distinct sizes so a test
 * can tell which file ended up in which view.
 */
package org.cocos2dx.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zaltatia.platform.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.cocos2dx.plugin.PlatformWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The notification jobs, through NotifyReceiver as Android calls it, on rows of the store. */
@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {
    /** The game's launcher activity, which a tap on a notification opens. */
    public static class GameActivity extends Activity {
    }

    private Application app;
    private SQLiteDatabase db;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tap intent targets whichever activity answers MAIN with LAUNCHER, so one must be
        // registered.
        ComponentName launcher = new ComponentName(app, GameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // Opening through the adapter runs the helper's onCreate, so the table exists before the
        // raw handle inserts rows.
        new NotifyAdapter(app).open().close();
        db = app.openOrCreateDatabase(NotifyAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns the new row id, which the receiver also uses as the notification id.
     */
    private long store(long time, String title, String collapsedBanner, String expandedBanner) {
        ContentValues row = new ContentValues();
        row.put(NotifyAdapter.KEY_TIME, time);
        row.put(NotifyAdapter.KEY_TITLE, title);
        row.put(NotifyAdapter.KEY_TEXT, title + " text");
        row.put(NotifyAdapter.KEY_SUB_TEXT, "sub");
        row.put(NotifyAdapter.KEY_TICKER, "ticker");
        row.put(NotifyAdapter.KEY_SMALL_ICON, android.R.drawable.ic_dialog_info);
        row.put(NotifyAdapter.KEY_SOUND, "default");
        row.put(NotifyAdapter.KEY_VIBRATION, 1);
        row.put(NotifyAdapter.KEY_EXTRA_DATA, "extra-" + title);
        row.put(NotifyAdapter.KEY_COLLAPSED_BANNER, collapsedBanner);
        row.put(NotifyAdapter.KEY_EXPANDED_BANNER, expandedBanner);
        return db.insert(NotifyAdapter.TABLE_NOTIFICATIONS, null, row);
    }

    private void receive(String action) {
        new NotifyReceiver().onReceive(app, new Intent(app, NotifyReceiver.class).setAction(action));
        // Idling runs any work the receiver posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the pending alarm as Android would. */
    private void fireAlarm() {
        // Reads the intent wrapped in the pending alarm's PendingIntent; this fails if no alarm is
        // scheduled.
        Intent sent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        new NotifyReceiver().onReceive(app, sent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private String pngFile(int width, int height) throws Exception {
        File file = File.createTempFile("banner", ".png");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), png(width, height));
        return file.getPath();
    }

    private static int imageWidth(android.widget.RemoteViews views, Context context, int id) {
        // Inflates the RemoteViews and returns the width of the bitmap in the given ImageView,
        // which tells which PNG file was used.
        ImageView image = views.apply(context, new FrameLayout(context)).findViewById(id);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void changeSchedulesTheEarliestPositiveTimeOrNothing() {
        // An empty table schedules nothing.
        receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        assertNull(alarms.peekNextScheduledAlarm());

        // Times 500, 0 and 300: the 0 row is skipped and 300 is the earliest positive, so one
        // alarm is set for 300 and row "c"'s id is saved in the receiver's preferences.
        store(500, "a", null, null);
        store(0, "b", null, null);
        long id = store(300, "c", null, null);
        receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(300, alarm.triggerAtTime);
        assertEquals(id, app.getSharedPreferences(NotifyReceiver.PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getLong("next_notification_id", 0));
    }

    @Test
    public void showPostsTheRowDeletesItAndSchedulesTheNext() throws Exception {
        // Empty banner strings, like NULL, give the plain notification.
        long first = store(1000, "first", "", "");
        long second = store(2000, "second", null, null);
        ContentValues icon = new ContentValues();
        icon.put(NotifyAdapter.KEY_LARGE_ICON, pngFile(8, 8));
        // A large icon file is added to the first row only.
        db.update(NotifyAdapter.TABLE_NOTIFICATIONS, icon, "_id = ?", new String[] {String.valueOf(first)});
        receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        fireAlarm();

        Notification shown = shadowOf(notifications).getNotification((int) first);
        assertEquals("first", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("first text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sub", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("ticker", shown.tickerText);
        assertNotNull(shown.sound);
        assertNotNull(shown.getLargeIcon());
        // A row with vibration on gets a four-entry vibrate pattern.
        assertEquals(4, shown.vibrate.length);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
        // The row's extra data travels in the tap intent under "extraDataNotification".
        assertEquals("extra-first", tap.getStringExtra("extraDataNotification"));

        // Posting deletes the row and schedules the next one at 2000.
        assertNull(new NotifyAdapter(app).open().getAlarmById(first));
        assertEquals(2000, alarms.peekNextScheduledAlarm().triggerAtTime);
        fireAlarm();
        assertEquals(2, shadowOf(notifications).size());
        // After the last row no alarm remains.
        assertNull(alarms.peekNextScheduledAlarm());
        Notification next = shadowOf(notifications).getNotification((int) second);
        assertEquals("extra-second", shadowOf(next.contentIntent).getSavedIntent().getStringExtra("extraDataNotification"));
    }

    @Test
    public void aBannerRowPostsTheCustomNotification() throws Exception {
        long id = store(1000, "banner", pngFile(5, 3), pngFile(6, 4));
        receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        fireAlarm();

        Notification shown = shadowOf(notifications).getNotification((int) id);
        // Widths 5 and 6 show that the collapsed file went to the small view and the expanded file
        // to the big view.
        assertEquals(5, imageWidth(shown.contentView, app, R.id.collapsedBG));
        assertEquals(6, imageWidth(shown.bigContentView, app, R.id.expandedBg));
        // Posting a banner notification also logs "view_notify" with the row's extra data under
        // PlatformWrapper's tag.
        assertEquals("view_notify extra-banner", ShadowLog.getLogsForTag(PlatformWrapper.TAG).get(0).msg);
    }

    @Test
    public void anHttpBannerIsDownloadedThenPosted() throws Exception {
        final byte[] image = png(7, 2);
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
            long id = store(1000, "remote", url, "");
            receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
            fireAlarm();
            // The download finishes off the main thread, so this polls up to 500 times at 10 ms,
            // about 5 seconds, idling the looper each time.
            for (int i = 0; i < 500 && shadowOf(notifications).getNotification((int) id) == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Notification shown = shadowOf(notifications).getNotification((int) id);
            assertEquals(7, imageWidth(shown.contentView, app, R.id.collapsedBG));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void stopCancelsEveryNotificationAndTheAlarm() {
        store(1000, "first", null, null);
        store(2000, "second", null, null);
        receive(NotifyReceiver.ACTION_CHANGE_NOTIFICATION);
        fireAlarm();
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(alarms.peekNextScheduledAlarm() != null);

        // The stop action cancels the posted notification and the pending alarm.
        receive(NotifyReceiver.ACTION_STOP_NOTIFICATION);
        assertEquals(0, shadowOf(notifications).size());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
