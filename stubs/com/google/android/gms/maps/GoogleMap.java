// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps of Play services, which can't be
// had here): a plain view with no map tiles, on which each marker added is a pin drawn where the
// camera (Web Mercator projection) puts it. A tap on a pin opens its info window (from the
// InfoWindowAdapter), and a tap on the info window goes to the OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

	public interface OnMarkerClickListener {
		/** True when the click was handled; false lets the map centre on the marker and open its info window. */
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		/** The whole info window, or null to use getInfoContents. */
		View getInfoWindow(Marker marker);

		/** The content of the info window, or null for the title and snippet. */
		View getInfoContents(Marker marker);
	}

	private static final float MAX_ZOOM = 21f;
	private static final int TILE_SIZE = 256;

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final Map<Marker, View> mPins = new LinkedHashMap<Marker, View>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	// a move onto a box waits until the map has a size
	private CameraUpdate mPendingUpdate;
	private Marker mInfoWindowMarker;
	private View mInfoWindow;

	private InfoWindowAdapter mInfoWindowAdapter;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnCameraChangeListener mOnCameraChangeListener;

	GoogleMap(Context context) {
		mView = new MapView(context);
		mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInfoWindow();
			}
		});
	}

	View getView() {
		return mView;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			if (mView.getWidth() == 0 || mView.getHeight() == 0) {
				mPendingUpdate = update;
				return;
			}
			mCameraPosition = fitBounds(update.bounds, update.padding);
		} else {
			mCameraPosition = new CameraPosition(update.target, Math.max(0f, Math.min(update.zoom, MAX_ZOOM)));
		}
		mPendingUpdate = null;
		placeViews();
		if (mOnCameraChangeListener != null) {
			mOnCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView pin = new TextView(mView.getContext());
		pin.setText(marker.getTitle());
		pin.setTextColor(Color.WHITE);
		pin.setBackgroundColor(Color.rgb(0xDB, 0x44, 0x37));
		pin.setPadding(8, 4, 8, 4);
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPinClick(marker);
			}
		});
		mPins.put(marker, pin);
		mView.addView(pin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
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
		mOnCameraChangeListener = listener;
	}

	private void onPinClick(Marker marker) {
		if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom));
		showInfoWindow(marker);
	}

	private void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = mInfoWindowAdapter.getInfoContents(marker);
				if (window != null) {
					window.setBackgroundColor(Color.WHITE);
				}
			}
		}
		if (window == null) {
			TextView text = new TextView(mView.getContext());
			text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
			text.setTextColor(Color.BLACK);
			text.setBackgroundColor(Color.WHITE);
			text.setPadding(12, 8, 12, 8);
			window = text;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnInfoWindowClickListener != null) {
					mOnInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoWindowMarker = marker;
		mInfoWindow = window;
		mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void hideInfoWindow() {
		if (mInfoWindow != null) {
			mView.removeView(mInfoWindow);
			mInfoWindow = null;
			mInfoWindowMarker = null;
		}
	}

	/** The camera that shows the whole box, padding pixels in from the edges, as near as it can. */
	private CameraPosition fitBounds(LatLngBounds bounds, int padding) {
		double west = x(bounds.southwest.longitude);
		double east = x(bounds.northeast.longitude);
		double south = y(bounds.southwest.latitude);
		double north = y(bounds.northeast.latitude);
		double width = Math.max(mView.getWidth() - 2 * padding, 1);
		double height = Math.max(mView.getHeight() - 2 * padding, 1);
		double scale = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
		float zoom = (float) Math.max(0, Math.min(Math.log(scale) / Math.log(2), MAX_ZOOM));
		return new CameraPosition(new LatLng(latitude((south + north) / 2), longitude((west + east) / 2)), zoom);
	}

	/** Puts each pin's point at its place for the camera, and the info window above its pin. */
	private void placeViews() {
		int width = mView.getWidth();
		int height = mView.getHeight();
		double scale = Math.pow(2, mCameraPosition.zoom);
		double centreX = x(mCameraPosition.target.longitude);
		double centreY = y(mCameraPosition.target.latitude);
		for (Map.Entry<Marker, View> entry : mPins.entrySet()) {
			LatLng position = entry.getKey().getPosition();
			int px = (int) Math.round((x(position.longitude) - centreX) * scale + width / 2.0);
			int py = (int) Math.round((y(position.latitude) - centreY) * scale + height / 2.0);
			View pin = entry.getValue();
			pin.layout(px - pin.getMeasuredWidth() / 2, py - pin.getMeasuredHeight(),
					px - pin.getMeasuredWidth() / 2 + pin.getMeasuredWidth(), py);
			if (entry.getKey() == mInfoWindowMarker) {
				int left = px - mInfoWindow.getMeasuredWidth() / 2;
				int bottom = pin.getTop();
				mInfoWindow.layout(left, bottom - mInfoWindow.getMeasuredHeight(),
						left + mInfoWindow.getMeasuredWidth(), bottom);
			}
		}
		mView.invalidate();
	}

	// Web Mercator: a point's place on the world at zoom 0, TILE_SIZE pixels wide
	private static double x(double longitude) {
		return (longitude + 180) / 360 * TILE_SIZE;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(latitude, 85))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
	}

	private static double longitude(double x) {
		return x / TILE_SIZE * 360 - 180;
	}

	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE_SIZE))));
	}

	/** The map's view: lays its pins out by the camera. */
	private class MapView extends FrameLayout {
		MapView(Context context) {
			super(context);
			setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (mPendingUpdate != null) {
				moveCamera(mPendingUpdate);
			} else {
				placeViews();
			}
		}
	}
}
