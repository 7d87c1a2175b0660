/*
 * Models a notification-history entry that is parsed from JSON, passed as a Parcelable, and loaded
 * one page at a time from the server. getHistory posts the page number to a URL built from the
 * application's hostname, key and token, shows and hides the calling activity's progress
 * indicator, and hands the listener either a parsed list or a ServerResponse error. It declares
 * int constants for kinds of item. The Parcel constructor and writeToParcel must keep the same
 * field order.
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

public class Notification implements Parcelable {
	public final static int TYPE_PRODUCT = 1;
	public final static int TYPE_NEWS = 2;
	public final static int TYPE_COUPON = 3;
	public final static int TYPE_INFORMATION = 4;
	public final static int TYPE_EBOOK = 5;
	public final static int TYPE_EVENT = 6;
	public final static int TYPE_GALLERY = 7;

	/**
	 * This code sits apart from the contiguous values 1 to 7 above.
	 */
	public final static int TYPE_ORDER_STATUS = 99;

	public int id;
	public String uuid;
	public String itemUUID;
	public int type;
	public int refID;
	public String message;
	public CustomImage image;

	public static Notification convertToObject(JSONObject data){
		if(data==null){
			return null;
		}

		Notification noti = new Notification();
		noti.id = data.optInt("id");
		noti.uuid = data.optString("uuid");
		noti.itemUUID = data.optString("item_uuid");
		noti.type = data.optInt("type");
		noti.refID = data.optInt("ref_id");
		noti.message = data.optString("message");
		JSONObject imageObj = data.optJSONObject("image");
		// Unlike News, this assigns the image with no null check. When "image" is missing, the
		// field gets whatever CustomImage.convertToObject returns for a null argument.
		noti.image = CustomImage.convertToObject(imageObj);

		return noti;
	}
	/**
	 * A null array gives an empty list, and entries that are not objects are dropped. The returned
	 * list is therefore never null and can be shorter than the input.
	 */
	public static List<Notification> convertToArray(JSONArray datas){
		List<Notification> notifications = new ArrayList<Notification>();
		if(datas==null){
			return notifications;
		}

		int max = datas.length();
		for(int i=0;i<max;i++){
			JSONObject data = datas.optJSONObject(i);
			Notification notification = convertToObject(data);
			if(notification!=null){
				notifications.add(notification);
			}
		}

		return notifications;
	}

	/* Constructor */
	public Notification(){

	}
	/**
	 * Reads fields in the same order that writeToParcel writes them: id, uuid, itemUUID, type,
	 * refID, message, image.
	 */
	public Notification(Parcel in){
		id = in.readInt();
		uuid = in.readString();
		itemUUID = in.readString();
		type = in.readInt();
		refID = in.readInt();
		message = in.readString();
		image = in.readParcelable(CustomImage.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(uuid);
		dest.writeString(itemUUID);
		dest.writeInt(type);
		dest.writeInt(refID);
		dest.writeString(message);
		dest.writeParcelable(image, flags);
	}
	public static final Parcelable.Creator<Notification> CREATOR
	    = new Parcelable.Creator<Notification>() {
		@Override
		public Notification createFromParcel(Parcel source) {
			return new Notification(source);
		}

		@Override
		public Notification[] newArray(int size) {
			return new Notification[size];
		}
	};

	public static void getHistory(final Context context, final int page, final OnResponseListener listener){
		MyApplication application = (MyApplication)context.getApplicationContext();
		// The result has the form hostname/getNotificationHistory/key/token, and the page goes in
		// the POST body.
		String url = String.format("%s/getNotificationHistory/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);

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
					// Status 0 is a failure and its details are carried in the ServerResponse; any
					// other status is parsed as a list under "data".
					if(status==0){
						ServerResponse serverResponse = new ServerResponse(responseObj);
						if(listener!=null) listener.onGetListener(null, serverResponse);
					}
					else{
						JSONArray datas = responseObj.optJSONArray("data");
						List<Notification> aNotifications = Notification.convertToArray(datas);
						if(listener!=null) listener.onGetListener(aNotifications, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors use the localized json_parse_error string.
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
				// Network and HTTP errors are wrapped from the VolleyError.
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
		// Caching is off, so repeated requests for the same page still reach the server.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	public interface OnResponseListener{
		public void onGetListener(List<Notification> aNotifications, ServerResponse serverResponse);
	}
}
