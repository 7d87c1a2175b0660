/*
 * Serves as Volley's ImageCache on top of an LruCache whose limit and sizeOf are both in
 * kilobytes. getBitmap and putBitmap pass straight through to get and put.
 */
package com.garronia.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * The memory cache of Volley's ImageLoader (MyApplication.getImageLoader): bitmaps by URL, up to
 * an eighth of the memory the process may use, the least recently used dropped first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache() {
		// Sizes are counted in kilobytes.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// A 1000×500 ARGB_8888 bitmap has 4000 bytes per row, 2,000,000 bytes in all, counted as
		// 1953. Any bitmap under 1 KB counts as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
