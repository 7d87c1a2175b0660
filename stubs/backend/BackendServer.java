package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's backend server, which can't be had: a small HTTP server on localhost
 * that serves the demo shop of stubs/backend/demo-shop.json (see Store) at the hosts of the app's
 * settings (strings api_hostname, api_hostname_shopping, api_hostname_systemtool:
 * http://localhost:18098/api, /shopping, /systemtool), and the theme files at /files/<name>;
 * also the YouTube Data API's calls at /youtube/v3 (string youtube_api_hostname, see VideoApi).
 *
 * Alone, for a person to try the app's hosts with curl (from the project root; the port comes from
 * api_hostname in src/main/res/values/strings.xml, or from the first argument):
 *
 *   mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer
 *   curl http://localhost:18098/api/shop/demo-shop-key/token
 *   curl http://localhost:18098/api/getTheme/demo-shop-key/token
 *   curl -d preview_code=000000 http://localhost:18098/api/searchByPreviewCode/token
 *   curl -d name=demo http://localhost:18098/systemtool/searchByName/$(printf demo-salt | sha1sum | cut -c1-40)
 *
 * In a test: BackendServer.start() before the app's screens call it (starting twice is harmless),
 * BackendServer.reset() to load the data file again and forget what the app changed, and between
 * calls change the data in memory: BackendServer.shop().put("closed", 1) closes the demo shop
 * (every endpoint then answers code 9999 with its closed_detail), BackendServer.setAlias("LINE")
 * picks the home screen, BackendServer.data() is the whole data. -Dbackend.log=true prints each
 * request and the start of its reply (main always does); -Dbackend.data=<file> serves another
 * data file.
 *
 * A new endpoint is one row in routes() below, naming its host, its endpoint (as the app's model
 * builds the URL), its guard and its handler, e.g.
 *   route("shopping", "getCart", Guard.KEY, CommerceApi::getCart);
 * with the handler in a class of its own beside this one: static Reply getCart(Request r), using
 * Request (args, fields, shop, member), Reply (ok, fail, page) and Store (the data).
 */
public final class BackendServer {

	/** What a route checks before its handler runs. */
	public enum Guard {
		/** Nothing (the handler finds its shop itself and calls Request.useShop). */
		NONE,
		/** arg 0 is the api_key of a shop, and that shop is open: Request.shop() is it. */
		KEY,
		/** KEY, and arg 1 is a logged-in member's session: Request.member() is the member. */
		MEMBER,
		/** arg 0 is SHA1(salt), as the system tool sends it. */
		SYSTEM
	}

	public interface Handler {
		Reply handle(Request r) throws Exception;
	}

	private static final class Route {
		final Guard guard;
		final Handler handler;

		Route(Guard guard, Handler handler) {
			this.guard = guard;
			this.handler = handler;
		}
	}

	private static final Map<String, Route> ROUTES = new HashMap<>();

