/*
 * Checks, for every theme alias the backend can serve, that launching the app lands on the
 * matching home screen, starts the registration service, shows the served menu names in served
 * order and sends a tapped entry to the right module or intent. Each pass sets the alias on
 * BackendServer and then calls launch(), and that order is what makes the screen differ from row
 * to row. The helpers tap, tab, pageView, pageNames and badge reach an entry or view the way each
 * layout family places it. assertModule and assertAction compare whatever was started against the
 * expected component and extras, or the expected action and URI.
 */
package com.garronia.menulayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.component.DashboardMenuView;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.module.website.WebsiteActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The home screen of each theme alias, and what its menu entries open. */
public class HomeScreensTest extends AppTest {

	/** Alias, its home screen (SplashActivity._finishConfig), menus on a dashboard page. */
	private static final Object[][] HOME_SCREENS = {
			{"TAB", MainTabActivity.class, 0},
			{"DASHBOARD", DashboardMenuLayoutActivity.class, 6},
			{"LINE", LineMenuLayoutActivity.class, 0},
			{"RIGHT_LINE", LineRightMenuLayoutActivity.class, 0},
			{"MENU_LIST", TextListMenuLayoutActivity.class, 0},
			{"DASHBOARD_PORTAL", DashboardPortalMenuLayoutActivity.class, 6},
			{"SMART_LIST", SmartListMenuActivity.class, 0},
			{"SMART_LIST_RIGHT", SmartListRightMenuActivity.class, 0},
			{"SMART_LIST_CENTER", SmartListCenterMenuActivity.class, 0},
			{"SPORT_LIST", SportListMenuActivity.class, 0},
			{"DASHBOARD_SINGLE_LINE", DashboardSingleLineMenuLayoutActivity.class, 3},
			{"MULTI_COLUMN_LIST", MultipleColumnListMenuActivity.class, 0},
			{"BG_BOTTOM_COLUMN_SCROLL", BGBottomColumnScrollActivity.class, 0},
	};

	/** One alias of each home screen that routes a tapped entry with code of its own (TAB aside). */
	private static final String[] ROUTINGS = {"LINE", "MULTI_COLUMN_LIST", "BG_BOTTOM_COLUMN_SCROLL", "DASHBOARD"};

