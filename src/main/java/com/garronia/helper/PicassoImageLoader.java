package com.garronia.helper;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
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
	public void loadMedia(Context context, ImageView imageView, final SuccessCallback callback) {
		Picasso.with(context).load(url).into(imageView, new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}
		});
	}

	@Override
	public void loadThumbnail(Context context, ImageView thumbnailView, final SuccessCallback callback) {
		Picasso.with(context).load(url).fit().centerCrop().into(thumbnailView, new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}
		});
	}
}
