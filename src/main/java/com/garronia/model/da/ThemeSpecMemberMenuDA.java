/*
 * Reads and writes rows of the theme_spec_member_menu SQLite table, keyed by shop and seq, and
 * maps each row to a ThemeSpecTab. Each method builds its own DataBaseHelper, calls createDataBase
 * before opening a database, and closes both before returning, so calls share no open connection.
 * updateByShopAtSeq picks insert or update by first calling getByShopAtSeq. updateByShop first
 * calls initByShop, then deleteByShop when rows exist, and then inserts. Errors are printed and
 * swallowed: readers return null and writers return without a result.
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

public class ThemeSpecMemberMenuDA {
	
	public static final String TABLE_NAME = "theme_spec_member_menu";
	
	/**
	 * Returns the shop's rows in ascending seq order, or null when createDataBase fails or no row
	 * matches, so a null result does not tell "nothing stored" apart from a failure; updateByShop
	 * relies on null meaning nothing to delete.
	 */
	public static List<ThemeSpecTab> initByShop(Context c, int appid) {
		List<ThemeSpecTab> menus = null;
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return menus;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		try {
			String sql = "SELECT shop, seq, feature, name, icon_image, active_icon_image, layout_code, parameter, storyboard, modify FROM theme_spec_member_menu WHERE shop = '" + String.valueOf(appid) + "' ORDER BY seq ASC";
			Cursor cur = db.rawQuery(sql, null);
			if (cur.getCount() > 0) {
				menus = new ArrayList<ThemeSpecTab>();
				cur.moveToFirst();
				// moveToNext past the last row makes isAfterLast true, which ends the walk after
				// exactly getCount() rows.
				while (cur.isAfterLast() == false) {
					ThemeSpecTab menu = new ThemeSpecTab();
					// shop comes from the argument, not column 0; the other indexes follow the
					// SELECT order (1 seq, 2 feature, 3 name … 7 parameter, 9 modify), and column
					// 8, storyboard, is selected but not copied.
					menu.shop = appid;
					menu.seq = cur.getInt(1);
					menu.feature = cur.getInt(2);
					menu.name = cur.getString(3);
					menu.icon_image = cur.getString(4);
					menu.active_icon_image = cur.getString(5);
					menu.layout_code = cur.getString(6);
					menu.parameter = cur.getString(7);
					menu.modify = cur.getString(9);
					
					menus.add(menu);
	
					cur.moveToNext();
				}
			}
			cur.close();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
		
		return menus;
	}
	
	/**
	 * Removes every row for shopid; when none match, delete affects zero rows and nothing else
	 * happens.
	 */
	public static void deleteByShop(Context c, int shopid) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		String whereClause = "shop=?";
		String[] whereArgs = new String[] { String.valueOf(shopid) };
		db.delete(TABLE_NAME, whereClause, whereArgs);
		
		db.close();
		myDbHelper.close();
	}
	
	/**
	 * Removes the rows matching both shopid and seq, leaving the shop's other seq entries in
	 * place.
	 */
	public static void deleteByShopAtSeq(Context c, int shopid, int seq) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		String whereClause = "shop=? AND seq=?";
		String[] whereArgs = new String[] { String.valueOf(shopid), String.valueOf(seq) };
		db.delete(TABLE_NAME, whereClause, whereArgs);
		
		db.close();
		myDbHelper.close();
	}
	
	/**
	 * Insert-or-update keyed on (shop, seq); the existence check opens and closes its own database
	 * through getByShopAtSeq before this method opens a writable one. The insert stores tab.seq
	 * while the lookup uses the seq argument, so with seq 3, tab.seq 5 and no row 3, a row at seq
	 * 5 is created.
	 */
	public static void updateByShopAtSeq(Context c, int shop, int seq, ThemeSpecTab tab) {
		boolean isExists = (getByShopAtSeq(c, shop, seq) != null);
		
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		if (!isExists) {
			try {
				ContentValues values = new ContentValues();
				values.put("shop", shop);
				values.put("seq", tab.seq);
				values.put("feature", tab.feature);
				values.put("name", tab.name);
				values.put("icon_image", tab.icon_image);
				values.put("active_icon_image", tab.active_icon_image);
				values.put("layout_code", tab.layout_code);
				values.put("modify", tab.modify);
				values.put("parameter", tab.parameter);
				
				db.insert(TABLE_NAME, null, values);
			} catch(SQLException ex) {
				ex.printStackTrace();
			} finally {
				db.close();
				myDbHelper.close();
			}
		}
		else {
			// The update branch rewrites only the content columns; shop and seq keep their values,
			// and tab.seq is not used here.
			try {
				ContentValues values = new ContentValues();
				values.put("name", tab.name);
				values.put("feature", tab.feature);
				values.put("icon_image", tab.icon_image);
				values.put("active_icon_image", tab.active_icon_image);
				values.put("layout_code", tab.layout_code);
				values.put("modify", tab.modify);
				values.put("parameter", tab.parameter);
				
				String whereClause = "shop=? AND seq=?";
				String[] whereArgs = new String[] { String.valueOf(shop), String.valueOf(seq) };
				db.update(TABLE_NAME, values, whereClause, whereArgs);
			} catch(SQLException ex) {
				ex.printStackTrace();
			} finally {
				db.close();
				myDbHelper.close();
			}
		}
	}
	
	/**
	 * Returns the row for (shop, seq), or null when none matches or createDataBase fails.
	 */
	public static ThemeSpecTab getByShopAtSeq(Context c, int shop, int seq) {
		ThemeSpecTab menu = null;
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return menu;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		try {
			String sql = "SELECT shop, seq, feature, name, icon_image, active_icon_image, layout_code, parameter, storyboard, modify FROM theme_spec_member_menu WHERE shop = '" + String.valueOf(shop) + "' AND seq = '" + String.valueOf(seq) + "' ORDER BY seq ASC";
			Cursor cur = db.rawQuery(sql, null);
			if (cur.getCount() > 0) {
				menu = new ThemeSpecTab();
				// only the first matching row is read
				cur.moveToFirst();
				menu.shop = shop;
				menu.seq = cur.getInt(1);
				menu.feature = cur.getInt(2);
				menu.name = cur.getString(3);
				menu.icon_image = cur.getString(4);
				menu.active_icon_image = cur.getString(5);
				menu.layout_code = cur.getString(6);
				menu.parameter = cur.getString(7);
				menu.modify = cur.getString(9);
			}
			cur.close();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
		
		return menu;
	}
	
	/**
	 * Replaces all rows for appid by deleting and then inserting, as separate steps outside a
	 * transaction. If createDataBase fails after the delete, the shop is left with no rows. A null
	 * menus list throws at size().
	 */
	public static void updateByShop(Context c, int appid, List<ThemeSpecTab> menus) {
		// storedMenus is used only as an existence flag: initByShop gives null when the shop has
		// no rows, and then the delete is skipped.
		List<ThemeSpecTab> storedMenus = initByShop(c, appid);
		boolean isExists = (storedMenus != null);
		if (isExists) {
			deleteByShop(c, appid);
		}
		
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			int size = menus.size();
			for (int i = 0; i < size; i++) {
				ThemeSpecTab menu = menus.get(i);
				// Null entries are skipped, so the stored row count can be smaller than
				// menus.size().
				if (menu != null) {
					ContentValues values = new ContentValues();
					values.put("shop", appid);
					values.put("seq", menu.seq);
					values.put("feature", menu.feature);
					values.put("name", menu.name);
					values.put("icon_image", menu.icon_image);
					values.put("active_icon_image", menu.active_icon_image);
					values.put("layout_code", menu.layout_code);
					values.put("modify", menu.modify);
					values.put("parameter", menu.parameter);
					
					db.insert(TABLE_NAME, null, values);
				}
			}
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
	}
}