	@Test
	public void eachAliasOpensItsHomeScreenWithTheServedMenusAndRoutesItsEntries() {
		// The order of the theme's spec_tab array is the expected order on every screen, and this
		// test edits no data, so reading it once serves every alias.
		List<String> served = servedMenuNames();
		for (Object[] screen : HOME_SCREENS) {
			String alias = (String) screen[0];
			// Zero means the screen shows all entries in one view; any other value is the number
			// of tiles on one dashboard page.
			int perPage = (Integer) screen[2];
			BackendServer.setAlias(alias);
			Activity home = launch();
			assertEquals(alias, screen[1], home.getClass());
			// Robolectric's getNextStartedService removes the service it returns from its queue,
			// so this check consumes the registration start.
			assertEquals(alias, RegistrationIntentService.class.getName(),
					shadowOf(app()).getNextStartedService().getComponent().getClassName());

			// The tab screen keeps its entries in a TabHost instead of a list or pager, so it is
			// checked by child count and tab tag and then skips the tap checks below.
			if (home instanceof MainTabActivity) {
				TabHost tabs = ((MainTabActivity) home).getTabHost();
				assertEquals(alias, served.size(), tabs.getChildCount());
				for (int i = 0; i < served.size(); i++)
					assertEquals(alias, served.get(i), label(tabs.getChildAt(i), R.id.lblName));
				// Each tab holds the module of its entry: a list of categories, or the one category.
				assertModule(alias, tab(tabs, "ProductCategory01"), "product_category.ProductCategory01Activity",
						"ProductFeed01,Detail01", "Shop", "{\"category\":\"1,2,3\"}");
				assertModule(alias, tab(tabs, "ProductFeed02"), "product_feed.ProductFeed02Activity",
						"Detail01", "Products 02", "{\"category\":\"1\"}");
				continue;
			}

			if (perPage > 0) {
				// Pages of perPage menus in the served order; the last holds the rest.
				int pages = (served.size() + perPage - 1) / perPage;
				assertEquals(alias, pages, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
				// subList(0, perPage) needs at least perPage served menus, or it throws
				// IndexOutOfBoundsException.
				assertEquals(alias, served.subList(0, perPage), pageNames((FragmentActivity) home, 0));
				assertEquals(alias, served.subList((pages - 1) * perPage, served.size()), pageNames((FragmentActivity) home, pages - 1));
			} else {
				String shown = texts(home);
				// Only the first three names are checked, as a newline-joined prefix of the
				// screen's text, so whatever follows them is ignored; at least three served menus
				// are needed.
				assertTrue(alias + ": " + shown, shown.startsWith(served.get(0) + "\n" + served.get(1) + "\n" + served.get(2) + "\n"));
			}
			// DASHBOARD_PORTAL is the one alias left out of the badge check.
			if (!alias.equals("DASHBOARD_PORTAL"))
				assertEquals(alias + " powered by", View.VISIBLE, badge(home).getVisibility());

			// Entries are tapped by their served name, so the check holds wherever each layout
			// places them; the category entry carries its two following screens in layout_code.
			assertModule(alias, tap(home, "Shop"), "product_category.ProductCategory01Activity",
					"ProductFeed01,Detail01", "Shop", "{\"category\":\"1,2,3\"}");
			assertModule(alias, tap(home, "Products 02"), "product_feed.ProductFeed02Activity",
					"Detail01", "Products 02", "{\"category\":\"1\"}");
			// The News entry is expected with an empty parameter string.
			assertModule(alias, tap(home, "News"), "news_feed.NewsFeed02Activity", "Detail01", "News", "");
		}
	}

	@Test
	public void clickToActionAndOutsideEntriesStartTheirIntents() {
		// The page URL is built from the running backend's base URL, so it matches whatever port
		// the server took.
		String page = BackendServer.baseUrl() + "/files/about.html";
		for (String alias : ROUTINGS) {
			BackendServer.setAlias(alias);
			Activity home = launch();

			assertAction(alias, tap(home, "Call the shop"), Intent.ACTION_CALL, "tel:021234567");
			assertAction(alias, tap(home, "Dial the shop"), Intent.ACTION_DIAL, "tel:021234567");
			// An e-mail entry starts a chooser that wraps the SENDTO intent, not the SENDTO intent
			// itself.
			Intent chooser = tap(home, "E-mail the shop");
			assertEquals(alias, Intent.ACTION_CHOOSER, chooser.getAction());
			assertAction(alias, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), Intent.ACTION_SENDTO,
					"mailto:contact@demo-shop.example");
			Intent website = tap(home, "Open the website");
			assertEquals(alias, WebsiteActivity.class.getName(), website.getComponent().getClassName());
			assertEquals(alias, page, website.getStringExtra("website_url"));
			assertEquals(alias, "Open the website", website.getStringExtra("layout_name"));
			assertAction(alias, tap(home, "Open in the browser"), Intent.ACTION_VIEW, page);
			// "LINE" here is a menu entry's name, not the home-screen alias of the same spelling.
			assertAction(alias, tap(home, "LINE"), Intent.ACTION_VIEW, "http://line.me/ti/p/demoshop");

			// A website entry opens in the app, or in the browser when its parameter says outside.
			assertModule(alias, tap(home, "Website"), "website.WebsiteActivity", "", "Website",
					"{\"url\":\"" + page.replace("/", "\\/") + "\",\"outside\":0}");
			// The same page URL comes back as a plain ACTION_VIEW when the entry's parameter marks
			// it as outside.
			assertAction(alias, tap(home, "Website in browser"), Intent.ACTION_VIEW, page);
		}
	}

