/*
 * Part of the stand-in RetailServer (see RetailServer.java): the retailer's catalog, stores, geocode
 * table, weekly ad, QR codes, campaigns and pages, read once from the class-path resource
 * stubserver/retail-data.xml, and the look-ups the replies are computed from.
 */
package stubserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the class-path resource stubserver/retail-data.xml once, in the constructor, into a
 * category tree indexed by id, products, stores and lists of raw elements, and then answers every
 * look-up by a linear scan that returns the first match or null. All categories are read before
 * any product, so a product's cat attribute resolves wherever it sits in the file. find filters by
 * subtree, keywords and a dollar price range compared against cents, then sorts; List.sort is
 * stable, so relevance ties keep data order. near ranks stores by great-circle (haversine) miles
 * on a 3958.8-mile Earth radius.
 */
final class RetailData {

	static final class Category {
		String id, name;
		Category parent;
		final List<Category> kids = new ArrayList<>();
	}

	static final class Product {
		String tcin, asin, dpci, upc, catalog, channel, aisle, title, desc, avail, release, image, promo;
		int cents, rank;
		Category cat;
		final List<String> features = new ArrayList<>(), children = new ArrayList<>();
		final List<Element> variations = new ArrayList<>(), reviews = new ArrayList<>(), disclaimers = new ArrayList<>();

		double averageRating() {
			return reviews.stream().mapToInt(r -> Integer.parseInt(r.getAttribute("rating"))).average().orElse(0);
		}
	}

	static final class Store {
		String id, name, street, city, state, zip, phone, alt;
		double lat, lon;
		String[] hours;
		final Set<String> out = new HashSet<>(), limited = new HashSet<>();
		final List<Element> concepts = new ArrayList<>();
	}

	final Map<String, String> flags = new LinkedHashMap<>();
	final Map<String, Category> categories = new LinkedHashMap<>();
	final List<Category> roots = new ArrayList<>();
	final List<Product> products = new ArrayList<>();
	final List<Store> stores = new ArrayList<>();
	final List<Element> places = new ArrayList<>(), weeklyAds = new ArrayList<>(), qrCodes = new ArrayList<>(),
			campaigns = new ArrayList<>(), pages = new ArrayList<>();

	RetailData() throws Exception {
		Element root;
		try (InputStream in = RetailData.class.getResourceAsStream("retail-data.xml")) {
			if (in == null)
				throw new IllegalStateException("stubserver/retail-data.xml is not on the class path");
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		for (Element e : kids(root, "flag"))
			flags.put(e.getAttribute("name"), e.getAttribute("value"));
		for (Element e : kids(root, "category"))
			roots.add(category(e, null));
		for (Element e : kids(root, "product"))
			products.add(product(e));
		for (Element e : kids(root, "store"))
			stores.add(store(e));
		places.addAll(kids(root, "place"));
		weeklyAds.addAll(kids(root, "weeklyad"));
		qrCodes.addAll(kids(root, "qr"));
		campaigns.addAll(kids(root, "campaign"));
		pages.addAll(kids(root, "page"));
	}

	static List<Element> kids(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		}
		return list;
	}

