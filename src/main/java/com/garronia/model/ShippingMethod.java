/*
 * Maps the server's shipping-method JSON to plain objects for the cart and order screens, one
 * object at a time or a whole array at once. The array form skips entries that are not objects, so
 * its list only holds usable methods.
 */
package com.garronia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shipping choice of the cart, or the shipping of an order. current_cost is the whole-unit cost
 * for the current cart and country, as the server computes it.
 */
public class ShippingMethod {
	public int id;
	public String uuid;
	public String name;
	public String detail;
	/**
	 * Null when the server gives none; the screens then hide the duration.
	 */
	public String duration;
	/**
	 * optInt gives 0 when the server sends no cost.
	 */
	public int current_cost;

	/**
	 * Null input gives null.
	 */
	public static ShippingMethod convertToObject(JSONObject data) {
		if (data == null) {
			return null;
		}

		ShippingMethod method = new ShippingMethod();
		method.id = data.optInt("id");
		method.uuid = data.optString("uuid");
		method.name = data.optString("name");
		method.detail = data.optString("detail");
		// isNull is true for a missing key and for JSON null; optString alone would give the text
		// "null" for a JSON null, which the screens would show.
		if (!data.isNull("duration")) {
			method.duration = data.optString("duration");
		}
		method.current_cost = data.optInt("current_cost");

		return method;
	}

	/**
	 * Never returns null. A null array gives an empty list.
	 */
	public static List<ShippingMethod> convertToArray(JSONArray datas) {
		List<ShippingMethod> methods = new ArrayList<ShippingMethod>();
		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// optJSONObject gives null for an entry that is not an object, and convertToObject
				// passes that null on, so such entries are skipped.
				ShippingMethod method = convertToObject(datas.optJSONObject(i));
				if (method != null) {
					methods.add(method);
				}
			}
		}

		return methods;
	}
}
