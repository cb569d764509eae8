/*
 * Builds and posts the flashlight control notification, whose on, SOS and blink buttons broadcast
 * actions back to the app and whose app and finish buttons open MainActivity, plus a plain
 * notification under the same id, so either replaces the other. It also sets up the analytics
 * tracker while ignoring repeat-initialization errors, stores booleans in preferences, vibrates,
 * asks the launcher for a home shortcut and shows toasts on the main thread after a delay. The
 * toast handler and runnable are static fields, so the latest call overwrites them.
 */
package com.evtavo.flashlight_smartnoti.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.R;
import com.google.android.gms.analytics.Tracker;

public class Utils {
	/**
	 * Shared by both notification builders and by the receiver's finish action, so posting or
	 * cancelling under it affects whichever notification is showing.
	 */
	public static final int NOTIFICATION_ID = 0x401;
	
	private static Camera mCamera = null;
	private static boolean mIsFlashlightOn;
	
	public static Handler 			mStopHandler = null;
	public static Runnable 			mStopRunnable = null;

	private AnalyticsTrackers mTracker = null;
	
	/**
	 * Rebuilds the whole notification on each call. isOn picks the highlight drawable for the
	 * button matching flashmode, and the other buttons keep their layout background.
	 */
	public static void setControlNoti(Context context, boolean isOn, int flashmode) {
		Intent button_on = new Intent(context.getPackageName());
		button_on.setAction("com.evtavo.flashlite_smartnoti.action.FLASH_ON");
		// All three broadcasts use request code 0, but their differing actions keep them distinct
		// PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
		PendingIntent p_on = PendingIntent.getBroadcast(context, 0, button_on, PendingIntent.FLAG_UPDATE_CURRENT);
	
		Intent button_sos = new Intent(context.getPackageName());
		button_sos.setAction("com.evtavo.flashlite_smartnoti.action.FLASH_SOS");
		PendingIntent p_sos = PendingIntent.getBroadcast(context, 0, button_sos, PendingIntent.FLAG_UPDATE_CURRENT);
			
		Intent blink_intent = new Intent(context.getPackageName());
		blink_intent.setAction("com.evtavo.flashlite_smartnoti.action.FLASH_BLINK");
		blink_intent.putExtra("com.evtavo.flashlite_smartnoti.action.FLASH_BLINK_MODE",2);
		PendingIntent p_blink = PendingIntent.getBroadcast(context, 0, blink_intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
        // The app and finish buttons start MainActivity directly, carrying FLASH_OFF or
        // FLASH_FINISH as the action, rather than broadcasting to the receiver.
        Intent main_intent = new Intent(context, MainActivity.class);
        main_intent.setAction("com.evtavo.flashlite_smartnoti.action.FLASH_OFF");
		PendingIntent p_main = PendingIntent.getActivity(context.getApplicationContext(), 100, main_intent, 0);

		Intent notify_intent = new Intent(context, MainActivity.class);
		notify_intent.setAction("com.evtavo.flashlite_smartnoti.action.FLASH_FINISH");
		notify_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent p_notify = PendingIntent.getActivity(context, 0, notify_intent, 0);
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.control_noti);

		int mode_resourse;
		// Blink and torch mark their own buttons. Any other value, such as SOS, marks the SOS button.
		switch(flashmode) {
		case MainActivity.FLASHMODE_BLINK: mode_resourse = R.id.button_blink; break;
		case MainActivity.FLASHMODE_TORCH: mode_resourse = R.id.button_on; 	break;
		default:
			mode_resourse = R.id.button_sos;
			break;
		}
		
		contentView.setOnClickPendingIntent(R.id.button_on, p_on);
		contentView.setOnClickPendingIntent(R.id.button_blink, p_blink);
		contentView.setOnClickPendingIntent(R.id.button_sos, p_sos);
		contentView.setOnClickPendingIntent(R.id.button_app, p_main);
		contentView.setOnClickPendingIntent(R.id.button_finish, p_notify);

		if(isOn)
			contentView.setInt(mode_resourse, "setBackgroundResource", R.drawable.btn_toggle_fly_x);
		else
			contentView.setInt(mode_resourse, "setBackgroundResource", R.drawable.btn_toggle_fly_x2);

		NotificationManager nm = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		//notification
		Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setTicker(context.getString(R.string.comment_noti_control));
		builder.setContent(contentView);
		
    	Notification notification = builder.build();
    	// NO_CLEAR keeps clear-all from removing it; AUTO_CANCEL removes it when the notification
    	// body is tapped.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
        
		nm.notify(NOTIFICATION_ID, notification );
	}
	
