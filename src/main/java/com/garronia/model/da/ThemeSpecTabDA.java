/*
 * Stores theme menu entries in SQLite, one row per shop and seq, for the main tabs and, through
 * the table argument, for the "more" menu. Each method builds its own DataBaseHelper, calls
 * createDataBase before opening, and closes both the database and the helper when done. Reads
 * share one select that returns rows in seq order and never returns null, and an update deletes
 * the shop's rows before inserting the new list.
 */
package com.garronia.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.DataBaseHelper;
import com.garronia.model.ThemeSpecTab;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static accessors for theme_spec_tab rows (the main menu) keyed by shop and seq. The methods that
 * take a table also serve theme_spec_more (ThemeSpecMoreDA), which has the same columns.
 */
public class ThemeSpecTabDA {

	public static final String TABLE_NAME = "theme_spec_tab";

	/**
	 * The cursor indexes in select follow this order, seq at 0 to modify at 7; a change here needs
	 * the same change there.
	 */
	private static final String[] COLUMNS = { "seq", "feature", "name", "icon_image", "active_icon_image", "layout_code", "parameter", "modify" };

	/**
	 * The public methods fix the table to theme_spec_tab; ThemeSpecMoreDA reaches the table-taking
	 * versions from the same package.
	 */
	public static List<ThemeSpecTab> initByShop(Context c, int shop) {
		return initByShop(c, TABLE_NAME, shop);
	}

	public static ThemeSpecTab getByShopAtSeq(Context c, int shop, int seq) {
		return getByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	public static void deleteTabByShopAtSeq(Context c, int shop, int seq) {
		deleteByShopAtSeq(c, TABLE_NAME, shop, seq);
	}

	public static void updateByShop(Context c, int shop, List<ThemeSpecTab> tabs) {
		updateByShop(c, TABLE_NAME, shop, tabs);
	}

	/**
	 * Rows in seq order. Returns an empty list, not null, when nothing is stored: the home screens
	 * go back to the splash screen when the tab menus are null, which would never end for a theme
	 * without tabs.
	 */
	static List<ThemeSpecTab> initByShop(Context c, String table, int shop) {
		// shop is passed on because it is not among COLUMNS, so select sets each entry's shop from
		// the argument.
		return select(c, table, "shop=?", new String[] { String.valueOf(shop) }, shop);
	}

	/**
	 * Returns null when no row matches.
	 */
	static ThemeSpecTab getByShopAtSeq(Context c, String table, int shop, int seq) {
		List<ThemeSpecTab> menus = select(c, table, "shop=? AND seq=?", new String[] { String.valueOf(shop), String.valueOf(seq) }, shop);
		// Should several rows share a shop and seq, the one first in seq order is returned.
		return menus.isEmpty() ? null : menus.get(0);
	}

	static void deleteByShopAtSeq(Context c, String table, int shop, int seq) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			// createDataBase runs before opening; when it fails nothing is deleted and the failure
			// is only logged.
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		db.delete(table, "shop=? AND seq=?", new String[] { String.valueOf(shop), String.valueOf(seq) });
		db.close();
		myDbHelper.close();
	}

	/**
	 * Replaces all rows of the shop: deletes them, then inserts each non-null entry.
	 */
	static void updateByShop(Context c, String table, int shop, List<ThemeSpecTab> menus) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			// The delete and the inserts are not in one transaction: an SQLException after the
			// delete leaves the shop with only the rows inserted so far.
			db.delete(table, "shop=?", new String[] { String.valueOf(shop) });
			for (ThemeSpecTab menu : menus) {
				if (menu != null) {
					ContentValues values = new ContentValues();
					// The shop argument is stored, not menu.shop, so entries read for one shop can
					// be saved under another.
					values.put("shop", shop);
					values.put("seq", menu.seq);
					values.put("feature", menu.feature);
					values.put("name", menu.name);
					values.put("icon_image", menu.icon_image);
					values.put("active_icon_image", menu.active_icon_image);
					values.put("layout_code", menu.layout_code);
					values.put("modify", menu.modify);
					values.put("parameter", menu.parameter);

					// insert returns -1 instead of throwing when a row cannot be written, so such
					// a row is skipped silently.
					db.insert(table, null, values);
				}
			}
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
	}

	private static List<ThemeSpecTab> select(Context c, String table, String selection, String[] selectionArgs, int shop) {
		// Returned as is, empty, when the database cannot be prepared or the query fails.
		List<ThemeSpecTab> menus = new ArrayList<ThemeSpecTab>();
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return menus;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		try {
			// "seq ASC" gives the menus in display order.
			Cursor cur = db.query(table, COLUMNS, selection, selectionArgs, null, null, "seq ASC");
			while (cur.moveToNext()) {
				ThemeSpecTab menu = new ThemeSpecTab();
				menu.shop = shop;
				menu.seq = cur.getInt(0);
				menu.feature = cur.getInt(1);
				menu.name = cur.getString(2);
				menu.icon_image = cur.getString(3);
				menu.active_icon_image = cur.getString(4);
				menu.layout_code = cur.getString(5);
				menu.parameter = cur.getString(6);
				menu.modify = cur.getString(7);

				menus.add(menu);
			}
			// The cursor is closed only when reading ends without an exception.
			cur.close();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}

		return menus;
	}
}
