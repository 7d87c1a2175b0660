/*
 * Turns JSON video items into parcelable VideoFeed objects and fetches them one page at a time
 * over HTTP. get shows the host activity's progress spinner and sends a non-cached GET through the
 * application's request queue. On reply it hides the spinner, reads the items array and the
 * next-page token, and hands the list built by convertToArray, which calls convertToObject for
 * each item, to the listener. Parse and network failures reach the same listener with a null list
 * and a ServerResponse. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFeed implements Parcelable {

	/**
	 * Called once per request: on success it gets the list, the paging values and a null
	 * ServerResponse; on failure it gets a null list, false, an empty token and the error.
	 */
	public interface OnResponseListener {
		public void onGetListener(List< VideoFeed > aLists, boolean hasMore, String nextPageToken, ServerResponse serverResponse);
	}

	public String id;
	public String author;
	public String content;
	public String published;
	public String title;
	public String detail;
	public String updated;

	public int duration;
	public CustomImage image;
	public String videoID;

	/**
	 * Takes snippet.resourceId.videoId as the id and copies it into videoID, and uses publishedAt
	 * for both published and updated. Returns null when objJSON is null or the title is exactly
	 * "Private video"; author, content and duration are never set here.
	 */
	public static VideoFeed convertToObject(JSONObject objJSON) {
		VideoFeed aObj = null;
		if (objJSON != null) {
			aObj = new VideoFeed();
			JSONObject snippet = objJSON.optJSONObject("snippet");
			aObj.id = snippet.optJSONObject("resourceId").optString("videoId");
			aObj.published = snippet.optString("publishedAt");
			aObj.updated = snippet.optString("publishedAt");
			aObj.title = snippet.optString("title");
			if (aObj.title.equals("Private video")) {
				aObj = null;
			}
			else {
				aObj.detail = snippet.optString("description");
				JSONObject thumbnails = snippet.optJSONObject("thumbnails");
				// A missing thumbnails object is replaced by an empty one, so the checks below
				// leave every URL unset instead of failing.
				if (thumbnails == null) thumbnails = new JSONObject();
				aObj.image = new CustomImage();
				// isNull is true for an absent key or a JSON null, so only the sizes present get a
				// URL; an item without thumbnails gets none.
				if (!thumbnails.isNull("default")) {
					aObj.image.smallURL = thumbnails.optJSONObject("default").optString("url");
				}
				if (!thumbnails.isNull("medium")) {
					aObj.image.mediumURL = thumbnails.optJSONObject("medium").optString("url");
				}
				if (!thumbnails.isNull("high")) {
					aObj.image.hdURL = thumbnails.optJSONObject("high").optString("url");
				}
				aObj.videoID = aObj.id;
			}
		}

		return aObj;
	}

	/**
	 * Keeps input order and drops entries that convertToObject rejects, so three items with one
	 * private video give a list of two; a null array gives an empty list, never null.
	 */
	public static List< VideoFeed > convertToArray(JSONArray aJSON) {
		List< VideoFeed > aObjs = new ArrayList< VideoFeed >();
		if (aJSON != null) {
			VideoFeed aObj = null;
			int nSize = aJSON.length();
			for (int nCount = 0; nCount < nSize; nCount++) {
				aObj = VideoFeed.convertToObject(aJSON.optJSONObject(nCount));
				if (aObj != null) {
					aObjs.add(aObj);
				}
			}
		}
		return aObjs;
	}

	public VideoFeed() {
		// empty
	}

	/**
	 * Must read in exactly the order writeToParcel writes: seven strings, the duration int, the
	 * image, then videoID.
	 */
	public VideoFeed(Parcel source) {
		id = source.readString();
		author = source.readString();
		content = source.readString();
		published = source.readString();
		title = source.readString();
		detail = source.readString();
		updated = source.readString();
		duration = source.readInt();
		image = source.readParcelable(CustomImage.class.getClassLoader());
		videoID = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(author);
		dest.writeString(content);
		dest.writeString(published);
		dest.writeString(title);
		dest.writeString(detail);
		dest.writeString(updated);
		dest.writeInt(duration);
		// The image is written as a nested Parcelable, which the Parcel constructor reads back
		// with CustomImage's class loader.
		dest.writeParcelable(image, flags);
		dest.writeString(videoID);
	}

	public static final Parcelable.Creator<VideoFeed> CREATOR = new Parcelable.Creator<VideoFeed>() {
		@Override
		public VideoFeed createFromParcel(Parcel source) {
			return new VideoFeed(source);
		}

		@Override
		public VideoFeed[] newArray(int size) {
			return new VideoFeed[size];
		}
	};

	// Fetches a page of videos from the given URL
	public static void get(final Context context, String url, final OnResponseListener listener) {
		// Show progress spinner
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		}
		else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

		Log.i("TAG", "URL: " + url);
		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				// Hide progress spinner
				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				}
				else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				// These defaults cover a reply with no nextPageToken key: the token stays empty
				// and hasMore stays false.
				boolean hasMore = false;
				String nextPageToken = "";

				try {
					JSONObject rootObject = new JSONObject(responseString);

					// getJSONArray throws when items is absent or not an array, which sends the
					// reply to the parse-error branch instead of the success call.
					JSONArray responseObject = rootObject.getJSONArray("items");
					if (!rootObject.isNull("nextPageToken")) {
						nextPageToken = rootObject.optString("nextPageToken");
					}
					// hasMore follows the token alone: it is true only for a non-empty token, so a
					// caller can stop paging once it gets false.
					if (nextPageToken == null || nextPageToken.equals("")) {
						hasMore = false;
					}
					else {
						hasMore = true;
					}

					// Convert to object
					List< VideoFeed > aVideos = VideoFeed.convertToArray(responseObject);

					// Response the results
					if (listener != null) {
						listener.onGetListener(aVideos, hasMore, nextPageToken, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The context loads the error text here, so it must still be usable when the
					// reply arrives.
					ServerResponse aServerResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if (listener != null) {
						listener.onGetListener(null, false, "", aServerResponse);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Hide progress spinner
				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				}
				else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				// Network and HTTP failures are turned into a ServerResponse built from the
				// VolleyError.
				ServerResponse aServerResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, false, "", aServerResponse);
				}
			}
		});
		// With caching off, each call goes to the network instead of Volley's response cache.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}
}
