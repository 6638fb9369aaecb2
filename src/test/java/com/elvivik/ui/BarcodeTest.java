/*
 * Drives the barcode features end to end under Robolectric against a local RetailServer, with the
 * scanner's camera replaced by an image file whose path is put in a system property. Each test
 * starts a fresh server in start() and stops it in stop(), which also clears the frame property.
 * Most tests reach the scanner through home() and scanner(), then open its entries with entry(),
 * which clicks a sibling of the type-a-code button by its text. Results arrive asynchronously, so
 * rows() and alert() poll through AppRun.waitUntil before anything is asserted.
 */
package com.elvivik.ui;

import static com.elvivik.ui.AppRun.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.client.android.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import stubserver.RetailServer;

/** Scan through the scanner stand-in; type a code, history, help and settings from its entries; QR codes.
 * (The history's cap, order and duplicate rule is DataHelperTest's.) */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {
	private RetailServer server;

	@Before
	public void start() {
		// Started before each test so the app's configuration download has a server to answer it.
		server = AppRun.startServer();
	}

	@After
	public void stop() {
		server.stop();
		// Cleared so a frame set by one test is never decoded in the next; a test that never calls
		// frame() leaves the scanner without one.
		System.clearProperty(CaptureActivity.FRAME);
	}

	/** A picture of the code, as the camera would see it, set as the scanner's frame. */
	private static void frame(String text, BarcodeFormat format) throws Exception {
		// Both formats are encoded 300 pixels wide; a QR code gets a square 300 by 300 matrix,
		// while a 1D format such as UPC_A gets a strip 120 high.
		BitMatrix m = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 120);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File file = File.createTempFile("frame", ".png");
		// The temp file is only removed when the JVM exits, so each call leaves one more file
		// until then.
		file.deleteOnExit();
		ImageIO.write(img, "png", file);
		// Publishing the path is the last step, so the property never names a file that has not
		// been written yet.
		System.setProperty(CaptureActivity.FRAME, file.getPath());
	}

	private static String text(Activity a) {
		return AppRun.screenText(a.getWindow().getDecorView());
	}

	private static ViewGroup rows(TargetBarcode barcode) throws Exception {
		// Both checks are needed because the list view may exist before the server's rows are
		// added; a search that yields no rows makes this wait run until AppRun.waitUntil gives up.
		AppRun.waitUntil(() -> barcode.findViewById(R.id.layout_itemslist) != null
				&& ((ViewGroup) barcode.findViewById(R.id.layout_itemslist)).getChildCount() > 0);
		return barcode.findViewById(R.id.layout_itemslist);
	}

	private Activity home() throws Exception {
		Activity home = AppRun.launch();
		// Waiting for ENV_PROD to equal the server's URL makes sure the downloaded configuration
		// is in use before any screen sends a request.
		AppRun.waitUntil(() -> server.baseUrl().equals(TargetUtils.getConfigurationValue("ENV_PROD", ""))
				&& home.findViewById(R.id.btn_nav_products) != null);
		return home;
	}

	/** Home -> products tab -> barcode icon -> the scanner. */
	private CaptureActivity scanner() throws Exception {
		Activity home = home();
		home.findViewById(R.id.btn_nav_products).performClick();
		Activity products = open(home, TargetProducts.class);
		products.findViewById(R.id.icon_barcode_home).performClick();
		return open(products, CaptureActivity.class);
	}

	/** The screen that the scanner's entry with the given text opens. */
	private static <T extends Activity> T entry(CaptureActivity scanner, int text, Class<T> cls) {
		// The entries are taken to be the children of the type-a-code button's parent; every child
		// is cast to TextView, so any other kind of sibling would throw ClassCastException.
		ViewGroup screen = (ViewGroup) scanner.findViewById(R.id.typecodebutton).getParent();
		// Every child whose text matches the string resource is clicked, not only the first; the
		// screen is then read from the intent the scanner started.
		for (int i = 0; i < screen.getChildCount(); i++)
			if (((TextView) screen.getChildAt(i)).getText().toString().equals(scanner.getString(text)))
				screen.getChildAt(i).performClick();
		return open(scanner, cls);
	}

	private TargetBarcode typeACode() throws Exception {
		return entry(scanner(), R.string.button_typeacode, TargetBarcode.class);
	}

	private static boolean vibrating(Activity a) {
		return shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/** The latest alert once it is no longer the progress dialog, or another than before. */
	private static AlertDialog alert(AlertDialog before) throws Exception {
		// The alert is compared by identity with before; passing null accepts any alert that is
		// not a ProgressDialog, so the first real answer ends the wait.
		AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void scanSearchesAtTheSetStoreAndOpensTheProduct() throws Exception {
		// Store number 1375 from setStore is what the search must send as storeid, as the request
		// check below shows.
		HomeTest.setStore("55403");
		frame("084215200110", BarcodeFormat.UPC_A);
		CaptureActivity scanner = scanner();
		TargetBarcode barcode = open(scanner, TargetBarcode.class);
		// A successful decode finishes the scanner and starts TargetBarcode; the default settings
		// give one tone and no vibration.
		assertTrue(scanner.isFinishing());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		assertFalse(vibrating(scanner));
		ViewGroup results = rows(barcode);
		assertTrue(server.requests().contains("/barcode?code=084215200110&storeid=1375"));
		assertTrue(text(barcode).contains("scan results\n[help]\nblue kettle"));
		results.getChildAt(0).performClick();
		// The row click is read with peekNextStartedActivity so the intent stays queued for the
		// open() call two lines down.
		Intent product = shadowOf(barcode).peekNextStartedActivity();
		assertEquals("51402037", product.getStringExtra("tcin"));
		assertEquals("084215200110", product.getStringExtra("barcode_value"));
		Activity detail = open(barcode, TargetProducts.class);
		assertTrue(AppRun.waitUntil(() -> text(detail).contains("Blue Kettle\n$24.99")));
	}

	@Test
	public void typedCodeKeepsItsLeadingOne() throws Exception {
		TargetBarcode barcode = typeACode();
		((EditText) barcode.findViewById(R.id.editfindstorezip)).setText("180375000062");
		barcode.findViewById(R.id.btn_zipgo).performClick();
		assertTrue(AppRun.screenText(rows(barcode)).contains("two-slice toaster"));
	}

	@Test
	public void typedCodeSearchesWithoutAStoreAndAnUnknownCodeIsAnError() throws Exception {
		CaptureActivity scanner = scanner();
		TargetBarcode barcode = entry(scanner, R.string.button_typeacode, TargetBarcode.class);
		((EditText) barcode.findViewById(R.id.editfindstorezip)).setText("084215200110");
		barcode.findViewById(R.id.btn_zipgo).performClick();
		assertTrue(AppRun.screenText(rows(barcode)).contains("blue kettle"));
		// A typed code is searched without a store, so unlike a scanned one the request has no
		// storeid parameter.
		assertTrue(server.requests().contains("/barcode?code=084215200110"));
		rows(barcode).getChildAt(0).performClick();
		// Products reached from a typed code are started with fromupc set to true.
		assertTrue(shadowOf(barcode).getNextStartedActivity().getBooleanExtra("fromupc", false));
		TargetBarcode other = entry(scanner, R.string.button_typeacode, TargetBarcode.class);
		((EditText) other.findViewById(R.id.editfindstorezip)).setText("012345678905");
		other.findViewById(R.id.btn_zipgo).performClick();
		AlertDialog error = alert(null);
		assertEquals(other.getString(R.string.error_barcode_search), message(error));
		error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the error leaves the type-a-code screen open for another try.
		assertFalse(other.isFinishing());
	}

	@Test
	public void codesOf6To8Or12To13DigitsCanBeSearched() throws Exception {
		TargetBarcode barcode = typeACode();
		EditText code = barcode.findViewById(R.id.editfindstorezip);
		for (int length = 5; length <= 14; length++) {
			code.setText("12345678901234".substring(0, length));
			// Traced: lengths 5, 9, 10, 11 and 14 leave the button disabled; 6, 7, 8, 12 and 13
			// enable it.
			boolean valid = length >= 6 && length <= 8 || length >= 12 && length <= 13;
			assertEquals("length " + length, valid, barcode.findViewById(R.id.btn_zipgo).isEnabled());
		}
	}

	@Test
	public void historyListsSearchedItemsAndClearsAfterConfirm() throws Exception {
		CaptureActivity scanner = scanner();
		TargetBarcode barcode = entry(scanner, R.string.button_typeacode, TargetBarcode.class);
		((EditText) barcode.findViewById(R.id.editfindstorezip)).setText("084215202428");
		barcode.findViewById(R.id.btn_zipgo).performClick();
		rows(barcode);
		DataHelper dh = new DataHelper(barcode, DataHelper.DATA_TYPE_BARCODE);
		// The history row is written asynchronously after the search, so the test waits until
		// exactly one barcode row is stored.
		AppRun.waitUntil(() -> dh.selectAllBarcodeData().size() == 1);
		TargetBarcode history = entry(scanner, R.string.button_history, TargetBarcode.class);
		assertTrue(text(history).contains(history.getString(R.string.info_barcode_history) + "\n[clear history]\nblue rim coffee mug"));
		rows(history).getChildAt(0).performClick();
		// A history row carries the item's description to the screen it starts.
		assertEquals("A 14 ounce white coffee mug with a blue rim.", shadowOf(history).getNextStartedActivity().getStringExtra("desc"));
		history.findViewById(R.id.btn_clearhistory).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.barcode_clear_history_text), message(confirm));
		// The neutral button confirms the clear; idling the main looper lets the list redraw
		// before it is checked.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(history).contains(history.getString(R.string.info_barcode_no_scans)));
		// Clearing empties both the shown list and the stored rows.
		assertEquals(0, dh.selectAllBarcodeData().size());
	}

	@Test
	public void qrCodeOffersItsWhiteListedPageInTheBrowser() throws Exception {
		frame("ELV-KETTLE-01", BarcodeFormat.QR_CODE);
		CommonMenuAdapter home = (CommonMenuAdapter) home();
		// A second way into the scanner, through the home screen's native-feature hook rather than
		// the products tab.
		home.clickNativeFeature("ScanBarcode");
		TargetBarcode barcode = open(open(home, CaptureActivity.class), TargetBarcode.class);
		// The decoded format is passed on, which routes TargetBarcode to the QR handling.
		assertEquals("QR_CODE", barcode.getIntent().getStringExtra("barcodeformat"));
		AlertDialog prompt = alert(null);
		assertEquals(barcode.getString(R.string.default_exit_application_prompt), message(prompt));
		// Confirming the exit prompt is what sends the browser intent to the page the server maps
		// this code to.
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(barcode).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "/p/51402037", view.getDataString());
	}

	private static AlertDialog qrAlert(String code) throws Exception {
		// Remembered so a new alert is told apart from the last one even when both show the same
		// message.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// TargetBarcode is built directly with the code and QR format extras, which skips the
		// scanner and its frame.
		Robolectric.buildActivity(TargetBarcode.class,
				new Intent().putExtra("barcode", code).putExtra("barcodeformat", "QR_CODE")).setup();
		return alert(before);
	}

	@Test
	public void qrAuthorizationChoosesPromptUnsupportedOrFallback() throws Exception {
		// The configuration is loaded first so the QR screens run with the server's settings.
		Activity home = home();
		assertEquals(home.getString(R.string.qrcode_launchbrowser), message(qrAlert("ELV-HELP")));
		// This code gets its own title, but the same fallback message as a code the app does not
		// know.
		AlertDialog blackList = qrAlert("ELV-OLD-PROMO");
		assertEquals(home.getString(R.string.qrcode_title_unsupported), shadowOf(blackList).getTitle().toString());
		assertEquals(home.getString(R.string.qrcode_fallback), message(blackList));
		assertEquals(home.getString(R.string.qrcode_fallback), message(qrAlert("ELV-NOT-KNOWN")));
	}

	@Test
	public void helpShowsTheTipsAndBackLeavesIt() throws Exception {
		CaptureActivity scanner = scanner();
		TargetBarcode help = entry(scanner, R.string.button_help, TargetBarcode.class);
		assertTrue(text(help).contains("barcode help\n" + help.getString(R.string.barcodehelp_txt)));
		TargetBarcode barcode = entry(scanner, R.string.button_typeacode, TargetBarcode.class);
		barcode.findViewById(R.id.icon_help).performClick();
		assertTrue(text(barcode).contains("barcode help\n" + barcode.getString(R.string.barcodehelp_txt)));
		assertFalse(barcode.findViewById(R.id.icon_help).isShown());
		// Back on the help view returns to the type-a-code form and shows the help icon again.
		barcode.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(barcode.findViewById(R.id.icon_help).isShown());
		assertTrue(barcode.findViewById(R.id.editfindstorezip).isShown());
	}

	@Test
	public void settingsKeepOneFormatOnAndTheScannerObeysThem() throws Exception {
		PreferencesActivity settings = entry(scanner(), R.string.menu_settings, PreferencesActivity.class);
		ListView list = settings.getListView();
		// After these three clicks on list positions, 1D decoding is off, QR decoding is on and
		// its box is disabled so it cannot be switched off too.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(3);
		CheckBoxPreference qr = (CheckBoxPreference) settings.findPreference(PreferencesActivity.KEY_DECODE_QR);
		assertFalse(((CheckBoxPreference) settings.findPreference(PreferencesActivity.KEY_DECODE_1D)).isChecked());
		assertTrue(qr.isChecked());
		assertFalse(qr.isEnabled());
		CommonMenuAdapter home = (CommonMenuAdapter) home();
		frame("084215200110", BarcodeFormat.UPC_A);
		home.clickNativeFeature("ScanBarcode");
		CaptureActivity scanner = open(home, CaptureActivity.class);
		// With 1D decoding off the UPC_A frame is not decoded, so nothing starts and the default
		// status text stays.
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertTrue(text(scanner).contains(scanner.getString(R.string.msg_default_status)));
		frame("ELV-HELP", BarcodeFormat.QR_CODE);
		home.clickNativeFeature("ScanBarcode");
		scanner = open(home, CaptureActivity.class);
		assertEquals("QR_CODE", shadowOf(scanner).getNextStartedActivity().getStringExtra("barcodeformat"));
		// The settings changed by the clicks above also give no tone and vibration on a decode,
		// the reverse of the first test.
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		assertTrue(vibrating(scanner));
	}
}
