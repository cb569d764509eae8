/*
 * Stand-in for a Google Analytics tracker (play-services-analytics does not resolve here): its
 * values stay in memory and nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> mValues = new HashMap<String, String>();

	Tracker(String trackingId) {
		mValues.put("&tid", trackingId);
	}

	public String get(String key) {
		return mValues.get(key);
	}
}
