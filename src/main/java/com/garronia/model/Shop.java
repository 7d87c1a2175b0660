/*
 * Models a shop's settings and feature switches as the server sends them as JSON, and fetches one
 * shop from the server either by preview code or by email and password. convertToObject copies a
 * JSON object field by field onto a new Shop, and convertToArray applies it to each array element.
 * Both network methods build a Volley POST to the application's API host and turn on the progress
 * indicator of whichever known activity type the context is. On every outcome they turn it off
 * again before calling the listener with either a Shop or a ServerResponse. A reply whose status
 * is 0 is treated as a failure; any other status is treated as success, with the shop under
 * "data".
 */
package com.garronia.model;

import android.content.Context;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.AuthFailureError;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The int fields used as switches hold whatever number the server sent. The defaults set here,
 * such as web_navigator_show = 1, only survive when an object is built without convertToObject,
 * because that method overwrites them with optInt, which gives 0 for a missing key.
 */
public class Shop {
    /**
     * These are the values stock_type is meant to take, but convertToObject stores the server's
     * number without checking that it is one of these three.
     */
    public final static int STOCK_TYPE_DISABLE = 0; // ป้อนแล้วไม่มีสต๊อก
    public final static int STOCK_TYPE_ENABLE = 1; // ป้อนได้เพราะมีสต๊อก
    public final static int STOCK_TYPE_UNLIMITED = 2; // สต๊อคเยอะแยะมากมาย

    public int version;
    public String version_name;
    public int shop;
    public String name;
    public String uuid;
    public String detail;
    public String logo;
    public String logo_app;
    public String theme_modify;
    public String email;
    public String telephone;
    /**
     * convertToObject always overwrites this with optString("currency"), so a reply without that
     * key leaves "" here, not "$".
     */
    public String currency = "$";
    public int coupon_using;
    public String coupon_passcode;
    public String api_key;
    public int enable_html_detail = 0;
    public int enable_cart = 0;
    public int can_save_image = 0;
    public int enable_coupon = 0;
    public int enable_member_public_content = 0; // ดูได้ทุกคน
    public int enable_member_private_content = 0; // ดูได้เฉพาะสมาชิก
    /**
     * Stays 0, which equals STOCK_TYPE_DISABLE, when the JSON has no stock_type key.
     */
    public int stock_type;// สปีค STOCK_TYPE
    public int show_product_code; // แสดงรหัสสินค้า
    public String currency_code;
    public int theme_doing;
    public String android_link;
    public int web_navigator_show = 1;
    public int enable_member_register = 1;
    public int is_white_label = 0;// ซ่อนแบรนด์
    public int is_radio_lockscreen_supported = 0; // รองรับ หน้าจอ>เสียงเพราะๆ
    /**
     * Not read from a key of its own: convertToObject sets it from whether
     * analytic_configuration_file_android holds real text.
     */
    public int analytic_configuration_file = 0; // รองรับ ผูกกับ google analytic ของตัวเอง

    public int contact_show = 0; // แสดง
    public String contact_label; // ข้อความ
    public String info_scanner_label; // ข้อความ

    public String preview_code;

    // ใบสั่งซื้อ
    public int paypal_enable = 0; // รองรับ Paypal
    public int money_transfer_enable = 0; // รองรับ ธนาคาร
    /**
     * Like the other payment fields, this stays at 0.0 or null when the server omits its key,
     * because convertToObject reads it only under json.has.
     */
    public double paypal_fee_rate; // % เรท
    public double paypal_fee_constant;
    public String paypal_client_id;
    public double paypal_minimum_amount_accepted; // ขั้นต่ำ
    /**
     * Derived from the text of howto_payment rather than read as a number.
     */
    public int howto_payment_enable = 0; // รองรับ วิธีการชำระเงิน
    public int shopping_order_only = 0; // สั่งซื้ออย่างเดียว

    /**
     * On success the network methods pass a Shop and null; on failure they pass null and a
     * ServerResponse. The Shop can still be null on success when the reply has no "data" object.
     */
    public interface OnResponseListener {
        void onGetListener(Shop obj, ServerResponse response);
    }

