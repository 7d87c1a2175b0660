package backend;

import static backend.Reply.ok;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend server (see BackendServer): the shop's goods and the cart.
 * com.garronia.model Product and ProductCategory call /api/<endpoint>/<api_key>/token; Cart and
 * the address calls of User and UserAddress call /shopping/<endpoint>/<api_key>/<session or
 * "token">. The data holds, each entry with its shop's id (shop):
 * - "product_categories", and "products" with their category's id (category), the price and the
 *   promotion price as text, image and gallery as file names in files/, stock (0 out of stock,
 *   2 counted by quantity, any other value not counted; checked when the shop's stock_type is 1);
 * - "shipping_countries" (code, name) and "shipping_methods", whose costs give the cost for each
 *   country they ship to (a method without a cost for a country isn't offered there);
 * - "addresses", each with its member's id (user).
 * The carts are kept under "carts": a member's by the member's id (user), a guest's by the
 * device_token it sends; a guest's cart goes with the member who logs in on that device.
 */
final class CommerceApi {

	/** The shop refuses what the order's state or the stock doesn't allow. */
	static final String REFUSED = "3001";

	private CommerceApi() {}

	/**
	 * POST product, fields page, category (the category's uuid, or its id from shops before
	 * version 6): a page of the category's products (Product.convertToArray).
	 */
	static Reply product(Request r) throws JSONException {
		JSONObject category = Store.require(Store.ofShop(r, "product_categories"), r.required("category"), "product category");
		return Reply.page(products(Store.where(Store.ofShop(r, "products"), "category", category.optInt("id"))), r.page());
	}

	/**
	 * POST searchProduct, fields page, search: a page of the shop's products whose name, code or
	 * detail (without its HTML) holds the text, in any case.
	 */
	static Reply searchProduct(Request r) throws JSONException {
		String search = r.required("search").trim().toLowerCase(Locale.ROOT);
		JSONArray all = Store.ofShop(r, "products");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject product = all.optJSONObject(i);
			String text = product.optString("name") + " " + product.optString("code") + " " + product.optString("detail").replaceAll("<[^>]*>", "");
			if (text.toLowerCase(Locale.ROOT).contains(search)) {
				found.put(product);
			}
		}
		return Reply.page(products(found), r.page());
	}

	/** POST productByID, field product (uuid or id): that product as it is now. */
	static Reply productByID(Request r) throws JSONException {
		return ok(product(Store.require(Store.ofShop(r, "products"), r.required("product"), "product")));
	}

	/** POST productByCode, field code: the product with that code (InfoScanner01Activity). */
	static Reply productByCode(Request r) throws JSONException {
		String code = r.required("code").trim();
		JSONObject product = Store.findBy(Store.ofShop(r, "products"), "code", code);
		if (product == null) {
			throw new Fail(Reply.NOT_FOUND, "Not found: no product has the code " + code + ".");
		}
		return ok(product(product));
	}

	/** GET category: the shop's product categories (ProductCategory.convertToArray). */
	static Reply category(Request r) throws JSONException {
		return ok(categories(r, Store.ofShop(r, "product_categories")));
	}

	/** POST categoryByIDs, fields ids[0], ids[1] ...: those categories, in that order. */
	static Reply categoryByIDs(Request r) throws JSONException {
		return ok(categories(r, Store.byIds(r, Store.ofShop(r, "product_categories"), "product category")));
	}

	/** POST categoryByUUID, field category (uuid or id): that category. */
	static Reply categoryByUUID(Request r) throws JSONException {
		JSONArray found = new JSONArray().put(Store.require(Store.ofShop(r, "product_categories"), r.required("category"), "product category"));
		return ok(categories(r, found).getJSONObject(0));
	}

	/** POST getCart, field device_token: the cart (the common cart reply of Cart). */
	static Reply getCart(Request r) throws JSONException {
		JSONObject cart = cart(r, false);
		return cartReply(r, cart, cart == null ? null : overStock(r, cart));
	}

	/**
	 * POST addToCart, fields product (uuid or id), quantity (the line's new quantity, 0 or less
	 * takes it out; without it one more), device_token. A quantity beyond the stock is cut to the
	 * stock, and the reply's message says so.
	 */
	static Reply addToCart(Request r) throws JSONException {
		JSONObject product = Store.require(Store.ofShop(r, "products"), r.required("product"), "product");
		JSONObject cart = cart(r, true);
		int quantity = quantityOf(cart, product) + 1;
		if (r.param("quantity") != null) {
			try {
				quantity = Integer.parseInt(r.param("quantity").trim());
			} catch (NumberFormatException e) {
				throw new Fail(Reply.MISSING_FIELD, "The quantity " + r.param("quantity") + " is not a number.");
			}
		}
		String message = null;
		int available = available(r, product);
		if (quantity > available) {
			quantity = available;
			message = stockMessage(product, available);
		}
		JSONArray items = cart.getJSONArray("items");
		JSONObject line = Store.findBy(items, "product", product.optString("id"));
		if (line == null && quantity > 0) {
			items.put(line = new JSONObject().put("product", product.optInt("id")));
		}
		if (line != null && quantity > 0) {
			line.put("quantity", quantity);
		} else if (line != null) {
			remove(items, line);
		}
		cart.put("updated", Store.now());
		return cartReply(r, cart, message);
	}

	/** POST selectShippingMethod, fields shipping_method (uuid or id), device_token. */
	static Reply selectShippingMethod(Request r) throws JSONException {
		JSONObject cart = filledCart(r);
		String country = cart.optString("shipping_country");
		JSONObject method = Store.require(choices(r, country), r.required("shipping_method"), "shipping method to " + country);
		cart.put("shipping_method", method.optInt("id"));
		return cartReply(r, cart, null);
	}

	/**
	 * POST changeShippingCountry, fields shipping_country (a code), device_token: the choices and
	 * their costs for that country; a chosen method that doesn't ship there is dropped.
	 */
	static Reply changeShippingCountry(Request r) throws JSONException {
		JSONObject cart = filledCart(r);
		String code = r.required("shipping_country").trim();
		if (Store.findBy(Store.ofShop(r, "shipping_countries"), "code", code) == null) {
			throw new Fail(Reply.NOT_FOUND, "The shop doesn't ship to the country " + code + ".");
		}
		cart.put("shipping_country", code);
		if (Store.find(choices(r, code), cart.optString("shipping_method")) == null) {
			cart.put("shipping_method", 0);
		}
		return cartReply(r, cart, null);
	}

	/**
	 * POST checkout (a member's session), field device_token: the cart with a message while
	 * something is missing for the order, without one when it can be ordered.
	 */
	static Reply checkout(Request r) throws JSONException {
		JSONObject cart = filledCart(r);
		return cartReply(r, cart, missing(r, cart));
	}

	/**
	 * POST confirmOrder (a member's session), fields shipping_address (one of the member's
	 * addresses, uuid or id), message, channel, device_token: the new order (OrderApi.view); the
	 * stock counted by quantity goes down, and the cart is emptied.
	 */
	static Reply confirmOrder(Request r) throws JSONException {
		JSONObject member = r.member();
		JSONObject address = Store.require(addressesOf(member), r.required("shipping_address"), "shipping address");
		JSONObject cart = filledCart(r);
		String missing = missing(r, cart);
		if (missing != null) {
			throw new Fail(REFUSED, missing);
		}
		JSONObject method = Store.find(choices(r, cart.optString("shipping_country")), cart.optString("shipping_method"));
		JSONArray orders = Store.list("orders");
		JSONObject order = new JSONObject();
		order.put("id", Store.nextId(orders));
		order.put("uuid", Store.newUuid());
		int number = 0;
		for (int i = 0; i < orders.length(); i++) {
			number = Math.max(number, orders.getJSONObject(i).optInt("order_number"));
		}
		order.put("order_number", number + 1);
		order.put("shop", r.shop().optInt("id"));
		order.put("user", member.optInt("id"));
		order.put("user_address", address.optInt("id"));
		order.put("device_token", r.param("device_token", ""));
		order.put("created", Store.now());
		order.put("updated", Store.now());
		order.put("shipping_method", method == null ? 0 : method.optInt("id"));
		order.put("shipping_cost", method == null ? 0 : method.optInt("current_cost"));
		order.put("message", r.param("message", "").trim());
		// A shop that counts its stock knows that the order can be had; the others check it first.
		order.put("status", r.shop().optInt("stock_type") == 1 ? OrderApi.UNPAID : OrderApi.WAITED_FOR_CHECK_STOCK);
		order.put("tracking_code", JSONObject.NULL);
		order.put("shipping_message", JSONObject.NULL);
		order.put("channel", r.param("channel", ""));
		JSONArray items = new JSONArray();
		JSONArray lines = cart.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject product = Store.find(Store.list("products"), lines.getJSONObject(i).optString("product"));
			items.put(new JSONObject().put("id", OrderApi.nextItemId() + i).put("uuid", Store.newUuid())
					.put("product", product.optInt("id")).put("quantity", lines.getJSONObject(i).optInt("quantity"))
					.put("price", product.optString("price_promotion")));
		}
		order.put("items", items);
		OrderApi.takeStock(order, 1);
		orders.put(order);
		remove(Store.list("carts"), cart);
		return ok(OrderApi.view(order, false));
	}

	/** GET getAddress (a member's session): the member's addresses (UserAddress.convertToArray). */
	static Reply getAddress(Request r) {
		return ok(addressesOf(r.member()));
	}

	/** POST addAddress (a member's session), fields name, email, telephone, address: the new address. */
	static Reply addAddress(Request r) throws JSONException {
		JSONObject address = new JSONObject();
		address.put("id", Store.nextId(Store.list("addresses")));
		address.put("uuid", Store.newUuid());
		address.put("user", r.member().optInt("id"));
		for (String field : new String[] {"name", "email", "telephone", "address"}) {
			address.put(field, r.required(field).trim());
		}
		Store.list("addresses").put(address);
		return ok(address);
	}

	/** POST deleteAddress (a member's session), field address_id (uuid or id): the addresses left. */
	static Reply deleteAddress(Request r) {
		remove(Store.list("addresses"), Store.require(addressesOf(r.member()), r.required("address_id"), "address"));
		return ok(addressesOf(r.member()));
	}

	/** Takes entry out of list. */
	static void remove(JSONArray list, JSONObject entry) {
		for (int i = list.length() - 1; i >= 0; i--) {
			if (list.opt(i) == entry) {
				list.remove(i);
			}
		}
	}

	/** A product as the app reads it (Product.convertToObject): its image (null for none) and gallery as URLs. */
	static JSONObject product(JSONObject product) throws JSONException {
		JSONObject copy = new JSONObject(product.toString());
		copy.put("image", product.has("image") ? image(product.optString("image")) : JSONObject.NULL);
		JSONArray names = product.optJSONArray("gallery");
		JSONArray gallery = new JSONArray();
		for (int i = 0; names != null && i < names.length(); i++) {
			gallery.put(new JSONObject().put("id", i + 1).put("image", image(names.optString(i))));
		}
		copy.put("gallery", gallery);
		return copy;
	}

	private static JSONArray products(JSONArray list) throws JSONException {
		JSONArray copies = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			copies.put(product(list.getJSONObject(i)));
		}
		return copies;
	}

	/** Categories as the app reads them: the image as URLs, item the number of products. */
	private static JSONArray categories(Request r, JSONArray list) throws JSONException {
		JSONArray copies = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject copy = new JSONObject(list.getJSONObject(i).toString());
			copy.put("image", image(copy.optString("image")));
			copy.put("item", Store.where(Store.ofShop(r, "products"), "category", copy.optInt("id")).length());
			copies.put(copy);
		}
		return copies;
	}

	/** The three sizes of a CustomImage, one file in files/ for all. */
	private static JSONObject image(String name) throws JSONException {
		String url = Store.fileUrl(name);
		return new JSONObject().put("small", url).put("medium", url).put("hd", url);
	}

	private static JSONArray addressesOf(JSONObject member) {
		return Store.where(Store.list("addresses"), "user", member.optInt("id"));
	}

	/**
	 * The cart of the request's key: the member's (the guest's cart of the same device_token goes
	 * into it), or a guest's of its device_token. With create, a new one when there is none; it
	 * ships to the shop's first country.
	 */
	private static JSONObject cart(Request r, boolean create) throws JSONException {
		JSONObject member = r.member();
		if (member == null && !r.session().equals("token")) {
			r.requireMember();
		}
		String device = r.param("device_token", "");
		JSONArray carts = Store.ofShop(r, "carts");
		JSONObject guest = null;
		JSONObject own = null;
		for (int i = 0; i < carts.length(); i++) {
			JSONObject cart = carts.getJSONObject(i);
			if (cart.optInt("user") == 0 && cart.optString("device_token").equals(device)) {
				guest = cart;
			} else if (member != null && cart.optInt("user") == member.optInt("id")) {
				own = cart;
			}
		}
		if (member == null) {
			own = guest;
		} else if (guest != null && own == null) {
			own = guest.put("user", member.optInt("id"));
		} else if (guest != null) {
			JSONArray lines = guest.getJSONArray("items");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject same = Store.findBy(own.getJSONArray("items"), "product", line.optString("product"));
				if (same == null) {
					own.getJSONArray("items").put(line);
				} else {
					same.put("quantity", same.optInt("quantity") + line.optInt("quantity"));
				}
			}
			remove(Store.list("carts"), guest);
		}
		if (own == null && create) {
			JSONArray countries = Store.ofShop(r, "shipping_countries");
			own = new JSONObject();
			own.put("id", Store.nextId(Store.list("carts")));
			own.put("uuid", Store.newUuid());
			own.put("shop", r.shop().optInt("id"));
			own.put("user", member == null ? 0 : member.optInt("id"));
			own.put("device_token", device);
			own.put("updated", Store.now());
			own.put("shipping_method", 0);
			own.put("shipping_country", countries.length() > 0 ? countries.getJSONObject(0).optString("code") : JSONObject.NULL);
			own.put("user_address", 0);
			own.put("items", new JSONArray());
			Store.list("carts").put(own);
		}
		return own;
	}

	/** The request's cart, or a failure when it holds nothing. */
	private static JSONObject filledCart(Request r) throws JSONException {
		JSONObject cart = cart(r, false);
		if (cart == null || cart.getJSONArray("items").length() == 0) {
			throw new Fail(Reply.NOT_FOUND, "Your cart is empty.");
		}
		return cart;
	}

	/**
	 * The common cart reply: cart (without it when the cart holds nothing, which the app shows as
	 * an empty cart), items, shipping_choices for its country, shipping_countries, and message
	 * when there is one.
	 */
	private static Reply cartReply(Request r, JSONObject cart, String message) throws JSONException {
		JSONObject data = new JSONObject();
		JSONArray items = new JSONArray();
		int quantity = 0;
		JSONArray lines = cart == null ? new JSONArray() : cart.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			items.put(new JSONObject().put("quantity", line.optInt("quantity"))
					.put("product", product(Store.find(Store.list("products"), line.optString("product")))));
			quantity += line.optInt("quantity");
		}
		if (items.length() > 0) {
			JSONObject copy = new JSONObject(cart.toString());
			copy.remove("items");
			data.put("cart", copy.put("total_quantity", quantity));
		}
		data.put("items", items);
		data.put("shipping_choices", cart == null ? new JSONArray() : choices(r, cart.optString("shipping_country")));
		data.put("shipping_countries", Store.ofShop(r, "shipping_countries"));
		if (message != null) {
			data.put("message", message);
		}
		return ok(data);
	}

	/** The shop's shipping methods to country, each with its current_cost there. */
	private static JSONArray choices(Request r, String country) throws JSONException {
		JSONArray methods = Store.ofShop(r, "shipping_methods");
		JSONArray choices = new JSONArray();
		for (int i = 0; i < methods.length(); i++) {
			JSONObject method = methods.getJSONObject(i);
			JSONObject costs = method.optJSONObject("costs");
			if (costs != null && costs.has(country)) {
				JSONObject choice = new JSONObject(method.toString());
				choice.remove("costs");
				choices.put(choice.put("current_cost", costs.getInt(country)));
			}
		}
		return choices;
	}

	/** What keeps the cart from being ordered, or null when nothing does. */
	private static String missing(Request r, JSONObject cart) throws JSONException {
		String overStock = overStock(r, cart);
		if (overStock != null) {
			return overStock;
		}
		JSONArray choices = choices(r, cart.optString("shipping_country"));
		if (choices.length() == 0 && Store.ofShop(r, "shipping_methods").length() > 0) {
			return "The shop doesn't ship to " + cart.optString("shipping_country") + ". Please choose another shipping country.";
		}
		if (choices.length() > 0 && Store.find(choices, cart.optString("shipping_method")) == null) {
			return "Please choose a shipping method.";
		}
		return null;
	}

	/** A message for the first line of the cart that is beyond its product's stock, or null. */
	private static String overStock(Request r, JSONObject cart) throws JSONException {
		JSONArray lines = cart.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject product = Store.find(Store.list("products"), lines.getJSONObject(i).optString("product"));
			int available = available(r, product);
			if (lines.getJSONObject(i).optInt("quantity") > available) {
				return stockMessage(product, available);
			}
		}
		return null;
	}

	/** How many of product can be had: all there are unless the shop counts its stock. */
	private static int available(Request r, JSONObject product) {
		if (r.shop().optInt("stock_type") != 1 || (product.optInt("stock") != 0 && product.optInt("stock") != 2)) {
			return Integer.MAX_VALUE;
		}
		return product.optInt("stock") == 0 ? 0 : product.optInt("quantity");
	}

	private static String stockMessage(JSONObject product, int available) {
		if (available <= 0) {
			return product.optString("name") + " is out of stock.";
		}
		return "Only " + available + " of " + product.optString("name") + " are in stock.";
	}

	private static int quantityOf(JSONObject cart, JSONObject product) throws JSONException {
		JSONObject line = Store.findBy(cart.getJSONArray("items"), "product", product.optString("id"));
		return line == null ? 0 : line.optInt("quantity");
	}
}
