// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics,
// which can't be had here): makes the app's trackers. Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/** A tracker set up by the given XML resource (its settings don't matter here). */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
