/*
 * Tests the two full-screen image screens against files on the test backend. The zoom screen must
 * show an image and save it into the app's external storage folder, hide its save button when the
 * shop setting forbids saving, and close with a toast when the image cannot be loaded. The plain
 * full-screen screen must hand its URL to a Volley NetworkImageView.
 */
package com.garronia.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.single_theme.FullScreenImageActivity;
import com.garronia.single_theme.ImageZoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

public class ImageViewerTest extends ContentTest {

	/**
	 * Path below the backend base URL; prefixed with baseUrl() wherever it is used.
	 */
	private static final String IMAGE = "/files/gallery-1.png";

	/**
	 * launch() runs first, then the zoom screen opens with the absolute image URL as image_url.
	 */
	private Activity zoom(String path) {
		launch();
		return open(new Intent(app(), ImageZoomActivity.class).putExtra("image_url", BackendServer.baseUrl() + path));
	}

	@Test
	public void imageZoomShowsTheImageAndSavesIt() {
		Activity zoom = zoom(IMAGE);
		ImageView image = (ImageView) zoom.findViewById(R.id.imageView);
		idleUntil("the image", () -> image.getDrawable() != null);

		// The folder is made empty and up front, because after saving the test expects exactly one
		// file in it.
		File folder = new File(Environment.getExternalStorageDirectory(), app().EXTERNAL_STORAGE_FOLDER);
		folder.mkdirs();
		zoom.findViewById(R.id.imgSavePhoto).performClick();
		// Accepts the confirmation dialog that the save button opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result is reported as a dialog title, and saving finishes later, so the latest
		// dialog is polled.
		idleUntil("saved", () -> "The photo was saved.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(1, folder.listFiles().length);
	}

	@Test
	public void imageZoomHidesSavingWhereTheShopForbidsItAndClosesOnAMissingImage() throws Exception {
		// The setting is changed on the backend before the zoom helper launches the app, so it is
		// already in place when the app loads the shop.
		BackendServer.shop().put("can_save_image", 0);
		Activity zoom = zoom("/files/missing.png");
		// INVISIBLE rather than GONE: the button keeps its place in the layout but is hidden.
		assertEquals(View.INVISIBLE, zoom.findViewById(R.id.imgSavePhoto).getVisibility());
		// missing.png is not on the server, the load fails, and the screen finishes itself.
		idleUntil("closed", zoom::isFinishing);
		assertEquals("The image could not be loaded.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenImageShowsItsImageUrl() {
		launch();
		Activity full = open(new Intent(app(), FullScreenImageActivity.class).putExtra("image_url", BackendServer.baseUrl() + IMAGE));
		NetworkImageView image = (NetworkImageView) full.findViewById(R.id.img);
		// The URL is set on the view at once; the drawable only appears after the delayed
		// hand-over that idleUntilShown waits for.
		assertEquals(BackendServer.baseUrl() + IMAGE, image.getImageURL());
		idleUntilShown(image);
	}
}
