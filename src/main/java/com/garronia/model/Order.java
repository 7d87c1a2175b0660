/*
 * Defines an order record and the static calls that fetch or change orders on the shopping server.
 * Replies are JSON objects with a "status" flag and a "data" payload: convertToObject and
 * convertToArray turn that payload into Order objects, and the Parcelable members let an Order
 * travel between Android components. Each network method shows the calling activity's progress
 * indicator, queues a Volley request whose URL carries the API key and the logged-in user's
 * session, hides the indicator when the reply or error arrives, and reports the outcome to a
 * listener. Every session-based call except getDetailAndCheckDeviceToken first checks
 * ApplicationInstance.user and reports a timeout without sending anything when no one is logged
 * in.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
 * Plain data holder with public fields plus static request helpers; it keeps no state of its own
 * between calls, and all session data is read from ApplicationInstance.user at call time.
 */
public class Order implements Parcelable {

    /**
     * <ul>
     * <li>0 : wait_for_check_stock</li>
     * <li>1 : unpaid</li>
     * <li>2 : payment_reject</li>
     * <li>3 : review_payment</li>
     * <li>4 : prepare_shipping</li>
     * <li>5 : shipped</li>
     * <li>6 : cancelled</li>
     * <li>7 : deleted</li>
     * <li>8 : expired</li>
     * <li>99 : ordered</li>
     * </ul>
     */
    public static final int ORDER_STATUS_WAITED_FOR_CHECK_STOCK = 0;
    public static final int ORDER_STATUS_UNPAID = 1;
    public static final int ORDER_STATUS_PAYMENT_REJECT = 2;
    public static final int ORDER_STATUS_REVIEW_PAYMENT = 3;
    public static final int ORDER_STATUS_PREPARE_SHIPPING = 4;
    public static final int ORDER_STATUS_SHIPPED = 5;
    public static final int ORDER_STATUS_CANCELLED = 6;
    public static final int ORDER_STATUS_DELETED = 7;
    public static final int ORDER_STATUS_EXPIRED = 8;
    /**
     * The codes are not contiguous, since 99 follows 8, so code that maps a status to a label or
     * colour must look values up rather than index an array by status.
     */
    public static final int ORDER_STATUS_ORDERED = 99;

    /**
     * Receives the result of get: on success a list (possibly empty) and a null error; on any
     * failure a null list and a non-null error.
     */
    public interface OnOrderListResponseListener {
        public void onEventListener(List<Order> orderList, ServerResponse error);
    }

    /**
     * Shared by getDetail, getDetailAndCheckDeviceToken, payWithPaypal, cancel and cancelPayment,
     * which all parse their reply the same way; on success shippingMethod is null when the reply's
     * data has no non-null "shipping" entry, and on failure the first three arguments are all
     * null.
     */
    public interface OnOrderDetailResponseListener {
        public void onEventListener(Order orderDetail, List<OrderItem> orderItemList, ShippingMethod shippingMethod, ServerResponse error);
    }

    /**
     * Receives the result of confirmPayment: the order parsed from the reply's "data", or null
     * alongside an error.
     */
    public interface OnOrderResponseListener {
        public void onEventListener(Order order, ServerResponse error);
    }

    /**
     * On success message is the reply's "data" value passed through as text, not parsed further.
     */
    public interface OnHowToPaymentResponseListener {
        public void onEventListener(String message, ServerResponse error);
    }

    /**
     * Each field is filled from the JSON key of the same name in convertToObject, except orderID
     * and orderNumber, and all of them are carried through a Parcel by writeToParcel and the
     * Parcel constructor.
     */
    public String user_name;
    public String user_lastname;
    /**
     * Read from the JSON key "id"; orderNumber comes from "order_number", so the two are separate
     * values from the server.
     */
    public int orderID;
    public String uuid;
    public int orderNumber;
    public int user;
    public String created;
    public String updated;
    public int shipping_method;
    public int user_address;
    public int total_quantity;
    /**
     * The only floating-point field; when "total_price" is missing from the JSON, optDouble leaves
     * it as NaN rather than 0.
     */
    public double total_price;
    public int total_weight;
    public int shipping_cost;
    public String message;
    public int shop;
    /**
     * Holds one of the ORDER_STATUS_ codes above; when "status" is missing it reads as 0, the same
     * as ORDER_STATUS_WAITED_FOR_CHECK_STOCK.
     */
    public int status;
    /**
     * tracking_code, shipping_message and channel stay null unless the JSON has a non-null value
     * for them, so callers must null-check these three while the other strings are at least empty.
     */
    public String tracking_code;
    public String shipping_message;
    public String channel;

