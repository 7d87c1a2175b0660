/*
 * Models a gallery category returned by the server as JSON and passed between Android components
 * as a Parcel. convertToObject and convertToArray build instances from JSON. Three static request
 * methods fetch all categories, a set of categories by id, or a single category, each through the
 * application's Volley queue. Each request shows the calling screen's progress indicator before
 * queuing and hides it in whichever Volley callback runs. It then reports either parsed data or a
 * ServerResponse to a listener. The Parcel constructor and writeToParcel must keep the same field
 * order.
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

/**
 * Mutable data holder; seq, status and fit_image are stored as plain ints with no range checks.
 */
public class GalleryCategory implements Parcelable {
    private int id;
    private String uuid;
    private String name;
    private String detail;
    private CustomImage image;
    /**
     * Read with optInt like the other int fields, so a missing JSON value becomes 0.
     */
    private int seq;
    private int status;
    private int fit_image;

    public GalleryCategory() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, uuid, name, detail, image, seq, status,
     * fit_image. Any reordering on one side alone shifts every later field.
     */
    public GalleryCategory(Parcel src) {
        this.id = src.readInt();
        this.uuid = src.readString();
        this.name = src.readString();
        this.detail = src.readString();
        this.image = src.readParcelable(CustomImage.class.getClassLoader());
        this.seq = src.readInt();
        this.status = src.readInt();
        this.fit_image = src.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public CustomImage getImage() {
        return image;
    }

    public void setImage(CustomImage image) {
        this.image = image;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFitImage() {
        return fit_image;
    }

    public void setFitImage(int fit_image) {
        this.fit_image = fit_image;
    }

    //---------------------------------------------------------------------------------------------------------------

    public static GalleryCategory convertToObject(JSONObject data) {
        // Null in gives null out, which convertToArray uses to skip absent entries.
        if (data == null)
            return null;
        else {
            GalleryCategory category = new GalleryCategory();
            category.id = data.optInt("id");
            category.uuid = data.optString("uuid");
            category.name = data.optString("name");
            category.detail = data.optString("detail");
            category.image = CustomImage.convertToObject(data.optJSONObject("image"));
            category.seq = data.optInt("seq");
            // This status is read from the category's own JSON object, not from the reply envelope
            // whose status the request methods check.
            category.status = data.optInt("status");
            category.fit_image = data.optInt("fit_image");
            return category;
        }
    }

    /**
     * Never returns null; a null array gives an empty list.
     */
    public static List<GalleryCategory> convertToArray(JSONArray datas) {
        if (datas == null)
            return new ArrayList<GalleryCategory>();
        else {
            List<GalleryCategory> aCategory = new ArrayList<GalleryCategory>();
            for (int i = 0; i < datas.length(); i++) {
                // Entries that are not JSON objects give null from optJSONObject, convertToObject
                // passes that through, and the check below drops them. So an array of three
                // entries, one of them a string, yields two categories.
                GalleryCategory category = convertToObject(datas.optJSONObject(i));
                if (category != null) {
                    aCategory.add(category);
                }
            }
            return aCategory;
        }
    }

    //---------------Parcelable---------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.detail);
        // The image is written with the same flags, and the Parcel constructor rebuilds it through
        // the class loader it passes to readParcelable.
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.seq);
        dest.writeInt(this.status);
        dest.writeInt(this.fit_image);
    }

    /**
     * Parcelable contract: createFromParcel rebuilds an instance through the Parcel constructor,
     * and newArray allocates typed arrays.
     */
    public static final Creator<GalleryCategory> CREATOR = new Creator<GalleryCategory>() {
        @Override
        public GalleryCategory createFromParcel(Parcel parcel) {
            return new GalleryCategory(parcel);
        }

        @Override
        public GalleryCategory[] newArray(int i) {
            return new GalleryCategory[i];
        }
    };

    //---------------Listener-----------------

    public interface OnResponseListener {
        /**
         * Shared by get and getByIDs. Success passes a non-null list and a null serverResponse;
         * failure passes null and a ServerResponse describing the error.
         */
        public void onGetListener(List<GalleryCategory> aCategory, ServerResponse serverResponse);
    }

