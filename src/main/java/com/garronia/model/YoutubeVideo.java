/*
 * Turns the API's video records into parcelable YoutubeVideo objects and fetches the whole list in
 * one request. get builds the request URL from the host, key and token held by MyApplication,
 * shows the activity's progress spinner and sends a non-cached GET through the shared request
 * queue. On reply it hides the spinner and either passes the server's error response or hands the
 * list from convertToArray to the listener; convertToArray calls convertToObject for each record.
 * The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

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

public class YoutubeVideo implements Parcelable {
	/**
	 * Called once per request: a list with a null response on success, an empty list with the
	 * server's ServerResponse when status is 0, or a null list with the error on parse or network
	 * failure.
	 */
	public interface OnResponseListener {
		public void onGetListener(List< YoutubeVideo > aLists, ServerResponse serverResponse);
	}

	public int id;
	public String uuid;
	public String name;
	public String detail;
	public String youtube_key;
	public String created;
	public int status;

	public int shop;
	public CustomImage image;

	/**
	 * Absent keys fall back to the opt* defaults, so a record without status gets 0. Only the
	 * image's hdURL is set, built from youtube_key on a fixed thumbnail host; the small and medium
	 * URLs stay unset.
	 */
	public static YoutubeVideo convertToObject(JSONObject objJSON) {
		YoutubeVideo aObj = null;
		if (objJSON != null) {
			aObj = new YoutubeVideo();
			aObj.id	= objJSON.optInt("id");
			aObj.uuid	= objJSON.optString("uuid");
			aObj.name	= objJSON.optString("name");
			aObj.detail	= objJSON.optString("detail");
			aObj.youtube_key	= objJSON.optString("youtube_key");
			aObj.created	= objJSON.optString("created");
			aObj.status	= objJSON.optInt("status");
			aObj.shop	= objJSON.optInt("shop");
			// Parse Image
			aObj.image	= new CustomImage();
			aObj.image.hdURL = "http://img.youtube.com/vi/" + aObj.youtube_key + "/hqdefault.jpg";
		}
		return aObj;
	}

	/**
	 * Only null entries are skipped, which optJSONObject returns for items that are not objects; a
	 * null array gives an empty list.
	 */
	public static List< YoutubeVideo > convertToArray(JSONArray aJSON) {
		List< YoutubeVideo > aObjs = new ArrayList< YoutubeVideo >();
		if (aJSON != null) {
			YoutubeVideo aObj = null;
			int nSize = aJSON.length();
			for (int nCount = 0; nCount < nSize; nCount++) {
				aObj = YoutubeVideo.convertToObject(aJSON.optJSONObject(nCount));
				if (aObj != null) {
					aObjs.add(aObj);
				}
			}
		}
		return aObjs;
	}

	public YoutubeVideo() {
		// empty
	}

	/**
	 * Field order mirrors writeToParcel: id, five strings, status, shop, then the nested
	 * CustomImage.
	 */
	public YoutubeVideo(Parcel source) {
		id = source.readInt();
		uuid = source.readString();
		name = source.readString();
		detail = source.readString();
		youtube_key = source.readString();
		created = source.readString();
		status = source.readInt();

		shop = source.readInt();
		image = source.readParcelable(CustomImage.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(uuid);
		dest.writeString(name);
		dest.writeString(detail);
		dest.writeString(youtube_key);
		dest.writeString(created);
		dest.writeInt(status);

		dest.writeInt(shop);
		dest.writeParcelable(image, flags);
	}

	public static final Parcelable.Creator<YoutubeVideo> CREATOR = new Parcelable.Creator<YoutubeVideo>() {
		@Override
		public YoutubeVideo createFromParcel(Parcel source) {
			return new YoutubeVideo(source);
		}

		@Override
		public YoutubeVideo[] newArray(int size) {
			return new YoutubeVideo[size];
		}
	};

	// Fetches the shop's video list from the API
	public static void get(final Context context, final OnResponseListener listener) {
		// The application context must be a MyApplication, or this cast throws ClassCastException;
		// its API_HOSTNAME, API_KEY and API_TOKEN fill the three %s slots of the path.
		MyApplication myApplication = (MyApplication) context.getApplicationContext();

		String url = String.format("%s/getVideo/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

		// Show progress spinner
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		}
		else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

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

				try {
					JSONObject responseObject = new JSONObject(responseString);
					// A status of 0, which includes a reply with no status key at all, counts as a
					// server-side failure; any other value is treated as success.
					int nStatus = responseObject.optInt("status");
					if (nStatus == 0) {
						ServerResponse aServerResponse = new ServerResponse(responseObject);
						// Response the results
						if (listener != null) {
							listener.onGetListener(new ArrayList< YoutubeVideo >(), aServerResponse);
						}
					}
					else {
						// optJSONArray gives null for a missing or non-array data field, and
						// convertToArray turns that into an empty list rather than an error.
						JSONArray aData = responseObject.optJSONArray("data");
						// Convert to object
						List< YoutubeVideo > aVideos = YoutubeVideo.convertToArray(aData);
						// Response the results
						if (listener != null) {
							listener.onGetListener(aVideos, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only the JSONObject constructor can throw in this try block, so this branch
					// covers a reply body that is not a JSON object.
					ServerResponse aServerResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if (listener != null) {
						listener.onGetListener(null, aServerResponse);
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

				ServerResponse aServerResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, aServerResponse);
				}
			}
		});
		// With caching off, each call fetches a fresh list instead of using Volley's response
		// cache.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}
}
