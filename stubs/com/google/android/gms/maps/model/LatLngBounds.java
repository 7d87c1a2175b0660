// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps of Play services, which
// can't be had here): a box around some points, for a camera move that the plain map ignores.
package com.google.android.gms.maps.model;

public class LatLngBounds {

	private LatLngBounds() {
	}

	public static class Builder {
		/**
		 * The point is dropped, whereas Google Maps widens the box to take it in.
		 */
		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
