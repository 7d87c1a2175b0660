// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps of Play services, which
// can't be had here): what a marker to add shows; the plain map lists it without placing it.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	private String mTitle;
	private String mSnippet;

	/**
	 * The position is dropped here, whereas Google Maps keeps it and the marker is placed there.
	 */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	String getTitle() {
		return mTitle;
	}

	String getSnippet() {
		return mSnippet;
	}
}
