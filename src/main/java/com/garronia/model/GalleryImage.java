/*
 * Parses a gallery entry from JSON into an id and a CustomImage, and turns a JSON array into a
 * list of such entries. The entries then travel between screens through a Parcel. convertToArray
 * passes each array element through convertToObject. The Parcel constructor reads id and then
 * image in the same order writeToParcel writes them, so these two methods must change together.
 */
package com.garronia.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture of a news, information or product gallery: {"id": n, "image": {...}}. The detail
 * screens page through these, and ItemGalleryActivity finds its start page by id.
 */
public class GalleryImage implements Parcelable {

	public int id;
	public CustomImage image;

	public GalleryImage() {

	}

	/**
	 * Returns null for a null object.
	 */
	public static GalleryImage convertToObject(JSONObject data) {
		GalleryImage gallery = null;
		if (data != null) {
			gallery = new GalleryImage();
			// optInt gives 0 when "id" is missing or not a number, which is also the id of the
			// cover entry that Product builds by hand.
			gallery.id = data.optInt("id");
			gallery.image = CustomImage.convertToObject(data.optJSONObject("image"));
		}
		return gallery;
	}

	/**
	 * Never returns null: a null array gives an empty list, to which callers add the cover image.
	 * Entries that are not objects are skipped.
	 */
	public static List<GalleryImage> convertToArray(JSONArray datas) {
		List<GalleryImage> galleries = new ArrayList<GalleryImage>();
		if (datas != null) {
			for (int i = 0, max = datas.length(); i < max; i++) {
				// optJSONObject yields null for an element that is not an object, convertToObject
				// returns null for it, and the check below drops it.
				GalleryImage gallery = convertToObject(datas.optJSONObject(i));
				if (gallery != null) {
					galleries.add(gallery);
				}
			}
		}
		return galleries;
	}

	public GalleryImage(Parcel source) {
		id = source.readInt();
		// CustomImage's class loader is passed so the nested image can be rebuilt; a null image
		// comes back as null.
		image = source.readParcelable(CustomImage.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeParcelable(image, flags);
	}

	public static final Parcelable.Creator<GalleryImage> CREATOR = new Parcelable.Creator<GalleryImage>() {

		@Override
		public GalleryImage createFromParcel(Parcel source) {
			return new GalleryImage(source);
		}

		@Override
		public GalleryImage[] newArray(int size) {
			return new GalleryImage[size];
		}
	};
}
