package backend;

import static backend.Reply.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the e-book and event endpoints that
 * com.garronia.model EBook, EBookCategory, Event and EventCategory call (through ContentRequest)
 * at POST /api/<endpoint>/<api_key>/token. The data holds them under "ebook_categories" and
 * "event_categories" (each with its shop's id, shop), "ebooks" and "events" (each with its
 * category's id, category). An event's date is kept as days_from_today, so that the demo never
 * runs out of upcoming events: its event_date ("yyyy-MM-dd") is today plus those days, and one
 * before today has passed.
 */
final class EBookEventApi {

	private EBookEventApi() {}

	/**
	 * POST ebook, fields page, category (the category's uuid, or its id from shops before version
	 * 6): a page of the category's e-books (EBook.convertToArray).
	 */
	static Reply ebook(Request r) {
		return Reply.page(ofCategory(r, "ebook_categories", "ebooks", "e-book category"), r.page());
	}

	/** POST ebookByID, field ebook (uuid or id): that e-book of the shop. */
	static Reply ebookByID(Request r) {
		return ok(Store.require(ofShop(r, "ebook_categories", "ebooks"), r.required("ebook"), "e-book"));
	}

	/** POST ebookCategoryByIDs, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply ebookCategoryByIDs(Request r) {
		return ok(Store.byIds(r, Store.ofShop(r, "ebook_categories"), "e-book category"));
	}

	/** POST ebookCategoryByUUID, field category (uuid or id): that category. */
	static Reply ebookCategoryByUUID(Request r) {
		return ok(category(r, "ebook_categories", "e-book category"));
	}

	/**
	 * POST upcomingEvent, fields page, category (uuid, or id before version 6): a page of the
	 * category's events from today on, the soonest first (Event.convertToArray).
	 */
	static Reply upcomingEvent(Request r) throws JSONException {
		List<JSONObject> upcoming = new ArrayList<JSONObject>();
		JSONArray events = ofCategory(r, "event_categories", "events", "event category");
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).optInt("days_from_today") >= 0) {
				upcoming.add(dated(events.getJSONObject(i)));
			}
		}
		upcoming.sort(Comparator.comparing((JSONObject event) -> event.optString("event_date"))
				.thenComparing(event -> event.optString("start_time")));
		return Reply.page(new JSONArray(upcoming), r.page());
	}

	/** POST eventByID, field event (uuid or id): that event of the shop, passed or not. */
	static Reply eventByID(Request r) throws JSONException {
		return ok(dated(Store.require(ofShop(r, "event_categories", "events"), r.required("event"), "event")));
	}

	/** POST eventCategoryByIDs, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply eventCategoryByIDs(Request r) {
		return ok(Store.byIds(r, Store.ofShop(r, "event_categories"), "event category"));
	}

	/** POST eventCategoryByUUID, field category (uuid or id): that category. */
	static Reply eventCategoryByUUID(Request r) {
		return ok(category(r, "event_categories", "event category"));
	}

	/** A copy of event with its event_date: today plus its days_from_today. */
	private static JSONObject dated(JSONObject event) throws JSONException {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, event.optInt("days_from_today"));
		JSONObject copy = new JSONObject(event.toString());
		copy.put("event_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
		return copy;
	}

	/** The shop's category that the field category names, or a failure "No <what> with id ...". */
	private static JSONObject category(Request r, String categories, String what) {
		return Store.require(Store.ofShop(r, categories), r.required("category"), what);
	}

	/** The items of the shop's category that the field category names. */
	private static JSONArray ofCategory(Request r, String categories, String items, String what) {
		return Store.where(Store.list(items), "category", category(r, categories, what).optInt("id"));
	}

	/** The items of all the shop's categories. */
	private static JSONArray ofShop(Request r, String categories, String items) {
		JSONArray found = new JSONArray();
		JSONArray owners = Store.ofShop(r, categories);
		for (int i = 0; i < owners.length(); i++) {
			JSONArray some = Store.where(Store.list(items), "category", owners.optJSONObject(i).optInt("id"));
			for (int j = 0; j < some.length(); j++) {
				found.put(some.opt(j));
			}
		}
		return found;
	}
}
