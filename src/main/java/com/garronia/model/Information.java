/*
 * Models an information entry received as JSON from the server and carries it between Android
 * components as a Parcelable. convertToObject builds one entry from a JSONObject and puts the
 * cover image at the front of the gallery list, and convertToArray applies it to each element of a
 * JSONArray. The Parcel constructor and writeToParcel must keep the same field order. The static
 * get, getByID and search methods each build a URL from MyApplication's hostname, key and token,
 * switch on the hosting activity's progress indicator, and send the request through the
 * application's Volley queue. When a reply or error arrives they switch the indicator off and call
 * the listener with either parsed data or a ServerResponse, with the other argument null.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Information implements Parcelable{

	public int id;
	public String uuid;
	public String name;
	public String detail;
	public CustomImage image;
	public int category;
	public int fit_image;

	public List<GalleryImage> galleries;

	/**
	 * Returns null only when data itself is null. Missing keys fall back to optInt's 0 and
	 * optString's empty string, so a partial object still produces an entry.
	 */
	public static Information convertToObject(JSONObject data) {

		Information information = null;

		if (data != null) {
			information = new Information();

			information.id = data.optInt("id");
			information.uuid = data.optString("uuid");
			information.name = data.optString("name");
			information.detail = data.optString("detail");
			// image stays null when the "image" key is absent or is not a JSON object, and in that
			// case no cover is added to the gallery below.
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				information.image = CustomImage.convertToObject(image);
			}
			information.category = data.optInt("category");
			information.fit_image = data.optInt("fit_image", 0);

			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// gives an empty list rather than a null field.
			if (!data.isNull("gallery")) {
				information.galleries = GalleryImage.convertToArray(data.optJSONArray("gallery"));
			} else {
				information.galleries = new ArrayList<GalleryImage>();
			}
			// The cover must be added after galleries is assigned. For example, an object with an
			// image and a two-item "gallery" yields three gallery items, with the cover at index
			// 0.
			if (information.image != null) {
				GalleryImage coverImage = new GalleryImage();
				coverImage.image = information.image;
                information.galleries.add(0, coverImage);
            }
		}

		return information;
	}

	/**
	 * Never returns null, because a null array gives an empty list. Elements that are not objects
	 * are dropped: optJSONObject returns null, so convertToObject returns null, and [{...}, 5,
	 * {...}] yields two entries.
	 */
	public static List<Information> convertToArray(JSONArray datas) {

		List<Information> informations = new ArrayList<Information>();

		if (datas != null) {

			Information information;

			for (int i = 0, max = datas.length(); i < max; i++) {
				information = convertToObject(datas.optJSONObject(i));

				if (information != null) {
					informations.add(information);
				}
			}
		}

		return informations;
	}

	public Information() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one method without
	 * the other corrupts unparcelling. The cover added by convertToObject is already part of the
	 * parcelled galleries, so it is not inserted a second time here.
	 */
	public Information(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.category = source.readInt();
		this.fit_image = source.readInt();

		// readTypedList fills an existing list, so a fresh list has to be created before the call.
		this.galleries = new ArrayList<GalleryImage>();
		source.readTypedList(this.galleries, GalleryImage.CREATOR);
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
		// Paired with readParcelable in the Parcel constructor, so a null image survives the round
		// trip as null.
		dest.writeParcelable(this.image, flags);
		dest.writeInt(this.category);
		dest.writeInt(this.fit_image);

		dest.writeTypedList(this.galleries);
	}

	/**
	 * Used by Android to rebuild entries from a Parcel. It delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Information> CREATOR = new Parcelable.Creator<Information>() {

		@Override
		public Information createFromParcel(Parcel source) {
			return new Information(source);
		}

		@Override
		public Information[] newArray(int size) {
			return new Information[size];
		}
	};

	/**
	 * Each call supplies exactly one non-null argument: the parsed list on success, or a
	 * ServerResponse describing the failure.
	 */
	public interface OnResponseListener {
		void onGetListener(List<Information> aInformation, ServerResponse response);
	}

	/**
	 * Loads one page of entries for a category. The category and page number are sent as POST form
	 * fields, and the result arrives asynchronously through listener.
	 */
	public static void get(final Context context, final String category, final int page, final OnResponseListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/information/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

		// Only these two activity base types get a progress indicator. Any other context skips it,
		// and both callbacks below undo the indicator in the same way.
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

		StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				try {
					JSONObject cmd = new JSONObject(response);
					// A status of 0, or a missing status because optInt defaults to 0, is treated
					// as a server-side failure. Any other value is taken as success and "data" is
					// read.
					if (cmd.optInt("status") == 0) {
						ServerResponse serverResponse = new ServerResponse(cmd);
						if (listener != null) {
							listener.onGetListener(null, serverResponse);
						}
					} else {

						// A missing or non-array "data" gives an empty list, not null.
						List<Information> aInformation = Information.convertToArray(cmd.optJSONArray("data"));

						if (listener != null) {
							listener.onGetListener(aInformation, null);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					// An unparsable response body is reported to the listener as a ServerResponse
					// carrying the app's parse-error string.
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if (listener != null) {
						listener.onGetListener(null, serverResponse);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				// Network and HTTP failures are wrapped together with the context, which keeps
				// failure reporting consistent with the JSON error path.
				ServerResponse serverResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, serverResponse);
				}

			}
		}) {
			// Supplies the POST form body. The page is sent as its decimal string, so page 3 is
			// sent as "3".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(page));
				params.put("category", category);
				return params;
			}
		};

		// Caching is turned off, so every call reaches the server.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);

	}

	public interface OnResponseGetInfoListener {
		void onGetListener(Information information, ServerResponse response);
	}

	/**
	 * Fetches a single entry. The string is posted as the "information" form field.
	 */
	public static void getByID(final Context context, final String information, final OnResponseGetInfoListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/informationByID/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

		StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				try {
					JSONObject cmd = new JSONObject(response);
					if (cmd.optInt("status") == 0) {
                        ServerResponse serverResponse = new ServerResponse(cmd);
                        if (listener != null) {
                            listener.onGetListener(null, serverResponse);
                        }
					} else {
						// convertToObject returns null when "data" is missing or not an object, so
						// a successful status can still reach the listener as (null, null).
						Information information = Information.convertToObject(cmd.optJSONObject("data"));
                        if (listener != null) {
                            listener.onGetListener(information, null);
                        }
					}

				} catch (JSONException e) {
					e.printStackTrace();

					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if (listener != null) {
						listener.onGetListener(null, serverResponse);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

                // Unlike get and search, this error path builds the ServerResponse from the error
                // message alone, without the context.
                ServerResponse serverResponse = new ServerResponse(error.getMessage());
				if (listener != null) {
					listener.onGetListener(null, serverResponse);
				}

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("information", information);
				return params;
			}
		};

		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);

	}


	/**
	 * Follows the same request and callback flow as get, but posts the search text and page to the
	 * searchInfo path.
	 */
	public static void search(final Context context, final String searchMessage, final int page, final OnResponseListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/searchInfo/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

		StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				try {
					JSONObject cmd = new JSONObject(response);
					if (cmd.optInt("status") == 0) {
						ServerResponse serverResponse = new ServerResponse(cmd);
						if (listener != null) {
							listener.onGetListener(null, serverResponse);
						}
					} else {

						// As in get, a missing "data" array produces an empty result list.
						List<Information> aInfo = Information.convertToArray(cmd.optJSONArray("data"));

						if (listener != null) {
							listener.onGetListener(aInfo, null);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if (listener != null) {
						listener.onGetListener(null, serverResponse);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				ServerResponse serverResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, serverResponse);
				}

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(page));
				params.put("search", searchMessage);
				return params;
			}
		};

		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);

	}

}
