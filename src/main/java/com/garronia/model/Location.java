/*
 * Parses shop locations from JSON, fetches them with a getLocation session request, and carries
 * single locations through a Parcel. get hands the reply's "data" array to convertToArray, which
 * calls convertToObject for each element. The Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
    /**
     * With {"latitude": 13.75}, latitude becomes "13.75"; a missing key gives "".
     */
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
            // Elements that are not JSON objects turn into null here and are dropped, so the list
            // can be shorter than the array.
            Location aLocation = convertToObject(datas.optJSONObject(i));
            if (aLocation != null) {
                aLocations.add(aLocation);
            }
        }
        return aLocations;
    }

    /**
     * Android uses CREATOR to rebuild a Location from a Parcel, for example from Intent extras; it
     * delegates to the Parcel constructor.
     */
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
        // CustomImage's class loader lets the nested image be rebuilt; an image written as null
        // comes back as null.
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
        // The image sits between detail and address in the Parcel stream, and the Parcel
        // constructor reads it from that same place.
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
        // The application context must be a MyApplication, which holds the hostname and API token.
        MyApplication app = (MyApplication)context.getApplicationContext();
        SessionRequest.send(context, Request.Method.GET, app.API_HOSTNAME, "getLocation", app.API_TOKEN, null, new SessionRequest.OnReplyListener() {
            @Override
            public void onReply(JSONObject reply, ServerResponse error) {
                if (onResponseListener != null) {
                    // Only a successful reply is read. A missing "data" array there gives an empty
                    // list rather than null, which keeps the listener's non-null success promise.
                    onResponseListener.onGetListener(error == null ? Location.convertToArray(reply.optJSONArray("data")) : null, error);
                }
            }
        });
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
