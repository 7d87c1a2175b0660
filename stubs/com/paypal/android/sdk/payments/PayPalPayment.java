// Stand-in for com.paypal.android.sdk.payments.PayPalPayment (the PayPal SDK, a billing service's
// client that can't be had here): the payment the app asks PaymentActivity for.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal mAmount;
	private final String mCurrencyCode;
	private final String mShortDescription;
	private final String mPaymentIntent;
	private String mInvoiceNumber;
	private String mCustom;
	private PayPalPaymentDetails mPaymentDetails;
	private PayPalItem[] mItems;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		mAmount = amount;
		mCurrencyCode = currencyCode;
		mShortDescription = shortDescription;
		mPaymentIntent = paymentIntent;
	}

	private PayPalPayment(Parcel in) {
		mAmount = (BigDecimal) in.readSerializable();
		mCurrencyCode = in.readString();
		mShortDescription = in.readString();
		mPaymentIntent = in.readString();
		mInvoiceNumber = in.readString();
		mCustom = in.readString();
		mPaymentDetails = in.readParcelable(PayPalPaymentDetails.class.getClassLoader());
		mItems = in.createTypedArray(PayPalItem.CREATOR);
	}

	public PayPalPayment invoiceNumber(String invoiceNumber) {
		mInvoiceNumber = invoiceNumber;
		return this;
	}

	public PayPalPayment custom(String custom) {
		mCustom = custom;
		return this;
	}

	public PayPalPayment paymentDetails(PayPalPaymentDetails paymentDetails) {
		mPaymentDetails = paymentDetails;
		return this;
	}

	public PayPalPayment items(PayPalItem[] items) {
		mItems = items;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(mAmount);
		dest.writeString(mCurrencyCode);
		dest.writeString(mShortDescription);
		dest.writeString(mPaymentIntent);
		dest.writeString(mInvoiceNumber);
		dest.writeString(mCustom);
		dest.writeParcelable(mPaymentDetails, flags);
		dest.writeTypedArray(mItems, flags);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel in) {
			return new PayPalPayment(in);
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
