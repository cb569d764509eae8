/*
 * Keeps one app-wide analytics holder: initialize() must run exactly once before any
 * getInstance(), and get() builds a Tracker for a target on its first request from the
 * ga_trackingId string, then returns that same object on every later request. Both statics and
 * get() are synchronized, so concurrent first calls can create neither a second holder nor a
 * second tracker for the same target.
 */
package com.evtavo.flashlight_smartnoti.util;

import android.content.Context;

import com.evtavo.flashlight_smartnoti.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance for the app, set up once by initialize(); each target's Tracker is made once.
 */
public final class AnalyticsTrackers {

	public enum Target {
		APP
	}

	private static AnalyticsTrackers sInstance;

	public static synchronized void initialize(Context context) {
		if (sInstance != null) {
			// A repeat call fails rather than replacing the holder, so the trackers already handed
			// out stay the only ones.
			throw new IllegalStateException("Extra call to initialize analytics trackers");
		}
		sInstance = new AnalyticsTrackers(context);
	}

	public static synchronized AnalyticsTrackers getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("Call initialize() before getInstance()");
		}
		return sInstance;
	}

	private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
	private final Context mContext;

	private AnalyticsTrackers(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized Tracker get(Target target) {
		if (!mTrackers.containsKey(target)) {
			mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_trackingId)));
		}
		return mTrackers.get(target);
	}
}
