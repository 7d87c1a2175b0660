/*
 * Checks the app's start path against the in-process backend. It covers a clean install storing
 * the shop, the theme and its files, a second launch reusing the stored theme, and a closed shop.
 * It also covers a missing server, a failed theme download with retry, and a notification without
 * an item. Each test changes the served data before launching and then reads what the screens show
 * and what the app stored.
 */
package com.garronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.menulayout.LineMenuLayoutActivity;
import com.garronia.model.Shop;
import com.garronia.model.ThemeManager;
import com.garronia.model.ThemeSpecTab;
import com.garronia.model.da.ShopDA;
import com.garronia.model.da.ThemeManagerDA;
import com.garronia.single_theme.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import backend.BackendServer;

public class StartTest extends AppTest {

	@Test
	public void launchFromCleanInstallOpensTheServedHomeScreen() {
		Activity home = launch();
		System.out.println(home.getClass() + "\n" + texts(home));
		assertTrue(home instanceof LineMenuLayoutActivity);
		JSONObject theme = BackendServer.data().optJSONObject("theme");
		JSONArray menus = theme.optJSONArray("spec_tab");
		// The first visible text on the home screen must be the first served tab name followed by
		// a newline.
		assertTrue(texts(home).startsWith(menus.optJSONObject(0).optString("tab_name") + "\n"));

		// Shop, theme and its three menus are stored, as served.
		int shopId = BackendServer.shop().optInt("id");
		// The stored shop is read back by the served id, so a mismatch in id or name fails here.
		Shop shop = ShopDA.initWithShop(app(), shopId);
		assertEquals(BackendServer.shop().optString("name"), shop.name);
		assertEquals(BackendServer.shop().optString("theme_modify"), shop.theme_modify);
		ThemeManager stored = ThemeManagerDA.initialWithShop(app(), shopId);
		assertEquals("LINE", stored.spec.alias);
		assertEquals(menus.length(), stored.tabMenus.size());
		for (int i = 0; i < menus.length(); i++) {
			assertEquals(menus.optJSONObject(i).optString("tab_name"), stored.tabMenus.get(i).name);
			assertEquals(menus.optJSONObject(i).optInt("tab_feature"), stored.tabMenus.get(i).feature);
		}
		assertEquals(theme.optJSONArray("spec_more").length(), stored.moreMenus.size());
		assertEquals(theme.optJSONArray("member_menu").length(), stored.memberMenus.size());

		// The theme's files and every menu icon are written to the theme folder.
		for (String name : new String[] {stored.spec.top_bg, stored.spec.tab_bg, stored.spec.tab_bg_active,
				stored.spec.content_bg, stored.spec.content_menu_image})
			assertTrue(name, new File(app().themeDir, name).isFile());
		for (ThemeSpecTab menu : stored.tabMenus)
			assertTrue(menu.name, menu.icon_image.equals("") || new File(app().themeDir, menu.icon_image).isFile());
		// Each icon is kept under its served name without the extension.
		assertEquals(menus.optJSONObject(0).optString("tab_inactive_icon_image").replace(".png", ""), stored.tabMenus.get(0).icon_image);
	}

	@Test
	public void themeWithoutATopBackgroundOpensTheHomeScreen() throws Exception {
		// An empty top background must not stop the home screen from opening.
		BackendServer.spec().optJSONObject("top").put("bg", "");
		assertTrue(launch() instanceof LineMenuLayoutActivity);
		assertEquals("", app().themeManager.spec.top_bg);
	}

	@Test
	public void secondLaunchOpensFromTheStoredThemeUntilTheServerSaysItChanges() throws Exception {
		launch();
		File top = new File(app().themeDir, app().themeManager.spec.top_bg);
		// A marker modification time: a rewrite of the file would replace it, and the later check
		// would fail.
		assertTrue(top.setLastModified(1000000000000L));
		// The served menu and shop change while the theme's theme_modify stays.
		JSONObject first = BackendServer.data().optJSONObject("theme").optJSONArray("spec_tab").optJSONObject(0);
		String stored = first.optString("tab_name");
		first.put("tab_name", "Latest news");
		BackendServer.shop().put("name", "Demo Shop renamed");

		// The second launch asks for the shop only: the stored menu, no file downloaded again.
		Activity home = launch();
		// The old tab name still shows because theme_modify is unchanged, while the renamed shop
		// is stored.
		assertTrue(texts(home), texts(home).startsWith(stored + "\n"));
		assertEquals("Demo Shop renamed", ShopDA.initWithShop(app(), app().SHOP_ID).name);
		assertEquals(1000000000000L, top.lastModified());

		// A theme that the server is still changing (theme_doing) is fetched again.
		BackendServer.shop().put("theme_doing", 1);
		home = launch();
		assertTrue(texts(home), texts(home).startsWith("Latest news\n"));
	}

	@Test
	public void closedShopShowsTheClosedDialogAndOpensNoHomeScreen() throws Exception {
		BackendServer.shop().put("closed", 1);
		// launch is not used because no home screen is expected to start.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog dialog = dialog(app().getString(R.string.warning));
		assertEquals(BackendServer.shop().optString("closed_detail"), shadowOf(dialog).getMessage().toString());
		// Gives the splash screen time to start something, so the null check below means nothing
		// was started.
		idleFor(500);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// OK leaves the app for the device's home screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent home = nextStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void noServerWithNothingStoredAsksToRetry() {
		AlertDialog dialog;
		BackendServer.stop();
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			dialog = dialog(app().getString(R.string.error_not_found_application_theme));
			assertEquals(app().getString(R.string.retry_ask), shadowOf(dialog).getMessage().toString());
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			// Restarted in finally so that the retry below, and later tests, have a server even if
			// an assertion fails.
			BackendServer.start();
		}

		// Yes starts again, and with the server back the home screen opens.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LineMenuLayoutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void retryAfterTheThemeFailedStartsCleanAndOpensTheHomeScreen() throws Exception {
		JSONObject theme = BackendServer.data().optJSONObject("theme");
		// Without "spec" the theme can't be built, which leads to the network dialog below.
		Object spec = theme.remove("spec");
		Robolectric.buildActivity(SplashActivity.class).setup();
		AlertDialog dialog = dialog(app().getString(R.string.network_unavailable));
		assertEquals(app().getString(R.string.network_unavailable_desc), shadowOf(dialog).getMessage().toString());

		// Retry with the theme served again downloads it and opens the home screen.
		theme.put("spec", spec);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LineMenuLayoutActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("LINE", ThemeManagerDA.initialWithShop(app(), app().SHOP_ID).spec.alias);
	}

	@Test
	public void notificationWithoutAnItemOpensTheHomeScreen() {
		// A notification's extras arrive parcelled: its empty id is a new string.
		Intent intent = new Intent(app(), SplashActivity.class).putExtra("notification_type", 2).putExtra("notification_item_id", new String());
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		// An empty item id with type 2 still leads to the home screen and not to an item screen.
		assertEquals(LineMenuLayoutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
