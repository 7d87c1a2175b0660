/*
 * Talks to the Instagram API through Volley. get fetches one page of recent media, and
 * searchUserID maps an account name to a user id; each answers through its own listener interface.
 * Parsing goes from the response string to a JSONObject, then to convertToArray, then to
 * convertToObject for each post. Both requests show the host activity's progress indicator before
 * sending and hide it in every callback. Both go onto MyApplication's shared queue with caching
 * off, and paging works by handing each reply's next_url back into get.
 */
package com.garronia.model;

import android.content.Context;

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

/**
 * One post of an account's recent media from the Instagram API. The three image sizes map to the
 * small, medium and hd URLs; created_time is in seconds since the epoch.
 */
public class Instagram {
	/**
	 * fullname and profile_picture come from the "user" object; both stay null when it is absent.
	 */
	public String fullname;
	public String profile_picture;
	public String caption;
	public String created_time;
	public int like_count;
	public CustomImage image;

	public static Instagram convertToObject(JSONObject data){
		if(data==null){
			return null;
		}

		Instagram instagram = new Instagram();
		// Follows the API layout: the author sits under "user" and the like count under "likes".
		JSONObject user = data.optJSONObject("user");
		if(user!=null){
			instagram.fullname = user.optString("full_name");
			instagram.profile_picture = user.optString("profile_picture");
		}
		// caption is a JSON null on a post without one; the text stays null then.
		JSONObject caption = data.optJSONObject("caption");
		if(caption!=null){
			instagram.caption = caption.optString("text");
		}
		// A missing created_time becomes "0"; a numeric value is kept in its string form, so
		// 1400000000 becomes "1400000000".
		instagram.created_time = data.optString("created_time", "0");
		JSONObject likes = data.optJSONObject("likes");
		if(likes!=null){
			instagram.like_count = likes.optInt("count");
		}
		JSONObject images = data.optJSONObject("images");
		if(images!=null){
			// The CustomImage is created whenever "images" is an object, even if none of the three
			// sizes is present; in that case its URLs keep their defaults.
			instagram.image = new CustomImage();
			// isNull is true both for a missing key and for a JSON null, so a size the post lacks
			// is skipped.
			if(!images.isNull("thumbnail")){
				instagram.image.smallURL = images.optJSONObject("thumbnail").optString("url");
			}
			if(!images.isNull("low_resolution")){
				instagram.image.mediumURL = images.optJSONObject("low_resolution").optString("url");
			}
			if(!images.isNull("standard_resolution")){
				instagram.image.hdURL = images.optJSONObject("standard_resolution").optString("url");
			}
		}

		return instagram;
	}
	/**
	 * Posts that are not JSON objects are skipped, and a null array gives an empty list.
	 */
	public static List<Instagram> convertToArray(JSONArray datas){
		List<Instagram> aInstagrams = new ArrayList<Instagram>();
		if(datas!=null){
			int max = datas.length();
			for(int i=0;i<max;i++){
				Instagram instagram = convertToObject(datas.optJSONObject(i));
				if(instagram!=null){
					aInstagrams.add(instagram);
				}
			}
		}

		return aInstagrams;
	}

	/**
	 * url is used as given: the first page's address, then the next_url of the page before.
	 */
	public static void get(final Context context, String url, final onResponseListener listener){
		// The progress indicator is shown only when the context is one of the two activity base
		// classes; any other Context just sends the request.
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity)context).showProgress(true);
		}
		else if(context instanceof AbstractActivity){
			((AbstractActivity)context).showProgress(true);
		}
		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}

				try {
					// An empty nextURL stands for "no further page".
					String nextURL = "";
					JSONObject result = new JSONObject(response);
					// getJSONArray throws when "data" is absent, which leads to the parse-error
					// callback rather than an empty list.
					List<Instagram> instagrams = convertToArray(result.getJSONArray("data"));
					JSONObject pagination = result.optJSONObject("pagination");
					// For {"pagination":{"next_url":"U"}} the listener gets has_more true and
					// next_url "U"; with no pagination object or a null next_url it gets false and
					// "".
					if(pagination!=null && !pagination.isNull("next_url")){
						nextURL = pagination.optString("next_url");
					}
					// The last page has no next_url, which ends the paging.
					if(listener!=null) listener.onGetListener(instagrams, !nextURL.equals(""), nextURL, null);
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON gives the listener a null list, has_more false and an empty
					// url, the same shape as a network failure.
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if(listener!=null) listener.onGetListener(null, false, "", serverResponse);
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
				// The ServerResponse is built from the VolleyError together with the context.
				ServerResponse serverResponse = new ServerResponse(context, error);
				if(listener!=null) listener.onGetListener(null, false, "", serverResponse);
			}
		});
		// Caching is off, so asking for the same page again is not answered from Volley's cache.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	/**
	 * Looks the account name up and reports the id of the user whose username is that name. When
	 * no user has it, the listener gets an error, so the caller does not search again and again.
	 */
	public static void searchUserID(final Context context, final String account, final OnResponseUserIDListener listener){
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity)context).showProgress(true);
		}
		else if(context instanceof AbstractActivity){
			((AbstractActivity)context).showProgress(true);
		}

		MyApplication application = (MyApplication)context.getApplicationContext();
		// The query url joins the API hostname, the account name and the client id held by
		// MyApplication.
		String url = String.format("%s/v1/users/search?q=%s&client_id=%s", application.INSTAGRAM_API_HOSTNAME, account, application.INSTAGRAM_API_CLIENT_ID);
		StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity)context).showProgress(false);
				}
				else if(context instanceof AbstractActivity){
					((AbstractActivity)context).showProgress(false);
				}

				// userID stays empty when no returned user matches.
				String userID = "";
				try {
					JSONArray users = new JSONObject(response).getJSONArray("data");
					for(int i=0, max=users.length();i<max;i++){
						JSONObject user = users.optJSONObject(i);
						// The match ignores case, and the first matching user wins.
						if(user!=null && user.optString("username").equalsIgnoreCase(account)){
							userID = user.optString("id");
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					if(listener!=null) listener.onGetListener(null, serverResponse);
					// Returning here keeps the not-found branch below from calling the listener a
					// second time.
					return;
				}

				// For account "shop" and data [{"username":"Shop","id":"42"}] the listener gets
				// "42"; for an empty data array it gets the not-found error.
				if(userID.equals("")){
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.instagram_user_not_found));
					if(listener!=null) listener.onGetListener(null, serverResponse);
				}
				else{
					if(listener!=null) listener.onGetListener(userID, null);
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
		});
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	public interface onResponseListener{
		/**
		 * has_more is true exactly when next_url is non-empty; on any error, instagrams is null
		 * and has_more is false.
		 */
		public void onGetListener(List<Instagram> instagrams, boolean has_more, String next_url, ServerResponse error);
	}
	public interface OnResponseUserIDListener{
		/**
		 * userID is non-null only when error is null.
		 */
		public void onGetListener(String userID, ServerResponse error);
	}
}
