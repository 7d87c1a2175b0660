package backend;

import static backend.Reply.ok;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the member's orders and their
 * payment, that com.garronia.model Order calls at /shopping/<endpoint>/<api_key>/<session>, and
 * the shop's bank accounts (ShoppingBank, /api/getShoppingBank). The data holds "orders" (each with
 * its shop, its member (user), its lines (items: product, quantity and the unit price charged),
 * shipping_method and shipping_cost, status as Order.ORDER_STATUS_*, and payment, the money
 * transfer reported, or paypal, the PayPal payment accepted) and "shopping_banks". The totals are
 * worked out from the lines.
 */
final class OrderApi {

	static final int WAITED_FOR_CHECK_STOCK = 0;
	static final int UNPAID = 1;
	static final int PAYMENT_REJECT = 2;
	static final int REVIEW_PAYMENT = 3;
	static final int PREPARE_SHIPPING = 4;
	static final int CANCELLED = 6;

	private OrderApi() {}

	/** GET getOrderList (a member's session): the member's orders, the newest first (Order.convertToArray). */
	static Reply getOrderList(Request r) throws JSONException {
		JSONArray orders = Store.where(Store.ofShop(r, "orders"), "user", r.member().optInt("id"));
		JSONArray views = new JSONArray();
		for (int i = orders.length() - 1; i >= 0; i--) {
			views.put(view(orders.getJSONObject(i), false));
		}
		return ok(views);
	}

	/** POST getOrderDetail (a member's session), field order_id (uuid or id): the order with items and shipping. */
	static Reply getOrderDetail(Request r) throws JSONException {
		return ok(view(memberOrder(r), true));
	}

	/**
	 * POST getOrderDetailAndCheckDeviceToken, fields order_id, device_token: as getOrderDetail, for
	 * the member's session, or without one for the device that placed the order.
	 */
	static Reply getOrderDetailAndCheckDeviceToken(Request r) throws JSONException {
		if (r.member() != null || !r.session().equals("token")) {
			return getOrderDetail(r);
		}
		JSONObject order = Store.require(Store.ofShop(r, "orders"), r.required("order_id"), "order");
		if (!order.optString("device_token").equals(r.param("device_token", ""))) {
			throw new Fail(Reply.NOT_FOUND, "No order with id " + r.param("order_id") + ".");
		}
		return ok(view(order, true));
	}

	/** POST cancelOrder (a member's session), field order_id: an order not yet paid is cancelled. */
	static Reply cancelOrder(Request r) throws JSONException {
		JSONObject order = memberOrder(r);
		requireStatus(order, "can't be cancelled", WAITED_FOR_CHECK_STOCK, UNPAID, PAYMENT_REJECT);
		takeStock(order, -1);
		setStatus(order, CANCELLED);
		return ok(view(order, true));
	}

	/** POST cancelPayment (a member's session), field order_id: the transfer under review is taken back. */
	static Reply cancelPayment(Request r) throws JSONException {
		JSONObject order = memberOrder(r);
		requireStatus(order, "has no payment under review", REVIEW_PAYMENT);
		order.remove("payment");
		setStatus(order, UNPAID);
		return ok(view(order, true));
	}

