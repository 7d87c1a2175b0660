// Stand-in for com.veinhorn.scrollgalleryview.loader.MediaLoader (the scroll-gallery library,
// served by no registry): what puts one gallery item's image into the gallery's views.
package com.veinhorn.scrollgalleryview.loader;

import android.widget.ImageView;

/**
 * One method serves both page and thumbnail. The library's interface has separate loadMedia and
 * loadThumbnail calls.
 */
public interface MediaLoader {

	/** Puts the image into view, whole or cropped to fill it, and runs loaded once it shows. */
	void loadImage(ImageView view, boolean cropped, Runnable loaded);
}
