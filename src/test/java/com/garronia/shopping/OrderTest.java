/*
 * Tests the member's orders against backend data holding orders 001001 to 001007, each at its own
 * status. It covers the history rows, one order's detail totals, cancelling an unpaid order,
 * taking back a payment under review, and reporting a money transfer. It also covers the
 * order-success screen's payment guide, a missing or ended session, and opening an order from a
 * notification. Status codes are checked on the server through order(id): 1 is Unpaid, 3 is
 * Reviewing payment and 6 is Cancelled.
 */
package com.garronia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.Order;
import com.garronia.module.order.OrderDetailActivity;
import com.garronia.module.order.OrderHistoryActivity;
import com.garronia.single_theme.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

/** The member's orders, their detail, cancelling, the money transfer and the shop's accounts. */
public class OrderTest extends ShopScreens {

	@Test
	public void theHistoryListsTheMembersOrdersWithTheirStatusTexts() {
		login();
		Activity member = openMenu("Member");
		tapRow(member, member.getString(R.string.my_order));
		Activity orders = follow();
		// Pairs of an order number and its expected status text, newest first; the loop steps by
		// two through them.
		String[] rows = {"001007", "Payment rejected", "001006", "Waiting for stock check", "001005", "Cancelled",
				"001004", "Shipped", "001003", "Preparing shipment", "001002", "Reviewing payment", "001001", "Unpaid"};
		for (int i = 0; i < rows.length; i += 2) {
			// The status label is looked up inside the row whose text holds the order number.
			View row = inRow(orders, "Order No.: " + rows[i], R.id.lblOrderStatus);
			assertEquals("Status: " + rows[i + 1], ((android.widget.TextView) row).getText().toString());
		}
		// Order 001001's total, worked out in the next test.
		assertEquals("$568", ((android.widget.TextView) inRow(orders, "Order No.: 001001", R.id.lblPrice)).getText().toString());
	}

	@Test
	public void theDetailShowsItemsAndTotals() {
		Activity detail = detailOf("001001");
		shown(detail, "Status: Unpaid");
		// 2 T-shirts at $199 come to $398, and one mug to $120; $398 + $120 = $518, plus $50
		// registered mail = $568.
		for (String text : new String[] {"White T-shirt", "Total: $398", "Coffee mug", "Total: $120", "$518", "Registered mail", "$50", "$568"})
			shown(detail, text);
	}

	@Test
	public void anUnpaidOrderCanBeCancelledAPaymentUnderReviewTakenBackAndAPaidOneNot() {
		Activity detail = detailOf("001001");
		shown(detail, detail.getString(R.string.order_cancel)).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		shown(detail, "Status: Cancelled");
		// Order 001001 has server id 1; cancelling sets its status to 6.
		assertEquals(6, order("1").optInt("status"));
		// Cancelling returns the order's mug to stock, bringing product 13 to 6.
		assertEquals("the mug is back in stock", 6, Store.find(Store.list("products"), "13").optInt("quantity"));
		// Handing the detail's result back to the history refreshes that order's row.
		returnResult(history, detailIntent, detail);
		shown(history, "Status: Cancelled");

		Activity review = detailOf("001002");
		shown(review, review.getString(R.string.order_payment_current_cancel)).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		shown(review, "Status: Unpaid");
		// Taking back a payment under review returns the order to status 1, Unpaid.
		assertEquals(1, order("2").optInt("status"));

		Activity paid = detailOf("001003");
		shown(paid, "Status: Preparing shipment");
		String shown = texts(paid);
		// An order already paid and being prepared offers neither cancelling nor PayPal.
		assertTrue(shown, !shown.contains(paid.getString(R.string.order_cancel)) && !shown.contains(paid.getString(R.string.pay_with_paypal)));
	}

