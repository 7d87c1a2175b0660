/*
 * Drives the notification history screen from its menu entry. It waits for a first page of at
 * least ten rows, scrolls to load the rest until exactly twelve exist, then taps the rows one by
 * one. Each of the first six must start its own detail activity with the expected ref_id extra,
 * and once opened that activity must show the item's title. The last two rows, a gallery and an
 * order status, must start nothing.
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

import org.junit.Test;

/** Notification01: the history, paged, and each notification type opening its detail. */
public class NotificationTest extends ModuleTest {

	@Test
	public void theHistoryPagesAndEachTypeOpensItsContent() {
		Activity history = openMenu("Notifications");
		ListView list = (ListView) history.findViewById(R.id.listView);
		// The first page arrives asynchronously, so the count is polled until it is there; only
		// then is the list scrolled to ask for the rest.
		idleUntil("page 1", () -> list.getAdapter().getCount() >= 10);
		assertTrue(texts(history).contains("Summer sale starts: up to 50% off everything."));
		scrollToEnd(list, 10);
		assertEquals(12, list.getAdapter().getCount());

		// rows 0-5: news, product, coupon, information, e-book, event; each detail shows its item
		String[][] rows = {
				{"news_feed.Detail01Activity", "news-0001", "Summer sale starts"},
				{"product_feed.Detail01Activity", "product-0001", "White T-shirt"},
				{"coupon.CouponDetailActivity", "coupon-0001", "10% off everything"},
				{"information_feed.InformationDetail01Activity", "info-0003", "Home delivery"},
				{"ebook.Detail01Activity", "ebook-0001", "Getting started"},
				{"event.Detail01Activity", "event-0002", "Workshop: Knitting"}};
		// Each entry of rows holds the detail class name below the module package, the ref_id
		// extra the tap must carry, and a text the opened detail must show.
		for (int i = 0; i < rows.length; i++) {
			tap(list, i);
			Intent intent = nextStarted();
			assertEquals("com.garronia.module." + rows[i][0], intent.getComponent().getClassName());
			assertEquals(rows[i][1], intent.getStringExtra("ref_id"));
			Activity detail = open(intent);
			// Copied into a local so the lambda below captures an effectively final value;
			// rows[i][2] cannot be captured because i changes.
			String item = rows[i][2];
			idleUntil(item, () -> texts(detail).contains(item));
		}
		// a gallery and an order status open nothing
		tap(list, 6);
		tap(list, 7);
		// A single null check covers both taps: if either row had started an activity, its intent
		// would still be waiting here.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