	/** The attribute's value, or null when it is missing or empty. */
	static String a(Element e, String name) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? null : v;
	}

	private Category category(Element e, Category parent) {
		Category c = new Category();
		c.id = e.getAttribute("id");
		c.name = e.getAttribute("name");
		c.parent = parent;
		categories.put(c.id, c);
		for (Element k : kids(e, "category"))
			c.kids.add(category(k, c));
		return c;
	}

	private Product product(Element e) {
		Product p = new Product();
		p.tcin = a(e, "tcin");
		p.asin = a(e, "asin");
		p.dpci = a(e, "dpci");
		p.upc = a(e, "upc");
		p.catalog = a(e, "catalog");
		p.channel = a(e, "channel");
		p.aisle = a(e, "aisle");
		p.title = a(e, "title");
		p.desc = a(e, "desc");
		p.avail = a(e, "avail");
		p.release = a(e, "release");
		p.image = a(e, "image");
		p.promo = a(e, "promo");
		p.cents = Integer.parseInt(e.getAttribute("price"));
		p.rank = Integer.parseInt(e.getAttribute("rank"));
		p.cat = categories.get(e.getAttribute("cat"));
		p.features.addAll(Arrays.asList(e.getAttribute("features").split("\\|")));
		if (a(e, "children") != null)
			p.children.addAll(Arrays.asList(e.getAttribute("children").split(" ")));
		p.variations.addAll(kids(e, "variation"));
		p.reviews.addAll(kids(e, "review"));
		p.disclaimers.addAll(kids(e, "disclaimer"));
		return p;
	}

	private Store store(Element e) {
		Store s = new Store();
		s.id = a(e, "id");
		s.name = a(e, "name");
		s.street = a(e, "street");
		s.city = a(e, "city");
		s.state = a(e, "state");
		s.zip = a(e, "zip");
		s.phone = a(e, "phone");
		s.alt = a(e, "alt");
		s.lat = Double.parseDouble(e.getAttribute("lat"));
		s.lon = Double.parseDouble(e.getAttribute("lon"));
		s.hours = hours(e.getAttribute("hours"));
		for (String d : e.getAttribute("out").split(" "))
			s.out.add(d);
		for (String d : e.getAttribute("limited").split(" "))
			s.limited.add(d);
		s.concepts.addAll(kids(e, "concept"));
		return s;
	}

	/** "8am-10pm;8am-10pm;8am-9pm" to {weekday open, close, saturday open, close, sunday open, close}. */
	static String[] hours(String spec) {
		return spec.replace(';', '-').split("-");
	}

	// ----- look-ups

	Product byTcin(String tcin) {
		return products.stream().filter(p -> p.tcin.equals(tcin)).findFirst().orElse(null);
	}

	Product byAsin(String asin) {
		return products.stream().filter(p -> p.asin.equalsIgnoreCase(asin)).findFirst().orElse(null);
	}

	Product byDpci(String dpci) {
		return products.stream().filter(p -> p.dpci.equals(dpci)).findFirst().orElse(null);
	}

	Product byUpc(String upc) {
		return products.stream().filter(p -> p.upc.equals(upc)).findFirst().orElse(null);
	}

	Store store(String id) {
		return stores.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
	}

	/** Title of the product or variation with this catalog number, e.g. "Everyday Crew Tee (Red, S)". */
	String titleForCatalog(String catalog) {
		for (Product p : products) {
			if (p.catalog.equals(catalog))
				return p.title;
			for (Element v : p.variations)
				if (v.getAttribute("catalog").equals(catalog))
					return p.title + " (" + v.getAttribute("color") + ", " + v.getAttribute("size") + ")";
		}
		return null;
	}

	static boolean within(Category c, Category node) {
		for (; c != null; c = c.parent)
			if (c == node)
				return true;
		return false;
	}

	/** Products in the node's subtree, or matching every keyword in title or description. */
	List<Product> find(Category node, String keywords, Double min, Double max, String sort) {
		List<Product> list = new ArrayList<>();
		String[] words = keywords == null ? new String[0] : keywords.toLowerCase(Locale.US).trim().split("\\s+");
		for (Product p : products) {
			if (node != null && !within(p.cat, node))
				continue;
			if (keywords != null && (keywords.isBlank() || score(p, words) == 0))
				continue;
			if ((min != null && p.cents < min * 100) || (max != null && p.cents > max * 100))
				continue;
			list.add(p);
		}
		Comparator<Product> order = switch (sort == null ? "" : sort) {
			case "salesrank" -> Comparator.comparingInt(p -> p.rank);
			case "price" -> Comparator.comparingInt(p -> p.cents);
			case "-price" -> Comparator.comparingInt((Product p) -> p.cents).reversed();
			default -> Comparator.comparingInt((Product p) -> -score(p, words)); // pmrank: relevance, then data order
		};
		list.sort(order);
		return list;
	}

	/** 0 unless every word occurs in the title or description; title hits count double. */
	static int score(Product p, String[] words) {
		int score = 0;
		for (String w : words) {
			boolean t = p.title.toLowerCase(Locale.US).contains(w), d = p.desc.toLowerCase(Locale.US).contains(w);
			if (!t && !d)
				return 0;
			score += (t ? 2 : 0) + (d ? 1 : 0);
		}
		return score;
	}

	/** "Available", "Limited Stock" or "Out Of Stock" for an item at a store. */
	static String availability(Store s, Product p) {
		if (s.out.contains(p.dpci) || "online".equals(p.channel))
			return "Out Of Stock";
		return s.limited.contains(p.dpci) ? "Limited Stock" : "Available";
	}

	/** The geocode table entry for a zip, or for a city (and state, when given). */
	Element place(String zip, String city, String state) {
		for (Element e : places) {
			if (zip != null ? e.getAttribute("zip").equals(zip.trim())
					: city != null && town(e.getAttribute("city")).equals(town(city))
							&& (state == null || state.isBlank() || e.getAttribute("state").equalsIgnoreCase(state.trim())))
				return e;
		}
		return null;
	}

	private static String town(String city) {
		return city.toLowerCase(Locale.US).replace(".", "").replaceAll("^saint ", "st ").trim();
	}

	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	/** Stores within radius miles of the point, nearest first, at most count, with the concept when given. */
	List<Store> near(double lat, double lon, double radius, int count, String concept) {
		return stores.stream()
				.filter(s -> miles(lat, lon, s.lat, s.lon) <= radius)
				.filter(s -> concept == null || concept.isBlank()
						|| s.concepts.stream().anyMatch(c -> c.getAttribute("name").equalsIgnoreCase(concept.trim())))
				.sorted(Comparator.comparingDouble(s -> miles(lat, lon, s.lat, s.lon)))
				.limit(Math.max(count, 0)).toList();
	}

	/** The weekly ad region whose zip list holds the zip, or null. */
	Element weeklyAd(String zip) {
		for (Element e : weeklyAds)
			if (zip != null && Arrays.asList(e.getAttribute("zips").split(" ")).contains(zip.trim()))
				return e;
		return null;
	}
}
