package backend;

import static backend.Reply.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the coupon endpoints that
 * com.garronia.model.Coupon calls at /api/<endpoint>/<api_key>/<session or "token">. The shop's
 * coupons are under "coupons" (used counts the coupons given out; code receives one); a member's
 * received coupons under "member_coupons" and their uses under "coupon_uses". A member receives a
 * coupon once, while fewer than its quantity are given out, and uses it with the shop's
 * coupon_passcode up to its date_use_expire (a one-time coupon only once).
 */
final class CouponApi {

	/** A request that the coupon rules refuse (received already, all given out, used, expired, a wrong redeem code). */
	static final String REFUSED = "2001";

	private CouponApi() {}

	/** POST coupon, field page: a page of the shop's coupons. */
	static Reply coupon(Request r) {
		return Reply.page(Store.ofShop(r, "coupons"), r.page());
	}

	/**
	 * POST myCoupon (a member's session), field page: the coupons the member has received, newest
	 * first, without the one-time coupons already used.
	 */
	static Reply myCoupon(Request r) {
		JSONObject member = r.member();
		JSONArray mine = new JSONArray();
		for (JSONObject entry : entries("member_coupons", member, null)) {
			JSONObject coupon = Store.find(Store.list("coupons"), entry.optString("coupon"));
			if (coupon != null && !(coupon.optInt("one_time_use") == 1 && !entries("coupon_uses", member, coupon).isEmpty())) {
				mine.put(coupon);
			}
		}
		return Reply.page(mine, r.page());
	}

	/** POST couponHistory (a member's session), field page: each use of the member's, newest first, with its used_date. */
	static Reply couponHistory(Request r) throws JSONException {
		JSONObject member = r.member();
		JSONArray history = new JSONArray();
		for (JSONObject use : entries("coupon_uses", member, null)) {
			JSONObject coupon = Store.find(Store.list("coupons"), use.optString("coupon"));
			if (coupon != null) {
				history.put(new JSONObject(coupon.toString()).put("used_date", use.optString("used_date")));
			}
		}
		return Reply.page(history, r.page());
	}

	/** POST couponByUUID, field coupon: the shop's coupon with that uuid. */
	static Reply couponByUUID(Request r) {
		return ok(Store.require(Store.ofShop(r, "coupons"), r.required("coupon"), "coupon"));
	}

	/**
	 * POST receiveCoupon (a member's session), field code: the member receives the shop's coupon
	 * with that code; the reply is the coupon, its used count raised by one.
	 */
	static Reply receiveCoupon(Request r) throws JSONException {
		JSONObject member = r.member();
		String code = r.required("code").trim();
		JSONObject coupon = Store.findBy(Store.ofShop(r, "coupons"), "code", code);
		if (coupon == null) {
			throw new Fail(Reply.NOT_FOUND, "No coupon with the code " + code + ".");
		}
		if (!entries("member_coupons", member, coupon).isEmpty()) {
			throw new Fail(REFUSED, "You have already received this coupon.");
		}
		if (coupon.optInt("used") >= coupon.optInt("quantity")) {
			throw new Fail(REFUSED, "All " + coupon.optInt("quantity") + " coupons have been given out.");
		}
		coupon.put("used", coupon.optInt("used") + 1);
		Store.list("member_coupons").put(new JSONObject().put("member", member.optInt("id"))
				.put("coupon", coupon.optInt("id")).put("received", Store.now()));
		return ok(coupon);
	}

	/**
	 * POST useCoupon (a member's session), fields code (the shop's coupon_passcode) and coupon (uuid
	 * or id of a coupon the member holds): the reply is the coupon with its used_date.
	 */
	static Reply useCoupon(Request r) throws JSONException {
		JSONObject member = r.member();
		String code = r.required("code").trim();
		JSONObject coupon = Store.require(Store.ofShop(r, "coupons"), r.required("coupon"), "coupon");
		if (entries("member_coupons", member, coupon).isEmpty()) {
			throw new Fail(REFUSED, "You have not received this coupon.");
		}
		if (!code.equals(r.shop().optString("coupon_passcode"))) {
			throw new Fail(REFUSED, "The redeem code is not correct.");
		}
		if (coupon.optInt("one_time_use") == 1 && !entries("coupon_uses", member, coupon).isEmpty()) {
			throw new Fail(REFUSED, "This coupon has already been used.");
		}
		String expire = coupon.optString("date_use_expire");
		if (!expire.equals("") && new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()).compareTo(expire) > 0) {
			throw new Fail(REFUSED, "This coupon expired on " + expire + ".");
		}
		String now = Store.now();
		Store.list("coupon_uses").put(new JSONObject().put("member", member.optInt("id"))
				.put("coupon", coupon.optInt("id")).put("used_date", now));
		return ok(new JSONObject(coupon.toString()).put("used_date", now));
	}

	/**
	 * The entries of the data's list (member_coupons, coupon_uses) of this member and coupon (of
	 * any coupon when it is null), newest first.
	 */
	private static List<JSONObject> entries(String list, JSONObject member, JSONObject coupon) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray entries = Store.list(list);
		for (int i = entries.length() - 1; i >= 0; i--) {
			JSONObject entry = entries.optJSONObject(i);
			if (entry != null && entry.optInt("member") == member.optInt("id")
					&& (coupon == null || entry.optInt("coupon") == coupon.optInt("id"))) {
				found.add(entry);
			}
		}
		return found;
	}
}
