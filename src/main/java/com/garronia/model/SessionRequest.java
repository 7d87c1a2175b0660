/*
 * Builds one Volley form request for the member, coupon and content models, with a URL of host,
 * endpoint, app key and a session or token key. It shows the calling screen's progress indicator
 * while the request runs and hides it on both outcomes. It then sorts the reply into success (a
 * whole JSON body) or a ServerResponse failure before calling the single listener. Replies are
 * never cached, and every call goes through the application's shared request queue.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one backend call of the member, coupon and content models (User, Coupon, ContactUs, and
 * through ContentRequest the content models) and hands its reply to a listener. The URL is
 * host/endpoint/API_KEY/key, where key is the logged-in member's session, or API_TOKEN when nobody
 * is logged in (as in Cart). The progress indicator is shown while it runs, and the reply is judged
 * as in Order: status 0 is the server's error, any other status is a success.
 */
class SessionRequest {

	/**
	 * Each call answers exactly once, on success, on a server error, on a JSON parse error or on a
	 * Volley error.
	 */
	interface OnReplyListener {
		/**
		 * On success reply is the whole body (its "data" holds the result) and error is null. On
		 * failure reply is null.
		 */
		void onReply(JSONObject reply, ServerResponse error);
	}

	/**
	 * params go in the form body of a POST and may be null.
	 */
	static void send(final Context context, int method, String hostname, String endpoint, final Map<String, String> params, final OnReplyListener listener) {
		// The member's session is chosen when the request is built, so a login or logout after
		// this point does not change a call already queued.
		MyApplication application = (MyApplication) context.getApplicationContext();
		String key = application.API_TOKEN;
		if (ApplicationInstance.user != null) {
			key = ApplicationInstance.user.session;
		}
		send(context, method, hostname, endpoint, key, params, listener);
	}

	/**
	 * The same call with the key given: the content models always send API_TOKEN.
	 */
	static void send(final Context context, int method, String hostname, String endpoint, String key, final Map<String, String> params, final OnReplyListener listener) {
		MyApplication application = (MyApplication) context.getApplicationContext();
		// With hostname h, endpoint "memberLogin", key k and session s, the URL is
		// "h/memberLogin/k/s"; params never appear in the URL.
		String url = String.format("%s/%s/%s/%s", hostname, endpoint, application.API_KEY, key);

		// Both callbacks below hide the indicator again, so each call shows and hides it once.
		showProgress(context, true);

		StringRequest sr = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showProgress(context, false);

				try {
					JSONObject object = new JSONObject(response);
					// optInt gives 0 for a missing or non-numeric status, so a body without status
					// is treated as the server's error.
					if (object.optInt("status") == 0) {
						listener.onReply(null, new ServerResponse(object));
					} else {
						listener.onReply(object, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON becomes a local failure with code CODE_LOCAL and the
					// localized parse error as detail.
					listener.onReply(null, new ServerResponse(context.getString(R.string.json_parse_error)));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(context, false);
				listener.onReply(null, new ServerResponse(context, error));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley puts these in a form body only for methods with a body such as POST; a
				// GET ignores them, and null sends no body.
				return params;
			}
		};
		// Every page and every id shares its endpoint's URL, and Volley's cache key ignores the
		// POST params, so a cached reply could belong to another request.
		sr.setShouldCache(false);
		// Volley delivers both callbacks on the main thread, so listeners may touch views
		// directly.
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	private static void showProgress(Context context, boolean isShow) {
		// AbstractFragmentActivity is tested first; any other context, such as the application
		// context, shows no indicator.
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(isShow);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(isShow);
		}
	}
}
