// Stand-in for com.paypal.android.sdk.payments.PaymentConfirmation (the PayPal SDK, a billing
// service's client that can't be had here): the proof of a payment that the payment screen hands
// back. The stand-in never makes one; only a caller that builds one can hand one back.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

	private final String mPayment;
	private final String mState;

	/** The proof of payment in the given state ("approved" once paid). */
	public PaymentConfirmation(String payment, String state) {
		mPayment = payment;
		mState = state;
	}

	/** {"payment": the payment's id, "state": its state}: the text that the app sends its server. */
	public JSONObject toJSONObject() {
		// The PayPal SDK gives a fuller object, with client, response and response_type keys. The
		// two-key shape here is this stub's own.
		try {
			return new JSONObject().put("payment", mPayment).put("state", mState);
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
		dest.writeString(mPayment);
		dest.writeString(mState);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString(), in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
