/*
 * Checks the more menus in their grid form ("More 01") and list form ("More 03"), each with and
 * without white label. Every menu must list the theme's five spec_more entries in served order,
 * and tapping an entry must open its module or action. It also checks that logging out from the
 * menu ends the backend session and clears the app's user.
 */
package com.garronia.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.User;
import com.garronia.module.contactus.ContactUs01Activity;
import com.garronia.module.location.Location01Activity;
import com.garronia.module.website.WebsiteActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;
import backend.Store;

/** MoreMenu01/03 and their white-label layouts: the theme's more entries, each opened; logout. */
public class MoreMenuTest extends ModuleTest {

	/** Opens the more menu, checks its entries and taps the one at position. */
	private Intent tapEntry(String menu, int position) {
		Activity more = openMenu(menu);
		// "More 01" menus lay their entries out in a grid, and the others use a list.
		AbsListView list = (AbsListView) more.findViewById(menu.startsWith("More 01") ? R.id.gridView : R.id.listView);
		assertEquals(5, list.getAdapter().getCount());
		// The five spec_more entries must appear in this order, and the tests' positions 0 to 4
		// index into it.
		assertTrue(texts(more).contains("News\nContact us\nFind us\nWebsite\nCall the shop"));
		tap(list, position);
		return nextStarted();
	}

	@Test
	public void anEntryOpensItsModuleAndLogoutEndsTheSession() {
		Intent intent = tapEntry("More 01", 1);
		assertEquals(ContactUs01Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Contact us", intent.getStringExtra("layout_name"));
		Activity contacts = open(intent);
		idleUntil("the contacts", () -> texts(contacts).contains("Customer service"));

		// The callback stores the logged-in user, and the wait ends once it is set, so a session
		// exists before logout is tried.
		User.login(app(), "member@demo-shop.example", "member1234", (user, error) -> ApplicationInstance.user = user);
		idleUntil("the login", () -> ApplicationInstance.user != null);
		String session = ApplicationInstance.user.session;
		assertNotNull(Store.memberBySession(session));
		Activity more = openMenu("More 01");
		more.findViewById(R.id.btnLogout).performClick();
		// Logout asks for confirmation first, and only the positive button ends the session.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The backend drops the session before the app's user is checked, so both sides are shown
		// to be cleared.
		idleUntil("the logout", () -> Store.memberBySession(session) == null);
		assertNull(ApplicationInstance.user);
	}

	@Test
	public void aCategoryScreenWithNothingAfterItOpensForOneCategory() throws Exception {
		// The first spec_more entry becomes a single-category screen before any menu opens, so
		// every form must start the category module with an empty layout_code.
		BackendServer.data().optJSONObject("theme").optJSONArray("spec_more").optJSONObject(0)
				.put("layout_code", "ProductCategory01").put("tab_parameter", new JSONObject().put("category", "1"));
		for (String menu : new String[] {"More 01", "More 01 white label", "More 03", "More 03 white label"}) {
			Intent intent = tapEntry(menu, 0);
			assertEquals(menu, "com.garronia.module.product_category.ProductCategory01Activity", intent.getComponent().getClassName());
			assertEquals(menu, "", intent.getStringExtra("layout_code"));
		}
	}

	@Test
	public void whiteLabelGridOpensTheInAppWebsite() throws Exception {
		Intent intent = tapEntry("More 01 white label", 3);
		assertEquals(WebsiteActivity.class.getName(), intent.getComponent().getClassName());
		// Position 3 is the Website entry; its layout_param is parsed as JSON, so escaped slashes
		// in the URL don't affect the comparison.
		assertEquals(BackendServer.baseUrl() + "/files/about.html", new JSONObject(intent.getStringExtra("layout_param")).getString("url"));
	}

	@Test
	public void listRunsTheQuickCall() {
		// Position 4 is the quick-call entry, which starts ACTION_CALL directly.
		Intent call = tapEntry("More 03", 4);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021234567", call.getDataString());
	}

	@Test
	public void whiteLabelListOpensTheMap() {
		// Position 2 is the map entry, and opening the intent must create the map screen.
		Intent intent = tapEntry("More 03 white label", 2);
		assertEquals(Location01Activity.class.getName(), intent.getComponent().getClassName());
		assertNotNull(open(intent));
	}
}
