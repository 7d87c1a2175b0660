/*
 * Holds the URLs of one picture in three sizes. convertToObject builds it from an image object.
 * writeToParcel and the Parcel constructor handle smallURL, mediumURL and hdURL in that same
 * order, so the instance survives being passed between screens.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The URLs of one picture in three sizes, as the server sends an "image" object:
 * {"small": url, "medium": url, "hd": url}. Lists show mediumURL, detail screens hdURL.
 */
public class CustomImage implements Parcelable {

	public String smallURL;
	public String mediumURL;
	public String hdURL;

	public CustomImage() {

	}

	/**
	 * Returns null for a null object. A size that is absent or JSON null stays null.
	 */
	public static CustomImage convertToObject(JSONObject data) {
		CustomImage image = null;
		if (data != null) {
			image = new CustomImage();
			// The isNull check keeps a size sent as JSON null, or left out, as a Java null, so
			// callers can test for null instead of reading an optString result.
			if (!data.isNull("small")) {
				image.smallURL = data.optString("small");
			}
			if (!data.isNull("medium")) {
				image.mediumURL = data.optString("medium");
			}
			if (!data.isNull("hd")) {
				image.hdURL = data.optString("hd");
			}
		}
		return image;
	}

	/**
	 * Reads in the order writeToParcel writes; a null URL survives the round trip as null.
	 */
	public CustomImage(Parcel source) {
		smallURL = source.readString();
		mediumURL = source.readString();
		hdURL = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(smallURL);
		dest.writeString(mediumURL);
		dest.writeString(hdURL);
	}

	public static final Parcelable.Creator<CustomImage> CREATOR = new Parcelable.Creator<CustomImage>() {

		@Override
		public CustomImage createFromParcel(Parcel source) {
			return new CustomImage(source);
		}

		@Override
		public CustomImage[] newArray(int size) {
			return new CustomImage[size];
		}
	};
}
