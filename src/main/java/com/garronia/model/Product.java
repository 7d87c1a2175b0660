/*
 * Builds products from server JSON, fetches lists and single products through ContentRequest
 * posts, and carries products through a Parcel. The four request methods differ only in action
 * name and parameters. get and search share listReply, which turns the reply's "data" array into a
 * list, and getByID and scan share infoReply, which turns its "data" object into one product.
 * convertToObject also puts the main image at the front of the gallery, and the Parcel constructor
 * must read fields in the order writeToParcel writes them.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parcelable model of one product of the shop, built from server JSON. price and price_promotion
 * are kept as the server's text and must parse as numbers. Once parsed, galleries is never null,
 * and it starts with the main image whenever one is present.
 */
public class Product implements Parcelable {

	public int id;
	public String uuid;
	public String code;
	public String name;
	public String detail;
	public String price;
	public String price_promotion;
	public int category;
	public CustomImage image;
	public List<GalleryImage> galleries;
	public int fit_image;
	public int weight;
	/**
	 * 0 = out of stock, 2 = counted by quantity (the shop's stock_type 1 decides whether it is
	 * checked at all).
	 */
	public int stock;
	public int quantity;

	/**
	 * Returns null only for a null input. Missing keys leave the usual org.json defaults: 0 for
	 * ints and an empty string for strings.
	 */
	public static Product convertToObject(JSONObject data) {
		if (data == null) {
			return null;
		}

		Product product = new Product();
		product.id = data.optInt("id");
		product.uuid = data.optString("uuid");
		product.code = data.optString("code");
		product.name = data.optString("name");
		product.detail = data.optString("detail");
		product.price = data.optString("price");
		product.price_promotion = data.optString("price_promotion");
		product.category = data.optInt("category");

		JSONObject image = data.optJSONObject("image");
		if (image != null) {
			product.image = CustomImage.convertToObject(image);
		}

		// The explicit default of 0 for fit_image matches optInt's own default.
		product.fit_image = data.optInt("fit_image", 0);
		product.weight = data.optInt("weight");
		product.stock = data.optInt("stock");
		product.quantity = data.optInt("quantity");

		// The main image goes in front of the gallery entries, as for News, so the detail pager
		// shows it first. Parcel unpacking does not repeat this step.
		product.galleries = GalleryImage.convertToArray(data.optJSONArray("gallery"));
		// With an "image" object and a two-entry "gallery", galleries ends up with three entries:
		// the cover at index 0 with id 0, then the two from the JSON. Without an image it holds
		// just the two.
		if (product.image != null) {
			GalleryImage coverImage = new GalleryImage();
			coverImage.image = product.image;
			product.galleries.add(0, coverImage);
		}

		return product;
	}

	/**
	 * Never returns null. Entries that are not JSON objects are skipped.
	 */
	public static List<Product> convertToArray(JSONArray datas) {
		List<Product> products = new ArrayList<Product>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// Non-object elements turn into null and are dropped, so positions in the list can
				// differ from those in the array.
				Product product = convertToObject(datas.optJSONObject(i));
				if (product != null) {
					products.add(product);
				}
			}
		}

		return products;
	}

	public Product() {
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them.
	 */
	public Product(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.code = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		this.price = source.readString();
		this.price_promotion = source.readString();
		this.category = source.readInt();
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		// The list is created before readTypedList fills it, so an unpacked product also has a
		// non-null galleries. The cover entry comes back like any other written entry, which is
		// why it is not added again.
		this.galleries = new ArrayList<GalleryImage>();
		source.readTypedList(this.galleries, GalleryImage.CREATOR);
		this.fit_image = source.readInt();
		this.weight = source.readInt();
		this.stock = source.readInt();
		this.quantity = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.uuid);
		dest.writeString(this.code);
		dest.writeString(this.name);
		dest.writeString(this.detail);
		dest.writeString(this.price);
		dest.writeString(this.price_promotion);
		dest.writeInt(this.category);
		dest.writeParcelable(this.image, flags);
		// writeTypedList writes each GalleryImage through its own writeToParcel, and
		// GalleryImage.CREATOR reads them back in the constructor.
		dest.writeTypedList(this.galleries);
		dest.writeInt(this.fit_image);
		dest.writeInt(this.weight);
		dest.writeInt(this.stock);
		dest.writeInt(this.quantity);
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {

		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * On success the list is non-null (possibly empty) and the response is null. On failure the
	 * list is null and the response carries the error.
	 */
	public interface OnResponseListener {
		void onGetListener(List<Product> aProduct, ServerResponse response);
	}

	/**
	 * On success the response is null; the product is null when the reply has no "data" object.
	 */
	public interface OnResponseGetInfoListener {
		void onGetListener(Product product, ServerResponse response);
	}

	/**
	 * One page (0-based, MyApplication.PER_PAGE products) of a category, given by uuid or, for
	 * shops below version 6, by id.
	 */
	public static void get(final Context context, final String category, final int page, final OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// page is sent as decimal text, so 2 becomes "2".
		params.put("page", String.valueOf(page));
		params.put("category", category);
		// The "product" action answers with a "data" array, which listReply turns into the list.
		ContentRequest.post(context, "product", params, listReply(listener));
	}

	/**
	 * One page (0-based) of the products that match the keyword.
	 */
	public static void search(final Context context, final String searchMessage, final int page, final OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("search", searchMessage);
		// Reply handling is the same as in get, with the keyword sent under "search".
		ContentRequest.post(context, "searchProduct", params, listReply(listener));
	}

	/**
	 * Sends the given value under "product" to the productByID action; the reply's "data" object
	 * becomes one Product, or null.
	 */
	public static void getByID(final Context context, final String product, final OnResponseGetInfoListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", product);
		ContentRequest.post(context, "productByID", params, infoReply(listener));
	}

	/**
	 * Looks up the product whose code was scanned.
	 */
	public static void scan(final Context context, final String code, final OnResponseGetInfoListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		ContentRequest.post(context, "productByCode", params, infoReply(listener));
	}

	/**
	 * A missing or non-array "data" gives an empty list.
	 */
	private static ContentRequest.OnReplyListener listReply(final OnResponseListener listener) {
		return new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// The choice rests on reply, not on error: a non-null reply is parsed even if
					// an error is also passed, and a null reply gives a null list. A reply with
					// "data": [] gives an empty list.
					listener.onGetListener(reply != null ? convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		};
	}

	private static ContentRequest.OnReplyListener infoReply(final OnResponseGetInfoListener listener) {
		return new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// The same rule as listReply applies: a reply whose "data" is missing or not
					// an object gives a null product, alongside whatever error was passed.
					listener.onGetListener(reply != null ? convertToObject(reply.optJSONObject("data")) : null, error);
				}
			}
		};
	}

}
