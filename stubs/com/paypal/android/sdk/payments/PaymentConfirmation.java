// Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation (the PayPal SDK, a billing
// service's client that can't be had here): the proof of a payment that PayPal reports. The
// stand-in never makes one; only a caller that builds one from its fields can hand one back.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

	private final String mEnvironment;
	private final String mPaymentId;
	private final String mState;
	private final String mIntent;
	private final String mCreateTime;

	/** A payment paymentId, in the given state ("approved"), made as intent ("sale") at createTime. */
	public PaymentConfirmation(String environment, String paymentId, String state, String intent, String createTime) {
		mEnvironment = environment;
		mPaymentId = paymentId;
		mState = state;
		mIntent = intent;
		mCreateTime = createTime;
	}

	private PaymentConfirmation(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	/**
	 * {"client": {"environment", "platform", "product_name"}, "response": {"id", "state",
	 * "intent", "create_time"}, "response_type": "payment"}
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject client = new JSONObject();
			client.put("environment", mEnvironment);
			client.put("platform", "Android");
			client.put("product_name", "PayPal-Android-SDK");
			JSONObject response = new JSONObject();
			response.put("id", mPaymentId);
			response.put("state", mState);
			response.put("intent", mIntent);
			response.put("create_time", mCreateTime);
			JSONObject confirmation = new JSONObject();
			confirmation.put("client", client);
			confirmation.put("response", response);
			confirmation.put("response_type", "payment");
			return confirmation;
		} catch (JSONException e) {
			// put only throws for a null name or a non-finite number
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEnvironment);
		dest.writeString(mPaymentId);
		dest.writeString(mState);
		dest.writeString(mIntent);
		dest.writeString(mCreateTime);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in);
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
