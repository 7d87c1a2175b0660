/*
 * Searches for shops by name through a separate system-tool host and hands the matching shops to a
 * listener. The request is a Volley POST whose URL ends with a SHA-1 digest of SALT_KEY and whose
 * body carries the name. Only a SystemManagerActivity context gets a progress indicator. Unlike
 * the Shop calls, the listener always receives a non-null list: the shops on success, or an empty
 * list together with a ServerResponse on failure.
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
import com.garronia.system.SystemManagerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemTool {
    public interface OnResponseListener {
        /**
         * Receives a list in every case, so callers can iterate without a null check, and a
         * non-null response marks failure.
         */
        void onGetListener(List<Shop> object, ServerResponse response);
    }
    public static void searchByName(final Context context, final String name, final OnResponseListener
            listener) {
        final MyApplication applicationContext = (MyApplication) context.getApplicationContext();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The path ends with a SHA-1 of SALT_KEY, computed on every call, rather than with
        // API_TOKEN.
        String url = String.format("%s/searchByName/%s", applicationContext.API_HOSTNAME_SYSTEMTOOL,
                StringHelper.SHA1(applicationContext.SALT_KEY));
        if (context instanceof SystemManagerActivity)
            ((SystemManagerActivity) context).showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String strResponse) {
                        if (context instanceof SystemManagerActivity)
                            ((SystemManagerActivity) context).showProgress(false);
                        try {
                            JSONObject json = new JSONObject(strResponse);
                            // A status of 0 or no status gives an empty list plus the wrapped
                            // reply.
                            if (json.optInt("status") == 0) {
                                ServerResponse response = new ServerResponse(json);
                                if (listener != null)
                                    listener.onGetListener(new ArrayList<Shop>(), response);
                            } else {
                                JSONArray objJSON = json.optJSONArray("data");
                                // Elements of "data" that are not objects are dropped, and a
                                // missing "data" gives an empty list.
                                List<Shop> shops = Shop.convertToArray(objJSON);
                                if (listener != null)
                                    listener.onGetListener(shops, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ServerResponse response = new ServerResponse(
                                    context.getString(R.string.json_parse_error));
                            if (listener != null)
                                listener.onGetListener(new ArrayList<Shop>(), response);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (context instanceof SystemManagerActivity)
                    ((SystemManagerActivity) context).showProgress(false);

                ServerResponse response = new ServerResponse(context, error);
                if (listener != null)
                    listener.onGetListener(new ArrayList<Shop>(), response);
            }
        }) {
            // The search name goes in the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                return params;
            }
        };
        // Caching is off so that each search reaches the server.
        sr.setShouldCache(false);
        applicationContext.getInstance().addToRequestQueue(sr);
    }
}
