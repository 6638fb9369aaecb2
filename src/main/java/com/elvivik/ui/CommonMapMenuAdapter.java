package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.zxing.client.android.CaptureActivity;
import com.omniture.AppMeasurement;
import com.elvivik.data.FindStoreData;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base for map screens that share the header, tab buttons and options menu; most work goes to the
 * helper built in onCreate, so the delegating methods assume onCreate has run.
 */
public class CommonMapMenuAdapter extends MapActivity {

	protected ImageView button_header_cart;
	protected Button button_nav_featured;
	protected Button button_nav_products;
	protected Button button_nav_stores;
	protected TextView header_title;
	protected ImageButton barcodeIcon;
	protected Button searchText;
	public DataHelper dh;

	/*
	 * Tab indices used by setSelectedTab.
	 */
	public final int FEATURED_TAB = 0;
	public final int PRODUCTS_TAB = 1;
	public final int STORES_TAB = 2;

	protected int _focusedItemId;
	/**
	 * Static, so one dialog reference is shared by every instance of this class and its
	 * subclasses.
	 */
	public static ProgressDialog myProgressDialog = null;

	private TargetActivityHelper _target_activity_helper;
	private String zipCodefromGps = null;

	// Boolean value to find out if keybord is on/off
	public boolean keyboardDismissed = true;

	ArrayList<String> dBaarrayList = new ArrayList<String>();

	// ArrayList to save the geo coordinates in an arraylist.
	ArrayList<String> geoCoordinates = new ArrayList<String>();

	// An empty List
	ArrayList<String> emptyList = new ArrayList<String>();

	private String _currentLocationZipcode;
	// ArrayList to contain latitude and longitude to identify current location
	private ArrayList<String> myLocationCoordinates = new ArrayList<String>();

	private AppMeasurement omniTracker;

