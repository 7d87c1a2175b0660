/*
 * Reads a Location from the launching intent, fills a detail screen with it, and provides two
 * button handlers that pass the location to other apps. onCreate binds the views only when the
 * base class has not flagged forceStartSplashscreen and a location was passed; otherwise the
 * layout keeps its defaults. mLocation is set once in onCreate and is read by onResume,
 * directionsAction and callAction.
 */
package com.garronia.module.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Location;
import com.garronia.single_theme.AbstractActivity;

/**
 * Shows one location from the "location" parcelable extra: its name, picture, detail, address
 * and telephone, with buttons for directions to it and for calling it.
 */
public class LocationDetailActivity extends AbstractActivity {

	private Location mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_detail);

		mLocation = getIntent().getParcelableExtra("location");
		if (!forceStartSplashscreen && mLocation != null) {
			_outletObject();
			setTitleApplication(mLocation.name);

			TextView lblName = (TextView) findViewById(R.id.lblName);
			TextView lblDetail = (TextView) findViewById(R.id.lblDetail);
			TextView lblAddress = (TextView) findViewById(R.id.lblAddress);
			TextView lblTelephone = (TextView) findViewById(R.id.lblTelephone);
			lblName.setTextColor(myApplication.contentTopicColor);
			lblDetail.setTextColor(myApplication.contentDetailColor);
			lblAddress.setTextColor(myApplication.contentDetailColor);
			lblTelephone.setTextColor(myApplication.contentDetailColor);

			lblName.setText(mLocation.name);
			// detail is HTML, as on the map's snippet before it is stripped.
			lblDetail.setText(Html.fromHtml(mLocation.detail));
			lblAddress.setText(mLocation.address);
			lblTelephone.setText(mLocation.telephone);

			NetworkImageView imgLocation = (NetworkImageView) findViewById(R.id.imgLocation);
			// With no image, the view is removed from layout (GONE, not INVISIBLE), so the text
			// moves up instead of leaving an empty frame. With one, hdURL is fetched through the
			// application's shared Volley ImageLoader.
			if (mLocation.image != null) {
				imgLocation.setImageUrl(mLocation.image.hdURL, MyApplication.getInstance().getImageLoader());
			} else {
				imgLocation.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports one page impression per location, e.g. a location named Main Store is reported
		// as Location Detail - Main Store. Nothing is sent when no location was passed.
		if (mLocation != null)
			sendPageImpressionWithScreenName("Location Detail - " + mLocation.name);
	}

	public void directionsAction(View v) {
		sendActionEventTracker("ui_action", "Location - Directions", mLocation.name);
		// The destination goes as latitude,longitude, e.g. 13.75 and 100.5 give daddr=13.75,100.5,
		// and the system picks whichever app handles the maps link.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://maps.google.com/maps?f=d&daddr=" + mLocation.latitude + "," + mLocation.longitude));
		startActivity(intent);
	}

	/**
	 * A device that cannot call gets the "not supported" toast.
	 */
	public void callAction(View v) {
		try {
			sendActionEventTracker("ui_action", "Location - Call", mLocation.name);
			// Any exception from the tracker call or from startActivity, such as no app handling
			// ACTION_CALL, ends in the catch below.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mLocation.telephone));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
		}
	}
}
