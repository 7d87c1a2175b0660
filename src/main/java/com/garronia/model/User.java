/*
 * Models the logged-in member and wraps the member calls: login, register, profile edit, password
 * calls, logout and the address list. Every call goes through SessionRequest, which adds the
 * member's session when ApplicationInstance.user is set, and each reply is handed to a listener
 * interface whose error argument is null on success. The member calls save the server's member
 * object through UserDA before the listener runs, and logout deletes that row and clears
 * ApplicationInstance.user. The address calls go to the shopping host and answer with the member's
 * whole address list.
 */
package com.garronia.model;

import android.content.Context;

import com.android.volley.Request;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.da.UserDA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The logged-in member (ApplicationInstance.user), built from the member object that the server
 * sends on login, register and profile edit. That object is also saved by UserDA, so the login
 * survives a restart. session is the key of the member's own calls (Cart, Order, Coupon).
 */
public class User {

	public int id;
	public String uuid;
	public String email;
	public String name;
	public String lastname;
	public String telephone;
	public CustomImage image;
	public String session;

	/**
	 * Also answers register and editProfile, whose replies hold the member as login's does. On
	 * success error is null; on failure user is null.
	 */
	public interface OnLoginListener {
		void onEventListener(User user, ServerResponse error);
	}

	/**
	 * Also answers changePassword. error is null on success.
	 */
	public interface OnForgotPasswordListener {
		void onEventListener(ServerResponse error);
	}

	/**
	 * result is the server's error, or null. The member is logged out on this device either way.
	 */
	public interface OnLogoutListener {
		void onEventListener(ServerResponse result);
	}

	/**
	 * getAddress and deleteAddress both answer with the member's whole address list.
	 */
	public interface OnGetAddressListener {
		void onEventListener(List<UserAddress> addresses, ServerResponse error);
	}

	/**
	 * Returns null for a null object. image stays null unless "image" is a JSON object.
	 */
	public static User convertToObject(JSONObject object) {
		if (object == null) {
			return null;
		}

		User user = new User();
		// Missing fields give 0 or an empty string, never null, except image.
		user.id = object.optInt("id");
		user.uuid = object.optString("uuid");
		user.email = object.optString("email");
		user.name = object.optString("name");
		user.lastname = object.optString("lastname");
		user.telephone = object.optString("telephone");

		JSONObject oImage = object.optJSONObject("image");
		if (oImage != null) {
			user.image = CustomImage.convertToObject(oImage);
		}

		// session becomes the last part of every member call's URL through SessionRequest.
		user.session = object.optString("session");
		return user;
	}

	/**
	 * The caller sets ApplicationInstance.user with the member it gets; the member is already
	 * saved as this shop's login.
	 */
	public static void login(Context context, String email, String password, OnLoginListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		// Sent as a POST form body, so the password is not part of the URL.
		sendMember(context, "memberLogin", params, listener);
	}

	/**
	 * A new member is logged in at once, as by login.
	 */
	public static void register(Context context, String email, String password, String name, String lastname, String telephone, OnLoginListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		params.put("name", name);
		params.put("lastname", lastname);
		params.put("telephone", telephone);
		sendMember(context, "memberRegister", params, listener);
	}

	public static void editProfile(Context context, String name, String lastname, String telephone, OnLoginListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("lastname", lastname);
		params.put("telephone", telephone);
		sendMember(context, "memberEditProfile", params, listener);
	}

	/**
	 * login, register and editProfile: the reply's data is the member, saved as this shop's
	 * logged-in member before the listener is called.
	 */
	private static void sendMember(final Context context, String endpoint, Map<String, String> params, final OnLoginListener listener) {
		// The member calls go to API_HOSTNAME, unlike the address calls, which use the shopping
		// host.
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, endpoint, params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				User user = null;
				if (reply != null) {
					JSONObject data = reply.optJSONObject("data");
					// When a successful reply has no "data" object, user stays null, nothing is
					// saved, and the listener gets null for both arguments.
					user = convertToObject(data);
					if (user != null) {
						// The raw data object is saved rather than the User, so UserDA.checkLogin
						// rebuilds the same member with convertToObject after a restart; it
						// replaces any earlier member of SHOP_ID.
						UserDA.save(context, MyApplication.getInstance().SHOP_ID, data);
					}
				}
				// A null listener is allowed; the member is saved all the same.
				if (listener != null) {
					listener.onEventListener(user, error);
				}
			}
		});
	}

	/**
	 * The server mails a new password to this address.
	 */
	public static void forgotPassword(Context context, String email, OnForgotPasswordListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		sendStatus(context, "memberForgotPassword", params, listener);
	}

	/**
	 * A wrong current password comes back as the server's error.
	 */
	public static void changePassword(Context context, String currentPassword, String newPassword, OnForgotPasswordListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("current_password", currentPassword);
		params.put("new_password", newPassword);
		sendStatus(context, "memberChangePassword", params, listener);
	}

	/**
	 * forgotPassword and changePassword: only the reply's status counts.
	 */
	private static void sendStatus(Context context, String endpoint, Map<String, String> params, final OnForgotPasswordListener listener) {
		// Both password calls go to API_HOSTNAME and use the session key when a member is logged
		// in.
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, endpoint, params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					listener.onEventListener(error);
				}
			}
		});
	}

	/**
	 * Ends the session on the server, and forgets the member on this device at once, whatever the
	 * server answers: the request already carries the session.
	 */
	public static void logout(Context context, final OnLogoutListener listener) {
		// SessionRequest reads ApplicationInstance.user.session while it builds the URL, before
		// the lines below clear it; moving them above this call would send API_TOKEN instead of
		// the session.
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, "memberLogout", null, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					listener.onEventListener(error);
				}
			}
		});

		// Runs right after queueing, so the device has forgotten the member before the server
		// answers.
		UserDA.delete(context, MyApplication.getInstance().SHOP_ID);
		ApplicationInstance.user = null;
	}

	public static void getAddress(Context context, OnGetAddressListener listener) {
		// GET with no params: the session in the URL alone names the member.
		sendAddress(context, Request.Method.GET, "getAddress", null, listener);
	}

	public static void deleteAddress(Context context, String addressID, OnGetAddressListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("address_id", addressID);
		// The reply carries the list left after the delete, so the caller can redraw without
		// asking again.
		sendAddress(context, Request.Method.POST, "deleteAddress", params, listener);
	}

	/**
	 * The address calls go to the shopping host, as the cart and order calls do. A missing "data"
	 * array gives an empty list.
	 */
	private static void sendAddress(Context context, int method, String endpoint, Map<String, String> params, final OnGetAddressListener listener) {
		SessionRequest.send(context, method, MyApplication.getInstance().API_HOSTNAME_SHOPPING, endpoint, params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				// Stays null on failure; a success always gives a list, possibly empty.
				List<UserAddress> addresses = null;
				if (reply != null) {
					addresses = UserAddress.convertToArray(reply.optJSONArray("data"));
				}
				if (listener != null) {
					listener.onEventListener(addresses, error);
				}
			}
		});
	}
}
