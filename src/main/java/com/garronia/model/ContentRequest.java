/*
 * Provides the POST helper shared by the content models. post reads the host and token from the
 * application object and passes the endpoint, form params and listener unchanged to
 * SessionRequest.send. idsParams builds the indexed fields for requests that name several ids.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One POST of the e-book, event and product models, sent as Information sends its own: the URL is
 * API_HOSTNAME/endpoint/API_KEY/API_TOKEN and the params go in the form body.
 */
class ContentRequest {

	/**
	 * Adds nothing to SessionRequest.OnReplyListener and only gives the content models a type of
	 * their own.
	 */
	interface OnReplyListener extends SessionRequest.OnReplyListener {
	}

	static void post(Context context, String endpoint, Map<String, String> params, OnReplyListener listener) {
		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		SessionRequest.send(context, Request.Method.POST, myApplication.API_HOSTNAME, endpoint, myApplication.API_TOKEN, params, listener);
	}

	/**
	 * The form fields of a request by several ids, as InformationCategory sends them: {"7", "9"}
	 * gives ids[0]=7 and ids[1]=9.
	 */
	static Map<String, String> idsParams(String[] ids) {
		Map<String, String> params = new HashMap<String, String>();
		// An empty ids array gives an empty map, so no ids fields are posted.
		for (int i = 0, maxID = ids.length; i < maxID; i++) {
			params.put("ids[" + i + "]", ids[i]);
		}
		return params;
	}
}
