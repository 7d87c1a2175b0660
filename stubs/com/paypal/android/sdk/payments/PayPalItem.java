// Stand-in for com.paypal.android.sdk.payments.PayPalItem (the PayPal SDK, a billing service's
// client that can't be had here): one line of a payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalItem implements Parcelable {

	private final String mName;
	private final Integer mQuantity;
	private final BigDecimal mPrice;
	private final String mCurrency;
	private final String mSku;

	public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
		mName = name;
		mQuantity = quantity;
		mPrice = price;
		mCurrency = currency;
		mSku = sku;
	}

	private PayPalItem(Parcel in) {
		mName = in.readString();
		mQuantity = (Integer) in.readSerializable();
		mPrice = (BigDecimal) in.readSerializable();
		mCurrency = in.readString();
		mSku = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeSerializable(mQuantity);
		dest.writeSerializable(mPrice);
		dest.writeString(mCurrency);
		dest.writeString(mSku);
	}

	public static final Parcelable.Creator<PayPalItem> CREATOR = new Parcelable.Creator<PayPalItem>() {
		@Override
		public PayPalItem createFromParcel(Parcel in) {
			return new PayPalItem(in);
		}

		@Override
		public PayPalItem[] newArray(int size) {
			return new PayPalItem[size];
		}
	};
}
