/*
 * Holds a shop's bank account record (bank name, branch, account name, number and image URL),
 * builds such records from server JSON, and fetches the shop's list from the server. get sends a
 * Volley GET whose URL carries API_KEY and API_TOKEN and shows and hides the progress indicator of
 * a known activity type around it. It then reports either a list or a ServerResponse through
 * OnResponseListener. Instances can be passed between Android components as Parcelables, so
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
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
import com.garronia.manager.LoginManagerUserPasswordActivity;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBank implements Parcelable {
    public String bank_name;
    /**
     * Filled from the JSON key "id"; imageURL below comes from "bank_image".
     */
    public int shopping_bank_id;
    public String uuid;
    public String branch;
    public String name;
    public String number;
    public int bank;
    public int shop;
    public String imageURL;

    /**
     * Success gives a non-null list, possibly empty, and null; failure gives null and a
     * ServerResponse.
     */
    public interface OnResponseListener {
        void onGetListener(List<ShoppingBank> objs, ServerResponse response);
    }

    /**
     * Returns null for null input; missing keys become 0 or "".
     */
    public static ShoppingBank convertToObject(JSONObject json) {
        ShoppingBank model = null;
        if (json != null) {
            model = new ShoppingBank();
            model.bank_name = json.optString("bank_name");
            model.shopping_bank_id = json.optInt("id");
            model.uuid = json.optString("uuid");
            model.branch = json.optString("branch");
            model.name = json.optString("name");
            model.number = json.optString("number");
            model.bank = json.optInt("bank");
            model.shop = json.optInt("shop");
            model.imageURL = json.optString("bank_image");
        }
        return model;
    }

    /**
     * Never returns null. Elements that are not objects are skipped, so the result can be shorter
     * than the array.
     */
    public static List<ShoppingBank> convertToArray(JSONArray json) {
        List<ShoppingBank> aModel = new ArrayList<ShoppingBank>();
        if (json != null) {
            int max = json.length();
            for (int i = 0; i < max; i++) {
                ShoppingBank model = ShoppingBank.convertToObject(json.optJSONObject(i));
                if (model != null)
                    aModel.add(model);
            }
        }
        return aModel;
    }

    /**
     * Unlike the Shop calls, this is a GET with no body, so the path carries everything: host,
     * then API_KEY, then API_TOKEN.
     */
    public static void get(final Context context, final OnResponseListener listener) {
        final MyApplication applicationContext = (MyApplication) context.getApplicationContext();
        String url = String.format("%s/getShoppingBank/%s/%s", applicationContext.API_HOSTNAME, applicationContext.API_KEY, applicationContext.API_TOKEN);
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        else if (context instanceof LoginManagerUserPasswordActivity)
            ((LoginManagerUserPasswordActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        if (context instanceof AbstractFragmentActivity)
                            ((AbstractFragmentActivity) context).showProgress(false);
                        else if (context instanceof AbstractActivity)
                            ((AbstractActivity) context).showProgress(false);
                        else if (context instanceof LoginManagerUserPasswordActivity)
                            ((LoginManagerUserPasswordActivity) context).showProgress(false);
                        try {
                            JSONObject json = new JSONObject(strResponse);
                            // A status of 0, including a missing status, is handled as a failure
                            // reply.
                            if (json.optInt("status") == 0) {
                                ServerResponse response = new ServerResponse(json);
                                if (listener != null)
                                    listener.onGetListener(null, response);
                            } else {
                                List<ShoppingBank> model = null;
                                // A missing or non-array "data" still gives an empty list from
                                // convertToArray, so success always hands the listener a list.
                                JSONArray objJSON = json.optJSONArray("data");
                                model = ShoppingBank.convertToArray(objJSON);

                                if (listener != null)
                                    listener.onGetListener(model, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ServerResponse response = new ServerResponse(
                                    context.getString(R.string.json_parse_error));
                            if (listener != null)
                                listener.onGetListener(null, response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                else if (context instanceof LoginManagerUserPasswordActivity)
                    ((LoginManagerUserPasswordActivity) context).showProgress(false);

                ServerResponse response = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, response);
            }
        });
        sr.setShouldCache(false);
        applicationContext.getInstance().addToRequestQueue(sr);
    }

    /**
     * convertToObject uses this constructor; the fields start as null or 0.
     */
    public ShoppingBank() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: a string, an int, four strings,
     * two ints, then a string. Changing one side without the other would shift every later value.
     */
    public ShoppingBank(Parcel in) {
        this.bank_name = in.readString();
        this.shopping_bank_id = in.readInt();
        this.uuid = in.readString();
        this.branch = in.readString();
        this.name = in.readString();
        this.number = in.readString();
        this.bank = in.readInt();
        this.shop = in.readInt();
        this.imageURL = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bank_name);
        dest.writeInt(this.shopping_bank_id);
        dest.writeString(this.uuid);
        dest.writeString(this.branch);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeInt(this.bank);
        dest.writeInt(this.shop);
        dest.writeString(this.imageURL);
    }

    /**
     * Android's Parcelable machinery looks up this CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<ShoppingBank> CREATOR = new Creator<ShoppingBank>() {
        @Override
        public ShoppingBank createFromParcel(Parcel source) {
            return new ShoppingBank(source);
        }

        @Override
        public ShoppingBank[] newArray(int size) {
            return new ShoppingBank[size];
        }
    };
}
