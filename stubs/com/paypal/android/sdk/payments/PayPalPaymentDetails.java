// Stand-in for com.paypal.android.sdk.payments.PayPalPaymentDetails (the PayPal SDK, a billing
// service's client that can't be had here): how a payment's amount splits into shipping, subtotal
// and tax.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPaymentDetails implements Parcelable {

	private final BigDecimal mShipping;
	private final BigDecimal mSubtotal;
	private final BigDecimal mTax;

	public PayPalPaymentDetails(BigDecimal shipping, BigDecimal subtotal, BigDecimal tax) {
		mShipping = shipping;
		mSubtotal = subtotal;
		mTax = tax;
	}

	private PayPalPaymentDetails(Parcel in) {
		mShipping = (BigDecimal) in.readSerializable();
		mSubtotal = (BigDecimal) in.readSerializable();
		mTax = (BigDecimal) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mShipping);
		dest.writeSerializable(mSubtotal);
		dest.writeSerializable(mTax);
	}

	public static final Parcelable.Creator<PayPalPaymentDetails> CREATOR = new Parcelable.Creator<PayPalPaymentDetails>() {
		@Override
		public PayPalPaymentDetails createFromParcel(Parcel in) {
			return new PayPalPaymentDetails(in);
		}

		@Override
		public PayPalPaymentDetails[] newArray(int size) {
			return new PayPalPaymentDetails[size];
		}
	};
}
