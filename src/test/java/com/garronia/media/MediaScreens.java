/*
 * Shared steps for the media tests, acting on screens only through their views. tap finds a view
 * by its shown text and climbs to a clickable ancestor. tapRow and list work on the screen's
 * listView, and dragToEnd sends a raw touch drag so a list or grid loads its next page.
 */
package com.garronia.media;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/** The e-book, event and video tests' steps: what a user does on their screens. */
abstract class MediaScreens extends AppTest {

	/** Taps the shown view whose text is text, or the clickable view that holds it. */
	protected static void tap(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		if (view == null)
			fail("no " + text + " on " + activity.getClass().getSimpleName());
		// Climbs until a view has a click listener or the root is reached. performClick then runs
		// on that last view, even if it has none.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
	}

	/** Taps row i of the screen's list. */
	protected static void tapRow(Activity activity, int i) {
		ListView list = list(activity);
		// The row's view comes fresh from the adapter, and i serves as both the position and the
		// id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	protected static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/** Drags the view's content up by far more than it holds, as a finger scrolls to the end. */
	protected static void dragToEnd(View view) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 1;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 20; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, x, y - 10000, 0));
	}
}
