/*
 * Lets an image view show either a Volley network image or a local bitmap. setLocalImageBitmap and
 * setImageUrl each switch the mode by setting or clearing mLocalBitmap. onLayout reads that field
 * to skip the NetworkImageView layout while a local bitmap is shown.
 */
package com.garronia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a local bitmap (e.g. the default member avatar) in place
 * of an image URL. NetworkImageView clears the image of an empty URL at every layout, so the
 * layout pass is skipped while a local bitmap is shown.
 */
public class CustomNetworkImageView extends NetworkImageView {

	/**
	 * Non-null exactly while a local bitmap is shown; setImageUrl clears it.
	 */
	private Bitmap mLocalBitmap;

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the bitmap until setImageUrl is called again.
	 */
	public void setLocalImageBitmap(Bitmap bitmap) {
		// An empty URL cancels a download still running, so that it can't replace the bitmap.
		super.setImageUrl(null, null);
		mLocalBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Cleared first, so the next onLayout runs NetworkImageView's own loading again.
		mLocalBitmap = null;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// While a local bitmap is set, the super layout pass is skipped entirely, so it cannot
		// reset the image for the null URL.
		if (mLocalBitmap == null) {
			super.onLayout(changed, left, top, right, bottom);
		} else if (getDrawable() == null) {
			// NetworkImageView drops the image when it is detached from the window.
			setImageBitmap(mLocalBitmap);
		}
	}
}
