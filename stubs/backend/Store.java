package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): its data. The data file
 * stubs/backend/demo-shop.json (read from the file system, relative to the project root, which is
 * the working directory of maven and of the tests; -Dbackend.data=<file> names another) is loaded
 * into one JSONObject, and everything the app changes (members, sessions, carts, orders ...) is
 * changed in that object in memory, never in the file. reset() loads the file again.
 *
 * Requests are served one at a time (BackendServer synchronizes on this class), so handlers read
 * and change the data without further locking.
 */
public final class Store {

	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Shop fields that only the server knows: the owner's login and the closed flag. */
	private static final String[] PRIVATE_SHOP_FIELDS = {"owner", "closed", "closed_detail"};

	private static JSONObject data;

	private Store() {}

	static Path dataFile() {
		return Paths.get(System.getProperty("backend.data", "stubs/backend/demo-shop.json"));
	}

	/** The theme files and other served files: the folder files/ beside the data file. */
	static Path filesDir() {
		return dataFile().toAbsolutePath().normalize().getParent().resolve("files");
	}

	static synchronized void load() {
		Path file = dataFile();
		try {
			data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("The backend's data file " + file.toAbsolutePath()
					+ " can't be read (run from the project root)", e);
		} catch (JSONException e) {
			throw new IllegalStateException("The backend's data file " + file.toAbsolutePath() + " is no JSON object", e);
		}
	}

	/** The whole data, as the file holds it plus what the app changed. */
	public static synchronized JSONObject data() {
		if (data == null) {
			load();
		}
		return data;
	}

	/** The array under key in the data; an empty one is added when there is none. */
	public static JSONArray list(String key) {
		JSONArray list = data().optJSONArray(key);
		if (list == null) {
			list = new JSONArray();
			put(data(), key, list);
		}
		return list;
	}

	/** The object under key in the data; an empty one is added when there is none. */
	public static JSONObject object(String key) {
		JSONObject object = data().optJSONObject(key);
		if (object == null) {
			object = new JSONObject();
			put(data(), key, object);
		}
		return object;
	}

	/** The app's salt (R.string.salt_key). */
	public static String salt() {
		return data().optString("salt");
	}

	public static JSONArray shops() {
		return list("shops");
	}

	/** The demo shop: the first of shops (id R.integer.app_shop_id, api_key R.string.api_key). */
	public static JSONObject shop() {
		return shops().optJSONObject(0);
	}

	public static JSONObject shopByKey(String apiKey) {
		return findBy(shops(), "api_key", apiKey);
	}

	/** The theme: spec (with top, tab, content), spec_tab, spec_more, member_menu. */
	public static JSONObject theme() {
		return object("theme");
	}

	/** The shop as the app reads it (Shop.convertToObject): a copy without the private fields. */
	public static JSONObject publicShop(JSONObject shop) {
		try {
			JSONObject copy = new JSONObject(shop.toString());
			for (String field : PRIVATE_SHOP_FIELDS) {
				copy.remove(field);
			}
			return copy;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The entry of list whose id or uuid is idOrUuid, or null. */
	public static JSONObject find(JSONArray list, String idOrUuid) {
		if (idOrUuid == null || idOrUuid.equals("")) {
			return null;
		}
		JSONObject found = findBy(list, "uuid", idOrUuid);
		return found != null ? found : findBy(list, "id", idOrUuid);
	}

	/** find, or a failure "No <what> with id <idOrUuid>." */
	public static JSONObject require(JSONArray list, String idOrUuid, String what) {
		JSONObject found = find(list, idOrUuid);
		if (found == null) {
			throw new Fail(Reply.NOT_FOUND, "No " + what + " with id " + idOrUuid + ".");
		}
		return found;
	}

	/** The first entry of list whose field, as text, equals value, or null. */
	public static JSONObject findBy(JSONArray list, String field, String value) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.optJSONObject(i);
			if (entry != null && entry.has(field) && entry.optString(field).equals(value)) {
				return entry;
			}
		}
		return null;
	}

	/** The entries of list whose field is value (an id: of a shop, a category, a member ...). */
	public static JSONArray where(JSONArray list, String field, int value) {
		JSONArray found = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.optJSONObject(i);
			if (entry != null && entry.optInt(field) == value) {
				found.put(entry);
			}
		}
		return found;
	}

	/** The entries under key in the data that belong to the request's shop. */
	public static JSONArray ofShop(Request r, String key) {
		return where(list(key), "shop", r.shop().optInt("id"));
	}

	/**
	 * The entries of list that the request's array field ids names (each by id or uuid), in that
	 * order; no ids, or one unknown, fails.
	 */
	public static JSONArray byIds(Request r, JSONArray list, String what) {
		List<String> ids = r.array("ids");
		if (ids.isEmpty()) {
			throw new Fail(Reply.MISSING_FIELD, "The field 'ids' is required.");
		}
		JSONArray found = new JSONArray();
		for (String id : ids) {
			found.put(require(list, id.trim(), what));
		}
		return found;
	}

	/** One more than the highest id in list. */
	public static int nextId(JSONArray list) {
		int max = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject entry = list.optJSONObject(i);
			if (entry != null) {
				max = Math.max(max, entry.optInt("id"));
			}
		}
		return max + 1;
	}

	public static String newUuid() {
		return UUID.randomUUID().toString();
	}

	/** Now, as the app's dates are written ("yyyy-MM-dd HH:mm:ss"). */
	public static String now() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** A new session for member (kept under "sessions": session → member id). */
	public static String newSession(JSONObject member) {
		String session = newUuid().replace("-", "");
		put(object("sessions"), session, member.optInt("id"));
		return session;
	}

	public static void endSession(String session) {
		object("sessions").remove(session);
	}

	/** The member that session belongs to, or null ("token" and unknown sessions have none). */
	public static JSONObject memberBySession(String session) {
		if (session == null || !object("sessions").has(session)) {
			return null;
		}
		return findBy(list("members"), "id", object("sessions").optString(session));
	}

	/** The URL of a file in files/, as this server serves it. */
	public static String fileUrl(String name) {
		return BackendServer.baseUrl() + "/files/" + name;
	}

	public static String md5(String text) {
		return hex("MD5", text);
	}

	public static String sha1(String text) {
		return hex("SHA-1", text);
	}

	private static String hex(String algorithm, String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSONObject.put without its checked exception (a key is never null here). */
	public static JSONObject put(JSONObject object, String key, Object value) {
		try {
			return object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
