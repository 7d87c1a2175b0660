/*
 * Parses event JSON into Event objects, carries them between screens through a Parcel, and fetches
 * them. getUpcoming posts the page and category to upcomingEvent and parses the reply's "data"
 * array with convertToArray. getByID posts one uuid to eventByID and parses the reply's "data"
 * object with convertToObject. Both requests go through ContentRequest.post, and each callback
 * parses the reply only when error is null. The Parcel constructor and writeToParcel share one
 * field order, which any new field must follow on both sides.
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
 * Parcelable model of one event, built from server JSON. eventDate is "yyyy-MM-dd", startTime and
 * endTime are "HH:mm", and latitude and longitude are the place as the server writes it.
 */
public class Event implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String detail;
	/**
	 * Null when the JSON had no image object, so code that reads a URL from it must check for null
	 * first.
	 */
	public CustomImage image;
	public int fit_image;
	/**
	 * event_date, start_time and end_time are stored as plain strings, and nothing here parses
	 * them or checks their format.
	 */
	public String eventDate;
	public String startTime;
	public String endTime;
	/**
	 * latitude and longitude stay strings; a missing one becomes "" and not a number.
	 */
	public String latitude;
	public String longitude;

	/**
	 * Returns null only for a null input. Missing keys give 0 or an empty string.
	 */
	public static Event convertToObject(JSONObject data) {

		Event event = null;

		if (data != null) {
			event = new Event();

			event.id = data.optInt("id");
			event.uuid = data.optString("uuid");
			event.name = data.optString("name");
			event.detail = data.optString("detail");
			// optJSONObject gives null for a missing key or for a value that is not an object, and
			// image then stays null.
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				event.image = CustomImage.convertToObject(image);
			}
			// fit_image falls back to 0 when it is absent.
			event.fit_image = data.optInt("fit_image", 0);
			event.eventDate = data.optString("event_date");
			event.startTime = data.optString("start_time");
			event.endTime = data.optString("end_time");
			event.latitude = data.optString("latitude");
			event.longitude = data.optString("longitude");
		}

		return event;
	}

	/**
	 * Never returns null. Elements that are not JSON objects are skipped.
	 */
	public static List<Event> convertToArray(JSONArray datas) {

		List<Event> events = new ArrayList<Event>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// A non-object element gives null from optJSONObject and is dropped by the null
				// check.
				Event event = convertToObject(datas.optJSONObject(i));
				if (event != null) {
					events.add(event);
				}
			}
		}

		return events;
	}

	public Event() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Event(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		// readParcelable needs the class loader to rebuild the CustomImage, and a null image comes
		// back as null.
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.fit_image = source.readInt();
		this.eventDate = source.readString();
		this.startTime = source.readString();
		this.endTime = source.readString();
		this.latitude = source.readString();
		this.longitude = source.readString();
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
		// eventDate, startTime and endTime are written after fit_image and before the place, the
		// same order in which the constructor reads them.
		dest.writeString(this.eventDate);
		dest.writeString(this.startTime);
		dest.writeString(this.endTime);
		dest.writeString(this.latitude);
		dest.writeString(this.longitude);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {

		@Override
		public Event createFromParcel(Parcel source) {
			return new Event(source);
		}

		@Override
		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	/**
	 * On success the list is non-null (possibly empty) and the error is null. On failure the list
	 * is null and the error is set.
	 */
	public interface OnResponseListener {
		void onGetListener(List<Event> aEvent, ServerResponse error);
	}

	/**
	 * Posts page and category (a uuid, or an id on shops before version 6) for one page of the
	 * category's events that have not yet passed, the soonest first.
	 */
	public static void getUpcoming(final Context context, final String category, final int page, final OnResponseListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// page is posted as its decimal string, so page 1 becomes "1".
		params.put("page", String.valueOf(page));
		params.put("category", category);

		ContentRequest.post(context, "upcomingEvent", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// When error is null the data array is parsed, and a missing array gives an
					// empty list.
					listener.onGetListener(error == null ? convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		});
	}

	public interface OnResponseGetInfoListener {
		void onGetListener(Event aEvent, ServerResponse error);
	}

	/**
	 * Posts the uuid under the key event and returns that one event.
	 */
	public static void getByID(final Context context, final String event, final OnResponseGetInfoListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// The uuid goes under the key event, while the feed request uses category.
		params.put("event", event);

		ContentRequest.post(context, "eventByID", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// A reply without a data object gives a null event together with a null error.
					listener.onGetListener(error == null ? convertToObject(reply.optJSONObject("data")) : null, error);
				}
			}
		});
	}
}
