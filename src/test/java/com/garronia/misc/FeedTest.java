/*
 * Covers feeds loaded from outside sources: each RSS screen lists the three served items and opens
 * an item's link in the in-app website screen. Instagram looks up the account, shows a first page
 * of media and loads more when scrolled to the end, or shows an alert when the account is unknown.
 * The live screen loads the stream and then starts a player or an image screen for the schedule,
 * or starts nothing when loading failed.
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
import com.garronia.single_theme.ImageZoomActivity;

import org.junit.Test;

import backend.BackendServer;

/** The feeds from outside the shop's content: RSS 01-03, Instagram, the live stream. */
public class FeedTest extends ModuleTest {

	@Test
	public void eachRssScreenListsTheServedItemsAndOpensOne() {
		for (String menu : new String[] {"RSS 01", "RSS 02", "RSS 03"}) {
			Activity feed = openMenu(menu);
			ListView list = (ListView) feed.findViewById(R.id.listView);
			// The three screens read the same served feed, so each must list three items and open
			// item 1 with the same page and title.
			idleUntil(menu, () -> list.getAdapter().getCount() == 3);
			assertTrue(texts(feed).contains("Summer sale starts"));
			tap(list, 1);
			Intent page = nextStarted();
			assertEquals(WebsiteActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(BackendServer.baseUrl() + "/files/about.html#silom", page.getStringExtra("website_url"));
			assertEquals("New shop in Silom", page.getStringExtra("layout_name"));
		}
	}

	@Test
	public void instagramFindsTheAccountAndPagesItsMedia() {
		Activity feed = openMenu("Instagram");
		ListView list = (ListView) feed.findViewById(R.id.listView);
		// The first page holds at least 10 rows, and scrolling past row 10 must load the rest.
		idleUntil("page 1", () -> list.getAdapter().getCount() >= 10);
		String texts = texts(feed);
		// The singular "0 like" is part of the checked text.
		assertTrue(texts, texts.contains("Demo Shop\n") && texts.contains("0 like\nDemo Shop post 1"));
		scrollToEnd(list, 10);
		// After the second page arrives, the 300 ms wait shows that the count stays at 14 instead
		// of growing further.
		idleFor(300);
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void anInstagramAccountThatNoUserHasEndsInTheRetryDialog() {
		// The served parameter is replaced by an account name the backend has no user for, which
		// must end in the not-found alert.
		Intent intent = menuIntent("Instagram").putExtra("layout_param", "{\"account\":\"demo\"}");
		open(intent);
		alert("The Instagram account was not found.");
	}

	@Test
	public void liveStreamShowsTheStreamAndOpensPlayerAndSchedule() {
		Activity live = openMenu("Live");
		idleUntil("the stream", () -> texts(live).contains("Demo Shop Live"));
		live.findViewById(R.id.btnPlay).performClick();
		Intent player = nextStarted();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("rtsp://live.demo-shop.example/demo-shop", player.getDataString());
		live.findViewById(R.id.btnSchedule).performClick();
		Intent schedule = nextStarted();
		assertEquals(ImageZoomActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals(BackendServer.baseUrl() + "/files/live_schedule.png", schedule.getStringExtra("image_url"));

		// With no stream loaded, play starts nothing and the schedule says there is none.
		Intent again = menuIntent("Live");
		// The intent is built while the backend is up; stopping it then makes the screen's load
		// fail.
		BackendServer.stop();
		try {
			Activity failed = open(again);
			failed.findViewById(R.id.btnPlay).performClick();
			failed.findViewById(R.id.btnSchedule).performClick();
			// alert is given the dialog's message and returns its title, which must be the app's
			// error string.
			assertEquals(app().getString(R.string.error), alert(app().getString(R.string.schedule_image_not_found)));
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			// Restarting in finally keeps the backend running for later tests even when an
			// assertion fails.
			BackendServer.start();
		}
	}
}
