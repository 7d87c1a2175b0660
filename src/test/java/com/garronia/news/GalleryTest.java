/*
 * Tests the gallery category list and the gallery viewer. To see what the viewer shows, a
 * ScrollGalleryView subclass is swapped in through the layout inflater factory before setup. It
 * records each media item's loader URL as the viewer adds it, and the tests compare those URLs
 * with the expected full-size files. A second test reaches the viewer from a menu entry, then
 * rewrites backend data so that a category is empty, and finally asks for an unknown category id.
 */
package com.garronia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.GalleryCategory;
import com.garronia.module.gallery.Gallery01Activity;
import com.garronia.module.gallery.GalleryViewer01Activity;
import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

public class GalleryTest extends ContentTest {

	/** Opens the viewer with intent and waits for the images it hands to its scroll gallery: their URLs. */
	private static List<String> images(Intent intent) {
		// Filled from the inflater callback below; it is captured by the anonymous subclass, so it
		// must exist before setup runs.
		List<String> urls = new ArrayList<>();
		ActivityController<GalleryViewer01Activity> viewer = Robolectric.buildActivity(GalleryViewer01Activity.class, intent);
		// The factory must be in place before setup() inflates the layout. Returning null for
		// every other tag leaves those views to the default inflation.
		viewer.get().getLayoutInflater().setFactory((String name, Context context, AttributeSet attrs) ->
				!name.equals(ScrollGalleryView.class.getName()) ? null : new ScrollGalleryView(context, attrs) {
					@Override
					public ScrollGalleryView addMedia(List<MediaInfo> media) {
						// The URL is read by reflection from a field named url on each item's
						// loader.
						media.forEach(info -> urls.add(ReflectionHelpers.getField(info.getLoader(), "url")));
						// Calling super keeps the real behaviour, so the gallery still shows its
						// media.
						return super.addMedia(media);
					}
				});
		viewer.setup();
		// The wait ends at the first addMedia call, so all three images must arrive in that one
		// call for the list comparisons to pass.
		idleUntil("the images", () -> !urls.isEmpty());
		return urls;
	}

	/** The hd URLs of the images of the category "Shop photos". */
	private static List<String> shopPhotos() {
		// The expected files are gallery-1 to gallery-3 under the backend's files path.
		String files = BackendServer.baseUrl() + "/files/gallery-";
		return List.of(files + "1.png", files + "2.png", files + "3.png");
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
		// The explicit type argument lets getName() be called on the extra directly.
		assertEquals("Shop photos", intent.<GalleryCategory>getParcelableExtra("category").getName());
		assertEquals(shopPhotos(), images(intent));
	}

	@Test
	public void photoAlbumOpensItsCategoryAndAnEmptyOrUnknownOneSaysSo() throws Exception {
		assertEquals(shopPhotos(), images(menuIntent("Photo album")));

		JSONArray images = BackendServer.data().getJSONArray("galleries");
		for (int i = 0; i < images.length(); i++)
			images.getJSONObject(i).put("gallery_category", 1);
		Activity empty = open(new Intent(app(), GalleryViewer01Activity.class).putExtra("layout_param", "{\"item\":\"gallery-category-0002\"}"));
		// alert returns the dialog title; the viewer finishes itself after saying the gallery is
		// empty.
		assertEquals("Image not found", alert("Not found any image in this gallery!"));
		assertTrue(empty.isFinishing());

		open(new Intent(app(), GalleryViewer01Activity.class).putExtra("layout_param", "{\"item\":\"gallery-category-0099\"}"));
		// An unknown id gives only an alert with its message; whether the screen closes is not
		// checked here.
		alert("No gallery category with id gallery-category-0099.");
	}
}
