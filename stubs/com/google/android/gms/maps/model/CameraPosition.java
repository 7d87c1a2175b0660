// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps of Play services,
// which can't be had here): where the map looks, which the plain map never tells.
package com.google.android.gms.maps.model;

/**
 * Holds no target, zoom, tilt or bearing, unlike the Google Maps class.
 */
public class CameraPosition {

	private CameraPosition() {
	}
}
