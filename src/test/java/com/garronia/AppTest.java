/*
 * Shared setup and helpers for the app's Robolectric tests. Before each test, startBackend starts
 * and resets the backend and clears static app state and the Volley queue. The helpers then drive
 * the app as a user would: launch opens SplashActivity and follows the intent it starts,
 * menuIntent and openMenu tap home-screen entries, and scan answers a barcode request. The idle
 * helpers run the main looper in short steps until a condition holds. texts and withText read only
 * visible views, so hidden layouts never match.
 */
package com.garronia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ThemeSpecTab;

import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.single_theme.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Base of the app's tests: the replacement backend runs in this process, each test starts from a
 * clean install (Robolectric gives every test a fresh application, database and storage) and
 * drives the screens as the program joins them, idling the main looper while the app's requests
 * are answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Upper bound for every idleUntil wait, in milliseconds.
	 */
	protected static final long TIMEOUT_MS = 20000;

	@Before
	public void startBackend() throws Exception {
		// start comes before reset; reset then clears the backend's data before the test changes
		// it.
		BackendServer.start();
		BackendServer.reset();
		// Process-wide state that outlives one test in the same class loader.
		ApplicationInstance.user = null;
		MyApplication.cart = null;
		MyApplication.cartItems = null;
		MyApplication.shippingChoices = null;
		MyApplication.shippingCountries = null;
		// The queue is a private static field, so reflection is the only way to reach it.
		Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			((com.android.volley.RequestQueue) queue.get(null)).stop();
			queue.set(null, null);
		}
	}

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds; fails after TIMEOUT_MS. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			// The looper is idled before the check, so a condition that is already true still lets
			// posted work run once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				// The sleep leaves time for the backend and the network threads to answer between
				// idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's pending requests and tasks finish for a while. */
	protected static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Unlike idleUntil this never fails; it just returns once ms has passed.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next Activity that the app starts, waiting for it. */
	protected Intent nextStarted() {
		// An array so the lambda can store the intent; getNextStartedActivity consumes it, so it
		// must be kept from the same call.
		final Intent[] started = new Intent[1];
		idleUntil("a started activity", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Creates, starts and resumes the Activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name an explicit component, because the class is taken from its
			// class name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, post-create, resume and makes the activity visible, as the
			// system would.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next Activity that the app starts. */
	protected <T extends Activity> T follow() {
		return open(nextStarted());
	}

	/** Starts the app at its launcher and returns the screen it opens (the home screen). */
	protected <T extends Activity> T launch() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(splash);
		// The splash screen starts the home screen itself, so the home screen is the next started
		// intent.
		return follow();
	}

	/**
	 * Launches the app (the served theme's home screen is the LINE list) and taps the menu entry
	 * with that name, as a user does; returns the intent that the entry starts, not yet opened.
	 */
	protected Intent menuIntent(String name) {
		Activity home = launch();
		ListView list = (ListView) home.findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to ThemeSpecTab, and the first entry whose name matches
			// is tapped.
			if (name.equals(((ThemeSpecTab) list.getAdapter().getItem(i)).name)) {
				// A null view is passed; the row index is used both as position and as id.
				list.performItemClick(null, i, i);
				return nextStarted();
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Taps the menu entry with that name and returns the screen that it opens. */
	protected <T extends Activity> T openMenu(String name) {
		return open(menuIntent(name));
	}

	/** The intent that a notification of type (5 e-book, 6 event, 99 order) for the item id starts. */
	protected static Intent notification(int type, String itemID) {
		return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.putExtra("notification_type", type).putExtra("notification_item_id", itemID);
	}

	/** The alert dialog with that title, waiting for it. */
	protected static AlertDialog dialog(String title) {
		// String.valueOf makes a missing title the text "null", so it never matches a real title
		// instead of failing.
		idleUntil("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the alert that shows message (a progress dialog may come first); returns its title. */
	protected static String alert(String message) {
		// Only the latest dialog is checked, so an earlier progress dialog is skipped until the
		// alert replaces it.
		idleUntil("the alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Taps the screen's scan button and answers as the zxing scanner app would (a scanner is
	 * installed for the scan intent), handing contents back; returns the scan intent.
	 */
	protected Intent scan(Activity screen, int button, String contents) {
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Without this registration the scan intent resolves to no activity on the Robolectric
		// package manager.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		screen.findViewById(button).performClick();
		Intent scan = nextStarted();
		// The result goes back to the screen's onActivityResult with the contents under
		// "SCAN_RESULT".
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
		return scan;
	}

	/** The texts that a screen shows, in layout order. */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** The shown view under view whose text is text, or null. */
	protected static View withText(View view, String text) {
		// Both INVISIBLE and GONE views are skipped, together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// contentEquals compares the shown CharSequence, so styled text with the same characters
		// still matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		// A depth-first search that returns the first visible match in child order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out, so the output has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
