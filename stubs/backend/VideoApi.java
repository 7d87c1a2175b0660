package backend;

import static backend.Reply.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the shop's videos that
 * com.garronia.model.YoutubeVideo reads at GET /api/getVideo/<api_key>/token, from "videos" in
 * the data (each with its shop's id, shop); and, at the host of the setting youtube_api_hostname
 * (MyApplication.YOUTUBE_API_HOSTNAME), the YouTube Data API's three calls that Playlist and
 * VideoFeed make: GET /youtube/v3/channels, /youtube/v3/playlists and /youtube/v3/playlistItems,
 * answered with no status envelope and only the fields that those models read (a failure is an
 * HTTP error with code and detail), from "youtube_api_key" (the key that the app must send,
 * R.string youtube_developer_key), "youtube_channels" (id, username), "youtube_playlists" (id,
 * channel, title, description, image) and "youtube_playlist_items" (playlist, video, title,
 * description, published, image), in the order of the data.
 */
final class VideoApi {

	private VideoApi() {}

	/** GET getVideo: the shop's videos (YoutubeVideo.convertToArray). */
	static Reply getVideo(Request r) {
		return ok(Store.ofShop(r, "videos"));
	}

	/** GET /youtube/v3/<resource>?key=...: channels, playlists or playlistItems. */
	static Reply youtube(Request r) throws JSONException {
		if (!r.param("key", "").equals(Store.data().optString("youtube_api_key"))) {
			return Reply.fail(400, Reply.BAD_KEY, "The key is not the app's YouTube key.");
		}
		String resource = r.arg(0);
		if (resource.equals("channels")) {
			return channels(r);
		}
		if (resource.equals("playlists")) {
			return playlists(r);
		}
		if (resource.equals("playlistItems")) {
			return playlistItems(r);
		}
		return Reply.notFound("/youtube/v3/" + resource);
	}

	/**
	 * channels?forUsername=<user>: the user's channel as items[0].id, and pageInfo.totalResults 1;
	 * 0 and no items for an unknown user (Playlist.getChannelByUsername).
	 */
	private static Reply channels(Request r) throws JSONException {
		JSONObject channel = Store.findBy(Store.list("youtube_channels"), "username", r.param("forUsername", ""));
		JSONArray items = new JSONArray();
		if (channel != null) {
			items.put(new JSONObject().put("id", channel.getString("id")));
		}
		return json(new JSONObject().put("pageInfo", new JSONObject().put("totalResults", items.length())).put("items", items));
	}

	/** playlists?channelId=<id>&maxResults=&pageToken=: a page of the channel's playlists, each with id and snippet (Playlist). */
	private static Reply playlists(Request r) throws JSONException {
		String channel = r.param("channelId", "");
		if (Store.findBy(Store.list("youtube_channels"), "id", channel) == null) {
			return Reply.fail(404, Reply.NOT_FOUND, "No channel " + channel + ".");
		}
		JSONArray all = new JSONArray();
		JSONArray playlists = Store.list("youtube_playlists");
		for (int i = 0; i < playlists.length(); i++) {
			JSONObject playlist = playlists.getJSONObject(i);
			if (playlist.optString("channel").equals(channel)) {
				all.put(new JSONObject().put("id", playlist.getString("id")).put("snippet", snippet(playlist)));
			}
		}
		return page(r, all);
	}

	/**
	 * playlistItems?playlistId=<id>&maxResults=&pageToken=: a page of the playlist's videos, each
	 * a snippet with resourceId.videoId (VideoFeed).
	 */
	private static Reply playlistItems(Request r) throws JSONException {
		String playlist = r.param("playlistId", "");
		if (Store.findBy(Store.list("youtube_playlists"), "id", playlist) == null) {
			return Reply.fail(404, Reply.NOT_FOUND, "No playlist " + playlist + ".");
		}
		JSONArray all = new JSONArray();
		JSONArray items = Store.list("youtube_playlist_items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("playlist").equals(playlist)) {
				JSONObject snippet = snippet(item).put("resourceId", new JSONObject().put("videoId", item.getString("video")));
				all.put(new JSONObject().put("snippet", snippet));
			}
		}
		return page(r, all);
	}

	/**
	 * The snippet of a playlist or an item: title, description, publishedAt and the image as all
	 * three thumbnails (none for an entry without an image, such as a private one).
	 */
	private static JSONObject snippet(JSONObject entry) throws JSONException {
		JSONObject snippet = new JSONObject().put("publishedAt", entry.optString("published", "2024-05-01T09:00:00.000Z"))
				.put("title", entry.optString("title")).put("description", entry.optString("description"));
		if (entry.has("image")) {
			JSONObject thumbnails = new JSONObject();
			for (String size : new String[] {"default", "medium", "high"}) {
				thumbnails.put(size, new JSONObject().put("url", entry.optString("image")));
			}
			snippet.put("thumbnails", thumbnails);
		}
		return snippet;
	}

	/**
	 * items: the page of all that pageToken names (from the first), maxResults long, with the
	 * nextPageToken of the page after it when there is one; a token that names no page fails.
	 */
	private static Reply page(Request r, JSONArray all) throws JSONException {
		int size = Math.max(r.intParam("maxResults", Reply.PER_PAGE), 1);
		int start = 0;
		String token = r.param("pageToken", "");
		if (!token.equals("")) {
			start = token.matches("page-[0-9]{1,6}") ? Integer.parseInt(token.substring(5)) * size : -1;
			if (start <= 0 || start >= all.length()) {
				return Reply.fail(400, Reply.MISSING_FIELD, "No page " + token + ".");
			}
		}
		JSONArray items = new JSONArray();
		for (int i = start; i < all.length() && i < start + size; i++) {
			items.put(all.get(i));
		}
		JSONObject reply = new JSONObject().put("items", items);
		if (start + size < all.length()) {
			reply.put("nextPageToken", "page-" + (start / size + 1));
		}
		return json(reply);
	}

	private static Reply json(JSONObject reply) {
		return Reply.text("application/json; charset=UTF-8", reply.toString());
	}
}
