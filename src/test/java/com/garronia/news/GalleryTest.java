package com.garronia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.GalleryCategory;
import com.garronia.module.gallery.Gallery01Activity;
import com.garronia.module.gallery.GalleryViewer01Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

public class GalleryTest extends ContentTest {

	/** Waits until the viewer's scroll gallery shows images thumbnails, each loaded, and pages. */
	private static void assertShowsImages(Activity viewer, int images) {
		ViewGroup gallery = (ViewGroup) viewer.findViewById(R.id.scroll_gallery_view);
		ViewGroup thumbnails = (ViewGroup) ((ViewGroup) gallery.getChildAt(1)).getChildAt(0);
		idleUntil("the thumbnails", () -> thumbnails.getChildCount() == images);
		idleUntilShown((ImageView) thumbnails.getChildAt(images - 1));
		assertEquals(images, ((ViewPager) gallery.getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void galleryCategoryOpensTheViewerWithItsImages() {
		Activity categories = openMenu("Gallery");
		assertTrue(categories instanceof Gallery01Activity);
		ListView rows = (ListView) categories.findViewById(R.id.listView);
		idleUntil("the categories", () -> rows.getAdapter().getCount() == 2);
		assertTrue(texts(categories).contains("Shop photos\nInside and around the shop.\nProducts\n"));

		tap(rows, 0);
		Intent intent = nextStarted();
		assertEquals(GalleryViewer01Activity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Shop photos", intent.<GalleryCategory>getParcelableExtra("category").getName());
		assertShowsImages(open(intent), 3);
	}

	@Test
	public void photoAlbumOpensItsCategoryAndAnEmptyOrUnknownOneSaysSo() throws Exception {
		assertShowsImages(openMenu("Photo album"), 3);

		JSONArray images = BackendServer.data().getJSONArray("galleries");
		for (int i = 0; i < images.length(); i++)
			images.getJSONObject(i).put("gallery_category", 1);
		Activity empty = open(new Intent(app(), GalleryViewer01Activity.class).putExtra("layout_param", "{\"item\":\"gallery-category-0002\"}"));
		idleUntil("closed", empty::isFinishing);
		assertEquals("Not found any image in this gallery!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		open(new Intent(app(), GalleryViewer01Activity.class).putExtra("layout_param", "{\"item\":\"gallery-category-0099\"}"));
		idleUntil("the error", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.equals("No gallery category with id gallery-category-0099."));
	}
}
