/*
 * Drives the two shop-choosing builds the way a user would. launchBuild sets the build flags and
 * clears any chosen shop, and then each test logs in, types a code or searches. Each test then
 * checks the intents started, the dialogs shown and the shop state left on app(). A successful
 * choice always passes through the splash screen, opened by hand, and then reaches the menu-layout
 * home screen. The shake tests keep the home screen's controller from followHome so they can pause
 * and resume it.
 */
package com.garronia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.menulayout.LineMenuLayoutActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.system.SystemManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The preview build (log in to a shop, or type its preview code) and the system-tool
 * build (find a shop by name) choose the shop before the app opens; a shake offers to reload the
 * theme or choose another shop.
 */
public class PreviewBuildsTest extends AppTest {

	/**
	 * Shop id the app must hold once the book-corner shop is opened, whether it is reached by
	 * login, by preview code 246810 or by search.
	 */
	private static final int BOOK_CORNER = 102;

	@Test
	public void previewLaunchOpensTheLoginAndAGoodLoginOpensTheChosenShop() {
		LoginManagerUserPasswordActivity login = launchBuild(true);
		logIn(login, "owner@book-corner.example", "books1234");

		Intent splash = nextStarted();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// The default of true makes a missing extra fail. A fresh login passes false, while the
		// last-opened path below passes true.
		assertFalse(splash.getBooleanExtra("force_open_app", true));
		open(splash);
		assertTrue(follow() instanceof LineMenuLayoutActivity);
		assertEquals(BOOK_CORNER, app().SHOP_ID);
		// launchBuild reset API_KEY to a placeholder, so this proves the login replaced it with
		// the shop's own key.
		assertEquals("demo-book-corner-key", app().API_KEY);
		assertEquals("Demo Book Corner", app().shop.name);
	}

