/*
 * Checks the Location01 map: it adds one pin per served location, and tapping a pin and then its
 * info window starts LocationDetailActivity. The detail screen shows the address and starts call
 * and directions intents. After a failed load, a retry must add each marker only once. pins()
 * reads markers as TextView children of the map fragment's view.
 */
package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Location;
import com.garronia.module.location.LocationDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Location01's map (the maps stand-in) and LocationDetailActivity. */
public class LocationTest extends ModuleTest {

	/** The map's pins: the texts of the map view's children, in the order the markers were added. */
	private static List<TextView> pins(Activity map) {
		// Markers appear in the map fragment's view as TextView children, in the order they were
		// added.
		ViewGroup view = (ViewGroup) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map).getView();
		List<TextView> pins = new ArrayList<>();
		for (int i = 0; i < view.getChildCount(); i++)
			if (view.getChildAt(i) instanceof TextView)
				pins.add((TextView) view.getChildAt(i));
		return pins;
	}

	@Test
	public void theMapHoldsOneMarkerPerLocationAndItsInfoWindowOpensTheDetail() {
		Activity map = openMenu("Find us");
		idleUntil("the markers", () -> pins(map).size() == 3);
		// Index 1 is the second marker added, which must be the second served location.
		TextView silom = pins(map).get(1);
		assertEquals("Demo Shop Silom", silom.getText().toString());

		silom.performClick();
		ViewGroup mapView = (ViewGroup) silom.getParent();
		// Clicking a pin adds its info window as the map view's last child, so the window is read
		// from there.
		View window = mapView.getChildAt(mapView.getChildCount() - 1);
		assertEquals("Demo Shop Silom", ((TextView) window.findViewById(R.id.title)).getText().toString());
		assertEquals("Open until 22:00.", ((TextView) window.findViewById(R.id.snippet)).getText().toString().trim());

		window.performClick();
		Intent intent = nextStarted();
		assertEquals(LocationDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("location-0002", ((Location) intent.getParcelableExtra("location")).uuid);
		Activity detail = open(intent);
		String texts = texts(detail);
		assertTrue(texts, texts.contains("Demo Shop Silom") && texts.contains("99 Silom Road, Bang Rak, Bangkok 10500"));
		detail.findViewById(R.id.btnCall).performClick();
		assertEquals("tel:022345678", nextStarted().getDataString());
		detail.findViewById(R.id.btnDirections).performClick();
		// Directions are requested as a destination given by the location's latitude and
		// longitude.
		assertEquals("http://maps.google.com/maps?f=d&daddr=13.729,100.534", nextStarted().getDataString());
	}

	@Test
	public void retryAfterAFailedLoadAddsEachMarkerOnce() {
		// The intent is built while the backend runs; stopping it afterwards makes the map's first
		// load fail and show the retry dialog.
		Intent intent = menuIntent("Find us");
		BackendServer.stop();
		Activity map = open(intent);
		idleUntil("the retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
		// The backend is started before the retry click, so the retried load succeeds.
		BackendServer.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("the markers", () -> pins(map).size() >= 3);
		// The 300 ms wait after three markers appear lets any second load add its markers, which
		// the exact count of 3 would then catch.
		idleFor(300);
		assertEquals(3, pins(map).size());
	}
}
