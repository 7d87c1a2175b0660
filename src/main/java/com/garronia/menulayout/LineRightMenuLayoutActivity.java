/*
 * Differs from LineMenuLayoutActivity only in the row layout that getCellLayout returns. Data,
 * theme and tap handling are all inherited.
 */
package com.garronia.menulayout;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/**
 * Home screen of the theme alias RIGHT_LINE: the LINE list with the icon on the right of each row.
 * Everything else, including the routing of a tapped menu, is LineMenuLayoutActivity's.
 */
public class LineRightMenuLayoutActivity extends LineMenuLayoutActivity {

	@Override
	protected int getCellLayout() {
		return R.layout.cell_menulayout_line_right;
	}
}
