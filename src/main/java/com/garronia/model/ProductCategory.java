/*
 * Turns category records from a JSON API into objects that can travel between Android components
 * in a Parcel, and fetches those records over HTTP with Volley. Each fetch builds a URL from the
 * application's host, key and token, shows the hosting activity's progress indicator, and queues
 * an uncached request. When the reply arrives, the callback hides the indicator, checks the
 * "status" field and converts "data" with convertToArray or convertToObject. Results and errors
 * both reach the caller through one listener method, and on any failure only the ServerResponse
 * argument is non-null.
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

public class ProductCategory implements Parcelable {

    /**
     * Plain data fields, filled either from JSON by convertToObject or from a Parcel by the Parcel
     * constructor.
     */
    public int id;
    public String uuid;
    public String name;
    public String detail;
    public CustomImage image;
    /**
     * item and shop are read from JSON keys of the same names and become 0 when a key is absent or
     * not numeric.
     */
    public int item;
    public int shop;

    /**
     * Read with an explicit default of 0 when the key is missing. It is written last to the Parcel
     * and read back last.
     */
    public int fit_image;

    /**
     * Leaves every field at its Java default (0 or null). convertToObject fills the fields in
     * afterwards.
     */
    public ProductCategory() {}

    /**
     * Returns null for null input, which lets convertToArray drop such entries. Missing or
     * mistyped keys never throw here: the opt getters give 0 for ints and an empty string for
     * strings.
     */
    public static ProductCategory convertToObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        ProductCategory aCategory = new ProductCategory();
        aCategory.id = data.optInt("id");
        aCategory.uuid = data.optString("uuid");
        aCategory.name = data.optString("name");
        aCategory.detail = data.optString("detail");

        // image stays null when "image" is missing or is not a JSON object, so code that reads it
        // must check for null.
        JSONObject oImage = data.optJSONObject("image");
        if (oImage != null) {
            aCategory.image = CustomImage.convertToObject(oImage);
        }

        aCategory.item = data.optInt("item");
        aCategory.shop = data.optInt("shop");

        aCategory.fit_image = data.optInt("fit_image", 0);

        return aCategory;
    }

    /**
     * Always returns a non-null list, which is empty for null input. Entries that are not JSON
     * objects come back null from optJSONObject and are dropped, so [{"id":1}, 5, {"id":2}] yields
     * two categories.
     */
    public static List<ProductCategory> convertToArray(JSONArray datas) {
        List<ProductCategory> aCategories = new ArrayList<>();
        if (datas == null) {
            return aCategories;
        }

        int maxData = datas.length();
        for (int i = 0; i < maxData; i++) {
            ProductCategory aCategory = convertToObject(datas.optJSONObject(i));
            if (aCategory != null) {
                aCategories.add(aCategory);
            }
        }
        return aCategories;
    }

    /**
     * Parcelable needs this static CREATOR field. The framework calls createFromParcel to rebuild
     * an instance and newArray when it needs a typed array.
     */
    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel source) {
            return new ProductCategory(source);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
     * one side but not the other shifts every later read onto the wrong value.
     */
    public ProductCategory(Parcel source){
        this.id = source.readInt();
        this.uuid = source.readString();
        this.name = source.readString();
        this.detail = source.readString();
        // The CustomImage class loader is passed so the nested Parcelable class can be resolved. A
        // null image written by writeParcelable reads back as null.
        this.image = source.readParcelable(CustomImage.class.getClassLoader());
        this.item = source.readInt();
        this.shop = source.readInt();

        this.fit_image = source.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.name);
        dest.writeString(this.detail);
        // writeParcelable records the object's class name before its data, which is how
        // readParcelable in the constructor knows what to build. It also accepts null.
        dest.writeParcelable(this.image, flags);
        dest.writeInt(this.item);
        dest.writeInt(this.shop);

        dest.writeInt(this.fit_image);
    }

    /**
     * Fetches every category with a GET and returns immediately after queuing the request. The
     * list or an error reaches the listener later, from a Volley callback.
     */
    public static void get(final Context context, final OnResponseListener onResponseListener) {
        // The cast assumes the app's Application subclass is MyApplication; any other type throws
        // ClassCastException here.
        MyApplication app = (MyApplication)context.getApplicationContext();
        // With host "h", key "k" and token "t", the URL becomes "h/category/k/t".
        String url = String.format("%s/category/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

        // Only the two activity base classes get a progress indicator, and any other Context skips
        // it silently. Both callbacks repeat the same check, so every shown indicator is hidden
        // again whether the request succeeds or fails.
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
                            // optInt returns 0 when "status" is missing or not numeric, so a reply
                            // without a status is handled as a failure. Any non-zero value counts
                            // as success.
                            if (jResponse.optInt("status") == 0) {
                                // The ServerResponse is built from the whole reply. The return
                                // that follows keeps the success call from firing as well.
                                ServerResponse serverResponse = new ServerResponse(jResponse);
                                if (onResponseListener != null) {
                                    onResponseListener.onGetListener(null, serverResponse);
                                }
                                return;
                            }

                            // A missing or non-array "data" gives an empty list, not null, so
                            // callers always get a list on success.
                            List<ProductCategory> aCategories = ProductCategory.convertToArray(jResponse.optJSONArray("data"));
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
                    // Network failures and HTTP error codes arrive here. The VolleyError is
                    // wrapped together with the context so the listener sees the same
                    // ServerResponse type as for server-reported failures.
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
        // Turns off Volley's response cache, so each call goes to the server rather than reusing
        // an earlier reply.
        sr.setShouldCache(false);
        // The request is added to the app-wide queue; nothing from the reply is available when
        // this method returns.
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Follows the same flow as get, but POSTs the wanted ids as form fields to the categoryByIDs
     * endpoint and returns the matching categories as a list.
     */
    public static void getByIDs(final Context context, final String[] ids, final OnResponseListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/categoryByIDs/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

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
                        // Reply handling is the same as in get: hide the progress indicator, treat
                        // status 0 as a failure, otherwise convert "data" to a list.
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

                            List<ProductCategory> aCategories = ProductCategory.convertToArray(jResponse.optJSONArray("data"));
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
                // For ids {"a","b"} the body carries ids[0]=a and ids[1]=b, and an empty array
                // sends no fields. Volley calls getParams when it builds the request body, so the
                // array is read at that point and not when getByIDs is called.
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
     * Looks up a single category by POSTing categoryID as the "category" form field. The listener
     * receives one object rather than a list.
     */
    public static void getByID(final Context context, final String categoryID, final OnResponseGetInfoListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/categoryByUUID/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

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

                            // If "data" is missing or is not an object, convertToObject returns
                            // null, so on this path the listener can receive null for both
                            // arguments.
                            ProductCategory aCategory = ProductCategory.convertToObject(jResponse.optJSONObject("data"));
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
                        // Failure handling matches the list requests: hide the indicator and pass
                        // a ServerResponse built from the VolleyError.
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
         * On success, categories is non-null and serverResponse is null; on every failure,
         * categories is null and serverResponse describes the problem.
         */
        void onGetListener(List<ProductCategory> categories, ServerResponse serverResponse);
    }

    public interface OnResponseGetInfoListener {
        /**
         * Single-object variant for getByID. category can also be null on success when the reply
         * had no "data" object.
         */
        void onGetListener(ProductCategory category, ServerResponse serverResponse);
    }
}
