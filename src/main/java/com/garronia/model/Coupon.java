/*
 * Parses coupon JSON into Coupon objects and wraps the coupon endpoints. The list calls get,
 * getMyCoupon and getHistory all go through getList, which posts a page number and parses the
 * reply's "data" array. getByID, use and receive post their own fields and parse the reply's
 * "data" object as a single coupon. Every request goes through SessionRequest.send with the host
 * from MyApplication.getInstance(). Each callback passes the parsed result and the error unchanged
 * to the caller's listener and is skipped when that listener is null.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.garronia.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shop coupon, built from server JSON and passed between the coupon screens as a Parcelable.
 * A member receives a coupon by its code, then uses it by scanning the shop's redeem code. The
 * member's own calls carry the session (see SessionRequest).
 */
public class Coupon implements Parcelable {

	public int id;
	public String uuid;
	public String name;
	public String detail;
	/**
	 * The code that receives the coupon; CouponDetailActivity compares a scanned code with it.
	 */
	public String code;
	/**
	 * Null when the JSON had no image object; writeParcelable and readParcelable carry that null
	 * through a Parcel.
	 */
	public CustomImage image;
	public int fit_image;
	public int quantity;
	public int used;
	public int oneTimeUse;
	public int is_scan_receive;
	/**
	 * "yyyy-MM-dd HH:mm:ss", set on the member's used coupons.
	 */
	public String usedDate;
	/**
	 * "yyyy-MM-dd".
	 */
	public String date_use_expire;

	public Coupon() {}

	/**
	 * Returns null for a null object. image stays null unless "image" is a JSON object, and
	 * usedDate stays null unless "used_date" is set.
	 */
	public static Coupon convertToObject(JSONObject data) {
		if (data == null) {
			return null;
		}

		Coupon aCoupon = new Coupon();
		aCoupon.id = data.optInt("id");
		aCoupon.uuid = data.optString("uuid");
		aCoupon.name = data.optString("name");
		aCoupon.detail = data.optString("detail");
		aCoupon.code = data.optString("code");

		JSONObject oImage = data.optJSONObject("image");
		if (oImage != null) {
			aCoupon.image = CustomImage.convertToObject(oImage);
		}

		// An absent or non-numeric fit_image gives 0. The ints read below fall back to 0 in the
		// same way through optInt.
		aCoupon.fit_image = data.optInt("fit_image", 0);
		aCoupon.quantity = data.optInt("quantity");
		aCoupon.used = data.optInt("used");
		aCoupon.oneTimeUse = data.optInt("one_time_use");
		aCoupon.is_scan_receive = data.optInt("is_scan_receive");
		// isNull is true both for an absent key and for JSON null, so in either case usedDate
		// stays null rather than becoming a string.
		if (!data.isNull("used_date")) {
			aCoupon.usedDate = data.optString("used_date");
		}
		// Unlike usedDate, this field uses plain optString, so a missing key gives "" and not
		// null.
		aCoupon.date_use_expire = data.optString("date_use_expire");

		return aCoupon;
	}

