/*
 * Builds radio stations from server JSON, fetches one page of a category's stations with a
 * radioStation ContentRequest post, and carries single stations through a Parcel. get passes the
 * reply's "data" array to convertToArray, which runs convertToObject on each element. The Parcel
 * constructor must read the fields in the order writeToParcel writes them.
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
 * Parcelable model of one radio station of a radio category, built from server JSON. stream_url
 * is the address that the player plays.
 */
public class RadioStation implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String subtitle;
	public CustomImage image;
	public String stream_url;
	public int fit_image;

	/**
	 * Returns null only for a null input. Missing keys leave the usual org.json defaults: 0 for
	 * ints and an empty string for strings.
	 */
	public static RadioStation convertToObject(JSONObject data) {

		RadioStation station = null;

		if (data != null) {
			station = new RadioStation();

			station.id = data.optInt("id");
			station.uuid = data.optString("uuid");
			station.name = data.optString("name");
			station.subtitle = data.optString("subtitle");
			// image stays null unless "image" is a JSON object; a string or null value is ignored.
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				station.image = CustomImage.convertToObject(image);
			}
			station.stream_url = data.optString("stream_url");
			// The explicit 0 default for fit_image matches optInt's own default.
			station.fit_image = data.optInt("fit_image", 0);
		}

		return station;
	}

	/**
	 * Never returns null. Array elements that are not JSON objects are skipped.
	 */
	public static List<RadioStation> convertToArray(JSONArray datas) {

		List<RadioStation> stations = new ArrayList<RadioStation>();

		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// optJSONObject gives null for a non-object element, convertToObject returns null
				// for it, and the check below drops it.
				RadioStation station = convertToObject(datas.optJSONObject(i));

				if (station != null) {
					stations.add(station);
				}
			}
		}

		return stations;
	}

	public RadioStation() {
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them.
	 */
	public RadioStation(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.subtitle = source.readString();
		// CustomImage's class loader is needed to rebuild the nested Parcelable; an image written
		// as null comes back as null.
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.stream_url = source.readString();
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
		dest.writeString(this.subtitle);
		dest.writeParcelable(this.image, flags);
		dest.writeString(this.stream_url);
		dest.writeInt(this.fit_image);
	}

	/**
	 * CREATOR delegates to the Parcel constructor, and newArray serves Android's typed arrays.
	 */
	public static final Parcelable.Creator<RadioStation> CREATOR = new Parcelable.Creator<RadioStation>() {

		@Override
		public RadioStation createFromParcel(Parcel source) {
			return new RadioStation(source);
		}

		@Override
		public RadioStation[] newArray(int size) {
			return new RadioStation[size];
		}
	};

	/**
	 * On success the list is non-null (possibly empty) and the response is null. On failure the
	 * list is null and the response carries the error.
	 */
	public interface OnResponseListener {
		void onGetListener(List<RadioStation> aRadioStation, ServerResponse response);
	}

	/**
	 * Posts page and category (the category's uuid, or its id on shops before version 6) for one
	 * page of stations, and shows the progress indicator for the duration of the request.
	 */
	public static void get(final Context context, final String category, final int page, final OnResponseListener listener) {

		Map<String, String> params = new HashMap<String, String>();
		// page is sent as decimal text, so page 3 becomes "3".
		params.put("page", String.valueOf(page));
		params.put("category", category);

		ContentRequest.post(context, "radioStation", params, new ContentRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// reply is read only when error is null. A missing "data" array then gives an
					// empty list, so a success always carries a non-null list.
					listener.onGetListener(error == null ? RadioStation.convertToArray(reply.optJSONArray("data")) : null, error);
				}
			}
		});
	}
}