	@Test
	public void loginRefusesAnEmptyFieldAndShowsTheServersError() {
		LoginManagerUserPasswordActivity login = launchBuild(true);
		logIn(login, "owner@demo-shop.example", "");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.login_invalid), shadowOf(refused).getTitle().toString());
		// The latest dialog is still the same one after 300 ms. So no error dialog came back from
		// the server, which shows nothing was sent.
		idleFor(300);
		assertEquals("no request is sent", refused, ShadowAlertDialog.getLatestAlertDialog());

		logIn(login, "owner@demo-shop.example", "wrong");
		AlertDialog error = dialog(app().getString(R.string.error));
		assertEquals("The e-mail or the password is not correct.", shadowOf(error).getMessage().toString());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(0, app().SHOP_ID);
	}

	@Test
	public void keypadPreviewCodeOpensItsShopAndAnUnknownCodeSaysSo() {
		launchBuild(true).findViewById(R.id.btnPreviewCode).performClick();
		LoginManagerActivity keypad = follow();

		keypad.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app().getString(R.string.invalid_preview_code),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		type(keypad, "135");
		keypad.findViewById(R.id.btnSubmit).performClick();
		dialog(app().getString(R.string.not_found_app));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// The field still holds 135, so three Dels empty it. Then 2468100 is typed, and the last
		// Del drops the trailing 0, leaving 246810.
		type(keypad, "\b\b\b2468100\b");
		assertEquals("246810", ((TextView) keypad.findViewById(R.id.txtCode)).getText().toString());
		keypad.findViewById(R.id.btnSubmit).performClick();
		Intent splash = nextStarted();
		assertFalse(splash.getBooleanExtra("force_open_app", true));
		open(splash);
		assertTrue(follow() instanceof LineMenuLayoutActivity);
		assertEquals(BOOK_CORNER, app().SHOP_ID);

		// "Last opened" finds the same shop again, now stored and current: it opens at once.
		app().SHOP_ID = 0;
		keypad.findViewById(R.id.btnLastestOpen).performClick();
		splash = nextStarted();
		// The default is false here, so only an extra actually set to true passes. The last-opened
		// path, unlike a fresh choice, marks the splash this way.
		assertTrue(splash.getBooleanExtra("force_open_app", false));
		open(splash);
		assertTrue(follow() instanceof LineMenuLayoutActivity);
		assertEquals(BOOK_CORNER, app().SHOP_ID);
	}

	@Test
	public void systemToolFindsShopsByNameAndOpensTheChosenOne() {
		SystemManagerActivity tool = launchBuild(false);
		// An empty name is refused at once with the form dialog, while an unknown name ends in the
		// not-found dialog.
		search(tool, "");
		assertEquals("Invalid Form!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		search(tool, "no such shop");
		dialog("Not found any shop!");

		// Upper-case DEMO still finds both demo shops, so the search is expected to ignore case.
		// Row 1 is the book corner, with the same preview code the keypad test types.
		search(tool, "DEMO");
		ListView shops = (ListView) tool.findViewById(R.id.listView);
		idleUntil("the shops found", () -> shops.getAdapter().getCount() == 2);
		View row = shops.getAdapter().getView(1, null, shops);
		assertEquals("Demo Book Corner", ((TextView) row.findViewById(R.id.lblShopName)).getText().toString());
		assertEquals("Preview Code: 246810", ((TextView) row.findViewById(R.id.lblPreviewCode)).getText().toString());
		shops.performItemClick(null, 1, 1);
		open(nextStarted());
		assertTrue(follow() instanceof LineMenuLayoutActivity);
		assertEquals(BOOK_CORNER, app().SHOP_ID);
		assertEquals("Demo Book Corner", app().shop.name);
	}

	@Test
	public void shakeMenuInThePreviewBuildCancelsOrUpdatesTheLook() {
		logIn(launchBuild(true), "owner@demo-shop.example", "demo1234");
		open(nextStarted());
		ActivityController<Activity> home = followHome();

		AlertDialog first = shake();
		assertEquals("Choose Action!", shadowOf(first).getTitle().toString());
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("Cancel closes the menu", () -> !first.isShowing());

		// No shake is heard while the screen is paused, and it is heard again after.
		home.pause();
		// shake returns the latest dialog even when no new one appears. Getting first back shows
		// that the paused screen reacted to nothing.
		assertEquals(first, shake());
		home.resume();
		AlertDialog menu = shake();
		assertTrue(menu.isShowing());
		menu.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent splash = nextStarted();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void shakeMenuInTheSystemToolStillWorksAfterAPauseAndLogsOut() {
		SystemManagerActivity tool = launchBuild(false);
		search(tool, "demo shop");
		ListView shops = (ListView) tool.findViewById(R.id.listView);
		idleUntil("the shop found", () -> shops.getAdapter().getCount() == 1);
		shops.performItemClick(null, 0, 0);
		open(nextStarted());
		ActivityController<Activity> home = followHome();

		// Pausing and resuming first checks that the shake listener is registered again on resume,
		// not only at creation.
		home.pause().resume();
		AlertDialog menu = shake();
		assertTrue(menu.isShowing());
		menu.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals(SystemManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.get().isFinishing());
	}

	/** Sets the build (preview or system tool) with no shop chosen, and launches the app. */
	private <T extends Activity> T launchBuild(boolean preview) {
		// The two flags are set opposite, so exactly one build is active. SHOP_ID 0 means no shop
		// is chosen yet, and the placeholder key lets tests see a login replace it.
		app().IS_APP_PREVIEW = preview;
		app().IS_SYSTEM_TOOL = !preview;
		app().SHOP_ID = 0;
		app().API_KEY = "apikey";
		return launch();
	}

	/**
	 * Empty strings are typed as they are, so the screen's own empty-field check is the one
	 * reached.
	 */
	private static void logIn(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.txtEmail)).setText(email);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** Taps the keypad's keys: digits, and \b for Del. */
	private static void type(Activity keypad, String keys) {
		int[] digits = {R.id.btnNumber0, R.id.btnNumber1, R.id.btnNumber2, R.id.btnNumber3, R.id.btnNumber4,
				R.id.btnNumber5, R.id.btnNumber6, R.id.btnNumber7, R.id.btnNumber8, R.id.btnNumber9};
		// keys must hold only digits and \b. A digit picks its button by its offset from '0', so
		// '7' taps btnNumber7.
		for (char key : keys.toCharArray())
			keypad.findViewById(key == '\b' ? R.id.btnDel : digits[key - '0']).performClick();
	}

	private static void search(Activity tool, String name) {
		((EditText) tool.findViewById(R.id.txtSearch)).setText(name);
		tool.findViewById(R.id.btnSearch).performClick();
	}

	/** Opens the home screen that the splash starts, keeping its controller to pause it. */
	@SuppressWarnings("unchecked")
	private ActivityController<Activity> followHome() {
		Intent intent = nextStarted();
		try {
			// setup runs create, start and resume with the started intent, so the home screen gets
			// the splash's extras. The controller is returned so tests can pause it. A class that
			// cannot be loaded fails the test.
			return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Shakes the device: a reading at rest, then a jolt; returns the latest dialog. */
	private AlertDialog shake() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The reading at rest gives the listener a starting point. The jolt of 20 on every axis is
		// then a large change from gravity alone.
		for (float[] values : new float[][] {{0, 0, SensorManager.GRAVITY_EARTH}, {20, 20, 20}})
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(values).build());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
