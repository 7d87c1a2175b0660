/*
 * Shared steps for the shopping tests, built on AppTest's screen helpers (open, follow,
 * nextStarted, idleUntil, alert, openMenu). Views are found by their text, scrolling any list
 * until the row holding it is laid out. Other steps tap rows and the row's own buttons, answer the
 * latest alert, pass an activity's result back to its caller and read orders from the backend
 * Store. detailOf logs in when needed and leaves the order history screen and the detail intent in
 * history and detailIntent, for the test to inspect afterwards. Steps wait on a condition with
 * idleUntil rather than for a fixed time.
 */
package com.garronia.shopping;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.Order;
import com.garronia.model.User;
import com.garronia.module.product_feed.OrderSuccessActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Store;

/** The shopping and order tests' steps: taps on what a screen shows, its alerts, the member's login. */
abstract class ShopScreens extends AppTest {

	/** The order history that opened the last order detail, and the intent it opened it with. */
	protected Activity history;
	/**
	 * Set by detailOf on each call, so it holds the last order opened.
	 */
	protected Intent detailIntent;

	/** Adding to the cart plays a click, which the test's media player must know. */
	@Before
	public void hearTheClick() {
		// Robolectric's media player needs info for each source it is given. This gives every
		// sound a length of 100 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Logs the demo member in as Member01Activity does (User.login, then ApplicationInstance.user). */
	protected void login() {
		// The login answers through a callback. On failure the user stays null and the wait below
		// does not end on its condition.
		User.login(app(), "member@demo-shop.example", "member1234", (user, error) -> ApplicationInstance.user = user);
		idleUntil("the login", () -> ApplicationInstance.user != null);
	}

	/** The shown view with exactly that text, scrolling a list to the row that holds it. */
	protected static View shown(Activity screen, String text) {
		View decor = screen.getWindow().getDecorView();
		// scrollTo always returns false, so the wait ends only when withText finds the view. Each
		// poll that does not find it scrolls the list so that a later layout shows the row.
		idleUntil(text, () -> withText(decor, text) != null || scrollTo(decor, text));
		return withText(decor, text);
	}

	/** Scrolls the lists under view to a row that would show the text; false (not there yet). */
	private static boolean scrollTo(View view, String text) {
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Every row is built with a fresh view on each poll to test its text. A match
				// selects that row but reports false, because the row is only findable once the
				// list lays it out.
				if (withText(list.getAdapter().getView(i, null, list), text) != null) {
					list.setSelection(i);
					return false;
				}
			}
		}
		// Goes on into every child, so lists nested anywhere under the window are searched too.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			scrollTo(((ViewGroup) view).getChildAt(i), text);
		return false;
	}

	/** Taps the list row (or grid cell, or expandable child) that shows the text. */
	protected static void tapRow(Activity screen, String text) {
		View row = shown(screen, text);
		// The text must sit inside a list. Otherwise the climb passes the window's root, whose
		// parent is not a View, and the cast fails.
		while (!(row.getParent() instanceof AbsListView))
			row = (View) row.getParent();
		AbsListView list = (AbsListView) row.getParent();
		// The list is told the row's adapter position, with id 0.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The view with that id in the same row as the text (a row's own button). */
	protected static View inRow(Activity screen, String text, int id) {
		View row = shown(screen, text);
		// Climbs only until the id is found, so the button returned is the one in the text's own
		// row, not one from another row or outside the list.
		while (row.findViewById(id) == null)
			row = (View) row.getParent();
		return row.findViewById(id);
	}

	/** Taps the button (AlertDialog.BUTTON_POSITIVE ...) of the alert shown last and lets its handler run. */
	protected static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Dialog buttons reach their listener through a message on the main looper, so idling it
		// runs the listener and anything that listener posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result that the finished screen set back to its caller, as the system does. */
	protected static void returnResult(Activity caller, Intent started, Activity finished) {
		assertNotNull(started);
		// The finished screen's result code and intent are delivered to the caller's
		// onActivityResult for the started intent.
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The order as the server holds it. */
	protected static JSONObject order(String idOrUuid) {
		return Store.find(Store.list("orders"), idOrUuid);
	}

	/** Logs the demo member in and opens the order with that number from Member, My orders. */
	protected Activity detailOf(String number) {
		// ApplicationInstance.user is static, so a second detailOf in the same test reuses the
		// session instead of logging in again.
		if (ApplicationInstance.user == null)
			login();
		Activity member = openMenu("Member");
		tapRow(member, member.getString(R.string.my_order));
		history = follow();
		tapRow(history, "Order No.: " + number);
		// Kept in detailIntent so a test can check or reopen the same order.
		detailIntent = nextStarted();
		return open(detailIntent);
	}

	/** The order success screen, as ConfirmOrderActivity opens it, for the member's order 001001. */
	protected Activity successOf001001() {
		login();
		launch();
		Order[] placed = new Order[1];
		// Takes the last order of the member's list as 001001. A one-element array holds it
		// because the lambda cannot assign a local.
		Order.get(app(), (orders, error) -> placed[0] = orders.get(orders.size() - 1));
		idleUntil("the orders", () -> placed[0] != null);
		// The success screen is opened directly with the order as its extra, without going through
		// checkout.
		return open(new Intent(app(), OrderSuccessActivity.class).putExtra("order", placed[0]));
	}
}