	/**
	 * POST confirmPayment (a member's session), fields order_id, shopping_bank (uuid or id),
	 * amount, transfer_date ("yyyy-MM-dd"), transfer_time ("HH:mm"): the money transfer is
	 * reported, and the order waits for the shop to review it.
	 */
	static Reply confirmPayment(Request r) throws JSONException {
		JSONObject order = memberOrder(r);
		requireStatus(order, "is not waiting for a payment", UNPAID, PAYMENT_REJECT);
		JSONObject bank = Store.require(Store.ofShop(r, "shopping_banks"), r.required("shopping_bank"), "bank account");
		String amount = r.required("amount").trim();
		if (!amount.matches("\\d+(\\.\\d+)?") || Double.parseDouble(amount) <= 0) {
			throw new Fail(Reply.MISSING_FIELD, "The amount " + amount + " is not valid.");
		}
		String date = r.required("transfer_date").trim();
		String time = r.required("transfer_time").trim();
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || !time.matches("\\d{2}:\\d{2}")) {
			throw new Fail(Reply.MISSING_FIELD, "The transfer's date and time are not valid.");
		}
		order.put("payment", new JSONObject().put("shopping_bank", bank.optInt("id")).put("amount", amount)
				.put("transfer_date", date).put("transfer_time", time));
		setStatus(order, REVIEW_PAYMENT);
		return ok(view(order, false));
	}

	/**
	 * POST payWithPaypal (a member's session), fields order_id (uuid), paypal_token (the
	 * PaymentConfirmation's JSON), amount, tax_amount: a proof of an approved sale for the order's
	 * total, shipping and the shop's PayPal fee pays the order; else code 7011. The same proof sent
	 * again after it was accepted answers the paid order.
	 */
	static Reply payWithPaypal(Request r) throws JSONException {
		JSONObject order = memberOrder(r);
		String payment = approvedSale(r.required("paypal_token"));
		JSONObject paid = order.optJSONObject("paypal");
		if (payment != null && paid != null && payment.equals(paid.optString("id"))) {
			return ok(view(order, true));
		}
		requireStatus(order, "is not waiting for a payment", UNPAID, PAYMENT_REJECT);
		JSONObject view = view(order, false);
		double total = view.optDouble("total_price") + view.optInt("shipping_cost");
		double due = total + total * r.shop().optDouble("paypal_fee_rate", 0) / 100 + r.shop().optDouble("paypal_fee_constant", 0);
		double amount;
		try {
			amount = Double.parseDouble(r.required("amount"));
		} catch (NumberFormatException e) {
			amount = -1;
		}
		if (payment == null || Math.abs(amount - due) >= 0.01 || paidWith(payment)) {
			throw new Fail(Reply.PAYPAL_NOT_FOUND, String.format("Payment not found: PayPal holds no approved payment of %.2f %s for order #%06d.",
					due, r.shop().optString("currency_code"), order.optInt("order_number")));
		}
		order.put("paypal", new JSONObject().put("id", payment).put("amount", amount));
		setStatus(order, PREPARE_SHIPPING);
		return ok(view(order, true));
	}

	/** GET getHowToPayment: the shop's payment instructions (HTML). */
	static Reply getHowToPayment(Request r) {
		return ok(r.shop().optString("howto_payment"));
	}

	/** GET /api/getShoppingBank: the shop's bank accounts (ShoppingBank.convertToArray). */
	static Reply getShoppingBank(Request r) {
		return ok(Store.ofShop(r, "shopping_banks"));
	}

	/**
	 * An order as the app reads it (Order.convertToObject): the member's name and the totals
	 * worked out from its lines; with detail also items (OrderItem.convertToObject: the line with
	 * its product's fields) and shipping (the method with the order's cost, or null).
	 */
	static JSONObject view(JSONObject order, boolean detail) throws JSONException {
		JSONObject view = new JSONObject(order.toString());
		for (String hidden : new String[] {"items", "payment", "paypal", "device_token"}) {
			view.remove(hidden);
		}
		JSONObject member = Store.findBy(Store.list("members"), "id", order.optString("user"));
		view.put("user_name", member == null ? "" : member.optString("name"));
		view.put("user_lastname", member == null ? "" : member.optString("lastname"));
		JSONArray items = new JSONArray();
		JSONArray lines = order.getJSONArray("items");
		int quantity = 0;
		int weight = 0;
		double price = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject product = Store.find(Store.list("products"), line.optString("product"));
			JSONObject item = CommerceApi.product(product);
			item.put("id", line.optInt("id")).put("uuid", line.optString("uuid")).put("order", order.optInt("id"))
					.put("product", product.optInt("id")).put("quantity", line.optInt("quantity")).put("price", line.optString("price"));
			items.put(item);
			quantity += line.optInt("quantity");
			weight += line.optInt("quantity") * product.optInt("weight");
			price += line.optInt("quantity") * Double.parseDouble(line.optString("price"));
		}
		view.put("total_quantity", quantity).put("total_price", price).put("total_weight", weight);
		if (detail) {
			view.put("items", items);
			JSONObject method = Store.find(Store.list("shipping_methods"), order.optString("shipping_method"));
			JSONObject shipping = method == null ? null : new JSONObject(method.toString());
			if (shipping != null) {
				shipping.remove("costs");
				shipping.put("current_cost", order.optInt("shipping_cost"));
			}
			view.put("shipping", shipping == null ? JSONObject.NULL : shipping);
		}
		return view;
	}

	/** One more than the highest id of an order line. */
	static int nextItemId() {
		int max = 0;
		JSONArray orders = Store.list("orders");
		for (int i = 0; i < orders.length(); i++) {
			max = Math.max(max, Store.nextId(orders.optJSONObject(i).optJSONArray("items")) - 1);
		}
		return max + 1;
	}

	/** Takes the order's lines out of the stock counted by quantity (sign 1), or puts them back (-1). */
	static void takeStock(JSONObject order, int sign) throws JSONException {
		JSONArray lines = order.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject product = Store.find(Store.list("products"), lines.getJSONObject(i).optString("product"));
			if (product.optInt("stock") == 2) {
				product.put("quantity", Math.max(0, product.optInt("quantity") - sign * lines.getJSONObject(i).optInt("quantity")));
			}
		}
	}

	/** The order that field order_id names, when it is the logged-in member's. */
	private static JSONObject memberOrder(Request r) {
		String id = r.required("order_id");
		JSONObject order = Store.find(Store.ofShop(r, "orders"), id);
		if (order == null || order.optInt("user") != r.requireMember().optInt("id")) {
			throw new Fail(Reply.NOT_FOUND, "No order with id " + id + ".");
		}
		return order;
	}

	private static void requireStatus(JSONObject order, String refusal, int... statuses) {
		for (int status : statuses) {
			if (order.optInt("status") == status) {
				return;
			}
		}
		throw new Fail(CommerceApi.REFUSED, String.format("Order #%06d %s.", order.optInt("order_number"), refusal));
	}

	private static void setStatus(JSONObject order, int status) throws JSONException {
		order.put("status", status).put("updated", Store.now());
	}

	/** The payment id of a PayPal proof ({"payment", "state"}) of an approved sale, or null. */
	private static String approvedSale(String token) {
		try {
			JSONObject proof = new JSONObject(token);
			if (proof.optString("state").equals("approved") && !proof.optString("payment").equals("")) {
				return proof.optString("payment");
			}
		} catch (JSONException e) {
			// no proof
		}
		return null;
	}

	/** Whether an order was already paid with that PayPal payment. */
	private static boolean paidWith(String payment) {
		JSONArray orders = Store.list("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject paid = orders.optJSONObject(i).optJSONObject("paypal");
			if (paid != null && payment.equals(paid.optString("id"))) {
				return true;
			}
		}
		return false;
	}
}