	private boolean _tabDisplayStatus = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_target_activity_helper = new TargetActivityHelper(this);
	}

	/******************************* Lifecycle methods starts *********************************/

	@Override
	protected void onResume() {
		super.onResume();
		TargetApplication myapp = (TargetApplication) getApplication();
		// Started here and suspended in onPause, so the two calls must stay paired.
		myapp.startLocationManager();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TargetApplication myapp = (TargetApplication) getApplication();
		myapp.suspendLocationManager();
	}

	/********************************* Lifecycle methods ends *********************************/

	/**
	 * This method will be invoked to create menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/********************************* Protected Methods start *********************************/

	/**
	 * Checks if the store is set.
	 * 
	 * @return boolean if store is set, false otherwise.
	 */
	protected boolean isStoreSet() {
		return _target_activity_helper.isStoreSet();
	}

	/**
	 * calls show stores menu option
	 */
	protected void callShowStores() {
		_target_activity_helper.callShowStores();
	}

	/**
	 * calls set store menu option
	 */
	protected void callSetStore() {
		_target_activity_helper.callSetStore();
	}

	/**
	 * Sets the focused item id from child class
	 * 
	 * @param focussedItemId Focused item id {featured, products, stores}
	 */
	protected void setFocussedItemId(int focussedItemId) {
		// The local field and the helper's copy are kept equal only through this setter.
		_focusedItemId = focussedItemId;
		_target_activity_helper.setFocussedItemId(_focusedItemId);
	}

	/*********************************************************************************************
	 * Methods to be called from respective child classes to load tabs
	 ********************************************************************************************/

	/**
	 * Loads the Store menu
	 */
	protected void showMyStore() {
		_target_activity_helper.showMyStore();
	}

	/**
	 * Loads the My Target menu
	 */
	protected void showMyTarget() {
		_target_activity_helper.showMyTarget();
	}

	/**
	 * Loads the My Account web page
	 */
	protected void showMyAccount() {
		_target_activity_helper.showMyAccount();
	}

	/**
	 * Loads the Coupon Alerts
	 */
	protected void showCouponAlerts() {
		_target_activity_helper.showCouponAlerts();
	}

	/**
	 * Loads the Weekly Ad screen
	 */
	protected void showWeeklyAd() {
		// Uses the local weekly-ad launch, which reads the stored store zip, instead of the
		// helper.
		launchWeeklyAd();
	}

	/**
	 * Loads the Contact us screen
	 */
	protected void showContactUs() {
		_target_activity_helper.showContactUs();
	}

	/**
	 * Loads the Terms and Conditions screen
	 * 
	 * @param skipInterstitial passed on to the activity helper
	 */
	protected void showTermsAndConditions(boolean skipInterstitial) {
		_target_activity_helper.showTermsAndConditions(skipInterstitial);
	}

	/*********************************************************************************************
	 * Methods to be called from respective child classes to load tabs
	 ********************************************************************************************/

	/**
	 * Opens the given URI through the activity helper.
	 * 
	 * @param uriToOpen URI to open
	 * @param title Title text
	 * @param promptMsg Prompt message
	 * @param btnMsg Button text
	 * @param errorMsg Error message
	 */
	protected void openUri(Uri uriToOpen, String title,
			String promptMsg, String btnMsg, String errorMsg) {
		_target_activity_helper.openUri(uriToOpen, title, promptMsg,
				btnMsg, errorMsg);
	}

	/**
	 * Sets the selected tab based on which tab user has clicked. This should be
	 * called from all other child activities who has implemented CommonMenuAdapter
	 * 
	 * @param index of the tab which is to be set.
	 */
	public void setSelectedTab(int index) {
		// An index from 0 to 2 selects exactly one tab; any other index deselects all three.
		_target_activity_helper.setTabSelected(
				(Button) findViewById(R.id.btn_nav_featured), index == FEATURED_TAB);
		_target_activity_helper.setTabSelected(
				(Button) findViewById(R.id.btn_nav_products), index == PRODUCTS_TAB);
		_target_activity_helper.setTabSelected(
				(Button) findViewById(R.id.btn_nav_stores), index == STORES_TAB);
	}

	/*********************************** Protected Methods end *********************************/

	/**
	 * To notify menu option selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		// The menu id is stored before dispatch and later sent as "focusitemid", so unhandled ids
		// still overwrite it; the helper's copy is not updated here.
		_focusedItemId = item.getItemId();
		switch (item.getItemId()) {
		case R.id.menu_weekly_ad:
			launchWeeklyAd();
			retValue = true;
			break;
		case R.id.menu_my_store:
			// The my-store menu entry opens My Target.
			showMyTarget();
			retValue = true;
			break;
		case R.id.menu_contact_us:
			showContactUs();
			retValue = true;
			break;
		case R.id.menu_terms:
			showTermsAndConditions(false);
			retValue = true;
			break;
		}
		// Unknown ids return false without calling super.
		return retValue;
	}

	/******************************* worflows methods starts **********************************/

	/**
	 * Gets the current location.
	 * 
	 * @return current zipcode, null if current location is not able to find.
	 */
	protected String getCurrentLocation() {
		String zipCode = null;
		TargetApplication myapp = (TargetApplication) getApplication();
		Location location = myapp.getCurrentLocation();
		if (location == null) {
			zipCode = null;
		}
		else {
			// With a location this returns the last non-blank zip seen, or null if none was ever
			// found.
			updateWithNewLocation(location);
			zipCode = _currentLocationZipcode;
		}
		return zipCode;
	}

	/**
	 * Updates the locations
	 * 
	 * @param location to be updated
	 * @return true if it updated with new location, false otherwise.
	 */
	private boolean updateWithNewLocation(Location location) {
		// Each call appends two strings, latitude then longitude, so two calls leave [lat1, lng1,
		// lat2, lng2]; a blank or null zip keeps the previous _currentLocationZipcode.
		boolean gotNewLocation = false;
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			if (null != geoCoordinates) {
				geoCoordinates.add(Double.toString(lat));
				geoCoordinates.add(Double.toString(lng));
			}
			TargetApplication myapp = (TargetApplication) getApplication();
			String curZipCode = myapp.getCurrentZipCode();
			if (curZipCode != null && curZipCode.trim().length() > 0) {
				_currentLocationZipcode = curZipCode;
				gotNewLocation = true;
			}
		}

		return gotNewLocation;
	}

	/******************************* worflows methods ends **********************************/

	/**
	 * alert box
	 */

	public void alertbox(String title, String mymessage) {
		// OK finishes the activity; because the dialog is cancelable, back dismisses it without
		// finishing.
		new AlertDialog.Builder(this)
				.setMessage(mymessage)
				.setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								return;
							}
						}).show();
	}

	protected void alertboxOK(String title, String mymessage) {
		// Not cancelable, so OK is the only way out; it forces the soft keyboard visible and
		// clears keyboardDismissed until hideSoftKeypad sets it again.
		new AlertDialog.Builder(this)
				.setMessage(mymessage)
				.setTitle(title)
				.setCancelable(false)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								getWindow().setSoftInputMode(
										WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								keyboardDismissed = false;
							}
						}).show();
	}

	/**
	 * Launch weekly ad.
	 */
	private void launchWeeklyAd() {
		String zipcode = null;
		try {
			// The helper is closed in finally even when the read throws; a failed read leaves
			// zipcode null and leads to the set-store alert.
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
			FindStoreData storeData = dh.selectAllSetStoreData();
			if (storeData != null && null != storeData.getZipcode()) {
				zipcode = storeData.getZipcode();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (null != dh) {
				dh.closeDB();
			}
		}
		// A null, empty or whitespace-only zip counts as no store set.
		if ((zipcode != null && !zipcode.trim().equals(""))) {
			Intent intent = new Intent(this, TargetProducts.class);
			Bundle b = new Bundle();
			b.putBoolean("weeklyad", true);
			b.putString("keyweeklyad", zipcode);
			b.putInt("focusitemid", _focusedItemId);
			intent.putExtras(b);
			// CLEAR_TOP brings back an existing TargetProducts in the task and drops the
			// activities above it instead of stacking another.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 0);
		}
		else {
			setStoreAlert();
		}
	}

	/**
	 * Displays an alert, which asks user to set store.
	 */
	private void setStoreAlert() {
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(
				R.layout.layout_weeklyad_dialog_setstore, null);
		// "Set Store" opens TargetStores with "isweeklyad" set; Cancel only dismisses.
		new AlertDialog.Builder(this)
				.setCancelable(true)
				.setView(view)
				.setNegativeButton("Set Store",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Bundle b = new Bundle();
								b.putBoolean("isweeklyad", true);
								Intent intent = new Intent(
										CommonMapMenuAdapter.this,
										TargetStores.class);
								intent.putExtras(b);
								startActivityForResult(intent, 0);
								return;
							}
						})
				.setNeutralButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	public void clickNativeFeature(String nativeFeatureName) {

		// Names match ignoring case; "FindStore" and unknown names do nothing, and a null name
		// throws.
		if (nativeFeatureName.equalsIgnoreCase("WeeklyAd")) {
			launchWeeklyAd();
		}
		else if (nativeFeatureName.equalsIgnoreCase("FindStore")) {
			// Nothing to launch for FindStore
		}
		else if (nativeFeatureName.equalsIgnoreCase("Shop")) {
			Intent browseintent = new Intent(this, TargetProducts.class);
			Bundle b = new Bundle();
			b.putInt("focusitemid", _focusedItemId);
			browseintent.putExtras(b);
			browseintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(browseintent);
		}
		else if (nativeFeatureName.equalsIgnoreCase("ScanBarcode")) {
			Intent intent = new Intent(this, CaptureActivity.class);
			Bundle b = new Bundle();
			b.putInt("focusitemid", _focusedItemId);
			intent.putExtras(b);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (nativeFeatureName.equalsIgnoreCase("Feedback")) {
			Intent intent = new Intent(this, ContactUs.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * On click of campaign ad this method will be triggered which goes to webview to display the campaign ad.
	 * 
	 * @param campaignAd
	 *            A string which contains url.
	 */
	public void onClickWebURL(String campaignAd) {
		// The string is forwarded unchanged as "campaignweburl".
		Bundle b = new Bundle();
		b.putBoolean("campaign", true);
		b.putString("campaignweburl", campaignAd);
		Intent intent = new Intent(this, TargetWebView.class);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	/**
	 * Same behaviour as alertbox: OK finishes this activity, back only dismisses.
	 */
	public void alertboxOKBack(String title, String mymessage) {
		new AlertDialog.Builder(this)
				.setMessage(mymessage)
				.setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								return;
							}
						}).show();
	}

	/**
	 * This method will call the getCurrentZipCode and sets the zipCodefromGps
	 */
	public String getZipCodeOfLocation() {
		// With no location this returns ""; with a location but a blank zip it returns the earlier
		// value, which is null before the first non-blank zip.
		TargetApplication myapp = (TargetApplication) getApplication();
		Location location = myapp.getCurrentLocation();
		if (location != null) {

			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// Appends latitude then longitude on every call that has a location.
			myLocationCoordinates.add(Double.toString(lat));
			myLocationCoordinates.add(Double.toString(lng));

			String curZipCode = myapp.getCurrentZipCode();

			if ((curZipCode != null) && (curZipCode.trim().length() > 0)) {
				zipCodefromGps = curZipCode;
			}
		}
		else {
			zipCodefromGps = "";
		}

		return zipCodefromGps;
	}

	/**
	 * Child activities should override this method to implement selection of item
	 * in their list
	 * 
	 * @param l List user clicked upon
	 * @param v View of the item
	 * @param position Position of the item selected by the user
	 * @param id Id of the item selected by user
	 */

	protected void onListItemClick(ListView l, View v, int position, long id) {

	}

	/**
	 * Submits an analytics request through the activity helper.
	 * 
	 * @param pageName Page name
	 * @param channel Channel name
	 * @param events Event
	 * @param pageType Page type
	 * @param products Product type
	 * @param globalPage Global page name
	 * @param level2 Level 2 property value
	 * @param level3 Level 3 property value
	 * @param level4 Level 4 property value
	 * @param evars Contains evar variables used for omniture logging
	 * @param props Contains props variables used for omniture logging
	 */

	protected void submitAnalyticsRequest(String pageName,
			String channel, String events, String pageType, String products,
			String globalPage, String level2, String level3,
			String level4, HashMap<String, String> evars,
			HashMap<String, String> props) {

		_target_activity_helper.submitAnalyticsRequest(pageName, channel,
				events, pageType, products, globalPage, level2, level3,
				level4, evars, props);

	}

	/**
	 * Required by MapActivity; false reports that no route is displayed.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Handle key downs and check for an extended search
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first search key press opens search; repeats and other keys go to super.
		boolean returnValue = false;
		if ((keyCode == KeyEvent.KEYCODE_SEARCH) &&
				(event.getRepeatCount() == 0)) {
			// Only react to the first press of the search key
			onSearchRequested();
			returnValue = true;
		}
		else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return (returnValue);
	}

	/**
	 * Set up the header layout in this activity.
	 */
	public void setupHeader(String headerText) {
		setHeaderTitle(headerText);
		button_header_cart = (ImageView) findViewById(R.id.cart_button);
		// The default "0" is not "true", and new Boolean(String) is true only for "true" in any
		// case, so "TRUE" shows the cart while "0", "1" or an empty value hide it.
		String statusstr = (String) TargetUtils.getConfigurationValue("ADDTOCART_ACTIVESTATUS", "0");
		boolean status = new Boolean(statusstr);
		if (status) {
			button_header_cart.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideSoftKeypad(button_header_cart.getWindowToken());
					Intent intent = new Intent(CommonMapMenuAdapter.this, TargetWebView.class);
					Bundle b = new Bundle();
					b.putBoolean("viewcart", true);
					b.putString("header_title", "shopping cart");
					intent.putExtras(b);
					startActivityForResult(intent, 0);
				}
			});
		}
		else {
			button_header_cart.setVisibility(View.GONE);
		}
		// Nothing in this class sets _tabDisplayStatus to false, so the tab buttons are always
		// wired here.
		if (_tabDisplayStatus) {
			button_nav_featured = (Button) findViewById(R.id.btn_nav_featured);
			button_nav_featured.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideSoftKeypad(button_nav_featured.getWindowToken());
					showFeaturedTab(v);
				}
			});

			button_nav_products = (Button) findViewById(R.id.btn_nav_products);
			button_nav_products.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideSoftKeypad(button_nav_products.getWindowToken());
					showProductsTab(v);
				}
			});

			button_nav_stores = (Button) findViewById(R.id.btn_nav_stores);
			button_nav_stores.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideSoftKeypad(button_nav_stores.getWindowToken());
					showStoresTab(v);
				}
			});
		}

	}

	public void setHeaderTitle(String title) {
		// The header view is looked up once and cached; a layout without it is skipped silently.
		if (this.header_title == null) {
			this.header_title = (TextView) findViewById(R.id.header_text);
		}
		if (this.header_title != null) {
			// A null title is shown as empty text.
			String headerText = (title == null) ? "" : title;
			this.header_title.setText(headerText);
		}
	}

	/**
	 * Show the Featured Products tab from any of the tabbed activities.
	 * 
	 * @param view The View from the activity
	 */
	public void showFeaturedTab(View view) {
		if (button_nav_featured != null) {
			button_nav_featured.requestFocus();
			button_nav_featured.requestFocusFromTouch();
		}
		loadHomeScreen();
	}

	/**
	 * Show the products search tab from any of the tabbed activities.
	 * 
	 * @param view The View from the activity
	 */
	public void showProductsTab(View view) {
		if (button_nav_products != null) {
			button_nav_products.requestFocus();
			button_nav_products.requestFocusFromTouch();
		}
		Bundle b = new Bundle();
		b.putInt("focusitemid", _focusedItemId);
		Intent browseintent = new Intent(this, TargetProducts.class);
		// Same CLEAR_TOP reuse as the weekly ad launch, carrying the current focus id.
		browseintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		browseintent.putExtras(b);
		startActivityForResult(browseintent, 0);
	}

	/**
	 * Show the Stores tab from any of the tabbed activities.
	 * 
	 * @param view The View from the activity
	 */
	public void showStoresTab(View view) {
		if (button_nav_stores != null) {
			button_nav_stores.requestFocus();
			button_nav_stores.requestFocusFromTouch();
		}
		callShowStores();
	}

	/**
	 * Launch Home screen activity from anywhere
	 */
	protected void loadHomeScreen() {
		Intent intent = new Intent(this, Home.class);
		Bundle b = new Bundle();
		// Flags are set on the intent before the extras; "featuretab" and the focus id travel in
		// the bundle.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		b.putBoolean("featuretab", true);
		b.putInt("focusitemid", _focusedItemId);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	public void hideSoftKeypad(IBinder windowToken) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hide the keyboard unconditionally; keyboardDismissed becomes true even if no
		// keyboard was showing.
		inputManager.hideSoftInputFromWindow(windowToken, 0);
		keyboardDismissed = true;
	}

}
