/*
 * Turns every failed backend call into one code and detail pair, whether it came from a status-0
 * reply body, from a local reason such as a parse error, or from a Volley error with or without a
 * server body. SessionRequest builds one on each of its failure paths and hands it to the model
 * listeners, which compare code with the shop-closed code or show detail to the user.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;

import org.json.JSONObject;

/**
 * A failed call to the backend: the server's code and detail, or a local reason. code is never
 * null, so callers can compare it with MyApplication.SHOP_CLOSE_CODE directly.
 */
public class ServerResponse {

	/**
	 * CODE_LOCAL marks a failure found on the device or a server error body without a code;
	 * CODE_NETWORK marks a Volley failure with no readable body.
	 */
	public static final String CODE_LOCAL = "0";
	public static final String CODE_NETWORK = "-1";

	public String code;
	public String detail;

	/**
	 * A reply whose status is 0: the server names the failure with code and detail.
	 */
	public ServerResponse(JSONObject json) {
		code = json.optString("code", CODE_LOCAL);
		detail = json.optString("detail", "");
	}

	public ServerResponse(String detail) {
		this.code = CODE_LOCAL;
		this.detail = detail;
	}

	/**
	 * A request that failed in Volley: a failure body from the server when there is one, else
	 * the network's own reason.
	 */
	public ServerResponse(Context context, VolleyError error) {
		// These defaults stand when Volley gives no response at all, as on a timeout or with no
		// connection; a server body below overwrites them.
		code = CODE_NETWORK;
		detail = context.getString(R.string.network_unavailable_desc);
		NetworkResponse response = error == null ? null : error.networkResponse;
		if (response != null && response.data != null) {
			try {
				JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
				code = json.optString("code", String.valueOf(response.statusCode));
				detail = json.optString("detail", detail);
			} catch (Exception e) {
				// A body that is not JSON, such as an HTML error page, keeps the localized network
				// text but takes the HTTP status as its code, so a 500 page gives code "500".
				code = String.valueOf(response.statusCode);
			}
		}
	}
}
