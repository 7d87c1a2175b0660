/*
 * Opens each contact-list screen from its menu entry, waits until all seven served rows are
 * loaded, taps one row and checks the intent it starts. In the served order the rows are a call, a
 * dial, an e-mail, an in-app website, a browser link, a LINE link and a row of another kind that
 * starts nothing.
 */
package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.website.WebsiteActivity;

import org.junit.Test;

import backend.BackendServer;

/** The contact lists (Calling02-05, ContactUs01): the served rows, and a row's action. */
public class ContactTest extends ModuleTest {

	/** Opens the menu entry and waits for the seven served rows. */
	private ListView contacts(String menu) {
		Activity screen = openMenu(menu);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Rows come from the backend after the screen opens, so the wait ends only when the
		// adapter holds all seven served rows.
		idleUntil("the contacts", () -> list.getAdapter().getCount() == 7);
		// The row number with a hash is checked on screen, and callingRow checks how the tap
		// encodes that hash.
		assertTrue(texts(screen).contains("Call the shop") && texts(screen).contains("02-123-4567#1"));
		return list;
	}

	private Intent tapRow(String menu, int position) {
		tap(contacts(menu), position);
		return nextStarted();
	}

	@Test
	public void callingRowCallsTheNumberWithItsHashKept() {
		Intent call = tapRow("Call us 02", 0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The # stays in the number but is percent-encoded as %23 in the data string.
		assertEquals("tel:02-123-4567%231", call.getDataString());
	}

	@Test
	public void dialRowOpensTheDialer() {
		Intent dial = tapRow("Call us 03", 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021234567", dial.getDataString());
	}

	@Test
	public void emailRowOffersTheMailApps() {
		Intent chooser = tapRow("Call us 04", 2);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("contact@demo-shop.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void websiteRowOpensTheInAppBrowser() {
		Intent website = tapRow("Call us 05", 3);
		assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
		assertEquals(BackendServer.baseUrl() + "/files/about.html", website.getStringExtra("website_url"));
		assertEquals("About the shop", website.getStringExtra("layout_name"));
	}

	@Test
	public void browserAndLineRowsOpenOutsideAndOtherDoesNothing() {
		ListView list = contacts("Contact us");
		// Rows 4 to 6 come from the "Contact us" list, so it is loaded once and tapped three
		// times.
		tap(list, 4);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://demo-shop.example", browser.getDataString());
		tap(list, 5);
		assertEquals("http://line.me/ti/p/demoshop", nextStarted().getDataString());
		tap(list, 6);
		// Waiting 200 ms gives any delayed start time to appear before the assertion that nothing
		// started.
		idleFor(200);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
