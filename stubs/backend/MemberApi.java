package backend;

import static backend.Reply.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the member endpoints that
 * com.garronia.model.User calls at /api/<endpoint>/<api_key>/<session or "token">. The members
 * are under "members" in the data, each with its shop's id and its password, which is never sent;
 * a login's session is kept by Store.newSession.
 */
final class MemberApi {

	private MemberApi() {}

	/**
	 * POST memberLogin, fields email, password: the member of this shop (User.convertToObject)
	 * with a new session.
	 */
	static Reply memberLogin(Request r) throws JSONException {
		String email = r.required("email").trim();
		String password = r.required("password");
		JSONObject member = byEmail(r.shop(), email);
		if (member == null || !member.optString("password").equals(password)) {
			throw new Fail(Reply.BAD_LOGIN, "The e-mail or the password is not correct.");
		}
		return ok(withSession(member, Store.newSession(member)));
	}

	/**
	 * POST memberRegister, fields email, password, name (required), lastname, telephone: a new
	 * member of this shop, logged in as by memberLogin. An e-mail that is taken is refused.
	 */
	static Reply memberRegister(Request r) throws JSONException {
		if (r.shop().optInt("enable_member_register") != 1) {
			throw new Fail(Reply.NOT_FOUND, "This shop takes no new members.");
		}
		String email = r.required("email").trim();
		String password = r.required("password");
		String name = r.required("name").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(Reply.MISSING_FIELD, "The e-mail " + email + " is not valid.");
		}
		if (byEmail(r.shop(), email) != null) {
			throw new Fail(Reply.MISSING_FIELD, "The e-mail " + email + " is already registered.");
		}
		JSONArray members = Store.list("members");
		JSONObject member = new JSONObject();
		member.put("id", Store.nextId(members));
		member.put("uuid", Store.newUuid());
		member.put("shop", r.shop().optInt("id"));
		member.put("email", email);
		member.put("password", password);
		member.put("name", name);
		member.put("lastname", r.param("lastname", "").trim());
		member.put("telephone", r.param("telephone", "").trim());
		member.put("created", Store.now());
		members.put(member);
		return ok(withSession(member, Store.newSession(member)));
	}

	/**
	 * POST memberForgotPassword, field email: a new password for the member of this shop with that
	 * e-mail (mailed by the real server; here it is kept as the member's password).
	 */
	static Reply memberForgotPassword(Request r) {
		String email = r.required("email").trim();
		JSONObject member = byEmail(r.shop(), email);
		if (member == null) {
			throw new Fail(Reply.NOT_FOUND, "No member with the e-mail " + email + ".");
		}
		Store.put(member, "password", Store.newUuid().substring(0, 8));
		return ok(null);
	}

	/**
	 * POST memberEditProfile (a member's session), fields name (required), lastname, telephone:
	 * the member as it is now, with the same session.
	 */
	static Reply memberEditProfile(Request r) throws JSONException {
		JSONObject member = r.member();
		member.put("name", r.required("name").trim());
		member.put("lastname", r.param("lastname", member.optString("lastname")).trim());
		member.put("telephone", r.param("telephone", member.optString("telephone")).trim());
		return ok(withSession(member, r.session()));
	}

	/** POST memberChangePassword (a member's session), fields current_password, new_password. */
	static Reply memberChangePassword(Request r) {
		JSONObject member = r.member();
		String current = r.required("current_password");
		String password = r.required("new_password");
		if (!member.optString("password").equals(current)) {
			throw new Fail(Reply.BAD_LOGIN, "The current password is not correct.");
		}
		Store.put(member, "password", password);
		return ok(null);
	}

	/** POST memberLogout (a member's session): the session ends. */
	static Reply memberLogout(Request r) {
		Store.endSession(r.session());
		return ok(null);
	}

	/** The member of shop whose e-mail is email (in any case), or null. */
	private static JSONObject byEmail(JSONObject shop, String email) {
		JSONArray members = Store.list("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject member = members.optJSONObject(i);
			if (member != null && member.optInt("shop") == shop.optInt("id") && member.optString("email").equalsIgnoreCase(email)) {
				return member;
			}
		}
		return null;
	}

	/** The member as the app reads it: without the password, with the session. */
	private static JSONObject withSession(JSONObject member, String session) throws JSONException {
		JSONObject copy = new JSONObject(member.toString());
		copy.remove("password");
		copy.put("session", session);
		return copy;
	}
}
