/*
 * Keeps the home-screen torch widget's icon and tap action in step with the flash state.
 * Broadcasts with the FLASH_ON or FLASH_OFF action arrive in onReceive, which may switch the flash
 * through FlashLightControl, records the state in the static flash_control, and then redraws every
 * placed instance through onUpdate and updateAppWidget. Other classes write flash_control directly
 * or call updateWidget to set the state and redraw in one step. The button's tap intent always
 * carries the action opposite to the current state, so each tap asks for a toggle.
 */
package com.evtavo.flashlight_smartnoti;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.RemoteViews;

import com.evtavo.flashlight_smartnoti.util.Log;

public class QuickFlashWidget extends AppWidgetProvider {

	/**
	 * Shared on/off state: 1 draws the on icon, and any other value draws the off icon. It is read
	 * by updateAppWidget and written here, by updateWidget and by other classes.
	 */
	public static int flash_control = 0;
	public static final String EXTRA_FLASH_CONTROL_NEEDEED = "EXTRA_FLASH_CONTROL_NEEDEED";

	private static Camera mCamera = null;
	private ComponentName flashWidget;
	private Intent intent;
	private RemoteViews views = null;

	private Handler mHandler = null;
	private Context mContext = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		mContext = context;

		Log.i("onReceive action=" + intent.getAction());

		mHandler = new Handler();

		// requests coming from the app or the floating switch already drove the flash
		boolean control = true;
		// Without this extra, or with any other value, control stays true and this receiver
		// switches the flash itself.
		if (intent.hasExtra("extra_from_")) {
			if (intent.getStringExtra("extra_from_").equals("app")
					|| intent.getStringExtra("extra_from_").equals("ontop")) {
				control = false;
			}
		}

		if (intent.getAction().equals("com.evtavo.flashlite_smartnoti.action.FLASH_ON")) {
			if (control) {
				// The switch is posted to a Handler on the thread running onReceive, so it runs
				// only after this method returns and after the widget below has been redrawn.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						FlashLightControl.turnOnFlashLight(mContext, true);
					}
				});
			}

			// Set before onUpdate because updateAppWidget reads this field to choose the icon and
			// the next tap action.
			flash_control = 1;

			try {
				AppWidgetManager awm = AppWidgetManager.getInstance(context);
				// Redraws every placed instance of this provider; an exception here is only
				// printed, and the state recorded above stays as set.
				onUpdate(context, awm, awm.getAppWidgetIds(new ComponentName(context, QuickFlashWidget.class)));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("com.evtavo.flashlite_smartnoti.action.FLASH_OFF")) {
			flash_control = 0;
			if (control) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						FlashLightControl.turnOffFlashLight(mContext, true);
					}
				});
			}

			try {
				AppWidgetManager awm = AppWidgetManager.getInstance(context);
				onUpdate(context, awm, awm.getAppWidgetIds(new ComponentName(context, QuickFlashWidget.class)));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (intent.getAction().equals("com.evtavo.flashlite_smartnoti.action.FLASH_FINISH")) {

		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		Log.i("onUpdate() + num of widget=" + N);
		// Each id is redrawn from the same shared flash_control, so all instances show the same
		// state; an empty array does nothing.
		for (int widgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, widgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		Log.i("onEnabled()");
	}

	@Override
	public void onDisabled(Context context) {
		Log.i("onDisabled()");
	}

	// ===================== update widget ===========================//
	public static void updateWidget(Context context, int flashcontrol) {

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.quick_flash_widget);
		// Overwrites the shared state so that later onUpdate calls draw what this call draws.
		flash_control = flashcontrol;

		// 0 shows the off icon with a tap that asks to turn on; any other value shows the on icon
		// with a tap that asks to turn off.
		if (flashcontrol == 0) {
			updateViews.setImageViewResource(R.id.iBtn_Flash, R.drawable.ic_f_torch_off);
			updateViews.setOnClickPendingIntent(R.id.iBtn_Flash, getPendingSelfIntent(context, "com.evtavo.flashlite_smartnoti.action.FLASH_ON"));
		} else {
			updateViews.setImageViewResource(R.id.iBtn_Flash, R.drawable.ic_f_torch);
			updateViews.setOnClickPendingIntent(R.id.iBtn_Flash, getPendingSelfIntent(context, "com.evtavo.flashlite_smartnoti.action.FLASH_OFF"));
		}

		ComponentName componentname = new ComponentName(context, QuickFlashWidget.class);
		AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(context);
		// Updating by ComponentName pushes the same views to all instances at once, with no widget
		// ids needed.
		appwidgetmanager.updateAppWidget(componentname, updateViews);
	}

	// widget update
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

		Log.i("updateAppWidget widgetId=" + appWidgetId + ", flash_control=" + flash_control);
		appWidgetManager.getAppWidgetInfo(appWidgetId);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.quick_flash_widget);

		if (flash_control == 1) {
			views.setImageViewResource(R.id.iBtn_Flash, R.drawable.ic_f_torch); // on
		} else {
			views.setImageViewResource(R.id.iBtn_Flash, R.drawable.ic_f_torch_off); // off
		}

		// On devices without a camera flash no tap intent is attached, so the icon is drawn but
		// tapping it does nothing.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			if (flash_control == 1) {
				views.setOnClickPendingIntent(R.id.iBtn_Flash, getPendingSelfIntent(context, "com.evtavo.flashlite_smartnoti.action.FLASH_OFF"));
			} else {
				views.setOnClickPendingIntent(R.id.iBtn_Flash, getPendingSelfIntent(context, "com.evtavo.flashlite_smartnoti.action.FLASH_ON"));
			}
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);

	}

	// actionflash for pending intent
	public static PendingIntent getPendingSelfIntent(Context context, String action) {
		// The tap targets MainActivity, not this receiver, and the action string carries the
		// requested state; NEW_TASK is set because the launch comes from outside an activity.
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Request code 0 is shared, but the ON and OFF actions keep the two intents distinct;
		// FLAG_ONE_SHOT lets a PendingIntent fire once, and each redraw asks for it again.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
	}
}