    /**
     * Leaves every field at its Java default (null strings, 0 numbers); used by convertToObject
     * before it fills the fields.
     */
    public Order() {
        super();
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; note channel comes before
     * tracking_code and shipping_message in both, unlike the field declarations, and any field
     * added or moved must change both methods together or every later value is read into the wrong
     * field.
     */
    public Order(Parcel in) {
        user_name = in.readString();
        user_lastname = in.readString();
        orderID = in.readInt();
        uuid = in.readString();
        orderNumber = in.readInt();
        user = in.readInt();
        created = in.readString();
        updated = in.readString();
        shipping_method = in.readInt();
        user_address = in.readInt();
        total_quantity = in.readInt();
        total_price = in.readDouble();
        total_weight = in.readInt();
        shipping_cost = in.readInt();
        message = in.readString();
        shop = in.readInt();
        status = in.readInt();
        channel = in.readString();
        tracking_code = in.readString();
        shipping_message = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special flags are reported.
        return 0;
    }

    /**
     * Writes all 20 fields, strings with writeString (which keeps nulls) and numbers with writeInt
     * or writeDouble; this sequence is the contract the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_name);
        dest.writeString(user_lastname);
        dest.writeInt(orderID);
        dest.writeString(uuid);
        dest.writeInt(orderNumber);
        dest.writeInt(user);
        dest.writeString(created);
        dest.writeString(updated);
        dest.writeInt(shipping_method);
        dest.writeInt(user_address);
        dest.writeInt(total_quantity);
        dest.writeDouble(total_price);
        dest.writeInt(total_weight);
        dest.writeInt(shipping_cost);
        dest.writeString(message);
        dest.writeInt(shop);
        dest.writeInt(status);
        dest.writeString(channel);
        dest.writeString(tracking_code);
        dest.writeString(shipping_message);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Orders from a Parcel,
     * including arrays of them passed in Intents or Bundles.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Returns null for a null object; otherwise builds an Order where missing keys fall back to
     * org.json defaults: "" for optString, 0 for optInt and NaN for optDouble. For example
     * {"id":12,"order_number":1001} gives orderID 12, orderNumber 1001, status 0 and user_name "".
     */
    public static Order convertToObject(JSONObject object) {
        if (object == null) {
            return null;
        } else {
            Order order = new Order();
            order.user_name = object.optString("user_name");
            order.user_lastname = object.optString("user_lastname");
            order.orderID = object.optInt("id");
            order.uuid = object.optString("uuid");
            order.orderNumber = object.optInt("order_number");
            // When "user", "shipping_method" or "user_address" is absent or JSON null the field
            // simply keeps its default 0, so a 0 here means the server sent no value.
            if (!object.isNull("user")) {
                order.user = object.optInt("user");
            }
            order.created = object.optString("created");
            order.updated = object.optString("updated");
            if (!object.isNull("shipping_method")) {
                order.shipping_method = object.optInt("shipping_method");
            }
            if (!object.isNull("user_address")) {
                order.user_address = object.optInt("user_address");
            }
            order.total_quantity = object.optInt("total_quantity");
            order.total_price = object.optDouble("total_price");
            order.total_weight = object.optInt("total_weight");
            order.shipping_cost = object.optInt("shipping_cost");
            order.message = object.optString("message");
            order.shop = object.optInt("shop");
            order.status = object.optInt("status");
            // These string keys are checked with isNull first because optString on an explicit
            // JSON null would yield the text "null"; skipping the read keeps the field null
            // instead.
            if (!object.isNull("tracking_code")) {
                order.tracking_code = object.optString("tracking_code");
            }
            if (!object.isNull("shipping_message")) {
                order.shipping_message = object.optString("shipping_message");
            }
            if (!object.isNull("channel")) {
                order.channel = object.optString("channel");
            }

            return order;
        }
    }

    /**
     * Never returns null: a null array gives an empty list, so callers can iterate the result
     * directly.
     */
    public static List<Order> convertToArray(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        } else {
            List<Order> orderList = new ArrayList<>();
            for (int i = 0, ci = array.length(); i < ci; i++) {
                // optJSONObject returns null for entries that are not objects, and convertToObject
                // passes that null through, so such entries are dropped; an array of [object, 5,
                // object] yields a list of two orders.
                Order order = Order.convertToObject(array.optJSONObject(i));
                if (order != null) orderList.add(order);
            }

            return orderList;
        }
    }