    /**
     * Used by getByID; on success the category may still be null if the reply has no data object.
     */
    public interface OnResponseGetInfoListener {
        public void onGetListener(GalleryCategory category, ServerResponse serverResponse);
    }

    //---------------Service-----------------

    public static void get(final Context context, final OnResponseListener listener) {
        // Casts the application context, so the app's Application class must be MyApplication.
        MyApplication application = (MyApplication) context.getApplicationContext();
        // With host H, key K and token T this becomes H/galleryCategory/K/T; all inputs are in the
        // path, so no body is sent.
        String api_url = String.format("%s/galleryCategory/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
        // Only the two shared activity base classes get a progress indicator; other Contexts run
        // the request without one.
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        // A GET with no getParams override, unlike the other requests here, which are POSTs with
        // form bodies.
        StringRequest sr = new StringRequest(Request.Method.GET, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs before parsing so the indicator is hidden even when the JSON turns out
                // invalid.
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric status, so such replies are
                    // reported as server errors built from the whole reply.
                    if (jObj.optInt("status") == 0) {
                        ServerResponse serverResponse = new ServerResponse(jObj);
                        if (listener != null)
                            listener.onGetListener(null, serverResponse);
                    } else {
                        // A missing data array gives an empty list, which is still reported as
                        // success.
                        List<GalleryCategory> aCategories = GalleryCategory.convertToArray(jObj.optJSONArray("data"));
                        if (listener != null)
                            listener.onGetListener(aCategories, null);
                    }
                } catch (JSONException e) {
                    // Only new JSONObject(response) can throw here; the listener then gets a
                    // ServerResponse holding the json_parse_error text.
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null)
                        listener.onGetListener(null, serverResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                // Volley routes network failures, timeouts and HTTP error codes here. They reach
                // the listener in the same null-plus-ServerResponse shape as a server error.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, serverResponse);
            }
        });
        // Disables Volley's cache so each call reaches the server.
        sr.setShouldCache(false);
        // The method returns at once, and the listener is called later from one of the two
        // callbacks above.
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Same flow as get, but POSTs a list of ids to the galleryCategoryByIDs endpoint and parses
     * data as an array.
     */
    public static void getByIDs(final Context context, final String[] ids, final OnResponseListener listener) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_url = String.format("%s/galleryCategoryByIDs/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.optInt("status") == 0) {
                        ServerResponse serverResponse = new ServerResponse(jObj);
                        if (listener != null)
                            listener.onGetListener(null, serverResponse);
                    } else {
                        List<GalleryCategory> aCategories = GalleryCategory.convertToArray(jObj.optJSONArray("data"));
                        if (listener != null)
                            listener.onGetListener(aCategories, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null)
                        listener.onGetListener(null, serverResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, serverResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Each id becomes its own indexed form key. For ids {"4","9"} the body holds
                // ids[0]=4 and ids[1]=9, and an empty array sends an empty body. ids must be
                // non-null, since its length is read when Volley builds the body.
                for (int i = 0, maxID = ids.length; i < maxID; i++) {
                    params.put("ids[" + i + "]", ids[i]);
                }
                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Fetches one category: posts categoryID under the key category to the galleryCategoryByUUID
     * endpoint and parses data as a single object.
     */
    public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener listener) {

        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_url = String.format("%s/galleryCategoryByUUID/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);

        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);

        StringRequest sr = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.optInt("status") == 0) {
                        ServerResponse serverResponse = new ServerResponse(jObj);
                        if (listener != null)
                            listener.onGetListener(null, serverResponse);
                    } else {
                        // A missing or non-object data field gives a null category that is still
                        // delivered as success.
                        GalleryCategory category = GalleryCategory.convertToObject(jObj.optJSONObject("data"));
                        if (listener != null)
                            listener.onGetListener(category, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null)
                        listener.onGetListener(null, serverResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, serverResponse);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley reads this map when it encodes the POST body, so categoryID is sent as
                // given with no checks.
                params.put("category", categoryID);
                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }
}
