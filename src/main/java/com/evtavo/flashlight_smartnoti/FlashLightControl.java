/*
 * Drives the device torch as a steady light or as timed blink and SOS patterns, through static
 * state shared by all callers. Each pattern method cancels any running Timer and schedules a
 * TimerTask that flips the light on every tick, using mIsFlashlightOn to pick the next state.
 * Above KITKAT the switching goes through a lazily built FlashLightUtil_L; otherwise it goes
 * through the legacy Camera. Passing timer as true to the on and off methods also cancels a
 * running pattern, while the tasks pass false so that their own timer keeps running.
 */
package com.evtavo.flashlight_smartnoti;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class FlashLightControl { 
	/**
	 * Opened only on the legacy path and released and cleared on every legacy off, so the next on
	 * reopens it.
	 */
	private static Camera mCamera;
	private static Parameters mOriginParam = null;

	private static Timer mTimer = null;
	private static TimerTask mTask = null;

	/**
	 * Tracks whether the last switch turned the light on, so each timer tick flips it the other
	 * way.
	 */
	public static boolean mIsFlashlightOn = false;
	/**
	 * Set by every on call and pattern start, and cleared only by a timed off, a kill through
	 * turnOnFlash_L, or terminateFlash_L.
	 */
	public static boolean mIsWorking = false;
	private static boolean mLockOn = false; 

	/**
	 * Counts the toggles in the current SOS phase. Six toggles make three flashes.
	 */
	private static int mScount = 0;
	private static int mSmode = 0;
	private static Context mContext = null;

	private static final int FLASHMODE_BLINK = 1;
	private static final int FLASHMODE_BLINK2 = 2;
	private static final int FLASHMODE_BLINK3 = 3;

	private static final int SOS_INTERVAL1 = 300;
	private static final int SOS_INTERVAL2 = 900;
	private static final int SOS_INTERVAL3 = 300;
	private static final int SOS_TERM = 3000;

	/**
	 * Shared by successive flashSOS timers, so a restart picks up the interval chosen by the phase
	 * change.
	 */
	static int interval = SOS_INTERVAL1;
	
	private static FlashLightUtil_L fl = null;
	
	private String mCameraId;
	private android.hardware.camera2.CameraCaptureSession mSession;
	private android.hardware.camera2.CaptureRequest.Builder mBuilder;
	private android.hardware.camera2.CameraManager mCameraManager;
	private android.hardware.camera2.CameraDevice mCameraDevice;
	
	public FlashLightControl() {    
	}
	
	public FlashLightControl(Context context) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			new FlashLightControl();
		}

	}

	public static void flashSOS(Context context) {
		mContext = context;
		mIsWorking = true;

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		} else {
			// Nothing runs, so a new SOS starts at its first phase.
			mScount = 0;
			mSmode = 0;
			interval = SOS_INTERVAL1;
		}

		// The phases run as three flashes at 300 ms, three at 900 ms, three at 300 ms, then a 3000
		// ms pause. For example, tick 6 of the first phase sets mSmode to 1 and interval to 900.
		// The restart and the toggle then turn the light off, and ticks 1 to 5 at 900 ms give on,
		// off, on, off, on.
		mTask = new TimerTask()  {
			public void run()
			{
				mScount++; 
				if (mScount >= 6) {
					mScount = 0;
					mSmode++;
					switch (mSmode) {
					case 1:
						interval = SOS_INTERVAL2;
						break;
					case 2:  
						interval = SOS_INTERVAL3;
						break;
					case 3:
						interval = SOS_TERM;
						// Starting at five means the single tick after the pause reaches six and
						// moves straight on to the next cycle.
						mScount = 5;
						break;
					case 4:
						interval = SOS_INTERVAL1;
						// The tick that ends the pause is the first of the next six.
						mScount = 1;
						break;
					}

					if (mSmode >= 4)
						mSmode = 0;

					// Restarts with the new shared interval and cancels the timer running this
					// task, unless a stop has cleared it. The light's state carries over, so the
					// toggle below goes on from it.
					synchronized (FlashLightControl.class) {
						if (mTimer == null)
							return;
						boolean on = mIsFlashlightOn;
						flashSOS(mContext);
						mIsFlashlightOn = on;
					}
				}

				if (mIsFlashlightOn) {
					turnOffFlashLight(mContext, false);
				} else {
					turnOnFlashLight(mContext, false);
				}  
			}
		};

		mTimer = new Timer();  
		mTimer.schedule(mTask, interval, interval); 
		mIsFlashlightOn = false;
	} 

	public static void sosFlashLight(final Context context) {
		mIsWorking = true;
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mContext = context;
		mTask = new TimerTask()  {

			public void run() {
				if (mIsFlashlightOn) {
					turnOffFlashLight(mContext, false);
				} else {
					turnOnFlashLight(mContext, false);
				}  
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTask, 500, 1000);
	}

	public static void blinkFlashLight(Context context, int mode) {    
		mIsWorking = true;

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		// This local shadows the static SOS interval, so blink timing never touches flashSOS
		// state.
		int interval = 0;

		// Mode 1 toggles every 1200 ms, mode 2 every 700 ms, and any other value every 400 ms.
		switch (mode) {
		case FLASHMODE_BLINK: 	
			interval = 1200;
			break;
		case FLASHMODE_BLINK2:
			interval = 700;
			break;
		default:
			interval = 400;
			break;
		}

		mTask = new TimerTask()  {

			public void run()
			{
				if (mIsFlashlightOn) {
					turnOffFlashLight(context, false);
				} else {
					turnOnFlashLight(context, false);
				}  
			}   
		};

		mTimer = new Timer();
		mTimer.schedule(mTask, interval, interval); 
	}

	public static void turnOnFlashLight(boolean timer) { 
		mIsFlashlightOn = true;
		mIsWorking = true;

		if (timer) {
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

		try {
			// Repeated on calls do nothing while the camera is held. The original parameters are
			// kept so that the off path can restore them.
			if(mCamera == null){
				mCamera = Camera.open();

				if (mCamera != null) {

					Parameters params = mCamera.getParameters();
					mOriginParam = mCamera.getParameters();  
					params.setFlashMode(Parameters.FLASH_MODE_TORCH);  
					mCamera.setParameters(params);

					// Above KITKAT a preview on a throwaway SurfaceTexture is also started before
					// the torch lights.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						SurfaceTexture mPreviewTexture;
						mPreviewTexture = new SurfaceTexture(0);

						try {
							mCamera.setPreviewTexture(mPreviewTexture);

						} catch (IOException ex) {
							ex.printStackTrace();
						}
						mCamera.startPreview();
					}
				} 

			}
		} catch (Exception e) {
			// A failed open leaves the flag off, so a pattern task's next tick tries to turn the
			// light on again.
			mIsFlashlightOn = false;
			e.printStackTrace();
		}

	} 
	
	public static void turnOnFlashLight(final Context context, boolean timer) { 

		mIsFlashlightOn = true;
		mIsWorking = true;

		if (timer) {
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

		try{
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
				turnOnFlash_L(context, true,false);
			}else{ 
				turnOnFlashLight(false);
			}
		}catch (Exception e){e.printStackTrace();
		}
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP) 
	public static void turnOnFlash_L(Context context, boolean bOn, boolean aKill){	
		if (fl==null){
			fl = new FlashLightUtil_L(context);
		}

		if (bOn) {
			fl.turnOnFlashLight();
		} else {
			// A kill tears down fl and drops it, so the next call builds a new one.
			if (aKill){
				mIsWorking=false;
				fl.terminateFlash();
				fl = null;
			}
			else {
				fl.turnOffFlashLight();
			}
		}
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	public static void turnOnFlash_L(Context context, boolean bOn){	
		if (fl==null){
			fl = new FlashLightUtil_L(context);
		}

		if (bOn){
			fl.turnOnFlashLight();
		} else {
			fl.turnOffFlashLight();
		}
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)		
	public static synchronized void terminateFlash_L(Context context){
		mIsFlashlightOn = false;
		mIsWorking=false;

		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		try {
			if (fl!=null){
				fl.terminateFlash();
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			// Cleared even when termination throws, so a later call starts with a fresh instance.
			fl = null;
		}
	}

	public static synchronized void turnOffFlashLight(Context context,boolean timer) { 
		mIsFlashlightOn = false;

		if (timer) {
			mIsWorking = false;
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}    

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
			turnOnFlash_L(context,false,false);
		}else{
			turnOffFlashLight(false);	
		}

	}

	public static void turnOffFlashLight(boolean timer) {
		mIsFlashlightOn = false;

		if (timer) {
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}

		try {
			if (mCamera != null) {

				if (mOriginParam != null) {
					mCamera.setParameters(mOriginParam); 
				}

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					mCamera.stopPreview();
				}
				mCamera.release();

			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}

		// Cleared even after an exception, so the next on call opens the camera again.
		mCamera = null;
		mOriginParam = null;
	} 
}
