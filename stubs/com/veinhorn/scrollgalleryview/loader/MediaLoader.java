// Stand-in for com.veinhorn.scrollgalleryview.loader.MediaLoader (the scroll-gallery library,
// served by no registry): what loads one gallery item's image and its thumbnail.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {

	/** Told when an image has been put into its view. */
	interface SuccessCallback {
		void onSuccess();
	}

	void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

	void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);
}
