/*
 * Holds the shop's live stream as parsed from the "data" object of a getLiveStream reply. get
 * sends the session request and hands either the parsed object or the error to a listener.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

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
        // detail keeps the server's HTML text unchanged.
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
        // The application context must be a MyApplication, which supplies the API hostname and
        // token.
        MyApplication app = (MyApplication)context.getApplicationContext();
        // No parameters are sent; SessionRequest carries the hostname, the action name and the
        // token.
        SessionRequest.send(context, Request.Method.GET, app.API_HOSTNAME, "getLiveStream", app.API_TOKEN, null, new SessionRequest.OnReplyListener() {
            @Override
            public void onReply(JSONObject reply, ServerResponse error) {
                if (onResponseListener != null) {
                    // reply is read only when error is null, so a failed request never touches it.
                    onResponseListener.onGetListener(error == null ? LiveStream.convertToObject(reply.optJSONObject("data")) : null, error);
                }
            }
        });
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
