/*
 * Builds cart lines from the server's JSON. convertToArray walks the array and calls
 * convertToObject for each entry, which reads the quantity and passes the product object to
 * Product.convertToObject.
 */
package com.garronia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of the shopping cart: the product as it is now and the quantity in the cart. The line
 * is known by its product, so uuid is the product's uuid.
 */
public class CartItem {
	public Product product;
	public int quantity;
	public String uuid;

	/**
	 * Reads {"quantity": n, "product": {product}}. Null input gives null.
	 */
	public static CartItem convertToObject(JSONObject data) {
		if (data == null) {
			return null;
		}

		CartItem item = new CartItem();
		// A missing or non-numeric quantity reads as 0.
		item.quantity = data.optInt("quantity");
		item.product = Product.convertToObject(data.optJSONObject("product"));
		// A line without a product is still returned, with uuid left null.
		if (item.product != null) {
			item.uuid = item.product.uuid;
		}

		return item;
	}

	/**
	 * Never returns null. A null array gives an empty list.
	 */
	public static List<CartItem> convertToArray(JSONArray datas) {
		List<CartItem> items = new ArrayList<CartItem>();
		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// Entries that are not JSON objects make optJSONObject return null, so
				// convertToObject returns null and the entry is skipped.
				CartItem item = convertToObject(datas.optJSONObject(i));
				if (item != null) {
					items.add(item);
				}
			}
		}

		return items;
	}
}
