/*
 * Pays orders with PayPal through the app's real screens. Each test opens an order from the
 * member's history (detailOf) or from its success screen (successOf001001), and payWithPaypal
 * accepts the fee and checks the amounts in the PayPal intent. The test then hands back a result
 * built by proof, or the PayPal screen's own result. Assertions read the server's copy of the
 * order through order(), whether PaymentPaypalOfflineDA still holds a proof under the order's
 * UUID, and what the screen shows. Store is changed (the shop closed) to make the server refuse a
 * proof, so the kept proof can be resent.
 */
package com.garronia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Order;
import com.garronia.model.da.PaymentPaypalOfflineDA;
import com.garronia.module.order.OrderDetailActivity;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;

import backend.BackendServer;
import backend.Store;

/** Paying an order with PayPal, whose proofs wait on the device until the server accepts them. */
public class PaymentTest extends ShopScreens {

	@Test
	public void aCancelledPayPalPaymentLeavesTheOrderUnpaid() {
		Activity detail = detailOf("001001");
		Intent paypal = payWithPaypal(detail);
		// The PayPal screen is opened and nothing is done on it. Whatever result code and intent
		// it set go back to the detail screen, and no confirmation is supplied by the test.
		returnResult(detail, paypal, open(paypal));
		// The checks below are for things that must not happen. Waiting 300 ms gives any wrong
		// store or send time to happen before they run.
		idleFor(300);
		assertEquals(1, order("1").optInt("status"));
		// order-0001 is the UUID these tests use for order 001001 (server id "1").
		assertFalse(PaymentPaypalOfflineDA.isExistsOrderUUID(detail, "order-0001"));
		shown(detail, "Status: Unpaid");
	}

	@Test
	public void aProofIsStoredSentAndRemovedOnceAcceptedAndKeptWhenPayPalHasNoSuchPayment() {
		Activity detail = detailOf("001001");
		shadowOf(detail).receiveResult(payWithPaypal(detail), Activity.RESULT_OK, proof("PAY-1001", "approved"));
		// Checked before anything idles: the proof is stored on the device first, before the
		// server has answered.
		assertTrue(PaymentPaypalOfflineDA.isExistsOrderUUID(detail, "order-0001"));
		// shown waits until the screen reports the new status, so by then the server has accepted
		// the proof and the next line sees it removed.
		shown(detail, "Status: Preparing shipment");
		assertFalse(PaymentPaypalOfflineDA.isExistsOrderUUID(detail, "order-0001"));
		assertEquals(4, order("1").optInt("status"));

		Activity rejected = detailOf("001007");
		// A confirmation whose state is created rather than approved is refused by the server.
		shadowOf(rejected).receiveResult(payWithPaypal(rejected), Activity.RESULT_OK, proof("PAY-1007", "created"));
		assertEquals("Error", alert("Payment not found: PayPal holds no approved payment of 353.56 USD for order #001007."));
		// The refused proof stays on the device so it can be sent again, and the order's status
		// stays 2.
		assertTrue(PaymentPaypalOfflineDA.isExistsOrderUUID(rejected, "order-0007"));
		assertEquals(2, order("7").optInt("status"));
	}

	@Test
	public void theSyncButtonResendsAProofThatWasKept() {
		Activity detail = detailOf("001001");
		Intent paypal = payWithPaypal(detail);
		// With the shop closed on the server, sending the approved proof fails with the warning
		// below.
		Store.put(BackendServer.shop(), "closed", 1);
		shadowOf(detail).receiveResult(paypal, Activity.RESULT_OK, proof("PAY-1001", "approved"));
		assertEquals("Warning", alert("This shop is closed at the moment. Please come back later."));
		// The shop reopens before the resend, or the sync would be refused the same way.
		Store.put(BackendServer.shop(), "closed", 0);

		Activity again = detailOf("001001");
		// history is the order list that detailOf just opened; the kept proof shows there as well
		// as on the new detail screen.
		shown(history, "Waiting to send the PayPal payment");
		shown(again, "Waiting to send the PayPal payment");
		// The sync button resends the kept proof. After it, the server stores PayPal's payment id
		// under paypal.id and the local proof is deleted.
		shown(again, again.getString(R.string.sync_payment_info)).performClick();
		shown(again, "Status: Preparing shipment");
		assertEquals("PAY-1001", order("1").optJSONObject("paypal").optString("id"));
		assertFalse(PaymentPaypalOfflineDA.isExistsOrderUUID(again, "order-0001"));
	}

	@Test
	public void anOrderJustPlacedCanBePaidWithPayPalFromItsSuccessScreen() {
		Activity success = successOf001001();
		Intent paypal = payWithPaypal(success);
		shadowOf(success).receiveResult(paypal, Activity.RESULT_OK, proof("PAY-1001", "approved"));
		// After paying, the success screen starts the order detail, carrying the order already
		// updated to status 4, and finishes itself.
		Intent detail = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, ((Order) detail.getParcelableExtra("order")).status);
		assertFalse(PaymentPaypalOfflineDA.isExistsOrderUUID(success, "order-0001"));
		assertTrue(success.isFinishing());
	}

	/** Taps Pay with PayPal and accepts the fee: the PayPal screen that it starts. */
	private Intent payWithPaypal(Activity screen) {
		// The fee alert must be accepted before the PayPal screen starts; answer idles the main
		// looper so the button's handler runs.
		shown(screen, screen.getString(R.string.pay_with_paypal)).performClick();
		assertEquals("PayPal fee", alert("Additional fee 3.90% + 0.30 $"));
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent paypal = nextStarted();
		assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
		// PayPal takes amounts in whole cents, the total being the sum of its parts.
		Object payment = paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		// The payment's fields are private, so ReflectionHelpers reads them. The fee travels as
		// the payment's tax.
		Object details = ReflectionHelpers.getField(payment, "mPaymentDetails");
		BigDecimal amount = ReflectionHelpers.getField(payment, "mAmount");
		BigDecimal fee = ReflectionHelpers.getField(details, "mTax");
		// For example, a 100.00 order gives 3.90% of 100.00 plus 0.30, which is 4.20; scale 2
		// means exactly two decimals.
		assertEquals(2, fee.scale());
		// BigDecimal.equals also compares scale, so the parts must add up to the total with the
		// same number of decimals, not just the same value.
		assertEquals(amount, fee.add(ReflectionHelpers.getField(details, "mShipping")).add(ReflectionHelpers.getField(details, "mSubtotal")));
		return paypal;
	}

	/** What PayPal hands back for a payment in that state. */
	private static Intent proof(String payment, String state) {
		// The confirmation is put where the app reads PayPal's result, under
		// EXTRA_RESULT_CONFIRMATION.
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
				new PaymentConfirmation(payment, state));
	}
}
