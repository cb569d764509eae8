package com.evtavo.flashlight_smartnoti.util;

import android.widget.Toast;

/**
 * Keeps the toast now showing, so that a new one replaces it instead of queueing behind it.
 */
public class ToastMaster {

	private static Toast sToast = null;

	private ToastMaster() {
	}

	public static void setToast(Toast toast) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = toast;
	}
}
