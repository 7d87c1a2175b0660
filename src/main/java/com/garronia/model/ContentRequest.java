package com.garronia.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One POST of the e-book and event models, sent as Information sends its own: the URL is
 * API_HOSTNAME/endpoint/API_KEY/API_TOKEN, the params go in the form body, and the progress
 * indicator is shown while the request runs.
 */
class ContentRequest {

	interface OnReplyListener {
		/**
		 * On success reply is the whole body, whose "data" holds the result, and error is null. A
		 * reply with status 0 (or none), a body that is not JSON and a failed request all give a
		 * null reply and the error.
		 */
		void onReply(JSONObject reply, ServerResponse error);
	}

	static void post(final Context context, String endpoint, final Map<String, String> params, final OnReplyListener listener) {

		MyApplication myApplication = (MyApplication) context.getApplicationContext();
		String url = String.format("%s/%s/%s/%s", myApplication.API_HOSTNAME, endpoint, myApplication.API_KEY, myApplication.API_TOKEN);

		showProgress(context, true);

		StringRequest sr = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showProgress(context, false);

				try {
					JSONObject cmd = new JSONObject(response);
					if (cmd.optInt("status") == 0) {
						listener.onReply(null, new ServerResponse(cmd));
					} else {
						listener.onReply(cmd, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
				return params;
			}
		};

		// Every page and every id shares its endpoint's URL, and Volley's cache key ignores the
		// POST params, so a cached reply could belong to another request.
		sr.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(sr);
	}

	/**
	 * The form fields of a request by several ids, as InformationCategory sends them: {"7", "9"}
	 * gives ids[0]=7 and ids[1]=9.
	 */
	static Map<String, String> idsParams(String[] ids) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0, maxID = ids.length; i < maxID; i++) {
			params.put("ids[" + i + "]", ids[i]);
		}
		return params;
	}

	private static void showProgress(Context context, boolean isShow) {
		if (context instanceof AbstractFragmentActivity) {
			((AbstractFragmentActivity) context).showProgress(isShow);
		} else if (context instanceof AbstractActivity) {
			((AbstractActivity) context).showProgress(isShow);
		}
	}
}
