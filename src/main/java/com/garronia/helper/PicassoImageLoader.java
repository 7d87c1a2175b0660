/*
 * Implements the scroll gallery's MediaLoader with Picasso. loadImage fetches the stored URL into
 * the given view, fitted and centre-cropped when cropped is true. The loaded callback runs only
 * after a successful load.
 */
package com.garronia.helper;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

/**
 * Loads one gallery image, from the URL it is made with, into the scroll gallery through Picasso:
 * the whole image into its page and a cropped copy into its thumbnail.
 */
public class PicassoImageLoader implements MediaLoader {
	private String url;

	public PicassoImageLoader(String url) {
		this.url = url;
	}

	@Override
	public void loadImage(ImageView view, boolean cropped, final Runnable loaded) {
		RequestCreator image = Picasso.with(view.getContext()).load(url);
		(cropped ? image.fit().centerCrop() : image).into(view, new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				// Only success runs loaded. EmptyCallback's onError does nothing, so a failed load
				// never signals the gallery.
				loaded.run();
			}
		});
	}
}
