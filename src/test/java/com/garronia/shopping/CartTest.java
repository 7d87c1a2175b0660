/*
 * Tests the cart and checkout through the ShopScreens helpers. cartWith adds a product from its
 * detail and reaches the cart through the floating cart view. The first test follows the totals as
 * quantity, shipping method and country change, and as stock shrinks under the cart. The second
 * goes through checkout: the missing-method refusal, a login, deleting and adding an address, the
 * confirmation screen and placing the order. Store reads the backend's data directly, so the tests
 * can check what the server recorded.
 */
package com.garronia.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.Order;
import com.garronia.model.UserAddress;
import com.garronia.module.member.Member01Activity;
import com.garronia.module.product_feed.ConfirmOrderActivity;
import com.garronia.module.product_feed.OrderSuccessActivity;
import com.garronia.view.CartView;

import org.json.JSONObject;
import org.junit.Test;

import backend.Store;

/** The cart, its shipping country and method, checkout and placing the order. */
public class CartTest extends ShopScreens {

	@Test
	public void quantityShippingCountryAndMethodUpdateTheTotals() {
		Activity cart = cartWith("Home & Kitchen", "Coffee mug");
		// One mug at $120, with Thailand preselected and a $50 shipping cost.
		shown(cart, "Total: $120");
		shown(cart, "Thailand");
		shown(cart, "$50");
		inRow(cart, "Coffee mug", R.id.btnPlus).performClick();
		// Two mugs: 2 x $120 = $240.
		shown(cart, "Total: $240");
		inRow(cart, "Express", R.id.imgRadio).performClick();
		// Express moves the total from $240 to $360.
		shown(cart, "$360");
		// The chosen method is saved on the server cart as shipping_method 2.
		assertEquals(2, cartOnServer().optInt("shipping_method"));

		tapRow(cart, "Thailand");
		Intent started = nextStarted();
		Activity countries = open(started);
		tapRow(countries, "Japan");
		// The country picker's result is handed back to the cart, which then recalculates the
		// totals.
		returnResult(cart, started, countries);
		shown(cart, "Japan");
		shown(cart, "$600");
		// Japan by Express costs $600, and $240 + $600 = $840.
		shown(cart, "$840");

		// Another buyer took three mugs: one more than the stock left is cut, with a warning.
		Store.put(Store.find(Store.list("products"), "13"), "quantity", 2);
		inRow(cart, "Coffee mug", R.id.btnPlus).performClick();
		// A third mug is asked for but only two are in stock, so a Warning alert names the stock
		// left.
		assertEquals("Warning", alert("Only 2 of Coffee mug are in stock."));
		// The quantity is cut back to 2, so the total stays at 2 x $120.
		shown(cart, "Total: $240");
		inRow(cart, "Coffee mug", R.id.btnMinus).performClick();
		shown(cart, "Total: $120");
		inRow(cart, "Coffee mug", R.id.btnMinus).performClick();
		// Removing the last unit leaves an empty cart, which shows the cart_empty text.
		shown(cart, cart.getString(R.string.cart_empty));
	}

