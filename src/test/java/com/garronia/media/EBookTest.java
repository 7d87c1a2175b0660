package com.garronia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garronia.module.ebook.Detail01Activity;
import com.garronia.module.ebook.EBookFeed01Activity;
import com.garronia.module.ebook_category.EBookCategory01Activity;

import org.junit.Test;

import backend.BackendServer;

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
		assertEquals(BackendServer.baseUrl() + "/files/ebook.pdf", download.getDataString());
	}

	@Test
	public void notificationOfAnEBookThatIsGoneSaysSo() {
		open(notification(5, "ebook-9999"));
		follow();
		alert("No e-book with id ebook-9999.");
	}
}
