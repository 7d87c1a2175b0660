/*
 * Parses event category JSON into EventCategory objects, carries them through a Parcel, and
 * fetches them. getByIDs posts several ids as indexed form fields to eventCategoryByIDs and parses
 * the reply's "data" array. getByID posts one uuid to eventCategoryByUUID and parses the reply's
 * "data" object. Both requests go through ContentRequest.post, and each callback parses the reply
 * only when error is null. writeToParcel and the Parcel constructor must handle the six fields in
 * the same order.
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
 * Parcelable model of one event category: the category list shows its name, image and detail,
 * and the event feed asks for its events by uuid (by id on shops before version 6).
 */
public class EventCategory implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String detail;
	/**
	 * Null when the JSON had no image object, so a list row that shows the image must check for
	 * null first.
	 */
	public CustomImage image;
	/**
	 * fit_image is read with a default of 0 when it is absent.
	 */
	public int fit_image;

	/**
	 * Returns null only for a null input. Missing keys give 0 or an empty string, so detail is
	 * never null after parsing.
	 */
	public static EventCategory convertToObject(JSONObject data) {

		EventCategory category = null;

		if (data != null) {
			category = new EventCategory();

			category.id = data.optInt("id");
			category.uuid = data.optString("uuid");
			category.name = data.optString("name");
			category.detail = data.optString("detail");
			// optJSONObject returns null for a missing key or for a value that is not an object,
			// and image is then left null.
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				category.image = CustomImage.convertToObject(image);
			}
			category.fit_image = data.optInt("fit_image", 0);
		}

		return category;
	}

	/**
	 * Never returns null. Elements that are not JSON objects are skipped.
	 */
	public static List<EventCategory> convertToArray(JSONArray datas) {

		List<EventCategory> categories = new ArrayList<EventCategory>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// A non-object element gives null from optJSONObject, convertToObject returns null
				// for it, and the check drops it.
				EventCategory category = convertToObject(datas.optJSONObject(i));
				if (category != null) {
					categories.add(category);
				}
			}
		}

		return categories;
	}

	public EventCategory() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public EventCategory(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		// readParcelable needs the class loader to rebuild the CustomImage written by
		// writeParcelable.
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.fit_image = source.readInt();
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
		// A missing image is written as null and read back as null.
		dest.writeParcelable(this.image, flags);
		dest.writeInt(this.fit_image);
	}

	public static final Parcelable.Creator<EventCategory> CREATOR = new Parcelable.Creator<EventCategory>() {

		@Override
		public EventCategory createFromParcel(Parcel source) {
			return new EventCategory(source);
		}

		@Override
		public EventCategory[] newArray(int size) {
			return new EventCategory[size];
		}
	};

	/**
	 * On success the list is non-null and the error is null. On failure the list is null and the
	 * error is set.
	 */
	public interface OnResponseListener {
		void onGetListener(List<EventCategory> aCategories, ServerResponse error);
	}

	/**
	 * Posts each id as an indexed form field and returns those categories.
	 */
	public static void getByIDs(final Context context, final String[] ids, final OnResponseListener listener) {

		// The ids are posted as ids[0], ids[1] and so on; an empty array posts no ids fields.
		ContentRequest.post(context, "eventCategoryByIDs", ContentRequest.idsParams(ids), new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// A missing data array still gives an empty list with a null error, because
					// convertToArray treats null as empty.
					listener.onGetListener(error == null ? convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		});
	}

	public interface OnResponseGetInfoListener {
		void onGetListener(EventCategory category, ServerResponse error);
	}

	/**
	 * Posts the uuid under the key category and returns that one category.
	 */
	public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// The uuid goes under the key category, the same key that the event feed posts.
		params.put("category", categoryID);

		ContentRequest.post(context, "eventCategoryByUUID", params, new ContentRequest.OnReplyListener() {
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