	@Test
	public void reportingAMoneyTransferMovesTheOrderToReview() {
		Activity detail = detailOf("001007");
		shown(detail, detail.getString(R.string.payment_money_transfer)).performClick();
		Intent started = nextStarted();
		Activity payment = open(started);
		shown(payment, "Order No.: 001007");
		Button send = (Button) payment.findViewById(R.id.btnConfirmPayment);
		send.performClick();
		// Sending before choosing a bank account is refused.
		assertEquals("Payment incomplete", alert("Please choose the bank account you transferred to."));
		answer(AlertDialog.BUTTON_POSITIVE);

		payment.findViewById(R.id.btnBank).performClick();
		Intent choose = nextStarted();
		// The bank list is opened as selectable, so tapping a row picks that account.
		assertTrue(choose.getBooleanExtra("selectable", false));
		Activity banks = open(choose);
		tapRow(banks, "Acc. No.: 987-6-54321-0");
		returnResult(payment, choose, banks);
		shown(payment, "Demo Shop Co., Ltd. (Acc. No.: 987-6-54321-0)");
		((EditText) payment.findViewById(R.id.txtAmount)).setText("340");
		payment.findViewById(R.id.btnDate).performClick();
		// Accepts the date picker's default date; the time picker below is handled the same way.
		answer(AlertDialog.BUTTON_POSITIVE);
		payment.findViewById(R.id.btnTime).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		send.performClick();
		// The payment screen finishes once the server accepts the report.
		idleUntil("the report", payment::isFinishing);
		assertEquals(3, order("7").optInt("status"));
		// The report records the chosen bank account, id 2, and the order moves to status 3.
		assertEquals(2, order("7").optJSONObject("payment").optInt("shopping_bank"));
		returnResult(detail, started, payment);
		shown(detail, "Status: Reviewing payment");
	}

	@Test
	public void theOrderSuccessScreenShowsHowToPayAndTheShopsAccounts() {
		Activity success = successOf001001();
		shown(success, success.getString(R.string.order_success_message));
		success.findViewById(R.id.btnHowToPayment).performClick();
		Activity howTo = follow();
		WebView page = (WebView) howTo.findViewById(R.id.webView);
		idleUntil("the instructions", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.startsWith("<p>Pay with PayPal from the order's page"));
		shown(howTo, howTo.getString(R.string.order_bank_account)).performClick();
		Activity banks = follow();
		shown(banks, "Acc. No.: 123-4-56789-0");
		shown(banks, "Riverside");

		success.findViewById(R.id.btnViewOrder).performClick();
		assertEquals(OrderHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Viewing the order starts the history and closes the success screen.
		assertTrue(success.isFinishing());
	}

	@Test
	public void withoutAValidSessionTheOrdersAskForALogin() {
		launch();
		Activity orders = open(new Intent(app(), OrderHistoryActivity.class));
		// Without a login, the history says the session timed out.
		assertEquals("Error", alert("Session timeout! Please re-login again"));

		login();
		// Ending the session on the server while the app keeps its user gives a different message,
		// asking to log in.
		Store.endSession(ApplicationInstance.user.session);
		open(new Intent(app(), OrderHistoryActivity.class));
		assertEquals("Error", alert("Please log in."));
	}

	@Test
	public void anOrderNotificationOpensTheOrderPlacedOnThisDevice() {
		// The splash screen, started from a notification for order-0006, goes straight to that
		// order's detail (number 1006) and finishes itself.
		Activity splash = Robolectric.buildActivity(SplashActivity.class, notification(99, "order-0006")).setup().get();
		Intent started = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1006, ((Order) started.getParcelableExtra("order")).orderNumber);
		assertTrue(splash.isFinishing());

		// Once the order belongs to another device token, the same notification opens the menu
		// instead.
		Store.put(order("6"), "device_token", "another-device");
		Robolectric.buildActivity(SplashActivity.class, notification(99, "order-0006")).setup();
		assertTrue(nextStarted().getComponent().getClassName().contains("MenuLayout"));
	}
}
