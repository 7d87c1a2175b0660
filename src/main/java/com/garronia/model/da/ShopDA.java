/*
 * Reads and writes the shop table row that matches a shop id, mapping its columns to a Shop
 * object. initWithShop opens the database through DataBaseHelper and reads the row by column
 * position. When a row is found, it also copies the HTML and coupon switches onto the
 * MyApplication instance. updateShop calls initWithShop to choose between an update and an insert,
 * writes every field, then calls initWithShop again so the application switches follow the stored
 * values. Each call opens and closes its own helper and database, so no connection is shared
 * between calls.
 */
package com.garronia.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.application.MyApplication;
import com.garronia.helper.DataBaseHelper;
import com.garronia.model.Shop;

import java.io.IOException;

public class ShopDA {

	/**
	 * Table name used by the SELECT, update and insert statements below.
	 */
	public static final String TABLE_NAME = "shop";

	/**
	 * Returns the shop for the given id, or null when no row matches, when createDataBase throws
	 * IOException, or when the query throws SQLException before the object is built. As a side
	 * effect, a found row sets MyApplication.HTML_TEXT_SUPPORTED and COUPON_ENABLED.
	 */
	public static Shop initWithShop(final Context context, final int shop) {
		Cursor cursor;
		Shop objShop = null;
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			// createDataBase must run before the database is opened; on IOException nothing is
			// opened and null is returned.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return objShop;
		}
		SQLiteDatabase sqlite = myDbHelper.getReadableDatabase();
		try {
			// For shop 7 the statement is SELECT * FROM shop WHERE id = '7', so the id is compared
			// as a quoted literal.
			final String SQL = "SELECT * FROM " + TABLE_NAME + " WHERE id = '" + String.valueOf(shop) + "'";

			cursor = sqlite.rawQuery(SQL, null);

			// An empty result leaves objShop null, which callers treat as the shop being absent.
			if (0 < cursor.getCount()) {

				objShop = new Shop();

				// If several rows match, only the first is read.
				cursor.moveToFirst();

				// Fields are read by position from SELECT *, so these indexes must follow the
				// table's column order; index 0 is not read and the id comes from the argument
				// instead.
				objShop.shop = shop;
				objShop.name = cursor.getString(1);
				objShop.detail = cursor.getString(2);
				objShop.logo = cursor.getString(3);
				objShop.theme_modify = cursor.getString(5);
				objShop.logo_app = cursor.getString(6);
				objShop.email = cursor.getString(7);
				objShop.telephone = cursor.getString(8);
				objShop.currency = cursor.getString(9);
				objShop.coupon_using = cursor.getInt(10);
				objShop.coupon_passcode = cursor.getString(11);
				objShop.contact_show = cursor.getInt(12);
				objShop.contact_label = cursor.getString(13);
				objShop.info_scanner_label = cursor.getString(14);
				objShop.is_white_label = cursor.getInt(15);
				objShop.enable_html_detail = cursor.getInt(16);
				objShop.enable_cart = cursor.getInt(17);
				objShop.can_save_image = cursor.getInt(18);
				objShop.is_radio_lockscreen_supported = cursor.getInt(19);
				objShop.enable_coupon = cursor.getInt(20);
				objShop.version = cursor.getInt(21);
				objShop.web_navigator_show = cursor.getInt(22);
				objShop.enable_member_register = cursor.getInt(23);
				objShop.analytic_configuration_file = cursor.getInt(24);
				objShop.stock_type = cursor.getInt(25);
				objShop.show_product_code = cursor.getInt(26);
				objShop.currency_code = cursor.getString(27);
				objShop.paypal_enable = cursor.getInt(28);
				objShop.money_transfer_enable = cursor.getInt(29);
				objShop.paypal_fee_rate = cursor.getDouble(30);
				objShop.paypal_fee_constant = cursor.getDouble(31);
				objShop.paypal_client_id = cursor.getString(32);
				objShop.paypal_minimum_amount_accepted = cursor.getDouble(33);
				objShop.howto_payment_enable = cursor.getInt(34);
				objShop.shopping_order_only = cursor.getInt(35);

				//set to application
				MyApplication myApplication = (MyApplication) context.getApplicationContext();
				// A switch is on only when the stored value equals 1, so 0 or any other value such
				// as 2 gives false. When no row is found, these switches keep their earlier
				// values.
				myApplication.HTML_TEXT_SUPPORTED = (objShop.enable_html_detail == 1);
				myApplication.COUPON_ENABLED = (objShop.enable_coupon == 1);
			}

			cursor.close();
		} catch (SQLException s) {
			s.printStackTrace();
		} finally {
			// Runs in finally so the database and helper are closed whether or not the query
			// failed.
			sqlite.close();
			myDbHelper.close();

		}
		return objShop;
	}

	/**
	 * Saves the shop as an upsert keyed on shop.shop: an existing row is updated in place,
	 * otherwise a new row is inserted with that id.
	 */
	public static void updateShop(final Context context,
			final Shop shop) {

		// initWithShop also returns null on read errors, and in that case the insert branch is
		// taken.
		Shop objShop = initWithShop(context, shop.shop);
		boolean isExists = (objShop != null);

		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		SQLiteDatabase sqLite = myDbHelper.getWritableDatabase();
		if (isExists) {
			try {
				ContentValues values = new ContentValues();
				// Update shop
				values.put("name", shop.name);
				values.put("detail", shop.detail);
				values.put("logo", shop.logo);
				values.put("theme_modify", shop.theme_modify);
				values.put("logo_app", shop.logo_app);
				values.put("email", shop.email);
				values.put("telephone", shop.telephone);
				values.put("currency", shop.currency);
				values.put("coupon_using", shop.coupon_using);
				values.put("coupon_passcode", shop.coupon_passcode);
				// Integer and double fields are written through String.valueOf, so a fee rate of
				// 0.034 is put as "0.034" and a flag of 1 as "1".
				values.put("contact_show", String.valueOf(shop.contact_show));
				values.put("contact_label", shop.contact_label);
				values.put("info_scanner_label", shop.info_scanner_label);
				values.put("is_white_label", String.valueOf(shop.is_white_label));
				values.put("enable_html_detail", String.valueOf(shop.enable_html_detail));
				values.put("enable_cart", String.valueOf(shop.enable_cart));
				values.put("enable_coupon", String.valueOf(shop.enable_coupon));
				values.put("can_save_image", String.valueOf(shop.can_save_image));
				values.put("is_radio_lockscreen_supported", String.valueOf(shop.is_radio_lockscreen_supported));
				values.put("version", String.valueOf(shop.version));
				values.put("web_navigator_show", String.valueOf(shop.web_navigator_show));
				values.put("enable_member_register", String.valueOf(shop.enable_member_register));
				values.put("analytic_configuration_file", String.valueOf(shop.analytic_configuration_file));
				values.put("stock_type", String.valueOf(shop.stock_type));
				values.put("show_product_code", String.valueOf(shop.show_product_code));
				values.put("currency_code", shop.currency_code);
				values.put("paypal_enable", String.valueOf(shop.paypal_enable));
				values.put("money_transfer_enable", String.valueOf(shop.money_transfer_enable));
				values.put("paypal_fee_rate", String.valueOf(shop.paypal_fee_rate));
				values.put("paypal_fee_constant", String.valueOf(shop.paypal_fee_constant));
				values.put("paypal_client_id", shop.paypal_client_id);
				values.put("paypal_minimum_amount_accepted", String.valueOf(shop.paypal_minimum_amount_accepted));
				values.put("howto_payment_enable", String.valueOf(shop.howto_payment_enable));
				values.put("shopping_order_only", String.valueOf(shop.shopping_order_only));
				// Only rows whose id equals shop.shop change; the id is passed as a bound
				// argument, so for shop 7 the clause is id=? with "7".
				sqLite.update(TABLE_NAME, values, "id=?",
						new String[] { String.valueOf(shop.shop) });
			} catch (SQLException s) {
				s.printStackTrace();
			} finally {
				sqLite.close();
				myDbHelper.close();
			}

		} else {
			try {
				ContentValues values = new ContentValues();
				// Create shop
				values.put("id", shop.shop);
				values.put("name", shop.name);
				values.put("detail", shop.detail);
				values.put("logo", shop.logo);
				values.put("theme_modify", shop.theme_modify);
				values.put("logo_app", shop.logo_app);
				values.put("email", shop.email);
				values.put("telephone", shop.telephone);
				values.put("currency", shop.currency);
				values.put("coupon_using", shop.coupon_using);
				values.put("coupon_passcode", shop.coupon_passcode);
				values.put("contact_show", String.valueOf(shop.contact_show));
				values.put("contact_label", shop.contact_label);
				values.put("info_scanner_label", shop.info_scanner_label);
				values.put("is_white_label", String.valueOf(shop.is_white_label));
				values.put("enable_html_detail", String.valueOf(shop.enable_html_detail));
				values.put("enable_coupon", String.valueOf(shop.enable_coupon));
				values.put("enable_cart", String.valueOf(shop.enable_cart));
				values.put("can_save_image", String.valueOf(shop.can_save_image));
				values.put("is_radio_lockscreen_supported", String.valueOf(shop.is_radio_lockscreen_supported));
				values.put("version", String.valueOf(shop.version));
				values.put("web_navigator_show", String.valueOf(shop.web_navigator_show));
				values.put("enable_member_register", String.valueOf(shop.enable_member_register));
				values.put("analytic_configuration_file", String.valueOf(shop.analytic_configuration_file));
				values.put("stock_type", String.valueOf(shop.stock_type));
				values.put("show_product_code", String.valueOf(shop.show_product_code));
				values.put("currency_code", shop.currency_code);
				values.put("paypal_enable", String.valueOf(shop.paypal_enable));
				values.put("money_transfer_enable", String.valueOf(shop.money_transfer_enable));
				values.put("paypal_fee_rate", String.valueOf(shop.paypal_fee_rate));
				values.put("paypal_fee_constant", String.valueOf(shop.paypal_fee_constant));
				values.put("paypal_client_id", shop.paypal_client_id);
				values.put("paypal_minimum_amount_accepted", String.valueOf(shop.paypal_minimum_amount_accepted));
				values.put("howto_payment_enable", String.valueOf(shop.howto_payment_enable));
				values.put("shopping_order_only", String.valueOf(shop.shopping_order_only));
				sqLite.insert(TABLE_NAME, null, values);
			} catch (SQLException s) {
				s.printStackTrace();
			} finally {
				sqLite.close();
				myDbHelper.close();
			}
		}
		// Reading the row back after the write re-applies the HTML and coupon switches on
		// MyApplication from the stored values; the returned Shop is discarded.
		initWithShop(context,shop.shop);
	}
}