	@Test
	public void aCategoryScreenWithNothingAfterItOpensForOneCategory() throws Exception {
		// The served data is edited in place before launch, so Shop becomes a single-category
		// entry with nothing after it, and every screen must then start the module with an empty
		// layout_code.
		JSONArray menus = BackendServer.data().optJSONObject("theme").optJSONArray("spec_tab");
		menus.optJSONObject(servedMenuNames().indexOf("Shop")).put("layout_code", "ProductCategory01")
				.put("tab_parameter", new JSONObject().put("category", "1"));
		String module = "product_category.ProductCategory01Activity";
		BackendServer.setAlias("TAB");
		// On the tab screen the tab tag is the entry's layout code, which this edit sets to
		// ProductCategory01.
		assertModule("TAB", tab(((MainTabActivity) launch()).getTabHost(), "ProductCategory01"), module, "", "Shop", "{\"category\":\"1\"}");
		for (String alias : ROUTINGS) {
			BackendServer.setAlias(alias);
			assertModule(alias, tap(launch(), "Shop"), module, "", "Shop", "{\"category\":\"1\"}");
		}
	}

	@Test
	public void whiteLabelShopShowsNoPoweredByBadge() throws Exception {
		// is_white_label is set before any launch, so every screen reads it when it builds its
		// badge; DASHBOARD_SINGLE_LINE is checked here too.
		BackendServer.shop().put("is_white_label", 1);
		for (String alias : new String[] {"LINE", "MULTI_COLUMN_LIST", "BG_BOTTOM_COLUMN_SCROLL", "DASHBOARD", "DASHBOARD_SINGLE_LINE"}) {
			BackendServer.setAlias(alias);
			assertEquals(alias, View.GONE, badge(launch()).getVisibility());
		}
	}

