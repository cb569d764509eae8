/*
 * Places the quick-flash widget on a device that reports a camera flash and checks its round trip.
 * A tap starts MainActivity with the flash-on or flash-off action, the activity switches the torch
 * and sets QuickFlashWidget.flash_control, and an update broadcast redraws the widget image. A
 * second test shows that an off broadcast carrying EXTRA_FROM_ only redraws the widget, while one
 * without it turns the torch off.
 */
package com.evtavo.flashlight_smartnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class QuickFlashWidgetTest extends FlashTestBase {

	private AppWidgetManager widgets;
	private int id;

	@Before
	public void placeWidget() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		widgets = AppWidgetManager.getInstance(app);
		id = shadowOf(widgets).createWidget(QuickFlashWidget.class, R.layout.quick_flash_widget);
	}

	private ImageView button() {
		return (ImageView) shadowOf(widgets).getViewFor(id).findViewById(R.id.iBtn_Flash);
	}

	private int image() {
		return shadowOf(button().getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapSwitchesTheFlashThroughTheAppAndTheWidgetFollows() {
		assertEquals(R.drawable.ic_f_torch_off, image());
		click(button());
		Intent on = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.ACTION_FLASH_ON, on.getAction());

		// The widget does not touch the torch itself; the flash turns on only once this activity
		// is created from the tap's intent.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, on).setup();
		assertTrue(torchOn());
		assertEquals(app.getString(R.string.widget_running_ment), ShadowToast.getTextOfLatestToast());
		idle(100);
		assertEquals(1, QuickFlashWidget.flash_control);
		// The widget image changes only after this update broadcast for its id, not when
		// flash_control changes.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, QuickFlashWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		idle(0);
		assertEquals(R.drawable.ic_f_torch, image());

		click(button());
		Intent off = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.ACTION_FLASH_OFF, off.getAction());
		// The off intent goes to the running activity through newIntent rather than to a new
		// activity.
		controller.newIntent(off);
		assertFalse(torchOn());
		idle(100);
		assertEquals(0, QuickFlashWidget.flash_control);
	}

	@Test
	public void broadcastsTaggedByTheirSenderOnlyRedraw() {
		FlashLightControl.turnOnFlashLight(app, true);
		QuickFlashWidget.flash_control = 1;
		// Both the "app" and "ontop" tags leave the torch on while the image switches to off.
		for (String from : new String[] { "app", "ontop" }) {
			new QuickFlashWidget().onReceive(app, new Intent(MainActivity.ACTION_FLASH_OFF).putExtra(MainActivity.EXTRA_FROM_, from));
			idle(0);
			assertEquals(R.drawable.ic_f_torch_off, image());
			assertTrue(torchOn());
		}
		new QuickFlashWidget().onReceive(app, new Intent(MainActivity.ACTION_FLASH_OFF));
		idle(0);
		assertFalse(torchOn());
	}
}
