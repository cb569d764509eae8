/*
 * Checks HelpDialog as the user reaches it. The menu key opens the help alert, whose three buttons
 * start the developer store page, the app's market page and a share chooser. When never-show is
 * unset, the neutral button offers never-show and stores that choice. The custom dialog shows the
 * text it is given, and the settings list item toggles the off-switch preference and
 * AlwaysOnTopService according to whether the flash is working.
 */
package com.evtavo.flashlight_smartnoti.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evtavo.flashlight_smartnoti.FlashTestBase;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.R;
import com.evtavo.flashlight_smartnoti.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class HelpDialogTest extends FlashTestBase {

	/**
	 * Clicks the button, runs the main looper, and returns the next started activity, or null if
	 * none was started.
	 */
	private Intent press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void menuKeyShowsHelpWithStoreLinksAndShare() {
		MainActivity activity = launch().get();
		// Both down and up are sent, so the dialog comes from a full menu key press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
		// The message carries both the off-switch help text and the SOS help text.
		assertTrue(text.contains(app.getString(R.string.comment_offswitch)) && text.contains(app.getString(R.string.comment_sos)));

		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"), press(help, DialogInterface.BUTTON_POSITIVE).getData());
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), press(help, DialogInterface.BUTTON_NEGATIVE).getData());
		// The neutral button starts a chooser, and the share intent is wrapped in its
		// EXTRA_INTENT.
		Intent share = press(help, DialogInterface.BUTTON_NEUTRAL).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with ": " and the store details address for this app's package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://play.google.com/store/apps/details?id=" + app.getPackageName()));
	}

	@Test
	public void neverShowIsOfferedUntilChosen() {
		// With the never-show preference false, the neutral button reads as the never-show choice,
		// not as share.
		Utils.saveBooleanPreferences(app, HelpDialog.NEVER_SHOW_DIALOG_SHOW, false);
		HelpDialog.showHelpDialog(launch().get());
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.default_help_invisable), help.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		press(help, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Utils.getBooleanPreferences(app, HelpDialog.NEVER_SHOW_DIALOG_SHOW, false));
	}

	@Test
	public void helpDialogShowsItsMessage() {
		HelpDialog dialog = new HelpDialog(launch().get());
		// The dialog is shown before setMsg, and the text is read back from its tv_content view.
		dialog.show();
		dialog.setMsg("text");
		assertEquals("text", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
	}

	@Test
	public void settingsItemStartsAndStopsTheOffSwitchWhileTheFlashWorks() {
		MainActivity activity = launch().get();
		click(activity.findViewById(R.id.fab));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		popup.getMenu().performIdentifierAction(R.id.action_settings, 0);
		idle(0);
		ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The first option, the off switch, starts checked.
		assertTrue(options.isItemChecked(0));

		// With the flash idle, unchecking stops the service and stores false; checking again
		// stores true but starts no service.
		options.performItemClick(null, 0, 0);
		assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(Utils.getBooleanPreferences(app, HelpDialog.KEY_SHOW_OFF_SWITCH, true));
		options.performItemClick(null, 0, 0);
		assertNull(shadowOf(app).getNextStartedService());

		// Once the torch is on, an uncheck and a recheck start the service again and store true.
		click(activity.findViewById(R.id.iBtn_torch));
		options.performItemClick(null, 0, 0);
		options.performItemClick(null, 0, 0);
		assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(Utils.getBooleanPreferences(app, HelpDialog.KEY_SHOW_OFF_SWITCH, false));
	}
}
