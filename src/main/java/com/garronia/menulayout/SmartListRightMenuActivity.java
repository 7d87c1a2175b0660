/*
 * Overrides getCellLayout alone, with the right-aligned smart list row. List building and tap
 * routing stay as LineMenuLayoutActivity does them.
 */
package com.garronia.menulayout;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/**
 * Home screen of the theme alias SMART_LIST_RIGHT: the smart list with its rows aligned to the
 * right. Everything else, including the routing of a tapped menu, is LineMenuLayoutActivity's.
 */
public class SmartListRightMenuActivity extends LineMenuLayoutActivity {

	@Override
	protected int getCellLayout() {
		return R.layout.cell_menulayout_smartlist_right;
	}
}
