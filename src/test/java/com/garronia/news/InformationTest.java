/*
 * Covers the information module: a category grid and a category list, each opening its own feed
 * type and then an item; a menu entry naming one category, plus an unknown category id; a menu
 * entry naming one item, with its pictures; and search. Categories, feeds and items load from the
 * backend asynchronously, so row counts are polled before anything is tapped. Some taps are
 * followed through the started intent, whose extras are checked before the screen is opened.
 */
package com.garronia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Information;
import com.garronia.model.InformationCategory;
import com.garronia.module.information_category.InformationCategory01Activity;
import com.garronia.module.information_category.InformationCategory02Activity;
import com.garronia.module.information_feed.InformationDetail01Activity;
import com.garronia.module.information_feed.InformationFeed01Activity;
import com.garronia.module.information_feed.InformationFeed02Activity;
import com.garronia.module.information_feed.InformationSearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InformationTest extends ContentTest {

	@Test
	public void informationGridListsItsCategoriesAndOpensAFeedAndAnItem() {
		Activity categories = openMenu("Information");
		assertTrue(categories instanceof InformationCategory01Activity);
		GridView grid = (GridView) categories.findViewById(R.id.gridView);
		// The grid's menu entry lists two categories, joined as About us then Services in the
		// shown texts.
		idleUntil("the categories", () -> grid.getAdapter().getCount() == 2);
		assertTrue(texts(categories).contains("About us\nServices"));

		tap(grid, 1);
		Intent intent = nextStarted();
		// The grid passes layout_code along so the feed knows which detail layout its items open;
		// here it is InformationDetail01.
		assertEquals("InformationDetail01", intent.getStringExtra("layout_code"));
		assertEquals("Services", intent.<InformationCategory>getParcelableExtra("category").name);
		Activity feed = open(intent);
		assertTrue(feed instanceof InformationFeed01Activity);
		ListView rows = (ListView) feed.findViewById(R.id.listView);
		// The Services category holds three items, so the count is polled until all three are
		// there.
		idleUntil("the items", () -> rows.getAdapter().getCount() == 3);
		assertTrue(texts(feed).contains("Home delivery\nWe bring your order to your door"));

		tap(rows, 0);
		Activity detail = follow();
		assertTrue(detail instanceof InformationDetail01Activity);
		assertTrue(texts(detail).contains("Home delivery"));
		// The item's body goes into the WebView through loadDataWithBaseURL; the shadow keeps the
		// last such call, so its HTML can be checked.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewDetail)).getLastLoadDataWithBaseURL().data
				.contains("<body><p>We bring your order to your door"));
	}

	@Test
	public void informationListOpensItsListFeedAndAnItem() {
		Activity categories = openMenu("Information list");
		assertTrue(categories instanceof InformationCategory02Activity);
		ListView list = (ListView) categories.findViewById(R.id.listView);
		idleUntil("the categories", () -> list.getAdapter().getCount() == 2);
		// Unlike the grid, the list shows each category's description under its name.
		assertTrue(texts(categories).contains("About us\nWho we are and how we work.\nServices\n"));

		tap(list, 0);
		Activity feed = follow();
		assertTrue(feed instanceof InformationFeed02Activity);
		ListView rows = (ListView) feed.findViewById(R.id.listView);
		// About us holds two items, opened here through the list feed type.
		idleUntil("the items", () -> rows.getAdapter().getCount() == 2);
		assertTrue(texts(feed).contains("Our story\nThe Demo Shop began as a small corner store"));

		tap(rows, 1);
		Intent intent = nextStarted();
		// Row 1 is the second item, info-0002, sent to the detail as a parcelable.
		assertEquals("info-0002", intent.<Information>getParcelableExtra("information").uuid);
		assertTrue(texts(open(intent)).contains("Our team"));
	}

	@Test
	public void aSingleCategoryMenuOpensItsFeedAndAnUnknownCategorySaysSo() {
		Activity feed = openMenu("About us");
		assertTrue(feed instanceof InformationFeed01Activity);
		ListView rows = (ListView) feed.findViewById(R.id.listView);
		// A menu entry naming one category skips the category screen and opens that category's
		// feed directly.
		idleUntil("the items", () -> rows.getAdapter().getCount() == 2);
		assertTrue(texts(feed).contains("Our story\nThe Demo Shop began"));

		open(new Intent(app(), InformationFeed01Activity.class).putExtra("layout_code", "InformationDetail01")
				.putExtra("layout_param", "{\"category\":\"9\"}"));
		alert("No information category with id 9.");
	}

	@Test
	public void ourStoryOpensItsItemWithItsPictures() {
		Activity detail = openMenu("Our story");
		assertTrue(detail instanceof InformationDetail01Activity);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The pager gets its adapter only once the item has loaded, so that marks the end of the
		// wait.
		idleUntil("the item", () -> pager.getAdapter() != null);
		assertEquals("Our story", ((TextView) detail.findViewById(R.id.lblName)).getText().toString());
		// the main image and the one of its gallery
		assertEquals(2, pager.getAdapter().getCount());
	}

	@Test
	public void searchRefusesAnEmptyKeywordAndFindsAnItem() {
		ViewGroup header = (ViewGroup) openMenu("Information").findViewById(R.id.headerLayout);
		// The search button is the header's last child.
		header.getChildAt(header.getChildCount() - 1).performClick();
		InformationSearchActivity search = follow();
		ViewGroup searchBar = (ViewGroup) search.findViewById(R.id.searchLayout);
		ListView rows = (ListView) search.findViewById(R.id.listView);

		// Child 1 of the search bar is the search button. With an empty keyword it shows a dialog
		// titled Search and sends no request.
		searchBar.getChildAt(1).performClick();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Search", shadowOf(refused).getTitle());
		// Waits 300 ms to show that no results arrive later either.
		idleFor(300);
		assertEquals(0, rows.getAdapter().getCount());

		((EditText) search.findViewById(R.id.txtSearch)).setText("DELIVERY");
		searchBar.getChildAt(1).performClick();
		idleUntil("the result", () -> rows.getAdapter().getCount() == 1);
		assertTrue(texts(search).contains("Home delivery"));
		tap(rows, 0);
		Intent intent = nextStarted();
		assertEquals(InformationDetail01Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("info-0003", intent.<Information>getParcelableExtra("information").uuid);
	}
}
