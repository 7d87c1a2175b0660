/*
 * Models a gallery entry that the app gets from its server as JSON and passes between Android
 * components as a Parcel. The static converters turn one JSON object or a JSON array into Gallery
 * values. The two static request methods post to the gallery endpoints through the application's
 * Volley queue and hand the parsed result back through a listener interface. Each request shows
 * the calling screen's progress indicator before it is queued and hides it again in whichever
 * callback fires. The Parcel constructor and writeToParcel must read and write the fields in the
 * same order.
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
 * Plain data holder whose fields are filled by convertToObject, by the Parcel constructor or by
 * setters, with no null or range checks on any of them.
 */
public class Gallery implements Parcelable {
    private int id;
    private String uuid;
    /**
     * Nested image built by CustomImage.convertToObject and parceled as its own Parcelable.
     */
    private CustomImage image;
    private String title;
    private String detail;
    private int gallery_category;
    private String modified;

    public Gallery() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, uuid, image, title, detail,
     * gallery_category, modified. A new field must go at the same position in both places, or
     * every later field is read from the wrong bytes.
     */
    public Gallery(Parcel src) {
        this.id = src.readInt();
        this.uuid = src.readString();
        this.image = src.readParcelable(CustomImage.class.getClassLoader());
        this.title = src.readString();
        this.detail = src.readString();
        this.gallery_category = src.readInt();
        this.modified = src.readString();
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

    public CustomImage getImage() {
        return image;
    }

    public void setImage(CustomImage image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getGalleryCategory() {
        return gallery_category;
    }

    public void setGalleryCategory(int gallery_category) {
        this.gallery_category = gallery_category;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    //---------------------------------------------------------------------------------------------------------------

    public static Gallery convertToObject(JSONObject data) {
        // A null input gives null rather than an empty Gallery, and convertToArray relies on this
        // to drop absent entries.
        if (data == null)
            return null;
        else {
            Gallery gallery = new Gallery();
            // The opt getters never throw, so a missing or non-numeric id becomes 0, as does a
            // missing gallery_category, and 0 can't be told apart from absent.
            gallery.id = data.optInt("id");
            gallery.uuid = data.optString("uuid");
            gallery.image = CustomImage.convertToObject(data.optJSONObject("image"));
            gallery.title = data.optString("title");
            gallery.detail = data.optString("detail");
            gallery.gallery_category = data.optInt("gallery_category");
            gallery.modified = data.optString("modified");
            return gallery;
        }
    }

    /**
     * Never returns null: a null array gives an empty list, so callers can iterate the result
     * directly.
     */
    public static List<Gallery> convertToArray(JSONArray datas) {
        if (datas == null)
            return new ArrayList<Gallery>();
        else {
            List<Gallery> aGallery = new ArrayList<Gallery>();
            for (int i = 0; i < datas.length(); i++) {
                // optJSONObject yields null for an entry that is not a JSON object, and
                // convertToObject passes that null through, so such entries are skipped. For
                // example, an array holding an object, a number and an object gives a list of two.
                Gallery gallery = convertToObject(datas.optJSONObject(i));
                if (gallery != null) {
                    aGallery.add(gallery);
                }
            }
            return aGallery;
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public int describeContents() {
        // Zero because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.title);
        dest.writeString(this.detail);
        dest.writeInt(this.gallery_category);
        dest.writeString(this.modified);
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild a
     * Gallery and newArray to allocate typed arrays.
     */
    public static final Creator<Gallery> CREATOR = new Creator<Gallery>() {
        @Override
        public Gallery createFromParcel(Parcel parcel) {
            return new Gallery(parcel);
        }

        @Override
        public Gallery[] newArray(int i) {
            return new Gallery[i];
        }
    };

    //----------------------------------------------------------------------------------------------------------------------------------------

    public interface OnResponseListener {
        /**
         * On success aGallery is a non-null list and serverResponse is null. On any failure
         * aGallery is null and serverResponse carries the error.
         */
        public void onGetListener(List<Gallery> aGallery, ServerResponse serverResponse);
    }

    /**
     * On success serverResponse is null, but gallery can still be null when the reply has no data
     * object. On failure gallery is null.
     */
    public interface OnResponseGetInfoListener {
        public void onGetListener(Gallery gallery, ServerResponse serverResponse);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------

    public static void get(final Context context, final String category, final OnResponseListener listener) {
        // Casts the application context, so the app's Application class must be MyApplication or
        // this cast throws.
        MyApplication application = (MyApplication) context.getApplicationContext();
        // With host H, key K and token T the URL becomes H/gallery/K/T; the category itself
        // travels in the POST body, not in the path.
        String api_url = String.format("%s/gallery/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
        // Only activities built on these two base classes get a progress indicator; any other
        // Context still runs the request without one.
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hides the indicator before parsing, so it goes away even when the JSON below
                // turns out to be invalid.
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optInt gives 0 for a missing or non-numeric status, so a reply without a
                    // status is treated as a server error and the whole reply is handed to
                    // ServerResponse.
                    if (jObj.optInt("status") == 0) {
                        ServerResponse serverResponse = new ServerResponse(jObj);
                        if (listener != null)
                            listener.onGetListener(null, serverResponse);
                    } else {
                        // A missing or non-array data field yields an empty list that is still
                        // delivered as success.
                        List<Gallery> aGallery = convertToArray(jObj.optJSONArray("data"));
                        if (listener != null)
                            listener.onGetListener(aGallery, null);
                    }
                } catch (JSONException e) {
                    // Only building the JSONObject from the raw response can throw here; a reply
                    // that is not JSON reaches the listener as a ServerResponse built from the
                    // json_parse_error string.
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
                // Network failures, timeouts and HTTP error codes arrive here instead of in
                // onResponse. They are wrapped with the Context, so the listener sees the same
                // null-plus-ServerResponse shape as for a server error.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, serverResponse);
            }
        }) {
            // Volley calls this while building the POST body, so the category is form-encoded
            // under the key category.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("category", category);
                return params;
            }

        };
        // Turns off Volley's response cache so every call goes to the server.
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Same flow as get, but posts the id under the key gallery to the galleryByID endpoint and
     * parses data as a single object.
     */
    public static void getByID(final Context context, final String galleryID, final OnResponseGetInfoListener listener) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_url = String.format("%s/galleryByID/%s/%s", application.API_HOSTNAME, application.API_KEY, application.API_TOKEN);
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
                        // A data field that is missing or not an object gives a null gallery,
                        // which is still delivered as a success with a null serverResponse.
                        Gallery gallery = convertToObject(jObj.optJSONObject("data"));
                        if (listener != null)
                            listener.onGetListener(gallery, null);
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
                params.put("gallery", galleryID);
                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }
}
