/*
 * Screen where a user signs a phone number up for coupon alerts, picking a delivery hour and a US
 * time zone and confirming an age check box. The phone field's text watcher and the check box
 * listener together keep the sign-up button enabled only while the number has at least 10
 * characters and the box is checked. Pressing sign-up runs the CouponSignup task, which reads the
 * form into the string fields, converts the spinner labels into short codes and stores the server
 * reply in data. The task's onPostExecute then shows that reply. Taps on the terms and privacy
 * links highlight them, send analytics and open helper screens.
 */
package com.elvivik.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvivik.io.CouponSignUpManager;
import com.elvivik.util.TargetUtils;

import java.util.HashMap;

/**
 * @Description: Allows user to select to receive coupons and signup for
 *               coupons through mobile phone
 * 
 */
public class CouponAlerts extends CommonMapMenuAdapter implements
		View.OnClickListener, View.OnTouchListener {
	private TextView textview_couponTerms;
	private TextView textview_privacyTerms;
	private EditText editText_phoneNumber;
	private Button button_signUp;
	private CheckBox checkbox_age;
	private Spinner spinner_deliverytime;
	private Spinner spinner_timezone;
	/**
	 * doInBackground turns these exact labels into hour codes, so a changed or added label is sent
	 * unconverted unless the matching branch there is updated too.
	 */
	private String[] deliveryTime = { "8:00 am", "9:00 am", "10:00 am",
			"11:00 am", "12:00 pm" };
	/**
	 * These labels are mapped to zone abbreviations in doInBackground; a label with no matching
	 * branch is sent as written.
	 */
	private String[] timeZone = { "eastern", "central", "mountain", "pacific",
			"alaska", "hawaii" };
	/**
	 * These five values are overwritten by each sign-up task and passed together to
	 * CouponSignUpManager.submitCouponSignup.
	 */
	private String ageCheck = "";
	private String mobileNumber = "";
	private String delTime = "";
	private String tmeZone = "";
	private String timePeriod = "";
	/**
	 * Created in onPreExecute and cancelled in onPostExecute of the same task.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout layout_coupon_terms;
	private RelativeLayout layout_coupon_privacy_terms;
	private TargetActivityHelper _target_activity_helper;

	/**
	 * Replaced wholesale by the sign-up result, which may be null; onPostExecute reads only its
	 * "message" key.
	 */
	private HashMap<String, String> data = new HashMap<String, String>(2);
	/** True while check box checkbox_age is checked */
	private boolean isCheckedAge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_coupon_alerts);

		// set coupon alerts header name
		setupHeader("coupon alerts");

		// set selected map footer button
		int i = getIntent().getExtras().getInt("focusitemid");
		// The launching intent must carry extras; getInt gives 0 when "focusitemid" is absent.
		setFocussedItemId(i);
		_target_activity_helper = new TargetActivityHelper(this);
		// Must follow setContentView, or every findViewById in initViews returns null.
		initViews();

	}

	/**
	 * Initializes all the views and their listeners.
	 */
	public void initViews() {
		textview_couponTerms = (TextView) findViewById(R.id.textview_coupon_tems);
		textview_couponTerms.setOnClickListener(this);
		textview_couponTerms.setOnTouchListener(this);

		textview_privacyTerms = (TextView) findViewById(R.id.textview_coupon_privacy_tems);
		textview_privacyTerms.setOnClickListener(this);
		textview_privacyTerms.setOnTouchListener(this);

		spinner_deliverytime = (Spinner) findViewById(R.id.spinner_delivery_time);
		spinner_timezone = (Spinner) findViewById(R.id.spinner_timezone);

		ArrayAdapter<String> adapter_deliveryTime = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, deliveryTime);
		adapter_deliveryTime
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_deliverytime.setAdapter(adapter_deliveryTime);

		ArrayAdapter<String> adapter_timeZone = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeZone);
		adapter_timeZone
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_timezone.setAdapter(adapter_timeZone);

		button_signUp = (Button) findViewById(R.id.button_coupon_signup);
		button_signUp.setOnClickListener(this);

		checkbox_age = (CheckBox) findViewById(R.id.checkbox_coupon_agecheck);

		layout_coupon_terms = (RelativeLayout) findViewById(R.id.layout_coupon_terms);
		layout_coupon_terms.setOnClickListener(this);
		layout_coupon_terms.setOnTouchListener(this);
		// Keyboard or trackball focus gives the link the highlight colour, and losing focus
		// restores the normal blue, matching what a touch does.
		layout_coupon_terms
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							textview_couponTerms.setTextColor(getResources()
									.getColor(
											R.color.color_button_blue_selector));
						} else {

							textview_couponTerms.setTextColor(getResources()
									.getColor(R.color.color_blue_storetxt));

						}
					}
				});

		layout_coupon_privacy_terms = (RelativeLayout) findViewById(R.id.layout_coupon_privacy_terms);
		layout_coupon_privacy_terms.setOnClickListener(this);
		layout_coupon_privacy_terms.setOnTouchListener(this);
		// Same focus highlighting as the coupon terms row, applied to the privacy link text.
		layout_coupon_privacy_terms
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							textview_privacyTerms.setTextColor(getResources()
									.getColor(
											R.color.color_button_blue_selector));
						} else {

							textview_privacyTerms.setTextColor(getResources()
									.getColor(R.color.color_blue_storetxt));

						}
					}
				});

		editText_phoneNumber = (EditText) findViewById(R.id.text_phone);

		editText_phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length counts every character, dashes and spaces included, so "12345678" keeps
				// the button off and any 10 characters turn it on once the age box is checked.
				if (s.length() < 10) {
					if (!isCheckedAge) {

						button_signUp.setFocusable(false);
						button_signUp.setEnabled(false);

					} else {
						button_signUp.setFocusable(false);
						button_signUp.setEnabled(false);
					}

				} else {
					if (!isCheckedAge) {
						button_signUp.setFocusable(false);
						button_signUp.setEnabled(false);
					} else {
						button_signUp.setFocusable(true);
						button_signUp.setEnabled(true);
					}
				}

			}
		});

		checkbox_age.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.isChecked()) {
					// Checking the box enables sign-up only if 10 characters are already typed;
					// otherwise the text watcher enables it when the tenth character arrives.
					if (editText_phoneNumber.length() >= 10) {
						button_signUp.setFocusable(true);
						button_signUp.setEnabled(true);
					}
					isCheckedAge = true;
				} else {
					if (!buttonView.isChecked()) {

						button_signUp.setFocusable(false);
						button_signUp.setEnabled(false);
						isCheckedAge = false;
					}

				}
			}
		});

	}

	/**
	 * @Description: Handles the click events of the views
	 */
	@Override
	public void onClick(View v) {
		// The text and its surrounding row share one handler so a tap anywhere on the row acts the
		// same.
		if (v == textview_couponTerms || v == layout_coupon_terms) {

			// Builds the analytics names by joining parts with ": ", e.g. the page name becomes
			// "my target: coupon alerts: terms & conditions" and the channel is the device string
			// followed by ": my target".
			String channelID_prelimData = TargetUtils.getDevice();
			String pageName_prelimData = "my target";
			String pageName_Coupon = pageName_prelimData + ": "
					+ "coupon alerts";
			String pageName_CouponTerms = pageName_Coupon + ": "
					+ "terms & conditions";
			String channelID_Map = channelID_prelimData + ": "
					+ pageName_prelimData;
			String channelID_MapMyTarget = channelID_Map + ": "
					+ "coupon alerts";
			String channelID_MapMyTargetDetails = channelID_MapMyTarget + ": "
					+ "terms & conditions";
			String actionName_couponConfirmation = channelID_MapMyTargetDetails;

			submitAnalyticsRequest(actionName_couponConfirmation, channelID_Map,
					"event4",
					pageName_prelimData, null,
					pageName_CouponTerms, channelID_MapMyTarget,
					actionName_couponConfirmation, actionName_couponConfirmation, null, null);

			// Highlights the tapped link and resets the other one, so only one link looks
			// selected.
			textview_couponTerms.setTextColor(getResources().getColor(
					R.color.color_button_blue_selector));
			textview_privacyTerms.setTextColor(getResources().getColor(
					R.color.color_blue_storetxt));

			_target_activity_helper.showCouponsTermsAndConditions();

		} else if (v == textview_privacyTerms
				|| v == layout_coupon_privacy_terms) {

			textview_privacyTerms.setTextColor(getResources().getColor(
					R.color.color_button_blue_selector));
			textview_couponTerms.setTextColor(getResources().getColor(
					R.color.color_blue_storetxt));

			_target_activity_helper.showPrivacyPolicy();

		} else if (v == button_signUp) {
			// Each press starts a new task; the "" argument is not read by doInBackground.
			new CouponSignup().execute("");
		}
	}

	/**
	 * @Description: Handles the touch events of the views
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v == textview_couponTerms || v == layout_coupon_terms) {
			textview_couponTerms.setTextColor(getResources().getColor(
					R.color.color_button_blue_selector));
		} else if (v == textview_privacyTerms
				|| v == layout_coupon_privacy_terms) {

			textview_privacyTerms.setTextColor(getResources().getColor(
					R.color.color_button_blue_selector));
		}
		// Returning false leaves the event unconsumed, so the click listener still fires after the
		// colour change.
		return false;

	}

	/**
	 * 
	 * @Description: Subscribes the mobile number for coupons
	 */
	public class CouponSignup extends AsyncTask<String, Void, String> {

		/**
		 * The task's own result is always null; the outcome arrives through the shared data field
		 * set in doInBackground.
		 */
		@Override
		protected void onPostExecute(String result) {

			// dismiss the progress bar
			progressDialog.cancel();

			// A null map from the sign-up manager ends here with no message shown.
			if (data == null) {
				return;
			}

			String message = data.get("message");

			if (message != null) {

				alertboxOK(null, message);

				// Success is detected by a case-insensitive "thank you" in the reply; only then is
				// the number cleared and a confirmation event sent.
				if (message.toLowerCase().contains("thank you")) {

					// Clearing the field triggers the text watcher with length 0, which disables
					// the sign-up button again.
					editText_phoneNumber.setText("");
					String channelID_prelimData = TargetUtils.getDevice();
					String pageName_prelimData = "my target";
					String pageName_Coupon = pageName_prelimData + ": "
							+ "coupon alerts";
					String pageName_CouponConfirmation = pageName_Coupon
							+ ": " + "mobile sign-up confirmation";
					String channelID_Map = channelID_prelimData + ": "
							+ pageName_prelimData;
					String channelID_MapMyTarget = channelID_Map + ": "
							+ "coupon alerts";
					String channelID_MapMyTargetDetails = channelID_MapMyTarget
							+ ": " + "mobile sign-up confirmation";
					String actionName_couponTerms = channelID_MapMyTargetDetails;

					submitAnalyticsRequest(actionName_couponTerms,
							channelID_Map,
							"event4",
							pageName_prelimData, null,
							pageName_CouponConfirmation, channelID_MapMyTarget,
							actionName_couponTerms, actionName_couponTerms,
							null, null);
				}

			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog exists when onPostExecute
			// cancels it.
			progressDialog = ProgressDialog.show(CouponAlerts.this, "",
					"loading data...");
		}

		@Override
		protected String doInBackground(String... params) {

			// The check box state is sent as "1" when checked and "0" when not.
			if (checkbox_age.isChecked()) {
				ageCheck = "1";
			} else {
				ageCheck = "0";
			}

			System.out.println("age check " + ageCheck);

			if (editText_phoneNumber.getText().toString() != null) {
				mobileNumber = editText_phoneNumber.getText().toString();
				System.out.println("Mob No " + mobileNumber);
			} else {
				mobileNumber = "";
			}

			Object selected_deliveryTime = spinner_deliverytime
					.getSelectedItem();
			delTime = (String) selected_deliveryTime;
			// Only the noon label gives "PM"; e.g. "12:00 pm" yields delTime "12" and timePeriod
			// "PM", while "9:00 am" yields "AM" here and "9" below.
			if (delTime.equalsIgnoreCase("12:00 pm")) {
				delTime = "12";
				timePeriod = "PM";
			} else {
				timePeriod = "AM";
			}
			System.out.println("time period " + timePeriod);
			// After the noon branch delTime is "12", which matches none of these labels, so it is
			// not rewritten again.
			if (delTime.equalsIgnoreCase("8:00 am")) {
				delTime = "8";
			} else if (delTime.equalsIgnoreCase("9:00 am")) {
				delTime = "9";
			} else if (delTime.equalsIgnoreCase("10:00 am")) {
				delTime = "10";
			} else if (delTime.equalsIgnoreCase("11:00 am")) {
				delTime = "11";
			}
			System.out.println("Delivery Time " + delTime);

			Object selected_timeZone = spinner_timezone.getSelectedItem();
			// E.g. "pacific" becomes "PST" and "alaska" becomes "AKST", compared without regard to
			// case.
			tmeZone = (String) selected_timeZone;
			if (tmeZone.equalsIgnoreCase("eastern")) {
				tmeZone = "EST";
			} else if (tmeZone.equalsIgnoreCase("central")) {
				tmeZone = "CST";
			} else if (tmeZone.equalsIgnoreCase("mountain")) {
				tmeZone = "MST";
			} else if (tmeZone.equalsIgnoreCase("pacific")) {
				tmeZone = "PST";
			} else if (tmeZone.equalsIgnoreCase("alaska")) {
				tmeZone = "AKST";
			} else if (tmeZone.equalsIgnoreCase("hawaii")) {
				tmeZone = "HST";
			}
			System.out.println("Time Zone " + tmeZone);

			String channelID_prelimData = TargetUtils.getDevice();
			String pageName_prelimData = "my target";
			String pageName_Coupon = pageName_prelimData + ": "
					+ "coupon alerts";
			String pageName_CouponSignup = pageName_Coupon + ": "
					+ "mobile sign-up";
			String channelID_Map = channelID_prelimData + ": "
					+ pageName_prelimData;
			String channelID_MapMyTarget = channelID_Map + ": "
					+ "coupon alerts";
			String channelID_MapMyTargetDetails = channelID_MapMyTarget + ": "
					+ "mobile sign-up";
			String actionName_couponSignup = channelID_MapMyTargetDetails;
			// The sign-up page event is sent before the sign-up is submitted, so it is recorded
			// whatever the reply.
			submitAnalyticsRequest(actionName_couponSignup, channelID_Map,
					"event4",
					pageName_prelimData, null,
					pageName_CouponSignup, channelID_MapMyTarget,
					actionName_couponSignup, actionName_couponSignup, null, null);

			// Blocks this background thread until the manager returns; the map it returns is what
			// onPostExecute inspects.
			data = CouponSignUpManager.submitCouponSignup(ageCheck,
					mobileNumber, delTime, timePeriod, tmeZone);

			return null;
		}
	}
}