	/**
	 * Never returns null; a null array yields an empty list.
	 */
	public static List<Coupon> convertToArray(JSONArray datas) {
		List<Coupon> aCoupons = new ArrayList<>();
		if (datas == null) {
			return aCoupons;
		}

		// Elements that are not JSON objects give null from optJSONObject and are left out of the
		// list.
		for (int i = 0, ci = datas.length(); i < ci; i++) {
			Coupon aCoupon = convertToObject(datas.optJSONObject(i));
			if (aCoupon != null) {
				aCoupons.add(aCoupon);
			}
		}
		return aCoupons;
	}

	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel source) {
			return new Coupon(source);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};

	/**
	 * The read order must match writeToParcel exactly.
	 */
	public Coupon(Parcel source) {
		this.id = source.readInt();
		this.uuid = source.readString();
		this.name = source.readString();
		this.detail = source.readString();
		this.code = source.readString();
		// The class loader lets the Parcel rebuild the CustomImage, and an image written as null
		// comes back as null.
		this.image = source.readParcelable(CustomImage.class.getClassLoader());
		this.fit_image = source.readInt();
		this.quantity = source.readInt();
		this.used = source.readInt();
		this.oneTimeUse = source.readInt();
		this.is_scan_receive = source.readInt();
		this.usedDate = source.readString();
		this.date_use_expire = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.uuid);
		dest.writeString(this.name);
		dest.writeString(this.detail);
		dest.writeString(this.code);
		dest.writeParcelable(this.image, flags);
		dest.writeInt(this.fit_image);
		dest.writeInt(this.quantity);
		dest.writeInt(this.used);
		dest.writeInt(this.oneTimeUse);
		dest.writeInt(this.is_scan_receive);
		// usedDate may be null here; writeString and readString keep that null across the Parcel.
		dest.writeString(this.usedDate);
		dest.writeString(this.date_use_expire);
	}

	/*** Interface ***/
	/**
	 * On success coupons is non-null (possibly empty) and error is null. On failure coupons is
	 * null.
	 */
	public interface OnResponseListener {
		void onGetListener(List<Coupon> coupons, ServerResponse error);
	}

	public interface OnResponseGetInfoListener {
		void onGetListener(Coupon coupon, ServerResponse error);
	}

	public interface OnUseCouponResponseListener {
		void onUseListener(Coupon coupon, ServerResponse error);
	}

	public interface OnReceiveCouponResponseListener {
		void onReceiveListener(Coupon coupon, ServerResponse error);
	}

	/**
	 * One page of the shop's coupons.
	 */
	public static void get(Context context, int page, OnResponseListener listener) {
		getList(context, "coupon", page, listener);
	}

	/**
	 * One page of the coupons that the logged-in member has received and not used.
	 */
	public static void getMyCoupon(Context context, int page, OnResponseListener listener) {
		getList(context, "myCoupon", page, listener);
	}

	/**
	 * One page of the coupons that the logged-in member has used, with their usedDate.
	 */
	public static void getHistory(Context context, int page, OnResponseListener listener) {
		getList(context, "couponHistory", page, listener);
	}

	/**
	 * Posts only the page number to the given endpoint. The list is built from any non-null reply,
	 * whatever error holds, and a null reply gives a null list.
	 */
	private static void getList(Context context, String endpoint, int page, final OnResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// page is sent as its decimal string, so page 2 posts "2".
		params.put("page", String.valueOf(page));
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, endpoint, params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				List<Coupon> aCoupons = null;
				if (reply != null) {
					aCoupons = convertToArray(reply.optJSONArray("data"));
				}
				if (listener != null) {
					listener.onGetListener(aCoupons, error);
				}
			}
		});
	}

	/**
	 * Loads one coupon by its uuid. A missing data object gives (null, null).
	 */
	public static void getByID(Context context, String uuid, final OnResponseGetInfoListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The uuid is posted under the key coupon, the same key that use posts the coupon id
		// under.
		params.put("coupon", uuid);
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, "couponByUUID", params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// Here the choice rests on reply rather than error, so the error is passed on
					// as received in both branches.
					listener.onGetListener(reply == null ? null : convertToObject(reply.optJSONObject("data")), error);
				}
			}
		});
	}

	/**
	 * Uses the member's coupon couponId (uuid, or id for shops below version 6) with the shop's
	 * redeem code. The reply is the used coupon.
	 */
	public static void use(Context context, String code, String couponId, final OnUseCouponResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		// The coupon is posted under the same key coupon that getByID uses for a uuid.
		params.put("coupon", couponId);
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, "useCoupon", params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// A null reply gives a null coupon, and so does a reply without a data object,
					// because convertToObject returns null for null.
					listener.onUseListener(reply == null ? null : convertToObject(reply.optJSONObject("data")), error);
				}
			}
		});
	}

	/**
	 * Gives the logged-in member the coupon whose code this is. The reply is the received coupon.
	 */
	public static void receive(Context context, String code, final OnReceiveCouponResponseListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the coupon's code is posted; the call sends no member field.
		params.put("code", code);
		SessionRequest.send(context, Request.Method.POST, MyApplication.getInstance().API_HOSTNAME, "receiveCoupon", params, new SessionRequest.OnReplyListener() {
			@Override
			public void onReply(JSONObject reply, ServerResponse error) {
				if (listener != null) {
					// As in use, a null reply or a missing data object gives a null coupon, and
					// the error is passed on unchanged.
					listener.onReceiveListener(reply == null ? null : convertToObject(reply.optJSONObject("data")), error);
				}
			}
		});
	}
}
