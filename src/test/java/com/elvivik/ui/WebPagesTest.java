package com.elvivik.ui;

import static com.elvivik.ui.AppRun.open;
import static com.elvivik.ui.AppRun.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.RetailServer;

/** The web pages, their cart cookies, link routing and the way back. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * A new server for each test; every expected URL is built from its baseUrl() rather than from
	 * a fixed host.
	 */
	private RetailServer server;

	@Before
	public void start() {
		server = AppRun.startServer();
	}

	@After
	public void stop() {
		// Runs even when a test fails, so the next test can start its own server.
		server.stop();
	}

	private static WebView web(Activity page) {
		return page.findViewById(R.id.webview);
	}

	private static String loaded(Activity page) {
		// The shadow only records loadUrl calls; Robolectric's WebView fetches and renders
		// nothing.
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	/**
	 * Takes the next started intent off the shadow's queue and checks its target class. If nothing
	 * was started, the intent is null and getComponent() throws.
	 */
	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.header_text)).getText().toString();
	}

	@Test
	public void eachPageLoadsItsConfiguredUrlAndTheCartPagesGetTheCookies() throws Exception {
		Activity home = startHome();
		String base = server.baseUrl();
		shadowOf(home).clickMenuItem(R.id.menu_terms);
		TargetWebView terms = open(home, TargetWebView.class);
		assertEquals(base + "/pages/terms.html", loaded(terms));
		assertEquals("terms & conditions", title(terms));
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		MyTarget my = open(home, MyTarget.class);
		// rows and pages are parallel arrays: the row at index i must open /pages/<pages[i]>.html.
		// For example, index 2, my_giftcards_balance, expects /pages/giftcard_balance.html. Adding
		// a row means adding its page name at the same index.
		int[] rows = { R.id.my_pharmacy, R.id.my_giftcards, R.id.my_giftcards_balance, R.id.layout_help, R.id.layout_privacy_policy,
				R.id.layout_ca_privacy_rights, R.id.layout_terms_conditions };
		String[] pages = { "pharmacy", "giftcards", "giftcard_balance", "help", "privacy", "ca_privacy", "terms_direct" };
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			// Each click starts a new TargetWebView, which is opened from the MyTarget screen.
			assertEquals(base + "/pages/" + pages[i] + ".html", loaded(open(my, TargetWebView.class)));
		}
		// The activity is only constructed, never created; just gotoRXTransfer is called on it,
		// and the store number is expected as ?store=1375.
		TargetStores stores = Robolectric.buildActivity(TargetStores.class).get();
		stores.gotoRXTransfer("1375");
		assertEquals(base + "/pages/rxtransfer.html?store=1375", loaded(open(stores, TargetWebView.class)));

		// There are no cookies for /account before the account row is clicked, so the checks below
		// show that opening the page is what sets them.
		assertNull(CookieManager.getInstance().getCookie(base + "/account"));
		my.findViewById(R.id.my_account).performClick();
		assertEquals(base + "/account", loaded(open(my, TargetWebView.class)));
		// The same visitor ID from the cart manager has to appear in two cookies, checked below.
		String visitor = ((TargetApplication) home.getApplication()).getShoppingCartManager().getVisitorID();
		String cookies = CookieManager.getInstance().getCookie(base + "/account");
		assertTrue(cookies, cookies.contains("un_appAndroid_visitorID+.retailer.example+%252F=" + visitor));
		assertTrue(cookies, cookies.contains("un_appAndroid_target+.retailer.example+%252F=active"));
		assertTrue(cookies, cookies.contains("app_visitor=" + visitor));
		// One cookie has the server's base URL between bars.
		assertTrue(cookies, cookies.contains("|" + base + "|"));
		home.findViewById(R.id.cart_button).performClick();
		TargetWebView cart = open(home, TargetWebView.class);
		assertEquals(base + "/cart", loaded(cart));
		assertEquals("shopping cart", title(cart));
	}

	@Test
	public void linksOpenNativeScreensLoadInPlaceOrAskBeforeLeaving() throws Exception {
		Activity home = startHome();
		HomeTest.setStore("55403");
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		MyTarget my = open(home, MyTarget.class);
		my.findViewById(R.id.layout_help).performClick();
		TargetWebView help = open(my, TargetWebView.class);
		WebView web = web(help);
		// The client is driven directly with URLs; its return values are never checked, only what
		// it starts, loads, shows or finishes.
		WebViewClient client = shadowOf(web).getWebViewClient();
		String base = server.baseUrl();

		// The started activity is a wrapper whose EXTRA_INTENT holds the mail intent. The address,
		// subject and body are taken from the mailto link, and %20 in the body becomes a space.
		client.shouldOverrideUrlLoading(web, "mailto:help@mail.example?subject=Order&body=Where%20is%20it");
		Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Where is it", mail.getStringExtra(Intent.EXTRA_TEXT));
		client.shouldOverrideUrlLoading(web, base + "/mobile_weekly_ad.jsp");
		// The weekly-ad link passes the zip of the store set above, 55403, as keyweeklyad.
		assertEquals("55403", next(help, TargetProducts.class).getStringExtra("keyweeklyad"));
		client.shouldOverrideUrlLoading(web, base + "/mobile_coupon_signup.jsp");
		next(help, CouponAlerts.class);
		client.shouldOverrideUrlLoading(web, base + "/mobile_product_detail.jsp?asin=B0EV100013");
		assertEquals("B0EV100013", next(help, TargetProducts.class).getExtras().getCharSequence("asin").toString());
		// cat=1100 and app_category_name=Kitchen come out as one-element string arrays under
		// campaignid and campaignname.
		client.shouldOverrideUrlLoading(web, base + "/page.jsp?title=browse&cat=1100&app_category_name=Kitchen");
		Bundle b = next(help, TargetProducts.class).getExtras();
		assertEquals("1100", b.getStringArray("campaignid")[0]);
		assertEquals("Kitchen", b.getStringArray("campaignname")[0]);
		client.shouldOverrideUrlLoading(web, base + "/mobile_browse.jsp");
		next(help, TargetProducts.class);
		// cat becomes parentid and maximumprice becomes maximumPrice. Both are read as
		// CharSequence extras.
		client.shouldOverrideUrlLoading(web, base + "/mobile_browse_results.jsp?cat=1100&minimumprice=10&maximumprice=20");
		b = next(help, TargetProducts.class).getExtras();
		assertEquals("1100", b.getCharSequence("parentid").toString());
		assertEquals("20", b.getCharSequence("maximumPrice").toString());
		// filter and action are copied as they are, and searchbyfilter is set to true.
		client.shouldOverrideUrlLoading(web, base + "/mobile_store_locator.jsp?filter=pharmacy&action=rxtransfer");
		b = next(help, TargetStores.class).getExtras();
		assertTrue(b.getBoolean("searchbyfilter"));
		assertEquals("pharmacy", b.getCharSequence("filter").toString());
		assertEquals("rxtransfer", b.getCharSequence("action").toString());

		for (String external : new String[] { "http://www.retailer.example/deals", "http://sites.retailer.example/site/en/spot/page/sale",
				base + "/pages/terms.html" }) {
			// getLatestAlertDialog still returns the dialog from the previous loop, so the test
			// checks that the dialog object changed.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			client.shouldOverrideUrlLoading(web, external);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(external, ask != before);
			assertEquals(help.getString(R.string.default_exit_application_prompt), shadowOf(ask).getMessage().toString());
			// The neutral button is the one that goes on to the link. The opened URL only has to
			// start with the link, so parameters may be added to it.
			ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			AppRun.waitUntil(() -> true);
			assertTrue(shadowOf(help).getNextStartedActivity().getDataString().startsWith(external));
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The privacy policy loads in the same WebView with body=true&appType=android added to its
		// query, and the header becomes "privacy policy".
		client.shouldOverrideUrlLoading(web, "http://sites.retailer.example/site/mobile_privacy_policy.jsp");
		assertEquals("http://sites.retailer.example/site/mobile_privacy_policy.jsp?body=true&appType=android", loaded(help));
		assertEquals("privacy policy", title(help));
		// The secure checkout URL loads in place, unchanged.
		client.shouldOverrideUrlLoading(web, "https://securecheckout.retailer.example/checkout?step=1");
		assertEquals("https://securecheckout.retailer.example/checkout?step=1", loaded(help));
		// Neither in-place load raised a dialog or started an activity.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
		assertNull(shadowOf(help).getNextStartedActivity());
		// The my-target link closes this web screen.
		client.shouldOverrideUrlLoading(web, base + "/mobile_mytarget.jsp");
		assertTrue(help.isFinishing());
	}

	/** Follows a link as the page's WebView would: through its client, then into its history. */
	private static void visit(TargetWebView page, String url) {
		// The shadow keeps no history of its own, so whatever URL was loaded after the client
		// acted is pushed as the next entry.
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), url);
		shadowOf(web(page)).pushEntryToHistory(loaded(page));
	}

	/** Presses Back; returns the history index then shown and the header title. */
	private static String back(TargetWebView page) {
		// The key goes straight to the activity's onKeyDown; the result pairs the WebView's
		// history index with the title, e.g. "1 privacy policy".
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return web(page).copyBackForwardList().getCurrentIndex() + " " + title(page);
	}

	@Test
	public void backGoesThroughTheHistoryAndTheCartSkipsSaveDeleteQueryPages() throws Exception {
		Activity home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		MyTarget my = open(home, MyTarget.class);
		my.findViewById(R.id.layout_help).performClick();
		TargetWebView help = open(my, TargetWebView.class);
		// The first page is pushed as entry 0, because loadUrl alone leaves the shadow's history
		// empty.
		shadowOf(web(help)).pushEntryToHistory(loaded(help));
		visit(help, "http://sites.retailer.example/site/mobile_privacy_policy.jsp");
		visit(help, "http://sites.retailer.example/site/viewallgiftcards.do");
		// After help (0) → privacy (1) → gift cards (2), each Back steps back one entry and brings
		// back that entry's title.
		assertEquals("GiftCards", title(help));
		assertEquals("1 privacy policy", back(help));
		assertEquals("0 help", back(help));

		home.findViewById(R.id.cart_button).performClick();
		TargetWebView cart = open(home, TargetWebView.class);
		shadowOf(web(cart)).pushEntryToHistory(loaded(cart));
		String site = "http://sites.retailer.example/site/";
		// The cart history is 0 cart, 1 savedeletequery, 2 privacy, 3 SaveDeleteQuery, 4 gift
		// cards. The parameter is matched regardless of letter case.
		for (String page : new String[] { "list.do?savedeletequery=1", "mobile_privacy_policy.jsp", "list.do?SaveDeleteQuery=2", "viewallgiftcards.do" })
			visit(cart, site + page);
		// Back from index 4 skips the query page at 3 and lands on 2. The next Back skips 1 and
		// lands on 0.
		assertEquals("2 privacy policy", back(cart));
		assertEquals("0 shopping cart", back(cart));
		// A page visited from the cart goes back to the cart at 0, and so does a savedeletequery
		// page.
		visit(cart, site + "mobile_sms_terms.jsp");
		assertEquals("0 shopping cart", back(cart));
		visit(cart, site + "list.do?savedeletequery=3");
		assertEquals("0 shopping cart", back(cart));
		// Pressing Back on the cart screen, with history left to go back through, never finishes
		// it.
		assertFalse(cart.isFinishing());
	}
}