	/**
	 * The route table: (host, endpoint) → guard and handler. The endpoint "*" takes every name on
	 * its host (the endpoint is then the name, e.g. the file name under files).
	 */
	private static void routes() {
		//    host          endpoint               guard          handler
		route("api",        "shop",                Guard.KEY,     StartApi::shop);
		route("api",        "getTheme",            Guard.KEY,     StartApi::getTheme);
		route("api",        "searchByPreviewCode", Guard.NONE,    StartApi::searchByPreviewCode);
		route("api",        "loginToShop",         Guard.NONE,    StartApi::loginToShop);
		route("systemtool", "searchByName",        Guard.SYSTEM,  StartApi::searchByName);
		route("api",        "memberLogin",         Guard.KEY,     MemberApi::memberLogin);
		route("api",        "memberRegister",      Guard.KEY,     MemberApi::memberRegister);
		route("api",        "memberForgotPassword", Guard.KEY,    MemberApi::memberForgotPassword);
		route("api",        "memberEditProfile",   Guard.MEMBER,  MemberApi::memberEditProfile);
		route("api",        "memberChangePassword", Guard.MEMBER, MemberApi::memberChangePassword);
		route("api",        "memberLogout",        Guard.MEMBER,  MemberApi::memberLogout);
		route("api",        "coupon",              Guard.KEY,     CouponApi::coupon);
		route("api",        "myCoupon",            Guard.MEMBER,  CouponApi::myCoupon);
		route("api",        "couponHistory",       Guard.MEMBER,  CouponApi::couponHistory);
		route("api",        "couponByUUID",        Guard.KEY,     CouponApi::couponByUUID);
		route("api",        "receiveCoupon",       Guard.MEMBER,  CouponApi::receiveCoupon);
		route("api",        "useCoupon",           Guard.MEMBER,  CouponApi::useCoupon);
		route("api",        "news",                Guard.KEY,     ContentApi::news);
		route("api",        "newsByID",            Guard.KEY,     ContentApi::newsByID);
		route("api",        "information",         Guard.KEY,     ContentApi::information);
		route("api",        "informationByID",     Guard.KEY,     ContentApi::informationByID);
		route("api",        "searchInfo",          Guard.KEY,     ContentApi::searchInfo);
		route("api",        "infoCategory",        Guard.KEY,     ContentApi::infoCategory);
		route("api",        "infoCategoryByIDs",   Guard.KEY,     ContentApi::infoCategoryByIDs);
		route("api",        "infoCategoryByUUID",  Guard.KEY,     ContentApi::infoCategoryByUUID);
		route("api",        "gallery",             Guard.KEY,     ContentApi::gallery);
		route("api",        "galleryByID",         Guard.KEY,     ContentApi::galleryByID);
		route("api",        "galleryCategory",     Guard.KEY,     ContentApi::galleryCategory);
		route("api",        "galleryCategoryByIDs", Guard.KEY,    ContentApi::galleryCategoryByIDs);
		route("api",        "galleryCategoryByUUID", Guard.KEY,   ContentApi::galleryCategoryByUUID);
		route("api",        "radioCategory",       Guard.KEY,     MiscApi::radioCategory);
		route("api",        "radioCategoryByIDs",  Guard.KEY,     MiscApi::radioCategoryByIDs);
		route("api",        "radioCategoryByUUID", Guard.KEY,     MiscApi::radioCategoryByUUID);
		route("api",        "radioStation",        Guard.KEY,     MiscApi::radioStation);
		route("api",        "getContactUs",        Guard.KEY,     MiscApi::getContactUs);
		route("api",        "getLiveStream",       Guard.KEY,     MiscApi::getLiveStream);
		route("api",        "getLocation",         Guard.KEY,     MiscApi::getLocation);
		route("api",        "renderForm",          Guard.KEY,     MiscApi::renderForm);
		route("api",        "submitForm",          Guard.KEY,     MiscApi::submitForm);
		route("api",        "getNotificationHistory", Guard.KEY,  MiscApi::getNotificationHistory);
		route("api",        "rss",                 Guard.KEY,     MiscApi::rss);
		route("v1",         "users",               Guard.NONE,    InstagramApi::users);
		route("api",        "ebook",               Guard.KEY,     EBookEventApi::ebook);
		route("api",        "ebookByID",           Guard.KEY,     EBookEventApi::ebookByID);
		route("api",        "ebookCategoryByIDs",  Guard.KEY,     EBookEventApi::ebookCategoryByIDs);
		route("api",        "ebookCategoryByUUID", Guard.KEY,     EBookEventApi::ebookCategoryByUUID);
		route("api",        "upcomingEvent",       Guard.KEY,     EBookEventApi::upcomingEvent);
		route("api",        "eventByID",           Guard.KEY,     EBookEventApi::eventByID);
		route("api",        "eventCategoryByIDs",  Guard.KEY,     EBookEventApi::eventCategoryByIDs);
		route("api",        "eventCategoryByUUID", Guard.KEY,     EBookEventApi::eventCategoryByUUID);
		route("api",        "getVideo",            Guard.KEY,     VideoApi::getVideo);
		route("youtube",    "v3",                  Guard.NONE,    VideoApi::youtube);
		route("api",        "product",             Guard.KEY,     CommerceApi::product);
		route("api",        "searchProduct",       Guard.KEY,     CommerceApi::searchProduct);
		route("api",        "productByID",         Guard.KEY,     CommerceApi::productByID);
		route("api",        "productByCode",       Guard.KEY,     CommerceApi::productByCode);
		route("api",        "category",            Guard.KEY,     CommerceApi::category);
		route("api",        "categoryByIDs",       Guard.KEY,     CommerceApi::categoryByIDs);
		route("api",        "categoryByUUID",      Guard.KEY,     CommerceApi::categoryByUUID);
		route("shopping",   "getCart",             Guard.KEY,     CommerceApi::getCart);
		route("shopping",   "addToCart",           Guard.KEY,     CommerceApi::addToCart);
		route("shopping",   "selectShippingMethod", Guard.KEY,    CommerceApi::selectShippingMethod);
		route("shopping",   "changeShippingCountry", Guard.KEY,   CommerceApi::changeShippingCountry);
		route("shopping",   "checkout",            Guard.MEMBER,  CommerceApi::checkout);
		route("shopping",   "confirmOrder",        Guard.MEMBER,  CommerceApi::confirmOrder);
		route("shopping",   "getAddress",          Guard.MEMBER,  CommerceApi::getAddress);
		route("shopping",   "addAddress",          Guard.MEMBER,  CommerceApi::addAddress);
		route("shopping",   "deleteAddress",       Guard.MEMBER,  CommerceApi::deleteAddress);
		route("shopping",   "getOrderList",        Guard.MEMBER,  OrderApi::getOrderList);
		route("shopping",   "getOrderDetail",      Guard.MEMBER,  OrderApi::getOrderDetail);
		route("shopping",   "getOrderDetailAndCheckDeviceToken", Guard.KEY, OrderApi::getOrderDetailAndCheckDeviceToken);
		route("shopping",   "cancelOrder",         Guard.MEMBER,  OrderApi::cancelOrder);
		route("shopping",   "cancelPayment",       Guard.MEMBER,  OrderApi::cancelPayment);
		route("shopping",   "confirmPayment",      Guard.MEMBER,  OrderApi::confirmPayment);
		route("shopping",   "payWithPaypal",       Guard.MEMBER,  OrderApi::payWithPaypal);
		route("shopping",   "getHowToPayment",     Guard.KEY,     OrderApi::getHowToPayment);
		route("api",        "getShoppingBank",     Guard.KEY,     OrderApi::getShoppingBank);
		route("files",      "*",                   Guard.NONE,    StartApi::file);
	}

