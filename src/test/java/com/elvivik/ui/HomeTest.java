/*
 * Tests the app's start on a local RetailServer: the configuration download and its fallbacks, the
 * campaign page and the shutdown panel, where campaign links, tabs, cart and menu lead, analytics
 * hits, and the MyTarget screen. startHome() launches Home and waits until the campaign page
 * loads, a dialog appears or the shutdown panel shows, so each test starts from one of those
 * outcomes. next() checks which activity an action started. setStore() writes a set store through
 * DataHelper, and BarcodeTest uses it too.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvivik.data.FindStoreData;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.omniture.AppMeasurement;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.RetailServer;

/** The start, campaign links, tabs and menu, analytics, MyTarget. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private RetailServer server;

	@Before
	public void start() {
		server = AppRun.startServer();
		// AppMeasurement.HITS is static, so it is emptied before each test.
		AppMeasurement.HITS.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String loadedUrl(Activity home) {
		WebView web = home.findViewById(R.id.campaign_view);
		// Null while the campaign view is not in the layout, so the wait in startHome() keeps
		// polling instead of throwing.
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}

	private static Activity startHome() throws Exception {
		Activity home = AppRun.launch();
		// Whichever of the three happens first ends the wait, so a test must assert which one it
		// got.
		AppRun.waitUntil(() -> loadedUrl(home) != null || ShadowDialog.getLatestDialog() != null
				|| home.findViewById(R.id.text_shutdown) != null && home.findViewById(R.id.text_shutdown).isShown());
		return home;
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails the test when the wrong screen starts; a null intent from an action that started
		// nothing throws NullPointerException here.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void setStore(String zip) {
		FindStoreData store = new FindStoreData();
		// Only the zip varies between calls; store number 1375 and the other fields stay fixed.
		for (String[] f : new String[][] { { "StoreNumber", "1375" }, { "StoreName", "Downtown" }, { "StreetName", "900 Nicollet Mall" },
				{ "PhoneNumber", "6125550100" }, { "CityName", "Minneapolis" }, { "StateName", "MN" }, { "Zipcode", zip },
				{ "Latitude", "44.97" }, { "Longitude", "-93.27" }, { "WeekdayOpenTime", "8:00am" }, { "WeekdayCloseTime", "10:00pm" },
				{ "SaturdayOpenTime", "8:00am" }, { "SaturdayCloseTime", "10:00pm" }, { "SundayOpenTime", "8:00am" },
				{ "SundayCloseTime", "9:00pm" }, { "AlternateHours", "" } }) {
			// Each pair names a setter: "StoreNumber" calls setStoreNumber("1375") by reflection.
			org.robolectric.util.ReflectionHelpers.callInstanceMethod(store, "set" + f[0],
					org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, f[1]));
		}
		new DataHelper(RuntimeEnvironment.getApplication(), DataHelper.DATA_TYPE_SETSTORE).updateSetStoreData(store);
	}

	@Test
	public void startDownloadsAndStoresConfigThenShowsCampaignPage() throws Exception {
		Activity home = startHome();
		assertEquals(server.baseUrl() + "/pages/campaign.html", loadedUrl(home));
		// The downloaded configuration is kept in the app's private files and names the server it
		// came from.
		try (FileInputStream in = home.openFileInput("config_json.json")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(server.baseUrl()));
		}
		assertTrue(AppRun.screenText(home.getWindow().getDecorView()).contains("[products]"));
	}

	@Test
	public void blankDownloadFallsBackToStoredCopyThenBundledFile() throws Exception {
		HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with status 200 and length -1, meaning no body, so the download
		// succeeds but is blank.
		blank.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		blank.start();
		try {
			TargetUtils.URL_CONFIG = "http://127.0.0.1:" + blank.getAddress().getPort() + "/config.json";
			String bundled = TargetUtils.loadConfigFileData(new FileInputStream("src/main/res/raw/config_json"));
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("config_json.json", Context.MODE_PRIVATE)) {
				out.write(bundled.replace("http://127.0.0.1:8088", server.baseUrl()).getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(server.baseUrl() + "/pages/campaign.html", loadedUrl(startHome()));
			// With no stored copy left, the next start falls back to the bundled file.
			RuntimeEnvironment.getApplication().deleteFile("config_json.json");
			startHome();
			// The bundled file's settings are in use; its campaign feed at port 8088 need not answer here.
			assertEquals("http://127.0.0.1:8088/pages/campaign.html",
					(String) TargetUtils.getConfigurationValue("ENV_PROD", "") + TargetUtils.getConfigurationValue("URL_CAMPAIGN_PAGE", ""));
		} finally {
			blank.stop(0);
		}
	}

	@Test
	public void failedDownloadAsksToRetry() throws Exception {
		// The port is bound and released at once, so the download gets its connection refused.
		try (ServerSocket s = new ServerSocket(0)) {
			TargetUtils.URL_CONFIG = "http://127.0.0.1:" + s.getLocalPort() + "/config.json";
		}
		Activity home = startHome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.error_network_retry), shadowOf(dialog).getMessage().toString());
		// The campaign feed fails when the featured tab reloads Home.
		TargetUtils.URL_CONFIG = server.baseUrl() + "/android/config_android_ev.json";
		home = AppRun.startHome();
		server.stop();
		home.findViewById(R.id.btn_nav_featured).performClick();
		// The featured tab starts a new Home; building it from the recorded intent makes it
		// request the campaign feed from the stopped server.
		Activity featured = Robolectric.buildActivity(Home.class, next(home, Home.class)).setup().get();
		AppRun.waitUntil(() -> loadedUrl(featured) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != dialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(home.getString(R.string.error_network_retry), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shutdownSwitchShowsTheShutdownPanel() throws Exception {
		// With this flag set the app shows the shutdown panel in place of the campaign page.
		server.setConfigFlag("fullapp", "true");
		Activity home = startHome();
		assertTrue(home.findViewById(R.id.text_shutdown).isShown());
		assertEquals(home.getString(R.string.shutdown_app), ((TextView) home.findViewById(R.id.text_shutdown)).getText().toString());
		assertFalse(home.findViewById(R.id.campaign_view).isShown());
	}

	@Test
	public void campaignLinksOpenTheirScreens() throws Exception {
		Activity home = startHome();
		WebView web = home.findViewById(R.id.campaign_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String base = server.baseUrl();
		// Campaign links are fed straight to the web view's client to test its URL routing.
		client.shouldOverrideUrlLoading(web, base + "/mobile_product_detail.jsp?asin=B0EV100013");
		assertEquals("B0EV100013", next(home, TargetProducts.class).getExtras().getCharSequence("asin").toString());
		// The query parameters carry over as extras: cat becomes parentid, and the price bounds
		// become minimumPrice and maximumPrice.
		client.shouldOverrideUrlLoading(web, base + "/mobile_browse_results.jsp?cat=1100&app_category_name=Kitchen&minimumprice=10&maximumprice=20");
		Bundle b = next(home, TargetProducts.class).getExtras();
		assertEquals("1100", b.getCharSequence("parentid").toString());
		assertEquals("10", b.getCharSequence("minimumPrice").toString());
		assertEquals("20", b.getCharSequence("maximumPrice").toString());
		client.shouldOverrideUrlLoading(web, base + "/mobile_coupon_signup.jsp");
		next(home, CouponAlerts.class);
		client.shouldOverrideUrlLoading(web, base + "/pages/help.html");
		assertEquals(base + "/pages/help.html", next(home, TargetWebView.class).getStringExtra("campaignweburl"));
		// A link outside the app's pages starts nothing and asks before leaving the app.
		client.shouldOverrideUrlLoading(web, "http://www.shop.example/deals");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.default_exit_application_prompt),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		setStore("55403");
		client.shouldOverrideUrlLoading(web, base + "/mobile_weekly_ad.jsp");
		// With a set store, the weekly ad link passes that store's zip.
		assertEquals("55403", next(home, TargetProducts.class).getStringExtra("keyweeklyad"));
	}

	@Test
	public void tabsCartAndOptionsMenuOpenTheirScreens() throws Exception {
		Activity home = startHome();
		home.findViewById(R.id.btn_nav_products).performClick();
		next(home, TargetProducts.class);
		home.findViewById(R.id.btn_nav_stores).performClick();
		Activity stores = AppRun.open(home, TargetStores.class);
		stores.findViewById(R.id.btn_nav_featured).performClick();
		assertTrue(next(stores, Home.class).getBooleanExtra("featuretab", false));
		// Each click starts exactly one screen, so nothing else is left queued.
		assertNull(shadowOf(stores).getNextStartedActivity());
		stores.findViewById(R.id.btn_nav_products).performClick();
		next(stores, TargetProducts.class);
		assertNull(shadowOf(stores).getNextStartedActivity());
		home.findViewById(R.id.btn_nav_featured).performClick();
		assertTrue(next(home, Home.class).getBooleanExtra("featuretab", false));
		home.findViewById(R.id.cart_button).performClick();
		assertTrue(next(home, TargetWebView.class).getBooleanExtra("viewcart", false));
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		next(home, MyTarget.class);
		shadowOf(home).clickMenuItem(R.id.menu_contact_us);
		next(home, ContactUs.class);
		shadowOf(home).clickMenuItem(R.id.menu_terms);
		next(home, TargetWebView.class);
		shadowOf(home).clickMenuItem(R.id.menu_weekly_ad);
		// Without a set store, the weekly ad menu shows a dialog instead of starting a screen.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog setStore = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button leads to the store finder in weekly-ad mode.
		setStore.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.waitUntil(() -> true);
		assertTrue(next(home, TargetStores.class).getBooleanExtra("isweeklyad", false));
		setStore("55403");
		shadowOf(home).clickMenuItem(R.id.menu_weekly_ad);
		// Once a store is set, the same menu goes straight to the weekly ad.
		assertTrue(next(home, TargetProducts.class).getBooleanExtra("weeklyad", false));
	}

	@Test
	public void cartIconHiddenUnlessAddToCartIsActive() throws Exception {
		// The cart button's visibility follows this configuration flag.
		server.setConfigFlag("active", "false");
		assertEquals(View.GONE, startHome().findViewById(R.id.cart_button).getVisibility());
	}

	@Test
	public void barcodeIconOpensTheScanner() throws Exception {
		startHome();
		// Built with no intent, after startHome() has loaded the configuration.
		Activity products = Robolectric.buildActivity(TargetProducts.class).setup().get();
		products.findViewById(R.id.icon_barcode_home).performClick();
		next(products, CaptureActivity.class);
	}

	@Test
	public void pageViewsReachTheAnalyticsWithEvarsAndProps() throws Exception {
		Home home = (Home) startHome();
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		// Opening MyTarget records a page view with these channel, prop and eVar values.
		Map<String, String> hit = AppMeasurement.HITS.get(AppMeasurement.HITS.size() - 1);
		assertEquals("android: my target", hit.get("channel"));
		assertEquals("my target", hit.get("prop1"));
		assertEquals("1.0", hit.get("eVar50"));
		assertEquals("1.0", hit.get("prop23"));
		HashMap<String, String> evars = new HashMap<String, String>();
		evars.put("eVar21", "55403");
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("prop25", "minneapolis");
		// The evars and props maps are merged into the hit alongside the page name.
		new TargetActivityHelper(home).submitAnalyticsRequest("android: store finder", "android: store finder", "event4",
				"store finder", null, null, null, null, null, evars, props);
		hit = AppMeasurement.HITS.get(AppMeasurement.HITS.size() - 1);
		assertEquals("android: store finder", hit.get("pageName"));
		assertEquals("55403", hit.get("eVar21"));
		assertEquals("minneapolis", hit.get("prop25"));
	}

	@Test
	public void myTargetShowsTheSetStoreAndOpensRows() throws Exception {
		Activity home = startHome();
		setStore("55403");
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		Activity my = Robolectric.buildActivity(MyTarget.class, next(home, MyTarget.class)).setup().get();
		// The set store's name is shown in brackets.
		assertEquals("(Downtown)", ((TextView) my.findViewById(R.id.textview_set_store)).getText().toString());
		my.findViewById(R.id.my_store).performClick();
		assertTrue(next(my, TargetStores.class).getBooleanExtra("storeisset", false));
		my.findViewById(R.id.my_coupon).performClick();
		next(my, CouponAlerts.class);
		my.findViewById(R.id.layout_contact_us).performClick();
		next(my, ContactUs.class);
		// These rows all open TargetWebView; each is checked on its own so a row that starts
		// nothing fails in next().
		for (int row : new int[] { R.id.my_account, R.id.my_pharmacy, R.id.my_giftcards, R.id.my_giftcards_balance, R.id.layout_help,
				R.id.layout_privacy_policy, R.id.layout_ca_privacy_rights, R.id.layout_terms_conditions }) {
			my.findViewById(row).performClick();
			next(my, TargetWebView.class);
		}
	}
}
