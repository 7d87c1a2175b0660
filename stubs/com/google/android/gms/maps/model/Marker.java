// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps of Play services, which can't
// be had here): a marker on the map, made by GoogleMap.addMarker. Each marker equals only itself.
package com.google.android.gms.maps.model;

public class Marker {
	private final String mTitle;
	private final String mSnippet;

	public Marker(MarkerOptions options) {
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
