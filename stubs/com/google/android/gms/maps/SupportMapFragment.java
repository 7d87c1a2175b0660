// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps of Play services, which
// can't be had here): a support Fragment whose view is the stand-in GoogleMap's plain view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the map and its markers outlive a view that is made again
		if (mMap == null) {
			mMap = new GoogleMap(inflater.getContext());
		}
		View view = mMap.getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/** The map, or null before the fragment's view is made. */
	public final GoogleMap getMap() {
		return mMap;
	}
}
