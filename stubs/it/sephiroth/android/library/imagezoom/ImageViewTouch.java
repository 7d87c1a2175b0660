// Stand-in for it.sephiroth.android.library.imagezoom.ImageViewTouch (the 1.x image-zoom library,
// whose API no registry serves): a plain ImageView that shows its bitmap fitted to the view.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows bitmap; the plain view has no zoom, so there is none for reset to drop. */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
	}
}
