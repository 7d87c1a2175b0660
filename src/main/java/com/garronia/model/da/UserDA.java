/*
 * Keeps one logged-in member per shop in the user table as the member's JSON text. User.login,
 * register and editProfile write it, logout deletes it, and checkLogin reads it back into a User
 * at start. Each method opens and closes its own DataBaseHelper and logs failures instead of
 * throwing.
 */
package com.garronia.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garronia.helper.DataBaseHelper;
import com.garronia.model.User;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member of each shop, one row per shop, kept as the member's JSON object as the
 * server sent it. User saves it on login, register and profile edit, and deletes it on logout.
 */
public class UserDA {

	public static final String TABLE_NAME = "user";

	/**
	 * Returns null when nobody is logged in for this shop, or when the row cannot be read.
	 */
	public static User checkLogin(Context c, int shop) {
		User user = null;
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return user;
		}

		SQLiteDatabase db = myDbHelper.getReadableDatabase();
		try {
			// Only the first matching row is read.
			Cursor cur = db.rawQuery("SELECT data FROM " + TABLE_NAME + " WHERE shop = ?", new String[] { String.valueOf(shop) });
			if (cur.moveToFirst()) {
				// The text is parsed back with User.convertToObject; text that is not valid JSON
				// gives a JSONException, and the method returns null as if nobody were logged in.
				user = User.convertToObject(new JSONObject(cur.getString(0)));
			}
			cur.close();
		} catch(SQLException ex) {
			ex.printStackTrace();
		} catch(JSONException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}

		return user;
	}

	/**
	 * Replaces the shop's row with this member.
	 */
	public static void save(Context c, int shop, JSONObject data) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("shop", shop);
			// The whole object is stored, including session, so a restart restores the member's
			// session key.
			values.put("data", data.toString());
			// replace deletes a row that clashes on a unique constraint before inserting this one.
			db.replace(TABLE_NAME, null, values);
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			db.close();
			myDbHelper.close();
		}
	}

	public static void delete(Context c, int shop) {
		DataBaseHelper myDbHelper = new DataBaseHelper(c);

		try {
			myDbHelper.createDataBase();
		} catch(IOException ex) {
			ex.printStackTrace();
			return;
		}

		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		// Deleting a shop with no row changes nothing.
		db.delete(TABLE_NAME, "shop=?", new String[] { String.valueOf(shop) });

		db.close();
		myDbHelper.close();
	}
}
