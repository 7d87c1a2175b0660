/*
 * Differs from DashboardMenuLayoutActivity only in the page fragment. The slicing and page count
 * use the inherited six menus per page.
 */
package com.garronia.menulayout;

import android.support.v4.app.Fragment;

import com.garronia.fragment.DashboardPortalMenuItemFragment;
import com.garronia.model.ThemeSpecTab;

import java.util.List;

/**
 * Home screen of the theme alias DASHBOARD_PORTAL: the dashboard with the portal page fragment,
 * six menus a page.
 */
public class DashboardPortalMenuLayoutActivity extends DashboardMenuLayoutActivity {

	@Override
	protected Fragment newPage(List<ThemeSpecTab> menus, int page) {
		return DashboardPortalMenuItemFragment.newInstance(menus, page);
	}
}
