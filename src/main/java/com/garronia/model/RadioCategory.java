/*
 * Turns radio category records from a JSON API into Parcelable objects and loads them over HTTP
 * with Volley, using the same pattern as the product categories. Three calls (all, several by id,
 * one by id) each build a URL from the application's host, key and token and show the activity's
 * progress indicator. Each then queues an uncached request whose callbacks hide the indicator and
 * check the reply's "status". Data then flows through convertToArray or convertToObject to a
 * listener that gets either the result or a ServerResponse. The Parcel layout includes seq, status
 * and modified, but the JSON conversion does not fill them.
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

public class RadioCategory implements Parcelable {

    /**
     * Public data fields shared by the JSON and Parcel paths. This status belongs to the category
     * itself and is separate from the "status" field of the reply envelope checked in the
     * callbacks.
     */
    public int id;
    public String uuid;
    public String name;
    public String detail;
    public CustomImage image;
    public int seq;
    public int status;
    public int shop;
    /**
     * Carried through the Parcel as the last string written and read. It is not filled from JSON
     * here, so objects built by convertToObject hold null.
     */
    public String modified;

    /**
     * Defaults to 0 when the JSON key is missing.
     */
    public int fit_image;

    /**
     * All fields start at Java defaults; convertToObject sets only the ones it reads.
     */
    public RadioCategory() {}

    /**
     * Returns null for null input, otherwise a new object. Only id, uuid, name, detail, image,
     * shop and fit_image are read, so seq and status stay 0 and modified stays null on objects
     * built here.
     */
    public static RadioCategory convertToObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        RadioCategory aCategory = new RadioCategory();
        aCategory.id = data.optInt("id");
        aCategory.uuid = data.optString("uuid");
        aCategory.name = data.optString("name");
        aCategory.detail = data.optString("detail");

        // image is set only when "image" is a JSON object and stays null otherwise.
        JSONObject oImage = data.optJSONObject("image");
        if (oImage != null) {
            aCategory.image = CustomImage.convertToObject(oImage);
        }

        aCategory.shop = data.optInt("shop");

        aCategory.fit_image = data.optInt("fit_image", 0);

        return aCategory;
    }

    /**
     * Never returns null: null input gives an empty list. Array entries that are not objects turn
     * into null and are skipped, so the list can be shorter than the array.
     */
    public static List<RadioCategory> convertToArray(JSONArray datas) {
        List<RadioCategory> aCategories = new ArrayList<>();
        if (datas == null) {
            return aCategories;
        }

        int maxData = datas.length();
        for (int i = 0; i < maxData; i++) {
            RadioCategory aCategory = convertToObject(datas.optJSONObject(i));
            if (aCategory != null) {
                aCategories.add(aCategory);
            }
        }
        return aCategories;
    }

    /**
     * The Parcelable framework finds this field by name to recreate RadioCategory instances and
     * arrays of them.
     */
    public static final Creator<RadioCategory> CREATOR = new Creator<RadioCategory>() {
        @Override
        public RadioCategory createFromParcel(Parcel source) {
            return new RadioCategory(source);
        }

        @Override
        public RadioCategory[] newArray(int size) {
            return new RadioCategory[size];
        }
    };

    /**
     * The read order must mirror writeToParcel exactly, including fit_image before modified at the
     * end. Any mismatch makes later reads return the wrong values.
     */
    public RadioCategory(Parcel source){
        this.id = source.readInt();
        this.uuid = source.readString();
        this.name = source.readString();
        this.detail = source.readString();
        // Uses the CustomImage loader so the nested object's class can be found. A null image
        // comes back as null.
        this.image = source.readParcelable(CustomImage.class.getClassLoader());
        this.seq = source.readInt();
        this.status = source.readInt();
        this.shop = source.readInt();

        this.fit_image = source.readInt();

        this.modified = source.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.detail);
        // writeParcelable stores the class name ahead of the data and writes a null marker when
        // image is null.
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.seq);
        dest.writeInt(this.status);
        dest.writeInt(this.shop);

        dest.writeInt(this.fit_image);

        // Written last so that it lines up with the final readString in the Parcel constructor.
        dest.writeString(this.modified);
    }

    /**
     * Loads every radio category with a GET to the radioCategory endpoint. The result arrives
     * asynchronously through the listener after this method has returned.
     */
    public static void get(final Context context, final OnResponseListener onResponseListener) {
        // Throws ClassCastException if the application object is not a MyApplication.
        MyApplication app = (MyApplication)context.getApplicationContext();
        // Host "h", key "k" and token "t" give "h/radioCategory/k/t".
        String url = String.format("%s/radioCategory/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

        // Only contexts that extend one of the two activity bases show a progress indicator. Both
        // callbacks apply the same check when hiding it.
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

                            // A missing or non-numeric "status" reads as 0 and is therefore
                            // treated as a server-reported failure.
                            if (jResponse.optInt("status") == 0) {
                                ServerResponse serverResponse = new ServerResponse(jResponse);
                                if (onResponseListener != null) {
                                    onResponseListener.onGetListener(null, serverResponse);
                                }
                                return;
                            }
                            // An absent "data" array gives an empty list on the success path.
                            List<RadioCategory> aCategories = RadioCategory.convertToArray(jResponse.optJSONArray("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aCategories, null);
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
                    // Transport errors and non-success HTTP codes reach the listener as a
                    // ServerResponse built from the VolleyError.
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
        // Caching is off, so repeated calls always reach the server.
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * POSTs the requested ids to the radioCategoryByIDs endpoint and delivers the matching
     * categories as a list, using the same callbacks as get.
     */
    public static void getByIDs(final Context context, final String[] ids, final OnResponseListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/radioCategoryByIDs/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        StringRequest sr = new StringRequest(
                Request.Method.POST,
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
                            List<RadioCategory> aCategories = RadioCategory.convertToArray(jResponse.optJSONArray("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aCategories, null);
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
        ) {
            @Override
            protected Map<String, String> getParams() {
                // IDs as indexed form fields
                Map<String, String> params = new HashMap<>();
                // Sends one indexed form field per id, for example {"x","y"} becomes ids[0]=x and
                // ids[1]=y. With an empty array, no fields are sent.
                final int maxID = ids.length;
                for (int i = 0; i < maxID; i++) {
                    params.put("ids[" + i + "]", ids[i]);
                }
                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Requests one radio category by POSTing categoryID as the "category" field to the
     * radioCategoryByUUID endpoint.
     */
    public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/radioCategoryByUUID/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

        if (context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        StringRequest sr = new StringRequest(
                Request.Method.POST,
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

                            // With no "data" object in the reply, this is null, so the listener
                            // can receive null for both arguments.
                            RadioCategory aCategory = RadioCategory.convertToObject(jResponse.optJSONObject("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aCategory, null);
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
                        // On failure, the listener gets a null category and a ServerResponse
                        // describing the error.
                        ServerResponse serverResponse = new ServerResponse(context, error);
                        if (onResponseListener != null) {
                            onResponseListener.onGetListener(null, serverResponse);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // ID
                Map<String, String> params = new HashMap<>();
                // The single form field sent with this request; the response comes back to the
                // callbacks above.
                params.put("category", categoryID);
                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /*** Interface ***/
    public interface OnResponseListener {
        /**
         * Exactly one argument is non-null: the list on success, or the ServerResponse on failure.
         */
        void onGetListener(List<RadioCategory> categories, ServerResponse serverResponse);
    }

    public interface OnResponseGetInfoListener {
        /**
         * Single-object result for getByID. category can also be null on success when the reply
         * had no "data" object.
         */
        void onGetListener(RadioCategory category, ServerResponse serverResponse);
    }
}
