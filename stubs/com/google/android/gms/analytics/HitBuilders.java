// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services analytics,
// which can't be had here): builds the screen-view and event hits that the Tracker takes; since
// nothing is sent, a hit holds nothing.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

	public static class ScreenViewBuilder {
		public Map<String, String> build() {
			return Collections.emptyMap();
		}
	}

	public static class EventBuilder {
		public EventBuilder setCategory(String category) {
			return this;
		}

		public EventBuilder setAction(String action) {
			return this;
		}

		public Map<String, String> build() {
			return Collections.emptyMap();
		}
	}
}
