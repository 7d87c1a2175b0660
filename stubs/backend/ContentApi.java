package backend;

import static backend.Reply.ok;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the news, information and gallery
 * endpoints that com.garronia.model News, Information, InformationCategory, Gallery and
 * GalleryCategory call at /api/<endpoint>/<api_key>/token. The data holds them under "news",
 * "information_categories", "information", "gallery_categories" and "galleries", each entry with
 * its shop's id (shop) and, for an item, its category's id (information: category, galleries:
 * gallery_category). Lists are sent in the order of the data.
 */
final class ContentApi {

	private ContentApi() {}

	/** POST news, field page: a page of the shop's news (News.convertToArray). */
	static Reply news(Request r) {
		return Reply.page(Store.ofShop(r, "news"), r.page());
	}

	/** POST newsByID, field news (uuid or id): that news (News.convertToObject). */
	static Reply newsByID(Request r) {
		return one(r, "news", "news", "news");
	}

	/**
	 * POST information, fields page, category (the category's uuid, or its id from shops before
	 * version 6): a page of the category's information.
	 */
	static Reply information(Request r) {
		JSONObject category = Store.require(Store.ofShop(r, "information_categories"), r.required("category"), "information category");
		return Reply.page(Store.where(Store.ofShop(r, "information"), "category", category.optInt("id")), r.page());
	}

	/** POST informationByID, field information (uuid or id): that information. */
	static Reply informationByID(Request r) {
		return one(r, "information", "information", "information");
	}

	/**
	 * POST searchInfo, fields page, search: a page of the shop's information whose name or detail
	 * (without its HTML) holds the text, in any case.
	 */
	static Reply searchInfo(Request r) {
		String search = r.required("search").trim().toLowerCase(Locale.ROOT);
		JSONArray all = Store.ofShop(r, "information");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject information = all.optJSONObject(i);
			String text = information.optString("name") + " " + information.optString("detail").replaceAll("<[^>]*>", "");
			if (text.toLowerCase(Locale.ROOT).contains(search)) {
				found.put(information);
			}
		}
		return Reply.page(found, r.page());
	}

	/** GET infoCategory: the shop's information categories (InformationCategory.convertToArray). */
	static Reply infoCategory(Request r) {
		return ok(Store.ofShop(r, "information_categories"));
	}

	/** POST infoCategoryByIDs, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply infoCategoryByIDs(Request r) {
		return ok(Store.byIds(r, Store.ofShop(r, "information_categories"), "information category"));
	}

	/** POST infoCategoryByUUID, field category (uuid or id): that category. */
	static Reply infoCategoryByUUID(Request r) {
		return one(r, "information_categories", "category", "information category");
	}

	/**
	 * POST gallery, field category (the gallery category's uuid or id): all its images
	 * (Gallery.convertToArray).
	 */
	static Reply gallery(Request r) {
		JSONObject category = Store.require(Store.ofShop(r, "gallery_categories"), r.required("category"), "gallery category");
		return ok(Store.where(Store.ofShop(r, "galleries"), "gallery_category", category.optInt("id")));
	}

	/** POST galleryByID, field gallery (uuid or id): that image. */
	static Reply galleryByID(Request r) {
		return one(r, "galleries", "gallery", "gallery image");
	}

	/** GET galleryCategory: the shop's gallery categories (GalleryCategory.convertToArray). */
	static Reply galleryCategory(Request r) {
		return ok(Store.ofShop(r, "gallery_categories"));
	}

	/** POST galleryCategoryByIDs, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply galleryCategoryByIDs(Request r) {
		return ok(Store.byIds(r, Store.ofShop(r, "gallery_categories"), "gallery category"));
	}

	/** POST galleryCategoryByUUID, field category (uuid or id): that category. */
	static Reply galleryCategoryByUUID(Request r) {
		return one(r, "gallery_categories", "category", "gallery category");
	}

	/** The entry of the shop's list under key that the field names (by uuid or id). */
	private static Reply one(Request r, String key, String field, String what) {
		return ok(Store.require(Store.ofShop(r, key), r.required(field), what));
	}
}
