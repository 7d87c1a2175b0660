/*
 * Stores payment rows keyed by order UUID in the payment_paypal_offline table of the app's local
 * SQLite database and reads them back. Every method creates its own DataBaseHelper and calls
 * createDataBase before opening the database. Once the database is open, each method closes both
 * the database and the helper in a finally block, so no connection is held between calls. insert
 * first calls isExistsOrderUUID, which opens and closes its own connection, and skips the write
 * when a row for that UUID already exists.
 */
package com.garronia.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.DataBaseHelper;
import com.garronia.model.PaymentPaypalOffline;

import java.io.IOException;
import java.util.HashMap;

public class PaymentPaypalOfflineDA {
	public static final String TABLE_NAME = "payment_paypal_offline";

	/**
	 * Returns without writing when a row for order_uuid exists, so repeated calls for one order
	 * keep the first token and amounts. An IOException from createDataBase also ends the call with
	 * no row written.
	 */
	public static void insert(Context context, String order_uuid, String paypalToken, double amount, double tax_amount) {
		boolean isExistsOrderUUID = isExistsOrderUUID(context, order_uuid);
		if (isExistsOrderUUID == true) return;

		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			// Prepare the data
			ContentValues data = new ContentValues();
			data.put("order_uuid", order_uuid);
			data.put("paypal_token", paypalToken);
			// Amounts are stored as their String.valueOf text, so 12.5 becomes "12.5";
			// getByOrderUUID reads them back with getDouble.
			data.put("amount", String.valueOf(amount));
			data.put("tax_amount", String.valueOf(tax_amount));
			db.insert(TABLE_NAME, null, data);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
	}

	public static void remove(Context context, String order_uuid) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			// Deletes every row with that UUID; an unknown UUID deletes nothing and raises no
			// error.
			db.delete(TABLE_NAME, "order_uuid=?", new String[] { order_uuid });
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
	}

	/**
	 * Returns false both when no row matches and when the database cannot be prepared, so false
	 * alone does not prove the row is absent.
	 */
	public static boolean isExistsOrderUUID(Context context, String order_uuid) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		// return result
		boolean result = false;
		// try to get data
		try {
			// build the sql
			String strSQL = "SELECT * FROM " + TABLE_NAME + " WHERE order_uuid = ?";
			Cursor cursor = db.rawQuery(strSQL, new String[] { String.valueOf(order_uuid) });
			if (cursor.getCount() > 0) result = true;
			else result = false;
			cursor.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
		return result;
	}

	/**
	 * Returns null when nothing matches or the database cannot be prepared; when several rows
	 * match, only the first row the cursor yields is used.
	 */
	public static PaymentPaypalOffline getByOrderUUID(Context context, String order_uuid) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		// return result
		PaymentPaypalOffline paymentInfo = null;
		// try to get data
		try {
			// build the sql
			String strSQL = "SELECT order_uuid, paypal_token, amount, tax_amount FROM " + TABLE_NAME + " WHERE order_uuid = ?";
			Cursor cursor = db.rawQuery(strSQL, new String[] { String.valueOf(order_uuid) });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				paymentInfo = new PaymentPaypalOffline();
				paymentInfo.setOrder_uuid(cursor.getString(0));
				paymentInfo.setPaypal_token(cursor.getString(1));
				paymentInfo.setAmount(cursor.getDouble(2));
				paymentInfo.setTax_amount(cursor.getDouble(3));
			}
			cursor.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
		return paymentInfo;
	}

	/**
	 * Builds a set-like map in which each stored order UUID maps to "1", so duplicate UUIDs
	 * collapse to one key. An empty table or a failed createDataBase gives an empty map, never
	 * null.
	 */
	public static HashMap< String, String > getListOrderUUID(Context context) {
		DataBaseHelper myDbHelper = new DataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return new HashMap< String, String >();
		}
		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		// return result
		HashMap< String, String > aOrderUUIDs = new HashMap< String, String >();
		// try to get data
		try {
			// build the sql
			String strSQL = "SELECT order_uuid, paypal_token, amount, tax_amount FROM " + TABLE_NAME;
			Cursor cursor = db.rawQuery(strSQL, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					aOrderUUIDs.put(cursor.getString(0), "1");
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
		return aOrderUUIDs;
	}
}
