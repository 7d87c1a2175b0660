/*
 * Models an information category parsed from server JSON and passed between Android components as
 * a Parcelable. It has no gallery field. convertToObject maps one JSONObject to a category, and
 * convertToArray maps each object element of a JSONArray. The Parcel constructor and writeToParcel
 * mirror each other's field order. The static get, getByIDs and getByID methods share one flow:
 * they build a URL from MyApplication's hostname, key and token, toggle the activity's progress
 * indicator, queue a Volley request, and hand the listener either categories or a ServerResponse.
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

public class InformationCategory implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String detail;
	public CustomImage image;

	public int item;
	public int shop;
	public int fit_image;

	/**
	 * Returns null only for null input. Absent numeric keys become 0 and absent strings become
	 * empty, and image is set only when "image" is a JSON object.
	 */
	public static InformationCategory convertToObject(JSONObject data) {

		InformationCategory category = null;

		if (data != null) {
			category = new InformationCategory();

			category.id = data.optInt("id");
			category.uuid = data.optString("uuid");
			category.name = data.optString("name");
			category.detail = data.optString("detail");
			JSONObject image = data.optJSONObject("image");
			if (image != null) {
				category.image = CustomImage.convertToObject(image);
			}
			category.item = data.optInt("item");
			category.shop = data.optInt("shop");
			category.fit_image = data.optInt("fit_image", 0);
		}

		return category;
	}

	/**
	 * Always returns a list, which is empty for null input. Non-object elements are skipped
	 * because they convert to null.
	 */
	public static List<InformationCategory> convertToArray(JSONArray datas) {

		List<InformationCategory> categories = new ArrayList<InformationCategory>();

		if (datas != null) {

			InformationCategory category;

			for (int i = 0, max = datas.length(); i < max; i++) {
				category = convertToObject(datas.optJSONObject(i));

				if (category != null) {
					categories.add(category);
				}
			}
		}

		return categories;
	}

	public InformationCategory() {
	}

	/**
	 * Must read fields in the same order writeToParcel writes them, including the nullable image
	 * read through readParcelable.
	 */
	public InformationCategory(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.item = source.readInt();
		this.shop = source.readInt();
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
		dest.writeParcelable(this.image, flags);
		dest.writeInt(this.item);
		dest.writeInt(this.shop);
		dest.writeInt(this.fit_image);

	}

	/**
	 * Rebuilds categories from a Parcel by calling the Parcel constructor.
	 */
	public static final Parcelable.Creator<InformationCategory> CREATOR = new Parcelable.Creator<InformationCategory>() {

		@Override
		public InformationCategory createFromParcel(Parcel source) {
			return new InformationCategory(source);
		}

		@Override
		public InformationCategory[] newArray(int size) {
			return new InformationCategory[size];
		}
	};

	/**
	 * Exactly one argument is non-null in each call: the category list on success, or the
	 * ServerResponse on any failure.
	 */
	public interface OnResponseListener {
		void onGetListener(List<InformationCategory> aCategories, ServerResponse response);
	}

	/**
	 * Fetches all categories. It uses GET with no form parameters, so unlike the other methods
	 * there is no getParams override.
	 */
	public static void get(final Context context, final OnResponseListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/infoCategory/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

		// A progress indicator is shown only for the two activity base types. Both callbacks hide
		// it before notifying the listener.
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(true);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(true);
		}

		StringRequest sr = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				if (context instanceof AbstractFragmentActivity) {
					((AbstractFragmentActivity) context).showProgress(false);
				} else if (context instanceof AbstractActivity) {
					((AbstractActivity) context).showProgress(false);
				}

				try {
					JSONObject cmd = new JSONObject(response);
					// Status 0, including a missing status, is treated as a failure, and the whole
					// JSON object is passed to ServerResponse.
					if (cmd.optInt("status") == 0) {
						ServerResponse serverResponse = new ServerResponse(cmd);
						if (listener != null) {
							listener.onGetListener(null, serverResponse);
						}
					} else {

						// A missing or non-array "data" gives an empty list, not null.
						List<InformationCategory> aCategories = InformationCategory.convertToArray(cmd.optJSONArray("data"));

						if (listener != null) {
							listener.onGetListener(aCategories, null);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					// A malformed response body is reported with the app's parse-error string
					// instead of throwing to Volley.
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

				// Network and HTTP errors are wrapped along with the context.
				ServerResponse serverResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, serverResponse);
				}

			}
		});

		// Caching is turned off so each call reaches the server.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);

	}

	/**
	 * Fetches the categories matching several IDs and reports them through the same list listener
	 * as get. ids must not be null, because getParams reads its length when Volley builds the
	 * body.
	 */
	public static void getByIDs(final Context context, final String[] ids, final OnResponseListener listener) {

        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        String url = String.format("%s/infoCategoryByIDs/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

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

                        List<InformationCategory> aCategories = InformationCategory.convertToArray(cmd.optJSONArray("data"));

                        if (listener != null) {
                            listener.onGetListener(aCategories, null);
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

                // This error path uses only the error's message, unlike get and getByID, which
                // also pass the context.
                ServerResponse serverResponse = new ServerResponse(error.getMessage());
                if (listener != null) {
                    listener.onGetListener(null, serverResponse);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

				// Each ID becomes an indexed form key, so {"7", "9"} is sent as ids[0]=7 and
				// ids[1]=9. An empty array sends no parameters.
				for (int i = 0, maxID = ids.length; i < maxID; i++) {
                    params.put("ids[" + i + "]", ids[i]);
                }

                return params;
            }
        };

        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);

    }

	public interface OnResponseGetInfoListener {
		void onGetListener(InformationCategory category, ServerResponse response);
	}

	/**
	 * Fetches one category. categoryID is posted as the "category" form field, and the result
	 * arrives through the single-category listener.
	 */
	public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/infoCategoryByUUID/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);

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
						// The category is null when "data" is absent or not an object, so a
						// success status can reach the listener as (null, null).
						InformationCategory category = InformationCategory.convertToObject(cmd.optJSONObject("data"));
						if (listener != null) {
							listener.onGetListener(category, null);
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

				// Failures are wrapped together with the context, the same as in get.
				ServerResponse serverResponse = new ServerResponse(context, error);
				if (listener != null) {
					listener.onGetListener(null, serverResponse);
				}

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("category", categoryID);
				return params;
			}
		};

		// Caching is turned off here as well, so a repeated lookup always reaches the server.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);

	}
}