	/**
	 * A second initialize call throws with that exact message, which is swallowed so the existing
	 * instance is used. Any other exception is printed, and the method still goes on to
	 * getInstance.
	 */
	public static void getTracker(Context context) {
		try {
			AnalyticsTrackers.initialize(context);
        } catch (Exception e) {
        	if(e.getMessage().equals("Extra call to initialize analytics trackers"))
        		;
        	else
	        	e.printStackTrace();	
        }
        
        AnalyticsTrackers aAnalyticsTrackers = AnalyticsTrackers.getInstance();
    
        if (aAnalyticsTrackers != null)
        	 aAnalyticsTrackers.get(AnalyticsTrackers.Target.APP);
	}

	/**
	 * Plain notification that opens MainActivity; posting it under NOTIFICATION_ID replaces the
	 * control notification.
	 */
	public static void setNotification(Context context) {
		
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent =	PendingIntent.getActivity(context.getApplicationContext(), 100, intent, 0);
		String tickerText = context.getString(R.string.noti_message);
		String title = context.getString(R.string.noti_message_titile);
		String body = context.getString(R.string.noti_message_body);

		Notification mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_flashlight).setTicker(tickerText)
				.setContentTitle(title).setContentText(body).setContentIntent(contentIntent).build();
		NotificationManager mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotiManager.notify(Utils.NOTIFICATION_ID, mNotification );
	}
	
	public static void cancelNotification(Context context) {
		NotificationManager mNotiManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotiManager != null) {
        	mNotiManager.cancel(Utils.NOTIFICATION_ID);
        } else {
        	mNotiManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        	mNotiManager.cancel(Utils.NOTIFICATION_ID);
        }
	}

	/**
	 * Uses the same tolerant initialization as getTracker, but getInstance's result is used
	 * without a null check, so a tracker must exist after initialize.
	 */
	public static void tagTracker(Context context, String str) {
        
        try {
			AnalyticsTrackers.initialize(context);
        } catch (Exception e) {
        	if(e.getMessage().equals("Extra call to initialize analytics trackers"))
        		;
        	else
        		e.printStackTrace();
        	
        }
        
        AnalyticsTrackers aAnalyticsTrackers = AnalyticsTrackers.getInstance();
        Tracker tracker = aAnalyticsTrackers.get(AnalyticsTrackers.Target.APP);
		tracker.get(str);
	}

	public static void setVibRator(Context context) {
		Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate 200 ms; repeat index -1 plays
		// it once.
		long[] pattern = {0, 100, 100, 200};
		
		vibe.vibrate(pattern,-1);
	}
	
	public static void addShortcut(Context context) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Targets the class of the passed context, so call it from the activity the shortcut
		// should open.
		shortcutIntent.setClassName(context, context.getClass().getName());

		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent();
		intent.putExtra (Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra (Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.app_name));
		intent.putExtra (Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
		// A false duplicate flag asks the launcher not to add a second icon if one already exists.
		intent.putExtra("duplicate", false);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intent);		
	}
	
	public static void saveBooleanPreferences(Context context, String key, boolean val ) {
		// Each key gets its own preferences file named after it, so saving and reading must use
		// the same key; commit writes synchronously before returning.
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
	        editor.putBoolean(key, val);
	        editor.commit();
	}
	
	public static boolean getBooleanPreferences(Context context, String key, boolean orginal) {
		   SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
	       return preferences.getBoolean(key, orginal); 
	}
	
	// Shows the toast after a 100 ms delay.
	public static void showToast(final Context context,final String text, final int length) {
		setToastHandler( 100,	text,  length,  context);
	}
	
	/**
	 * Posts to the main looper so toasts work from background threads such as the receiver's;
	 * aSeconds goes to postDelayed as milliseconds. Each call replaces the static handler and
	 * runnable, but an earlier post still runs.
	 */
	public static void setToastHandler(long aSeconds, final String text, final int length, final Context context) {
		
		mStopHandler = new Handler(Looper.getMainLooper());
		mStopRunnable = new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, text, length);
				ToastMaster.setToast( toast );
				toast.show();
			}
		};
		
		if( mStopHandler != null ) {	
			mStopHandler.postDelayed(mStopRunnable, aSeconds);
		}
	}
	
}
