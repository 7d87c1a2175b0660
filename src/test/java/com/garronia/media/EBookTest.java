package com.garronia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.module.ebook.Detail01Activity;
import com.garronia.module.ebook.EBookFeed01Activity;
import com.garronia.module.ebook_category.EBookCategory01Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Checks the e-book screens against the test backend: the category list, the paged shelf, the
 * detail screen opened from a notification, and what happens when a cover or a whole e-book is
 * missing. Each test opens a screen and waits with idleUntil for the rows or text the backend data
 * should produce before acting on it.
 */
public class EBookTest extends MediaScreens {

	@Test
	public void eBooksMenuListsTheCategoriesAndOpensOne() {
		EBookCategory01Activity categories = openMenu("E-books");
		idleUntil("the categories", () -> list(categories).getAdapter().getCount() == 2);
		assertTrue(texts(categories).contains("Guides\nCatalogues\n"));

		tapRow(categories, 1);
		EBookFeed01Activity catalogues = follow();
		idleUntil("the catalogues", () -> list(catalogues).getAdapter().getCount() == 2);
		assertTrue(texts(catalogues).contains("Spring catalogue"));
	}

	@Test
	public void eBookShelfPagesOnAndOpensAnEBook() {
		EBookFeed01Activity guides = openMenu("E-book shelf");
		// The shelf shows 10 rows first, and dragging to the end loads the 2 remaining rows,
		// giving 12. So row 11 is the last row of the second page.
		idleUntil("the first page", () -> list(guides).getAdapter().getCount() == 10);
		dragToEnd(list(guides));
		idleUntil("the second page", () -> list(guides).getAdapter().getCount() == 12);

		tapRow(guides, 11);
		Intent detail = nextStarted();
		assertEquals(Detail01Activity.class.getName(), detail.getComponent().getClassName());
		assertTrue(texts(open(detail)).contains("Advanced styling"));
	}

	@Test
	public void notificationOpensTheEBookWhoseDownloadOpensTheLink() {
		open(notification(5, "ebook-0003"));
		Detail01Activity ebook = follow();
		idleUntil("the e-book", () -> texts(ebook).contains("Choosing a size"));

		tap(ebook, "Download");
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download hands the file's backend address to the device as a view intent instead of
		// showing it inside the app.
		assertEquals(BackendServer.baseUrl() + "/files/ebook.pdf", download.getDataString());
	}

	@Test
	public void aCoverThatDidNotLoadIsNotSaved() throws Exception {
		// Before the notification loads it, the third e-book's large cover is pointed at a file
		// the backend lacks, so the image never arrives.
		BackendServer.data().getJSONArray("ebooks").getJSONObject(2).getJSONObject("image").put("hd", "{base}/files/missing.png");
		open(notification(5, "ebook-0003"));
		Detail01Activity ebook = follow();
		idleUntil("the e-book", () -> texts(ebook).contains("Choosing a size"));
		// The waits let the failed load finish before the long press, and let the save step end
		// before checking that no dialog is left open.
		idleFor(300);
		ebook.findViewById(R.id.imgView).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void notificationOfAnEBookThatIsGoneSaysSo() {
		open(notification(5, "ebook-9999"));
		follow();
		alert("No e-book with id ebook-9999.");
	}
}
