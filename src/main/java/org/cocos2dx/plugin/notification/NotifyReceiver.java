/*
 * Schedules and shows local notifications whose rows are kept by NotifyAdapter, using one wake-up
 * alarm at a time. A change broadcast runs setNextNotification: it scans every stored row, picks
 * the earliest positive time, saves that row's id in shared preferences, and arms an alarm that
 * broadcasts back here as show. On show, showNotification reads the saved id and posts that row,
 * either as a custom banner or as a standard notification. It then deletes the row and schedules
 * the next one. A stop broadcast cancels all posted notifications and the pending alarm. The
 * preference value is the only state carried from arming an alarm to its firing.
 */
package org.cocos2dx.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zaltatia.platform.R;

import java.io.InputStream;
import java.net.URL;

import org.cocos2dx.plugin.PlatformWrapper;

public class NotifyReceiver extends BroadcastReceiver {
	
	/**
	 * doAction compares these strings with equals, so an intent with any other action does
	 * nothing.
	 */
	public static final String ACTION_SHOW_NOTIFICATION = "show_notification";
	public static final String ACTION_CHANGE_NOTIFICATION = "change_notification";
	public static final String ACTION_STOP_NOTIFICATION = "stop_notification";
    /**
     * Both builders post to this id, and createNotificationChannel registers it before each show.
     */
    private static final String NOTI_CHANNEL_ID = "evvito_channel";
	
	public static final String PREF_FILE_NAME = "NotificationsPrefs";
	/**
	 * Holds the row id the armed alarm belongs to; loadNextAlarmPref returns 0 when it is unset.
	 */
	private static final String PREF_KEY_NEXT_NOTIFICATION_ID = "next_notification_id";
	
	@Override
	public void onReceive(Context context, Intent intent) {
	
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while doAction works. It is freed by the
        // 30-second timeout given to acquire.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotifyReceiver");
        wl.acquire(30 * 1000);

		doAction(context, intent);
	}
	
