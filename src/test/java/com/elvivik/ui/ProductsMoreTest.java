/*
 * Drives TargetProducts and the screens it opens through Robolectric against a RetailServer,
 * checking the set store's availability line, the share dialog's text and email paths, the cart
 * session shared with the web view, when the buy button shows, and the weekly ad. Each test starts
 * from Home, often sets the store by zip 55403, then starts the products screen with intent
 * extras. It asserts both the views and the request paths the server recorded. The ProductsRun
 * helpers settle the main looper after each start and click, so assertions read the state after
 * the app's requests have finished.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvivik.data.FindStoreData;
import com.elvivik.io.ShoppingCartManager;
import com.elvivik.persistentstoreage.DataHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RetailServer;

/** Availability at the set store, share, add to cart, weekly ad. */
@RunWith(RobolectricTestRunner.class)
public class ProductsMoreTest extends ProductsRun {

	/**
	 * Reads a TextView's text by id; the cast throws ClassCastException if the id names another
	 * kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike products, this does not start Home again, so it suits tests that already started Home
	 * and set the store.
	 */
	TargetProducts detail(String tcin) throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class).putExtra("tcin", tcin));
	}

	@Test
	public void availabilityAtTheSetStoreAndFindInStores() throws Exception {
		AppRun.startHome();
		HomeTest.setStore("55403");
		TargetProducts p = detail("51402037");
		shows("out of stock at Downtown", p, R.id.product_store_info);
		shows("A12 - cookware", p, R.id.product_avblty_location);
		// The dpci 072-04-1007 checked below is split into dept=072, class=04 and item=1007 for
		// the availability request, and store=1375 comes from the store set by zip 55403.
		assertTrue(server.requests().contains("/fiats/availability?app=mobile&dept=072&class=04&item=1007&store=1375"));
		// getCreatedFromResId compares the resource the drawable was loaded from, not its pixels,
		// so this checks that the out-of-stock state picked the large out-of-stock icon.
		assertEquals(R.drawable.icon_outofstock_lg, shadowOf(((ImageView) p.findViewById(R.id.locator_logo)).getDrawable()).getCreatedFromResId());
		click(p.getWindow().getDecorView(), "find in another store");
		Intent stores = shadowOf(p).getNextStartedActivity();
		assertEquals(TargetStores.class.getName(), stores.getComponent().getClassName());
		Bundle b = stores.getExtras();
		// The five identifiers are joined with spaces so one assertion compares them all; dpci is
		// read as a CharSequence extra, the type it was put under.
		assertTrue(b.getBoolean("isfiats") && b.getBoolean("findastore"));
		assertEquals("072-04-1007 Blue Kettle B0EV100013 51402037 4210029", b.getCharSequence("dpci") + " " + b.getString("productname") + " "
				+ b.getString("asin") + " " + b.getString("tcin") + " " + b.getString("catalogNumber"));
	}

	@Test
	public void availabilityStatesUnknownThenAvailableAndLimitedWithTheirAisles() throws Exception {
		AppRun.startHome();
		HomeTest.setStore("55403");
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication(), DataHelper.DATA_TYPE_SETSTORE);
		FindStoreData store = dh.selectAllSetStoreData();
		// Only the stored store number changes, to 9999, and the name is kept, so the availability
		// answer is unknown while the line still names Downtown.
		store.setStoreNumber("9999");
		dh.updateSetStoreData(store);
		dh.closeDB();
		TargetProducts p = detail("51402074");
		shows("unknown at Downtown", p, R.id.product_store_info);
		// Setting the store again writes its number back, so the same item now reports in stock.
		HomeTest.setStore("55403");
		p = detail("51402074");
		shows("in stock at Downtown", p, R.id.product_store_info);
		shows("A12 - cookware", p, R.id.product_avblty_location);
		// A second item shows that both the supply state and the aisle come from each item's own
		// answer.
		p = detail("51402407");
		shows("limited supply at Downtown", p, R.id.product_store_info);
		shows("B03 - small appliances", p, R.id.product_avblty_location);
	}

	@Test
	public void shareByTextToTheTypedNumberAndByEmail() throws Exception {
		TargetProducts p = products("tcin", "51402037");
		View screen = p.getWindow().getDecorView();
		click(screen, "share");
		// Choosing text message swaps the screen to the share form, whose heading carries the
		// product title.
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "text message");
		assertEquals("share", header(p));
		assertEquals("Blue Kettle", text(p, R.id.text_details_heading));
		// With the field empty, send alerts the no-number error.
		click(screen, "send");
		assertEquals(p.getString(R.string.error_no_phno_entered), alert());
		EditText phone = p.findViewById(R.id.text_phone);
		// "612-555" holds only six digits, so it fails the ten-digit check with its own message.
		phone.setText("612-555");
		click(screen, "send");
		assertEquals("Please enter a valid 10-digit mobile number.", alert());
		// Spaces and punctuation are dropped: "(612) 555-0199" has exactly ten digits and reaches
		// the server as 6125550199. The body is the title and the link, each followed by an
		// encoded CRLF (%0D%0A), and the field is cleared after success.
		phone.setText("(612) 555-0199");
		click(screen, "send");
		assertEquals(p.getString(R.string.info_text_details_product_response), alert());
		assertEquals(List.of("6125550199: Blue Kettle%0D%0Ahttp://store.example/d?a=51402037%0D%0A"), server.textMessages());
		assertEquals("", phone.getText().toString());

		// Back leaves the share form for the detail, so the same decor view holds the share button
		// again.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(screen, "share");
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "email");
		// The email path starts a chooser that wraps an ACTION_SEND intent whose text is the
		// title, the price and the product page URL, joined by " - ".
		Intent chooser = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Blue Kettle - $24.99 - " + server.baseUrl() + "/p/51402037", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// This barcode-started screen carries no title or tcin extra, only sell channel and price,
		// and its email text comes out empty.
		p = start(new Intent(p, TargetProducts.class).putExtra("barcode", true).putExtra("sellchannel", "in stores only").putExtra("price", "$3.99"));
		click(p.getWindow().getDecorView(), "share");
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "email");
		mail = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void addToCartKeepsOneSessionAndTheCartPageGetsItsCookies() throws Exception {
		TargetProducts p = products("tcin", "51402037");
		// The web view's session cookie is set before the first add, so the add to cart runs under
		// that session. The server's cart key must equal the cookie value exactly, trailing '='
		// padding included, and the cart manager must report the same ID.
		CookieManager.getInstance().setCookie(server.baseUrl() + "/cart", RetailServer.SESSION_COOKIE + "=V2ViU2Vzc2lvbg==");
		click(p.getWindow().getDecorView(), "add to cart");
		// The click has already settled, but the cart is polled until the server holds one.
		assertTrue(AppRun.waitUntil(() -> !server.carts().isEmpty()));
		String session = server.carts().keySet().iterator().next();
		assertEquals("the web view's session, padding and all", "V2ViU2Vzc2lvbg==", session);
		ShoppingCartManager manager = ((TargetApplication) p.getApplication()).getShoppingCartManager();
		assertEquals(session, manager.getSessionID());
		// A second add keeps the same session, so one cart key holds the catalog number 4210029
		// twice.
		click(p.getWindow().getDecorView(), "add to cart");
		assertTrue(AppRun.waitUntil(() -> server.carts().get(session).size() == 2));
		assertEquals(Map.of(session, List.of("4210029", "4210029")), server.carts());

		p.findViewById(R.id.cart_button).performClick();
		Intent cart = shadowOf(p).getNextStartedActivity();
		assertTrue(cart.getBooleanExtra("viewcart", false));
		TargetWebView cartPage = Robolectric.buildActivity(TargetWebView.class, cart).setup().get();
		// The cart page's URL is polled because the web view loads it after setup returns.
		AppRun.waitUntil(() -> shadowOf((android.webkit.WebView) cartPage.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		assertEquals(server.baseUrl() + "/cart", shadowOf((android.webkit.WebView) cartPage.findViewById(R.id.webview)).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(server.baseUrl() + "/cart");
		// With limit -1, split keeps trailing empty parts, so the number of pieces minus one
		// counts occurrences. Exactly one means opening the cart page does not duplicate the
		// session cookie. The quote makes the name=value pair match literally.
		assertEquals(1, cookies.split(Pattern.quote(RetailServer.SESSION_COOKIE + "=" + session), -1).length - 1);
		// Besides the session, the cart page gets the manager's visitor ID, a '|'-separated cookie
		// holding the base URL and USD, and an active flag cookie.
		assertTrue(cookies.contains("app_visitor=" + manager.getVisitorID()));
		assertTrue(cookies.contains("|" + server.baseUrl() + "|") && cookies.contains("|USD|"));
		assertTrue(cookies.contains("un_appAndroid_target+.retailer.example+%252F=active"));
		// Sending the gathered cookies to /cart by hand shows that the server reads them as the
		// cart's session: it renders both kettles and a count of 2.
		HttpURLConnection page = (HttpURLConnection) new URL(server.baseUrl() + "/cart").openConnection();
		page.setRequestProperty("Cookie", cookies);
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<li>Blue Kettle</li><li>Blue Kettle</li></ul><p>2 items</p>"));
		}
	}

	@Test
	public void buyButtonOnlyWhenAddToCartIsActiveAndTheItemSellsOnline() throws Exception {
		// With the "active" flag off, the buy button is hidden even for an item that sells online.
		server.setConfigFlag("active", "false");
		TargetProducts p = products("tcin", "51402037");
		assertEquals(View.GONE, p.findViewById(R.id.btn_product).getVisibility());
		server.setConfigFlag("active", "true");
		// With the flag on, an item sold in stores only still hides the button; the online item
		// then shows it.
		p = products("tcin", "51402333");
		assertEquals("in stores only", text(p, R.id.product_sell_channel));
		assertEquals(View.GONE, p.findViewById(R.id.btn_product).getVisibility());
		p = detail("51402037");
		assertTrue(p.findViewById(R.id.btn_product).isShown());
	}

	@Test
	public void weeklyAdListsCategoriesItemsInEachSortAListingAndAProduct() throws Exception {
		Activity home = AppRun.startHome();
		HomeTest.setStore("55403");
		// The weekly ad opens from Home's menu after a store is set, and its validity line names
		// that store.
		shadowOf(home).clickMenuItem(R.id.menu_weekly_ad);
		TargetProducts p = start(shadowOf(home).getNextStartedActivity());
		assertEquals("weekly ad", header(p));
		// The regex requires a lowercase month word and a day number.
		assertTrue(text(p, R.id.weeklyad_validity).matches("valid thru [a-z]+ \\d+ at Downtown"));
		assertTrue(screen(p).endsWith("[search the weekly ad]\n" + text(p, R.id.weeklyad_validity) + "\nKitchen Deals\nToys and Games\n"));
		click(p.findViewById(R.id.browse_list), "Kitchen Deals");
		assertEquals("Kitchen Deals", header(p));
		// Category items are read from the list in the flipper's current page.
		ListView items = ((ViewFlipper) p.findViewById(R.id.products_flipper)).getCurrentView().findViewById(R.id.items_list);
		String byTitle = "[title] [price ▼]\nAssorted Kitchen Towels 2 for $6 2 for\nBlue Kettle $24.99 sale\nDrip Coffee Maker 12-cup $49.99 reg\n";
		assertEquals(byTitle, rows(items));
		// Row 0 is the sort header, and clicking it opens nothing.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		assertEquals("a tap on the sort header opens nothing", "Kitchen Deals", header(p));
		// After price-down the header shows ▲ with the highest price first, and the "2 for $6" row
		// sorts at the $6 end.
		p.findViewById(R.id.btn_sort_price_down).performClick();
		settle();
		assertEquals("[title] [price ▲]\nDrip Coffee Maker 12-cup $49.99 reg\nBlue Kettle $24.99 sale\nAssorted Kitchen Towels 2 for $6 2 for\n", rows(items));
		p.findViewById(R.id.btn_sort_price_up).performClick();
		settle();
		assertTrue(rows(items).startsWith("[title] [price ▼]\nAssorted Kitchen Towels"));
		p.findViewById(R.id.btn_sort_title).performClick();
		settle();
		assertEquals(byTitle, rows(items));
		String sorted = "/weeklyad/items?zip=55403&cat=501&imagewidth=75&sort=";
		// Title sorting uses sort=6, asked twice (the first load and the title button), while
		// sort=9 and sort=1 are asked once each for the two price buttons. Every sort change
		// therefore refetches from the server.
		assertEquals("2 1 1", requests(sorted + "6") + " " + requests(sorted + "9") + " " + requests(sorted + "1"));

		// Row 1 is a listing, not a product: it loads by listing ID with a 240 by 240 image and
		// shows deal text and a limit, with no buy button.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle();
		assertTrue(server.requests().contains("/weeklyad/listing?zip=55403&listingid=700103&w=240&h=240"));
		assertTrue(screen(p).contains("weekly ad\n[featured]\n[products]\n[stores]\nAssorted Kitchen Towels\n2 for $6\n2 for\nitem details\n•\n"
				+ "2 for $6 Cotton kitchen towels in stripes and solids.\n[share]\n"));
		assertTrue(screen(p).contains("*Limit 6 per guest."));
		assertFalse(p.findViewById(R.id.btn_product).isShown());
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back returns to the item list; row 2 is a product and opens the full detail with add to
		// cart.
		items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
		settle();
		assertTrue(screen(p).contains("weekly ad\n[featured]\n[products]\n[stores]\nBlue Kettle\n$24.99\nin stores & online\n[add to cart]\n"));
		TextView eyebrow = p.findViewById(R.id.product_sell_channel);
		assertEquals("in stores & online", eyebrow.getText().toString());

		// Two backs leave the detail and the Kitchen Deals list, returning to the categories.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(p.findViewById(R.id.browse_list), "Toys and Games");
		// After switching category, the list is looked up again from the flipper's current page.
		items = ((ViewFlipper) p.findViewById(R.id.products_flipper)).getCurrentView().findViewById(R.id.items_list);
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle();
		assertEquals("Jigsaw Puzzle Assortment", text(p, R.id.product_title));
		// The eyebrow reference taken for Blue Kettle is read again, so the detail reuses that
		// view: its text becomes "sale" and its background the opaque color 0xFFCC0000.
		assertEquals("sale", eyebrow.getText().toString());
		assertEquals(0xFFCC0000, ((ColorDrawable) eyebrow.getBackground()).getColor());
	}

	@Test
	public void weeklyAdSearchListsMatchingListingsOrAlerts() throws Exception {
		// The landscape qualifier selects the layout that has the gallery icon.
		RuntimeEnvironment.setQualifiers("+land");
		AppRun.startHome();
		Bundle appData = new Bundle();
		// The app data marks the search as a weekly ad search and carries the zip that becomes the
		// zip parameter; each query copies this intent.
		appData.putBoolean("weeklyad", true);
		appData.putString("keyweeklyad", "55403");
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), TargetProducts.class)
				.putExtra(SearchManager.APP_DATA, appData);
		TargetProducts p = start(new Intent(search).putExtra(SearchManager.QUERY, "towels"));
		assertTrue(server.requests().contains("/weeklyad/search?zip=55403&q=towels"));
		ListView items = p.findViewById(R.id.items_list);
		assertEquals("[title] [price ▼]\nAssorted Kitchen Towels 2 for $6 2 for\n", rows(items));
		// the landscape gallery shows a listing whose image URL has no '.' after "li/"
		p.findViewById(R.id.icon_galleryview).performClick();
		settle();
		assertEquals("Assorted Kitchen Towels", text(p, R.id.gallery_product_title));
		p.findViewById(R.id.icon_itemsview).performClick();
		// Row 1 is the first result, since row 0 is the sort header.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle();
		assertEquals("Assorted Kitchen Towels", text(p, R.id.product_title));
		// A query with no matches alerts no-results.
		start(new Intent(search).putExtra(SearchManager.QUERY, "zebra"));
		assertEquals(p.getString(R.string.info_no_search_results), alert());
	}
}
