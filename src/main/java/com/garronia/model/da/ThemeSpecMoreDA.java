/*
 * Gives the "more" menu its own table with the same columns as the main menu, by passing its table
 * name to ThemeSpecTabDA's shared package-private methods. Every read, delete and replace of
 * "more" rows therefore behaves exactly as the tab methods do.
 */
package com.garronia.model.da;

import android.content.Context;

import com.garronia.model.ThemeSpecTab;

import java.util.List;

/**
 * Static accessors for theme_spec_more rows (the "more" menu) keyed by shop and seq, through
 * ThemeSpecTabDA's methods on this table.
 */
public class ThemeSpecMoreDA {

	/**
	 * Must name a table with ThemeSpecTabDA's columns, since the shared queries read them by
	 * position.
	 */
	public static final String TABLE_NAME = "theme_spec_more";

	/**
	 * Rows in seq order; an empty list, not null, when nothing is stored.
	 */
	public static List<ThemeSpecTab> initByShop(Context c, int shop) {
		return ThemeSpecTabDA.initByShop(c, TABLE_NAME, shop);
	}

	/**
	 * Returns null when no row matches.
	 */
	public static ThemeSpecTab getByShopAtSeq(Context c, int shop, int seq) {
		return ThemeSpecTabDA.getByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	public static void deleteByShopAtSeq(Context c, int shop, int seq) {
		// Does nothing when the database cannot be prepared.
		ThemeSpecTabDA.deleteByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	/**
	 * Replaces all rows of the shop with menus.
	 */
	public static void updateByShop(Context c, int shop, List<ThemeSpecTab> menus) {
		// menus are written with the shop given here, whatever shop their entries hold.
		ThemeSpecTabDA.updateByShop(c, TABLE_NAME, shop, menus);
	}
}
