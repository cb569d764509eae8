/*
 * Runs a flashlight screen. Three mode buttons (torch, blink, SOS) and a power toggle set
 * mFlashMode and mSwitch_On. flashPowerOn applies that state: it cancels any running timer,
 * redraws the buttons through setUI, calls the matching FlashLightControl method and, 100 ms
 * later, pushes the on/off state to QuickFlashWidget. FLASH_ON/OFF/FINISH intents arriving at
 * launch or through onNewIntent also go through flashPowerOn. The runtime broadcast receiver only
 * updates the stored state and redraws the UI. Banner and interstitial ads load on create, and the
 * interstitial is shown on a confirmed double back press.
 */
package com.evtavo.flashlight_smartnoti;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.evtavo.flashlight_smartnoti.ui.AlwaysOnTopService;
import com.evtavo.flashlight_smartnoti.ui.HelpDialog;
import com.evtavo.flashlight_smartnoti.util.BackPressCloseHandler;
import com.evtavo.flashlight_smartnoti.util.Log;
import com.evtavo.flashlight_smartnoti.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

	private static String LOG_TAG = "FlashSmartW_Main";
	
	private static final String ADMOD_DEVICE_TEST_ID = "YOUR_TEST_DEVICE_ID"; // test device ID
	private AdView mAdView;
	
	/**
	 * Replaced by the launch intent's EXTRA_APPWIDGET_ID when extras are present; otherwise it
	 * keeps the invalid id.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Flipped by the flashSOS timer task on the timer's background thread and read back in the
	 * runnable it posts to the main thread; isFlashOn also writes it.
	 */
	private boolean mIsFlashlightOn = false;

	private boolean mPower_On = false;
	private boolean mShowHelp = true;  //show help dialog
	private boolean mMakeShortcut = true;
	private int mScount = 0;
	private int mSmode = 0;
	/**
	 * Mode codes are 0 torch, 1 blink, 10 SOS.
	 */
	private int mFlashMode = 0; // 0: torch, 1: blink, 10: sos
	
	public static final int DEFAULT_SHAKE_LEVEL = 20;

	/**
	 * mFlashMode is only ever assigned TORCH, BLINK or SOS in this class; the blink variant 1 to 3
	 * is kept separately in mBlinkMode, and setUI treats any mode other than TORCH and SOS as
	 * blink.
	 */
	public static final int FLASHMODE_TORCH = 0;
	public static final int FLASHMODE_BLINK = 1;
	public static final int FLASHMODE_BLINK2 = 2;
	public static final int FLASHMODE_BLINK3 = 3;
	public static final int FLASHMODE_SOS   = 10;

	private static final int SOS_INTERVAL1 = 300;
	private static final int SOS_INTERVAL2 = 900;
	private static final int SOS_INTERVAL3 = 300;
	private static final int SOS_TERM = 4000;
	
	private ImageButton mTPower = null;
	private ImageButton mSetButton = null;
	/**
	 * Static, so the value is shared by every instance of this activity in the process;
	 * readSettings uses the current mShowNoti as the default when nothing is stored.
	 */
	public static boolean mShowFloating = false;
	public static boolean mShowNoti = true;

	boolean isFlashOn = false;

	// image buttons
	ImageButton iBtn_Shake = null;
	ImageButton iBtn_Torch = null;
	ImageButton iBtn_Blink = null;
	ImageButton iBtn_Sos = null;

	private ComponentName mServiceTop = null;
	
	FlashLightUtil_L mLight = null;

	/**
	 * Desired on/off state, written by the buttons, flashPowerOn, setUI, the receiver and
	 * onNewIntent; the delayed widget update reads it when it runs, not when it is posted.
	 */
	private boolean mSwitch_On = false;
	/**
	 * Blink variant handed to blinkFlashLight; it starts at 2 and cycles 2, 3, 1, 2 on repeated
	 * taps of an already selected blink button.
	 */
	private int mBlinkMode = 2;
	
	private ImageView imgStatus;
	/**
	 * These strings serve both as actions of intents delivered to this activity (onCreate,
	 * onNewIntent) and as the actions the runtime receiver filters on, so they must match exactly.
	 */
	public final static String ACTION_FLASH_ON = "com.evtavo.flashlite_smartnoti.action.FLASH_ON";
	public final static String ACTION_FLASH_OFF = "com.evtavo.flashlite_smartnoti.action.FLASH_OFF";
	public final static String ACTION_FLASH_FINISH = "com.evtavo.flashlite_smartnoti.action.FLASH_FINISH";
	public final static String ACTION_FLASH_SOS = "com.evtavo.flashlite_smartnoti.action.FLASH_SOS";
	public final static String ACTION_FLASH_BLINK = "com.evtavo.flashlite_smartnoti.action.FLASH_BLINK";

	public final static String KEY_FLASH_BLINK_MODE = "com.evtavo.flashlite_smartnoti.action.FLASH_BLINK_MODE";
	/**
	 * KEY_SHOW_HELP and KEY_MAKE_SHORTCUT are read straight from the PREF_SETTING file, while
	 * KEY_SHOW_NOTI_SWITCH is read and written through Utils' boolean preference helpers.
	 */
	public final static String KEY_SHOW_HELP = "key_show_help";
    private final static String KEY_MAKE_SHORTCUT = "key_make_shortcut";
    private final static String KEY_AUTO_POWERON = "key_auto_poweron";
	private final static String KEY_SHOW_NOTI_SWITCH = "com.evtavo.flashlite_smartnoti.key.show_noti_switch";
	
	public final static String KEY_SHAKE_LEVEL = "key_shake_level";
	public final static String PREF_SETTING = "setting_run";

	public static final int NOTIFICATION_ID = 1025;

	/**
	 * Set to this activity in onCreate and switched to the application context in onDestroy; the
	 * static ad methods and delayed runnables read it, so requestInterstitial fails on getString
	 * if it runs before onCreate sets this.
	 */
	static Context mContext = null;

	/**
	 * The receiver checks this extra: a value of "app" makes it ignore the broadcast, and "ontop"
	 * first draws the UI as off before the action is handled.
	 */
	public final static String EXTRA_FROM_ = "extra_from_";
	SharedPreferences prefs;

	public static FlashLightControl mFlashLightControl = null;

	private Toast toast;
	private BackPressCloseHandler backPressCloseHandler;

	// interstitial
	public static InterstitialAd mInterstitial = null;
	BroadcastReceiver batteryReceiver;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
				, PixelFormat.TRANSLUCENT);                //Be Translucent

		setContentView(R.layout.activity_main);
		// Assigned before readSettings and requestInterstitial, because both read mContext.
		mContext = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		final Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {

			}

			@Override
			public void onViewDetachedFromWindow(View v) {

			}
		});
		// Opens the settings popup and records a "Settings" tag through the Utils tracker.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				settingPopup(view);
				Utils.tagTracker(mContext, "Settings");
			}
		});
		
		iBtn_Blink = (ImageButton) findViewById(R.id.iBtn_blink);
		iBtn_Blink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a tap on a blink button that is already selected advances the variant and
				// swaps its icon; a first tap keeps the current variant.
				if(iBtn_Blink.isSelected()){
					if(mBlinkMode == 1){
						mBlinkMode = 2;
						iBtn_Blink.setImageResource(R.drawable.ic_f_blink2);
					}else{
						if(mBlinkMode == 2){
							mBlinkMode = 3;
							iBtn_Blink.setImageResource(R.drawable.ic_f_blink3);
						}else{
							mBlinkMode = 1;
							iBtn_Blink.setImageResource(R.drawable.ic_f_blink1);
						}
					}
				}
				
				// Blink always switches the light on, so this button never turns it off; the power
				// toggle or another mode does that.
				mFlashMode  = FLASHMODE_BLINK;
				mSwitch_On = true;
				flashPowerOn(mSwitch_On);
			}
		});
		iBtn_Torch = (ImageButton) findViewById(R.id.iBtn_torch);
		// Preselected to match the initial mFlashMode of 0 (torch).
		iBtn_Torch.setSelected(true); //default
		iBtn_Torch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap in the current mode toggles on/off; a tap from another mode switches mode
				// and forces the light on.
				if(mFlashMode == FLASHMODE_TORCH){
					mSwitch_On = (mSwitch_On)? false : true;
				}else{
					mFlashMode = FLASHMODE_TORCH;
					mSwitch_On = true;
				}
				flashPowerOn(mSwitch_On);
			}
		});
		iBtn_Sos = (ImageButton) findViewById(R.id.iBtn_sos);
		iBtn_Sos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same rule as torch: toggle inside SOS mode, force on when coming from another
				// mode.
				if(mFlashMode == FLASHMODE_SOS){
					mSwitch_On = (mSwitch_On)? false : true;
				}else{
					mFlashMode = FLASHMODE_SOS;
					mSwitch_On = true;
				}
				flashPowerOn(mSwitch_On);
			}
		});
		mTPower = (ImageButton)findViewById(R.id.tg_power);
		mTPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Keeps the current mode and flips only on/off, with a key click sound at full
				// volume.
				mSwitch_On = (mSwitch_On)? false : true;
				v.setSoundEffectsEnabled(true);
				AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
				am.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
				flashPowerOn(mSwitch_On);
			}
		});
		imgStatus = (ImageView) findViewById(R.id.imageView_status);
		
		// Must run before the shortcut check, because it loads mMakeShortcut and assigns prefs,
		// which is null until then.
		readSettings();

		// One-time shortcut creation; the flag is written back as false with a synchronous commit
		// so later launches skip it.
		if (mMakeShortcut) {
			Utils.addShortcut(mContext);
			mMakeShortcut = false;
			SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(KEY_MAKE_SHORTCUT, mMakeShortcut);
			ed.commit();
		}
		Utils.getTracker(mContext);
		
		// ADMOD
		mAdView = (AdView) findViewById(R.id.adMobView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		// A fresh default request on every create; the banner is paused, resumed and destroyed
		// with the activity below.
		mAdView.loadAd(adRequest);

		// Preloads the interstitial so a later double back press can show it.
		requestInterstitial();
		
		// Only the intent that launched this instance is handled here; later FLASH_* intents to
		// the running activity arrive in onNewIntent.
		if (ACTION_FLASH_ON.equals(intent.getAction())){
			Toast.makeText(this, R.string.widget_running_ment, Toast.LENGTH_SHORT).show();
			flashPowerOn(true);
		}else if(ACTION_FLASH_OFF.equals(intent.getAction())){
			Toast.makeText(this, R.string.widget_running_ment, Toast.LENGTH_SHORT).show();
			flashPowerOn(false);
		}

		regiFlashReceiver();

	}
	
	private void readSettings(){
		// Also assigns the prefs field that onCreate uses to store the shortcut flag.
		prefs = getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
		mShowHelp = prefs.getBoolean(KEY_SHOW_HELP, true);
		// Help and shortcut both default to true, so a fresh install shows help and adds a
		// shortcut once.
		mMakeShortcut = prefs.getBoolean(KEY_MAKE_SHORTCUT, true);
		mShowNoti =  Utils.getBooleanPreferences(mContext, KEY_SHOW_NOTI_SWITCH, mShowNoti);
	}

	
	/**
	 * Example: on=true with mode BLINK and mBlinkMode 3 highlights blink, calls
	 * blinkFlashLight(ctx, 3), and about 100 ms later calls updateWidget(ctx, 1).
	 */
	private void flashPowerOn(boolean on){
		
		// Stops a flashSOS timer so it cannot keep toggling the light on top of the newly chosen
		// mode.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// setUI runs before the hardware call and already stores on in mSwitch_On; the
		// notification it refreshes reads the same mFlashMode.
		setUI(on, mFlashMode);
		if (on) {  //flash on
			mSwitch_On = true;

            switch(mFlashMode){
                case FLASHMODE_TORCH:
                    FlashLightControl.turnOnFlashLight(mContext, true);
                    break;
                case FLASHMODE_BLINK:
                    FlashLightControl.blinkFlashLight(mContext, mBlinkMode);
                    break;
                case FLASHMODE_SOS:
                    FlashLightControl.flashSOS(mContext);
                    break;
                // Any other mode value changes only the UI; the hardware is not touched.
                default:
                    break;
            }

		} else {
			mSwitch_On = false;
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                FlashLightControl.turnOffFlashLight(mContext, true);
			} else {
                FlashLightControl.turnOffFlashLight(mContext, true);
			}
		}
		
		// make sure of updating widget in main activity with handler
		Handler hd = new Handler();
		// A Handler made without a looper binds to the calling thread's looper, which is the main
		// thread here, so setWidget runs on the UI thread after 100 ms.
		hd.postDelayed(new Runnable(){
			public void run(){
				setWidget(mSwitch_On);		
			}
		}, 100);
	}
	
	/**
	 * Software blink driven by java.util.Timer: first toggle at 500 ms, then every 1000 ms, so the
	 * light is on at 500, off at 1500, on at 2500, and so on.
	 */
	private void flashSOS(boolean on){
		
		// The old timer is cancelled here and then replaced below, so only one toggling timer is
		// kept in mTimer.
		if(mTimer != null){
			mTimer.cancel();
		}
		  
		// Built anew on each call because a java.util.TimerTask can be scheduled only once; Timer
		// rejects a task that was already scheduled.
		mTask = new TimerTask()
		{  
			@Override
			public void run()
			{
				mIsFlashlightOn = !mIsFlashlightOn;
				if (mIsFlashlightOn) {
                    FlashLightControl.turnOnFlashLight(true);
				}else{
                    FlashLightControl.turnOffFlashLight(true);
				}
				
				// update the status image on the main thread
				handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(mIsFlashlightOn){
                                imgStatus.setVisibility(View.VISIBLE);
							}else{
                                imgStatus.setVisibility(View.INVISIBLE);
							}
						}
					});
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTask, 500, 1000);
		
	}
	
	/**
	 * Passes 1 to QuickFlashWidget.updateWidget for on and 0 for off.
	 */
	private void setWidget(boolean flashOn){
		if(flashOn){
			Intent updateIntent = new Intent(ACTION_FLASH_ON).putExtra(EXTRA_FROM_, "app");
			QuickFlashWidget.updateWidget(mContext, 1);
		}else{
			Intent updateIntent = new Intent(ACTION_FLASH_OFF).putExtra(EXTRA_FROM_, "app");
			QuickFlashWidget.updateWidget(mContext, 0);
		}
	}

	/**
	 * Resets all three backgrounds first so only the active mode gets the stomp background.
	 * Exactly one mode button ends up selected whether the light is on or off, so the last mode
	 * stays marked while off. For example, setUI(false, SOS) selects SOS, leaves every background
	 * plain and leaves the torch icon unchanged.
	 */
	private void setUI(boolean on, int mode){
		
		int btn = R.drawable.ui_button_stomp_on;
		boolean isTorch = false;
		boolean isBlink = false;
		boolean isSos = false;
		
		iBtn_Torch.setBackgroundResource(R.drawable.btn_toggle);
		iBtn_Blink.setBackgroundResource(R.drawable.btn_toggle);
		iBtn_Sos.setBackgroundResource(R.drawable.btn_toggle);
		// setUI itself updates the stored switch state, so callers that only redraw also change
		// mSwitch_On.
		mSwitch_On = on;
		if(on){
			mTPower.setSelected(true);
			imgStatus.setVisibility(View.VISIBLE);
			// The notification is refreshed only when turning on and only if the user enabled it.
			if(mShowNoti){
				Utils.setControlNoti(mContext.getApplicationContext(), true, mFlashMode);
			}
			if(mode == FLASHMODE_TORCH){
				isTorch = true;
				iBtn_Torch.setImageResource(R.drawable.ic_f_torch);
				iBtn_Torch.setBackgroundResource(btn);
			}else if(mode == FLASHMODE_SOS){
				isSos = true;
				iBtn_Sos.setBackgroundResource(btn);
			}else {
				isBlink = true;
				iBtn_Blink.setBackgroundResource(btn);
			}
		}else{
			imgStatus.setAnimation(null);
			imgStatus.setVisibility(View.INVISIBLE);
			if(mode == FLASHMODE_TORCH){
				isTorch = true;
				iBtn_Torch.setImageResource(R.drawable.ic_f_torch_off);
			}else if(mode == FLASHMODE_SOS){
				isSos = true;
			}else{
				isBlink = true;
			}
			mTPower.setSelected(false);
		}
		iBtn_Torch.setSelected(isTorch);
		iBtn_Blink.setSelected(isBlink);
		iBtn_Sos.setSelected(isSos);
	}
	
	/**
	 * Stores the given value in mIsFlashlightOn and returns that same value.
	 */
	boolean isFlashOn(boolean on){
		Log.i("Main" + "isFlashOn = " + on);
		mIsFlashlightOn = on;
		return mIsFlashlightOn;
	}

	/**
	 * The null guard keeps repeated calls from registering a second receiver; onDestroy
	 * unregisters it and sets it back to null.
	 */
	private void regiFlashReceiver(){
		// regi flash receiver action
        if (flashBroadcastReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_FLASH_OFF);
            intentFilter.addAction(ACTION_FLASH_ON);
            intentFilter.addAction(ACTION_FLASH_FINISH);
            intentFilter.addAction(ACTION_FLASH_SOS);
            intentFilter.addAction(ACTION_FLASH_BLINK);
            flashBroadcastReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts tagged "app" are dropped, so the receiver does not act on them.
                    if (intent.hasExtra(EXTRA_FROM_)) {

                        if (intent.getStringExtra(EXTRA_FROM_).equals("app")) {
                            return;
                        } else if (intent.getStringExtra(EXTRA_FROM_).equals("ontop")) {
                            setUI(false, mFlashMode);
                        }

                    }

                    if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                        Log.e("MainActivity", "Battery Low");
                        mSwitch_On = false;
                    } else if (intent.getAction().equals(ACTION_FLASH_OFF) || intent.getAction().equals(ACTION_FLASH_FINISH)) {
                        mSwitch_On = false;
                    } else if (intent.getAction().equals(ACTION_FLASH_ON)) {
                        mFlashMode = FLASHMODE_TORCH;
                        mSwitch_On = true;
                    } else if (intent.getAction().equals(ACTION_FLASH_SOS)) {
                        mFlashMode = FLASHMODE_SOS;
                        mSwitch_On = true;
                    } else if (intent.getAction().equals(ACTION_FLASH_BLINK)) {
                        mFlashMode = FLASHMODE_BLINK;
                        mSwitch_On = true;
                    } else {
                        mFlashMode = FLASHMODE_TORCH;
                        mSwitch_On = false;
                    }

                    // The receiver changes only state and UI, never the flash hardware. For
                    // example, FLASH_SOS without an extra sets mode 10, sets the switch on and
                    // highlights SOS.
                    setUI(mSwitch_On, mFlashMode);
                }
            };
            // registerReceiver returns the first sticky broadcast that matches the filter, or
            // null, and that value is kept in mNotiIntent.
            mNotiIntent = registerReceiver(flashBroadcastReceiver, intentFilter);
        }
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean result = true;
		
		switch (keycode) {
		// The Menu key opens help and consumes the event; every other key goes to the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			HelpDialog.showHelpDialog(mContext);
			
			break;
			
		default:
			result = super.onKeyDown(keycode, event);
			break;
		}
		
		return result;
	}
	
	private void settingPopup(View v){
		
		PopupMenu popup = new PopupMenu(mContext, v);
		Menu m = popup.getMenu();
		getMenuInflater().inflate(R.menu.menu_main_activity, m);
		
		// Index 0 is checked against mShowNoti, so the order of items in the menu resource
		// matters.
		MenuItem mi = m.getItem(0);
		mi.setChecked(mShowNoti);
		
		popup.setOnMenuItemClickListener(listener);
		popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(PopupMenu menu) {
				menu.dismiss();
			}
		});
		popup.show();
	}
	
	PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			
			final SharedPreferences prefs = getSharedPreferences(PREF_SETTING, MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			
			switch (item.getItemId()) {

				case R.id.action_show_noti: 
					
					// Toggles the notification, shows or cancels it right away, updates the check
					// mark and saves the choice.
					mShowNoti = mShowNoti ? false : true;
					if (mShowNoti) {
						Utils.setControlNoti(mContext, true, mFlashMode);
					} else {
						Utils.cancelNotification(mContext);
					}
					item.setChecked(mShowNoti);
					Utils.saveBooleanPreferences(mContext, KEY_SHOW_NOTI_SWITCH, mShowNoti);
					break;
				case R.id.action_help:
					//HelpDialog
					HelpDialog.showHelpDialog(mContext); 
					
					break;
				case R.id.action_settings:
					HelpDialog.showSettingDialog(mContext);
					break;
				// Opens the listing URL with ACTION_VIEW, using whichever app handles that intent.
				case R.id.action_pro:
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evtavo.flashlight_smartwidget_pro")); 
					
					mContext.startActivity(intent);
					break;
			}
			// Returns true for every item, so each click is reported as consumed.
			return true;
		}
	};
	
	@Override
	public void onDestroy() {
		
		mSwitch_On = false;
		Handler separateT= new Handler();
		// The flash is shut down on the main looper 30 ms after destruction starts: on SDK levels
		// above KITKAT through terminateFlash_L, on older ones through flashPowerOn(false).
		separateT.postDelayed(new Runnable(){
			@Override
			public void run(){
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    FlashLightControl.terminateFlash_L(mContext);
				} else {
					flashPowerOn(false);
				}
			}			
		}, 30);
		
		// Unregistering stops broadcasts from reaching this instance after it is destroyed.
		if(flashBroadcastReceiver != null){
			unregisterReceiver(flashBroadcastReceiver);
			flashBroadcastReceiver = null;
			mNotiIntent = null;
		}

		stopService(new Intent(mContext.getApplicationContext(), AlwaysOnTopService.class));
		
		if(mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
    
		// Clears the static reference, so the next requestInterstitial builds a new ad object with
		// the mContext current at that time.
		if(mInterstitial !=null){
			mInterstitial = null;
		}
		
		// The posted shutdown still needs a context, but not this destroyed activity.
		if (mContext == this) {
			mContext = getApplicationContext();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdView != null) {
			mAdView.pause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
			 
		}
		
	}
    
	/**
	 * mTimer and mTask belong to flashSOS, and flashPowerOn cancels mTimer; handler is bound to
	 * the looper of the thread that creates the activity.
	 */
	Timer mTimer = null;
	TimerTask mTask = null;
	final Handler handler = new Handler();

	/**
	 * The toast is kept in a field so a confirming second back press can cancel it.
	 */
	public void showGuide(){
		toast = Toast.makeText(MainActivity.this, mContext.getString(R.string.app_closing_ment), Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Starting at 0 means the first press is always treated as a first press.
	 */
	private long backKeyPressedTime = 0;
	
	@Override
	public void onBackPressed() {
		//사용자가 BackKey (뒤로가기) 버튼을 누를때의 이벤트를 처리
		Log.e(LOG_TAG + "onBackPressed()");
		
		// Each press tops up the interstitial load if no ad is ready yet.
		requestInterstitial();
		// Example: a press at t=10000 ms records the time and shows the guide. A press at 11500 ms
		// is within 2000 ms, so the activity finishes. A press at 12500 ms would be treated as a
		// new first press.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) { //2초
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) { //2초 이내면 Activity 종료
			// toast is set at this point, because reaching this branch needs an earlier press
			// within 2 s that ran showGuide.
			toast.cancel();
			showInterstitialAd();
			super.onBackPressed();
		}
	}

	// ----- NOTI ----- //
	BroadcastReceiver flashBroadcastReceiver = null;
	private Intent mNotiIntent = null;

	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		// Unlike the receiver, these actions drive the hardware through flashPowerOn and keep the
		// current mode, so FLASH_ON resumes whichever mode was last chosen.
		if (ACTION_FLASH_ON.equals(intent.getAction())) {
			Log.i("FlashON from intent");
			mSwitch_On = true;
			Toast.makeText(this, R.string.widget_running_ment, Toast.LENGTH_SHORT).show();
			flashPowerOn(mSwitch_On);
		} else if (ACTION_FLASH_OFF.equals(intent.getAction())) {
			mSwitch_On = false;
			Log.i("FlashOFF from intent");
			flashPowerOn(mSwitch_On);
		} else if (ACTION_FLASH_FINISH.equals(intent.getAction())) {
			mSwitch_On = false;
			Log.i("FlashOFF from intent");
			flashPowerOn(mSwitch_On);
			// FINISH also removes the control notification, on top of turning the light off.
			Utils.cancelNotification(mContext);
		}
	}

	// interstitial ads
	public static void requestInterstitial(){
		// 전면 광고
		String adUnitId = mContext.getString(R.string.full_ad_unit_id);
		// One static ad object is reused across calls and across activity instances until
		// onDestroy clears it.
		if(mInterstitial == null) {
			mInterstitial = new InterstitialAd(mContext);
			mInterstitial.setAdUnitId(adUnitId);
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		// The request is skipped when an ad is already loaded.
		if (!mInterstitial.isLoaded()) {
			mInterstitial.loadAd(adRequest);
		}
	}	
	
	/**
	 * Shows an ad only if one is already loaded. When the static object is null, it first creates
	 * and requests one and then checks again.
	 */
	public static void showInterstitialAd(){
		if(mInterstitial != null) {
			if(mInterstitial.isLoaded()){
				Log.e(LOG_TAG + "isLoaded and show 1");
				mInterstitial.show();
			}
		}else{
			requestInterstitial();
			if(mInterstitial != null) {
				if(mInterstitial.isLoaded()){
					Log.e(LOG_TAG + "isLoaded and show 2 ");
					mInterstitial.show();
				}
			}
		}
	}

}
