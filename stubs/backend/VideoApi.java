package backend;

import static backend.Reply.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the shop's videos that
 * com.garronia.model.YoutubeVideo reads at GET /api/getVideo/<api_key>/token, from "videos" in
 * the data (each with its shop's id, shop); and, at the host of the setting youtube_api_hostname
 * (MyApplication.YOUTUBE_API_HOSTNAME), the three calls of the YouTube Data API that Playlist
 * and VideoFeed make: GET /youtube/v3/channels, /youtube/v3/playlists and
 * /youtube/v3/playlistItems, answered as YouTube answers them (no status envelope; an error is
 * an HTTP error) from "youtube_api_key" (the key that the app must send, R.string
 * youtube_developer_key), "youtube_channels" (id, username), "youtube_playlists" (id, channel,
 * title, description, image) and "youtube_playlist_items" (playlist, video, title, description,
 * published, image), in the order of the data.
 */
final class VideoApi {

	/** YouTube's maxResults when none is asked for, and the most it gives. */
	private static final int DEFAULT_RESULTS = 5;
	private static final int MAX_RESULTS = 50;

	private VideoApi() {}

	/** GET getVideo: the shop's videos (YoutubeVideo.convertToArray). */
	static Reply getVideo(Request r) {
		return ok(Store.ofShop(r, "videos"));
	}

	/** GET /youtube/v3/<resource>?key=...: channels, playlists or playlistItems. */
	static Reply youtube(Request r) throws JSONException {
		if (!r.param("key", "").equals(Store.data().optString("youtube_api_key"))) {
			return Reply.fail(400, Reply.BAD_KEY, "API key not valid. Please pass a valid API key.");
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
	 * channels?forUsername=<user>&part=id: the user's channel as items[0].id, and
	 * pageInfo.totalResults 1; 0 and no items for an unknown user (Playlist.getChannelByUsername).
	 */
	private static Reply channels(Request r) throws JSONException {
		JSONObject channel = Store.findBy(Store.list("youtube_channels"), "username", r.param("forUsername", ""));
		JSONArray items = new JSONArray();
		if (channel != null) {
			items.put(new JSONObject().put("kind", "youtube#channel").put("id", channel.getString("id")));
		}
		return youtubeReply("youtube#channelListResponse", items, items.length(), null);
	}

	/** playlists?channelId=<id>&maxResults=&pageToken=: a page of the channel's playlists (Playlist). */
	private static Reply playlists(Request r) throws JSONException {
		String channel = r.param("channelId", "");
		if (Store.findBy(Store.list("youtube_channels"), "id", channel) == null) {
			return Reply.fail(404, Reply.NOT_FOUND, "The channel " + channel + " cannot be found.");
		}
		JSONArray all = new JSONArray();
		JSONArray playlists = Store.list("youtube_playlists");
		for (int i = 0; i < playlists.length(); i++) {
			JSONObject playlist = playlists.getJSONObject(i);
			if (playlist.optString("channel").equals(channel)) {
				all.put(new JSONObject().put("kind", "youtube#playlist").put("id", playlist.getString("id"))
						.put("snippet", snippet(playlist, playlist.optString("channel"))));
			}
		}
		return page(r, "youtube#playlistListResponse", all);
	}

	/**
	 * playlistItems?playlistId=<id>&maxResults=&pageToken=: a page of the playlist's videos, each
	 * with snippet.resourceId.videoId (VideoFeed).
	 */
	private static Reply playlistItems(Request r) throws JSONException {
		String playlist = r.param("playlistId", "");
		JSONObject owner = Store.findBy(Store.list("youtube_playlists"), "id", playlist);
		if (owner == null) {
			return Reply.fail(404, Reply.NOT_FOUND, "The playlist " + playlist + " cannot be found.");
		}
		JSONArray all = new JSONArray();
		JSONArray items = Store.list("youtube_playlist_items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optString("playlist").equals(playlist)) {
				JSONObject snippet = snippet(item, owner.optString("channel")).put("playlistId", playlist)
						.put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", item.getString("video")));
				all.put(new JSONObject().put("kind", "youtube#playlistItem").put("id", playlist + "-" + i).put("snippet", snippet));
			}
		}
		return page(r, "youtube#playlistItemListResponse", all);
	}

	/** The snippet of a playlist or an item: title, description, publishedAt and three thumbnails. */
	private static JSONObject snippet(JSONObject entry, String channel) throws JSONException {
		JSONObject thumbnails = new JSONObject();
		for (String size : new String[] {"default", "medium", "high"}) {
			thumbnails.put(size, new JSONObject().put("url", entry.optString("image")));
		}
		return new JSONObject().put("publishedAt", entry.optString("published", "2024-05-01T09:00:00.000Z"))
				.put("channelId", channel).put("title", entry.optString("title"))
				.put("description", entry.optString("description")).put("thumbnails", thumbnails);
	}

	/**
	 * The page of all that pageToken names (from the first), maxResults long, with the
	 * nextPageToken of the page after it when there is one; a token that names no page fails.
	 */
	private static Reply page(Request r, String kind, JSONArray all) throws JSONException {
		int size = Math.min(Math.max(r.intParam("maxResults", DEFAULT_RESULTS), 0), MAX_RESULTS);
		int start = 0;
		String token = r.param("pageToken", "");
		if (!token.equals("")) {
			start = token.matches("page-[0-9]{1,6}") ? Integer.parseInt(token.substring(5)) * size : -1;
			if (start <= 0 || start >= all.length()) {
				return Reply.fail(400, Reply.MISSING_FIELD, "The request specifies an invalid page token.");
			}
		}
		JSONArray items = new JSONArray();
		for (int i = start; i < all.length() && i < start + size; i++) {
			items.put(all.get(i));
		}
		String next = size > 0 && start + size < all.length() ? "page-" + (start / size + 1) : null;
		return youtubeReply(kind, items, all.length(), next);
	}

	private static Reply youtubeReply(String kind, JSONArray items, int total, String nextPageToken) throws JSONException {
		JSONObject reply = new JSONObject().put("kind", kind);
		if (nextPageToken != null) {
			reply.put("nextPageToken", nextPageToken);
		}
		reply.put("pageInfo", new JSONObject().put("totalResults", total));
		reply.put("items", items);
		return Reply.text("application/json; charset=UTF-8", reply.toString());
	}
}
