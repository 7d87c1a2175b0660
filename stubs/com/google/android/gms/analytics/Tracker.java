// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics, which
// can't be had here): stamps each hit with the current screen name and writes it to the log
// instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";
	private String mScreenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> params = new HashMap<String, String>(hit);
		if (mScreenName != null) {
			params.put("&cd", mScreenName);
		}
		Log.d(TAG, "hit " + params);
	}
}
