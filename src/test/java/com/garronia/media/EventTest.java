package com.garronia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.RelativeLayout;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.event.Detail01Activity;
import com.garronia.module.event.EventFeed01Activity;
import com.garronia.module.event_category.EventCategory01Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Checks the event screens: the categories, the paged workshop feed, and the detail screen with
 * its calendar and directions actions. Expected dates are built by day relative to today, so the
 * expected text follows the current date rather than fixed values.
 */
public class EventTest extends MediaScreens {

	/** The day that is days from today, in format. */
	private static String day(int days, String format) {
		// Uses the default time zone and locale, the same ones the screens run with. For example,
		// day(5, "dd") gives the day of month five days from now, rolling over a month end.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(format).format(day.getTime());
	}

	@Test
	public void eventsMenuListsTheCategoriesAndTheirEvents() {
		EventCategory01Activity categories = openMenu("Events");
		idleUntil("the categories", () -> list(categories).getAdapter().getCount() == 2);
		assertTrue(texts(categories).contains("Open days\nCome and meet us."));

		tapRow(categories, 1);
		EventFeed01Activity openDays = follow();
		idleUntil("the events", () -> list(openDays).getAdapter().getCount() == 2);
		String shown = texts(openDays);
		// A feed row shows the day, the short month, the title and the time range on separate
		// lines.
		assertTrue(shown, shown.contains(day(5, "dd") + "\n" + day(5, "MMM") + "\nOpen day: spring\n09:00 - 17:00\n"));
		assertTrue(shown.contains("Open day: summer"));
	}

	@Test
	public void workshopsPageOnAndOpenTheDetail() {
		EventFeed01Activity workshops = openMenu("Workshops");
		// The first page holds 10 workshops, and the drag loads the 11th, which row 10 then opens.
		idleUntil("the first page", () -> list(workshops).getAdapter().getCount() == 10);
		dragToEnd(list(workshops));
		idleUntil("the second page", () -> list(workshops).getAdapter().getCount() == 11);

		tapRow(workshops, 10);
		Intent detail = nextStarted();
		assertEquals(Detail01Activity.class.getName(), detail.getComponent().getClassName());
		assertTrue(texts(open(detail)).contains("Workshop: Bookbinding\n" + day(11, "MMM dd, yyyy") + " 10:00 - 12:00\n"));
	}

	@Test
	public void notificationOpensTheEventToAddToTheCalendarAndFindTheWay() throws Exception {
		open(notification(6, "event-0003"));
		Detail01Activity event = follow();
		idleUntil("the event", () -> texts(event).contains("Workshop: Leather care"));

		RelativeLayout header = (RelativeLayout) event.findViewById(R.id.headerLayout);
		// The header's last child is the calendar button. The positive button of its confirmation
		// hands the event to the calendar.
		header.getChildAt(header.getChildCount() - 1).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent calendar = nextStarted();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals("Workshop: Leather care", calendar.getStringExtra("title"));
		// The event starts at 10:00 two days ahead in local time. Since 2 * 3600000 ms is two
		// hours, it ends at 12:00.
		long begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day(2, "yyyy-MM-dd") + " 10:00").getTime();
		assertEquals(begin, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(begin + 2 * 3600000, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		tap(event, "Get directions");
		assertEquals("http://maps.google.com/maps?f=d&daddr=13.7563,100.5018", nextStarted().getDataString());
	}

	@Test
	public void anEventThatDidNotLoadAddsNothingToTheCalendar() {
		open(notification(6, "event-9999"));
		Detail01Activity event = follow();
		alert("No event with id event-9999.");
		RelativeLayout header = (RelativeLayout) event.findViewById(R.id.headerLayout);
		// With no event loaded, the same calendar steps are taken, and after 200 ms nothing may
		// have been started.
		header.getChildAt(header.getChildCount() - 1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(200);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
