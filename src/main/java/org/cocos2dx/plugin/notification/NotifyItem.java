/*
 * Wraps one row of the notification table as a snapshot: the constructor copies every column of
 * the cursor's current row into a ContentValues, so the item stays readable after the cursor is
 * closed, as NotifyAdapter.getAlarmById does right after building it. Each getter reads one column
 * by NotifyAdapter's key names, giving 0 for an absent or NULL number and "" for an absent or NULL
 * string.
 */
package org.cocos2dx.plugin.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored notification: the values of the cursor's current row, read when it is made. An empty
 * text column reads as an empty string.
 */
public class NotifyItem {

	/** A row of NotifyAdapter's table. */
	public static final int ITEM_DEFAULT = 0;

	private final ContentValues mValues = new ContentValues();

	public NotifyItem(int type, Cursor cursor) {
		// Copies the row the cursor is on now, so the caller must have moved the cursor onto a row
		// first.
		DatabaseUtils.cursorRowToContentValues(cursor, mValues);
	}

	public int getInt(String column) {
		// A NULL or absent column gives 0, so an unset small icon reads as resource id 0.
		Integer value = mValues.getAsInteger(column);
		return value != null ? value : 0;
	}

	private String getString(String column) {
		String value = mValues.getAsString(column);
		return value != null ? value : "";
	}

	public long getTime() {
		Long time = mValues.getAsLong(NotifyAdapter.KEY_TIME);
		return time != null ? time : 0;
	}

	/** The time, readable. */
	public String getTimeString() {
		// Formats in the device's default time zone; a time of 0 prints the epoch moment in that
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(getTime()));
	}

	public String getContentTitle() { return getString(NotifyAdapter.KEY_TITLE); }

	public String getContentText() { return getString(NotifyAdapter.KEY_TEXT); }

	public String getSubText() { return getString(NotifyAdapter.KEY_SUB_TEXT); }

	public String getTicker() { return getString(NotifyAdapter.KEY_TICKER); }

	public int getSmallIcon() { return getInt(NotifyAdapter.KEY_SMALL_ICON); }

	public String getLargeIcon() { return getString(NotifyAdapter.KEY_LARGE_ICON); }

	public String getSound() { return getString(NotifyAdapter.KEY_SOUND); }

	/**
	 * Any nonzero value counts as true, so a row with the column's default of 1 auto-cancels.
	 */
	public boolean isAutoCancel() { return getInt(NotifyAdapter.KEY_AUTO_CANCEL) != 0; }

	public boolean isUseVibration() { return getInt(NotifyAdapter.KEY_VIBRATION) != 0; }

	public String getExtraData() { return getString(NotifyAdapter.KEY_EXTRA_DATA); }

	public String getCollapsedBanner() { return getString(NotifyAdapter.KEY_COLLAPSED_BANNER); }

	public String getExpandedBanner() { return getString(NotifyAdapter.KEY_EXPANDED_BANNER); }
}
