/*
 * Drives TargetStores under Robolectric against RetailServer, reaching it the ways the app does:
 * Home's Stores tab, the weekly-ad menu, the pharmacy web link and a product's find-in-stores
 * intent. The @Before method gives every test a fresh server and a fixed GPS fix. Assertions check
 * both the request paths the server records and what the screens show. Helpers follow one pattern:
 * act, then settle() polls until no ProgressDialog is showing, so async loads have finished before
 * anything is read.
 */
package com.elvivik.ui;

import static com.elvivik.ui.AppRun.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvivik.data.FindStoreData;
import com.elvivik.persistentstoreage.DataHelper;
import com.google.android.maps.MapView;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubserver.RetailServer;

/** The store finder and map, from the tabs and links that open it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private RetailServer server;

	@Before
	public void start() {
		server = AppRun.startServer();
		// A GPS fix in zip 55403 (Minneapolis), which Home's onResume hands to TargetApplication.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enabling GPS and setting its last known location give the app a fix. These coordinates
		// reappear as lat=44.97&long=-93.285 in the /stores/near requests asserted below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.97);
		fix.setLongitude(-93.285);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** TargetStores as Home's Stores tab starts it. */
	private TargetStores storesTab() throws Exception {
		Activity home = startHome();
		home.findViewById(R.id.btn_nav_stores).performClick();
		// Home only starts the activity by intent, and Robolectric records that intent. Replaying
		// it through open() builds the real TargetStores exactly as Home asked for it.
		return open(shadowOf(home).getNextStartedActivity());
	}

	private static TargetStores open(Intent intent) throws Exception {
		// setup() runs the activity through create, start and resume, so the store search is
		// already under way when settle() starts waiting on its progress dialog.
		TargetStores stores = Robolectric.buildActivity(TargetStores.class, intent).setup().get();
		settle();
		return stores;
	}

	/** Waits until no progress dialog is showing (requests done, results on screen). */
	private static void settle() throws Exception {
		// Passes when the latest dialog is not a ProgressDialog (no dialog at all counts) or has
		// been dismissed. An alert created afterwards also ends the wait, because it becomes the
		// latest dialog.
		AppRun.waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Tests treat null as no error reported: it is returned when no alert was ever created or
		// when the latest one is no longer showing.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	private static void search(TargetStores stores, String text) throws Exception {
		EditText box = stores.findViewById(R.id.search_stores);
		box.setText(text);
		// Calls onEditorAction with IME_ACTION_GO directly, as the keyboard's Go key would, then
		// waits for the geocode and store requests to finish.
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		settle();
	}

	private static String row(TargetStores stores, int position) {
		ListView list = stores.findViewById(R.id.stores_list);
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// outside the visible area can be checked as well.
		return AppRun.screenText(list.getAdapter().getView(position, null, list));
	}

	private static void tapRow(TargetStores stores, int position) throws Exception {
		ListView list = stores.findViewById(R.id.stores_list);
		// Passes the position as the row id too. Depending on the mode, the click opens details or
		// first fetches data, hence the settle() afterwards.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	private static String details(TargetStores stores) {
		return AppRun.screenText(stores.findViewById(R.id.store_details));
	}

	private String lastRequest(String path) {
		List<String> r = server.requests();
		// Scans newest first and matches on prefix, so it returns the most recent request to that
		// path, query included, or null if none was made.
		for (int i = r.size() - 1; i >= 0; i--) {
			if (r.get(i).startsWith(path)) return r.get(i);
		}
		return null;
	}

	private static void tapMap(MapView map, int x, int y) {
		// A lone ACTION_UP at view pixel (x, y); the current uptime serves as both the down time
		// and the event time.
		map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Point pixels(TargetStores stores, int index) {
		MapView map = stores.getMapView();
		// Projects the store's GeoPoint through the map's current projection, so the result
		// changes whenever the map recentres; the marker test re-reads it after a pan.
		return map.getProjection().toPixels(stores.getMapLocations().get(index).getLocationPoint(), null);
	}

	private static void setAppZip(String zip) {
		Address address = new Address(Locale.US);
		address.setPostalCode(zip);
		// Reads the application's private _geocoder field by reflection and makes its shadow
		// answer every lookup with this one zip. The find-in-stores query then carries that zip.
		shadowOf((Geocoder) ReflectionHelpers.getField(RuntimeEnvironment.getApplication(), "_geocoder"))
				.setFromLocation(Collections.singletonList(address));
	}

	/** The extras TargetProducts puts on its "find in stores" intent (the _fiatBtn branch of its onClick). */
	private static Intent findInStores(String dpci, String name, String asin, String tcin, String catalog) {
		Bundle b = new Bundle();
		// Requests built from these extras split 072-04-1007 at its dashes into
		// dept=072&class=04&item=1007.
		b.putCharSequence("dpci", dpci);
		b.putString("productname", name);
		b.putBoolean("findastore", true);
		b.putBoolean("isfiats", true);
		b.putString("asin", asin);
		b.putString("tcin", tcin);
		b.putString("catalogNumber", catalog);
		return new Intent(RuntimeEnvironment.getApplication(), TargetStores.class).putExtras(b);
	}

	@Test
	public void storesNearTheCurrentLocationOnTheMapAndInTheList() throws Exception {
		TargetStores stores = storesTab();
		assertEquals("/stores/near?lat=44.97&long=-93.285&count=10&radius=100", lastRequest("/stores/near"));
		MapView map = stores.getMapView();
		assertTrue(map.isShown());
		assertEquals(5, stores.getMapLocations().size());
		// The store markers are kept in the last overlay on the map.
		assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof MapLocationOverlay);
		assertEquals("Minneapolis Nicollet Mall", stores.getMapLocations().get(0).getStoreName());
		// The same button switches between map and list; pressing it again later in the test
		// brings the map back.
		stores.findViewById(R.id.toggle_view).performClick();
		assertFalse(map.isShown());
		assertTrue(stores.findViewById(R.id.stores_list).isShown());
		assertEquals("Minneapolis Nicollet Mall\n900 Nicollet Mall\n0.6 miles\n", row(stores, 0));
		// A row the list recycles for a store without concepts.
		ListView list = stores.findViewById(R.id.stores_list);
		// Row 0 is built fresh with two concept icons. Passing it as convertView for row 4 checks
		// that reuse clears the old icons, leaving zero for a store without concepts.
		View recycled = list.getAdapter().getView(0, null, list);
		assertEquals(2, ((ViewGroup) recycled.findViewById(R.id.layout_concepts)).getChildCount());
		list.getAdapter().getView(4, recycled, list);
		assertTrue(AppRun.screenText(recycled).startsWith("St Paul Downtown\n"));
		assertEquals(0, ((ViewGroup) recycled.findViewById(R.id.layout_concepts)).getChildCount());
		stores.findViewById(R.id.toggle_view).performClick();
		assertTrue(map.isShown());

		// The screen turns while the stores load.
		PausedExecutorService loads = new PausedExecutorService();
		// Holding AsyncTask work on a paused executor keeps the store load pending, so the
		// progress dialog is still showing when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ActivityController<TargetStores> screen = Robolectric.buildActivity(TargetStores.class, stores.getIntent()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Recreating must dismiss the old instance's dialog. runAll then releases the held load,
		// and the new instance still ends up with all five stores.
		screen.recreate();
		assertFalse(loading.isShowing());
		loads.runAll();
		settle();
		assertEquals(5, screen.get().getMapLocations().size());
	}

	@Test
	public void searchByZipGeocodesThenFindsStoresAround() throws Exception {
		TargetStores stores = storesTab();
		search(stores, "55104");
		// A five-digit zip is geocoded first. The point returned, with four decimals, then feeds
		// the /stores/near query.
		assertEquals("/geocode?zip=55104", lastRequest("/geocode"));
		assertEquals("/stores/near?lat=44.9530&long=-93.1580&count=10&radius=100", lastRequest("/stores/near"));
		assertEquals("St Paul Midway", stores._storesList.get(0).getStoreName());
		assertNull(alert());
	}

	@Test
	public void detailsShowHoursConceptsPhonesAndDirections() throws Exception {
		TargetStores stores = storesTab();
		stores.findViewById(R.id.toggle_view).performClick();
		tapRow(stores, 0);
		// Tapping a row switches stores_flipper to child 1, the details page.
		assertEquals(1, ((ViewFlipper) stores.findViewById(R.id.stores_flipper)).getDisplayedChild());
		String text = details(stores);
		String nicollet = "Minneapolis Nicollet Mall\n900 Nicollet Mall\nMinneapolis, MN 55403\n612-555-0110\n"
				+ "Mon-Fri: 8am - 10pm\nSaturday: 8am - 10pm\nSunday: 8am - 9pm\nHoliday hours vary, please call ahead\n[set as my store]";
		assertTrue(text, text.startsWith(nicollet));
		assertTrue(text, text.contains("pharmacy\n612-555-0111\nMon-Fri: 9am - 9pm\n"));
		assertTrue(text, text.contains("photo center\n612-555-0112\n"));
		stores.findViewById(R.id.phonenumber).performClick();
		// The phone field starts an intent whose data is tel: followed by the number exactly as
		// displayed.
		assertEquals("tel:612-555-0110", shadowOf(stores).getNextStartedActivity().getDataString());
		stores.findViewById(R.id.getdirections).performClick();
		// The neutral button of the directions dialog leads to a VIEW intent on the server's
		// /directions URL, built from the street, city and state.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.waitUntil(() -> true);
		Intent view = shadowOf(stores).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "/directions?addr=900 Nicollet Mall, Minneapolis,MN", view.getDataString());
		// A store without concepts or alternate hours, then the first store again.
		stores.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Row 4 has no concepts and no alternate hours. Opening the first store again afterwards
		// checks that the details page is rebuilt, not left holding the previous store's fields.
		tapRow(stores, 4);
		text = details(stores);
		assertTrue(text, text.startsWith("St Paul Downtown\n400 Wabasha St N\nSt Paul, MN 55102\n651-555-0150\n"
				+ "Mon-Fri: 9am - 9pm\nSaturday: 9am - 9pm\nSunday: 10am - 7pm\n[set as my store]"));
		assertFalse(text, text.contains("pharmacy"));
		assertEquals(0, ((ViewGroup) stores.findViewById(R.id.conceptsicon)).getChildCount());
		stores.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tapRow(stores, 0);
		assertTrue(details(stores), details(stores).startsWith(nicollet));
	}

	@Test
	public void setStoreFromTheWeeklyAdFlowReturnsToTheWeeklyAd() throws Exception {
		Activity home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_weekly_ad);
		// The negative button of the weekly-ad dialog leads to the stores screen, which then opens
		// in list view with the map hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.waitUntil(() -> true);
		TargetStores stores = open(shadowOf(home).getNextStartedActivity());
		assertFalse(stores.getMapView().isShown());
		tapRow(stores, 1);
		// Setting row 1 as my store saves its number and zip through DataHelper, then starts
		// TargetProducts with that zip as keyweeklyad.
		stores.findViewById(R.id.img_setasmystore).performClick();
		assertTrue(stores.findViewById(R.id.store_mystore).isShown());
		FindStoreData set = new DataHelper(stores, DataHelper.DATA_TYPE_SETSTORE).selectAllSetStoreData();
		assertEquals("1376", set.getStoreNumber());
		assertEquals("55408", set.getZipcode());
		Intent weeklyAd = shadowOf(stores).getNextStartedActivity();
		assertEquals(TargetProducts.class.getName(), weeklyAd.getComponent().getClassName());
		assertEquals("55408", weeklyAd.getStringExtra("keyweeklyad"));
		// MyTarget then shows the saved store's name in parentheses.
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		Activity my = Robolectric.buildActivity(MyTarget.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("(Minneapolis Uptown)", ((TextView) my.findViewById(R.id.textview_set_store)).getText().toString());
	}

	@Test
	public void shareByEmailAndByText() throws Exception {
		TargetStores stores = storesTab();
		stores.findViewById(R.id.toggle_view).performClick();
		tapRow(stores, 0);
		stores.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_email).performClick();
		// The started intent carries the ACTION_SEND intent under EXTRA_INTENT, the form that
		// Intent.createChooser produces.
		Intent send = shadowOf(stores).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Details for Minneapolis Nicollet Mall", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("900 Nicollet Mall"));
		stores.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_text).performClick();
		// Text sharing switches the flipper to child 2, the phone-number form.
		assertEquals(2, ((ViewFlipper) stores.findViewById(R.id.stores_flipper)).getDisplayedChild());
		((EditText) stores.findViewById(R.id.text_phone)).setText("(612) 555-0199");
		stores.findViewById(R.id.btn_go).performClick();
		settle();
		assertEquals(stores.getString(R.string.info_text_details_store_response), alert());
		// The typed number is sent with its punctuation stripped, so (612) 555-0199 becomes
		// 6125550199, and the message lines are joined with URL-encoded CR LF (%0D%0A).
		assertEquals(Collections.singletonList("6125550199: Store Details%0D%0AMinneapolis Nicollet Mall%0D%0A612-555-0110%0D%0A"
				+ "900 Nicollet Mall%0D%0AMinneapolis, MN%0D%0A55403%0D%0A"), server.textMessages());
	}

	@Test
	public void findInStoresShowsAvailabilityThenTheStoreAndBackToTheProduct() throws Exception {
		startHome();
		setAppZip("55403");
		TargetStores stores = open(findInStores("072-04-1007", "Blue Kettle", "B0EV100013", "51402037", "4210029"));
		// asin and catalog are given, yet only the split dpci, the app zip, radius 200 and count
		// 10 appear in the store query.
		assertEquals("/fiats/stores?app=mobile&dept=072&class=04&item=1007&zip=55403&radius=200&count=10", lastRequest("/fiats/stores"));
		stores.findViewById(R.id.toggle_view).performClick();
		assertEquals("Blue Kettle", ((TextView) stores.findViewById(R.id.fiat_product_name)).getText().toString());
		assertTrue(row(stores, 0), row(stores, 0).startsWith("Minneapolis Nicollet Mall\n900 Nicollet Mall\nout of stock\n"));
		assertTrue(row(stores, 1), row(stores, 1).contains("limited supply"));
		assertTrue(row(stores, 2), row(stores, 2).contains("in stock"));
		int port = URI.create(server.baseUrl()).getPort();
		// Stopping the server makes the availability fetch for row 1 fail with the retry alert.
		// Restarting on the same port before pressing the neutral button lets the retry reach the
		// new instance. Reassigning the field means @After stops that instance.
		server.stop();
		tapRow(stores, 1);
		assertEquals(stores.getString(R.string.error_network_retry), alert());
		server = RetailServer.start(port);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals("/fiats/availability?app=mobile&dept=072&class=04&item=1007&store=1376", lastRequest("/fiats/availability"));
		String text = details(stores);
		assertTrue(text, text.startsWith("Blue Kettle\nlimited supply\nA12 - cookware\nMinneapolis Uptown\n"));
		// Tapping the header returns to TargetProducts with fiats=true and the tcin from the
		// launching intent.
		stores.findViewById(R.id.fiat_header).performClick();
		Intent product = shadowOf(stores).getNextStartedActivity();
		assertEquals(TargetProducts.class.getName(), product.getComponent().getClassName());
		assertTrue(product.getBooleanExtra("fiats", false));
		assertEquals("51402037", product.getExtras().getCharSequence("tcin").toString());
	}

	@Test
	public void storeLocatorLinkFiltersAndOpensTheRxTransferPage() throws Exception {
		Activity home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		MyTarget my = AppRun.open(home, MyTarget.class);
		my.findViewById(R.id.my_pharmacy).performClick();
		TargetWebView pharmacy = AppRun.open(my, TargetWebView.class);
		WebView web = pharmacy.findViewById(R.id.webview);
		// The link is handed straight to the WebViewClient, which answers by starting
		// TargetStores; the pharmacy page is never loaded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppRun.link(web, "Transfer a prescription to a store near you"));
		TargetStores stores = open(shadowOf(pharmacy).getNextStartedActivity());
		// This entry adds filter=pharmacy to the query, and only three stores come back.
		assertEquals("/stores/near?lat=44.97&long=-93.285&count=10&radius=100&filter=pharmacy", lastRequest("/stores/near"));
		assertEquals(3, stores._storesList.size());
		stores.findViewById(R.id.toggle_view).performClick();
		tapRow(stores, 1);
		// In this mode a row tap starts TargetWebView for a prescription transfer, carrying the
		// store's number, instead of opening details.
		Intent rx = shadowOf(stores).getNextStartedActivity();
		assertEquals(TargetWebView.class.getName(), rx.getComponent().getClassName());
		assertTrue(rx.getBooleanExtra("fromtransferpharmacy", false));
		assertEquals(stores._storesList.get(1).getStoreNumber(), rx.getStringExtra("store_number"));
	}

	@Test
	public void typedInputIsParsedAsZipCityStateOrCityElseRejected() throws Exception {
		// No location fix, so nothing is loaded before the user types; D-pad up on the map.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		TargetStores stores = storesTab();
		assertNull(lastRequest("/stores/near"));
		assertTrue(stores.getMapView().requestFocus());
		// Pressing D-pad up while the map has focus moves focus to the search box, and onKeyDown
		// reports the key as handled.
		assertTrue(stores.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		assertTrue(stores.findViewById(R.id.search_stores).hasFocus());
		int before = server.requests().size();
		search(stores, "00000");
		assertEquals(stores.getString(R.string.alert_invalid_zipcode), alert());
		// 00000 is rejected locally: the invalid-zip alert shows and the server's request count is
		// unchanged.
		assertEquals(before, server.requests().size());
		search(stores, " Saint Paul ,  MN ");
		// The input is trimmed around the comma, city and state are sent separately, and the space
		// inside the city is encoded as %20.
		assertEquals("/geocode?city=Saint%20Paul&state=MN", lastRequest("/geocode"));
		assertEquals("St Paul Downtown", stores._storesList.get(0).getStoreName());
		search(stores, "Atlantis");
		// Text without a comma is taken as a city with an empty state; this lookup ends in the
		// geocode error alert.
		assertEquals("/geocode?city=Atlantis&state=", lastRequest("/geocode"));
		assertEquals(stores.getString(R.string.error_geocoderetrieval), alert());
		search(stores, "55802");
		// 55802 passes the local zip check, yet the search ends in error_notargetstore.
		assertEquals(stores.getString(R.string.error_notargetstore), alert());
	}

	@Test
	public void listKeepsNearestFirstWithDistancesCutToOneDecimal() throws Exception {
		TargetStores stores = storesTab();
		stores.findViewById(R.id.toggle_view).performClick();
		double last = -1;
		for (int i = 0; i < stores._storesList.size(); i++) {
			double miles = Double.parseDouble(stores._storesList.get(i).getDistanceInMiles());
			assertTrue(miles >= last);
			last = miles;
			// Distances must never decrease down the list. Each row shows the distance cut, not
			// rounded, to one decimal: 0.66 gives floor(6.6)/10 = 0.6.
			assertTrue(row(stores, i).endsWith("\n" + Math.floor(miles * 10) / 10 + " miles\n"));
		}
	}

	@Test
	public void markerTapSelectsThenOpensTheTappedStore() throws Exception {
		TargetStores stores = storesTab();
		MapView map = stores.getMapView();
		MapLocationOverlay overlay = (MapLocationOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		int centre = map.getMapCenter().getLatitudeE6();
		Point p = pixels(stores, 2);
		// A tap 150 px right of and below marker 2 hits nothing and leaves the centre latitude
		// unchanged.
		tapMap(map, p.x + 150, p.y + 150);
		assertEquals(centre, map.getMapCenter().getLatitudeE6());
		tapMap(map, p.x, p.y - 18);
		// A tap just above the marker pans the map to centre on store 2 and stays on the map, so
		// the flipper is still at child 0.
		assertEquals(stores.getMapLocations().get(2).getLocationPoint().getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertEquals(0, ((ViewFlipper) stores.findViewById(R.id.stores_flipper)).getDisplayedChild());
		// The pan moved the marker, so its pixel position is read again after the map is drawn. A
		// tap higher above it then selects index 2 and opens that store's details.
		p = pixels(stores, 2);
		tapMap(map, p.x, p.y - 36 - 30);
		assertEquals(2, overlay.getSelectedIndex());
		assertEquals(1, ((ViewFlipper) stores.findViewById(R.id.stores_flipper)).getDisplayedChild());
		assertTrue(details(stores).startsWith(stores._storesList.get(2).getStoreName() + "\n"));
	}

	/**
	 * Answers every reverse geocode with a one-line address in zip, as current geocoders do; stands
	 * in for the Geocoder that TargetStores makes itself on a FIATs map refresh.
	 */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		/**
		 * Static so a test can change the answer between lookups; it must be set before the
		 * activity geocodes.
		 */
		static String zip;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, "Somewhere, MN " + zip);
			a.setPostalCode(zip);
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = OneLineGeocoder.class)
	public void fiatsMapRefreshSearchesTheZipOfTheMapCentre() throws Exception {
		OneLineGeocoder.zip = "55403";
		startHome();
		TargetStores stores = open(findInStores("072-04-1007", "Blue Kettle", null, "51402037", "4210029"));
		assertTrue(lastRequest("/fiats/stores").contains("&zip=55403&"));
		OneLineGeocoder.zip = "55104";
		// After the map is centred on store 3 and the shadow is switched to 55104, the refresh
		// must reverse-geocode the new centre and search that zip without raising an alert.
		stores.getMapView().getController().setCenter(stores.getMapLocations().get(3).getLocationPoint());
		stores.findViewById(R.id.stores_map_refresh).performClick();
		settle();
		assertNull(alert());
		assertEquals("/fiats/stores?app=mobile&dept=072&class=04&item=1007&zip=55104&radius=200&count=10", lastRequest("/fiats/stores"));
	}
}
