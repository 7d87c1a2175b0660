/*
 * Checks the shop's browsing screens against the backend Store: category feeds and their paging,
 * the product menu entries, keyword search and its paging, cells reused across products, the
 * product detail with prices, cart, stock and contact, and the scanners. Each test starts from the
 * app's menu through openMenu and ShopScreens' steps. Some tests first change a product in Store
 * to create the case under test. Pages come from the server asynchronously, so tests wait with
 * idleUntil on a row count or a text rather than for a fixed time.
 */
package com.garronia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Product;
import com.garronia.module.product_feed.Detail01Activity;
import com.garronia.module.product_feed.ProductSearchActivity;
import com.garronia.module.website.WebsiteActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.Store;

/** The shop's categories, feeds, search, product detail and the scanners. */
public class ShopTest extends ShopScreens {

	@Test
	public void aCategorysFeedListsItsProductsAndPagesOn() {
		Activity categories = openMenu("Shop");
		tapRow(categories, "Clothing");
		Intent started = nextStarted();
		// The category passes a layout code along, and Detail01 is what this category asks for.
		assertEquals("Detail01", started.getStringExtra("layout_code"));
		Activity feed = open(started);
		ListView list = (ListView) feed.findViewById(R.id.listView);
		// A page holds 10 products, so Clothing's 12 come as 10 and then 2.
		idleUntil("a page", () -> list.getAdapter().getCount() == 10);
		assertTrue(texts(feed).startsWith("Clothing\nWhite T-shirt\n"));
		// Showing the last row of the first page is what makes the feed ask for the next one.
		list.setSelection(9);
		idleUntil("the next page", () -> list.getAdapter().getCount() == 12);
		// Row 11 is the twelfth and last product, the Tote bag from the second page.
		list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
		Intent detail = nextStarted();
		assertEquals(Detail01Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Tote bag", ((Product) detail.getParcelableExtra("product")).name);
	}

	@Test
	public void everyProductMenuEntryShowsItsCategorysProducts() {
		String[] first = {"White T-shirt", "Coffee mug", "Cooking at Home"};
		// Entry i shows category[i]; for example, entry 05 (i = 2) has category 3, whose first
		// product is Cooking at Home.
		int[] category = {1, 2, 3, 1, 2, 3, 1, 2, 3};
		String[] entries = {"02", "04", "05", "06", "07", "08", "09", "10", "11"};
		for (int i = 0; i < entries.length; i++) {
			shown(openMenu("Products " + entries[i]), first[category[i] - 1]);
		}
	}

	@Test
	public void searchFindsByKeywordAndRefusesAnEmptyOne() {
		Activity search = searchScreen();
		assertTrue(search instanceof ProductSearchActivity);
		ArrayList<View> button = new ArrayList<>();
		// The Search button is found by its content description, not by shown text.
		search.getWindow().getDecorView().findViewsWithText(button, "Search", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		button.get(0).performClick();
		// An empty word gives this alert and starts no search.
		assertEquals("Search", alert("Please enter a word to search for."));
		((EditText) search.findViewById(R.id.txtSearch)).setText("SHIRT");
		button.get(0).performClick();
		shown(search, "Polo shirt");
		// SHIRT matches exactly three products, Polo shirt and Black T-shirt among them.
		assertEquals(3, ((ListView) search.findViewById(R.id.listView)).getAdapter().getCount());
		tapRow(search, "Black T-shirt");
		assertEquals("Black T-shirt", ((Product) nextStarted().getParcelableExtra("product")).name);
	}

	@Test
	public void aNewSearchDropsThePageStillComingForTheOldOne() {
		ProductSearchActivity search = (ProductSearchActivity) searchScreen();
		ListView list = (ListView) search.findViewById(R.id.listView);
		((EditText) search.findViewById(R.id.txtSearch)).setText("885");
		search.searchAction(null);
		// 885 matches more than one page, so the list fills to 10 and more remain.
		idleUntil("a page", () -> list.getAdapter().getCount() == 10);
		// The next page is asked for, and a new word searched before it comes.
		search.onScroll(list, 0, 10, 10);
		((EditText) search.findViewById(R.id.txtSearch)).setText("SHIRT");
		// The new search starts while the second page of the 885 results is still coming.
		search.searchAction(null);
		shown(search, "Polo shirt");
		idleFor(500);
		// After 500 ms the late 885 page has not been appended, so only SHIRT's three rows remain.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void aCellReusedForAProductWithoutAnImageLoadsNoOtherImage() {
		// Products 14 and 17 lose their image, so entries 07, 08 and 10 each have one of them as
		// their second cell.
		Store.find(Store.list("products"), "14").remove("image");
		Store.find(Store.list("products"), "17").remove("image");
		for (String[] entry : new String[][] {{"07", "Teapot"}, {"08", "Travel Guide"}, {"10", "Teapot"}}) {
			Activity feed = openMenu("Products " + entry[0]);
			// The feed's adapter is private and is read by reflection.
			BaseAdapter cells = ReflectionHelpers.getField(feed, "mAdapter");
			idleUntil("the products", () -> cells.getCount() == 3);
			ViewGroup parent = (ViewGroup) feed.findViewById(android.R.id.content);
			// Cell 0 is built fresh for a product that has an image; the same cell is then reused
			// for item 1, which has none.
			View cell = cells.getView(0, null, parent);
			assertEquals(entry[1], ((Product) cells.getItem(1)).name);
			cells.getView(1, cell, parent);
			// The image URL must be null, not the one left over from cell 0. The entry number
			// names the failing menu entry.
			assertNull(entry[0], ((NetworkImageView) cell.findViewById(R.id.imgItem)).getImageURL());
		}
	}

	@Test
	public void aProductWithoutAPromotionPriceShowsNoPrice() throws Exception {
		// An empty promotion price hides the whole price layout rather than showing an empty
		// price.
		Store.find(Store.list("products"), "18").put("price_promotion", "");
		Activity poems = detailFromShop("Books", "Poems");
		assertEquals(View.GONE, poems.findViewById(R.id.priceLayout).getVisibility());
	}

	@Test
	public void theDetailShowsPriceAndPromotionAndAddsToTheCart() {
		Activity detail = detailFromShop("Clothing", "White T-shirt");
		shown(detail, "Price: $199");
		shown(detail, "($250)");
		shown(detail, "Product code: 885000000001");
		shown(detail, "Add to cart").performClick();
		shown(detail, "White T-shirt was added to the cart");
		// The cart count on screen and the server's cart must both read 1 after one tap.
		assertEquals("1", ((android.widget.TextView) detail.findViewById(R.id.lblTotalQuantity)).getText().toString());
		assertEquals(1, Store.list("carts").optJSONObject(0).optJSONArray("items").optJSONObject(0).optInt("quantity"));

		detail.findViewById(R.id.btnContact).performClick();
		assertEquals("Contact sales", alert("Please remember product code: 885000000001 for contact sales"));
		answer(AlertDialog.BUTTON_NEUTRAL);
		// The started intent wraps the mail intent under EXTRA_INTENT, and the mailto data carries
		// the contact address.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@demo-shop.example", mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void whatIsOutOfStockCantBeAdded() {
		Activity poems = detailFromShop("Books", "Poems");
		shown(poems, "Out of stock").performClick();
		// The out-of-stock button does nothing: after 300 ms the server still has no cart at all.
		idleFor(300);
		assertEquals(0, Store.list("carts").length());

		// Three black T-shirts are in stock: the third in the cart is the last.
		Activity shirt = detailFromShop("Clothing", "Black T-shirt");
		for (int i = 1; i <= 3; i++) {
			shown(shirt, "Add to cart").performClick();
			String total = String.valueOf(i);
			// Each tap waits until the count reads i, so the next tap sees the stock left by the
			// previous one.
			idleUntil("the cart", () -> total.equals(((android.widget.TextView) shirt.findViewById(R.id.lblTotalQuantity)).getText().toString()));
		}
		assertEquals("Out of stock", ((Button) shirt.findViewById(R.id.btnAddToCart)).getText().toString());
		// After the third shirt the button is relabelled and loses its listener, so a fourth tap
		// could add nothing.
		assertFalse(shirt.findViewById(R.id.btnAddToCart).hasOnClickListeners());
	}

	@Test
	public void aScannedCodeOpensItsProductAndAnUnknownOneIsNotFound() {
		Activity scanner = openMenu("Scan a product");
		shown(scanner, "Scan a product's code");
		// 885000000013 is the Coffee mug's product code in Store.
		scan(scanner, R.id.btnScanner, "885000000013");
		Intent detail = nextStarted();
		assertEquals("Coffee mug", ((Product) detail.getParcelableExtra("product")).name);
		scan(scanner, R.id.btnScanner, "123");
		assertEquals("Error", alert("Not found: no product has the code 123."));
		// An unknown code shows the error alert and starts no screen.
		assertNull(shadowOf(app()).getNextStartedActivity());

		Activity website = openMenu("Scan to website");
		scan(website, R.id.btnScanner, "example.com/item");
		Intent page = nextStarted();
		assertEquals(WebsiteActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://example.com/item", page.getStringExtra("website_url"));

		// An entry whose parameter can't be read opens nothing for a scan.
		scan(open(menuIntent("Scan to website").putExtra("layout_param", "is_website_scan")), R.id.btnScanner, "example.com/item");
		// Here the menu entry's layout_param is replaced with is_website_scan, which the scanner
		// cannot read, and the same scan opens nothing.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Opens the product search from the header of the menu's Shop. */
	private Activity searchScreen() {
		Activity categories = openMenu("Shop");
		ViewGroup header = (ViewGroup) categories.findViewById(R.id.headerLayout);
		// The search button is the header's last child.
		header.getChildAt(header.getChildCount() - 1).performClick();
		return follow();
	}

	/** Opens the product from its category's feed, as a user does from the menu's Shop. */
	private Activity detailFromShop(String category, String product) {
		Activity categories = openMenu("Shop");
		tapRow(categories, category);
		Activity feed = follow();
		tapRow(feed, product);
		// follow opens the detail screen that tapping the product started.
		return follow();
	}
}
