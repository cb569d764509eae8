/*
 * Provides the app's help and settings dialogs. A HelpDialog instance is a plain dialog whose
 * content comes from the help_dialog layout, and setMsg only works after onCreate has found its
 * text view. The two static methods build AlertDialogs instead: showHelpDialog offers a store
 * link, a share or hide button, and a rating link, and showSettingDialog holds one checkbox that
 * saves whether the floating off switch is shown and starts or stops AlwaysOnTopService to match.
 * Both keep the caller's context in the static mContext, which their button handlers use later.
 */
package com.evtavo.flashlight_smartnoti.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtavo.flashlight_smartnoti.FlashLightControl;
import com.evtavo.flashlight_smartnoti.MainActivity;
import com.evtavo.flashlight_smartnoti.R;
import com.evtavo.flashlight_smartnoti.util.Utils;

public class HelpDialog extends AppCompatDialog implements View.OnTouchListener {

	private TextView mText;
	/**
	 * Shared by both static dialogs; each call overwrites it with the latest caller's context.
	 */
	private static Context mContext = null;
	/**
	 * Preference key for the floating-switch option; it reads as true when nothing is saved.
	 */
	public static final String KEY_SHOW_OFF_SWITCH = "com.evtavo.flashlite_smartnoti.key_show_off_switch";
	/**
	 * Preference key that showHelpDialog reads to choose the neutral button; it reads as true when
	 * nothing is saved.
	 */
	public static final String NEVER_SHOW_DIALOG_SHOW = "never_show_dialog_show";
	public static final String NEVER_SHOW_DIALOG_SHOW_COUNT = "never_show_dialog_show_count";

	boolean mShow_FloatingSwitch = false;
	boolean mShowOption = false;

	private CheckBox mChb_showOption;

	public HelpDialog(Context context) {
		super(context);
	}

	public HelpDialog(Context context, boolean showOption) {
		super(context);
		mShowOption = showOption;
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_dialog);

		mText = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void setMsg(String text) {
		// mText is set in onCreate, so this must be called only after the dialog has been created
		// or shown.
		mText.setText(text);
	}

	public static void showHelpDialog(Context context) {
		mContext = context;
		// Because the default is true, the neutral button offers sharing unless the preference has
		// been saved as false.
		boolean isNeverShow = Utils.getBooleanPreferences(mContext.getApplicationContext(), NEVER_SHOW_DIALOG_SHOW, true);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.default_help));
		String text = mContext.getString(R.string.comment_offswitch) + "\n\n" + mContext.getString(R.string.comment_sos) + "\n\n"
				+ mContext.getString(R.string.default_help_tips);

		builder.setMessage(text);
		builder.setIcon(R.mipmap.ic_launcher);

		builder.setPositiveButton(mContext.getString(R.string.default_help_More_apps), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The positive button opens the developer's store listing in whatever app handles
				// the web link.
				intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
				mContext.startActivity(intent);
				dialog.cancel();
			}
		});

		// When the preference is false, the neutral button saves it as true, so later calls show
		// the share button instead.
		if (!isNeverShow) {
			builder.setNeutralButton(mContext.getString(R.string.default_help_invisable), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Utils.saveBooleanPreferences(mContext, NEVER_SHOW_DIALOG_SHOW, true);
					dialog.cancel();
				}
			});
		} else {
			builder.setNeutralButton(mContext.getString(R.string.default_help_share), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent msg = new Intent(Intent.ACTION_SEND);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					// The share text is the share_app_content string followed by this package's
					// store page address.
					msg.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.share_app_content) + "https://play.google.com/store/apps/details?id="
							+ mContext.getPackageName());
					msg.setType("text/plain");
					mContext.startActivity(Intent.createChooser(msg, mContext.getString(R.string.share_app_content)));
					dialog.cancel();
				}
			});
		}

		builder.setNegativeButton(mContext.getString(R.string.default_help_rate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The market scheme opens this package's page in an installed store app, for
				// rating.
				intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
				mContext.startActivity(intent);
				dialog.cancel();
			}
		});

		builder.create();
		builder.show();
	}

	public static void showSettingDialog(Context context) {
		mContext = context;
		String[] items;

		String show_offswitch = context.getString(R.string.option_show_off_switch);

		items = new String[] { show_offswitch };

		// One-item list: index 0 is the floating off-switch option, checked by default when
		// nothing is saved.
		boolean isChecked = Utils.getBooleanPreferences(mContext, KEY_SHOW_OFF_SWITCH, true);
		boolean[] checked_items = { isChecked };

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.action_settings));
		builder.setIcon(R.mipmap.ic_launcher);

		builder.setMultiChoiceItems(items, checked_items, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {

				// Updates the in-memory flag in MainActivity and the saved preference together, so
				// both agree after each change.
				MainActivity.mShowFloating = isChecked;
				Utils.saveBooleanPreferences(mContext, KEY_SHOW_OFF_SWITCH, isChecked);

				if (isChecked) {
					// The floating switch starts only while FlashLightControl reports the flash as
					// working; with the flash off, checking the option only saves it.
					if (FlashLightControl.mIsWorking) {
						mContext.startService(new Intent(mContext.getApplicationContext(), AlwaysOnTopService.class));
					}
				} else {
					// Unchecking stops the service at once, and its onDestroy removes the overlay
					// windows.
					mContext.stopService(new Intent(mContext.getApplicationContext(), AlwaysOnTopService.class));
				}
			}
		});

		builder.create();
		builder.show();

	}

}
