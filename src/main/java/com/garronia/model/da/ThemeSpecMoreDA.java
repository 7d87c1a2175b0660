package com.garronia.model.da;

import android.content.Context;

import com.garronia.model.ThemeSpecTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Static accessors for theme_spec_more rows (the "more" menu) keyed by shop and seq. The table has
 * the columns of theme_spec_member_menu, so the work is done by ThemeSpecMemberMenuDA.
 */
public class ThemeSpecMoreDA {

	public static final String TABLE_NAME = "theme_spec_more";

	/**
	 * Rows in seq order. Returns an empty list, not null, when nothing is stored, as
	 * ThemeSpecTabDA does.
	 */
	public static List<ThemeSpecTab> initByShop(Context c, int shop) {
		List<ThemeSpecTab> menus = ThemeSpecMemberMenuDA.initByShop(c, TABLE_NAME, shop);
		return menus != null ? menus : new ArrayList<ThemeSpecTab>();
	}

	/**
	 * Returns null when no row matches.
	 */
	public static ThemeSpecTab getByShopAtSeq(Context c, int shop, int seq) {
		return ThemeSpecMemberMenuDA.getByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	public static void deleteByShopAtSeq(Context c, int shop, int seq) {
		ThemeSpecMemberMenuDA.deleteByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	/**
	 * Replaces all rows of the shop with menus.
	 */
	public static void updateByShop(Context c, int shop, List<ThemeSpecTab> menus) {
		ThemeSpecMemberMenuDA.updateByShop(c, TABLE_NAME, shop, menus);
	}
}