	@Test
	public void checkoutAsksForAMethodAndALoginThenTheAddressConfirmationAndOrderFollow() {
		Activity cart = cartWith("Clothing", "White T-shirt");
		shown(cart, cart.getString(R.string.cart_checkout)).performClick();
		// Checkout without a shipping method stops at this alert.
		assertEquals("Shipping method required!", alert("Please select a shipping method before checkout!"));
		answer(AlertDialog.BUTTON_POSITIVE);
		inRow(cart, "Registered mail", R.id.imgRadio).performClick();
		// T-shirt $199 + registered mail $50 = $249.
		shown(cart, "$249");
		shown(cart, cart.getString(R.string.cart_checkout)).performClick();

		Intent login = nextStarted();
		assertEquals(Member01Activity.class.getName(), login.getComponent().getClassName());
		Activity member = open(login);
		((EditText) member.findViewById(R.id.txtEmail)).setText("member@demo-shop.example");
		((EditText) member.findViewById(R.id.txtPassword)).setText("member1234");
		member.findViewById(R.id.btnLogin).performClick();
		assertEquals("Success", alert("Login success!"));
		// Handing the login result back to the cart brings up the checkout confirmation.
		returnResult(cart, login, member);
		assertEquals("Checkout!", alert("Do you want to checkout your shopping cart?"));
		answer(AlertDialog.BUTTON_POSITIVE);

		Activity addresses = follow();
		inRow(addresses, "1 Demo Road, Bangkok 10100", R.id.imgDelete).performClick();
		assertEquals("Delete Confirmation!", alert("Do you want to delete this address?"));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The deletion reaches the server asynchronously, so the backend's address list is polled
		// until it is empty.
		idleUntil("the deletion", () -> Store.list("addresses").length() == 0);
		shown(addresses, addresses.getString(R.string.new_address)).performClick();
		Activity form = follow();
		form.findViewById(R.id.btnSaveAddress).performClick();
		// An empty form is refused at the first field, the name.
		assertEquals("Address incomplete", alert("Please enter the name."));
		answer(AlertDialog.BUTTON_POSITIVE);
		((EditText) form.findViewById(R.id.txtName)).setText("Dana Demo");
		((EditText) form.findViewById(R.id.txtEmail)).setText("dana@demo-shop.example");
		((EditText) form.findViewById(R.id.txtTelephone)).setText("0899999999");
		((EditText) form.findViewById(R.id.txtAddress)).setText("9 New Street, Chiang Mai");
		form.findViewById(R.id.btnSaveAddress).performClick();

		Intent confirmation = nextStarted();
		assertEquals(ConfirmOrderActivity.class.getName(), confirmation.getComponent().getClassName());
		// Saving the new address goes straight to the confirmation, carrying that address as
		// shipping_address.
		assertEquals("9 New Street, Chiang Mai", ((UserAddress) confirmation.getParcelableExtra("shipping_address")).address);
		// Back from the confirmation goes to the addresses, where the new one is chosen.
		open(confirmation).onBackPressed();
		// follow() returns the address screen that back leads to.
		addresses = follow();
		tapRow(addresses, "9 New Street, Chiang Mai");
		assertEquals("Choose address", alert("Use this address for shipping?"));
		answer(AlertDialog.BUTTON_POSITIVE);
		Activity confirm = follow();
		String shown = texts(confirm);
		// The whole shown text is passed as the assertion message, so a failure shows what the
		// screen held.
		assertTrue(shown, shown.contains("White T-shirt\n$199\nx\n1\nTotal: $199\n"));
		assertTrue(shown, shown.contains("Dana Demo\ndana@demo-shop.example\n0899999999\n9 New Street, Chiang Mai\n"));
		assertTrue(shown, shown.contains("Registered mail\nTracked by the post office.\n3-5 days\n$50\n"));
		// The grand total, $249, is the screen's last line.
		assertTrue(shown, shown.endsWith("$249\n"));
		((EditText) confirm.findViewById(R.id.txtMessage)).setText("Ring twice.");
		confirm.findViewById(R.id.btnConfirmOrder).performClick();

		Intent success = nextStarted();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		Order order = success.getParcelableExtra("order");
		JSONObject placed = order(order.uuid);
		// The backend numbers this new order 1008.
		assertEquals(1008, order.orderNumber);
		// A new order starts at status 1, the status OrderTest shows as Unpaid.
		assertEquals(1, placed.optInt("status"));
		assertEquals("Ring twice.", placed.optString("message"));
		assertEquals(199.0, order.total_price, 0);
		assertEquals(50, order.shipping_cost);
		// Placing the order empties the cart on the server.
		assertEquals(0, Store.list("carts").length());
		Activity done = open(success);
		// All three payment buttons are visible on the success screen.
		for (int button : new int[] {R.id.btnHowToPayment, R.id.btnPayment, R.id.btnPaypal})
			assertEquals(View.VISIBLE, done.findViewById(button).getVisibility());
	}

	/** Puts the product in the cart from its detail and opens the cart through the floating cart. */
	private Activity cartWith(String category, String product) {
		Activity categories = openMenu("Shop");
		tapRow(categories, category);
		Activity feed = follow();
		tapRow(feed, product);
		Activity detail = follow();
		shown(detail, detail.getString(R.string.add_to_cart)).performClick();
		shown(detail, product + " " + detail.getString(R.string.product_was_add_to_cart));
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.rootLayout);
		// The floating cart has no id here, so it is found by its type among the root layout's
		// children.
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof CartView)
				root.getChildAt(i).performClick();
		return follow();
	}

	private static JSONObject cartOnServer() {
		// The first cart in the backend store, or null if none is there.
		return Store.list("carts").optJSONObject(0);
	}
}
