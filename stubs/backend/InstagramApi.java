package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Instagram's API v1 (retired, and outside the shop's backend) at the app's
 * instagram_api_hostname (this server): GET /v1/users/search?q=<name>&client_id=<id> and GET
 * /v1/users/<id>/media/recent/?client_id=<id>[&max_id=<media id>][&count=<n>], answered with no
 * status envelope and only the fields that com.garronia.model.Instagram reads (data, and
 * pagination.next_url; a failure is an HTTP error with code and detail), from the data's
 * instagram (client_id, users, media).
 */
final class InstagramApi {

	/** Media a page when the request names no count. */
	private static final int COUNT = 10;

	private InstagramApi() {}

	/** /v1/users/... : search, or <id>/media/recent. */
	static Reply users(Request r) throws JSONException {
		JSONObject instagram = Store.object("instagram");
		if (!r.param("client_id", "").equals(instagram.optString("client_id"))) {
			return Reply.fail(400, Reply.BAD_KEY, "The client_id is not the app's Instagram client.");
		}
		if (r.arg(0).equals("search") && r.args.size() == 1) {
			return search(r, instagram);
		}
		if (r.args.size() == 3 && r.arg(1).equals("media") && r.arg(2).equals("recent")) {
			return recentMedia(r, instagram);
		}
		return Reply.notFound("/v1/users/" + String.join("/", r.args));
	}

	/** The users (id, username) whose username holds q, in any case. */
	private static Reply search(Request r, JSONObject instagram) throws JSONException {
		String q = r.param("q", "").trim().toLowerCase();
		JSONArray found = new JSONArray();
		JSONArray users = instagram.optJSONArray("users");
		for (int i = 0; !q.equals("") && i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.optString("username").toLowerCase().contains(q)) {
				found.put(new JSONObject().put("id", user.optString("id")).put("username", user.optString("username")));
			}
		}
		return answer(new JSONObject().put("data", found));
	}

	/** The user's media, newest first, from the one after max_id; next_url names the page after. */
	private static Reply recentMedia(Request r, JSONObject instagram) throws JSONException {
		JSONObject user = Store.findBy(instagram.optJSONArray("users"), "id", r.arg(0));
		if (user == null) {
			return Reply.fail(404, Reply.NOT_FOUND, "No Instagram user " + r.arg(0) + ".");
		}
		JSONArray media = new JSONArray();
		JSONArray all = instagram.optJSONArray("media");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("user").equals(user.optString("id"))) {
				media.put(all.getJSONObject(i));
			}
		}
		int from = 0;
		String maxId = r.param("max_id");
		if (maxId != null) {
			while (from < media.length() && !media.getJSONObject(from).optString("id").equals(maxId)) {
				from++;
			}
			from++;
		}
		int count = Math.max(r.intParam("count", COUNT), 1);
		JSONArray data = new JSONArray();
		for (int i = from; i < media.length() && i < from + count; i++) {
			data.put(post(media.getJSONObject(i), user));
		}
		JSONObject pagination = new JSONObject();
		if (from + count < media.length()) {
			pagination.put("next_url", String.format("%s/v1/users/%s/media/recent/?client_id=%s&max_id=%s&count=%d",
					BackendServer.baseUrl(), user.optString("id"), instagram.optString("client_id"),
					media.getJSONObject(from + count - 1).optString("id"), count));
		}
		return answer(new JSONObject().put("pagination", pagination).put("data", data));
	}

	/** A media entry of the data as Instagram.convertToObject reads it: its image as all three sizes. */
	private static JSONObject post(JSONObject media, JSONObject user) throws JSONException {
		String image = Store.fileUrl(media.optString("image"));
		JSONObject images = new JSONObject();
		for (String size : new String[] {"thumbnail", "low_resolution", "standard_resolution"}) {
			images.put(size, new JSONObject().put("url", image));
		}
		Object caption = media.isNull("caption") ? JSONObject.NULL : new JSONObject().put("text", media.optString("caption"));
		return new JSONObject().put("created_time", media.optString("created_time")).put("caption", caption)
				.put("likes", new JSONObject().put("count", media.optInt("likes"))).put("images", images)
				.put("user", new JSONObject().put("full_name", user.optString("full_name")).put("profile_picture", user.optString("profile_picture")));
	}

	private static Reply answer(JSONObject body) {
		return Reply.text("application/json; charset=utf-8", body.toString());
	}
}
