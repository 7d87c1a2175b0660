/*
 * Builds ContactUs entries from server JSON and fetches the shop's list of them. get sends a GET
 * for getContactUs through SessionRequest, using the host and token held by MyApplication. Its
 * reply callback passes the reply's "data" array to convertToArray, which builds each entry with
 * convertToObject. The listener then gets either the parsed list or the error.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the shop's contact list. type is one of calling, dial, email, website, browser,
 * line or other, and tells the contact screens what a tap on value does.
 */
public class ContactUs {

    /**
     * The three fields are public and mutable, and they hold the strings exactly as the server
     * sent them, with no trimming or checks.
     */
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

        // max is read once. optJSONObject(i) gives null for an element that is not an object,
        // convertToObject returns null for it, and the check drops it, so [{...}, 5, {...}] yields
        // two entries.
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
        // The cast requires the application object to be a MyApplication, because it supplies the
        // host and the token for the request.
        MyApplication app = (MyApplication)context.getApplicationContext();
        SessionRequest.send(context, Request.Method.GET, app.API_HOSTNAME, "getContactUs", app.API_TOKEN, null, new SessionRequest.OnReplyListener() {
            @Override
            public void onReply(JSONObject reply, ServerResponse error) {
                if (onResponseListener != null) {
                    // A reply whose data key is missing or is not an array still gives an empty
                    // list, because convertToArray treats null as empty.
                    onResponseListener.onGetListener(error == null ? ContactUs.convertToArray(reply.optJSONArray("data")) : null, error);
                }
            }
        });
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
