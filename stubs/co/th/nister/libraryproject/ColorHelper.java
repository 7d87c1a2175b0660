// Stand-in for co.th.nister.libraryproject.ColorHelper (the maker's helper library, served by no
// registry): shades a colour.
package co.th.nister.libraryproject;

import android.graphics.Color;

public class ColorHelper {

	/**
	 * The same colour with red, green and blue each lowered by factor (0.2 gives 80% of each);
	 * the alpha is kept.
	 */
	public static int darker(int color, float factor) {
		float keep = 1f - factor;
		return Color.argb(Color.alpha(color),
				Math.max((int) (Color.red(color) * keep), 0),
				Math.max((int) (Color.green(color) * keep), 0),
				Math.max((int) (Color.blue(color) * keep), 0));
	}
}
