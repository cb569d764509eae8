/*
 * Starts AlwaysOnTopService while the torch is on and drives its floating switch with synthetic
 * touches. It checks that a drag snaps to an edge, that a popup shows after the snap and hides
 * again, and that tapping the popup stops the service, turns the torch off and resets the widget
 * flag and the main screen's status and power views. The last two views in the service's window
 * list are taken as the popup and then the button.
 */
package com.evtavo.flashlight_smartnoti.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evtavo.flashlight_smartnoti.FlashTestBase;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.QuickFlashWidget;
import com.evtavo.flashlight_smartnoti.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class AlwaysOnTopServiceTest extends FlashTestBase {

	private static void touch(View v, int action, float x) {
		// The down time and event time are both now, y is fixed at 100, and the event is recycled
		// once dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void drag(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_MOVE, to);
		touch(v, MotionEvent.ACTION_UP, to);
		idle(0);
	}

	@Test
	public void floatingSwitchSnapsShowsItsPopupAndTurnsTheFlashOff() throws Exception {
		MainActivity activity = launch().get();
		click(activity.findViewById(R.id.iBtn_torch));
		QuickFlashWidget.flash_control = 1;
		AlwaysOnTopService service = Robolectric.buildService(AlwaysOnTopService.class).create().get();
		WindowManager windows = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
		View popup = views.get(views.size() - 2);
		View button = views.get(views.size() - 1);
		idle(0);
		assertEquals(View.GONE, popup.getVisibility());

		// x counts from the right edge: a drag to the left snaps to the left edge, and back
		int maxX = app.getResources().getDisplayMetrics().widthPixels - button.getWidth();
		drag(button, 300, 20);
		assertEquals(maxX, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
		drag(button, 20, 200);
		assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
		assertEquals(View.VISIBLE, popup.getVisibility());
		// The popup is hidden only after real time passes; looper time alone is not advanced here.
		Thread.sleep(2200);
		idle(0);
		assertEquals(View.GONE, popup.getVisibility());

		// A drag with no movement; the popup is then clicked, and 30 ms of looper time is enough
		// for the service to stop itself and clear the flash state.
		drag(button, 200, 200);
		popup.performClick();
		idle(30);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(torchOn());
		assertEquals(0, QuickFlashWidget.flash_control);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_status).getVisibility());
		assertFalse(activity.findViewById(R.id.tg_power).isSelected());
	}
}
