/*
 * Models a news item that is parsed from server JSON, passed between Android components as a
 * Parcelable, and fetched over Volley. convertToObject builds one item and convertToArray builds a
 * list; get loads one page of items and getByID loads one item. Each fetch posts to a URL built
 * from the application's hostname, key and token, toggles the calling activity's progress
 * indicator, and reports through one listener call that passes null for the data whenever it
 * passes a ServerResponse. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class News implements Parcelable{
	public int id;
	public String uuid;
	public String name;
	public String detail;
	public CustomImage image;
	public String create;
	public int shop;
	public int fit_image;
	public List<GalleryImage> galleries;

	/**
	 * Missing keys become 0 or an empty string through optInt and optString, and a null input
	 * returns null. The image is parsed only when "image" holds a JSON object.
	 */
	public static News convertToObject(JSONObject data){
		if(data==null){
			return null;
		}

		News anNews = new News();
		anNews.id = data.optInt("id");
		anNews.uuid = data.optString("uuid");
		anNews.name = data.optString("name");
		anNews.detail = data.optString("detail");

		JSONObject imageObj = data.optJSONObject("image");
		if(imageObj!=null){
			anNews.image = CustomImage.convertToObject(imageObj);
		}

		anNews.create = data.optString("create");
		anNews.shop = data.optInt("shop");
		anNews.fit_image = data.optInt("fit_image", 0);

		anNews.galleries = GalleryImage.convertToArray(data.optJSONArray("gallery"));
		// When there is a main image, it is inserted at index 0 ahead of the "gallery" entries.
		// For example, two gallery entries plus an image give a list of three with the image
		// first.
		if(anNews.image!=null){
			GalleryImage gallery = new GalleryImage(); /* Add the first galleries with the main picture */
			gallery.image = anNews.image;
			anNews.galleries.add(0, gallery);
		}

		return anNews;
	}
	/**
	 * An array entry that is not an object makes optJSONObject return null, so convertToObject
	 * returns null and the entry is skipped. The result can therefore be shorter than the array,
	 * and a null array gives an empty list.
	 */
	public static List<News> convertToArray(JSONArray datas){
		List<News> aNews = new ArrayList<News>();
		if(datas!=null){
			int max = datas.length();

			for(int i=0;i<max;i++){
				JSONObject data = datas.optJSONObject(i);
				News anews = convertToObject(data);
				if(anews!=null){
					aNews.add(anews);
				}
			}
		}

		return aNews;
	}

	/* Constructor */
	public News(){

	}
	/**
	 * This must mirror the write order in writeToParcel, or every field after the first mismatch
	 * is read from the wrong bytes. galleries is created here because readTypedList fills an
	 * existing list.
	 */
	public News(Parcel source) {
		id = source.readInt();
		uuid = source.readString();
		name = source.readString();
		detail = source.readString();
		image = source.readParcelable(CustomImage.class.getClassLoader());
		create = source.readString();
		shop = source.readInt();
		fit_image = source.readInt();
		galleries = new ArrayList<GalleryImage>();
		source.readTypedList(galleries, GalleryImage.CREATOR);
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
		dest.writeParcelable(image, flags);
		dest.writeString(create);
		dest.writeInt(shop);
		dest.writeInt(fit_image);
		dest.writeTypedList(galleries);
	}

	public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
		@Override
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};

	public static void get(final Context context, final int page, final OnResponseListener listener){
		MyApplication application = (MyApplication)context.getApplicationContext();
		// The result has the form hostname/news/key/token. The page number is sent in the POST
		// body by getParams, not in the URL.
		String url = String.format("%s/news/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
		// The progress indicator is shown only for these two activity types. Both callbacks hide
		// it with the same check before handling the result.
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity)context).showProgress(true);
		}
		else if(context instanceof AbstractActivity){
			((AbstractActivity)context).showProgress(true);
		}
		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}

				try {
					JSONObject responseObj = new JSONObject(response);
					int status = responseObj.optInt("status");
					// A status of 0 is treated as a server-side failure, and the whole response
					// object goes into the ServerResponse. Any other value, including a missing
					// key, is read as success.
					if(status==0){
						ServerResponse serverResponse = new ServerResponse(responseObj);
						if(listener!=null) listener.onGetListener(null, serverResponse);
					}
					else{
						// A missing or non-array "data" value reaches convertToArray as null and
						// yields an empty list rather than null.
						JSONArray datas = responseObj.optJSONArray("data");
						List<News> aNews = convertToArray(datas);
						if(listener!=null) listener.onGetListener(aNews, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not valid JSON is reported with the localized parse-error
					// string instead of the server's message.
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if(listener!=null) listener.onGetListener(null, serverResponse);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}
				// Network and HTTP failures end here, and the VolleyError is wrapped together with
				// the context.
				ServerResponse serverResponse = new ServerResponse(context, error);
				if(listener!=null) listener.onGetListener(null, serverResponse);

			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("page", String.valueOf(page));
				return params;
			}
		};
		// With caching turned off, each call goes back to the server, so paging always reflects
		// current data.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}
	public interface OnResponseListener{
		public void onGetListener(List<News> aNews, ServerResponse serverResponse);
	}

	/**
	 * Works the same way as get, but sends the news argument as the "news" POST parameter and
	 * expects "data" to hold a single object.
	 */
	public static void getByID(final Context context, final String news, final OnResponseGetInfoListener listener){
		MyApplication application = (MyApplication)context.getApplicationContext();
		String url = String.format("%s/newsByID/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity)context).showProgress(true);
		}
		else if(context instanceof AbstractActivity){
			((AbstractActivity)context).showProgress(true);
		}
		StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}

				try {
					JSONObject responseObj = new JSONObject(response);
					int status = responseObj.optInt("status");
					if(status==0){
						ServerResponse serverResponse = new ServerResponse(responseObj);
						if(listener!=null) listener.onGetListener(null, serverResponse);
					}
					else{
						JSONObject data = responseObj.optJSONObject("data");
						// When "data" is missing, convertToObject returns null, so the listener
						// can receive a null News together with a null ServerResponse.
						News anNews = convertToObject(data);
						if(listener!=null) listener.onGetListener(anNews, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if(listener!=null) listener.onGetListener(null, serverResponse);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}
				ServerResponse serverResponse = new ServerResponse(context, error);
				if(listener!=null) listener.onGetListener(null, serverResponse);

			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("news", news);
				return params;
			}
		};
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}
	public interface OnResponseGetInfoListener{
		public void onGetListener(News anNews, ServerResponse serverResponse);
	}
}
