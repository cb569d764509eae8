/*
 * Sets up a Robolectric device for each test: camera "0" reports a flash, and a torch callback
 * logs every switch with its System.nanoTime(). terminateFlash_L runs before and after each test,
 * and mShowNoti is reset to true, so flash state and the notification flag do not carry from one
 * test into the next. Subclasses launch MainActivity with the launcher intent, click views, and
 * advance the main looper by a set number of milliseconds. They time flash patterns by polling the
 * torch log in real time and comparing the gaps between entries.
 */
package com.evtavo.flashlight_smartnoti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device for every test: one camera with a flash, whose torch changes are recorded in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FlashTestBase {

	protected Application app;
	protected CameraManager cameras;
	/** Each torch change: its System.nanoTime() and 1 for on, 0 for off. */
	protected final List<long[]> torch = Collections.synchronizedList(new ArrayList<long[]>());

	@Before
	public void addCamera() {
		app = RuntimeEnvironment.getApplication();
		FlashLightControl.terminateFlash_L(app);
		MainActivity.mShowNoti = true;
		cameras = app.getSystemService(CameraManager.class);
		CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		shadowOf(cameras).addCamera("0", flash);
		cameras.registerTorchCallback(new CameraManager.TorchCallback() {
			@Override
			public void onTorchModeChanged(String cameraId, boolean enabled) {
				torch.add(new long[] { System.nanoTime(), enabled ? 1 : 0 });
			}
		}, null);
	}

	@After
	public void stopFlash() {
		FlashLightControl.terminateFlash_L(app);
	}

	protected boolean torchOn() {
		return shadowOf(cameras).getTorchMode("0");
	}

	protected ActivityController<MainActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The resource that a view's background was made from. */
	protected static int background(View v) {
		// Tests compare this resource id to a drawable id, so a background built any other way
		// would not match.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	protected static void click(View v) {
		v.performClick();
		idle(0);
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the next two torch changes and gives the milliseconds between them. */
	protected long nextGap() throws InterruptedException {
		int from = torch.size();
		waitFor(from + 2);
		// For example, with 3 entries logged, from is 3, it waits for 5 entries, and returns the
		// gap between entries 3 and 4, the two new changes.
		return gapBefore(from + 1);
	}

	/** The milliseconds between torch change i - 1 and torch change i. */
	protected long gapBefore(int i) {
		// Integer division truncates to whole milliseconds; a gap of 700,400,000 ns gives 700.
		return (torch.get(i)[0] - torch.get(i - 1)[0]) / 1000000;
	}

	protected void waitFor(int changes) throws InterruptedException {
		// After 16 seconds it returns without failing; a caller that then reads a missing entry
		// fails with an index error.
		long end = System.currentTimeMillis() + 16000;
		while (torch.size() < changes && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	protected static void assertNear(long expected, long ms) {
		// The window is lopsided: for an expected 700, only 641 to 899 ms pass, so a gap may run
		// up to 199 ms late but only 59 ms early.
		org.junit.Assert.assertTrue("expected about " + expected + " ms, was " + ms, ms > expected - 60 && ms < expected + 200);
	}
}
