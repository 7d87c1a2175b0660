package com.garronia.misc;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garronia.AppTest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ThemeSpecTab;

/** The module screens' tests: taps on menu entries and on list and grid rows as a user makes them. */
public abstract class ModuleTest extends AppTest {

	/** Launches the app and taps the menu entry with that name: the intent it starts, not yet opened. */
	protected Intent menuIntent(String name) {
		ListView menu = (ListView) this.<Activity>launch().findViewById(R.id.listView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (name.equals(((ThemeSpecTab) menu.getAdapter().getItem(i)).name)) {
				menu.performItemClick(null, i, i);
				return nextStarted();
			}
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Taps row position of a list or grid (the screens' handlers read the row's view). */
	protected static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Scrolls the list to its last row and waits until it holds more than rows rows. */
	protected static void scrollToEnd(AbsListView list, int rows) {
		list.setSelection(rows - 1);
		idleUntil("rows after " + rows, () -> list.getAdapter().getCount() > rows);
	}
}
