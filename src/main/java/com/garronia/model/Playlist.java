/*
 * Models a video playlist parsed from the YouTube Data API response shape (id, snippet,
 * thumbnails) and passes it around as a Parcelable. get fetches a caller-supplied URL and reports
 * the parsed playlists with paging state taken from nextPageToken. getChannelByUsername queries
 * the channels endpoint to turn a username into a channel id. Both requests show and hide the
 * calling activity's progress indicator and report errors as a ServerResponse. published, updated,
 * content, author and totalVideo are carried through the Parcel but are not filled by
 * convertToObject.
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

public class Playlist implements Parcelable{
	public String id;
	public String published;
	public String updated;
	public String title;
	public String summary;
	public String content;
	public String author;
	public int totalVideo;
	public CustomImage image;

	public static Playlist convertToObject(JSONObject data){
		if(data==null){
			return null;
		}

		Playlist playlist = new Playlist();

		playlist.id = data.optString("id");
		JSONObject snippet = data.optJSONObject("snippet");
		// Substituting an empty object lets the following lookups run without null checks, and
		// title then becomes an empty string.
		if(snippet==null) snippet = new JSONObject();
		playlist.title = snippet.optString("title");

		// summary stays null, not an empty string, when description is missing or JSON null.
		if(!snippet.isNull("description")){
			playlist.summary = snippet.optString("description");
		}
		JSONObject thumbnails = snippet.optJSONObject("thumbnails");
		if(thumbnails==null) thumbnails = new JSONObject();
		// The three thumbnail sizes map to the small, medium and hd URLs. Each one stays unset
		// when that size, or snippet or thumbnails itself, is missing.
		playlist.image = new CustomImage();
		if(!thumbnails.isNull("default")){
			playlist.image.smallURL = thumbnails.optJSONObject("default").optString("url");
		}
		if(!thumbnails.isNull("medium")){
			playlist.image.mediumURL = thumbnails.optJSONObject("medium").optString("url");
		}
		if(!thumbnails.isNull("high")){
			playlist.image.hdURL = thumbnails.optJSONObject("high").optString("url");
		}

		return playlist;
	}
	/**
	 * A null array gives an empty list, and entries that are not objects are skipped.
	 */
	public static List<Playlist> convertToArray(JSONArray datas){
		List<Playlist> aPlaylist = new ArrayList<Playlist>();
		if(datas!=null){
			int max = datas.length();
			for(int i=0;i<max;i++){
				JSONObject data = datas.optJSONObject(i);
				Playlist playlist = convertToObject(data);
				if(playlist!=null){
					aPlaylist.add(playlist);
				}
			}
		}

		return aPlaylist;
	}

	/* Constructor */
	public Playlist(){

	}
	/**
	 * The read order must match writeToParcel exactly: seven strings, then totalVideo, then the
	 * image.
	 */
	public Playlist(Parcel source){
		id = source.readString();
		published = source.readString();
		updated = source.readString();
		title = source.readString();
		summary = source.readString();
		content = source.readString();
		author = source.readString();
		totalVideo = source.readInt();
		image = source.readParcelable(CustomImage.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(published);
		dest.writeString(updated);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeString(content);
		dest.writeString(author);
		dest.writeInt(totalVideo);
		dest.writeParcelable(image, flags);
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
		public Playlist createFromParcel(Parcel source) {
			return new Playlist(source);
		}

		public Playlist[] newArray(int size) {
			return new Playlist[size];
		}
	};

	/**
	 * The URL is used as given with a GET request and no body parameters. Callers pass the next
	 * page's token through the URL itself.
	 */
	public static void get(final Context context, String url, final OnResponseListener listener){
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
					String nextPageToken = "";
					boolean hasMore = false;
					JSONObject result = new JSONObject(response);
					// getJSONArray throws when "items" is missing or is not an array. That sends
					// the response down the parse-error path instead of returning an empty list.
					JSONArray entries = result.getJSONArray("items");
					List<Playlist> playlists = convertToArray(entries);
					if(!result.isNull("nextPageToken")){
						nextPageToken = result.optString("nextPageToken");
					}
					// hasMore is true only for a non-empty token. For example, a final page
					// without nextPageToken gives hasMore false and the token "".
					if(nextPageToken!=null && !nextPageToken.equals("")){
						hasMore = true;
					}
					if(listener!=null) listener.onGetListener(playlists, hasMore, nextPageToken, null);
				} catch (JSONException e) {
					e.printStackTrace();
					ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
					// Every failure path reports a null list, hasMore false and an empty token.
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
				ServerResponse serverResponse = new ServerResponse(context, error);
				if(listener!=null) listener.onGetListener(null, false, "", serverResponse);
			}
		});
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	public static void getChannelByUsername(final Context context, String username, final OnResponseChannelIDListener listener){
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity)context).showProgress(true);
		}
		else if(context instanceof AbstractActivity){
			((AbstractActivity)context).showProgress(true);
		}

		MyApplication application = (MyApplication)context.getApplicationContext();
		// part=id asks the API for only the id in each returned channel item.
		String url = String.format("%s/youtube/v3/channels?key=%s&forUsername=%s&part=id", application.YOUTUBE_API_HOSTNAME, application.YOUTUBE_DEVELOPER_KEY, username);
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
					JSONObject responseObj = new JSONObject(response);
					
					// A totalResults of 0 reports an empty channel id with no error. Otherwise the
					// id of the first item is used, even when several match.
					int totalResults = responseObj.optJSONObject("pageInfo").optInt("totalResults");
					if(totalResults==0){
						listener.onGetListener("", null);
					}
					else{
						JSONArray items = responseObj.optJSONArray("items");
						String channelID = items.optJSONObject(0).optString("id");
						listener.onGetListener(channelID, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure passes an empty id with the error, whereas the network-error
					// path below passes a null id.
					listener.onGetListener("", new ServerResponse(context.getString(R.string.json_parse_error)));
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
	public interface OnResponseListener{
		public void onGetListener(List<Playlist> aPlaylists, boolean hasMore, String nextPageToken, ServerResponse serverResponse);
	}
	public interface OnResponseChannelIDListener{
		public void onGetListener(String channelID, ServerResponse serverResponse);
	}
}
