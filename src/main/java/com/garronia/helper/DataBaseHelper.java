/*
 * Wraps SQLiteOpenHelper. createDataBase forces the first open, onCreate runs each statement of
 * CREATE_TABLES in order on a new file, and onUpgrade leaves the schema alone. Since the version
 * stays 1, onCreate runs only when no database file exists yet, so a table added to the array
 * later does not reach an existing install. IF NOT EXISTS lets each statement pass if its table is
 * already there.
 */
package com.garronia.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.garronia.application.MyApplication;

import java.io.IOException;

/**
 * The app's local database (MyApplication.DB_NAME). The DA classes read the shop, its theme and
 * menus, the logged-in member and unsent PayPal payments from it. The column order of shop and
 * theme_spec matters: their DA classes read SELECT * by index. Ids, shop and seq have INTEGER
 * affinity, because the queries compare them with quoted literals such as shop = '5'.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising it makes SQLiteOpenHelper call onUpgrade for existing databases, and onUpgrade
	 * changes nothing here.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Executed in array order during one onCreate. The three menu tables build their column list
	 * from menuColumns, so they share a single definition.
	 */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE IF NOT EXISTS shop (id INTEGER PRIMARY KEY, name TEXT, detail TEXT, logo TEXT, "
				+ "uuid TEXT, theme_modify TEXT, logo_app TEXT, email TEXT, telephone TEXT, currency TEXT, "
				+ "coupon_using INTEGER, coupon_passcode TEXT, contact_show INTEGER, contact_label TEXT, "
				+ "info_scanner_label TEXT, is_white_label INTEGER, enable_html_detail INTEGER, "
				+ "enable_cart INTEGER, can_save_image INTEGER, is_radio_lockscreen_supported INTEGER, "
				+ "enable_coupon INTEGER, version INTEGER, web_navigator_show INTEGER, "
				+ "enable_member_register INTEGER, analytic_configuration_file INTEGER, stock_type INTEGER, "
				+ "show_product_code INTEGER, currency_code TEXT, paypal_enable INTEGER, "
				+ "money_transfer_enable INTEGER, paypal_fee_rate REAL, paypal_fee_constant REAL, "
				+ "paypal_client_id TEXT, paypal_minimum_amount_accepted REAL, howto_payment_enable INTEGER, "
				+ "shopping_order_only INTEGER)",
		"CREATE TABLE IF NOT EXISTS theme_spec (shop INTEGER PRIMARY KEY, top_bg TEXT, top_font_color TEXT, "
				+ "top_modify TEXT, tab_bg TEXT, tab_bg_active TEXT, tab_font_color TEXT, "
				+ "tab_font_color_active TEXT, tab_modify TEXT, content_bg TEXT, content_topic_color TEXT, "
				+ "content_detail_color TEXT, content_modify TEXT, button_bar_image TEXT, button_bar_color TEXT, "
				+ "button_bar_modify TEXT, back_button_image TEXT, back_button_color TEXT, "
				+ "back_button_modify TEXT, type INTEGER, content_menu_image TEXT, "
				+ "menu_background_active INTEGER, menu_background_color TEXT, menu_background_alpha REAL, "
				+ "is_show_title INTEGER, is_icon INTEGER, alias TEXT, is_tab INTEGER, num_menus INTEGER, "
				+ "is_show_menu_text INTEGER)",
		"CREATE TABLE IF NOT EXISTS theme_spec_tab (" + menuColumns() + ")",
		"CREATE TABLE IF NOT EXISTS theme_spec_more (" + menuColumns() + ")",
		"CREATE TABLE IF NOT EXISTS theme_spec_member_menu (" + menuColumns() + ")",
		"CREATE TABLE IF NOT EXISTS payment_paypal_offline (order_uuid TEXT, paypal_token TEXT, "
				+ "amount REAL, tax_amount REAL)",
		// data is the logged-in member's JSON object as the server sends it.
		"CREATE TABLE IF NOT EXISTS user (shop INTEGER PRIMARY KEY, data TEXT)"
	};

	/**
	 * The three menu tables (tabs, more, member menu) share one shape. storyboard is selected but
	 * never written or read.
	 */
	private static String menuColumns() {
		// Any change here alters all three menu tables at once.
		return "shop INTEGER, seq INTEGER, feature INTEGER, name TEXT, icon_image TEXT, "
				+ "active_icon_image TEXT, layout_code TEXT, parameter TEXT, storyboard TEXT, modify TEXT";
	}

	public DataBaseHelper(Context context) {
		super(context, MyApplication.DB_NAME, null, DB_VERSION);
	}

	/**
	 * Opens the database once, which creates the file and its tables on first use. A database
	 * that cannot be opened is reported as an IOException.
	 */
	public void createDataBase() throws IOException {
		try {
			// On first open this runs onCreate. The returned handle is not kept, because the
			// helper keeps its own.
			getWritableDatabase();
		} catch (SQLiteException e) {
			// The SQLiteException is kept as the cause, so callers still see the SQLite error.
			throw new IOException(e);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate inside a transaction, so a failing statement leaves no
		// half-built schema behind.
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
