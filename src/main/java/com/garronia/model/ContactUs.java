package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the shop's contact list. type is one of calling, dial, email, website, browser,
 * line or other, and tells the contact screens what a tap on value does.
 */
public class ContactUs {

    public String type;
    public String value;
    public String name;

    /**
     * Returns null only for a null input. A missing type reads as "", which no contact screen
     * acts on.
     */
    public static ContactUs convertToObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        ContactUs contactUs = new ContactUs();
        contactUs.type = data.optString("type");
        contactUs.value = data.optString("value");
        contactUs.name = data.optString("name");
        return contactUs;
    }

    /**
     * Never returns null; a null array yields an empty list.
     */
    public static List<ContactUs> convertToArray(JSONArray datas) {
        List<ContactUs> aContacts = new ArrayList<>();
        if (datas == null) {
            return aContacts;
        }

        for (int i = 0, max = datas.length(); i < max; i++) {
            ContactUs contactUs = convertToObject(datas.optJSONObject(i));
            if (contactUs != null) {
                aContacts.add(contactUs);
            }
        }
        return aContacts;
    }

    /**
     * Fetches the shop's contact entries with GET. A non-null listener is called exactly once.
     */
    public static void get(final Context context, final OnResponseListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/getContactUs/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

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
                            if (jResponse.optInt("status") == 0) {
                                ServerResponse serverResponse = new ServerResponse(jResponse);
                                if (onResponseListener != null) {
                                    onResponseListener.onGetListener(null, serverResponse);
                                }
                                return;
                            }
                            List<ContactUs> aContacts = ContactUs.convertToArray(jResponse.optJSONArray("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aContacts, null);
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
        );
        sr.setShouldCache(false);
        MyApplication.getInstance().addToRequestQueue(sr);
    }

    /*** Interface ***/
    public interface OnResponseListener {
        /**
         * On success contactUsList is non-null and serverResponse is null. On failure
         * contactUsList is null and serverResponse describes the error.
         */
        void onGetListener(List<ContactUs> contactUsList, ServerResponse serverResponse);
    }
}
