/*
 * Holds one shipping country, which convertToObject or convertToArray builds from server JSON. It
 * travels between screens through a Parcel: the Parcel constructor reads code and then name, in
 * the order writeToParcel writes them, and CREATOR calls that constructor.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A country the shop ships to, known by its code (the value of the cart's shipping_country).
 */
public class Country implements Parcelable {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null input gives null.
	 */
	public static Country convertToObject(JSONObject data) {
		if (data == null) {
			return null;
		}

		Country country = new Country();
		// optString gives "" for a missing key, so code and name are never null straight after
		// parsing.
		country.code = data.optString("code");
		country.name = data.optString("name");

		return country;
	}

	/**
	 * Never returns null. A null array gives an empty list.
	 */
	public static List<Country> convertToArray(JSONArray datas) {
		List<Country> countries = new ArrayList<Country>();
		if (datas != null) {
			// optJSONObject(i) gives null for an element that is not an object, and that element
			// is skipped, so the list can be shorter than the array.
			for (int i = 0, max = datas.length(); i < max; i++) {
				Country country = convertToObject(datas.optJSONObject(i));
				if (country != null) {
					countries.add(country);
				}
			}
		}

		return countries;
	}

	public Country() {
	}

	public Country(Parcel source) {
		code = source.readString();
		name = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		@Override
		public Country createFromParcel(Parcel source) {
			return new Country(source);
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
