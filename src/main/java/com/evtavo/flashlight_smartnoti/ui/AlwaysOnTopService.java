/*
 * Shows a draggable floating button over other apps, plus a text popup that appears beside it
 * after each release and hides itself two seconds later. Dragging the button moves both overlay
 * windows together; on release the button snaps to the nearer side edge and the popup is placed
 * next to it. Tapping the popup turns the flash off after a short delay, stops the service and
 * broadcasts FLASH_OFF tagged "ontop", so QuickFlashWidget redraws without driving the flash
 * again. onDestroy cancels any pending hide and removes both windows.
 */
package com.evtavo.flashlight_smartnoti.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtavo.flashlight_smartnoti.FlashLightControl;
import com.evtavo.flashlight_smartnoti.QuickFlashWidget;
import com.evtavo.flashlight_smartnoti.R;
import com.evtavo.flashlight_smartnoti.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class AlwaysOnTopService extends Service {

	private WindowManager mWindowManager = null;

	private ImageButton mIBtn;
	private TextView mPopupView;

	private WindowManager.LayoutParams mParams;
	private WindowManager.LayoutParams mParams_Popup;

	/**
	 * Largest offsets the button can take, equal to the screen size minus the button size; -1
	 * until setMaxPosition runs on the first touch.
	 */
	private int MAX_X = -1;
	private int MAX_Y = -1;

	/**
	 * Offset from the button's position to the popup's; optimizePosition recomputes gapX on every
	 * release for the side the button snapped to.
	 */
	private int gapX = 0;
	private int gapY = 0;
	private int margin_x = 0;

	Context mContext = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();

		mIBtn = new ImageButton(this);

		mIBtn.setImageResource(R.drawable.ic_stat_power);
		mIBtn.setBackgroundResource(R.drawable.btn_toggle_fly_x);

		mPopupView = new TextView(this);
		mPopupView.setText("   " + mContext.getString(R.string.ontop_msg) + "   ");
		mPopupView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mPopupView.setTextColor(mContext.getResources().getColor(R.color.colorTorch));
		mPopupView.setBackgroundResource(R.drawable.round);
		mPopupView.setGravity(Gravity.CENTER_VERTICAL);

		int padding = (int) getResources().getDimension(R.dimen.ontop_margin);
		int padding_left = (int) getResources().getDimension(R.dimen.ontop_left_margin);

		margin_x = (int) getResources().getDimension(R.dimen.ontop_left_margin);

		mPopupView.setPadding(padding_left, padding, padding_left, padding);

		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Both windows use TOP|RIGHT gravity, so x counts leftward from the right screen edge and
		// y counts downward from the top; the drag and snap code depends on this.
		mParams.gravity = Gravity.TOP | Gravity.RIGHT;

		mParams_Popup = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mParams_Popup.gravity = Gravity.TOP | Gravity.RIGHT;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// The popup window is added now but hidden below; it becomes visible only when the button
		// is released.
		mWindowManager.addView(mPopupView, mParams_Popup);
		mWindowManager.addView(mIBtn, mParams);

		mIBtn.setOnTouchListener(mBtnTouchListener);

		mPopupView.setOnClickListener(mOnClickListener);

		mPopupView.setVisibility(View.GONE);

	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Handler hd = new Handler();
			// The switch-off runs 30 ms later on this thread's Handler, so it still runs after
			// stopSelf below has removed the overlay windows.
			hd.postDelayed(new Runnable() {

				@Override
				public void run() {
					turnOff();
				}
			}, 30);

			stopSelf();
			sendBroadcast();
			Utils.getTracker(mContext);
		}

	};

	private void turnOff() {
		// Above API 19 the flash is released through terminateFlash_L; older releases use
		// turnOffFlashLight.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			// lollipop over version
			FlashLightControl.terminateFlash_L(mContext);
		} else {
			FlashLightControl.turnOffFlashLight(mContext, true);
		}
	}

	/**
	 * Clears the shared widget state first and tags the broadcast "ontop", so QuickFlashWidget
	 * only redraws its icons, because turnOff here already switches the flash off.
	 */
	private void sendBroadcast() {
		Intent i = new Intent("com.evtavo.flashlite_smartnoti.action.FLASH_OFF");
		QuickFlashWidget.flash_control = 0;
		i.putExtra("extra_from_", "ontop");
		mContext.sendBroadcast(i);
	}

	/**
	 * A value of 1 marks that no touch has happened yet, which forces setMaxPosition on the first
	 * ACTION_DOWN.
	 */
	float START_Y = 1;
	float START_X = 1;

	private void setMaxPosition() {
		DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);

		// Example: a 1080 px wide screen and a 120 px button give MAX_X 960.
		MAX_X = metrics.widthPixels - mIBtn.getWidth();
		MAX_Y = metrics.heightPixels - mIBtn.getHeight();

		gapX = mIBtn.getWidth();
		// The popup is hidden until the first release and has no layout yet, so it is measured here.
		mPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Centres the popup vertically on the button: a 120 px button and a 60 px popup give gapY
		// 30.
		gapY = (mIBtn.getHeight() - mPopupView.getMeasuredHeight()) / 2;

	}

	private long interval = 2000;

	private OnTouchListener mBtnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Limits are measured on a touch because the button has no size until it has
					// been laid out; they are recomputed on the first touch or when the button
					// sits at the right edge (x 0).
					if (mParams.x <= 0 || START_X == 1) {
						setMaxPosition();
					}

					START_X = event.getRawX();
					START_Y = event.getRawY();
					PREV_X = mParams.x;
					PREV_Y = mParams.y;

					// A new touch cancels any pending hide and hides the popup while the button is
					// dragged.
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
					mPopupView.setVisibility(View.GONE);

					break;
				case MotionEvent.ACTION_UP:
					// Every release, including a tap without movement, shows the popup and
					// restarts its two-second hide timer.
					mPopupView.setVisibility(View.VISIBLE);
					setPopupView_Gone();
					optimizePosition();
					mParams_Popup.x = mParams.x + gapX;
					mParams_Popup.y = mParams.y + gapY;
					mWindowManager.updateViewLayout(mIBtn, mParams);
					mWindowManager.updateViewLayout(mPopupView, mParams_Popup);

					break;
				case MotionEvent.ACTION_MOVE:

					// Displacement from where the finger went down; it is applied to the position
					// saved at ACTION_DOWN rather than added up event by event.
					move_x = (int) (event.getRawX() - START_X);
					move_y = (int) (event.getRawY() - START_Y);

					// x is subtracted because, with right gravity, a rightward drag shrinks the
					// offset from the right edge; y adds normally.
					mParams.x = PREV_X - move_x;
					mParams.y = PREV_Y + move_y;

					mParams_Popup.x = mParams.x + gapX;
					mParams_Popup.y = mParams.y + gapY;

					mWindowManager.updateViewLayout(mIBtn, mParams);
					mWindowManager.updateViewLayout(mPopupView, mParams_Popup);
					break;

			}
			// Returning true consumes every event, so the button gets no ordinary click; tapping
			// the popup is what turns the flash off.
			return true;
		}
	};

	int move_x = 0;
	int move_y = 0;

	private int PREV_X;
	private int PREV_Y;

	private void optimizePosition() {
		// Clamps, then snaps: with MAX_X 960, a release at x 600 is past 480, so the button moves
		// to x 960, the left edge; at x 300 it moves to 0, the right edge.
		if (mParams.x > MAX_X) {
			mParams.x = MAX_X;
		}

		// snap to the closer side, right or left
		if (mParams.x > MAX_X / 2) {
			// At the left edge the negative gap puts the popup's left side half a button width
			// plus margin_x in from the screen's left edge, so the popup extends rightward.
			gapX = -(mPopupView.getMeasuredWidth() - (mIBtn.getWidth() / 2) + margin_x);
			mParams.x = MAX_X;
		} else {
			// At the right edge the popup's right side sits half a button width plus margin_x in
			// from the screen's right edge, so the popup extends leftward.
			gapX = (mIBtn.getWidth() / 2) + (margin_x);
			mParams.x = 0;
		}

		// The vertical position is only clamped to the range 0 to MAX_Y and is never snapped.
		if (mParams.y > MAX_Y) {
			mParams.y = MAX_Y;
		}
		if (mParams.y < 0) {
			mParams.y = 0;
		}
	}

	Handler mHandler = null;
	TimerTask mTask = null;
	Timer mTimer = null;

	private void setPopupView_Gone() {

		// Only one hide countdown exists at a time; a newer release replaces the older one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();
		// The Handler is created on the touch thread; the Timer fires on its own background thread
		// and posts back through this Handler, because a view may only be changed on the thread
		// that created it.
		mHandler = new Handler();
		mTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mPopupView.setVisibility(View.GONE);
					}
				});

			}

		};
		mTimer.schedule(mTask, interval);

	}

	@Override
	public void onDestroy() {
		// Cancelling first keeps a pending hide from being posted after the windows are removed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mWindowManager != null) {
			if (mPopupView != null) {
				mWindowManager.removeView(mPopupView);
			}
			if (mIBtn != null) {
				mWindowManager.removeView(mIBtn);
			}
		}
		super.onDestroy();
	}

}
