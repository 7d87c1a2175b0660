// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics, which
// can't be had here): takes the app's screen names and hits and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
