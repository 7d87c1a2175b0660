/*
 * Overrides both hooks: three menus per page changes the slicing and the page count, and each page
 * uses the single-line fragment. For example, 7 menus make (7 + 2) / 3 = 3 pages.
 */
package com.garronia.menulayout;

import android.support.v4.app.Fragment;

import com.garronia.fragment.DashboardSingleLineMenuItemFragment;
import com.garronia.model.ThemeSpecTab;

import java.util.List;

/**
 * Home screen of the theme alias DASHBOARD_SINGLE_LINE: the dashboard with pages of one line of
 * three menus.
 */
public class DashboardSingleLineMenuLayoutActivity extends DashboardMenuLayoutActivity {

	@Override
	protected int getMenusPerPage() {
		return 3;
	}

	@Override
	protected Fragment newPage(List<ThemeSpecTab> menus, int page) {
		return DashboardSingleLineMenuItemFragment.newInstance(menus, page);
	}
}
