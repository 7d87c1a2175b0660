/*
 * Builds a ThemeManager for a shop by loading its theme spec, then its tab, more and member menus
 * from their DA classes. It returns null without loading any menus when no theme spec is found.
 */
package com.garronia.model.da;

import android.content.Context;

import com.garronia.model.ThemeManager;
import com.garronia.model.ThemeSpec;

public class ThemeManagerDA {

	public ThemeManagerDA() {

	}

	public static ThemeManager initialWithShop(final Context context,
			final int shop) {

		ThemeManager manager = null;

		// Initial themeSpec
		ThemeSpec spec = ThemeSpecDA.initThemeSpecByShop(context, shop);

		if (spec == null) {
			return manager;
		}
		manager = new ThemeManager();

		// Theme spec
		manager.spec = spec;

		// All Menu
		// ------------

		// Tabs
		manager.tabMenus = ThemeSpecTabDA.initByShop(context, shop);

		// More
		manager.moreMenus = ThemeSpecMoreDA.initByShop(context, shop);

		// Member Menu
		manager.memberMenus = ThemeSpecMemberMenuDA.initByShop(context, shop);

		return manager;
	}

}
