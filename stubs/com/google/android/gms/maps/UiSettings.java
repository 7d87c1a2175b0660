// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps of Play services, which can't be
// had here): the map's controls.
package com.google.android.gms.maps;

public class UiSettings {

	UiSettings() {
	}

	/** The stand-in map draws no zoom controls, so there are none to show or hide. */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
