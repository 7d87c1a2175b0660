package backend;

import static backend.Reply.ok;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the endpoints of the radio, contact,
 * live stream, location, form, notification and RSS screens (models RadioCategory, RadioStation,
 * ContactUs, LiveStream, Location, Notification; Form01Activity's WebView; the RssReader of the
 * RSSFeed screens), from the data's radio_categories, radio_stations, contacts, live_streams,
 * locations, forms, notifications and rss. Radio categories, contacts, live streams, locations and
 * notifications are the asking shop's (each with its shop's id), a station its category's. Form
 * submissions are kept under form_submissions.
 */
final class MiscApi {

	private MiscApi() {}

	/** GET /api/radioCategory/<api_key>/token: the shop's radio categories (RadioCategory.get). */
	static Reply radioCategory(Request r) {
		return ok(Store.ofShop(r, "radio_categories"));
	}

	/** POST /api/radioCategoryByIDs/<api_key>/token, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply radioCategoryByIDs(Request r) {
		return ok(Store.byIds(r, Store.ofShop(r, "radio_categories"), "radio category"));
	}

	/** POST /api/radioCategoryByUUID/<api_key>/token, field category (uuid or id): the category. */
	static Reply radioCategoryByUUID(Request r) {
		return ok(Store.require(Store.ofShop(r, "radio_categories"), r.required("category"), "radio category"));
	}

	/**
	 * POST /api/radioStation/<api_key>/token, fields category (uuid, or id before shop version 6)
	 * and page: that page of the category's stations.
	 */
	static Reply radioStation(Request r) {
		JSONObject category = Store.require(Store.ofShop(r, "radio_categories"), r.required("category"), "radio category");
		return Reply.page(Store.where(Store.list("radio_stations"), "category", category.optInt("id")), r.page());
	}

	/** GET /api/getContactUs/<api_key>/token: the shop's contact entries (type, name, value). */
	static Reply getContactUs(Request r) {
		return ok(Store.ofShop(r, "contacts"));
	}

	/** GET /api/getLiveStream/<api_key>/token: the shop's live stream, or null data when it has none. */
	static Reply getLiveStream(Request r) {
		return ok(Store.ofShop(r, "live_streams").optJSONObject(0));
	}

	/** GET /api/getLocation/<api_key>/token: the shop's locations. */
	static Reply getLocation(Request r) {
		return ok(Store.ofShop(r, "locations"));
	}

	/** POST /api/getNotificationHistory/<api_key>/token, field page: that page of the notifications the shop sent. */
	static Reply getNotificationHistory(Request r) {
		return Reply.page(Store.ofShop(r, "notifications"), r.page());
	}

	/** GET /api/rss/<api_key>/token: the shop's news as an RSS 2.0 document. */
	static Reply rss(Request r) {
		JSONObject rss = Store.object("rss");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		xml.append(element("title", rss.optString("title"))).append(element("link", rss.optString("link")))
				.append(element("description", rss.optString("description")));
		JSONArray items = rss.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			xml.append("<item>");
			for (String field : new String[] {"title", "link", "description", "pubDate"}) {
				xml.append(element(field, item.optString(field)));
			}
			xml.append(element("guid", item.optString("link"))).append("</item>");
		}
		return Reply.text("application/rss+xml; charset=utf-8", xml.append("</channel></rss>\n").toString());
	}

	/**
	 * POST /api/renderForm/<api_key>/token, field form (uuid): the form as an HTML page whose
	 * submit posts its fields to submitForm.
	 */
	static Reply renderForm(Request r) {
		JSONObject form = Store.require(Store.list("forms"), r.required("form"), "form");
		return formPage(r, form, "");
	}

	/**
	 * POST /api/submitForm/<api_key>/token, field form (uuid) and the form's fields: keeps the
	 * submission under form_submissions and answers the form's thank-you page; with a required
	 * field empty, the form again with what was entered and a note of what is missing.
	 */
	static Reply submitForm(Request r) {
		JSONObject form = Store.require(Store.list("forms"), r.required("form"), "form");
		JSONArray fields = form.optJSONArray("fields");
		JSONObject values = new JSONObject();
		StringBuilder missing = new StringBuilder();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String value = r.param(field.optString("name"), "").trim();
			if (field.optInt("required") == 1 && value.equals("")) {
				missing.append(missing.length() == 0 ? "" : ", ").append(field.optString("label"));
			}
			Store.put(values, field.optString("name"), value);
		}
		if (missing.length() > 0) {
			return formPage(r, form, "Please fill in: " + missing + ".");
		}
		JSONArray submissions = Store.list("form_submissions");
		JSONObject submission = new JSONObject();
		Store.put(submission, "id", Store.nextId(submissions));
		Store.put(submission, "form", form.optString("uuid"));
		Store.put(submission, "shop", r.shop().optInt("id"));
		Store.put(submission, "fields", values);
		Store.put(submission, "created", Store.now());
		submissions.put(submission);
		return Reply.text("text/html; charset=utf-8", page(form.optString("name"), "<p>" + escape(form.optString("done")) + "</p>"));
	}

	/** The form's page; error (if any) above the fields, which keep the values that r sent. */
	private static Reply formPage(Request r, JSONObject form, String error) {
		StringBuilder body = new StringBuilder("<p>").append(escape(form.optString("detail"))).append("</p>");
		if (!error.equals("")) {
			body.append("<p class=\"error\">").append(escape(error)).append("</p>");
		}
		body.append("<form method=\"post\" action=\"{base}/api/submitForm/").append(escape(r.arg(0))).append('/')
				.append(escape(r.arg(1))).append("\"><input type=\"hidden\" name=\"form\" value=\"")
				.append(escape(form.optString("uuid"))).append("\">");
		JSONArray fields = form.optJSONArray("fields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			String name = escape(field.optString("name"));
			String value = escape(r.param(field.optString("name"), ""));
			String required = field.optInt("required") == 1 ? " required" : "";
			body.append("<p><label for=\"").append(name).append("\">").append(escape(field.optString("label")))
					.append(required.equals("") ? "" : " *").append("</label><br>");
			if (field.optString("type").equals("textarea")) {
				body.append("<textarea id=\"").append(name).append("\" name=\"").append(name).append('"').append(required)
						.append('>').append(value).append("</textarea>");
			} else if (field.optString("type").equals("select")) {
				body.append("<select id=\"").append(name).append("\" name=\"").append(name).append("\">");
				JSONArray options = field.optJSONArray("options");
				for (int j = 0; options != null && j < options.length(); j++) {
					String option = escape(options.optString(j));
					body.append("<option").append(option.equals(value) ? " selected" : "").append('>').append(option).append("</option>");
				}
				body.append("</select>");
			} else {
				body.append("<input type=\"").append(escape(field.optString("type", "text"))).append("\" id=\"").append(name)
						.append("\" name=\"").append(name).append("\" value=\"").append(value).append('"').append(required).append('>');
			}
			body.append("</p>");
		}
		body.append("<p><button type=\"submit\">Send</button></p></form>");
		return Reply.text("text/html; charset=utf-8", page(form.optString("name"), body.toString()));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + escape(title) + "</title><style>body{font-family:sans-serif;margin:16px}input,select,textarea{width:100%}"
				+ ".error{color:#c62828}</style></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>\n";
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	/** text for HTML or XML: its markup characters as entities. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
