/*
 * Covers the contact-us screen and the coupon-alerts sign-up against a local RetailServer,
 * checking the intents the app starts, the alerts it shows, the requests the server records and
 * the analytics hits in AppMeasurement.HITS. contactUs() and couponAlerts() reach each screen from
 * Home through its menus. chosen() unwraps a share chooser, signUp() fills and submits the coupon
 * form and waits for the server's answer, and lastPage() reads the newest hit's page name.
 */
package com.elvivik.ui;

import static com.elvivik.ui.AppRun.open;
import static com.elvivik.ui.AppRun.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.omniture.AppMeasurement;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.RetailServer;

/** Contact us (rate, feedback, share, dial, terms) and coupon alerts sign-up. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {
	private RetailServer server;

	@Before
	public void start() {
		server = AppRun.startServer();
		// HITS is shared static state, so it is emptied for every test before lastPage() reads it.
		AppMeasurement.HITS.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Sharing goes through a chooser; both the chooser and the wrapped ACTION_SEND intent are
	 * checked before the send intent is returned.
	 */
	private static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	private ActivityController<ContactUs> contactUs() throws Exception {
		Activity home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_contact_us);
		// The controller is returned rather than the activity so a test can destroy the screen
		// mid-request.
		return Robolectric.buildActivity(ContactUs.class, shadowOf(home).getNextStartedActivity()).setup();
	}

	@Test
	public void contactUsRatesMailsSharesDialsAndOpensTheTerms() throws Exception {
		ContactUs contact = contactUs().get();
		contact.findViewById(R.id.rate_app).performClick();
		assertEquals(contact.getString(R.string.rate_app_exit_prompt), alertMessage());
		// The neutral button accepts leaving the app for the rating page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRun.waitUntil(() -> true);
		Intent rate = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(server.baseUrl() + "/pages/rate.html", rate.getDataString());

		contact.findViewById(R.id.email_feedback).performClick();
		assertEquals("feedback@mail.example", chosen(contact).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		contact.findViewById(R.id.share_app).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_email).performClick();
		assertEquals(contact.getString(R.string.email_message), chosen(contact).getStringExtra(Intent.EXTRA_TEXT));

		contact.findViewById(R.id.share_app).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_text_item).performClick();
		assertEquals(1, ((ViewFlipper) contact.findViewById(R.id.contactus_flipper)).getDisplayedChild());
		assertEquals("share", ((TextView) contact.findViewById(R.id.header_text)).getText().toString());
		EditText phone = contact.findViewById(R.id.text_phone);
		phone.setText("(612) 555-0199");
		contact.findViewById(R.id.btn_go).performClick();
		assertTrue(AppRun.waitUntil(() -> contact.getString(R.string.info_text_details_feedback_response).equals(alertMessage())));
		// The number goes out as digits only: "(612) 555-0199" reaches the server as 6125550199.
		assertEquals(List.of("6125550199: " + contact.getString(R.string.text_details_feedback)), server.textMessages());
		// A sent text clears the phone field.
		assertEquals("", phone.getText().toString());
		contact.findViewById(R.id.btn_terms).performClick();
		TargetWebView terms = open(contact, TargetWebView.class);
		assertEquals(server.baseUrl() + "/pages/sms_terms.html", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

		contact.findViewById(R.id.online_no).performClick();
		// Each phone row starts ACTION_DIAL with its own tel: number; nothing is dialled without
		// the user.
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-800-555-0100", dial.getDataString());
		contact.findViewById(R.id.registries_list_no).performClick();
		assertEquals("tel:1-800-555-0101", shadowOf(contact).getNextStartedActivity().getDataString());
		contact.findViewById(R.id.creditcard_services_no).performClick();
		assertEquals("tel:1-800-555-0102", shadowOf(contact).getNextStartedActivity().getDataString());
	}

	@Test
	public void textingTheAppNeedsANumberAndShowsTheServersRefusal() throws Exception {
		ActivityController<ContactUs> screen = contactUs();
		ContactUs contact = screen.get();
		contact.findViewById(R.id.share_app).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_text).performClick();
		// With an empty field the app shows its own error and sends nothing to the server.
		contact.findViewById(R.id.btn_go).performClick();
		assertEquals(contact.getString(R.string.error_no_phno_entered), alertMessage());
		EditText phone = contact.findViewById(R.id.text_phone);
		phone.setText("555-0199");
		contact.findViewById(R.id.btn_go).performClick();
		// A seven-digit number reaches the server, whose refusal text is shown as is; the number
		// stays in the field and no text is recorded.
		assertTrue(AppRun.waitUntil(() -> "Please enter a valid 10-digit mobile number.".equals(alertMessage())));
		assertEquals("555-0199", phone.getText().toString());
		assertTrue(server.textMessages().isEmpty());
		// Back on the share page flips to the first page and restores the contact us header.
		contact.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, ((ViewFlipper) contact.findViewById(R.id.contactus_flipper)).getDisplayedChild());
		assertEquals("contact us", ((TextView) contact.findViewById(R.id.header_text)).getText().toString());

		// The screen goes away while a text is being sent.
		contact.findViewById(R.id.share_app).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.share_text).performClick();
		phone.setText("6125550199");
		// AsyncTasks queue on this paused executor until runAll(), so the screen can be destroyed
		// while the send is in flight.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		contact.findViewById(R.id.btn_go).performClick();
		AlertDialog sending = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sending.isShowing());
		screen.destroy();
		// Destroying the screen dismisses its progress dialog.
		assertFalse(sending.isShowing());
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("6125550199: " + contact.getString(R.string.text_details_feedback)), server.textMessages());
		// The send still completes, yet no new alert is shown after the screen is gone.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == sending);
	}

	private CouponAlerts couponAlerts() throws Exception {
		Activity home = startHome();
		shadowOf(home).clickMenuItem(R.id.menu_my_store);
		MyTarget my = open(home, MyTarget.class);
		my.findViewById(R.id.my_coupon).performClick();
		return open(my, CouponAlerts.class);
	}

	/** Fills the form, taps sign up and waits for the stand-in's answer; returns the message shown. */
	private String signUp(CouponAlerts coupons, String phone, int hour, int zone) throws Exception {
		((EditText) coupons.findViewById(R.id.text_phone)).setText(phone);
		((CheckBox) coupons.findViewById(R.id.checkbox_coupon_agecheck)).setChecked(true);
		((Spinner) coupons.findViewById(R.id.spinner_delivery_time)).setSelection(hour);
		((Spinner) coupons.findViewById(R.id.spinner_timezone)).setSelection(zone);
		// Kept so the wait only ends on a new alert, since a second sign-up may show the same
		// message as the first.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when a click listener ran, so this also fails if the
		// button was disabled.
		assertTrue(coupons.findViewById(R.id.button_coupon_signup).performClick());
		assertTrue(AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
		return alertMessage();
	}

	@Test
	public void couponAlertsSignUpSendsTheFormThanksAndLinksTheTerms() throws Exception {
		CouponAlerts coupons = couponAlerts();
		String message = signUp(coupons, "612-555-0199", 2, 1);
		// The message is passed as the failure text so an unexpected answer is shown in the
		// report.
		assertTrue(message, message.startsWith("Thank you for signing up"));
		Map<String, String> form = server.couponSignups().get(0);
		assertEquals("1", form.get("age_13_older"));
		assertEquals("612-555-0199", form.get("mobile_number"));
		// Hour position 2 is sent as 10 with AM and zone position 1 as CST.
		assertEquals("10", form.get("hour_of_day"));
		assertEquals("AM", form.get("time_period"));
		assertEquals("CST", form.get("local_time_zone"));
		assertEquals("", ((EditText) coupons.findViewById(R.id.text_phone)).getText().toString());
		// Once the number is cleared the field is under ten characters, so sign up is disabled
		// again.
		assertFalse(coupons.findViewById(R.id.button_coupon_signup).isEnabled());
		assertEquals(CONFIRMATION, lastPage());

		// Opening the terms logs its own page name before the web view loads the terms page.
		coupons.findViewById(R.id.textview_coupon_tems).performClick();
		assertEquals("android: my target: coupon alerts: terms & conditions", lastPage());
		assertEquals(server.baseUrl() + "/pages/coupon_terms.html", loaded(open(coupons, TargetWebView.class)));
		coupons.findViewById(R.id.layout_coupon_privacy_terms).performClick();
		assertEquals(server.baseUrl() + "/pages/privacy.html", loaded(open(coupons, TargetWebView.class)));
	}

	@Test
	public void signUpIsEnabledOnlyWithTenCharactersAndTheAgeBox() throws Exception {
		CouponAlerts coupons = couponAlerts();
		EditText phone = coupons.findViewById(R.id.text_phone);
		CheckBox age = coupons.findViewById(R.id.checkbox_coupon_agecheck);
		View signUp = coupons.findViewById(R.id.button_coupon_signup);
		assertFalse(signUp.isEnabled());
		phone.setText("6125550199");
		assertFalse(signUp.isEnabled());
		age.setChecked(true);
		assertTrue(signUp.isEnabled());
		phone.setText("612555019");
		assertFalse(signUp.isEnabled());
		phone.setText("612555019 ");
		assertTrue(signUp.isEnabled());
		age.setChecked(false);
		assertFalse(signUp.isEnabled());
	}

	@Test
	public void hourPeriodAndZoneAreSentAsCodesAndOnlyThanksClearsTheNumber() throws Exception {
		CouponAlerts coupons = couponAlerts();
		signUp(coupons, "6125550199", 4, 5);
		signUp(coupons, "6125550188", 0, 4);
		List<Map<String, String>> forms = server.couponSignups();
		// Traced: hour position 4 gives 12 PM and zone position 5 gives HST; hour position 0 gives
		// 8 AM and zone position 4 gives AKST.
		assertEquals(List.of("12", "PM", "HST"), List.of(forms.get(0).get("hour_of_day"), forms.get(0).get("time_period"), forms.get(0).get("local_time_zone")));
		assertEquals(List.of("8", "AM", "AKST"), List.of(forms.get(1).get("hour_of_day"), forms.get(1).get("time_period"), forms.get(1).get("local_time_zone")));

		// Cleared so a confirmation hit from the two sign-ups above cannot be what lastPage()
		// reads.
		AppMeasurement.HITS.clear();
		// Eleven characters pass the button's check, but the server refuses the number, nothing is
		// recorded and the number stays in the field.
		assertEquals("Please enter a valid 10-digit mobile number.", signUp(coupons, "61255501999", 3, 0));
		assertEquals(2, server.couponSignups().size());
		assertEquals("61255501999", ((EditText) coupons.findViewById(R.id.text_phone)).getText().toString());
		assertFalse(CONFIRMATION.equals(lastPage()));
	}

	private static final String CONFIRMATION = "android: my target: coupon alerts: mobile sign-up confirmation";

	private static String lastPage() {
		// Reads the last hit, so it throws if no hit was recorded since HITS was cleared.
		return AppMeasurement.HITS.get(AppMeasurement.HITS.size() - 1).get("pageName");
	}

	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
