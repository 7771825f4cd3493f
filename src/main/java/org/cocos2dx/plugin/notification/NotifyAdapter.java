package org.cocos2dx.plugin.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite store of scheduled local notifications: one row a notification, read by
 * NotifyReceiver. Rows are written by the game through the same table.
 */
public class NotifyAdapter {

	public static final String DATABASE_NAME = "notifications.db";
	public static final String TABLE_NOTIFICATIONS = "notifications";
	private static final int DATABASE_VERSION = 1;

	public static final String KEY_ROWID = "_id";
	/** Wall-clock time in ms at which the notification is due. */
	public static final String KEY_TIME = "time";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TEXT = "text";
	public static final String KEY_SUB_TEXT = "sub_text";
	public static final String KEY_TICKER = "ticker";
	/** Drawable resource id. */
	public static final String KEY_SMALL_ICON = "small_icon";
	/** "assets/…" or a file path. */
	public static final String KEY_LARGE_ICON = "large_icon";
	/** "default" or a sound URI. */
	public static final String KEY_SOUND = "sound";
	public static final String KEY_AUTO_CANCEL = "auto_cancel";
	public static final String KEY_VIBRATION = "vibration";
	public static final String KEY_EXTRA_DATA = "extra_data";
	/** "assets/…", a file path or an http address. */
	public static final String KEY_COLLAPSED_BANNER = "collapsed_banner";
	public static final String KEY_EXPANDED_BANNER = "expanded_banner";

	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_NOTIFICATIONS + " ("
			+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ KEY_TIME + " INTEGER NOT NULL DEFAULT 0, "
			+ KEY_TITLE + " TEXT, " + KEY_TEXT + " TEXT, " + KEY_SUB_TEXT + " TEXT, "
			+ KEY_TICKER + " TEXT, " + KEY_SMALL_ICON + " INTEGER NOT NULL DEFAULT 0, "
			+ KEY_LARGE_ICON + " TEXT, " + KEY_SOUND + " TEXT, "
			+ KEY_AUTO_CANCEL + " INTEGER NOT NULL DEFAULT 1, "
			+ KEY_VIBRATION + " INTEGER NOT NULL DEFAULT 0, " + KEY_EXTRA_DATA + " TEXT, "
			+ KEY_COLLAPSED_BANNER + " TEXT, " + KEY_EXPANDED_BANNER + " TEXT)";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public NotifyAdapter(Context context) {
		mDbHelper = new DatabaseHelper(context);
	}

	public NotifyAdapter open() {
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/** Every stored notification. */
	public Cursor fetchAllNotifications() {
		return mDb.query(TABLE_NOTIFICATIONS, null, null, null, null, null, null);
	}

	/** The row with this id, or null. */
	public NotifyItem getAlarmById(long rowId) {
		Cursor c = mDb.query(TABLE_NOTIFICATIONS, null, KEY_ROWID + " = ?",
				new String[] { String.valueOf(rowId) }, null, null, null);
		try {
			return c.moveToFirst() ? new NotifyItem(NotifyItem.ITEM_DEFAULT, c) : null;
		} finally {
			c.close();
		}
	}

	public boolean deleteNotification(long rowId) {
		return mDb.delete(TABLE_NOTIFICATIONS, KEY_ROWID + " = ?",
				new String[] { String.valueOf(rowId) }) > 0;
	}
}
