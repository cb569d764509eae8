/*
 * Covers the Utils helpers and the app's Log wrapper. It checks that tracker creation prints
 * nothing and that a second initialize of the analytics holder is refused, that toasts appear 100
 * ms late and cancel the one before, and that the vibration pattern plays once. It also checks the
 * flashlight notification's texts, icon and tap target, and which log levels are written.
 */
package com.evtavo.flashlight_smartnoti.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.Toast;

import com.evtavo.flashlight_smartnoti.FlashTestBase;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class UtilsTest extends FlashTestBase {

	@Test
	public void trackerIsMadeOnceAndARepeatedInitializeIsIgnored() {
		// Standard error is captured so that any stack trace printed by these calls fails the
		// test; the finally block restores it even if a call throws.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			Utils.getTracker(app);
			Utils.getTracker(app);
			Utils.tagTracker(app, "Settings");
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
		// The same object on both calls shows the tracker for a target is made only once.
		assertSame(AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP), AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP));
		try {
			// getTracker has set up the holder by now, so a direct initialize must throw with
			// exactly this message.
			AnalyticsTrackers.initialize(app);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("Extra call to initialize analytics trackers", e.getMessage());
		}
	}

	@Test
	public void showToastWaits100msAndReplacesTheToastBefore() {
		Utils.showToast(app, "first", Toast.LENGTH_SHORT);
		// After 99 ms nothing has shown, and 1 ms more makes exactly 100; the second toast, 100 ms
		// later, cancels the first.
		idle(99);
		assertEquals(0, ShadowToast.shownToastCount());
		idle(1);
		Toast first = ShadowToast.getLatestToast();
		assertEquals("first", ShadowToast.getTextOfLatestToast());
		Utils.showToast(app, "second", Toast.LENGTH_SHORT);
		idle(100);
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(first).isCancelled());
	}

	@Test
	public void vibratorPlaysItsPatternOnce() {
		Utils.setVibRator(app);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// In the Vibrator pattern format: wait 0 ms, vibrate 100, pause 100, vibrate 200; a repeat
		// index of -1 plays it only once.
		assertArrayEquals(new long[] { 0, 100, 100, 200 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void setNotificationPostsTheFlashlightNotification() {
		Utils.setNotification(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(Utils.NOTIFICATION_ID);
		assertEquals(R.drawable.ic_flashlight, n.icon);
		assertEquals(app.getString(R.string.noti_message), n.tickerText);
		assertEquals(app.getString(R.string.noti_message_titile), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(app.getString(R.string.noti_message_body), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Tapping the notification sends its intent to MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void logWritesOnlyWhatItsSwitchesAllow() {
		Log.d("T", "debug");
		Log.i("T", "info");
		Log.e("T", "error");
		// Only the debug line is logged; info and error are dropped by the wrapper's switches.
		assertEquals(1, ShadowLog.getLogsForTag("T").size());
		assertEquals("debug", ShadowLog.getLogsForTag("T").get(0).msg);
		// The tag is the context's simple class name in square brackets.
		assertEquals("[" + app.getClass().getSimpleName() + "]", Log.LOG_TAG(app));
		// The result must be two-digit hours, minutes and seconds, three-digit milliseconds, a
		// space, then one token without spaces.
		assertTrue(Log.formatTime(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\S+"));
	}
}
