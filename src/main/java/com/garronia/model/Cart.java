/*
 * Models a shopping cart returned by a remote shopping API and wraps the HTTP calls that read or
 * change it. Static converters turn JSON objects and arrays into Cart instances, and the
 * Parcelable methods let a Cart travel between Android components. Each of the six request methods
 * builds a URL from the application's shopping host, API_KEY and either API_TOKEN or the logged-in
 * user's session. It shows a progress indicator when the context is one of the two activity base
 * classes, posts form params through the application's Volley queue, then hides the indicator and
 * reports through a listener. Five calls use OnCartResponseListener; confirmOrder reports an Order
 * through OnConfirmOrderResponseListener.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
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
 * Plain holder for one cart record. Its public fields are filled either by convertToObject from
 * JSON or by the Parcel constructor, and callers read them directly.
 */
public class Cart implements Parcelable {
    /**
     * Every int field is read with optInt, so a missing or non-numeric key becomes 0. A 0 in id,
     * user, shipping_method, user_address or shop can therefore mean either absent or a real zero.
     */
    public int id;
    public String uuid;
    public int user;
    public String device_token;
    public String updated;
    public int shipping_method;
    public String shipping_country;
    public int user_address;
    public int total_quantity;
    public int shop;

    /**
     * Returns null for a null obj, which lets convertToArray drop non-object elements. Missing int
     * keys give 0 and missing string keys give "" through optInt and optString. For example,
     * {"id":5} yields id 5, uuid "" and user 0.
     */
    public static Cart convertToObject(JSONObject obj) {
        Cart item = null;
        if(obj != null) {
            item = new Cart();

            item.id = obj.optInt("id");
            item.uuid = obj.optString("uuid");
            item.user = obj.optInt("user");
            item.device_token = obj.optString("device_token");
            item.updated = obj.optString("updated");
            item.shipping_method = obj.optInt("shipping_method");
            // shipping_country is set only when the key holds a value. It stays null when absent
            // or JSON null, unlike the other strings, which become "", so callers can tell "no
            // country" from an empty value.
            if(!obj.isNull("shipping_country")) {
                item.shipping_country = obj.optString("shipping_country");
            }
            item.user_address = obj.optInt("user_address");
            item.total_quantity = obj.optInt("total_quantity");
            item.shop = obj.optInt("shop");
        }

        return item;
    }

