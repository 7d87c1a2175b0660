// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps of Play services, which can't
// be had here): a camera move, made by CameraUpdateFactory; the plain map has no camera to move.
package com.google.android.gms.maps;

public class CameraUpdate {

	CameraUpdate() {
	}
}