	@Test
	public void websiteShowsItsPageAndItsNavigationBarOnlyWhenTheShopWantsIt() throws Exception {
		String page = BackendServer.baseUrl() + "/files/about.html";
		// The first half runs with the shop's served navigator setting, which the screen shows as
		// VISIBLE.
		WebsiteActivity module = open(tap(launch(), "Website"));
		assertEquals(page, shadowOf((WebView) module.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Website", ((TextView) module.findViewById(R.id.lblTitleApp)).getText().toString());
		assertEquals(View.VISIBLE, module.findViewById(R.id.navigatorLayout).getVisibility());

		// After web_navigator_show is set to 0, the next launch opens a website screen whose
		// navigation bar is GONE.
		BackendServer.shop().put("web_navigator_show", 0);
		WebsiteActivity action = open(tap(launch(), "Open the website"));
		assertEquals(page, shadowOf((WebView) action.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("Open the website", ((TextView) action.findViewById(R.id.lblTitleApp)).getText().toString());
		assertEquals(View.GONE, action.findViewById(R.id.navigatorLayout).getVisibility());
	}

	private static List<String> servedMenuNames() {
		// This reads the backend's live data on every call, so a test that edits spec_tab
		// beforehand sees its edit; optString gives an empty name when tab_name is absent.
		JSONArray menus = BackendServer.data().optJSONObject("theme").optJSONArray("spec_tab");
		List<String> names = new ArrayList<>();
		for (int i = 0; i < menus.length(); i++)
			names.add(menus.optJSONObject(i).optString("tab_name"));
		return names;
	}

	/** Taps the entry with that name on a home screen, as a user does; returns what it starts. */
	private Intent tap(Activity home, String name) {
		// The served index decides where the entry sits: on a dashboard it is on page index /
		// perPage, so index 7 with 6 per page is on page 1, and with 3 per page it is on page 2.
		int index = servedMenuNames().indexOf(name);
		if (home instanceof DashboardMenuLayoutActivity) {
			// The single-line dashboard also passes the DashboardMenuLayoutActivity check, so its
			// 3 tiles per page are picked out here.
			int perPage = home instanceof DashboardSingleLineMenuLayoutActivity ? 3 : 6;
			tile(pageView(home, index / perPage), name).performClick();
		} else if (home instanceof BGBottomColumnScrollActivity) {
			ViewGroup tiles = (ViewGroup) home.findViewById(R.id.menuContainer);
			assertEquals(name, label(tiles.getChildAt(index), R.id.lblTitle));
			tiles.getChildAt(index).performClick();
		} else {
			View list = home.findViewById(R.id.listView);
			// Some list screens use listView and others use gridView, so whichever one the screen
			// inflated is used.
			AdapterView<?> menus = (AdapterView<?>) (list != null ? list : home.findViewById(R.id.gridView));
			// The row view is built fresh from the adapter instead of read from the laid-out
			// children, so it exists even off screen; its label is checked before the click.
			View row = menus.getAdapter().getView(index, null, menus);
			assertEquals(name, label(row, R.id.lblItem));
			menus.performItemClick(row, index, index);
		}
		return nextStarted();
	}

	/** The tab whose module the tag names (ShadowTabHost keeps the tabs). */
	private static Intent tab(TabHost tabs, String tag) {
		// ShadowTabHost returns the spec registered under the tag, and that spec's content is the
		// module's Intent.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	/** Shows the dashboard's page and returns its view. */
	private static View pageView(Activity home, int page) {
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page, false);
		// setCurrentItem without smooth scrolling, followed by a short idle, lets the pager create
		// the page's fragment before it is looked up.
		idleFor(50);
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so a
		// page's fragment is found by that tag.
		return ((FragmentActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
	}

	/** The menu names that the dashboard's page shows, in order. */
	private static List<String> pageNames(FragmentActivity home, int page) {
		List<String> names = new ArrayList<>();
		// Hidden tiles are skipped, so a last page with fewer menus yields only the names it
		// shows.
		for (DashboardMenuView tile : tiles(pageView(home, page)))
			if (tile.getVisibility() == View.VISIBLE)
				names.add(label(tile, R.id.lblItem));
		return names;
	}

	private static DashboardMenuView tile(View page, String name) {
		for (DashboardMenuView tile : tiles(page))
			if (tile.getVisibility() == View.VISIBLE && name.equals(label(tile, R.id.lblItem)))
				return tile;
		throw new AssertionError("no tile " + name);
	}

	private static List<DashboardMenuView> tiles(View page) {
		List<DashboardMenuView> tiles = new ArrayList<>();
		// Tile ids missing from a page's layout are skipped, so a three-tile page yields three
		// tiles.
		for (int id : new int[] {R.id.menu1, R.id.menu2, R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu6})
			if (page.findViewById(id) != null)
				tiles.add((DashboardMenuView) page.findViewById(id));
		return tiles;
	}

	/** The "powered by" badge: on the screen, or on a dashboard's first page. */
	private static View badge(Activity home) {
		// A dashboard keeps the badge on its first page's fragment, so that page is shown first
		// and searched; other screens keep it in their own view.
		return home instanceof DashboardMenuLayoutActivity
				? pageView(home, 0).findViewById(R.id.viewWhiteLabel) : home.findViewById(R.id.viewWhiteLabel);
	}

	private static String label(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void assertModule(String alias, Intent started, String module, String layoutCode, String name, String param) {
		// The module is given relative to com.garronia.module, as in "website.WebsiteActivity".
		assertEquals(alias, "com.garronia.module." + module, started.getComponent().getClassName());
		assertEquals(alias, layoutCode, started.getStringExtra("layout_code"));
		assertEquals(alias, name, started.getStringExtra("layout_name"));
		assertEquals(alias, param, started.getStringExtra("layout_param"));
	}

	private static void assertAction(String alias, Intent started, String action, String uri) {
		assertEquals(alias, action, started.getAction());
		// The scheme and the scheme-specific part are joined, and getSchemeSpecificPart is
		// decoded, unlike getDataString, which ContactTest uses.
		assertEquals(alias, uri, started.getData().getScheme() + ":" + started.getData().getSchemeSpecificPart());
	}
}
