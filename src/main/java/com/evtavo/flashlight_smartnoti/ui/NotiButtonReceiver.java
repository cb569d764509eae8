/*
 * Handles taps on the control notification's buttons by handing each broadcast, through goAsync,
 * to one shared background thread that turns the flashlight on, off, to SOS or to blink, or closes
 * the notification. The flash state lives in static fields, so it carries over between receiver
 * instances. Pressing the lit torch or SOS button again switches the light off, while repeated
 * blink presses cycle the blink pattern.
 */
package com.evtavo.flashlight_smartnoti.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.evtavo.flashlight_smartnoti.FlashLightControl;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.util.Log;
import com.evtavo.flashlight_smartnoti.util.Utils;

public class NotiButtonReceiver extends BroadcastReceiver {
	
	static FlashLightControl  mFlashLightControl = MainActivity.mFlashLightControl;
	
	public static final String EXTRA_NOTIREFRESH_NEEDEED = "EXTRA_NOTIREFRESH_NEEDEED";
	
	/**
	 * Set true by the on, SOS and blink actions and false by off and finish; together with
	 * backupAction it decides whether a repeated press means off.
	 */
	public static boolean isFlashOn = false;
	/**
	 * Last action that lit the flash. Off does not clear it, but isFlashOn being false stops a
	 * stale match from toggling.
	 */
	static String backupAction = "";
	private Context mContext = null;
	
	/**
	 * Blink pattern passed to blinkFlashLight; starts at 2 and only advances while already in
	 * blink mode.
	 */
	static int mBlinkMode = 2;
	static int mFlashMode =0;  

	boolean mNotirefresh_needed = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		
		if(intent.hasExtra("EXTRA_NOTIREFRESH_NEEDEED")) {
			mNotirefresh_needed = intent.getBooleanExtra(EXTRA_NOTIREFRESH_NEEDEED, mNotirefresh_needed);
		}
		
		Log.i("onReceive test action="+ intent.getAction());
		
		// goAsync keeps the broadcast open after onReceive returns, and finish must be called once
		// the posted work ends so the broadcast completes.
		final PendingResult result = goAsync();
		mContext =context;
		AsyncHandler.post(new Runnable() {

			@Override
			public void run() {	
				// Example: with the torch on, tapping FLASH_ON again matches backupAction, so
				// FLASH_OFF runs instead. Blink is excluded so a repeat tap reaches doAction and
				// cycles the pattern.
				if(isFlashOn && backupAction.equals(action) && !backupAction.equals("com.evtavo.flashlite_smartnoti.action.FLASH_BLINK" )) {
					doAction("com.evtavo.flashlite_smartnoti.action.FLASH_OFF", mContext);
				}
				else
					doAction(action, mContext);
				
                result.finish();
				
			}
		});
			

	}
		
	
	private void doAction(String action, Context context) {
		
		if(action.equals("com.evtavo.flashlite_smartnoti.action.FLASH_OFF")){
			isFlashOn = false;
			FlashLightControl.turnOffFlashLight(context, true);
		}
		else if(action.equals("com.evtavo.flashlite_smartnoti.action.FLASH_ON")){
			isFlashOn = true;
			backupAction = action;
			mFlashMode = MainActivity.FLASHMODE_TORCH;
			FlashLightControl.turnOnFlashLight(context ,true);
		}
		else if(action.equals("com.evtavo.flashlite_smartnoti.action.FLASH_SOS")){
			isFlashOn = true;
			backupAction = action;
			mFlashMode = MainActivity.FLASHMODE_SOS;
			FlashLightControl.sosFlashLight(mContext);
		}
		else if(action.equals("com.evtavo.flashlite_smartnoti.action.FLASH_BLINK")){
			isFlashOn = true;
			backupAction = action;
			
			// Cycles 2→3→1→2 only on repeat blink presses; coming from torch or SOS keeps the last
			// pattern. Example from a fresh start: torch, then blink twice, uses 2 and then 3.
			if(mFlashMode == MainActivity.FLASHMODE_BLINK) // 블링크 모드에서 왔다갔다 
			{
				if(mBlinkMode == 2)
					mBlinkMode =3;
				else if (mBlinkMode == 3)
					mBlinkMode =1;
				else if (mBlinkMode == 1)
					mBlinkMode =2;
			}	

			mFlashMode = MainActivity.FLASHMODE_BLINK;
			
			FlashLightControl.blinkFlashLight(mContext ,mBlinkMode);
		}

		else if(action.equals("com.evtavo.flashlite_smartnoti.action.FLASH_FINISH")){
			isFlashOn = false;
			FlashLightControl.turnOffFlashLight(context, true);

			// Cancels the same NOTIFICATION_ID that Utils posts its notifications under.
			NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(Utils.NOTIFICATION_ID);
		}
	}
	 /**
	  * One HandlerThread started when the class is first used; its single looper runs posted work
	  * one item at a time in order, so button actions never overlap.
	  */
	 static final class AsyncHandler {

	        private static final HandlerThread aHandlerThread = new HandlerThread("AsyncHandler");
	        static {
	            aHandlerThread.start();
	        }

	        private static final Handler aHandler = new Handler(aHandlerThread.getLooper());

	        public static void post(Runnable r) {
	            aHandler.post(r);
	        }

	        private AsyncHandler() {
	            // no instance
	        }
	    }
	
	
}
