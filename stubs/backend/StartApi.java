package backend;

import static backend.Reply.ok;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the endpoints of the app's start,
 * read by SplashActivity (ThemeTask, ThemeConfigTask, DownloadTask), Shop and SystemTool.
 */
final class StartApi {

	private StartApi() {}

	/** GET /api/shop/<api_key>/token: the shop (Shop.convertToObject). */
	static Reply shop(Request r) {
		return ok(Store.publicShop(r.shop()));
	}

	/**
	 * GET /api/getTheme/<api_key>/token: spec (with top, tab and content), spec_tab, spec_more and
	 * member_menu (ThemeSpec.convertToObject, ThemeSpecTab.convertToObject). The data file names
	 * the theme's files; their URLs on this server are added here.
	 */
	static Reply getTheme(Request r) throws JSONException {
		JSONObject theme = new JSONObject(Store.theme().toString());
		int shopId = r.shop().optInt("id");

		JSONObject spec = theme.getJSONObject("spec");
		spec.put("shop", shopId);
		spec.put("num_menus", theme.getJSONArray("spec_tab").length());
		JSONObject top = spec.getJSONObject("top");
		if (!top.optString("bg").isEmpty()) {
			top.put("bg_image", images(top.optString("bg"), "android"));
		}
		JSONObject tab = spec.getJSONObject("tab");
		tab.put("bg_image", images(tab.optString("bg"), "retina", "retinaTablet"));
		tab.put("bg_active_image", images(tab.optString("bg_active"), "retina", "retinaTablet"));
		JSONObject content = spec.getJSONObject("content");
		content.put("bg_image", images(content.optString("bg"), "normal"));
		content.put("image_image", images(content.optString("image"), "android"));

		JSONObject data = new JSONObject();
		data.put("spec", spec);
		for (String menu : new String[] {"spec_tab", "spec_more", "member_menu"}) {
			JSONArray entries = theme.optJSONArray(menu);
			if (entries == null) {
				entries = new JSONArray();
			}
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				entry.put("shop", shopId);
				// The app keeps the parameter as text and parses it where the entry opens.
				Object parameter = entry.opt("tab_parameter");
				entry.put("tab_parameter", parameter == null ? "" : Reply.expand(parameter).toString());
				entry.put("inactive_image", images(entry.optString("tab_inactive_icon_image"),
						"normal", "retina", "square90", "square120"));
			}
			data.put(menu, entries);
		}
		return ok(data);
	}

	/** One URL of the file name for each of keys (one placeholder file serves every size). */
	private static JSONObject images(String name, String... keys) {
		JSONObject urls = new JSONObject();
		for (String key : keys) {
			Store.put(urls, key, name.equals("") ? "" : Store.fileUrl(name));
		}
		return urls;
	}

	/** GET /files/<name>: a theme file or another served file from stubs/backend/files/. */
	static Reply file(Request r) throws Exception {
		String name = r.endpoint;
		Path file = Store.filesDir().resolve(name).normalize();
		if (!name.matches("[A-Za-z0-9._-]+") || !file.startsWith(Store.filesDir()) || !Files.isRegularFile(file)) {
			return Reply.notFound("/files/" + name);
		}
		String type = Files.probeContentType(file);
		if (name.endsWith(".png")) {
			type = "image/png";
		} else if (name.endsWith(".html")) {
			type = "text/html; charset=utf-8";
		}
		return Reply.bytes(type != null ? type : "application/octet-stream", Files.readAllBytes(file));
	}

	/**
	 * POST /api/searchByPreviewCode/token, field preview_code: the shop with that preview code;
	 * data null when no shop has it (LoginManagerActivity then says "not found").
	 */
	static Reply searchByPreviewCode(Request r) {
		JSONObject shop = Store.findBy(Store.shops(), "preview_code", r.required("preview_code").trim());
		if (shop == null) {
			return ok(null);
		}
		return ok(Store.publicShop(r.useShop(shop)));
	}

	/**
	 * POST /api/loginToShop/token, fields email, password_md5 = md5(password) and password_sha1 =
	 * SHA1(password + salt) (Shop.loginToShop): the shop whose owner that is.
	 */
	static Reply loginToShop(Request r) {
		String email = r.required("email").trim();
		String md5 = r.required("password_md5");
		String sha1 = r.required("password_sha1");
		JSONArray shops = Store.shops();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.optJSONObject(i);
			JSONObject owner = shop == null ? null : shop.optJSONObject("owner");
			if (owner != null && owner.optString("email").equalsIgnoreCase(email)) {
				String password = owner.optString("password");
				if (Store.md5(password).equalsIgnoreCase(md5) && Store.sha1(password + Store.salt()).equalsIgnoreCase(sha1)) {
					return ok(Store.publicShop(r.useShop(shop)));
				}
			}
		}
		throw new Fail(Reply.BAD_LOGIN, "The e-mail or the password is not correct.");
	}

	/**
	 * POST /systemtool/searchByName/<SHA1(salt)>, field name: the shops whose name holds the text,
	 * in any case (SystemTool.searchByName).
	 */
	static Reply searchByName(Request r) {
		String name = r.required("name").trim().toLowerCase();
		JSONArray found = new JSONArray();
		JSONArray shops = Store.shops();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shop = shops.optJSONObject(i);
			if (shop != null && shop.optString("name").toLowerCase().contains(name)) {
				found.put(Store.publicShop(shop));
			}
		}
		return ok(found);
	}
}
