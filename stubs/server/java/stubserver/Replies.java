/*
 * Part of the stand-in RetailServer (see RetailServer.java): builds the XML replies of the retailer's
 * web services from the request values and RetailData, in the element shapes the app's SAX handlers
 * (com.elvivik.handler) read. Output is compact, with no whitespace between elements.
 */
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

import stubserver.RetailData.Category;
import stubserver.RetailData.Product;
import stubserver.RetailData.Store;

/**
 * Builds compact XML reply strings from request values and RetailData look-ups, writing through
 * the nested writer X, whose o, e, a and c calls append open tags, text elements, self-closing
 * tags and close tags in call order, so each o needs a matching c. A null value leaves its element
 * or attribute out, so optional fields simply do not appear. Paged replies clamp the page to
 * 1..10000 and slice the sorted list; a page past the end gives no items while the totals still
 * count everything. A look-up that finds nothing returns an Error or message element rather than
 * throwing.
 */
final class Replies {

	/** Compact XML writer. */
	static final class X {
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		/** Opens a tag, with name/value attribute pairs (null values left out). */
		X o(String tag, String... attrs) {
			b.append('<').append(tag);
			for (int i = 0; i < attrs.length; i += 2)
				if (attrs[i + 1] != null)
					b.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1]).replace("\"", "&quot;")).append('"');
			b.append('>');
			return this;
		}

		X c(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		/** An element with text; left out when the value is null. */
		X e(String tag, Object value) {
			return value == null ? this : o(tag).t(value).c(tag);
		}

		X t(Object text) {
			b.append(esc(String.valueOf(text)));
			return this;
		}

		/** An empty element with attributes. */
		X a(String tag, String... attrs) {
			o(tag, attrs);
			b.insert(b.length() - 1, '/');
			return this;
		}

		@Override
		public String toString() {
			return b.toString();
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String money(int cents) {
		return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
	}

	static String dollars(int cents) {
		return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static Double amount(String s) {
		try {
			return s == null || s.isBlank() ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private final RetailData _data;

	Replies(RetailData data) {
		_data = data;
	}

	// ----- browse and search

	/** Child categories of a node (the root categories for a null node). */
	String categories(String nodeId) {
		Category node = nodeId == null ? null : _data.categories.get(nodeId.trim());
		X x = new X().o("BrowseNodes").o("Input").e("BrowseNodeId", nodeId == null ? "0" : nodeId.replaceAll("\\D", "")).c("Input");
		if (nodeId != null && node == null)
			return x.o("Error").e("Message", "Unknown browse node " + nodeId).e("code", "AWS.InvalidParameterValue").c("Error").c("BrowseNodes").toString();
		x.o("Children");
		for (Category c : node == null ? _data.roots : node.kids)
			x.o("BrowseNodeChildren").e("BrowseNodeId", c.id).e("Name", c.name).c("BrowseNodeChildren");
		return x.c("Children").c("BrowseNodes").toString();
	}

	/** One page of a category's items (keywords null) or of a keyword search (node null). */
	String items(String base, String nodeId, String keywords, Map<String, String> q) {
		int page = Math.min(Math.max(num(q.getOrDefault("page", "1"), 1), 1), 10000), per = Math.min(Math.max(num(q.getOrDefault("count", "25"), 25), 1), 1000);
		Category node = nodeId == null ? null : _data.categories.get(nodeId.trim());
		X x = new X().o("ItemSearchResponse").o("Input").e("BrowseNodeId", nodeId).e("Keywords", keywords)
				.e("ItemPage", page).e("Sort", q.get("sort")).c("Input");
		if (nodeId != null && node == null)
			return x.o("Error").e("Message", "Unknown browse node " + nodeId).e("code", "AWS.InvalidParameterValue").c("Error")
					.e("TotalResults", 0).e("TotalPages", 0).c("ItemSearchResponse").toString();
		List<Product> all = _data.find(node, keywords, amount(q.get("MinimumPrice")), amount(q.get("MaximumPrice")), q.get("sort"));
		x.e("TotalResults", all.size()).e("TotalPages", (all.size() + per - 1) / per).o("Items");
		for (Product p : all.subList(Math.min((page - 1) * per, all.size()), Math.min(page * per, all.size()))) {
			x.o("Item").e("ASIN", p.asin).e("TCIN", p.tcin).e("DPCI", p.dpci);
			if (!"none".equals(p.image))
				image(x, "SmallImage", base, p.tcin, 75).image(x, "MediumImage", base, p.tcin, 160);
			x.o("ItemAttributes").e("Title", p.title).o("PriceInfo").e("Amount", p.cents).e("FormattedCode", money(p.cents)).c("PriceInfo");
			channels(x, p).c("ItemAttributes");
			x.e("AverageRating", String.format(Locale.US, "%.1f", p.averageRating())).e("TotalReviews", p.reviews.size()).c("Item");
		}
		return x.c("Items").c("ItemSearchResponse").toString();
	}

	private Replies image(X x, String key, String base, String id, int size) {
		x.o("Image", "key", key).e("URL", base + "/img/product/" + id + "/" + size + ".png").e("Width", 32).c("Image");
		return this;
	}

	private static X channels(X x, Product p) {
		if (!"in_store".equals(p.channel))
			x.e("SellChannel", "online");
		if (!"online".equals(p.channel))
			x.e("SellChannel", "in_store");
		return x;
	}

	// ----- product detail and reviews

	String product(String base, String tcin, String asin) {
		Product p = tcin != null ? _data.byTcin(tcin.trim()) : asin != null ? _data.byAsin(asin.trim()) : null;
		X x = new X().o("ProductDetail").o("Input").e(tcin != null ? "TCIN" : "ASIN", tcin != null ? tcin : asin).c("Input");
		if (p == null)
			return x.o("Result").c("Result").o("Error").e("Message", "We could not find the item " + (tcin != null ? tcin : asin) + ".")
					.e("code", "AWS.ECommerceService.ItemNotAccessible").c("Error").c("ProductDetail").toString();
		x.o("Result").o("Item").e("ASIN", p.asin).e("TCIN", p.tcin).e("DPCI", p.dpci);
		image(x, "SmallImage", base, p.tcin, 160).image(x, "LargeImage", base, p.tcin, 500);
		x.o("ItemAttributes").e("Title", p.title).e("CatalogNumber", p.catalog);
		for (String f : p.features)
			x.e("Feature", f);
		channels(x, p).o("PriceInfo").e("Amount", p.cents).e("FormattedCode", money(p.cents)).c("PriceInfo").c("ItemAttributes");
		x.e("Description", p.desc).e("PromotionalTagDesc", p.promo).e("AverageRating", String.format(Locale.US, "%.1f", p.averageRating())).e("TotalReviews", p.reviews.size());
		x.e("Availability", p.avail != null ? p.avail : p.release != null ? "Pre-order now, ships " + p.release : "In stock")
				.e("AvailabiltyType", !p.children.isEmpty() ? null : p.release != null ? "preorder" : p.avail == null ? "now" : "unavailable")
				.e("IsPreorder", p.release != null ? "1" : "0").e("ReleaseDate", p.release);
		if (!p.variations.isEmpty()) {
			Map<String, String> colors = new LinkedHashMap<>();
			int lo = Integer.MAX_VALUE, hi = 0;
			for (Element v : p.variations) {
				int c = Integer.parseInt(v.getAttribute("price"));
				lo = Math.min(lo, c);
				hi = Math.max(hi, c);
				colors.putIfAbsent(v.getAttribute("color"), v.getAttribute("tcin"));
			}
			x.o("AlternateImages");
			for (Map.Entry<String, String> c : colors.entrySet())
				x.o("VariantCategoryImage", "name", c.getKey()).o("LargeImage").e("URL", base + "/img/product/" + c.getValue() + "/500.png").c("LargeImage").c("VariantCategoryImage");
			x.c("AlternateImages");
			x.o("Variation").o("HighestPrice").e("Amount", hi).c("HighestPrice").o("LowestPrice").e("Amount", lo).c("LowestPrice").c("Variation");
			x.o("VariationItems").o("VariationDimensions").e("VariationDimension", "Color").e("VariationDimension", "Size").c("VariationDimensions");
			for (Element v : p.variations)
				x.o("Items").e("ASIN", v.getAttribute("asin")).e("TCIN", v.getAttribute("tcin")).e("CatalogNumber", v.getAttribute("catalog"))
						.e("color", v.getAttribute("color")).e("clothingSize", v.getAttribute("size")).e("FormattedCode", money(Integer.parseInt(v.getAttribute("price"))))
						.o("VariationAttributes").o("VariationAttribute").e("Name", "Color").e("Value", v.getAttribute("color")).c("VariationAttribute")
						.o("VariationAttribute").e("Name", "Size").e("Value", v.getAttribute("size")).c("VariationAttribute").c("VariationAttributes").c("Items");
			x.c("VariationItems");
		}
		if (!p.children.isEmpty()) {
			x.e("IsCollectionParent", "true").o("CollectionItems");
			for (String t : p.children) {
				Product k = _data.byTcin(t);
				if (k != null)
					x.o("Childrens").e("ASIN", k.asin).e("TCIN", k.tcin).e("Title", k.title).c("Childrens");
			}
			x.c("CollectionItems");
		}
		for (Element d : p.disclaimers)
			x.o("Disclaimer").e("TypeCode", d.getAttribute("code")).e("Type", d.getAttribute("type")).e("Copy", d.getTextContent()).c("Disclaimer");
		return x.c("Item").c("Result").c("ProductDetail").toString();
	}

	static final int REVIEWS_PER_PAGE = 5;

	String reviews(String tcin, String asin, Map<String, String> q) {
		Product p = tcin != null ? _data.byTcin(tcin.trim()) : asin != null ? _data.byAsin(asin.trim()) : null;
		X x = new X().o("ProductReviews");
		if (p == null || p.reviews.isEmpty())
			return x.e("TotalReviews", 0).e("TotalReviewPages", 0).o("Error")
					.e("Message", p == null ? "We could not find the item." : "There are no reviews for this item yet.")
					.e("code", p == null ? "AWS.InvalidParameterValue" : "NoReviews").c("Error").c("ProductReviews").toString();
		List<Element> list = new ArrayList<>(p.reviews);
		Comparator<Element> rating = Comparator.comparingInt(r -> Integer.parseInt(r.getAttribute("rating")));
		switch (q.getOrDefault("sort", "")) {
			case "lowestrated" -> list.sort(rating);
			case "highestrated" -> list.sort(rating.reversed());
			case "mostrecent" -> list.sort(Comparator.comparing((Element r) -> r.getAttribute("date")).reversed());
			default -> list.sort(Comparator.comparingInt((Element r) -> Integer.parseInt(r.getAttribute("helpful"))).reversed());
		}
		int page = Math.min(Math.max(num(q.getOrDefault("page", "1"), 1), 1), 10000);
		x.e("TotalReviews", list.size()).e("TotalReviewPages", (list.size() + REVIEWS_PER_PAGE - 1) / REVIEWS_PER_PAGE)
				.e("AverageRating", String.format(Locale.US, "%.1f", p.averageRating())).o("CustomerReviews");
		for (Element r : list.subList(Math.min((page - 1) * REVIEWS_PER_PAGE, list.size()), Math.min(page * REVIEWS_PER_PAGE, list.size())))
			x.o("Review").e("Rating", r.getAttribute("rating")).e("Date", r.getAttribute("date")).e("Summary", r.getAttribute("summary"))
					.e("Content", r.getTextContent()).e("Name", r.getAttribute("name")).e("Location", r.getAttribute("location"))
					.e("HelpfulVotes", r.getAttribute("helpful")).e("TotalVotes", r.getAttribute("votes")).c("Review");
		return x.c("CustomerReviews").c("ProductReviews").toString();
	}

	// ----- stores, geocode, availability

	String geocode(String zip, String city, String state) {
		Element e = _data.place(zip, city, state);
		X x = new X().o("GeocodeResponse");
		if (e == null)
			return x.e("Status", "No location found").c("GeocodeResponse").toString();
		return x.e("Status", "OK").o("Address").e("City", e.getAttribute("city")).e("State", e.getAttribute("state")).e("Zip", e.getAttribute("zip")).c("Address")
				.o("LatLong").e("Latitude", e.getAttribute("lat")).e("Longitude", e.getAttribute("lon")).c("LatLong").c("GeocodeResponse").toString();
	}

	String stores(double lat, double lon, double radius, int count, String filter) {
		X x = new X().o("array-list");
		for (Store s : _data.near(lat, lon, radius, count, filter)) {
			x.o("Store", "StoreNumber", s.id).e("Name", s.name).e("Street", s.street).e("City", s.city).e("State", s.state).e("Zip", s.zip)
					.e("PhoneNumber", s.phone).e("Latitude", s.lat).e("Longitude", s.lon)
					.e("DistanceFromStart", String.format(Locale.US, "%.2f", RetailData.miles(lat, lon, s.lat, s.lon)));
			hours(x, s.hours).e("AlternateHours", s.alt);
			for (Element c : s.concepts)
				hours(x.o("Concept").e("Name", c.getAttribute("name")), RetailData.hours(c.getAttribute("hours"))).e("PhoneNumber", c.getAttribute("phone")).c("Concept");
			x.c("Store");
		}
		return x.c("array-list").toString();
	}

	private static X hours(X x, String[] h) {
		return x.e("WeekdayOpen", h[0]).e("WeekdayClose", h[1]).e("SaturdayOpen", h[2]).e("SaturdayClose", h[3]).e("SundayOpen", h[4]).e("SundayClose", h[5]);
	}

	/** "M-Fr:8amto10pm;Sa:8amto10pm;Su:8amto9pm." plus ";Alt:text" when there are alternate hours. */
	private static String conceptHour(String[] h, String alt) {
		return "M-Fr:" + h[0] + "to" + h[1] + ";Sa:" + h[2] + "to" + h[3] + ";Su:" + h[4] + "to" + h[5] + (alt == null ? "." : ";Alt:" + alt.replace(":", ""));
	}

	private static String dpci(Map<String, String> q) {
		return q.getOrDefault("dept", "") + "-" + q.getOrDefault("class", "") + "-" + q.getOrDefault("item", "");
	}

	/** Stores near a zip or a city and state, with the DPCI item's availability at each. */
	String fiatsStores(Map<String, String> q) {
		X x = new X().o("FiatsResponse");
		Product p = _data.byDpci(dpci(q));
		Element place = _data.place(q.get("zip"), q.get("city"), q.get("state"));
		if (p == null || place == null)
			return x.e("Message", p == null ? "Item " + dpci(q) + " was not found." : "We could not find that location.").c("FiatsResponse").toString();
		double lat = Double.parseDouble(place.getAttribute("lat")), lon = Double.parseDouble(place.getAttribute("lon"));
		for (Store s : _data.near(lat, lon, amount(q.get("radius")) == null ? 100 : amount(q.get("radius")), num(q.getOrDefault("count", "10"), 10), null)) {
			x.o("FiatsInfo").e("DistanceInMiles", String.format(Locale.US, "%.2f", RetailData.miles(lat, lon, s.lat, s.lon))).e("StoreName", s.name)
					.e("StoreId", s.id).e("Longitude", s.lon).e("Lattitude", s.lat).e("ItemAvailabilityStatus", RetailData.availability(s, p))
					.e("Address1", s.street).e("City", s.city).e("State", s.state).e("Zipcode", s.zip);
			x.o("StoreConceptsMap").e("ConceptType", "store").e("ConceptHour", conceptHour(s.hours, s.alt)).e("ConceptPhone", s.phone).c("StoreConceptsMap");
			for (Element c : s.concepts)
				x.o("StoreConceptsMap").e("ConceptType", c.getAttribute("name")).e("ConceptHour", conceptHour(RetailData.hours(c.getAttribute("hours")), null))
						.e("ConceptPhone", c.getAttribute("phone")).c("StoreConceptsMap");
			x.c("FiatsInfo");
		}
		return x.c("FiatsResponse").toString();
	}

	/** One item's availability at one store. */
	String fiatsAvailability(Map<String, String> q) {
		X x = new X().o("FiatsAvailability");
		Product p = _data.byDpci(dpci(q));
		Store s = _data.store(q.getOrDefault("store", "").trim());
		if (p == null || s == null)
			return x.e("ErrorMessage", p == null ? "Item " + dpci(q) + " was not found." : "Store " + q.get("store") + " was not found.").c("FiatsAvailability").toString();
		return x.e("StoreId", s.id).e("DPCI", p.dpci).e("ItemAvailabilityStatus", RetailData.availability(s, p))
				.e("Department", p.cat.name.toLowerCase(Locale.US))
				.e("AisleInfo", p.aisle).c("FiatsAvailability").toString();
	}

	/** A 12-digit UPC-A with a valid check digit. */
	static boolean validUpc(String upc) {
		if (!upc.matches("\\d{12}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 11; i++)
			sum += (upc.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
		return (10 - sum % 10) % 10 == upc.charAt(11) - '0';
	}

	/**
	 * The UPC-A of an 8-digit UPC-E code (number system 0 or 1, six digits, check digit), as the
	 * scanner reads it and as it is printed; anything else is returned as it is.
	 */
	static String upcA(String upce) {
		if (!upce.matches("[01]\\d{7}"))
			return upce;
		String d = upce.substring(1, 7);
		char last = d.charAt(5);
		return upce.charAt(0) + (last <= '2' ? d.substring(0, 2) + last + "0000" + d.substring(2, 5)
				: last == '3' ? d.substring(0, 3) + "00000" + d.substring(3, 5)
				: last == '4' ? d.substring(0, 4) + "00000" + d.charAt(4)
				: d.substring(0, 5) + "0000" + last) + upce.charAt(7);
	}

	String barcode(String base, String code, String storeId) {
		X x = new X().o("BarcodeSearchResponse");
		String upc = upcA(code == null ? "" : code.trim());
		if (upc.length() == 13 && upc.startsWith("0"))
			upc = upc.substring(1);
		if (!validUpc(upc))
			return x.o("Error").e("Message", "The code " + code + " is not a valid UPC.").c("Error").c("BarcodeSearchResponse").toString();
		Product p = _data.byUpc(upc);
		if (p == null)
			return x.e("TotalItemCount", 0).c("BarcodeSearchResponse").toString();
		Store s = storeId == null ? null : _data.store(storeId.trim());
		String[] d = p.dpci.split("-");
		return x.e("TotalItemCount", 1).o("Items").o("Item").e("Title", p.title).e("ItemDescription", p.desc)
				.e("DeptID", d[0]).e("ClassID", d[1]).e("ItemID", d[2]).e("PrimaryUPC", p.upc)
				.e("AvailabilityMsg", s == null ? null : RetailData.availability(s, p))
				.e("SellingChannel", "in_store".equals(p.channel) ? "Sold in Stores" : "online".equals(p.channel) ? "online" : "Sold in Stores and online")
				.e("ASIN", p.asin).e("TCIN", p.tcin).e("SmallImageUrl", base + "/img/product/" + p.tcin + "/75.png")
				.e("WebCatalogNumber", p.tcin).e("FormattedCode", money(p.cents)).c("Item").c("Items").c("BarcodeSearchResponse").toString();
	}

	// ----- weekly ad

	/** A weekly-ad listing, its fields taken from its product when it names a TCIN; prices in dollars. */
	record Listing(Element e, String name, String desc, String price, String low, String high, String sale, String tcin) {
		String id() {
			return e.getAttribute("id");
		}
	}

	Listing listing(Element l) {
		Product p = l.hasAttribute("tcin") ? _data.byTcin(l.getAttribute("tcin")) : null;
		if (p != null)
			return new Listing(l, p.title, p.desc, dollars(p.cents), dollars(p.cents), dollars(p.cents), money(p.cents), p.tcin);
		return new Listing(l, l.getAttribute("name"), l.getAttribute("desc"), l.getAttribute("price"), l.getAttribute("low"), l.getAttribute("high"),
				l.getAttribute("deal"), null);
	}

	/** The region's listings (in one ad category when cat is given), sorted by title (6), price down (9) or price up (1). */
	private List<Listing> listings(Element ad, String cat, String sort) {
		List<Listing> list = new ArrayList<>();
		for (Element c : RetailData.kids(ad, "adcat"))
			if (cat == null || c.getAttribute("id").equals(cat.trim()))
				RetailData.kids(c, "listing").forEach(l -> list.add(listing(l)));
		Comparator<Listing> price = Comparator.comparingDouble(l -> Double.parseDouble(l.price()));
		list.sort("9".equals(sort) ? price.reversed() : "1".equals(sort) ? price : Comparator.comparing(Listing::name));
		return list;
	}

	private static String adImage(String base, Listing l, String size) {
		if (l.e().hasAttribute("image"))
			return base + l.e().getAttribute("image");
		return base + "/img/wa/" + l.id() + "/li/" + (size == null || size.isBlank() ? "160" : size.trim()) + ".png";
	}

	private static String noAd(String zip) {
		return new X().o("WeeklyAd").e("ShoppingZoneError", "There is no weekly ad for zip code " + zip + ".").c("WeeklyAd").toString();
	}

	String adCategories(String zip) {
		Element ad = _data.weeklyAd(zip);
		if (ad == null)
			return noAd(zip);
		X x = new X().o("WeeklyAd", "region", ad.getAttribute("region")).o("collection", "vo", "category");
		for (Element c : RetailData.kids(ad, "adcat"))
			x.a("data", "name", c.getAttribute("name"), "value", c.getAttribute("id"));
		return x.c("collection").c("WeeklyAd").toString();
	}

	String adItems(String base, Map<String, String> q) {
		Element ad = _data.weeklyAd(q.get("zip"));
		if (ad == null)
			return noAd(q.get("zip"));
		X x = new X().o("WeeklyAd").o("collection", "vo", "item");
		for (Listing l : listings(ad, q.getOrDefault("cat", ""), q.get("sort")))
			x.a("data", "name", l.name(), "value", l.id(), "imageurl", adImage(base, l, q.get("imagewidth")), "saleprice", l.sale(),
					"finalprice", l.price(), "lowprice", l.low(), "highprice", l.high(), "pricequalifier", RetailData.a(l.e(), "qualifier"),
					"availableonlineproductcode", l.tcin());
		return x.c("collection").o("collection", "vo", "listinglink").c("collection").c("WeeklyAd").toString();
	}

	String adListing(String base, Map<String, String> q) {
		Element ad = _data.weeklyAd(q.get("zip"));
		if (ad == null)
			return noAd(q.get("zip"));
		String id = q.getOrDefault("listingid", "").trim();
		X x = new X().o("WeeklyAd").o("content");
		for (Listing l : listings(ad, null, null))
			if (l.id().equals(id))
				return x.a("data", "vo", "item", "value", id, "name", l.name(), "imageurl", adImage(base, l, q.get("w")), "finalprice", l.price(),
						"saleprice", l.sale(), "description", RetailData.a(l.e(), "deal"), "listingproductdescription", l.desc(),
						"fineprint", RetailData.a(l.e(), "fine"), "availableonlineproductcode", l.tcin())
						.o("collection", "vo", "listinglink").c("collection").c("content").c("WeeklyAd").toString();
		return x.a("data", "vo", "message", "name", "Listing " + id + " is not in this weekly ad.").c("content").c("WeeklyAd").toString();
	}

	/** Listings whose title or description holds every word of q. */
	String adSearch(String base, Map<String, String> q) {
		Element ad = _data.weeklyAd(q.get("zip"));
		String text = q.getOrDefault("q", "").toLowerCase(Locale.US).trim();
		List<Listing> found = new ArrayList<>();
		for (Listing l : ad == null || text.isEmpty() ? List.<Listing>of() : listings(ad, null, q.get("sortBy")))
			if (Arrays.stream(text.split("\\s+")).allMatch(w -> (l.name() + " " + l.desc()).toLowerCase(Locale.US).contains(w)))
				found.add(l);
		Map<String, String> cats = new LinkedHashMap<>();
		for (Listing l : found) {
			Element c = (Element) l.e().getParentNode();
			cats.put(c.getAttribute("id"), c.getAttribute("name"));
		}
		X x = new X().o("WeeklyAdSearch").o("Categories");
		cats.forEach((id, name) -> x.o("Category").e("CategoryPreferredDescription", name).e("CategoryTreeID", id).c("Category"));
		x.c("Categories").o("Items", "Count", String.valueOf(found.size()));
		for (Listing l : found)
			x.o("Item").e("Title", l.name()).e("ListingID", l.id()).e("FinalPrice", l.price()).e("HighPrice", l.high()).e("LowPrice", l.low())
					.e("ListingDeal", l.sale()).e("ListingImageLocation", adImage(base, l, null)).e("PriceQualifier", RetailData.a(l.e(), "qualifier")).c("Item");
		return x.c("Items").c("WeeklyAdSearch").toString();
	}

	// ----- campaigns

	/** The link a campaign entry stands for, in the forms the app's web views route. */
	String campaignLink(String base, Element l) {
		if (l.hasAttribute("product")) {
			Product p = _data.byTcin(l.getAttribute("product"));
			return base + "/mobile_product_detail.jsp?asin=" + (p == null ? "" : p.asin);
		}
		if (l.hasAttribute("category")) {
			Category c = _data.categories.get(l.getAttribute("category"));
			String query = "?cat=" + l.getAttribute("category") + "&app_category_name=" + URLEncoder.encode(c == null ? "" : c.name, StandardCharsets.UTF_8);
			// With a price range: the category's items in it; without: the campaign browse list.
			return base + (l.hasAttribute("min") ? "/mobile_browse_results.jsp" + query + "&minimumprice=" + l.getAttribute("min") + "&maximumprice=" + l.getAttribute("max")
					: "/mobile_browse.jsp" + query);
		}
		if ("weeklyad".equals(l.getAttribute("page")))
			return base + "/mobile_weekly_ad.jsp";
		if ("coupons".equals(l.getAttribute("page")))
			return base + "/mobile_coupon_signup.jsp";
		return base + l.getAttribute("path");
	}

	String campaignXml(String base) {
		X x = new X().o("configuration").o("campaigns");
		int n = 0;
		for (Element c : _data.campaigns) {
			x.o("campaign").e("image_portrait_320", base + "/img/campaign/" + (++n) + "/320.png").e("campaigntitle", c.getAttribute("title"))
					.e("campaignsubtitle", c.getAttribute("subtitle")).o("links");
			for (Element l : RetailData.kids(c, "link"))
				x.o("linknode").e("title", l.getAttribute("title")).e("value", campaignLink(base, l)).c("linknode");
			for (Element l : RetailData.kids(c, "video"))
				x.o("linkvideo").e("title", l.getAttribute("title")).e("value", campaignLink(base, l)).c("linkvideo");
			x.c("links").c("campaign");
		}
		return x.c("campaigns").c("configuration").toString();
	}
}
