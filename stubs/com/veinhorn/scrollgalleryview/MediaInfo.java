// Stand-in for com.veinhorn.scrollgalleryview.MediaInfo (the scroll-gallery library, served by no
// registry): one gallery item, known by the loader of its image.
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {

	private final MediaLoader mLoader;

	private MediaInfo(MediaLoader loader) {
		mLoader = loader;
	}

	public static MediaInfo mediaLoader(MediaLoader loader) {
		return new MediaInfo(loader);
	}

	public MediaLoader getLoader() {
		return mLoader;
	}
}
