// Stand-in for co.th.nister.libraryproject.InputHelper (the maker's helper library, served by no
// registry): hides the soft keyboard.
package co.th.nister.libraryproject;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputHelper {

	/** Hides the soft keyboard from the activity's focused view (or its window). */
	public static void hiddenKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
