package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics for Android v3 (libGoogleAnalyticsServices, not on Maven Central):
 * trackers record their hits in the log instead of sending them to Google.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * A new Tracker on every call, so fields set on one are lost to the next. GA v3 returns one
	 * tracker per id.
	 */
	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
