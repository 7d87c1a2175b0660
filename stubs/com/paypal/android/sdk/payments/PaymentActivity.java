// Stand-in for com.paypal.android.sdk.payments.PaymentActivity (the PayPal SDK, a billing service's
// client that can't be had here): nothing is ever paid through it. It finishes at once with
// RESULT_CANCELED (RESULT_EXTRAS_INVALID when the payment or the configuration is missing) and
// hands back no confirmation.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	public static final int RESULT_EXTRAS_INVALID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);
		PayPalConfiguration configuration = getIntent().getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
		if (payment == null || configuration == null) {
			setResult(RESULT_EXTRAS_INVALID);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
