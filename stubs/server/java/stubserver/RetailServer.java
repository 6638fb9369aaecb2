/*
 * Stand-in for the retailer's web services, which can't be had here: the app's configuration file,
 * catalog browse and search, product detail and reviews, store finder and geocoding, store
 * availability (FIATs), barcode and QR look-up, weekly ad, text messages, coupon sign-up, the mobile
 * cart and account pages, the campaign feed and page, and the plain web pages the app opens.
 * Written from the app's callers and SAX handlers (com.elvivik.handler); every reply is computed
 * from the request and the invented data in stubserver/retail-data.xml. Plain JDK only, so it runs
 * inside a test JVM or from the command line: java -cp ... stubserver.RetailServer [port]
 * It listens on 127.0.0.1 only. Errors go in the reply body, as the app never reads the status of
 * its XML calls (only the cart add reads it).
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import stubserver.RetailData.Product;
import stubserver.RetailData.Store;
import stubserver.Replies.X;

public class RetailServer {

	/** The session cookie the app's cart manager tracks; any cookie named JSESSIONID... is read as the session. */
	public static final String SESSION_COOKIE = "JSESSIONID+.retailer.example+%252F";

	private final RetailData _data;
	private final Replies _replies;
	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Map<String, String> _flags;
	private final byte[] _productPng, _categoryPng, _adPng;
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<>());
	private final List<String> _textMessages = Collections.synchronizedList(new ArrayList<>());
	private final List<Map<String, String>> _couponSignups = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, List<String>> _carts = new ConcurrentHashMap<>();

	private RetailServer(int port) throws Exception {
		_data = new RetailData();
		_replies = new Replies(_data);
		_flags = new ConcurrentHashMap<>(_data.flags);
		_productPng = png(0x6FA8DC);
		_categoryPng = png(0xF6B26B);
		_adPng = png(0x93C47D);
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		_executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "RetailServer");
			t.setDaemon(true);
			return t;
		});
		_server.setExecutor(_executor);
		_server.createContext("/", this::handle);
		_server.start();
	}

	/** Starts a server on the port (0 = a free one) and prints its base URL. */
	public static RetailServer start(int port) {
		try {
			RetailServer server = new RetailServer(port);
			System.out.println("RetailServer listening on " + server.baseUrl());
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		Thread.currentThread().join();
	}

	/** e.g. "http://127.0.0.1:8088", with no trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
	}

	/** Overrides a configuration flag: "2daysale", "active" (addToCart), "fullapp" or "products" (shutdown). */
	public void setConfigFlag(String name, String value) {
		if (!_flags.containsKey(name))
			throw new IllegalArgumentException("No config flag " + name);
		_flags.put(name, value);
	}

	/** Path and raw query of every request, oldest first. */
	public List<String> requests() {
		return copy(_requests);
	}

	/** Text messages sent, as "number: message". */
	public List<String> textMessages() {
		return copy(_textMessages);
	}

	/** The form fields of each accepted coupon sign-up. */
	public List<Map<String, String>> couponSignups() {
		return copy(_couponSignups);
	}

	/** Catalog numbers added to each session's cart, by session id. */
	public Map<String, List<String>> carts() {
		Map<String, List<String>> m = new TreeMap<>();
		_carts.forEach((k, v) -> m.put(k, copy(v)));
		return m;
	}

	private static <T> List<T> copy(List<T> list) {
		synchronized (list) {
			return new ArrayList<>(list);
		}
	}

	// ----- request handling

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String raw = uri.getRawQuery(), path = uri.getPath(), base = baseUrl();
		_requests.add(uri.getRawPath() + (raw == null ? "" : "?" + raw));
		try {
			Map<String, String> q = params(raw);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				q.putAll(params(new String(body, UTF_8)));
			switch (path) {
				case "/android/config_android_ev.json" -> send(ex, 200, "application/json; charset=utf-8", config(base).getBytes(UTF_8));
				case "/browse/root" -> xml(ex, _replies.categories(null));
				case "/browse" -> xml(ex, _replies.categories(q.getOrDefault("node", "")));
				case "/browseitems" -> xml(ex, _replies.items(base, q.getOrDefault("node", ""), null, q));
				case "/search" -> xml(ex, _replies.items(base, null, q.getOrDefault("keywords", ""), q));
				case "/product" -> xml(ex, _replies.product(base, q.get("tcin"), q.get("asin")));
				case "/reviews" -> xml(ex, _replies.reviews(q.get("tcin"), q.get("asin"), q));
				case "/stores/near" -> xml(ex, stores(q));
				case "/geocode" -> xml(ex, _replies.geocode(q.get("zip"), q.get("city"), q.get("state")));
				case "/fiats/stores" -> xml(ex, _replies.fiatsStores(q));
				case "/fiats/availability" -> xml(ex, _replies.fiatsAvailability(q));
				case "/barcode" -> xml(ex, _replies.barcode(base, q.get("code"), q.get("storeid")));
				case "/weeklyad/categories" -> xml(ex, _replies.adCategories(q.get("zip")));
				case "/weeklyad/items" -> xml(ex, _replies.adItems(base, q));
				case "/weeklyad/listing" -> xml(ex, _replies.adListing(base, q));
				case "/weeklyad/search" -> xml(ex, _replies.adSearch(base, q));
				case "/weeklyad/page" -> html(ex, adPage(q));
				case "/sms" -> xml(ex, sms(q));
				case "/coupon/signup" -> xml(ex, coupon(q));
				case "/qrcode" -> send(ex, 200, "application/json; charset=utf-8", qr(base, q, new String(body, UTF_8)).getBytes(UTF_8));
				case "/cart/add" -> addToCart(ex, q);
				case "/cart" -> html(ex, cartPage(ex));
				case "/account" -> html(ex, accountPage(ex));
				case "/campaigns.xml" -> xml(ex, _replies.campaignXml(base));
				case "/pages/campaign.html" -> html(ex, campaignPage(base));
				case "/directions" -> html(ex, page("Directions", "<p>Directions to " + Replies.esc(q.getOrDefault("addr", "")) + "</p>"));
				default -> {
					if (path.startsWith("/img/"))
						send(ex, 200, "image/png", path.startsWith("/img/cat/") ? _categoryPng : path.startsWith("/img/wa/") ? _adPng : _productPng);
					else if (path.startsWith("/p/"))
						html(ex, productPage(path.substring(3)));
					else if (path.startsWith("/pages/") && path.endsWith(".html"))
						html(ex, dataPage(path.substring(7, path.length() - 5), q));
					else
						send(ex, 404, "text/plain; charset=utf-8", ("No such page: " + path).getBytes(UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", ("RetailServer failed: " + e).getBytes(UTF_8));
		}
	}

	/** Query or form fields, decoded as UTF-8, names compared ignoring case; the first of a repeated name wins. */
	static Map<String, String> params(String raw) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty())
					m.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
	}

	private static void html(HttpExchange ex, String html) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
	}

	/** A solid 32x32 square, the placeholder for every image. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ----- configuration

	private String config(String base) {
		return """
				{
				  "config": {
				    "environment": { "prod": "%1$s" },
				    "serviceUrls": {
				      "browserootxml": "%1$s/browse/root",
				      "browse": "/browse?app={application}&mode={mode}&fetch={fetchtype}&node={nodeid}&page={pageno}",
				      "browseitems": "/browseitems?app={application}&fetch={fetchtype}&node={nodeid}&page={pageno}&count={itemperpage}&sort={sort}",
				      "awssearch": "/search?app={application}&keywords={keywords}&page={pageno}&sort={sort}&count={itemperpage}",
				      "productDetail": "/product?app={application}&mode={mode}&asin={productId}",
				      "productReviews": "/reviews?app={application}&asin={productId}&node={nodeid}&page={pageno}&sort={sort}",
				      "tcinproductDetail": "/product?app={application}&mode={mode}&tcin={productId}",
				      "tcinproductReviews": "/reviews?app={application}&tcin={productId}&node={nodeid}&page={pageno}&sort={sort}",
				      "textDetails": "/sms?program={programId}&mobile={mobilenumber}&message={message}",
				      "fiatsAvailability": "/fiats/availability?app={application}&dept={deptId}&class={classId}&item={itemId}&store={storeId}",
				      "fiatsZipcode": "/fiats/stores?app={application}&dept={deptId}&class={classId}&item={itemId}&zip={zipcode}&radius={radius}&count={count}",
				      "fiatsCityState": "/fiats/stores?app={application}&dept={deptId}&class={classId}&item={itemId}&city={city}&state={state}&radius={radius}&count={count}",
				      "storedetails": "/stores/details?store={storeid}",
				      "findstores": "/stores/find",
				      "findstore": "/stores/near?lat={lat}&long={long}&count={nostores}&radius={radius}",
				      "findzipgeocode": "/geocode?zip={zipcode}",
				      "findcitystategeocode": "/geocode?city={city}&state={state}",
				      "findgeocode": "/geocode",
				      "barcodesearch": "/barcode?code={searchterm}&storeid={storeid}"
				    },
				    "weeklyad": {
				      "2daysale": "%2$s",
				      "browse": "%1$s/weeklyad/categories?zip={citystatezip}",
				      "browseitems": "%1$s/weeklyad/items?zip={citystatezip}&cat={catid}&imagewidth={imagewidth}&sort={sortby}",
				      "productDetail": "%1$s/weeklyad/listing?zip={citystatezip}&listingid={listingid}&w={imagewidth}&h={imageheight}",
				      "search": "%1$s/weeklyad/search?zip={citystatezip}&q={searchtext}"
				    },
				    "imageUrls": {
				      "product": "%1$s/img/product/{productId}/{size}.png",
				      "catIcon": "/img/cat/{catId}.png",
				      "catIconhdpi": "/img/cat/hdpi/{catId}.png",
				      "meverestproduct": "%1$s/img/product/{catalognumber}/{size}.png"
				    },
				    "linkUrls": {
				      "productDetail": "%1$s/p/{TCIN}",
				      "cart": "%1$s/cart",
				      "myaccount": "%1$s/account",
				      "tcinproductemail": "%1$s/p/{TCIN}",
				      "stage_tcinproductemail": "%1$s/p/{TCIN}",
				      "fulldetails": "%1$s/p/{TCIN}",
				      "stage_fulldetails": "%1$s/p/{TCIN}",
				      "listingidproductemail": "%1$s/weeklyad/page?listingid={listingId}&zip={zipcode}",
				      "campaignxml": "%1$s/campaigns.xml",
				      "campaignpage": "/pages/campaign.html",
				      "mapdirections": "%1$s/directions?addr={addr}",
				      "androidmarket": "%1$s/pages/rate.html",
				      "feedback": "/pages/sms_terms.html",
				      "terms": "/pages/terms.html",
				      "termsdirect": "/pages/terms_direct.html",
				      "privacypolicy": "/pages/privacy.html",
				      "caprivacypolicy": "/pages/ca_privacy.html",
				      "pharmacy": "/pages/pharmacy.html",
				      "rxtransfer": "/pages/rxtransfer.html?store={storeid}",
				      "help": "/pages/help.html",
				      "giftcard": "/pages/giftcards.html",
				      "couponterms": "/pages/coupon_terms.html",
				      "couponsignup": "/coupon/signup",
				      "giftcardbalance": "/pages/giftcard_balance.html"
				    },
				    "addToCart": {
				      "cookiedomain": "127.0.0.1",
				      "cookieroot": "/",
				      "active": "%3$s",
				      "actionUrl": "%1$s/cart/add",
				      "postParams": {
				        "param": [
				          { "name": "catalogNumber", "value": "{catalognumber}" },
				          { "name": "quantity", "value": "1" }
				        ]
				      },
				      "cookies": [
				        { "name": "app_visitor", "value": "{visitorid}" },
				        { "name": "app_info", "value": "{devicetype}|{osversion}|{appversion}|{serviceshost}|{timeparting}|{currencycode}|{reportingsuite}" }
				      ]
				    },
				    "qrcode_launchmedia": {
				      "prod": "%1$s/qrcode",
				      "stage": "%1$s/qrcode",
				      "stage_appid": "local-app",
				      "prod_appid": "local-app"
				    },
				    "shutdown": { "fullapp": "%4$s", "products": "%5$s" }
				  }
				}
				""".formatted(base, _flags.get("2daysale"), _flags.get("active"), _flags.get("fullapp"), _flags.get("products"));
	}

	// ----- stores

	private String stores(Map<String, String> q) {
		Double lat = Replies.amount(q.get("lat")), lon = Replies.amount(q.get("long")), radius = Replies.amount(q.get("radius"));
		if (lat == null || lon == null)
			return new X().o("array-list").c("array-list").toString();
		return _replies.stores(lat, lon, radius == null ? 100 : radius, Replies.num(q.getOrDefault("count", "10"), 10), q.get("filter"));
	}

	// ----- text messages, coupons, QR

	private static String phone(String digits) {
		return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
	}

	private String sms(Map<String, String> q) {
		String number = q.getOrDefault("mobile", "").trim(), message = q.getOrDefault("message", "");
		X x = new X().o("SmsResponse");
		if (!number.matches("\\d{10}") || message.isBlank())
			return x.o("Error").e("Message", message.isBlank() ? "There is no message to send." : "Please enter a valid 10-digit mobile number.")
					.c("Error").c("SmsResponse").toString();
		_textMessages.add(number + ": " + message);
		return x.o("Success").e("StatusMessage", "Your message was sent to " + phone(number) + ".").c("Success").c("SmsResponse").toString();
	}

	private String coupon(Map<String, String> q) {
		String digits = q.getOrDefault("mobile_number", "").replaceAll("\\D", ""), message;
		boolean ok = digits.length() == 10 && "1".equals(q.get("age_13_older"));
		if (digits.length() != 10)
			message = "Please enter a valid 10-digit mobile number.";
		else if (!ok)
			message = "You must be 13 or older to sign up for mobile coupons.";
		else {
			_couponSignups.add(new LinkedHashMap<>(q));
			message = "Thank you for signing up! Coupons will be sent to " + phone(digits) + " at " + q.getOrDefault("hour_of_day", "")
					+ " " + q.getOrDefault("time_period", "") + " " + q.getOrDefault("local_time_zone", "") + ".";
		}
		return new X().o("results").o("result").e("success", ok).e("message", message).c("result").c("results").toString();
	}

	/** The QR code look-up: the code comes from the query or from a JSON body {"code": ...}. */
	private String qr(String base, Map<String, String> q, String body) {
		String code = q.containsKey("code") ? q.get("code") : jsonString(body, "code");
		String symbology = q.containsKey("symbology") ? q.get("symbology") : jsonString(body, "symbology");
		Element e = null;
		for (Element c : _data.qrCodes)
			if (code != null && c.getAttribute("code").equals(code.trim()))
				e = c;
		String type = e == null ? "unknown" : e.getAttribute("type"), path = e == null ? "" : e.getAttribute("path");
		return "{" + json("content-type", "uri".equals(type) ? "text/uri-list" : "text/plain") + ","
				+ json("endpoint", path.isEmpty() ? "" : base + path) + ","
				+ json("descriptor", e != null ? e.getAttribute("descriptor") : code == null ? "No code was sent." : "Unknown code " + code) + ","
				+ json("symbology", symbology == null ? "QR_CODE" : symbology) + "," + json("code-type", type) + ","
				+ json("code-authorization", e == null ? "" : e.getAttribute("auth")) + "}";
	}

	private static String json(String key, String value) {
		StringBuilder b = new StringBuilder("\"" + key + "\":\"");
		for (char ch : value.toCharArray())
			b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
		return b.append('"').toString();
	}

	/** A string member of a flat JSON object, unescaped; null when missing. */
	static String jsonString(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find())
			return null;
		StringBuilder b = new StringBuilder();
		String s = m.group(1);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '\\')
				b.append(ch);
			else {
				char n = s.charAt(++i);
				b.append(switch (n) {
					case 'n' -> "\n";
					case 't' -> "\t";
					case 'r' -> "\r";
					case 'b' -> "\b";
					case 'f' -> "\f";
					case 'u' -> String.valueOf((char) Integer.parseInt(s.substring(i + 1, (i += 4) + 1), 16));
					default -> String.valueOf(n);
				});
			}
		}
		return b.toString();
	}

	// ----- cart and account

	/** The first cookie named JSESSIONID... that holds a session, or null. */
	private static String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";")) {
				String[] kv = cookie.trim().split("=", 2);
				if (kv.length == 2 && kv[0].toUpperCase().startsWith("JSESSIONID") && !kv[1].isBlank() && !kv[1].equals("0"))
					return kv[1].trim();
			}
		return null;
	}

	private void addToCart(HttpExchange ex, Map<String, String> q) throws IOException {
		String session = session(ex);
		if (session == null) {
			session = UUID.randomUUID().toString().replace("-", "").substring(0, 20).toUpperCase();
			ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
		}
		String catalog = q.getOrDefault("catalogNumber", "").trim(), title = _data.titleForCatalog(catalog);
		if (title == null) {
			send(ex, 400, "text/html; charset=utf-8", page("Not added", "<p>Item " + Replies.esc(catalog) + " was not found.</p>").getBytes(UTF_8));
			return;
		}
		List<String> cart = _carts.computeIfAbsent(session, k -> Collections.synchronizedList(new ArrayList<>()));
		for (int i = Math.min(Math.max(Replies.num(q.getOrDefault("quantity", "1"), 1), 1), 99); i > 0; i--)
			cart.add(catalog);
		html(ex, page("Added to cart", "<p>" + Replies.esc(title) + " was added to your cart. Items in cart: " + cart.size() + "</p>"));
	}

	private String cartPage(HttpExchange ex) {
		String session = session(ex);
		List<String> cart = session == null ? List.of() : copy(_carts.getOrDefault(session, new ArrayList<>()));
		if (cart.isEmpty())
			return page("Cart", "<p>Your cart is empty.</p>");
		StringBuilder b = new StringBuilder("<ul>");
		for (String catalog : cart)
			b.append("<li>").append(Replies.esc(_data.titleForCatalog(catalog))).append("</li>");
		return page("Cart", b.append("</ul><p>").append(cart.size()).append(cart.size() == 1 ? " item" : " items").append("</p>").toString());
	}

	private String accountPage(HttpExchange ex) {
		String session = session(ex);
		int items = session == null ? 0 : _carts.getOrDefault(session, List.of()).size();
		return page("My Account", "<p>" + (session == null ? "You are not signed in." : "Signed in as a guest.")
				+ "</p><p>Items in your cart: " + items + "</p><p><a href=\"/cart\">View cart</a></p>");
	}

	// ----- web pages

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ Replies.esc(title) + "</title></head><body><h1>" + Replies.esc(title) + "</h1>" + body + "</body></html>";
	}

	private String dataPage(String name, Map<String, String> q) {
		for (Element e : _data.pages) {
			if (!e.getAttribute("name").equals(name))
				continue;
			String body = "<p>" + Replies.esc(e.getTextContent()) + "</p>";
			if (name.equals("pharmacy"))
				body += "<p><a href=\"/mobile_store_locator.jsp?filter=pharmacy&amp;action=rxtransfer\">Transfer a prescription to a store near you</a></p>";
			if (name.equals("rxtransfer")) {
				Store s = _data.store(q.getOrDefault("store", "").trim());
				Element rx = s == null ? null : s.concepts.stream().filter(c -> c.getAttribute("name").equals("pharmacy")).findFirst().orElse(null);
				body += s == null ? "<p>Choose a store with a pharmacy first.</p>"
						: "<p>" + Replies.esc(s.name + ", " + s.street + ", " + s.city + ", " + s.state + " " + s.zip) + "</p><p>"
								+ (rx == null ? "This store has no pharmacy." : "Pharmacy phone: " + rx.getAttribute("phone")) + "</p>";
			}
			return page(e.getAttribute("title"), body);
		}
		return page("Page not found", "<p>There is no page named " + Replies.esc(name) + ".</p>");
	}

	private String productPage(String tcin) {
		Product p = _data.byTcin(tcin);
		Element v = null;
		for (Product q : p == null ? _data.products : List.<Product>of())
			for (Element e : q.variations)
				if (e.getAttribute("tcin").equals(tcin)) {
					p = q;
					v = e;
				}
		if (p == null)
			return page("Item not found", "<p>We could not find the item " + Replies.esc(tcin) + ".</p>");
		StringBuilder b = new StringBuilder((v == null ? "" : "<p>" + Replies.esc(v.getAttribute("color") + ", " + v.getAttribute("size")) + "</p>")
				+ "<p>" + Replies.money(v == null ? p.cents : Integer.parseInt(v.getAttribute("price"))) + "</p><p>" + Replies.esc(p.desc) + "</p><ul>");
		for (String f : p.features)
			b.append("<li>").append(Replies.esc(f)).append("</li>");
		return page(p.title, b.append("</ul><p>Item ").append(p.dpci).append("</p>").toString());
	}

	private String adPage(Map<String, String> q) {
		Element ad = _data.weeklyAd(q.get("zip"));
		for (Element c : ad == null ? List.<Element>of() : RetailData.kids(ad, "adcat"))
			for (Element e : RetailData.kids(c, "listing"))
				if (e.getAttribute("id").equals(q.getOrDefault("listingid", "").trim())) {
					Replies.Listing l = _replies.listing(e);
					return page(l.name(), "<p>" + Replies.esc(l.sale()) + "</p><p>" + Replies.esc(l.desc()) + "</p><p>Weekly ad, " + Replies.esc(ad.getAttribute("region"))
							+ "</p>" + (e.hasAttribute("fine") ? "<p><small>" + Replies.esc(e.getAttribute("fine")) + "</small></p>" : ""));
				}
		return page("Weekly ad", "<p>This listing is not in the weekly ad for zip code " + Replies.esc(q.getOrDefault("zip", "")) + ".</p>");
	}

	private String campaignPage(String base) {
		StringBuilder b = new StringBuilder();
		for (Element c : _data.campaigns) {
			b.append("<h2>").append(Replies.esc(c.getAttribute("title"))).append("</h2><p>").append(Replies.esc(c.getAttribute("subtitle"))).append("</p><ul>");
			for (Element l : RetailData.kids(c, "link"))
				b.append("<li><a href=\"").append(Replies.esc(_replies.campaignLink(base, l))).append("\">").append(Replies.esc(l.getAttribute("title"))).append("</a></li>");
			b.append("</ul>");
		}
		return page("This week", b.toString());
	}
}
