/*
 * Shows the locations fetched from the server as markers on a map. setUpMapIfNeeded takes the map
 * from the fragment and configures it once through setUpMap. Every path then fetches with
 * _initialData. The fetch callback stores the list, and addMarkersToMap adds one marker per
 * location, records each marker's location in markerLocations and moves the camera to fit them.
 * The info window adapter and the info window click listener look markers up in that same map to
 * render windows and open LocationDetailActivity.
 */
package com.garronia.module.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Location;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Location01Activity extends AbstractFragmentActivity implements GoogleMap.OnMarkerClickListener {
	/**
	 * The camera starts here at zoom 13 before any markers load.
	 */
	private static final LatLng BANGKOK = new LatLng(13.756726, 100.523529);
	
	private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    private List<Location> mLocations = new ArrayList<Location>();
    /**
     * Makes the camera fit to the markers happen only on the first load, so later refreshes leave
     * the camera where the user put it.
     */
    private boolean wasInitialized = false;
    
    // the location of each marker
    private HashMap<Marker, Object> markerLocations;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_01);
		
		layout_name = getIntent().getExtras().getString("layout_name");
		if (!forceStartSplashscreen) {
			// Every path through this starts a location fetch. markerLocations is created in
			// _outletObject, and it must exist before the fetch result reaches addMarkersToMap.
			setUpMapIfNeeded();
			
			// set action bar title
			_outletObject();
			setTitleApplication(layout_name);
		}
	}
	
	/**
	 * Once mMap is set this goes straight to a fetch; if getting the map failed earlier, it tries
	 * again first.
	 */
	@Override
	public void refresh(View v) {
		setUpMapIfNeeded();
	}
	
	@Override
	protected void _outletObject() {
		super._outletObject();
		markerLocations = new HashMap<Marker, Object>();
		
		mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
	}
	
	private void _initialData() {
		Location.get(this, new Location.OnResponseListener() {
			
			@Override
			public void onGetListener(List<Location> locations, ServerResponse error) {
				if (error == null) {
					normalState();
					mLocations = locations;
					addMarkersToMap();
				} else {
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);
					} else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}
    
    /**
     * If the fragment still yields no map, the fetch runs anyway, and addMarkersToMap then returns
     * early because mMap is null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated
        // the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
        	mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mMap = mMapFragment.getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            } else {
            	_initialData();
            }
        } else {
        	_initialData();
        }
    }
	
    /**
     * Configures the map's controls, camera, info windows and listeners,
     * and loads the locations.
     * <p>
     * This should only be called once and when we are sure that
     * {@link #mMap} is not null.
     */
    @SuppressWarnings("deprecation")
	private void setUpMap() {
    	mMap.getUiSettings().setZoomControlsEnabled(false);
    	
    	// The listener only unregisters itself on its first layout pass; the API level picks which
    	// removal method name is called.
    	View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi") // We check which build version we are using.
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                    	mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BANGKOK, 13));
        
        // The fetch starts before the adapter and listeners are set, but its callback arrives
        // asynchronously, after this method returns.
        _initialData();
        
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// A marker that has no recorded location gives null here, and nothing opens.
				Object obj = markerLocations.get(marker);
				if (obj != null) {
					Intent i = new Intent(Location01Activity.this, LocationDetailActivity.class);
					i.putExtra("location", (Location)obj);
					startActivity(i);
				}
			}
		});
        
        mMap.setOnMarkerClickListener(this);
    }
    
    @Override
    public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default marker click behaviour: it centers on the marker
		// and shows its info window.
		return false;
	}

    private void addMarkersToMap() {
    	// A missing map or list means no markers and no camera move.
    	if (mMap == null || mLocations == null) {
			return;
		}
    	
    	int numLocation = mLocations.size();
        if (numLocation > 0) {
        	LatLngBounds.Builder builder = new LatLngBounds.Builder();
        	
        	for (int i = 0;i <numLocation;i++) {
        		Location location = mLocations.get(i);
        		// The coordinates arrive as strings; a value Double.parseDouble cannot read throws
        		// NumberFormatException here.
        		LatLng locationLatLng = new LatLng(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));
        		// The snippet is the location detail with HTML stripped, because the info window
        		// shows plain text.
        		Marker m = mMap.addMarker(new MarkerOptions().position(locationLatLng).title(location.name).snippet(StringHelper.stripHTML(location.detail)));
        		builder.include(locationLatLng);
        		
        		// keep the marker's location for its info window
        		markerLocations.put(m, location);
        	}
        	
        	LatLngBounds bounds = builder.build();
			if (!wasInitialized) {
				if (numLocation > 0) {
					// A single point gives bounds with no extent, so that case zooms to level 10
					// on the point. Two or more points fit the bounds with 40 px of padding.
					if (numLocation == 1) {
						Location location = mLocations.get(0);
	        			LatLng locationLatLng = new LatLng(Double.parseDouble(location.latitude), Double.parseDouble(location.longitude));
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 10f));
					} else {
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 40));
					}
				}
				wasInitialized = true;
			}
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
				}
			});
        }
	}
    
    /**
     * getInfoWindow returns a non-null view, so the map uses it as the whole window. Both views
     * are inflated from the same layout.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;
        private final View mContents;

        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.map_info_window, null);
            mContents = getLayoutInflater().inflate(R.layout.map_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;
        }

        /**
         * A marker with no recorded location shows the current-location string, with the snippet
         * and image hidden. Any other marker shows its own title and snippet. The cover image is
         * hidden in both cases.
         */
        private void render(Marker marker, View infoWindow) {
        	Object obj = markerLocations.get(marker);
        	if (obj == null) {
        		TextView titleUi = (TextView) infoWindow.findViewById(R.id.title);
            	TextView snippetUi = (TextView) infoWindow.findViewById(R.id.snippet);
            	ImageView imgCover=(ImageView)infoWindow.findViewById(R.id.imgCover);
            	imgCover.setVisibility(View.GONE);
            	snippetUi.setVisibility(View.GONE);
            	titleUi.setText(R.string.current_location);
        	} else {
	        	// Set the title and snippet strings.
		        String title = marker.getTitle();
		        ImageView imgCover=(ImageView)infoWindow.findViewById(R.id.imgCover);
		        TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
		        TextView snippetUi = ((TextView) infoWindow.findViewById(R.id.snippet));
		        
		        snippetUi.setVisibility(View.VISIBLE);
		        imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
		        imgCover.setVisibility(View.GONE);
		        titleUi.setText(title);
		        snippetUi.setText(marker.getSnippet());
        	}
        }
    }
}
