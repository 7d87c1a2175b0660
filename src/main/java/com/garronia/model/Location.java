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

/**
 * One of the shop's locations, shown as a map marker and on the detail screen. latitude and
 * longitude are kept as strings; numbers in the JSON become their string form.
 */
public class Location implements Parcelable {

    public int id;
    public String uuid;
    public String name;
    public String detail;
    public CustomImage image;
    public String address;
    public String telephone;
    public String latitude;
    public String longitude;

    public Location() {}

    /**
     * Returns null only for a null input. image stays null unless "image" is a JSON object.
     */
    public static Location convertToObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        Location aLocation = new Location();
        aLocation.id = data.optInt("id");
        aLocation.uuid = data.optString("uuid");
        aLocation.name = data.optString("name");
        aLocation.detail = data.optString("detail");

        JSONObject oImage = data.optJSONObject("image");
        if (oImage != null) {
            aLocation.image = CustomImage.convertToObject(oImage);
        }

        aLocation.address = data.optString("address");
        aLocation.telephone = data.optString("telephone");
        aLocation.latitude = data.optString("latitude");
        aLocation.longitude = data.optString("longitude");
        return aLocation;
    }

    /**
     * Never returns null; a null array yields an empty list.
     */
    public static List<Location> convertToArray(JSONArray datas) {
        List<Location> aLocations = new ArrayList<>();
        if (datas == null) {
            return aLocations;
        }

        for (int i = 0, max = datas.length(); i < max; i++) {
            Location aLocation = convertToObject(datas.optJSONObject(i));
            if (aLocation != null) {
                aLocations.add(aLocation);
            }
        }
        return aLocations;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    /**
     * The read order must match writeToParcel exactly.
     */
    public Location(Parcel source) {
        this.id = source.readInt();
        this.uuid = source.readString();
        this.name = source.readString();
        this.detail = source.readString();
        this.image = source.readParcelable(CustomImage.class.getClassLoader());
        this.address = source.readString();
        this.telephone = source.readString();
        this.latitude = source.readString();
        this.longitude = source.readString();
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
        dest.writeString(this.address);
        dest.writeString(this.telephone);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
    }

    /**
     * Fetches all of the shop's locations with GET. A non-null listener is called exactly once.
     */
    public static void get(final Context context, final OnResponseListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/getLocation/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        StringRequest sr = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showProgress(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity)context).showProgress(false);
                        }

                        try {
                            JSONObject jResponse = new JSONObject(response);
                            if (jResponse.optInt("status") == 0) {
                                ServerResponse serverResponse = new ServerResponse(jResponse);
                                if (onResponseListener != null) {
                                    onResponseListener.onGetListener(null, serverResponse);
                                }
                                return;
                            }
                            List<Location> aLocations = Location.convertToArray(jResponse.optJSONArray("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aLocations, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(null, serverResponse);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (context instanceof AbstractFragmentActivity) {
                            ((AbstractFragmentActivity) context).showProgress(false);
                        } else if (context instanceof AbstractActivity) {
                            ((AbstractActivity)context).showProgress(false);
                        }
                        ServerResponse serverResponse = new ServerResponse(context, error);
                        if (onResponseListener != null) {
                            onResponseListener.onGetListener(null, serverResponse);
                        }
                    }
                }
        );
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /*** Interface ***/
    public interface OnResponseListener {
        /**
         * On success locations is non-null and serverResponse is null. On failure locations is
         * null and serverResponse describes the error.
         */
        void onGetListener(List<Location> locations, ServerResponse serverResponse);
    }
}