    /**
     * Returns null for null input. Otherwise it reads every field with the opt getters, so a
     * missing key gives 0 or "" instead of throwing.
     */
    public static Shop convertToObject(JSONObject json) {
        Shop obj = null;
        if (json != null) {
            obj = new Shop();
            // The server's "id" key fills the field named shop.
            obj.shop = json.optInt("id");
            obj.uuid = json.optString("uuid");
            obj.name = json.optString("name");
            obj.detail = json.optString("detail");
            obj.logo = json.optString("logo");
            obj.theme_modify = json.optString("theme_modify");
            obj.theme_doing = json.optInt("theme_doing");
            obj.email = json.optString("email");
            obj.currency = json.optString("currency");
            obj.coupon_using = json.optInt("coupon_using");
            obj.coupon_passcode = json.optString("coupon_passcode");
            obj.telephone = json.optString("telephone");
            obj.logo_app = json.optString("logo_app");
            obj.api_key = json.optString("api_key");
            obj.contact_show = json.optInt("contact_show");
            obj.enable_cart = json.optInt("enable_cart");
            obj.can_save_image = json.optInt("can_save_image");

            // isNull is checked first because optString returns the text "null" for a JSON null. A
            // missing key also counts as null here, so in both cases the label stays a Java null.
            if (!json.isNull("contact_label"))
                obj.contact_label = json.optString("contact_label");
            if (!json.isNull("info_scanner_label"))
                obj.info_scanner_label = json.optString("info_scanner_label");

            obj.enable_html_detail = json.optInt("enable_html_detail");
            obj.enable_coupon = json.optInt("enable_coupon");
            obj.enable_member_public_content = json.optInt("enable_member_public_content");
            obj.enable_member_private_content = json.optInt("enable_member_private_content");
            obj.is_white_label = json.optInt("is_white_label");
            obj.is_radio_lockscreen_supported = json.optInt("is_radio_lockscreen_supported");
            obj.version = json.optInt("version");
            obj.version_name = json.optString("version_name");
            obj.android_link = json.optString("android_link");
            obj.web_navigator_show = json.optInt("web_navigator_show");
            obj.enable_member_register = json.optInt("enable_member_register");
            obj.preview_code = json.optString("preview_code");

            // optString gives "" for a missing key and "null" for a JSON null, and both count as
            // no file; "NULL" in any letter case counts too. For example, "" or "Null" gives 0,
            // and any other text gives 1.
            String analyticCheck = json.optString("analytic_configuration_file_android");
            if (analyticCheck != null && !analyticCheck.equals("") && !analyticCheck.toLowerCase().equals("null"))
                obj.analytic_configuration_file = 1; // รองรับ ผูกกับ google analytic ของตัวเอง
            else
                obj.analytic_configuration_file = 0;
            // From here on, keys are read only when present, so an absent key keeps the field's
            // default instead of forcing 0 or "". For example, paypal_enable stays 0 and
            // currency_code stays null.
            if (json.has("stock_type"))
                obj.stock_type = json.optInt("stock_type");
            if (json.has("show_product_code"))
                obj.show_product_code = json.optInt("show_product_code");
            if (json.has("currency_code"))
                obj.currency_code = json.optString("currency_code");
            if (json.has("paypal_enable"))
                obj.paypal_enable = json.optInt("paypal_enable");
            if (json.has("money_transfer_enable"))
                obj.money_transfer_enable = json.optInt("money_transfer_enable");
            if (json.has("paypal_fee_rate"))
                obj.paypal_fee_rate = json.optDouble("paypal_fee_rate");
            if (json.has("paypal_fee_constant"))
                obj.paypal_fee_constant = json.optDouble("paypal_fee_constant");
            if (json.has("paypal_client_id"))
                obj.paypal_client_id = json.optString("paypal_client_id");
            if (json.has("paypal_minimum_amount_accepted"))
                obj.paypal_minimum_amount_accepted = json.optDouble("paypal_minimum_amount_accepted");

            // Becomes 1 when howto_payment holds any text other than "" or "null"; otherwise it
            // keeps its default of 0.
            if (json.has("howto_payment")
                    && !json.optString("howto_payment").equals("")
                    && !json.optString("howto_payment").toLowerCase().equals("null"))
                obj.howto_payment_enable = 1;
            if (json.has("shopping_order_only"))
                obj.shopping_order_only = json.optInt("shopping_order_only");
        }
        return obj;
    }

    /**
     * Always returns a list, never null. A null array gives an empty list, and elements that are
     * not JSON objects give null from optJSONObject and are dropped, so the list can be shorter
     * than the array.
     */
    public static List<Shop> convertToArray(JSONArray json) {
        List<Shop> aShop = new ArrayList<Shop>();
        if (json != null) {
            int max = json.length();
            for (int i = 0; i < max; i++) {
                Shop obj = Shop.convertToObject(json.optJSONObject(i));
                if (obj != null)
                    aShop.add(obj);
            }
        }
        return aShop;
    }

