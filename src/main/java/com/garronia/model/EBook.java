/*
 * Parses e-book JSON into EBook objects, carries them between screens through a Parcel, and
 * fetches them. get posts the page and category to the ebook endpoint and parses the reply's
 * "data" array with convertToArray. getByID posts one uuid to ebookByID and parses its "data"
 * object with convertToObject. Both requests go through ContentRequest.post, and each callback
 * parses the reply only when error is null.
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
 * Parcelable model of one e-book, built from server JSON: its cover, its HTML detail and the link
 * that the detail screen's download button opens.
 */
public class EBook implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String detail;
	/**
	 * Null when the JSON had no image object, so code that reads a URL from it must check for null
	 * first.
	 */
	public CustomImage image;
	/**
	 * Read with a default of 0 when fit_image is missing.
	 */
	public int fit_image;
	public String link;

	/**
	 * Returns null only for a null input. Missing keys give 0 or an empty string.
	 */
	public static EBook convertToObject(JSONObject data) {

		EBook ebook = null;

		if (data != null) {
			ebook = new EBook();

			ebook.id = data.optInt("id");
			ebook.uuid = data.optString("uuid");
			ebook.name = data.optString("name");
			ebook.detail = data.optString("detail");
			// optJSONObject returns null for a missing key or for a value that is not an object,
			// and image is then left null.
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				ebook.image = CustomImage.convertToObject(image);
			}
			ebook.fit_image = data.optInt("fit_image", 0);
			ebook.link = data.optString("link");
		}

		return ebook;
	}

	/**
	 * Never returns null. Elements that are not JSON objects are skipped.
	 */
	public static List<EBook> convertToArray(JSONArray datas) {

		List<EBook> ebooks = new ArrayList<EBook>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				EBook ebook = convertToObject(datas.optJSONObject(i));
				if (ebook != null) {
					ebooks.add(ebook);
				}
			}
		}

		return ebooks;
	}

	public EBook() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public EBook(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		// readParcelable needs the class loader to rebuild the CustomImage that writeParcelable
		// wrote.
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.fit_image = source.readInt();
		this.link = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.uuid);
		dest.writeString(this.name);
		dest.writeString(this.detail);
		// A missing cover is written as null and read back as null.
		dest.writeParcelable(this.image, flags);
		dest.writeInt(this.fit_image);
		dest.writeString(this.link);
	}

	public static final Parcelable.Creator<EBook> CREATOR = new Parcelable.Creator<EBook>() {

		@Override
		public EBook createFromParcel(Parcel source) {
			return new EBook(source);
		}

		@Override
		public EBook[] newArray(int size) {
			return new EBook[size];
		}
	};

	/**
	 * On success the list is non-null (possibly empty) and the response is null. On failure the
	 * list is null and the response carries the error.
	 */
	public interface OnResponseListener {
		void onGetListener(List<EBook> aEBook, ServerResponse serverResponse);
	}

	/**
	 * Posts page and category (a uuid, or an id on shops before version 6) for one page of the
	 * category's e-books.
	 */
	public static void get(final Context context, final String category, final int page, final OnResponseListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// page is sent as its decimal string, so 3 becomes "3"; category is sent exactly as given.
		params.put("page", String.valueOf(page));
		params.put("category", category);

		ContentRequest.post(context, "ebook", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// When error is null the reply's data array is parsed, and a missing array
					// still gives an empty list.
					listener.onGetListener(error == null ? convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		});
	}

	public interface OnResponseGetInfoListener {
		void onGetListener(EBook ebook, ServerResponse serverResponse);
	}

	/**
	 * Posts the uuid under the key ebook and returns that one e-book.
	 */
	public static void getByID(final Context context, final String ebook, final OnResponseGetInfoListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// Here the uuid goes under the key ebook, while the feed request uses category.
		params.put("ebook", ebook);

		ContentRequest.post(context, "ebookByID", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// A reply without a data object gives a null e-book together with a null
					// error.
					listener.onGetListener(error == null ? convertToObject(reply.optJSONObject("data")) : null, error);
				}
			}
		});
	}
}
