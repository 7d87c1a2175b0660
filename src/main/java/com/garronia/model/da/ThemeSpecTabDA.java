package com.garronia.model.da;

import android.content.Context;

import com.garronia.model.ThemeSpecTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Static accessors for theme_spec_tab rows (the main menu) keyed by shop and seq. The table has
 * the columns of theme_spec_member_menu, so the work is done by ThemeSpecMemberMenuDA.
 */
public class ThemeSpecTabDA {

	public static final String TABLE_NAME = "theme_spec_tab";

	/**
	 * Rows in seq order. Returns an empty list, not null, when nothing is stored: the home screens
	 * go back to the splash screen when the tab menus are null, which would never end for a theme
	 * without tabs.
	 */
	public static List<ThemeSpecTab> initByShop(Context c, int shop) {
		List<ThemeSpecTab> tabs = ThemeSpecMemberMenuDA.initByShop(c, TABLE_NAME, shop);
		return tabs != null ? tabs : new ArrayList<ThemeSpecTab>();
	}

	/**
	 * Returns null when no row matches.
	 */
	public static ThemeSpecTab getByShopAtSeq(Context c, int shop, int seq) {
		return ThemeSpecMemberMenuDA.getByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	public static void deleteTabByShopAtSeq(Context c, int shop, int seq) {
		ThemeSpecMemberMenuDA.deleteByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	/**
	 * Replaces all rows of the shop with tabs.
	 */
	public static void updateByShop(Context c, int shop, List<ThemeSpecTab> tabs) {
		ThemeSpecMemberMenuDA.updateByShop(c, TABLE_NAME, shop, tabs);
	}
}
