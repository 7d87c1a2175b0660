/*
 * Reads and writes a shop's theme_spec row, keyed on the shop column, and maps it to a ThemeSpec.
 * initThemeSpecByShop fetches the first matching row by column position. updateThemeSpecByShop
 * uses that read to choose between updating the row and inserting a new one, then writes every
 * styling field. Each method opens and closes its own DataBaseHelper and database.
 */
package com.garronia.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.DataBaseHelper;
import com.garronia.model.ThemeSpec;

import java.io.IOException;

public class ThemeSpecDA {

	public static final String TABLE_NAME = "theme_spec";

	/**
	 * Returns the theme spec for the shop, or null when no row matches, when createDataBase throws
	 * IOException, or when the query throws SQLException.
	 */
	public static ThemeSpec initThemeSpecByShop(final Context context,
			final int shop) {

		ThemeSpec themeSpec = null;
		Cursor cursor;
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return themeSpec;
		}
		SQLiteDatabase sqlite = myDbHelper.getReadableDatabase();
		try {
			// For shop 3 this runs SELECT * FROM theme_spec WHERE shop = '3'.
			final String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE shop = '" + String.valueOf(shop)
					+ "'";

			cursor = sqlite.rawQuery(SQL, null);

			// An empty result leaves themeSpec null, which ThemeManagerDA treats as the shop
			// having no theme.
			if (0 < cursor.getCount()) {

				// If several rows share the shop, only the first is read.
				cursor.moveToFirst();
				
				themeSpec = new ThemeSpec();

				themeSpec.shop = shop;
				// Columns are read by position, so these indexes must follow the table's column
				// order; index 0 is skipped and shop comes from the argument instead.
				themeSpec.top_bg = cursor.getString(1);
				themeSpec.top_font_color = cursor.getString(2);
				themeSpec.top_modify = cursor.getString(3);
				themeSpec.tab_bg = cursor.getString(4);
				themeSpec.tab_bg_active = cursor.getString(5);
				themeSpec.tab_font_color = cursor.getString(6);
				themeSpec.tab_font_color_active = cursor.getString(7);
				themeSpec.tab_modify = cursor.getString(8);
				themeSpec.content_bg = cursor.getString(9);
				themeSpec.content_topic_color = cursor.getString(10);
				themeSpec.content_detail_color = cursor.getString(11);
				themeSpec.content_modify = cursor.getString(12);
				themeSpec.button_bar_image = cursor.getString(13);
				themeSpec.button_bar_color = cursor.getString(14);
				themeSpec.button_bar_modify = cursor.getString(15);
				themeSpec.back_button_image = cursor.getString(16);
				themeSpec.back_button_color = cursor.getString(17);
				themeSpec.back_button_modify = cursor.getString(18);
				themeSpec.type = cursor.getInt(19);
				themeSpec.content_menu_image = cursor.getString(20);
				themeSpec.menu_background_active = cursor.getInt(21);
				themeSpec.menu_background_color = cursor.getString(22);
				themeSpec.menu_background_alpha = cursor.getDouble(23);
				themeSpec.is_show_title = cursor.getInt(24);
				themeSpec.is_icon = cursor.getInt(25);
				themeSpec.alias = cursor.getString(26);
				themeSpec.is_tab = cursor.getInt(27);
				themeSpec.num_menus = cursor.getInt(28);
				themeSpec.is_show_menu_text = cursor.getInt(29);

			}
			cursor.close();
		} catch (SQLException s) {
			s.printStackTrace();
		} finally {
			// Runs in finally so the database and helper are released even after a SQLException.
			sqlite.close();
			myDbHelper.close();
		}
		return themeSpec;
	}

	/**
	 * Creates a DataBaseHelper, runs createDataBase on it and keeps no reference to it; an
	 * IOException is printed and construction still completes.
	 */
	public ThemeSpecDA(final Context context) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Saves spec as the theme for shop, updating the existing row when initThemeSpecByShop finds
	 * one and otherwise inserting a row with the shop column set. The shop argument, not
	 * spec.shop, decides which row is written.
	 */
	public static void updateThemeSpecByShop(final Context context,
			final int shop, final ThemeSpec spec) {

		// A read error also yields null here and sends the call to the insert branch.
		ThemeSpec themeSpec = initThemeSpecByShop(context, shop);
		boolean isExists = (themeSpec != null);
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// If createDataBase fails, nothing is written.
			return;
		}
		SQLiteDatabase sqLite = myDbHelper.getWritableDatabase();
		if (isExists) {
			try {
				ContentValues values = new ContentValues();
				// Update theme spec
				values.put("top_bg", spec.top_bg);
				values.put("top_font_color", spec.top_font_color);
				values.put("top_modify", spec.top_modify);
				values.put("tab_bg", spec.tab_bg);
				values.put("tab_bg_active", spec.tab_bg_active);
				values.put("tab_font_color", spec.tab_font_color);
				values.put("tab_font_color_active", spec.tab_font_color_active);
				values.put("tab_modify", spec.tab_modify);
				values.put("content_bg", spec.content_bg);
				values.put("content_topic_color", spec.content_topic_color);
				values.put("content_detail_color", spec.content_detail_color);
				values.put("content_modify", spec.content_modify);
				values.put("button_bar_image", spec.button_bar_image);
				values.put("button_bar_color", spec.button_bar_color);
				values.put("button_bar_modify", spec.button_bar_modify);
				values.put("back_button_image", spec.back_button_image);
				values.put("back_button_color", spec.back_button_color);
				values.put("back_button_modify", spec.back_button_modify);
				// Numeric settings are written through String.valueOf, so an alpha of 0.5 is put
				// as "0.5" and a type of 2 as "2".
				values.put("type", String.valueOf(spec.type));
				values.put("content_menu_image", spec.content_menu_image);
				values.put("menu_background_active",
						String.valueOf(spec.menu_background_active));
				values.put("menu_background_color", spec.menu_background_color);
				values.put("menu_background_alpha",
						String.valueOf(spec.menu_background_alpha));
				values.put("is_show_title", String.valueOf(spec.is_show_title));
				values.put("is_icon", String.valueOf(spec.is_icon));
				values.put("alias", spec.alias);
				values.put("is_tab", String.valueOf(spec.is_tab));
				values.put("num_menus", String.valueOf(spec.num_menus));
				values.put("is_show_menu_text",
						String.valueOf(spec.is_show_menu_text));
				// Every row whose shop column equals the argument is updated, with the shop id
				// passed as a bound argument.
				sqLite.update(TABLE_NAME, values, "shop=?",
						new String[] { String.valueOf(shop) });
			} catch (SQLException s) {
				s.printStackTrace();
			} finally {
				sqLite.close();
				myDbHelper.close();
			}

		} else {
			try {
				ContentValues values = new ContentValues();
				// Insert theme spec
				values.put("shop", shop);
				values.put("top_bg", spec.top_bg);
				values.put("top_font_color", spec.top_font_color);
				values.put("top_modify", spec.top_modify);
				values.put("tab_bg", spec.tab_bg);
				values.put("tab_bg_active", spec.tab_bg_active);
				values.put("tab_font_color", spec.tab_font_color);
				values.put("tab_font_color_active", spec.tab_font_color_active);
				values.put("tab_modify", spec.tab_modify);
				values.put("content_bg", spec.content_bg);
				values.put("content_topic_color", spec.content_topic_color);
				values.put("content_detail_color", spec.content_detail_color);
				values.put("content_modify", spec.content_modify);
				values.put("button_bar_image", spec.button_bar_image);
				values.put("button_bar_color", spec.button_bar_color);
				values.put("button_bar_modify", spec.button_bar_modify);
				values.put("back_button_image", spec.back_button_image);
				values.put("back_button_color", spec.back_button_color);
				values.put("back_button_modify", spec.back_button_modify);
				values.put("type", String.valueOf(spec.type));
				values.put("content_menu_image", spec.content_menu_image);
				values.put("menu_background_active",
						String.valueOf(spec.menu_background_active));
				values.put("menu_background_color", spec.menu_background_color);
				values.put("menu_background_alpha",
						String.valueOf(spec.menu_background_alpha));
				values.put("is_show_title", String.valueOf(spec.is_show_title));
				values.put("is_icon", String.valueOf(spec.is_icon));
				values.put("alias", spec.alias);
				values.put("is_tab", String.valueOf(spec.is_tab));
				values.put("num_menus", String.valueOf(spec.num_menus));
				values.put("is_show_menu_text",
						String.valueOf(spec.is_show_menu_text));
				sqLite.insert(TABLE_NAME, null, values);
			} catch (SQLException s) {
				s.printStackTrace();
			} finally {
				sqLite.close();
				myDbHelper.close();
			}
		}
	}
}
