package backend;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stands in for the app's backend server (see BackendServer): one request, as the app's models
 * build it: /<host>/<endpoint>/<arg 0>/<arg 1>..., e.g. /shopping/getCart/<api_key>/<session or
 * "token">, with the form fields of a POST (application/x-www-form-urlencoded, Volley's
 * getParams) and the query's fields in params.
 */
public final class Request {

	public final String method;
	/** The first path segment: api, shopping, systemtool (the app's settings api_hostname*), files. */
	public final String host;
	public final String endpoint;
	/** The path segments after the endpoint: usually the api_key, then the session or "token". */
	public final List<String> args;
	/** The query's and the form's fields (a form field wins over a query field of the same name). */
	public final Map<String, String> params;

	private JSONObject shop;

	Request(String method, String host, String endpoint, List<String> args, Map<String, String> params) {
		this.method = method;
		this.host = host;
		this.endpoint = endpoint;
		this.args = Collections.unmodifiableList(args);
		this.params = Collections.unmodifiableMap(params);
	}

	static Request from(HttpExchange exchange) throws IOException {
		List<String> segments = new ArrayList<>();
		for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
			if (!segment.equals("")) {
				segments.add(decode(segment));
			}
		}
		Map<String, String> params = new LinkedHashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		if (exchange.getRequestMethod().equals("POST")) {
			byte[] body = exchange.getRequestBody().readAllBytes();
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return new Request(exchange.getRequestMethod(),
				segments.size() > 0 ? segments.get(0) : "",
				segments.size() > 1 ? segments.get(1) : "",
				segments.size() > 2 ? new ArrayList<>(segments.subList(2, segments.size())) : new ArrayList<String>(),
				params);
	}

	private static void parseForm(String raw, Map<String, String> params) {
		if (raw == null || raw.equals("")) {
			return;
		}
		for (String pair : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
			} else if (!pair.equals("")) {
				params.put(decode(pair), "");
			}
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return text;
		}
	}

	/** Path argument i after the endpoint, or "" when there is none. */
	public String arg(int i) {
		return i < args.size() ? args.get(i) : "";
	}

	/** The field, or null when it isn't sent. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String fallback) {
		String value = params.get(name);
		return value != null ? value : fallback;
	}

	/** The field, or a failure "The field '<name>' is required." when it is missing or empty. */
	public String required(String name) {
		String value = params.get(name);
		if (value == null || value.trim().equals("")) {
			throw new Fail(Reply.MISSING_FIELD, "The field '" + name + "' is required.");
		}
		return value;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** The page a list asks for (field page, from 0). */
	public int page() {
		return intParam("page", 0);
	}

	/** An array field as the app sends it: name[0], name[1] ... (or name[] repeated). */
	public List<String> array(String name) {
		List<String> values = new ArrayList<>();
		for (int i = 0; params.containsKey(name + "[" + i + "]"); i++) {
			values.add(params.get(name + "[" + i + "]"));
		}
		if (values.isEmpty() && params.containsKey(name + "[]")) {
			values.add(params.get(name + "[]"));
		}
		return values;
	}

	/** The shop that the request's api_key (arg 0) names; set by the route's guard. */
	public JSONObject shop() {
		return shop;
	}

	/**
	 * Serves shop from here on; a closed shop (its flag closed is 1) answers every endpoint with
	 * code 9999 and the shop's closed_detail.
	 */
	public JSONObject useShop(JSONObject shop) {
		if (shop.optInt("closed") == 1) {
			throw new Fail(Reply.SHOP_CLOSED, shop.optString("closed_detail", "This shop is closed."));
		}
		this.shop = shop;
		return shop;
	}

	/** The session (arg 1): a member's session, or the app's API_TOKEN "token" for a guest. */
	public String session() {
		return arg(1);
	}

	/** The logged-in member whose session the request carries, or null for a guest. */
	public JSONObject member() {
		return Store.memberBySession(session());
	}

	/** member(), or a failure "Please log in." */
	public JSONObject requireMember() {
		JSONObject member = member();
		if (member == null) {
			throw new Fail(Reply.NO_SESSION, "Please log in.");
		}
		return member;
	}

	@Override
	public String toString() {
		return method + " /" + host + "/" + endpoint + (args.isEmpty() ? "" : "/" + String.join("/", args)) + " " + params;
	}
}
