/*
 * Swaps in the sport list row through getCellLayout. The rest of the list behaviour, including
 * taps, comes from LineMenuLayoutActivity.
 */
package com.garronia.menulayout;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

/**
 * Home screen of the theme alias SPORT_LIST: the menus in a list of wide bold rows. Everything
 * else, including the routing of a tapped menu, is LineMenuLayoutActivity's.
 */
public class SportListMenuActivity extends LineMenuLayoutActivity {

	@Override
	protected int getCellLayout() {
		return R.layout.cell_menulayout_sportlist;
	}
}
