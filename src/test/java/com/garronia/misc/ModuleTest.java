/*
 * Adds helpers shared by the module tests: tapping a list row as a user does and scrolling a paged
 * list to its end.
 */
package com.garronia.misc;

import android.widget.AbsListView;

import com.garronia.AppTest;

/** The module screens' tests: taps on list and grid rows as a user makes them. */
public abstract class ModuleTest extends AppTest {

	/** Taps row position of a list or grid (the screens' handlers read the row's view). */
	protected static void tap(AbsListView list, int position) {
		// The row view is built fresh from the adapter, and the position is also passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Scrolls the list to its last row and waits until it holds more than rows rows. */
	protected static void scrollToEnd(AbsListView list, int rows) {
		// Selecting index rows - 1 shows the last row of the first page, for example 9 when rows
		// is 10, which makes the list load its next page.
		list.setSelection(rows - 1);
		idleUntil("rows after " + rows, () -> list.getAdapter().getCount() > rows);
	}
}
