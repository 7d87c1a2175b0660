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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's live stream: a cover, a title and an HTML detail, the rtsp address or the web link
 * that plays it, and an optional schedule image.
 */
public class LiveStream {

    public String title;
    public String detail;
    public String rtsp;
    public String link;
    public CustomImage cover;
    public CustomImage schedule;

    /**
     * Returns null only for a null input. cover and schedule stay null unless they are JSON
     * objects.
     */
    public static LiveStream convertToObject(JSONObject data) {
        if (data == null) {
            return null;
        }

        LiveStream aLiveStream = new LiveStream();
        aLiveStream.title = data.optString("title");
        aLiveStream.detail = data.optString("detail");
        aLiveStream.rtsp = data.optString("rtsp");
        aLiveStream.link = data.optString("link");

        JSONObject oCover = data.optJSONObject("cover");
        if (oCover != null) {
            aLiveStream.cover = CustomImage.convertToObject(oCover);
        }
        JSONObject oSchedule = data.optJSONObject("schedule");
        if (oSchedule != null) {
            aLiveStream.schedule = CustomImage.convertToObject(oSchedule);
        }
        return aLiveStream;
    }

    /**
     * Fetches the live stream with GET. A non-null listener is called exactly once.
     */
    public static void get(final Context context, final OnResponseListener onResponseListener) {
        MyApplication app = (MyApplication)context.getApplicationContext();
        String url = String.format("%s/getLiveStream/%s/%s", app.API_HOSTNAME, app.API_KEY, app.API_TOKEN);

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

                            // If "data" is missing or not an object, the listener receives
                            // (null, null).
                            LiveStream aLiveStream = LiveStream.convertToObject(jResponse.optJSONObject("data"));
                            if (onResponseListener != null) {
                                onResponseListener.onGetListener(aLiveStream, null);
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
         * liveStream may be null without an error when "data" is absent. serverResponse is the
         * only failure signal.
         */
        void onGetListener(LiveStream liveStream, ServerResponse serverResponse);
    }
}
