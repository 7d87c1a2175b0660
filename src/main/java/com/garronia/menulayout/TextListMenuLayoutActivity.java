/*
 * Returns the text list cell from getCellLayout. LineMenuLayoutActivity still supplies the menus,
 * theme handling and what a tap opens.
 */
package com.garronia.menulayout;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/**
 * Home screen of the theme alias MENU_LIST: the menus in one list of text cells, the cell of the
 * multiple column list. Everything else, including the routing of a tapped menu, is
 * LineMenuLayoutActivity's.
 */
public class TextListMenuLayoutActivity extends LineMenuLayoutActivity {

	@Override
	protected int getCellLayout() {
		return R.layout.cell_menulayout_textlist;
	}
}
