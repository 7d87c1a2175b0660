/*
 * Models one shipping address of the member and adds a new one on the shopping host. JSON from the
 * server is turned into objects one at a time or as a list, and the Parcelable methods let an
 * address travel in an Intent to the order confirmation. The add call goes through SessionRequest,
 * so it carries the member's session, and answers with the address as the server saved it.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shipping address of the logged-in member, passed to the order confirmation as a Parcelable.
 */
public class UserAddress implements Parcelable {
    public int id;
    public String uuid;
    public String name;
    public String email;
    public String telephone;
    public String address;

    /**
     * On success address is the saved address and error is null. On failure address is null.
     */
    public interface OnAddAddressListener {
        public void onEventListener(UserAddress address, ServerResponse error);
    }

    /**
     * Returns null for a null object.
     */
    public static UserAddress convertToObject(JSONObject object) {
        if (object == null) {
            return null;
        }

        UserAddress userAddress = new UserAddress();
        // Missing fields give 0 or an empty string, never null.
        userAddress.id = object.optInt("id");
        userAddress.uuid = object.optString("uuid");
        userAddress.name = object.optString("name");
        userAddress.email = object.optString("email");
        userAddress.telephone = object.optString("telephone");
        userAddress.address = object.optString("address");

        return userAddress;
    }

    /**
     * Never returns null. A null array gives an empty list.
     */
    public static List<UserAddress> convertToArray(JSONArray array) {
        List<UserAddress> addresses = new ArrayList<>();
        if (array != null) {
            for (int i = 0, ci = array.length(); i < ci; i++) {
                // Entries that are not JSON objects give null and are left out.
                UserAddress userAddress = UserAddress.convertToObject(array.optJSONObject(i));
                if (userAddress != null) addresses.add(userAddress);
            }
        }

        return addresses;
    }

    /**
     * Used by convertToObject, which fills the fields one by one.
     */
    public UserAddress() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; a field added to one must be
     * added at the same place in the other.
     */
    public UserAddress(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        name = in.readString();
        email = in.readString();
        telephone = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(address);
    }

    /**
     * Android finds this field by name to rebuild an address from a Parcel, for example in
     * getParcelableExtra.
     */
    public static final Parcelable.Creator<UserAddress> CREATOR = new Parcelable.Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel source) {
            return new UserAddress(source);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    /**
     * Saves a new shipping address for the logged-in member and returns it as the server stored
     * it. It goes to the shopping host with the session, as User's other address calls do.
     */
    public static void add(final Context context, String name, String email, String telephone, String address, final OnAddAddressListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("email", email);
        params.put("telephone", telephone);
        params.put("address", address);
        // Uses the session key when a member is logged in, as SessionRequest picks it.
        SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME_SHOPPING, "addAddress", params, new SessionRequest.OnReplyListener() {
            @Override
            public void onReply(JSONObject reply, ServerResponse error) {
                if (listener != null) {
                    // A success without a "data" object gives a null address together with a null
                    // error.
                    listener.onEventListener(reply != null ? convertToObject(reply.optJSONObject("data")) : null, error);
                }
            }
        });
    }
}
