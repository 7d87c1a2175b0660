// Stand-in for co.th.nister.libraryproject.ScreenDeviceHelper (the maker's helper library, served
// by no registry): the screen's size in pixels and whether the device is a tablet.
package co.th.nister.libraryproject;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenDeviceHelper {

	public static int width(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int height(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** True for a large or extra-large screen. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