    /**
     * Fetches the logged-in user's orders with a GET; the listener is called once, either
     * synchronously for a missing session or later from the request callbacks.
     */
    public static void get(final Context context, final OnOrderListResponseListener listener) {
        // Without a logged-in user the session can't be put in the URL, so the timeout error is
        // reported at once and no request or progress indicator is started.
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, error);
        } else {
            final MyApplication application = (MyApplication) context.getApplicationContext();
            // Builds "<shopping host>/getOrderList/<API key>/<session>"; the session in the path
            // is what identifies the user to the server, and no request body is sent.
            final String url = String.format("%s/getOrderList/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, ApplicationInstance.user.session);

            // Only activities derived from AbstractFragmentActivity or AbstractActivity get a
            // progress indicator; any other Context runs the request silently, and both callbacks
            // below apply the same test so the indicator is always hidden again.
            if (context instanceof AbstractFragmentActivity)
                ((AbstractFragmentActivity) context).showProgress(true);
            else if (context instanceof AbstractActivity)
                ((AbstractActivity) context).showProgress(true);

            // Volley hands the raw body to onResponse as a String, which is parsed here rather
            // than by a JSON request type so a malformed body can be turned into a ServerResponse
            // error.
            StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The indicator is hidden before parsing so it disappears even when the body
                    // fails to parse or the listener throws.
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        // A status of 0 means the server refused the call and the whole reply is
                        // handed to ServerResponse; a missing "status" also reads as 0, so only a
                        // non-zero value is treated as success.
                        int status = object.optInt("status");
                        if (status == 0) {
                            ServerResponse error = new ServerResponse(object);
                            if (listener != null)
                                listener.onEventListener(null, error);
                        } else {
                            // If "data" is missing or not an array, optJSONArray gives null and
                            // convertToArray turns it into an empty list, so success can report
                            // zero orders.
                            List<Order> orderList = Order.convertToArray(object.optJSONArray("data"));
                            if (listener != null)
                                listener.onEventListener(orderList, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Body that is not a JSON object lands here and is reported with the app's
                        // localized parse-error text instead of the server's message.
                        ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                        if (listener != null)
                            listener.onEventListener(null, error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    // Called by Volley for network failures, timeouts and non-success HTTP codes;
                    // ServerResponse builds the error from the Context and the VolleyError.
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    ServerResponse error = new ServerResponse(context, err);
                    if (listener != null)
                        listener.onEventListener(null, error);
                }
            });
            // Disables Volley's response cache so each call reaches the server and an order list
            // changed elsewhere is never served stale.
            sr.setShouldCache(false);
            // Queuing starts the request asynchronously; this method returns before either
            // callback runs.
            MyApplication.getInstance().addToRequestQueue(sr);
        }
    }

    /**
     * Loads one order with its items and shipping method; orderID travels in the POST body as
     * "order_id", not in the URL.
     */
    public static void getDetail(final Context context, final String orderID, final OnOrderDetailResponseListener listener) {
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, null, null, error);
        } else {
            final MyApplication application = (MyApplication) context.getApplicationContext();
            final String url = String.format("%s/getOrderDetail/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, ApplicationInstance.user.session);

            if (context instanceof AbstractFragmentActivity)
                ((AbstractFragmentActivity) context).showProgress(true);
            else if (context instanceof AbstractActivity)
                ((AbstractActivity) context).showProgress(true);

            // A POST is used so getParams below can supply the form fields; Volley encodes them as
            // the request body.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 0) {
                            ServerResponse error = new ServerResponse(object);
                            if (listener != null)
                                listener.onEventListener(null, null, null, error);
                        } else {
                            // The single "data" object carries the order's own fields plus nested
                            // "items" and "shipping", so it is read once as an Order and again for
                            // the nested parts.
                            Order orderDetail = Order.convertToObject(object.optJSONObject("data"));
                            JSONObject data = object.optJSONObject("data");
                            // OrderItem.convertToArray receives null when "items" is missing or
                            // not an array.
                            List<OrderItem> orderItemList = OrderItem.convertToArray(data.optJSONArray("items"));

                            // isNull is true both for a missing key and for JSON null, so either
                            // case reports a null shipping method with the order and items.
                            if (!data.isNull("shipping")) {
                                ShippingMethod shippingMethod = ShippingMethod.convertToObject(data.optJSONObject("shipping"));
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, shippingMethod, null);
                            } else {
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                        if (listener != null)
                            listener.onEventListener(null, null, null, error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    ServerResponse error = new ServerResponse(context, err);
                    if (listener != null)
                        listener.onEventListener(null, null, null, error);
                }
            }) {
                // Volley calls this when building the POST body; orderID is captured from the
                // method argument, which is why it is final.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("order_id", orderID);

                    return params;
                }
            };
            sr.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(sr);
        }
    }


    /**
     * Loads an order and sends the device's push registration id with it, and unlike getDetail it
     * does not require a login: with no user the literal "token" takes the session's place in the
     * URL, otherwise the session is concatenated as text.
     */
    public static void getDetailAndCheckDeviceToken(final Context context, final String orderID, final OnOrderDetailResponseListener listener) {
        String token = ApplicationInstance.user != null ? "" + ApplicationInstance.user.session : "token";

        final MyApplication application = (MyApplication) context.getApplicationContext();
        final String url = String.format("%s/getOrderDetailAndCheckDeviceToken/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, token);

        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Writes the whole raw reply to the Android log under the tag RESPONSE_STRING
                // before parsing.
                Log.i("RESPONSE_STRING", response);
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);

                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        ServerResponse error = new ServerResponse(object);
                        if (listener != null)
                            listener.onEventListener(null, null, null, error);
                    } else {
                        // Parsing and listener calls match getDetail: data gives the order,
                        // "items" the item list, and "shipping" the optional shipping method.
                        Order orderDetail = Order.convertToObject(object.optJSONObject("data"));
                        JSONObject data = object.optJSONObject("data");
                        List<OrderItem> orderItemList = OrderItem.convertToArray(data.optJSONArray("items"));

                        if (!data.isNull("shipping")) {
                            ShippingMethod shippingMethod = ShippingMethod.convertToObject(data.optJSONObject("shipping"));
                            if (listener != null)
                                listener.onEventListener(orderDetail, orderItemList, shippingMethod, null);
                        } else {
                            if (listener != null)
                                listener.onEventListener(orderDetail, orderItemList, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null)
                        listener.onEventListener(null, null, null, error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);

                ServerResponse error = new ServerResponse(context, err);
                if (listener != null)
                    listener.onEventListener(null, null, null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderID);
                // GCM_REGISTRATION_ID is read from the application when Volley builds the body, so
                // a value set after this call is queued but before sending would still be used.
                params.put("device_token", application.GCM_REGISTRATION_ID);

                return params;
            }
        };
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Sends a PayPal payment for an order as a POST of "order_id", "paypal_token", "amount" and
     * "tax_amount", and reports the updated order exactly as getDetail does.
     */
    public static void payWithPaypal(final Context context, final String orderID, final double amount, final double taxAmount, final String paypalToken, final OnOrderDetailResponseListener listener) {
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, null, null, error);
        } else {
            final MyApplication application = (MyApplication) context.getApplicationContext();
            final String url = String.format("%s/payWithPaypal/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, ApplicationInstance.user.session);

            if (context instanceof AbstractFragmentActivity)
                ((AbstractFragmentActivity) context).showProgress(true);
            else if (context instanceof AbstractActivity)
                ((AbstractActivity) context).showProgress(true);

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 0) {
                            ServerResponse error = new ServerResponse(object);
                            if (listener != null)
                                listener.onEventListener(null, null, null, error);
                        } else {
                            Order orderDetail = Order.convertToObject(object.optJSONObject("data"));
                            JSONObject data = object.optJSONObject("data");
                            List<OrderItem> orderItemList = OrderItem.convertToArray(data.optJSONArray("items"));

                            if (!data.isNull("shipping")) {
                                ShippingMethod shippingMethod = ShippingMethod.convertToObject(data.optJSONObject("shipping"));
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, shippingMethod, null);
                            } else {
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                        if (listener != null)
                            listener.onEventListener(null, null, null, error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    ServerResponse error = new ServerResponse(context, err);
                    if (listener != null)
                        listener.onEventListener(null, null, null, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("order_id", orderID);
                    params.put("paypal_token", paypalToken);
                    // Amounts are formatted with String.valueOf(double), so 12.5 is sent as
                    // "12.5", 10 as "10.0" and 10000000 as "1.0E7"; the server must accept that
                    // form.
                    params.put("amount", String.valueOf(amount));
                    params.put("tax_amount", String.valueOf(taxAmount));

                    return params;
                }
            };
            sr.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(sr);
        }
    }

    /**
     * Asks the server to cancel an order given by "order_id"; the reply is parsed like getDetail,
     * so the listener gets the order in its new state with items and shipping.
     */
    public static void cancel(final Context context, final String orderID, final OnOrderDetailResponseListener listener) {
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, null, null, error);
        } else {
            final MyApplication application = (MyApplication) context.getApplicationContext();
            final String url = String.format("%s/cancelOrder/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, ApplicationInstance.user.session);

            if (context instanceof AbstractFragmentActivity)
                ((AbstractFragmentActivity) context).showProgress(true);
            else if (context instanceof AbstractActivity)
                ((AbstractActivity) context).showProgress(true);

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 0) {
                            ServerResponse error = new ServerResponse(object);
                            if (listener != null)
                                listener.onEventListener(null, null, null, error);
                        } else {
                            Order orderDetail = Order.convertToObject(object.optJSONObject("data"));
                            JSONObject data = object.optJSONObject("data");
                            List<OrderItem> orderItemList = OrderItem.convertToArray(data.optJSONArray("items"));

                            if (!data.isNull("shipping")) {
                                ShippingMethod shippingMethod = ShippingMethod.convertToObject(data.optJSONObject("shipping"));
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, shippingMethod, null);
                            } else {
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                        if (listener != null)
                            listener.onEventListener(null, null, null, error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    ServerResponse error = new ServerResponse(context, err);
                    if (listener != null)
                        listener.onEventListener(null, null, null, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("order_id", orderID);

                    return params;
                }
            };
            sr.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(sr);
        }
    }

    /**
     * Posts "order_id" to the cancelPayment endpoint; apart from the path segment it matches
     * cancel in request, parsing and listener calls.
     */
    public static void cancelPayment(final Context context, final String orderID, final OnOrderDetailResponseListener listener) {
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, null, null, error);
        } else {
            final MyApplication application = (MyApplication) context.getApplicationContext();
            final String url = String.format("%s/cancelPayment/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, ApplicationInstance.user.session);

            if (context instanceof AbstractFragmentActivity)
                ((AbstractFragmentActivity) context).showProgress(true);
            else if (context instanceof AbstractActivity)
                ((AbstractActivity) context).showProgress(true);

            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.optInt("status");
                        if (status == 0) {
                            ServerResponse error = new ServerResponse(object);
                            if (listener != null)
                                listener.onEventListener(null, null, null, error);
                        } else {
                            Order orderDetail = Order.convertToObject(object.optJSONObject("data"));
                            JSONObject data = object.optJSONObject("data");
                            List<OrderItem> orderItemList = OrderItem.convertToArray(data.optJSONArray("items"));

                            if (!data.isNull("shipping")) {
                                ShippingMethod shippingMethod = ShippingMethod.convertToObject(data.optJSONObject("shipping"));
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, shippingMethod, null);
                            } else {
                                if (listener != null)
                                    listener.onEventListener(orderDetail, orderItemList, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                        if (listener != null)
                            listener.onEventListener(null, null, null, error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError err) {
                    if (context instanceof AbstractFragmentActivity)
                        ((AbstractFragmentActivity) context).showProgress(false);
                    else if (context instanceof AbstractActivity)
                        ((AbstractActivity) context).showProgress(false);

                    ServerResponse error = new ServerResponse(context, err);
                    if (listener != null)
                        listener.onEventListener(null, null, null, error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("order_id", orderID);

                    return params;
                }
            };
            sr.setShouldCache(false);
            MyApplication.getInstance().addToRequestQueue(sr);
        }
    }

    /**
     * Reports the member's money transfer for an order: the shop's bank account it went to, the
     * amount, and the transfer's date ("yyyy-MM-dd") and time ("HH:mm"). A success reply carries
     * the updated order, which then waits for the shop to review the payment.
     */
    public static void confirmPayment(final Context context, String orderID, String bankID, String amount, String transferDate, String transferTime, final OnOrderResponseListener listener) {
        if (ApplicationInstance.user == null) {
            ServerResponse error = new ServerResponse("Session timeout! Please re-login again");
            listener.onEventListener(null, error);
        } else {
            // All values go to the server as given; bankID travels under the key "shopping_bank",
            // and no format check is made on the date or time here.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("order_id", orderID);
            params.put("shopping_bank", bankID);
            params.put("amount", amount);
            params.put("transfer_date", transferDate);
            params.put("transfer_time", transferTime);

            // With a user logged in, SessionRequest puts the session in the URL as the other order
            // calls do.
            SessionRequest.send(context, Request.Method.POST, ((MyApplication) context.getApplicationContext()).API_HOSTNAME_SHOPPING, "confirmPayment", params, new SessionRequest.OnReplyListener() {
                @Override
                public void onReply(JSONObject reply, ServerResponse error) {
                    // The order comes from the reply's "data" object; a null reply or a non-object
                    // "data" gives a null order, passed along with whatever error SessionRequest
                    // reported.
                    if (listener != null)
                        listener.onEventListener(reply != null ? Order.convertToObject(reply.optJSONObject("data")) : null, error);
                }
            });
        }
    }

    /**
     * Fetches the payment instructions text; it needs no logged-in user and so has no session
     * check.
     */
    public static void howToPayment(final Context context, final OnHowToPaymentResponseListener listener) {
        final MyApplication application = (MyApplication) context.getApplicationContext();
        // The path ends with the application's API_TOKEN in place of a user session, which is why
        // this call works before login.
        final String url = String.format("%s/getHowToPayment/%s/%s", application.API_HOSTNAME_SHOPPING, application.API_KEY, application.API_TOKEN);

        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);

        // Plain GET with no parameters; the reply handling mirrors get, only "data" is a string
        // here.
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);

                try {
                    JSONObject object = new JSONObject(response);
                    int status = object.optInt("status");
                    if (status == 0) {
                        ServerResponse error = new ServerResponse(object);
                        if (listener != null)
                            listener.onEventListener(null, error);
                    } else {
                        // optString yields "" when "data" is missing, so success can deliver an
                        // empty message but never a null one.
                        String message = object.optString("data");
                        if (listener != null)
                            listener.onEventListener(message, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ServerResponse error = new ServerResponse(context.getString(R.string.json_parse_error));
                    if (listener != null)
                        listener.onEventListener(null, error);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                if (context instanceof AbstractFragmentActivity)
                    ((AbstractFragmentActivity) context).showProgress(false);
                else if (context instanceof AbstractActivity)
                    ((AbstractActivity) context).showProgress(false);

                ServerResponse error = new ServerResponse(context, err);
                if (listener != null)
                    listener.onEventListener(null, error);
            }
        });
        // Caching is off as in the other calls, so edited instructions show up on the next
        // request.
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

}
