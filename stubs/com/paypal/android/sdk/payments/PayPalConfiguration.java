// Stand-in for com.paypal.android.sdk.payments.PayPalConfiguration (the PayPal SDK, a billing
// service's client that can't be had here): the environment and client id the app pays with.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

	private String mEnvironment;
	private String mClientId;

	public PayPalConfiguration() {
	}

	private PayPalConfiguration(Parcel in) {
		mEnvironment = in.readString();
		mClientId = in.readString();
	}

	/** "live", "sandbox" or "mock". */
	public PayPalConfiguration environment(String environment) {
		mEnvironment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		mClientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEnvironment);
		dest.writeString(mClientId);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration(in);
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
