package backend;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): what a handler answers. The app's
 * models read a JSON object with an int status: 1 and data on success, 0 with code and detail on
 * failure (com.garronia.model.ServerResponse(JSONObject)). Both are sent with HTTP 200.
 *
 * Every string in the data passes through expand, which writes the server's own address for
 * "{base}": the data file says "{base}/files/about.html" where a link must point at this server.
 */
public final class Reply {

	/** MyApplication.PER_PAGE: the app pages every list by 10, from page 0. */
	public static final int PER_PAGE = 10;

	/** MyApplication.SHOP_CLOSE_CODE: the app shows its shop-closed dialog for it. */
	public static final String SHOP_CLOSED = "9999";
	/** MyApplication.PAYPAL_PAYMENT_NOTFOUND_CODE. */
	public static final String PAYPAL_NOT_FOUND = "7011";
	public static final String NO_ENDPOINT = "1000";
	public static final String BAD_KEY = "1001";
	public static final String MISSING_FIELD = "1002";
	public static final String NOT_FOUND = "1003";
	public static final String BAD_LOGIN = "1004";
	public static final String NO_SESSION = "1005";
	public static final String SERVER_ERROR = "500";

	final int httpStatus;
	final String type;
	final byte[] body;

	private Reply(int httpStatus, String type, byte[] body) {
		this.httpStatus = httpStatus;
		this.type = type;
		this.body = body;
	}

	/** {"status": 1, "data": data}; data may be a JSONObject, a JSONArray, a string or null. */
	public static Reply ok(Object data) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", 1);
			json.put("data", data == null ? JSONObject.NULL : expand(data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json(200, json);
	}

	/** {"status": 0, "code": code, "detail": detail}: detail is the text the app shows. */
	public static Reply fail(String code, String detail) {
		return fail(200, code, detail);
	}

	static Reply fail(int httpStatus, String code, String detail) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", 0);
			json.put("code", code);
			json.put("detail", detail);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json(httpStatus, json);
	}

	/** ok with page number page (from 0) of all: PER_PAGE entries, fewer on the last page. */
	public static Reply page(JSONArray all, int page) {
		JSONArray slice = new JSONArray();
		for (int i = Math.max(page, 0) * PER_PAGE; i < all.length() && i < (Math.max(page, 0) + 1) * PER_PAGE; i++) {
			slice.put(all.opt(i));
		}
		return ok(slice);
	}

	/** A page that is no JSON (an HTML form, an RSS document): "{base}" is expanded here too. */
	public static Reply text(String contentType, String text) {
		return new Reply(200, contentType, text.replace("{base}", BackendServer.baseUrl()).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	static Reply notFound(String what) {
		return new Reply(404, "text/plain; charset=utf-8", ("Not found: " + what).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply json(int httpStatus, JSONObject json) {
		return new Reply(httpStatus, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A copy of value with "{base}" in every string replaced by the server's address. */
	public static Object expand(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject source = (JSONObject) value;
			JSONObject copy = new JSONObject();
			Iterator<String> keys = source.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				copy.put(key, expand(source.get(key)));
			}
			return copy;
		}
		if (value instanceof JSONArray) {
			JSONArray source = (JSONArray) value;
			JSONArray copy = new JSONArray();
			for (int i = 0; i < source.length(); i++) {
				copy.put(expand(source.get(i)));
			}
			return copy;
		}
		if (value instanceof String) {
			return ((String) value).replace("{base}", BackendServer.baseUrl());
		}
		return value;
	}
}
