/*
 * Exercises the control notification posted under Utils.NOTIFICATION_ID: the settings menu item
 * that shows or hides it, and each of its buttons, inflated from its contentView and clicked.
 * Presses go through a newly registered NotiButtonReceiver, and the test waits for its
 * AsyncHandler work to finish. After each press it checks the torch log, the main screen's buttons
 * and the notification's own backgrounds.
 */
package com.evtavo.flashlight_smartnoti.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.PopupMenu;

import com.evtavo.flashlight_smartnoti.FlashTestBase;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.R;
import com.evtavo.flashlight_smartnoti.util.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NotiButtonReceiverTest extends FlashTestBase {

	private Notification control() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under that id, which the tests use to show the
		// notification is gone.
		return shadowOf(nm).getNotification(Utils.NOTIFICATION_ID);
	}

	private View button(int id) {
		// Each call inflates a fresh view tree from the current notification, so state set by
		// earlier presses is read anew.
		return control().contentView.apply(app, null).findViewById(id);
	}

	/**
	 * Presses a notification button and waits until NotiButtonReceiver has done its work. Android
	 * makes a new receiver object for each broadcast, where Robolectric keeps one: so does this.
	 */
	private void press(int id) throws Exception {
		IntentFilter filter = new IntentFilter(MainActivity.ACTION_FLASH_ON);
		filter.addAction(MainActivity.ACTION_FLASH_BLINK);
		filter.addAction(MainActivity.ACTION_FLASH_SOS);
		// Receivers are found by the blink action; any earlier NotiButtonReceiver is removed, so
		// exactly one handles each press.
		for (BroadcastReceiver old : shadowOf(app).getReceiversForIntent(new Intent(MainActivity.ACTION_FLASH_BLINK))) {
			if (old instanceof NotiButtonReceiver) {
				app.unregisterReceiver(old);
			}
		}
		app.registerReceiver(new NotiButtonReceiver(), filter);
		click(button(id));
		CountDownLatch done = new CountDownLatch(1);
		// A Handler runs tasks in posting order, so once this countdown runs, any work the
		// receiver posted there earlier without delay has run too; after 5 seconds the wait fails.
		NotiButtonReceiver.AsyncHandler.post(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void showNotiItemSwitchesTheControlNotificationAndIsRemembered() {
		MainActivity activity = launch().get();
		click(activity.findViewById(R.id.iBtn_torch));
		assertEquals(R.drawable.btn_toggle_fly_x, background(button(R.id.button_on)));

		click(activity.findViewById(R.id.fab));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(popup.getMenu().getItem(0).isChecked());
		// Unchecking the item removes the control notification at once.
		popup.getMenu().performIdentifierAction(R.id.action_show_noti, 0);
		assertNull(control());

		// mShowNoti is static and so would otherwise keep the choice; resetting it shows the
		// hidden state is still found after a relaunch.
		MainActivity.mShowNoti = true; // a new process starts with the default
		activity = launch().get();
		click(activity.findViewById(R.id.iBtn_torch));
		assertTrue(torchOn());
		assertNull(control());
	}

	@Test
	public void notificationButtonsDriveTheFlashAndTheMainScreenFollows() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		// A notification must be posted before the first press, because press clicks a view taken
		// from it.
		Utils.setControlNoti(app, false, 0);

		press(R.id.button_on);
		assertTrue(torchOn());
		assertEquals(R.drawable.ui_button_stomp_on, background(activity.findViewById(R.id.iBtn_torch)));
		press(R.id.button_on);
		assertFalse(torchOn());

		// Three presses step the blink pattern through 700, 400 and 1200 ms, the same steps as the
		// main screen's blink button.
		for (long gap : new long[] { 700, 400, 1200 }) {
			press(R.id.button_blink);
			assertNear(gap, nextGap());
		}
		assertEquals(R.drawable.ui_button_stomp_on, background(activity.findViewById(R.id.iBtn_blink)));
		assertEquals(R.drawable.btn_toggle_fly_x, background(button(R.id.button_blink)));

		press(R.id.button_sos);
		assertEquals(R.drawable.ui_button_stomp_on, background(activity.findViewById(R.id.iBtn_sos)));
		int from = torch.size();
		waitFor(from + 1);
		// The first switch of SOS after the press turns the torch on.
		assertEquals(1, torch.get(from)[1]);

		click(button(R.id.button_app));
		Intent app = shadowOf(this.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), app.getComponent().getClassName());
		// The app button opens MainActivity, and delivering that intent to the running activity
		// turns the flash off.
		controller.newIntent(app);
		assertFalse(torchOn());

		press(R.id.button_on);
		assertTrue(torchOn());
		// The finish button starts an activity intent that, once delivered, turns the torch off
		// and removes the notification.
		click(button(R.id.button_finish));
		controller.newIntent(shadowOf(this.app).getNextStartedActivity());
		assertFalse(torchOn());
		assertNull(control());
	}
}