    /**
     * Converts each array element with convertToObject and skips elements that are not JSON
     * objects, because optJSONObject returns null for them. The result can be shorter than the
     * array. For example, [{"id":1}, 7, {"id":2}] gives two carts. A null array gives an empty
     * list, never null.
     */
    public static List<Cart> convertToArray(JSONArray array) {
        List<Cart> items = new ArrayList<>();
        if (array != null) {
            items = new ArrayList<>();
            int length = array.length();
            for(int i=0;i<length;i++) {
                Cart item = Cart.convertToObject(array.optJSONObject(i));
                if(item != null) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * No-arg constructor used by convertToObject; every field keeps its Java default until set.
     */
    public Cart() {

    }

    /**
     * Rebuilds a Cart from a Parcel. Reads must follow exactly the order and types used in
     * writeToParcel, since a Parcel carries no field names. Adding or reordering a field means
     * changing both methods in step.
     */
    public Cart(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        user = in.readInt();
        device_token = in.readString();
        updated = in.readString();
        shipping_method = in.readInt();
        shipping_country  = in.readString();
        user_address = in.readInt();
        total_quantity = in.readInt();
        shop = in.readInt();
    }

    /**
     * Returns 0 because the parcel holds only ints and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeInt(user);
        dest.writeString(device_token);
        dest.writeString(updated);
        dest.writeInt(shipping_method);
        dest.writeString(shipping_country);
        dest.writeInt(user_address);
        dest.writeInt(total_quantity);
        dest.writeInt(shop);
    }

    /**
     * Android looks up this static field by name to recreate Cart objects from a Parcel; newArray
     * supplies typed arrays when a Parcel holds several carts.
     */
    public final static Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };

    /**
     * Callback shared by the cart requests. When status is nonzero and data is present, response
     * is null and the other five carry parsed values; message is null if its key is absent. When
     * status is 0, the JSON is unreadable or the network fails, only response is set. When status
     * is nonzero but data is missing, all six are null.
     */
    public interface OnCartResponseListener {
        void onEventListener(Cart cart, List<CartItem> items, List<ShippingMethod> shippingChoices, List<Country> shippingCountries, String message, ServerResponse response);
    }

    /**
     * Fetches the current cart with a POST whose only param is device_token. showProgress gates
     * both showing and hiding the indicator, so passing false leaves any indicator state alone.
     * The result arrives later through the listener.
     */
    public static void get(final Context context, final boolean showProgress, final OnCartResponseListener listener) {
        // The cast requires the application object to be MyApplication; using
        // getApplicationContext means any context, activity or not, can be passed.
        MyApplication application = (MyApplication) context.getApplicationContext();
        // The key placed in the URL path is API_TOKEN by default and is replaced by the logged-in
        // user's session, so the same call serves guests and signed-in users.
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Produces host/getCart/API_KEY/key. For example, host "h", API_KEY "k" and session "s"
        // give "h/getCart/k/s".
        String url = String.format("%s/getCart/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Only the two app activity base classes have showProgress. Any other context, such as the
        // application itself, simply gets no indicator.
        if (showProgress) {
            if (context instanceof AbstractFragmentActivity) {
                ((AbstractFragmentActivity) context).showProgress(true);
            } else if (context instanceof AbstractActivity) {
                ((AbstractActivity) context).showProgress(true);
            }
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The indicator is hidden before parsing, so it is cleared even when the body
                // turns out not to be JSON.
                if (showProgress) {
                    if (context instanceof AbstractFragmentActivity) {
                        ((AbstractFragmentActivity) context).showProgress(false);
                    } else if (context instanceof AbstractActivity) {
                        ((AbstractActivity) context).showProgress(false);
                    }
                }

                try {
                    // A body that is not a JSON object throws JSONException and ends in the catch
                    // below.
                    JSONObject responseData = new JSONObject(response);
                    // optInt gives 0 when "status" is missing or not a number, so such a body
                    // takes the failure branch. Any nonzero value, not only 1, takes the data
                    // branch.
                    int status = responseData.optInt("status");
                    if (status == 0) {
                        // A status of 0 is passed back as a ServerResponse built from the whole
                        // body, with no cart data.
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, null, null, null, null, serverResponse);
                        }
                    } else {
                        // optJSONObject yields null when "data" is absent or not an object, which
                        // leads to the all-null callback below.
                        JSONObject dataObject = responseData.optJSONObject("data");
                        if (dataObject != null) {
                            Cart cart = Cart.convertToObject(dataObject.optJSONObject("cart"));
                            List<CartItem> items = CartItem.convertToArray(dataObject.optJSONArray("items"));
                            List<ShippingMethod> shippingChoices = ShippingMethod.convertToArray(dataObject.optJSONArray("shipping_choices"));
                            // Starts as an empty list so listeners get a non-null list when the
                            // key is absent. When the key is present, the converter's result
                            // replaces it.
                            List<Country> shippingCountries = new ArrayList<>();

                            if(dataObject.has("shipping_countries")) {
                                shippingCountries = Country.convertToArray(dataObject.optJSONArray("shipping_countries"));
                            }

                            // Stays null when the key is absent, so a listener can tell a missing
                            // message from an empty string.
                            String message = null;
                            if(dataObject.has("message")) {
                                message = dataObject.optString("message");
                            }

                            // A null response argument is what marks this call as carrying data.
                            listener.onEventListener(cart, items, shippingChoices, shippingCountries, message, null);
                        }
                        else {
                            // The server gave a nonzero status but no usable data object, so every
                            // argument is null.
                            listener.onEventListener(null, null, null, null, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable body is reported through the json_parse_error string resource
                    // rather than the raw exception.
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, null, null, null, null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showProgress) {
                    if (context instanceof AbstractFragmentActivity) {
                        ((AbstractFragmentActivity) context).showProgress(false);
                    } else if (context instanceof AbstractActivity) {
                        ((AbstractActivity) context).showProgress(false);
                    }
                }

                // Timeouts, connection failures and HTTP error statuses arrive here as a
                // VolleyError instead of in onResponse. ServerResponse turns that error, together
                // with the context, into what the listener receives.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, null, null, null, null, serverResponse);
                }

            }
        }) {
            // Volley calls getParams when it encodes the form body at send time. The device token
            // is therefore read when the request goes out, not when get was called.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", ((MyApplication)context.getApplicationContext()).GCM_REGISTRATION_ID);

                return params;
            }
        };

        // Turns off Volley's response cache for this request, so a stored cart body is never
        // returned in place of a fresh one.
        sr.setShouldCache(false);

        // Enqueues on the app-wide Volley queue; get returns at once and the listener runs later.
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Sends cart and product as given, plus quantity unless it is -1. The reply is handled exactly
     * like get's. Unlike get, the progress indicator is always shown and hidden here.
     */
    public static void addToCart(final Context context, final String cart, final String product, final int quantity, final OnCartResponseListener listener) {

        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Same URL scheme as get, with the addToCart path.
        String url = String.format("%s/addToCart/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Shown unconditionally, since this method has no showProgress flag.
        if(context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, matching the show above, so the indicator is cleared on
                // every reply.
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // The parsing below follows the same status/data rules as get. A change to the
                // response format must be made in all five cart calls.
                try {
                    JSONObject responseData = new JSONObject(response);
                    int status = responseData.optInt("status");
                    // Status 0 means the server refused the change; the listener gets only a
                    // ServerResponse built from the body.
                    if(status == 0) {
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, null, null, null, null, serverResponse);
                        }
                    } else {
                        JSONObject dataObject = responseData.optJSONObject("data");
                        if(dataObject != null) {
                            Cart cart = Cart.convertToObject(dataObject.optJSONObject("cart"));
                            List<CartItem> items = CartItem.convertToArray(dataObject.optJSONArray("items"));
                            List<ShippingMethod> shippingChoices = ShippingMethod.convertToArray(dataObject.optJSONArray("shipping_choices"));
                            List<Country> shippingCountries = new ArrayList<>();

                            // Countries are replaced only when the key exists; otherwise the
                            // listener sees an empty list.
                            if(dataObject.has("shipping_countries")) {
                                shippingCountries = Country.convertToArray(dataObject.optJSONArray("shipping_countries"));
                            }

                            // Absent message stays null, as in get.
                            String message = null;
                            if(dataObject.has("message")) {
                                message = dataObject.optString("message");
                            }


                            // The updated cart, its items and shipping options come back in the
                            // same shape as get's.
                            listener.onEventListener(cart, items, shippingChoices, shippingCountries, message, null);
                        }
                        else {
                            listener.onEventListener(null, null, null, null, null, null);
                        }
                    }
                } catch (JSONException e) {
                    // The raw parse error is only printed; the listener receives the
                    // json_parse_error text instead.
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, null, null, null, null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is hidden on network failure too, so it never stays on after a
                // failed add.
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // Network and HTTP failures are reported through a ServerResponse built from the
                // Volley error.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, null, null, null, null, serverResponse);
                }

            }
        }) {
            // Read at send time, so cart, product and quantity are the values captured when
            // addToCart was called.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                MyApplication application = (MyApplication) context.getApplicationContext();
                params.put("cart", cart);
                params.put("product", product);
                // A quantity of -1 means none is sent
                if(quantity != -1) {
                    // A quantity of 3 is sent as "3", and 0 is sent as "0"; only -1 suppresses the
                    // param.
                    params.put("quantity", String.valueOf(quantity));
                }
                // The device token is read from the application object when the body is built.
                params.put("device_token", application.GCM_REGISTRATION_ID);

                return params;
            }
        };

        // No cached reply is reused, so each add reaches the server.
        sr.setShouldCache(false);

        // Enqueued on the shared queue; the listener fires asynchronously.
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Sends the chosen shipping method ID, passed as a string, as "shipping_method" with the
     * device token. The server's reply is handled exactly like get's.
     */
    public static void selectShippingMethod(final Context context, final String shippingMethodID, final OnCartResponseListener listener) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Same URL scheme as the other calls, with the selectShippingMethod path.
        String url = String.format("%s/selectShippingMethod/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Always shown, as in addToCart.
        if(context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing so a bad body cannot leave it visible.
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                try {
                    JSONObject responseData = new JSONObject(response);
                    int status = responseData.optInt("status");
                    // Status 0 means the selection was rejected; only a ServerResponse is passed
                    // on.
                    if(status == 0) {
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, null, null, null, null, serverResponse);
                        }
                    } else {
                        JSONObject dataObject = responseData.optJSONObject("data");
                        if(dataObject != null) {
                            Cart cart = Cart.convertToObject(dataObject.optJSONObject("cart"));
                            List<CartItem> items = CartItem.convertToArray(dataObject.optJSONArray("items"));
                            List<ShippingMethod> shippingChoices = ShippingMethod.convertToArray(dataObject.optJSONArray("shipping_choices"));
                            List<Country> shippingCountries = new ArrayList<>();

                            if(dataObject.has("shipping_countries")) {
                                shippingCountries = Country.convertToArray(dataObject.optJSONArray("shipping_countries"));
                            }

                            String message = null;
                            if(dataObject.has("message")) {
                                message = dataObject.optString("message");
                            }

                            // Passes the cart and shipping data returned after the selection, with
                            // response null.
                            listener.onEventListener(cart, items, shippingChoices, shippingCountries, message, null);
                        }
                        else {
                            listener.onEventListener(null, null, null, null, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, null, null, null, null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity)context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // Volley failures become a ServerResponse, as in the other calls.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, null, null, null, null, serverResponse);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                MyApplication application = (MyApplication) context.getApplicationContext();
                Log.i("SHIPPING_METHOD_ID", shippingMethodID);
                // The ID string goes to the server unchanged, with no conversion to a number.
                params.put("shipping_method", shippingMethodID);
                params.put("device_token", application.GCM_REGISTRATION_ID);

                return params;
            }
        };

        // Disables caching so a repeated selection still reaches the server.
        sr.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Posts only the device token to the checkout path. The reply is parsed exactly like the other
     * cart calls, so listeners receive cart data, not an Order.
     */
    public static void checkout(final Context context, final OnCartResponseListener listener) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Same URL scheme, with the checkout path.
        String url = String.format("%s/checkout/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Always shown, as in addToCart.
        if(context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, on every reply.
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                try {
                    JSONObject responseData = new JSONObject(response);
                    int status = responseData.optInt("status");
                    // Status 0 is passed back as a ServerResponse built from the body.
                    if(status == 0) {
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, null, null, null, null, serverResponse);
                        }
                    } else {
                        JSONObject dataObject = responseData.optJSONObject("data");
                        if(dataObject != null) {
                            Cart cart = Cart.convertToObject(dataObject.optJSONObject("cart"));
                            List<CartItem> items = CartItem.convertToArray(dataObject.optJSONArray("items"));
                            List<ShippingMethod> shippingChoices = ShippingMethod.convertToArray(dataObject.optJSONArray("shipping_choices"));
                            List<Country> shippingCountries = new ArrayList<>();

                            if(dataObject.has("shipping_countries")) {
                                shippingCountries = Country.convertToArray(dataObject.optJSONArray("shipping_countries"));
                            }

                            String message = null;
                            if(dataObject.has("message")) {
                                message = dataObject.optString("message");
                            }

                            // Delivers the cart data from the checkout reply, with a null
                            // response.
                            listener.onEventListener(cart, items, shippingChoices, shippingCountries, message, null);
                        }
                        else {
                            listener.onEventListener(null, null, null, null, null, null);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, null, null, null, null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity)context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // Network and HTTP failures reach the listener as a ServerResponse.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, null, null, null, null, serverResponse);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // device_token is the only param; the cart is identified by the URL key and this
                // token.
                params.put("device_token", ((MyApplication)context.getApplicationContext()).GCM_REGISTRATION_ID);

                return params;
            }
        };

        // Response caching is off, as in the other calls.
        sr.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Sends countryCode as "shipping_country" along with the device token. The listener receives
     * whatever cart and shipping data the server returns after the change.
     */
    public static void changeShippingCountry(final Context context, final String countryCode, final OnCartResponseListener listener) {
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Same URL scheme, with the changeShippingCountry path.
        String url = String.format("%s/changeShippingCountry/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Always shown, as in addToCart.
        if(context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                try {
                    JSONObject responseData = new JSONObject(response);
                    int status = responseData.optInt("status");
                    // Status 0 means the country change was refused; only a ServerResponse is
                    // passed on.
                    if(status == 0) {
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, null, null, null, null, serverResponse);
                        }
                    } else {
                        JSONObject dataObject = responseData.optJSONObject("data");
                        if(dataObject != null) {
                            Cart cart = Cart.convertToObject(dataObject.optJSONObject("cart"));
                            List<CartItem> items = CartItem.convertToArray(dataObject.optJSONArray("items"));
                            List<ShippingMethod> shippingChoices = ShippingMethod.convertToArray(dataObject.optJSONArray("shipping_choices"));
                            List<Country> shippingCountries = new ArrayList<>();

                            if(dataObject.has("shipping_countries")) {
                                shippingCountries = Country.convertToArray(dataObject.optJSONArray("shipping_countries"));
                            }

                            String message = null;
                            if(dataObject.has("message")) {
                                message = dataObject.optString("message");
                            }

                            // Returns the cart, items, shipping choices and countries from the
                            // reply, with response null.
                            listener.onEventListener(cart, items, shippingChoices, shippingCountries, message, null);

                        }
                        else {
                            listener.onEventListener(null, null, null, null, null, null);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, null, null, null, null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity)context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // Volley failures become a ServerResponse, as in the other calls.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, null, null, null, null, serverResponse);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("device_token", ((MyApplication)context.getApplicationContext()).GCM_REGISTRATION_ID);
                // The country code goes to the server exactly as the caller passed it.
                params.put("shipping_country", countryCode);

                return params;
            }
        };

        // No cached reply is reused for this request.
        sr.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Places the order with the shipping address ID, a free-text message and the channel value
     * "android". Unlike the cart calls, a nonzero status yields an Order built from the data
     * object, and the reply carries no cart lists.
     */
    public static void confirmOrder(final Context context, final String shippingAddressID, final String message, final OnConfirmOrderResponseListener listener){
        MyApplication application = (MyApplication) context.getApplicationContext();
        String api_key = application.API_TOKEN;

        if(ApplicationInstance.user != null) {
            api_key = ApplicationInstance.user.session;
        }

        // Same URL scheme, with the confirmOrder path.
        String url = String.format("%s/confirmOrder/%s/%s",
                application.API_HOSTNAME_SHOPPING,
                application.API_KEY,
                api_key);

        // Always shown, as in addToCart.
        if(context instanceof AbstractFragmentActivity) {
            ((AbstractFragmentActivity)context).showProgress(true);
        } else if (context instanceof AbstractActivity) {
            ((AbstractActivity)context).showProgress(true);
        }

        // Post params to be sent to the server
        StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logs the raw body under the tag "RESPONSE STRING" before the indicator is hidden
                // or the body parsed.
                Log.i("RESPONSE STRING", "RESPONSE STRING CART:" + response);
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity) context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                try {
                    JSONObject responseData = new JSONObject(response);
                    int status = responseData.optInt("status");
                    // Status 0 returns a ServerResponse built from the body, with a null order.
                    if(status == 0) {
                        ServerResponse serverResponse = new ServerResponse(responseData);
                        if (listener != null) {
                            listener.onEventListener(null, serverResponse);
                        }
                    } else {
                        // optJSONObject gives null when data is absent or not an object. In that
                        // case Order.convertToObject decides what comes back.
                        Order order = Order.convertToObject(responseData.optJSONObject("data"));
                        // A null response argument marks this as the order result.
                        listener.onEventListener(order, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable body is reported with the json_parse_error string and a null
                    // order.
                    ServerResponse serverResponse = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null) {
                        listener.onEventListener(null, serverResponse);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is cleared on network failure as well.
                if (context instanceof AbstractFragmentActivity) {
                    ((AbstractFragmentActivity)context).showProgress(false);
                }
                else if (context instanceof AbstractActivity) {
                    ((AbstractActivity)context).showProgress(false);
                }

                // Network and HTTP failures produce a ServerResponse and a null order.
                ServerResponse serverResponse = new ServerResponse(context, error);
                if (listener != null) {
                    listener.onEventListener(null, serverResponse);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                MyApplication application = (MyApplication) context.getApplicationContext();

                params.put("shipping_address", shippingAddressID);
                params.put("message", message);
                // channel is always "android" for requests made from this method.
                params.put("channel", "android");
                // The device token is read from the application object when the body is built.
                params.put("device_token", application.GCM_REGISTRATION_ID);

                return params;
            }
        };

        // Caching is off, so a confirm request is never answered from a stored reply.
        sr.setShouldCache(false);

        MyApplication.getInstance().addToRequestQueue(sr);
    }
    
    /**
     * Callback for confirmOrder. When status is nonzero, order holds the converted data and
     * response is null. When status is 0, the body is unreadable or the network fails, order is
     * null and response describes the problem.
     */
    public interface OnConfirmOrderResponseListener {
        void onEventListener(Order order, ServerResponse response);
    }
}
