/*
 * Drives MainActivity through its own views on the FlashTestBase device. It checks the launch
 * layout and the one-time shortcut broadcast, the torch, power, blink and SOS buttons against the
 * torch log and the button images, the pro menu item, the two-press back close, and the ad
 * lifecycle. Image and background checks compare the drawable resource each was created from.
 */
package com.evtavo.flashlight_smartnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.evtavo.flashlight_smartnoti.ui.AlwaysOnTopService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends FlashTestBase {

	private static int image(View v) {
		// The cast means this helper works only on ImageButtons.
		return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
	}

	private int shortcutRequests() {
		int n = 0;
		// The app's whole broadcast history is counted, so a second launch in the same test shows
		// whether another request was sent.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void mainScreenShowsItsControlsAndAsksForTheShortcutOnce() {
		MainActivity activity = launch().get();
		for (int id : new int[] { R.id.toolbar, R.id.fab, R.id.iBtn_torch, R.id.iBtn_blink, R.id.iBtn_sos, R.id.tg_power,
				R.id.adMobView }) {
			View v = activity.findViewById(id);
			assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
		}
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageView_status).getVisibility());
		assertEquals(1, shortcutRequests());
		// A second launch in the same process must not ask again: the count stays 1.
		launch();
		assertEquals(1, shortcutRequests());
	}

	@Test
	public void torchAndPowerButtonsSwitchTheTorch() {
		MainActivity activity = launch().get();
		View torchButton = activity.findViewById(R.id.iBtn_torch);
		View power = activity.findViewById(R.id.tg_power);
		View status = activity.findViewById(R.id.imageView_status);

		click(torchButton);
		assertTrue(torchOn());
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(R.drawable.ic_f_torch, image(torchButton));
		assertEquals(R.drawable.ui_button_stomp_on, background(torchButton));
		// The power toggle follows the torch: it is selected while the torch is on, whichever
		// button turned it on.
		assertTrue(power.isSelected());

		click(torchButton);
		assertFalse(torchOn());
		assertEquals(View.INVISIBLE, status.getVisibility());
		assertEquals(R.drawable.ic_f_torch_off, image(torchButton));
		assertEquals(R.drawable.btn_toggle, background(torchButton));
		assertFalse(power.isSelected());

		click(power);
		assertTrue(torchOn());
		click(power);
		assertFalse(torchOn());
	}

	@Test
	public void blinkTapsCycleThePattern() throws Exception {
		MainActivity activity = launch().get();
		View blink = activity.findViewById(R.id.iBtn_blink);

		click(blink);
		assertEquals(R.drawable.ic_f_blink2, image(blink));
		assertEquals(R.drawable.ui_button_stomp_on, background(blink));
		// The first tap starts the pattern at 700 ms between switches; each further tap moves to
		// the next image and gap, 400 and then 1200 ms.
		assertNear(700, nextGap());
		int[] images = { R.drawable.ic_f_blink3, R.drawable.ic_f_blink1, R.drawable.ic_f_blink2 };
		long[] gaps = { 400, 1200, 700 };
		for (int i = 0; i < 2; i++) {
			click(blink);
			assertEquals(images[i], image(blink));
			assertNear(gaps[i], nextGap());
		}
		// The fourth tap is checked only for its image, which wraps back to the one the first tap
		// showed.
		click(blink);
		assertEquals(images[2], image(blink));
	}

	@Test
	public void sosFlashesItsPhasesUntilTappedAgain() throws Exception {
		MainActivity activity = launch().get();
		View sos = activity.findViewById(R.id.iBtn_sos);

		click(sos);
		assertEquals(R.drawable.ui_button_stomp_on, background(sos));
		// Three short, three long and three short flashes, a dark pause, then the next round.
		long[] gaps = { 300, 300, 300, 300, 300, 900, 900, 900, 900, 900, 900, 300, 300, 300, 300, 300, 300, 3000, 300,
				300, 300, 300, 300, 900 };
		// 25 changes give 24 gaps, one full round plus the start of the next.
		waitFor(gaps.length + 1);
		for (int i = 1; i <= gaps.length; i++) {
			assertNear(gaps[i - 1], gapBefore(i));
			// Change i-1 must be on when i is odd, so the first change turns the torch on and
			// changes alternate; e.g. change 17 is off, and the gap before change 18 is the 3000
			// ms dark pause.
			assertEquals(i % 2, torch.get(i - 1)[1]);
		}

		click(sos);
		assertFalse(torchOn());
		// mIsWorking going false shows the pattern itself stopped, not only the torch.
		assertFalse(FlashLightControl.mIsWorking);
	}

	private PopupMenu openSettings(MainActivity activity) {
		click(activity.findViewById(R.id.fab));
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	@Test
	public void proItemOpensTheProStorePage() {
		MainActivity activity = launch().get();
		openSettings(activity).getMenu().performIdentifierAction(R.id.action_pro, 0);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The pro item starts a view intent for the pro package's store details page.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.evtavo.flashlight_smartwidget_pro"), store.getData());
	}

	@Test
	public void secondBackPressClosesAndEverythingStops() {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		click(activity.findViewById(R.id.iBtn_torch));
		assertTrue(torchOn());

		activity.onBackPressed();
		// The first press shows the closing message and leaves it showing; the second press
		// cancels that toast.
		assertEquals(activity.getString(R.string.app_closing_ment), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
		activity.onBackPressed();
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

		// Android closes the activity after the second press.
		int receivers = shadowOf(app).getRegisteredReceivers().size();
		controller.pause().stop().destroy();
		idle(30);
		assertFalse(torchOn());
		assertEquals(receivers - 1, shadowOf(app).getRegisteredReceivers().size());
		assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void adsFollowTheActivity() {
		ActivityController<MainActivity> controller = launch();
		assertTrue(controller.get().findViewById(R.id.adMobView) instanceof com.google.android.gms.ads.AdView);
		assertNotNull(MainActivity.mInterstitial);
		// mInterstitial is static, so it outlives the activity unless cleared; it must be null
		// after a cycle that also includes a resume.
		controller.pause().resume().pause().stop().destroy();
		assertNull(MainActivity.mInterstitial);
	}
}
