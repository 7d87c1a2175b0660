// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps of Play services, which can't be
// had here): a plain view with no map and no camera, listing a pin for each marker added. A tap on
// a pin opens its info window (from the InfoWindowAdapter) under the pins, and a tap on the info
// window goes to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	public interface OnMarkerClickListener {
		/** True when the click was handled; false opens the marker's info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	/** Never told: the plain view has no camera. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		/** The whole info window, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final LinearLayout mView;
	private final UiSettings mUiSettings = new UiSettings();
	private View mInfoWindow;

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	GoogleMap(Context context) {
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.VERTICAL);
	}

	View getView() {
		return mView;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/** The plain view has no camera: a move changes nothing. */
	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView pin = new TextView(mView.getContext());
		pin.setText(marker.getTitle());
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
					showInfoWindow(marker);
				}
			}
		});
		mView.addView(pin);
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
	}

	/** Puts the adapter's window for marker after the pins, in place of the one shown before. */
	private void showInfoWindow(final Marker marker) {
		mView.removeView(mInfoWindow);
		mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
		if (mInfoWindow == null) {
			mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (mInfoWindow.getParent() != null) {
			((ViewGroup) mInfoWindow.getParent()).removeView(mInfoWindow);
		}
		mInfoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mView.addView(mInfoWindow);
	}
}