	private void doAction(Context context, Intent intent){		
		if( intent == null ) return;
		
		String action = intent.getAction();
		Log.i("Notify", "doAction:" + action);
		if(ACTION_CHANGE_NOTIFICATION.equals(action)){
			setNextNotification(context);
		}else if(ACTION_STOP_NOTIFICATION.equals( action)){
		            // cancelAll removes every notification this app has posted, not only scheduled
		            // ones.
		            NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		            notificationManager.cancelAll();
		            
		            try
		            {
			            Intent showIntent = new Intent(context, NotifyReceiver.class);
			            showIntent.setAction(ACTION_SHOW_NOTIFICATION);
			            // This matches the PendingIntent built in setNextNotification (same
			            // receiver, action and request code 0), so cancel removes that alarm.
			            // Stored rows are kept, so a later change broadcast arms it again.
			            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, showIntent, 0);
	                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	                alarmManager.cancel(pendingIntent);
		            }
		            catch(Exception e)
		            {
		                e.printStackTrace();
		            }
		}else if(ACTION_SHOW_NOTIFICATION.equals( action)){
			showNotification(context);
		}
	}

    private void createNotificationChannel(Context context)
    {
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "EvviTo";
            String description = "EvviTo Games";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(NOTI_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

	private synchronized void showNotification(Context context){
		NotifyAdapter _dbAdapter = new NotifyAdapter( context );				
		_dbAdapter.open();						
		
		try{


            createNotificationChannel(context);

			// This is the id saved when the alarm that fired here was armed.
			long alarmId = loadNextAlarmPref( context );
			
			Log.i("Notify", "showNotification alarmId: " + alarmId);
			if( alarmId != 0){
				// If the row is gone, nothing is posted, but the next alarm is still scheduled
				// below.
				NotifyItem cItem = _dbAdapter.getAlarmById( alarmId );
				if( cItem != null ){
					
					Log.i("Notify", "showNotification alarmId: " + alarmId + ", " + cItem.getContentText());

					String packageName = context.getPackageName();
					// This resolves the app's own launcher activity. If the package has no launch
					// intent, the null result throws here and the outer catch skips posting,
					// deleting and rescheduling.
					String className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
		            Log.i("Notify", "className: " + className);
		            Class cls = Class.forName( className );
				
					Intent myIntent = new Intent( context, cls);
					// The activity reads these extras to tell that it was opened from this
					// notification.
					myIntent.putExtra("fromNotification", 1);					
					myIntent.putExtra("extraDataNotification", cItem.getExtraData());
                    Log.i("notify", "extraData " + cItem.getExtraData());

					// With CLEAR_TOP and SINGLE_TOP, an instance already on top receives the
					// intent instead of a new activity being started.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					myIntent.setAction("resume.notification");

					// Every such intent has the same action and component, so the request code
					// keeps them apart: rows 5 and 7 get separate PendingIntents. Flags 0 means an
					// existing matching PendingIntent keeps its old extras.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) alarmId, myIntent, 0);

					String _collapsedBanner = cItem.getCollapsedBanner();
					if(_collapsedBanner != null && !_collapsedBanner.equalsIgnoreCase("")){
						Log.i("Notify", "_collapsedBanner: " + _collapsedBanner);
						showCustomNotify(context, cItem, alarmId, pendingIntent);

					}else{
						showNormalNotify(context, cItem, alarmId, pendingIntent);	
					}
					
					// The row is deleted before rescheduling so setNextNotification cannot pick it
					// again.
					_dbAdapter.deleteNotification(alarmId);
			   	}
			}
			
			setNextNotification(context);
		}catch(Exception e){
			e.printStackTrace();
		}		
		_dbAdapter.close();
	}

	/**
	 * A banner containing "http" is fetched first, and DownloadImageTask then posts the builder;
	 * without one the builder is posted at once.
	 */
	private void showCustomNotify(Context context, NotifyItem cItem, long alarmId, PendingIntent pendingIntent){
        PlatformWrapper.sendLogCustomNotify("view_notify",cItem.getExtraData());
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), R.layout.layout_collapsed);
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.layout_expanded);

        // Local paths are decoded now. For an http path decodeFile finds no file and returns null,
        // so the layout's own image stays until the download finishes.
        Bitmap bitmap = getBannerBitmap(context,cItem.getCollapsedBanner());
		if(bitmap != null)
		{
			collapsedView.setImageViewBitmap(R.id.collapsedBG, bitmap);
		}

        bitmap  = getBannerBitmap(context,cItem.getExpandedBanner());
        if(bitmap != null)
        {
            expandedView.setImageViewBitmap(R.id.expandedBg, bitmap);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTI_CHANNEL_ID)
                .setSmallIcon(cItem.getSmallIcon())
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setWhen(cItem.getTime())
                .setContentIntent( pendingIntent )
                .setAutoCancel(cItem.isAutoCancel());


        NotificationManager manager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted at once only when both banners are local. With a local
		// collapsed banner and a remote expanded one, the first post comes from the download task.
		if(!cItem.getCollapsedBanner().contains("http") && !cItem.getExpandedBanner().contains("http")){
			manager.notify((int) alarmId, notification.build());
		}
		if(cItem.getCollapsedBanner().contains("http")){
            Log.i("notify", "download banner " + cItem.getCollapsedBanner());
			// Each remote banner starts its own task. Both tasks share the builder and its
			// RemoteViews and post under the same id, so whichever finishes last reposts with both
			// images set.
			new DownloadImageTask(context, R.id.collapsedBG, collapsedView, notification, (int) alarmId).execute(cItem.getCollapsedBanner());
		}

		if(cItem.getExpandedBanner().contains("http")){
            new DownloadImageTask(context, R.id.expandedBg, expandedView, notification, (int) alarmId).execute(cItem.getExpandedBanner());
		}
	}

	/**
	 * Returns null when decoding fails or throws. A null path throws and is caught, which also
	 * gives null.
	 */
	private Bitmap getBannerBitmap(Context context, String path)
    {
        Bitmap bitmap = null;
        try{
            if(path.contains("assets/"))
            {
                // substring(7) removes the "assets/" prefix, so "assets/img/b.png" opens
                // "img/b.png". The prefix must start the path for this to work.
                InputStream os = context.getAssets().open(path.substring(7));
                bitmap = BitmapFactory.decodeStream( os);
                os.close();
            }
            else
            {
                bitmap = BitmapFactory.decodeFile(path);
            }

        }catch(Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    // Standard notification, used when no custom banner is set
    private void showNormalNotify(Context context, NotifyItem cItem, long alarmId, PendingIntent pendingIntent){
        Notification.Builder notification = new Notification.Builder( context )
                .setContentTitle(cItem.getContentTitle())
                .setContentText(cItem.getContentText())
                .setSubText(cItem.getSubText())
                .setSmallIcon(cItem.getSmallIcon())
                .setTicker(cItem.getTicker())
                .setWhen(cItem.getTime())
                .setContentIntent( pendingIntent )
                .setStyle(new Notification.BigTextStyle().bigText(cItem.getContentText()))
                .setAutoCancel(cItem.isAutoCancel());


        // Lets the full content show on the lock screen. The API-level checks guard methods added
        // in those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) notification.setVisibility(Notification.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notification.setChannelId(NOTI_CHANNEL_ID);


		String _sound = cItem.getSound();
		if(_sound != null && !_sound.equalsIgnoreCase("")){
			// "default" in any letter case selects the system notification sound. Any other value
			// is parsed as a URI.
			if( _sound.equalsIgnoreCase("default")){
				notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				
			}else{
				notification.setSound(Uri.parse( cItem.getSound()));						
			}
		}
		
		String _largeIcon = cItem.getLargeIcon();
		if(_largeIcon != null && !_largeIcon.equalsIgnoreCase("")){
			
			Bitmap largeIcon = null;
			try{
				// The same "assets/" rule as getBannerBitmap applies here.
				if(_largeIcon.indexOf("assets/") >= 0 ){
					InputStream os = context.getAssets().open( _largeIcon.substring(7));
					largeIcon = BitmapFactory.decodeStream( os);
					os.close();
				}else{
					largeIcon = BitmapFactory.decodeFile(_largeIcon);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(largeIcon != null){
				notification.setLargeIcon( largeIcon);
				// BigPictureStyle replaces the BigTextStyle set above. The null bigLargeIcon hides
				// the large icon while the notification is expanded.
				notification.setStyle(new Notification.BigPictureStyle()
		        .bigPicture( largeIcon )
		        .bigLargeIcon((Bitmap) null));
				
			}
		}
		
		if(cItem.isUseVibration()){
			// The pattern is a 0 ms delay, 250 ms on, 250 ms off, 250 ms on.
			long[] vibratePattern = new long[]{0, 250, 250, 250};
			notification.setVibrate( vibratePattern );
		}
		
		NotificationManager manager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The id is narrowed to int, and a later post with the same id replaces this one.
		manager.notify((int)alarmId, notification.build());
    }
	
	private void setNextNotification(Context context){
		NotifyAdapter _dbAdapter = new NotifyAdapter( context );				
		_dbAdapter.open();
		
		try{
			Intent showIntent = new Intent(context, NotifyReceiver.class);
			showIntent.setAction(ACTION_SHOW_NOTIFICATION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, showIntent, 0);
            
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Any earlier alarm is cleared first, so at most one show alarm is pending.
            alarmManager.cancel( pendingIntent);
            
            Cursor c = _dbAdapter.fetchAllNotifications();
	        if( c != null){
	        	try{
	        		// If moveToFirst throws, the method returns without changing the saved id or
	        		// the alarm.
	        		c.moveToFirst();
	        	}catch(Exception e){
	        		c.close();
	        		return;
	        	}		        	
	        	// find the earliest scheduled notification
		        if ( !c.isAfterLast() ) {	        	
		        	long alarmId = 0;
		        	long alarmTime = 0;	        	
		            while ( !c.isAfterLast() ) {
		            	NotifyItem cItem = new NotifyItem(NotifyItem.ITEM_DEFAULT, c);            	
		            					            	
		            	Log.i("Notify", "setNextNotification time: " + cItem.getTimeString());
		            	// A row seeds the choice while alarmTime is still 0. Later rows replace it
		            	// only when their time is positive and earlier. For times 900, 500, 0 the
		            	// result is 900, then 500, and the 0 is skipped, so the alarm is set for
		            	// 500.
		            	if( alarmTime == 0){
		            		alarmTime = cItem.getTime();
		            		alarmId = cItem.getInt( "_id" );
		            	}else{
		            		long ctime = cItem.getTime();		            		
		            		if( ctime > 0 && ctime < alarmTime){
		            			alarmId = cItem.getInt( "_id" );
		            			alarmTime = ctime;
		            		}
		            	}
		            					                        					               	          
		            	c.moveToNext();		                
		            }
		            
		            // The id is saved before the alarm is set, so showNotification finds it when
		            // the alarm fires. An empty table leaves the old value in place.
		            saveNextNotificationPref(context, alarmId);
		            
		            Log.i("Notify", "setNextNotification ID: " + alarmId + "," + alarmTime);
		            if( alarmId != 0){
		            	// RTC_WAKEUP takes wall-clock milliseconds and wakes the device. The
		            	// system may deliver set() alarms later than asked.
		            	alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		            }
		        }
		        c.close();
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		_dbAdapter.close();
	}
	
	/**
	 * commit writes the value synchronously before returning.
	 */
	public static void saveNextNotificationPref(Context context, long alarmId) {
	    SharedPreferences settings = context.getSharedPreferences( PREF_FILE_NAME, Context.MODE_PRIVATE );
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putLong( PREF_KEY_NEXT_NOTIFICATION_ID, alarmId);
	    editor.commit();
	}
	
	private long loadNextAlarmPref(Context context) {
	    SharedPreferences settings = context.getSharedPreferences( PREF_FILE_NAME, Context.MODE_PRIVATE );
	    return settings.getLong(PREF_KEY_NEXT_NOTIFICATION_ID, 0);
	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute then updates the view and reposts
	 * on the main thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		private final Context context;
		private final int viewId;
		private final NotificationCompat.Builder notification;
		private final RemoteViews remoteViews;
		private final int notificationId;


		public DownloadImageTask(Context context, int id, RemoteViews remoteViews, NotificationCompat.Builder notification, int notifyId) {
			this.context = context;
			this.notification = notification;
			this.remoteViews = remoteViews;
			this.viewId = id;
			this.notificationId = notifyId;
		}

	    @Override
	    protected Bitmap doInBackground(String... urls) {
	    	
	        // Only the first URL passed to execute is fetched.
	        String urlDisplay = urls[0];
	        Bitmap bitmap = null;
	        Log.i("notify", "Update Image In Notification ! " + urlDisplay);
	        try {
	            InputStream in = new URL(urlDisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            // On failure the bitmap stays null and is returned as it is.
	            Log.e("Error", String.valueOf(e.getMessage()));
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {

			Log.i("notify", "Update Image In Notification !");
			// A failed download passes null here, and the notification is still reposted.
			remoteViews.setImageViewBitmap(viewId, result);
			update();
	    }

		private void update() {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting under the original id replaces the notification already shown.
			manager.notify(notificationId, notification.build());
		}
	}
}
