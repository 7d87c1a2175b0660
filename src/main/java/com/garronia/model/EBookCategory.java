/*
 * Parses e-book category JSON into EBookCategory objects, carries them through a Parcel, and
 * fetches them. getByIDs posts several ids as indexed form fields to ebookCategoryByIDs and parses
 * the reply's "data" array. getByID posts one uuid to ebookCategoryByUUID and parses the reply's
 * "data" object. Both requests go through ContentRequest.post, and their callbacks parse the reply
 * only when error is null.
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
 * Parcelable model of one e-book category: the category list shows its name, and the e-book feed
 * asks for its e-books by uuid (by id on shops before version 6).
 */
public class EBookCategory implements Parcelable {

	public int id;
	public String uuid;
	public String name;

	/**
	 * Returns null only for a null input. Missing keys give 0 or an empty string.
	 */
	public static EBookCategory convertToObject(JSONObject data) {

		EBookCategory category = null;

		if (data != null) {
			category = new EBookCategory();

			// A missing or non-numeric id reads as 0, so 0 cannot tell a real id apart from an
			// absent one.
			category.id = data.optInt("id");
			category.uuid = data.optString("uuid");
			category.name = data.optString("name");
		}

		return category;
	}

	/**
	 * Never returns null. Elements that are not JSON objects are skipped.
	 */
	public static List<EBookCategory> convertToArray(JSONArray datas) {

		List<EBookCategory> categories = new ArrayList<EBookCategory>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// optJSONObject(i) gives null for a non-object element, and convertToObject passes
				// that null on to the check below.
				EBookCategory category = convertToObject(datas.optJSONObject(i));
				if (category != null) {
					categories.add(category);
				}
			}
		}

		return categories;
	}

	public EBookCategory() {
	}

	/**
	 * Reads id, uuid and name in the order writeToParcel writes them. Changing either side alone
	 * would shift every field after the change.
	 */
	public EBookCategory(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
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
	}

	public static final Parcelable.Creator<EBookCategory> CREATOR = new Parcelable.Creator<EBookCategory>() {

		@Override
		public EBookCategory createFromParcel(Parcel source) {
			return new EBookCategory(source);
		}

		@Override
		public EBookCategory[] newArray(int size) {
			return new EBookCategory[size];
		}
	};

	/**
	 * On success the list is non-null and the error is null. On failure the list is null and the
	 * error is set.
	 */
	public interface OnResponseListener {
		void onGetListener(List<EBookCategory> aCategories, ServerResponse error);
	}

	/**
	 * Posts each id as an indexed form field and returns those categories.
	 */
	public static void getByIDs(final Context context, final String[] ids, final OnResponseListener listener) {

		// An empty ids array posts no ids fields at all, because idsParams then returns an empty
		// map.
		ContentRequest.post(context, "ebookCategoryByIDs", ContentRequest.idsParams(ids), new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// The reply's data array goes through convertToArray, so a missing array still
					// gives an empty list with a null error.
					listener.onGetListener(error == null ? convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		});
	}

	public interface OnResponseGetInfoListener {
		void onGetListener(EBookCategory aEBook, ServerResponse serverResponse);
	}

	/**
	 * Posts the uuid under the key category and returns that one category.
	 */
	public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// The uuid goes under the key category, the same key that the e-book feed posts.
		params.put("category", categoryID);

		ContentRequest.post(context, "ebookCategoryByUUID", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// A reply without a data object gives a null category together with a null
					// error.
					listener.onGetListener(error == null ? convertToObject(reply.optJSONObject("data")) : null, error);
				}
			}
		});
	}
}