	static {
		routes();
	}

	private static void route(String host, String endpoint, Guard guard, Handler handler) {
		ROUTES.put(host + "/" + endpoint, new Route(guard, handler));
	}

	/**
	 * Under Robolectric each sandbox loads its own copy of this class; the server that listens is
	 * kept here, where every copy sees it, so that the copy that starts last serves.
	 */
	private static final String RUNNING = "backend.BackendServer.running";

	private static HttpServer server;
	private static int port;
	private static boolean verbose = Boolean.getBoolean("backend.log");

	private BackendServer() {}

	/** Starts the server at the port of the app's settings (api_hostname). */
	public static synchronized void start() {
		start(settingsPort());
	}

	public static synchronized void start(int port) {
		if (server != null && System.getProperties().get(RUNNING) == server && BackendServer.port == port) {
			return;
		}
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		Store.data();
		try {
			final HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			created.createContext("/", BackendServer::exchange);
			created.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			// Started from a daemon thread, so that the server's own dispatcher thread is a daemon
			// too and never keeps a test run alive.
			Thread starter = new Thread(created::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = created;
			BackendServer.port = port;
			System.getProperties().put(RUNNING, created);
		} catch (IOException e) {
			throw new IllegalStateException("The backend can't listen at localhost:" + port, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			System.getProperties().remove(RUNNING, server);
			server = null;
		}
	}

	/** Loads the data file again: the demo data as shipped, with nothing that the app changed. */
	public static void reset() {
		Store.load();
	}

	public static int port() {
		return port != 0 ? port : settingsPort();
	}

	/** http://localhost:<port>: the start of every URL that points back at this server. */
	public static String baseUrl() {
		return "http://localhost:" + port();
	}

	/** The data in memory (see Store): change it between calls. */
	public static JSONObject data() {
		return Store.data();
	}

	/** The demo shop: e.g. shop().put("closed", 1) closes it, put("version_name", "6.0") outdates the app. */
	public static JSONObject shop() {
		return Store.shop();
	}

	/** The theme's spec (alias, type, is_icon, top, tab, content ...). */
	public static JSONObject spec() {
		return Store.theme().optJSONObject("spec");
	}

	/**
	 * Names the home screen (spec.alias: TAB, LINE, DASHBOARD ...) and moves the shop's
	 * theme_modify on, so that an app holding the theme already fetches it again.
	 */
	public static synchronized void setAlias(String alias) {
		synchronized (Store.class) {
			Store.put(spec(), "alias", alias);
			SimpleDateFormat format = new SimpleDateFormat(Store.DATE_FORMAT, Locale.US);
			long next = System.currentTimeMillis();
			try {
				next = Math.max(next, format.parse(shop().optString("theme_modify")).getTime() + 1000);
			} catch (ParseException e) {
				// A theme_modify that isn't a date is replaced by now.
			}
			Store.put(shop(), "theme_modify", format.format(new Date(next)));
		}
	}

	/** The port of api_hostname in src/main/res/values/strings.xml (http://localhost:18098/api). */
	static int settingsPort() {
		try {
			String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
			Matcher matcher = Pattern.compile("name=\"api_hostname\">([^<]*)<").matcher(strings);
			if (matcher.find()) {
				return URI.create(matcher.group(1).trim()).getPort();
			}
		} catch (IOException e) {
			throw new IllegalStateException("src/main/res/values/strings.xml can't be read (run from the project root)", e);
		}
		throw new IllegalStateException("src/main/res/values/strings.xml holds no api_hostname");
	}

	private static void exchange(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = Request.from(exchange);
			reply = dispatch(request);
			if (verbose) {
				System.out.println(request + " -> " + reply.httpStatus + " " + new String(reply.body, 0,
						Math.min(reply.body.length, 160), StandardCharsets.UTF_8).replace('\n', ' '));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.fail(500, Reply.SERVER_ERROR, String.valueOf(e));
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(reply.body);
			}
		} finally {
			exchange.close();
		}
	}

	static Reply dispatch(Request r) throws Exception {
		Route route = ROUTES.get(r.host + "/" + r.endpoint);
		if (route == null) {
			route = ROUTES.get(r.host + "/*");
		}
		if (route == null) {
			return Reply.fail(404, Reply.NO_ENDPOINT, "No endpoint /" + r.host + "/" + r.endpoint + ".");
		}
		synchronized (Store.class) {
			try {
				if (route.guard == Guard.KEY || route.guard == Guard.MEMBER) {
					JSONObject shop = Store.shopByKey(r.arg(0));
					if (shop == null) {
						throw new Fail(Reply.BAD_KEY, "The application key is not valid.");
					}
					r.useShop(shop);
					if (route.guard == Guard.MEMBER) {
						r.requireMember();
					}
				} else if (route.guard == Guard.SYSTEM && !r.arg(0).equalsIgnoreCase(Store.sha1(Store.salt()))) {
					throw new Fail(Reply.BAD_KEY, "The system tool's key is not valid.");
				}
				return route.handler.handle(r);
			} catch (Fail fail) {
				return Reply.fail(fail.code, fail.detail);
			}
		}
	}

	/** Starts the server alone; the first argument, if any, is the port. */
	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		start(args.length > 0 ? Integer.parseInt(args[0]) : settingsPort());
		System.out.println("Backend server at " + baseUrl() + " (/api, /shopping, /systemtool, /files), data "
				+ Store.dataFile().toAbsolutePath().normalize() + "; Ctrl+C stops it.");
		Thread.currentThread().join();
	}
}