    /**
     * Returns at once; the result arrives later through listener from Volley's callbacks. The URL
     * carries API_TOKEN, and the preview code goes in the POST body.
     */
    public static void searchByPreviewCode(final Context context, final String preview_code, final OnResponseListener
            listener) {
        final MyApplication applicationContext = (MyApplication) context.getApplicationContext();
        String url = String.format("%s/searchByPreviewCode/%s", applicationContext.API_HOSTNAME,
                applicationContext.API_TOKEN);
        // Only these three activity types get a progress indicator, and any other Context shows
        // none. The same chain is repeated in both callbacks to switch it off, so a new activity
        // type has to be added in all three places.
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        else if (context instanceof LoginManagerUserPasswordActivity)
            ((LoginManagerUserPasswordActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        // Progress is switched off before the listener runs, on every path through
                        // this callback.
                        if (context instanceof AbstractFragmentActivity)
                            ((AbstractFragmentActivity) context).showProgress(false);
                        else if (context instanceof AbstractActivity)
                            ((AbstractActivity) context).showProgress(false);
                        else if (context instanceof LoginManagerUserPasswordActivity)
                            ((LoginManagerUserPasswordActivity) context).showProgress(false);
                        try {
                            JSONObject json = new JSONObject(strResponse);
                            // optInt gives 0 when status is absent, so a reply without any status
                            // is also handled as a failure and wrapped whole in a ServerResponse.
                            if (json.optInt("status") == 0) {
                                ServerResponse response = new ServerResponse(json);
                                if (listener != null)
                                    listener.onGetListener(null, response);
                            } else {
                                Shop obj = null;
                                // If "data" is missing or is not an object, convertToObject
                                // returns null, and the listener gets null for both arguments.
                                JSONObject objJSON = json.optJSONObject("data");
                                obj = Shop.convertToObject(objJSON);

                                if (listener != null)
                                    listener.onGetListener(obj, null);
                            }
                        } catch (JSONException e) {
                            // Reply text that does not parse as a JSON object ends up here, and
                            // the listener gets a ServerResponse built from the json_parse_error
                            // string resource.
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

                // Network and HTTP failures reported by Volley become a ServerResponse built from
                // the context and the VolleyError.
                ServerResponse response = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(null, response);
            }
        }) {
            // Volley calls getParams when it builds the form-encoded POST body, so the parameters
            // are gathered at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("preview_code", preview_code);
                return params;
            }
        };
        // Caching is turned off so that every call reaches the server instead of being answered
        // from Volley's cache.
        sr.setShouldCache(false);
        // Hands the request to the application's request queue; nothing here waits for the reply.
        applicationContext.getInstance().addToRequestQueue(sr);
    }

    /**
     * Follows the same flow as searchByPreviewCode, but against the loginToShop endpoint and with
     * credentials in the body.
     */
    public static void loginToShop(final Context context, final String email, final String password,
                                   final OnResponseListener listener) {
        final MyApplication applicationContext = (MyApplication) context.getApplicationContext();
        String url = String.format("%s/loginToShop/%s", applicationContext.API_HOSTNAME,
                applicationContext.API_TOKEN);
        if (context instanceof AbstractFragmentActivity)
            ((AbstractFragmentActivity) context).showProgress(true);
        else if (context instanceof AbstractActivity)
            ((AbstractActivity) context).showProgress(true);
        else if (context instanceof LoginManagerUserPasswordActivity)
            ((LoginManagerUserPasswordActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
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
                            // As in searchByPreviewCode, a status of 0 or no status at all means
                            // failure.
                            if (json.optInt("status") == 0) {
                                ServerResponse response = new ServerResponse(json);
                                if (listener != null)
                                    listener.onGetListener(null, response);
                            } else {
                                Shop obj = null;
                                JSONObject objJSON = json.optJSONObject("data");
                                obj = Shop.convertToObject(objJSON);
                                if (listener != null)
                                    listener.onGetListener(obj, null);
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                // The password is sent as two digests made by StringHelper: an MD5 of the password
                // alone, and a SHA-1 of the password with SALT_KEY appended.
                params.put("password_md5", StringHelper.md5(password));
                params.put("password_sha1", StringHelper.SHA1(password + applicationContext.SALT_KEY));
                return params;
            }
        };
        sr.setShouldCache(false);
        applicationContext.getInstance().addToRequestQueue(sr);
    }
}
