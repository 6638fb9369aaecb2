/*
 * Runs the store finder screen. It searches for stores near the device, near a typed zip code or
 * city, or around the map centre, and shows them on a map or in a list. It opens one store's
 * details and shares them by email or text message; in FIATs mode (the isfiats extra) each store
 * also shows one item's availability. Every request fills the shared _url from a configured
 * template and starts an AsyncDataLoader, and onDataReceived reads the answer by the boolean flags
 * set just before the request. A ViewFlipper holds the results (child 0), the details (child 1)
 * and the text form (child 2).
 */
package com.elvivik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.elvivik.contacts.ContactManager;
import com.elvivik.data.FIATsAvailabilityData;
import com.elvivik.data.FIATsStoreData;
import com.elvivik.data.FindStoreData;
import com.elvivik.data.GeocodeAddressData;
import com.elvivik.data.StoreConceptsData;
import com.elvivik.data.ValidateData;
import com.elvivik.handler.FIATsAvailabilityHandler;
import com.elvivik.handler.FIATsListingHandler;
import com.elvivik.handler.FIATsStoreInfoHandler;
import com.elvivik.handler.FindStoreHandler;
import com.elvivik.handler.GeocodeAddressHandler;
import com.elvivik.handler.TextDetailsResponseHandler;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncHttpConnectionHandler;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One onClick serves every button and share row, telling them apart by comparing the clicked view
 * with the fields. The same object is the loader callback for every request it starts, and the
 * item-click listener of the results list.
 */
public class TargetStores extends CommonMapMenuAdapter implements OnClickListener, DataLoaderCallback, OnItemClickListener {

	/* ******************************* Variables Begin ******************************* */
	private static final String	THIS_CLASS						= "TargetStores";
	/**
	 * The three search types choose the analytics event that submitStoreFinderAnalytics adds for a
	 * search that is not a result: event79, event43 and event77 in this order.
	 */
	private static final int	SEARCH_TYPE_CURRENT_LOCATION	= 1;
	private static final int	SEARCH_TYPE_SEARCH_STRING		= 2;
	private static final int	SEARCH_TYPE_MAP_LOCATION		= 3;
	/**
	 * Request code matched in onActivityResult to read a picked contact's phone numbers; results
	 * started with request code 0 match no case there.
	 */
	private static final int	CONTACT_PICKER_RESULT			= 99;
	protected ImageView			_mapRefreshBtn;
	protected EditText			_searchStoresET;
	protected MapView			_targetStoresMapView			= null;
	private ListView			_storesListView					= null;
	private Button				_currentLocationBtn;
	private ImageButton			_toggleViewBtn;
	private StoreListAdapter	_listAdapter					= null;
	private MapLocationOverlay	_overlay;
	/**
	 * Lazily built by getMapLocations from _storesList. It is set to null whenever the list
	 * changes or the overlays are cleared, so the next call rebuilds it.
	 */
	private ArrayList<TargetMapLocation>	_targetStoreLocations	= null;
	private ProgressDialog				myProgressDialog		= null;
	/**
	 * Holds only the loader of the latest request; each request replaces it, and onDestroy
	 * detaches the callback of this one.
	 */
	private AsyncDataLoader				dataLoader				= null;
	/**
	 * Availability word and aisle text shown on the details screen, taken from the intent extras
	 * or from the last availability response.
	 */
	private String				_fiatsAvailabilityStoreLocation	= null;
	private String				_fiatsAvailabilityAisleLocation	= null;
	private String				_asin							= null;
	private String				_tcin							= null;
	private String				_catalogNumber					= null;
	private String				_productName					= null;
	/**
	 * These flags route the next onDataReceived call. Each is set just before its request and
	 * cleared when its response is taken; the first true flag wins, in the order geocode, text
	 * message, store info, availability, with store list as the fallback.
	 */
	private boolean				_isGeocodeRetrieval				= false;
	private boolean				_isSendTextMessage				= false;
	private boolean				_isStoreInfoRetrieval			= false;
	private boolean				_isStoreItemAvailabilityInfoRetrieval = false;
	private String				_contactNumber;
	private String				_textmessage;
	private String				_classId;
	private String				_itemId;
	private String				_deptId;
	/**
	 * Tracks which results view is showing, so onClick can toggle it and onDataReceived can show
	 * new results in the same view.
	 */
	private boolean	_isMapView	= false;
	private boolean	_isListView	= false;
	private EditText _contactNumberEt;
	private Button	_sendTextMessageBtn;
	private TextView				_termsBtn;
	private ViewFlipper				_storesFlipper;
	private Button	_setStoreBtn;
	private Button	_getDirectionsBtn;
	private Button	_shareInfoBtn;
	private RelativeLayout _shareEmailView;
	private RelativeLayout _shareTextView;
	private TextView _shareEmailtv;
	private TextView _shareTexttv;
	private Animation slideLeftIn;
	private	Animation slideLeftOut;
	private	Animation slideRightIn;
	private	Animation slideRightOut;
	private LinearLayout					_fiatHeaderView;
	/**
	 * FIATs mode switches the search URLs, the result parser, the list row layout and the
	 * analytics page names.
	 */
	protected boolean						_isFiats					= false;
	/**
	 * Both come from the intent extras when the searchbyfilter flag is set; filter is appended to
	 * store-search URLs, and action is passed to the map overlay and checked on list clicks.
	 */
	private String filter = "";
	private String action = "";
	/**
	 * True when the details screen was opened straight from the intent; the back key then leaves
	 * the activity instead of flipping back to a result list that was never loaded.
	 */
	private boolean	_setStoreDetails	= false;
	/**
	 * Current search results, replaced by each store-list response. The list adapter,
	 * getMapLocations, the D-pad handling and the availability code all read from it.
	 */
	ArrayList<FindStoreData> _storesList	= null;
	/**
	 * Count of map locations, set by getMapLocations; it bounds the D-pad index in onKeyDown.
	 */
	public int _storesCount;
	private AlertDialog					_shareDialog;
	private FindStoreData					_storeData	= null;
	protected String						_setStoreName;
	private String							_setStoreZipcode;
	private TextView						_fiatProductNameView;
	private String							_fiatProductName;
	/**
	 * Position of the store last picked in the list; the availability response and the retry read
	 * _storesList at this index.
	 */
	private int								_currentStoreIndex;
	/**
	 * When set, the screen starts in list mode, and setting a store then opens the product screen
	 * with the store's zip code.
	 */
	private boolean							_isWeeklyAd;
	/**
	 * Set after a store is set from the details screen, so going back to the results redraws them
	 * with the new set store marked.
	 */
	private boolean							_storeJustSet;
	/**
	 * Shared request URL, overwritten by every request builder; the retry dialog re-sends whatever
	 * it holds at that moment.
	 */
	private String 							_url;
	/**
	 * True after a map refresh search, so showMapView keeps the user's zoom instead of resetting
	 * it to 11.
	 */
	private boolean							_isRefresh;
	/**
	 * Search text reported with the results analytics: the typed text, or the words
	 * CurrentLocation or MapLocation.
	 */
	private String							_findStoreSearchString		= "";
	MyLocationOverlay						_myLocation					= null;
	/**
	 * Index of the store highlighted by D-pad keys on the map; -1 means none is highlighted.
	 */
	int										_dpadIndex					= -1;
	/**
	 * City, state and zip of the last FIATs search, kept for the FIATs results analytics.
	 */
	private String							_fiatsSearchCity			= "";
	private String							_fiatsSearchState			= "";
	private String							_fiatsSearchZip				= "";
	/* ******************************* Variables End ******************************* */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras choose a start mode in a fixed order: filtered search, set store details,
		// FIATs, QR-code store list, then the default location search. A bundle with several flags
		// is handled only by the first that matches.
		super.onCreate(savedInstanceState);

		// Must run before anything else here, since every branch below uses views that initLayout
		// looks up.
		initLayout();

		setupHeader("stores");
		button_nav_stores.requestFocus();
		button_nav_stores.requestFocusFromTouch();

		// With no extras at all, the final else runs a current-location search.
		Bundle b = getIntent().getExtras();
		if (b != null && b.getBoolean("searchbyfilter")) {
			filter = b.getString("filter");
			action = b.getString("action");
			// Filtered searches always start from the current location; the filter is appended to
			// the store URL there.
			checkCurrentLocation();
		} else if (b != null && b.getBoolean("storeisset")) {
			_setStoreDetails = true;

			// The bundle flag claims a store is set. getSetStore returns null when none is stored,
			// and showStoreDetailsView reads the store name without a null check.
			FindStoreData storeData = getSetStore();
			showStoreDetailsView(storeData);
		} else if (b != null && b.getBoolean("isfiats")) {
			FindStoreData storeData = getSetStore();
			_isFiats = true;

			// The product name is kept twice: _fiatProductName feeds the list header and details
			// screen, and _productName the text message and share title.
			_fiatProductName = b.getString("productname");
			_fiatsAvailabilityStoreLocation = b.getString("availability");
			_fiatsAvailabilityAisleLocation = b.getString("aisle");
			_asin = b.getString("asin");
			_tcin = b.getString("tcin");
			_catalogNumber = b.getString("catalogNumber");
			_productName = b.getString("productname");

			// A FIATs search needs the item's dpci split into its three ids. For example,
			// "12-345-6789" has its first dash at index 2 and its last dash at index 6, giving
			// dept "12", class "345" and item "6789". The value must hold two dashes, or the
			// middle substring cannot be taken.
			if (b.getBoolean("findastore")) {
				String dpci = (String)b.getCharSequence("dpci");
				int deptIndex = dpci.indexOf('-');
				_deptId = dpci.substring(0, deptIndex);
				int classIndex = dpci.lastIndexOf('-');
				_classId = dpci.substring(deptIndex + 1, classIndex);
				_itemId = dpci.substring(classIndex + 1);
				checkCurrentLocation();
			} else {
				// Without findastore the item's stock at the set store is shown straight away,
				// using the availability and aisle extras read above.
				_setStoreDetails = true;
				showStoreDetailsView(storeData);
			}
		} else if(b != null && b.getBoolean("qrcode_stores")){
			// The QR-code mode gets a ready URL, so no location or template is used; the response
			// is parsed by the store or FIATs handler as for any search.
			_url = b.getString("qrcodeurl");
			getStoresData();
		} else {
			// The weekly-ad mode works in list view with the map hidden, so the results go to
			// showStoresListView.
			if (b != null && b.getBoolean("isweeklyad")) {
				_isWeeklyAd = true;
				_isListView = true;
				_targetStoresMapView.setVisibility(View.GONE);
			}
			checkCurrentLocation();
		}
	}

	/**
	 * The location overlay only tracks the device while the screen is visible; onPause turns
	 * tracking off again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		_myLocation.enableMyLocation();
	}

	@Override
	public void onPause() {
		super.onPause();
		_myLocation.disableMyLocation();
	}

	/**
	 * A request still under way goes on, but its answer no longer comes to this dead screen.
	 */
	@Override
	protected void onDestroy() {
		// Leaving the progress dialog up would keep it attached to the window of a finished
		// activity.
		super.onDestroy();
		if (dataLoader != null) dataLoader.setCallback(null);
		if (myProgressDialog != null && myProgressDialog.isShowing()) myProgressDialog.dismiss();
	}

	/* ******************************* inflate the layout and other initialization Begin ******************************* */
	private void initLayout() {
		// shows the stores home screen option
		setContentView(R.layout.main_stores);
		// Child 0 of this flipper is the results area, child 1 the store details and child 2 the
		// text-message form.
		_storesFlipper = (ViewFlipper)findViewById(R.id.stores_flipper);

		_searchStoresET = (EditText)findViewById(R.id.search_stores);
		// A tap on the field means the keyboard is showing again, so the next Enter key starts a
		// search.
		_searchStoresET.setOnClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					keyboardDismissed = false;
				}
			});
		// keyboardDismissed lets one Enter key press search and the next merely reopen the typing
		// state.
		_searchStoresET.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// GO always searches; Enter searches only while the keyboard is up. The keyboard
				// is hidden first, and _isRefresh is cleared so the new results reset the map
				// zoom.
				if (actionId == EditorInfo.IME_ACTION_GO || (!keyboardDismissed && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					System.out.println("here.");
					// hide virtual keyboard
					InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(_searchStoresET.getWindowToken(), 0);
					keyboardDismissed = true;
					_isRefresh = false;
					searchStores();
					handled = true;
				} else if (actionId == EditorInfo.IME_ACTION_GO || (keyboardDismissed && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					keyboardDismissed = false;
					handled = true;
				}
				return handled;
			}
		});

		// When the field gets focus after the keyboard was dismissed, the soft keyboard is toggled
		// back open and the flag cleared, so Enter searches again.
		_searchStoresET.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				System.out.println("SampleApp onFocusChanged() - view=" + hasFocus);
				if (hasFocus && keyboardDismissed) {
					// activate the soft keyboard
					InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(0, 0);
					keyboardDismissed = false;
				}
			}
		});

		// The button repeats the current-location search through the shared onClick.
		_currentLocationBtn = (Button)findViewById(R.id.current_location);
		_currentLocationBtn.setOnClickListener(this);

		_toggleViewBtn = (ImageButton)findViewById(R.id.toggle_view);

		// Zoom 5 gives a wide first view; showMapView zooms to 11 once results arrive.
		_targetStoresMapView = (MapView)findViewById(R.id.mapview);
		_targetStoresMapView.setBuiltInZoomControls(true);
		_targetStoresMapView.getController().setZoom(5);
		// The location overlay is the first overlay on the map, but clearStoreMapLocations later
		// removes every overlay, this one included.
		_myLocation = new MyLocationOverlay(this, _targetStoresMapView);
		_targetStoresMapView.getOverlays().add(_myLocation);
		_targetStoresMapView.postInvalidate();
		// D-pad up from the map or the list returns focus to the search field.
		_targetStoresMapView.setNextFocusUpId(R.id.search_stores);

		_storesListView = (ListView)findViewById(R.id.stores_list);
		_storesListView.setOnItemClickListener(this);
		_storesListView.setNextFocusUpId(R.id.search_stores);

		_mapRefreshBtn = (ImageView)findViewById(R.id.stores_map_refresh);
		_mapRefreshBtn.setOnClickListener(this);

		// The returned store is not needed here; the call is made because it loads _setStoreName,
		// which the list and details use to mark the set store.
		getSetStore();
		// The left pair animates forward moves (results to details to text form), the right pair
		// the back-key moves.
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		// The first search starts with a fresh zoom; only a map refresh sets this flag to true.
		_isRefresh = false;
	}

	/**
	 * The views are looked up and wired only on the first call, guarded by _contactNumberEt being
	 * null. The number field is cleared on every call, so each share starts empty.
	 */
	private void initTextMessageView() {

		if (_contactNumberEt == null) {
			TextView infoView = (TextView)findViewById(R.id.text_label);
			infoView.setText(getResources().getString(R.string.info_text_details_product));

			_contactNumberEt = (EditText)findViewById(R.id.text_phone);
			_contactNumberEt.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Tapping the number field sets keyboardDismissed to true, the opposite of
						// the search field's handler, so a later hardware Enter here does not
						// send.
						keyboardDismissed = true;
					}
				});

			// to listen for Go button click of the keyboard
			_contactNumberEt.setOnEditorActionListener(new OnEditorActionListener() {

					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Returning false leaves the key to the editor's default handling even
						// after the message was sent.
						if (actionId == EditorInfo.IME_ACTION_GO || (!keyboardDismissed && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							createTextMessageToSend();
						}
						return false;
					}
				});

			_sendTextMessageBtn = (Button)findViewById(R.id.btn_go);
			_sendTextMessageBtn.setOnClickListener(this);

			_termsBtn = (TextView)findViewById(R.id.btn_terms);
			// The terms label is set in code, not taken from a resource.
			_termsBtn.setText("view terms & conditions");
			_termsBtn.setOnClickListener(this);
		}

		_contactNumberEt.setText("");
	}
	/* ******************************* inflate the layout and other initialization End ******************************* */

	/* ******************************* Text detail screen functions Begin ******************************* */
	private void createTextMessageToSend() {
		// The keyboard is hidden before validation, so the error alert or the progress dialog is
		// not covered by it.
		keyboardDismissed = true;
		InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_contactNumberEt.getWindowToken(), 0);

		String phNumber = _contactNumberEt.getText().toString();
		// An empty field shows an alert and sends nothing.
		if (phNumber == null || phNumber.equals("")) {
			alertboxOK(null, getResources().getString(R.string.error_no_phno_entered));
		} else {
			// The number sent is the result of formatOnlyNumeric, not the raw text.
			_contactNumber = ValidateData.formatOnlyNumeric(phNumber);
			System.out.println("_contactNumber :: " + _contactNumber);

			// line breaks are sent URI encoded (%0D%0A)
			StringBuffer sb = new StringBuffer();
			// Each line ends in the encoded CR LF marker. sendTextMessage then passes the whole
			// text through URLEncoder.encode, which turns each % into %25, so in the URL each
			// marker reads %250D%250A.
			sb.append("Store Details").append("%0D%0A");
			sb.append("").append(_storeData.getStoreName()).append("%0D%0A");
			sb.append("").append(_storeData.getPhoneNumber()).append("%0D%0A");
			sb.append("").append(_storeData.getStreetName()).append("%0D%0A");
			sb.append("").append(_storeData.getCityName() + ", " + _storeData.getStateName()).append("%0D%0A");
			sb.append("").append(_storeData.getZipcode()).append("%0D%0A");

			// In FIATs mode the product name and a product link built from the ASIN are added, but
			// only when an ASIN came in the extras.
			if (_isFiats && _asin != null) {
				sb.append(_productName).append("%0D%0A");
				sb.append("http://shop.example/d?a=" + _asin).append("%0D%0A");
			}

			// The text is kept in a field so that a retry of sendTextMessage sends the same
			// message.
			_textmessage = sb.toString();
			System.out.println("_textmessage :: " + _textmessage);
			sendTextMessage();
		}
	}
	
	/* ******************************* Text detail screen functions End ******************************* */

	/**
	 * Gets set store data
	 * 
	 * @return the set store, or null if none is set
	 */
	private FindStoreData getSetStore() {
		// A new helper is opened for each call and closed in finally.
		DataHelper dh = null;

		FindStoreData storeData = null;
		try {
			// DATA_TYPE_SETSTORE selects the set-store table, the same one setTheStore clears with
			// deleteAll(DATA_TYPE_SETSTORE).
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
			storeData = dh.selectAllSetStoreData();
			// _setStoreName is updated only when a store is found; when none is stored, the
			// earlier value stays.
			if (storeData != null) {
				_setStoreName = storeData.getStoreName();
				System.out.println("SET STORE : " + _setStoreName);
			}

		} catch (Exception e) {

		} finally {
			dh.closeDB();
		}

		// Any exception is swallowed, so a database failure reads the same as having no set store:
		// null is returned.
		return storeData;
	}
	
	/* ******************************* Gets stores data Begin ******************************* */
	/**
	 * Gets the current location of the user and searches stores around it. For FIATs without a current location the
	 * zip code of the set store is used.
	 */
	private void checkCurrentLocation() {
		// The location comes from the application object and may be null when no fix is known,
		// which leads to the else branch.
		TargetApplication myapp = (TargetApplication)getApplication();
		Location location = myapp.getCurrentLocation();
		System.out.println("location == > " + location);
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// The FIATs service searches by zip code, not coordinates, so the device's current zip
			// code is used even though a location is present.
			if (_isFiats) {
				String currentLocationZipcode = myapp.getCurrentZipCode();
				// Both configuration values must be present; if either is empty, nothing happens
				// at all, with no request, alert or dialog.
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_ZIPCODE", "");
				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
					_fiatsSearchCity = "";
					_fiatsSearchState = "";
					// The zip is stored for the results analytics before the request is built.
					_fiatsSearchZip = currentLocationZipcode;

					try {
						// The search analytics are sent before the request, so they are recorded
						// even if the URL cannot be built.
						submitStoreFinderAnalytics(true, SEARCH_TYPE_CURRENT_LOCATION, null, "current location", false, false);
						_url = envprod + service;
						// String.replace swaps every occurrence of each placeholder, and
						// placeholders missing from the template are skipped. A null zip code or
						// item id makes replace throw NullPointerException, which the catch below
						// turns into the no-store alert. The FIATs radius is fixed at 200 here.
						_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
						_url = _url.replace("{deptId}", _deptId);
						_url = _url.replace("{classId}", _classId);
						_url = _url.replace("{itemId}", _itemId);
						_url = _url.replace("{zipcode}", currentLocationZipcode);
						_url = _url.replace("{application}", "mobile");
						_url = _url.replace("{radius}", "200");
						getStoresData();
					} catch (Exception e) {
						alertboxOK(null, getResources().getString(R.string.error_notargetstore));
					}
				}
			} else {
				// The plain store search sends the raw coordinates; Double.toString writes, for
				// example, 44.97 as "44.97".
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDSTORE", "");
				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
					_url = envprod + service;
					_url = _url.replace("{lat}", Double.toString(lat));
					_url = _url.replace("{long}", Double.toString(lng));
					_url = _url.replace("{nostores}", String.valueOf(TargetUtils.numberOfStores));
					_url = _url.replace("{radius}", String.valueOf(TargetUtils.radiusOfSearch));

					// The filter is appended with "&", so the service template must already
					// contain a query part.
					if (filter != null && !filter.equals("")) {
						_url += "&filter=" + filter;
					}
					// Saved so the results analytics in onDataReceived report a current-location
					// search.
					_findStoreSearchString = "CurrentLocation";
					// The last argument only matters when isResult is true, so passing true here
					// changes nothing.
					submitStoreFinderAnalytics(false, SEARCH_TYPE_CURRENT_LOCATION, filter, "current location", false, true);
					getStoresData();
				}
			}
		} else {

			// Without a device location, FIATs mode falls back to the set store's zip code. With
			// no set store the zip stays null, replace throws, and the catch shows the no-store
			// alert.
			if (_isFiats) {
				String currentLocationZipcode = null;
				FindStoreData storeData = getSetStore();
				if (storeData != null) {
					currentLocationZipcode = storeData.getZipcode();
				}

				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_ZIPCODE", "");
				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
					_fiatsSearchCity = "";
					_fiatsSearchState = "";
					_fiatsSearchZip = currentLocationZipcode;

					try {
						submitStoreFinderAnalytics(true, SEARCH_TYPE_CURRENT_LOCATION, null, "current location", false, false);
						_url = envprod + service;
						_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
						_url = _url.replace("{deptId}", _deptId);
						_url = _url.replace("{classId}", _classId);
						_url = _url.replace("{itemId}", _itemId);
						_url = _url.replace("{zipcode}", currentLocationZipcode);
						_url = _url.replace("{application}", "mobile");
						_url = _url.replace("{radius}", "200");
						getStoresData();
					} catch (Exception e) {
						alertboxOK(null, getResources().getString(R.string.error_notargetstore));
					}
				}
			} else {
				// If we have trouble locating the current location or it fails, throw an error to user
				System.out.println("going to display alert");
				// The plain store search has no fallback: with no location known, it only alerts.
				alertboxOK(null, getResources().getString(R.string.error_notargetstore));
			}
		}
	}

	/**
	 * Searches stores by the zip code, city and state, or city entered in the search field.
	 */
	private void searchStores() {
		// The typed text is searched as it stands; only the city and state branches trim it and
		// encode spaces.
		String zipValue = _searchStoresET.getText().toString();

		// validateStoreFinder picks the branch: 1 zip code, 2 city and state, 3 city alone, 0
		// invalid. Any other value falls through all branches and does nothing.
		int checkInput = ValidateData.validateStoreFinder(zipValue);

		if (checkInput == 1) {
			// zip code
			if (_isFiats) {
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_ZIPCODE", "");

				_fiatsSearchCity = "";
				_fiatsSearchState = "";
				_fiatsSearchZip = zipValue;

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
					_url = envprod + service;
					_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
					_url = _url.replace("{deptId}", _deptId);
					_url = _url.replace("{classId}", _classId);
					_url = _url.replace("{itemId}", _itemId);
					_url = _url.replace("{zipcode}", zipValue);
					_url = _url.replace("{application}", "mobile");
					_url = _url.replace("{radius}", "200");

					submitStoreFinderAnalytics(true, SEARCH_TYPE_SEARCH_STRING, null, zipValue, false, false);
					getStoresData();
				}
			} else {
				// The zip code goes to the geocode service; its answer drives the second request.
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDZIPGEOCODE", "");

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {

					_url = envprod + service;
					_url = _url.replace("{zipcode}", zipValue);
					// The typed text is kept for the results analytics, since the geocode step
					// loses it.
					_findStoreSearchString = zipValue;
					
					submitStoreFinderAnalytics(false, SEARCH_TYPE_SEARCH_STRING, filter, zipValue, false, false);
					getGeocodeData();
				}
			}
		} else if (checkInput == 2) {
			// city and state separated by a comma
			int change = 0;
			String cityName = null;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < zipValue.length(); i++) {
				if (zipValue.charAt(i) == ',') {
					change = 1;
				}
				if (change == 0) {
					sb.append(zipValue.charAt(i));
				}
				if (change == 1) {
					// Only spaces are encoded as %20; other characters go into the URL as typed.
					cityName = sb.toString().trim().replace(" ", "%20");
					sb = new StringBuilder();
					change = 2;
				} else if (change == 2) {
					sb.append(zipValue.charAt(i));
				}
			}
			String stateName = sb.toString().trim().replace(" ", "%20");

			if (_isFiats) {
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_CITYSTATE", "");

				// The search parts are stored before the configuration check, so the results
				// analytics can read them.
				_fiatsSearchCity = cityName;
				_fiatsSearchState = stateName;
				_fiatsSearchZip = "";

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
					_url = envprod + service;
					_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
					_url = _url.replace("{deptId}", _deptId);
					_url = _url.replace("{classId}", _classId);
					_url = _url.replace("{itemId}", _itemId);
					_url = _url.replace("{city}", cityName);
					_url = _url.replace("{state}", stateName);
					_url = _url.replace("{application}", "mobile");
					_url = _url.replace("{radius}", "200");

					submitStoreFinderAnalytics(true, SEARCH_TYPE_SEARCH_STRING, null, zipValue, false, false);
					getStoresData();
				}
			} else {
				// Like the zip code case, the city and state are geocoded first and the stores are
				// searched in onDataReceived.
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDCITYSTATEGEOCODE", "");

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {

					_url = envprod + service;
					_url = _url.replace("{city}", cityName);
					_url = _url.replace("{state}", stateName);
					_findStoreSearchString = zipValue;
					submitStoreFinderAnalytics(false, SEARCH_TYPE_SEARCH_STRING, filter, zipValue, false, false);
					getGeocodeData();
				}
			}
		} else if (checkInput == 3) {
			// city only
			String cityName = zipValue.trim().replace(" ", "%20");

			if (_isFiats) {
				_fiatsSearchCity = cityName;
				_fiatsSearchState = "";
				_fiatsSearchZip = "";

				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_CITYSTATE", "");

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {

					_url = envprod + service;
					_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
					_url = _url.replace("{deptId}", _deptId);
					_url = _url.replace("{classId}", _classId);
					_url = _url.replace("{itemId}", _itemId);
					_url = _url.replace("{city}", cityName);
					_url = _url.replace("{state}", "");
					_url = _url.replace("{application}", "mobile");
					_url = _url.replace("{radius}", "200");

					submitStoreFinderAnalytics(true, SEARCH_TYPE_SEARCH_STRING, null, zipValue, false, false);
					getStoresData();
				}
			} else {

				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDCITYSTATEGEOCODE", "");

				if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {

					_url = envprod + service;
					_url = _url.replace("{city}", cityName);
					_url = _url.replace("{state}", "");
					_findStoreSearchString = zipValue;
					submitStoreFinderAnalytics(false, SEARCH_TYPE_SEARCH_STRING, filter, zipValue, false, false);
					getGeocodeData();
				}
			}
		} else if (checkInput == 0) {
			// An invalid entry only alerts; no request starts and _url keeps its previous value.
			alertboxOK(null, getResources().getString(R.string.alert_invalid_zipcode));
		}
	}

	/**
	 * Submits store finder analytics.
	 * 
	 * @param isFiats true for a FIATs search
	 * @param searchType the search type
	 * @param narrowing the filter used, if any
	 * @param searchString the searched text
	 * @param isResult true when reporting the search results
	 * @param isSuccessfulResult true if successful
	 */
	private void submitStoreFinderAnalytics(boolean isFiats, int searchType, String narrowing, String searchString, boolean isResult, boolean isSuccessfulResult) {
		// The page names are built from the device string and the mode. For example, with device
		// "X" a plain result report gives page name "X: store finder: results" and channel
		// "X:store finder", with no space after the colon in the channel.
		String device = TargetUtils.getDevice();
		String products = null;
		// event4 is always sent; one more event may be appended after a comma.
		String events = "event4";
		HashMap<String, String> evars = null;
		HashMap<String, String> props = null;
		
		String globalPage;
		String pageType;
		
		if (isFiats) {
			globalPage = "fiats";
			pageType = globalPage;
		} else {
			globalPage = "store finder";
			pageType = globalPage;
		}
		if (isResult) {
			globalPage += ": results"; 
		}
		String channel = device + ":" + pageType;
		
		String level4 = device + ": " + globalPage;
		String level3 = level4;
		String level2 = level4;
		String pageName = level4;

		// The FIATs product string is ";" followed by the TCIN from the extras.
		if (isFiats) {
			products = ";" + _tcin;
		}

		// Result reports carry the search details. FIATs results send the saved city, state and
		// zip as props. Plain results send the search text as eVar21, and the filter as prop29
		// when present; only an unfiltered, unsuccessful result adds event62.
		if (isResult) {
			if (isFiats) {
				props = new HashMap<String, String>();
				props.put("prop25", _fiatsSearchState);
				props.put("prop26", _fiatsSearchZip);
				props.put("prop25", _fiatsSearchCity);
			} else {
				evars = new HashMap<String, String>();
				evars.put("eVar21", searchString);

				if (narrowing != null && narrowing.trim().length() > 0) {
					props = new HashMap<String, String>();
					props.put("prop29", narrowing);
				} else if (!isSuccessfulResult) {
					events += ",event62";
				}
			}
		} else if (isFiats) {
			if (isStoreSet()) {
				events += ",event78";
			} else {
				events += ",event78";
			}
		} else if (searchType == SEARCH_TYPE_CURRENT_LOCATION) {
			events += ",event79"; // Current Location
		} else if (searchType == SEARCH_TYPE_SEARCH_STRING) {
			events += ",event43"; // String Search
		} else if (searchType == SEARCH_TYPE_MAP_LOCATION) {
			events += ",event77"; // Manipulating Map
		}
		
		// Page name and all three levels are the same string, and the global page drops the device
		// prefix.
		submitAnalyticsRequest(pageName, channel, events, pageType, products, 
				globalPage, level2, level3, level4, evars, props);
	}

	/* ******************************* Gets stores data End ******************************* */

	/* ******************************* All the Web Service calls Begin ******************************* */
	/* Get Gecode, Get Stores List */
	private void getGeocodeData() {
		// The flag is set before the request so onDataReceived reads the answer as a geocode. A
		// new dialog is always shown here; getStoresData then finds it still showing and reuses it
		// for the second request.
		_isGeocodeRetrieval = true;
		// progress dialog to show "Please wait..."
		myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message), true);

		System.out.println("URL to get Geocode data : " + _url);
		dataLoader = new AsyncDataLoader();
		dataLoader.setCallback(this);
		// The second argument names the handler class the loader uses for this response;
		// onDataReceived casts the result to that same class.
		dataLoader.execute(_url, "com.elvivik.handler.GeocodeAddressHandler");
	}

	private void getStoresData() {
		// Clearing the geocode flag makes the store response fall to the last branch of
		// onDataReceived.
		_isGeocodeRetrieval = false;
		// progress dialog to show "Please wait..."
		if (myProgressDialog == null || !myProgressDialog.isShowing()) {
			myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message), true);
		}

		System.out.println("URL to search stores : " + _url);
		// A new loader is made per request, because each one runs a single execute.
		dataLoader = new AsyncDataLoader();
		dataLoader.setCallback(this);
		// The handler class follows _isFiats, which the store-list branch of onDataReceived checks
		// again for its cast.
		dataLoader.execute(_url, _isFiats ? "com.elvivik.handler.FIATsListingHandler" : "com.elvivik.handler.FindStoreHandler");
	}

	/* RXTransfer */
	protected void gotoRXTransfer(String storeNumber) {
		// A null or empty store number does nothing.
		if (storeNumber != null && !storeNumber.equals("")) {
			Bundle b = new Bundle();
			b.putString("store_number", storeNumber);
			b.putBoolean("fromtransferpharmacy", true);

			Intent intent = new Intent(this, TargetWebView.class);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
	}

	/* FIATs */
	/**
	 * Requests the availability info of the item at the given store.
	 * 
	 * @param storeId
	 */
	protected void getFIATsAvailabilityInfo(String storeId) {
		// The flag routes the response to the availability branch, which fills the aisle and stock
		// fields and then opens the details view.
		_isStoreItemAvailabilityInfoRetrieval = true;
		// progress dialog to show "Please wait..."
		if (myProgressDialog == null || !myProgressDialog.isShowing()) {
			myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message), true);
		}

		String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_AVAILABILITY", "");
		// When either configuration value is empty, no request starts.
		if (envprod != null && service != null && !envprod.equals("") && !service.equals("")) {
			_url = envprod + service;
			_url = _url.replace("{deptId}", _deptId);
			_url = _url.replace("{classId}", _classId);
			_url = _url.replace("{itemId}", _itemId);
			// The store id fills the storeId placeholder; the item ids come from the dpci parsed
			// in onCreate.
			_url = _url.replace("{storeId}", storeId);
			_url = _url.replace("{application}", "mobile");

			System.out.println("URL to get availability info : " + _url);
			dataLoader = new AsyncDataLoader();
			dataLoader.setCallback(this);
			dataLoader.execute(_url, "com.elvivik.handler.FIATsAvailabilityHandler");
		}

	}
	
	/* Text Message */
	private void sendTextMessage() {
		// event56-- record that the text is shared
		
		String device = TargetUtils.getDevice();

		// eVar19 names the share channel. The store number goes in eVar12 only outside FIATs mode,
		// and only when it is non-empty.
		HashMap<String, String> evars = new HashMap<String, String>();
		evars.put("eVar19", "storefinder: text");
		
		String topLevel = "fiats";
		if (!_isFiats) {
			if (_storeData != null && _storeData.getStoreNumber() != null && _storeData.getStoreNumber().length() > 0) {
				evars.put("eVar12", _storeData.getStoreNumber());
			}
			topLevel = "store finder";
		}

		// Page names follow the same pattern as sendEmailMessage, with "share store details" under
		// "store details".
		submitAnalyticsRequest(device + ": " + topLevel + ": store details: share store details", device + ": " + topLevel, 
				"event4,event56", topLevel, null, topLevel + ": store details: share store details", device + ": " + topLevel + ": store details", 
				device + ": " + topLevel + ": store details: share store details", device + ": " + topLevel + ": store details: share store details", evars, null);

		// Set before the request so the response and any error are handled as a text-message
		// result.
		_isSendTextMessage = true;
		// progress dialog to show "Please wait..."
		myProgressDialog = ProgressDialog.show(this, null, "sending message...", true);

		String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service = (String)TargetUtils.getConfigurationValue("SERVICE_TEXTDETAIL", "");
		if (envprod != null && service != null && !envprod.equals("") && !service.equals("")) {
			_url = envprod + service;
			_url = _url.replace("{programId}", "YOUR_PROGRAM_ID");
			_url = _url.replace("{mobilenumber}", _contactNumber);
			// The one-argument URLEncoder.encode uses the platform's default charset.
			_url = _url.replace("{message}", URLEncoder.encode(_textmessage));

			System.out.println("URL to get send text message data : " + _url);
			dataLoader = new AsyncDataLoader();
			dataLoader.setCallback(this);
			dataLoader.execute(_url, "com.elvivik.handler.TextDetailsResponseHandler");
		}
	}
	/* ******************************* All the Web Service calls End ******************************* */

	/* ******************************* Stores list view functions Begin ******************************* */
	private void showMapView() {
		
		// Switches to the map, with focus moving down from the search row into the map.
		_isMapView = true;
		_isListView = false;
		_targetStoresMapView.setVisibility(View.VISIBLE);
		_storesListView.setVisibility(View.GONE);
		_toggleViewBtn.setVisibility(View.VISIBLE);
		_mapRefreshBtn.setVisibility(View.VISIBLE);
		_searchStoresET.setNextFocusDownId(R.id.mapview);
		_currentLocationBtn.setNextFocusDownId(R.id.mapview);

		_toggleViewBtn.setImageResource(R.drawable.btn_storeslistview_default);

		hideSoftKeypad(_searchStoresET.getWindowToken());

		// The focus listener is replaced on every call, swapping the list icon between its focused
		// and default images.
		_toggleViewBtn.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						_toggleViewBtn.setImageResource(R.drawable.btn_storeslistview_focused);
					} else {
						_toggleViewBtn.setImageResource(R.drawable.btn_storeslistview_default);
					}
				}
			});

		// With no results, the overlays are cleared, the toggle is shown disabled and made
		// unfocusable, and the no-store alert is shown.
		if (_storesList == null || _storesList.size() == 0) {
			// disable map view icon
			clearStoreMapLocations();
			alertboxOK(null, getResources().getString(R.string.error_notargetstore));

			_searchStoresET.setFocusable(true);
			button_nav_stores.requestFocus();
			button_nav_stores.requestFocusFromTouch();
			_toggleViewBtn.setFocusable(false);
			_toggleViewBtn.setImageResource(R.drawable.btn_storeslistview_disabled);

		} else {
			// The toggle is enabled again here because an empty result set disables it.
			_toggleViewBtn.setClickable(true);
			_toggleViewBtn.setFocusable(true);
			_toggleViewBtn.setEnabled(true);
			_toggleViewBtn.setOnClickListener(this);
			// Only the old overlay's popup is cleared here; its removal from the map is done by
			// clearStoreMapLocations, which both callers run before this method.
			if (_overlay != null) {
				_overlay.clearPopup(getMapView());
			}

			if (_isFiats) {
				hidefiatProductName();
			}

			// A new overlay is made for each result set, with the action passed on when one came
			// in the extras.
			_overlay = new MapLocationOverlay(this);
			if (action != null) {
				_overlay.setAction(action);
			}

			_targetStoresMapView.getOverlays().add(_overlay);

			// After a map refresh the user's zoom is kept; any other search zooms to 11.
			if (!_isRefresh) {
				_targetStoresMapView.getController().setZoom(11);
			}
			try {
				// getMapLocations builds the location list here. An empty list, or a latitude or
				// longitude that does not parse, throws, and the catch alerts instead of centring.
				_targetStoresMapView.getController().setCenter(getMapLocations().get(0).getLocationPoint());
			} catch (Exception e) {
				System.out.println("IndexOutOfBoundsException");
				alertboxOK(null, getResources().getString(R.string.error_notargetstore));

				// With no locations the cache is dropped, so the next call rebuilds it.
				if (_storesCount == 0) {
					_targetStoreLocations = null;
				}
			}
		}
	}

	private void clearStoreMapLocations() {

		// Dropping the cache makes the next getMapLocations rebuild from _storesList.
		_targetStoreLocations = null;
		// clear overlays.
		if (_targetStoresMapView != null) {
			// Removes index 0 once per overlay present at the start. For example, with the
			// location overlay and one store overlay, two removals empty the list.
			for (int post = _targetStoresMapView.getOverlays().size(); post > 0; post--) {
				_targetStoresMapView.getOverlays().remove(0);
			}

			// postInvalidate asks for a redraw without needing to be on the UI thread.
			_targetStoresMapView.postInvalidate();
		}
	}

	private void showStoresListView() {
		// In list view the map and its refresh button are hidden, and focus moves down from the
		// search row into the list.
		_isMapView = false;
		_isListView = true;
		_targetStoresMapView.setVisibility(View.GONE);
		_mapRefreshBtn.setVisibility(View.GONE);
		_storesListView.setVisibility(View.VISIBLE);
		_toggleViewBtn.setVisibility(View.VISIBLE);
		_toggleViewBtn.setImageResource(R.drawable.btn_storesmapview_default);

		hideSoftKeypad(_searchStoresET.getWindowToken());
		_searchStoresET.setNextFocusDownId(R.id.stores_list);
		_currentLocationBtn.setNextFocusDownId(R.id.stores_list);

		// With no results, only an alert is shown; the list and its adapter are left as they are.
		if (_storesList == null || _storesList.size() == 0) {
			alertboxOK(null, getResources().getString(R.string.error_notargetstore));
		} else {
			// In FIATs mode the product header sits between the search field and the list, so
			// focus passes through it.
			if (_isFiats) {
				_searchStoresET.setNextFocusDownId(R.id.fiat_header);
				_storesListView.setNextFocusUpId(R.id.fiat_header);
				showfiatProductName();
			} else {
				_searchStoresET.setNextFocusDownId(R.id.stores_list);
				_storesListView.setNextFocusUpId(R.id.search_stores);
			}

			_toggleViewBtn.setOnFocusChangeListener(new OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							_toggleViewBtn.setImageResource(R.drawable.btn_storesmapview_focused);
						} else {
							_toggleViewBtn.setImageResource(R.drawable.btn_storesmapview_default);
						}
					}
				});

			// The adapter is made once and reads _storesList on every call, so a new list only
			// needs notifyDataSetChanged.
			if (_listAdapter != null) {
				_listAdapter.notifyDataSetChanged();
			} else {
				_listAdapter = new StoreListAdapter(getApplicationContext());
				_storesListView.setAdapter(_listAdapter);
			}

		}
	}

	private void hidefiatProductName() {
		// The header and divider are hidden while the map shows and are shown again in list view.
		_fiatHeaderView = (LinearLayout)findViewById(R.id.fiat_header);
		_fiatHeaderView.setVisibility(View.GONE);

		View dividerView = findViewById(R.id.fiat_divider);
		dividerView.setVisibility(View.GONE);
	}

	private void showfiatProductName() {
		_fiatHeaderView = (LinearLayout)findViewById(R.id.fiat_header);
		_fiatHeaderView.setVisibility(View.VISIBLE);
		// Both the header and the name open the product page through onClick.
		_fiatHeaderView.setOnClickListener(this);
		_fiatProductNameView = (TextView)findViewById(R.id.fiat_product_name);
		_fiatProductNameView.setOnClickListener(this);
		_fiatProductNameView.setText(_fiatProductName);

		View dividerView = findViewById(R.id.fiat_divider);
		dividerView.setVisibility(View.VISIBLE);
	}

	/* ******************************* Stores list view functions End ******************************* */

	/* ******************************* Stores details view functions Begin ******************************* */
	public void showStoreDetailsView(FindStoreData storeData) {
		
		// The store number goes into eVar12 only outside FIATs mode and only when it is non-empty.
		String device = TargetUtils.getDevice();
		HashMap<String, String> evars = null;

		String topLevel = "fiats";
		if (!_isFiats) {
			if (storeData != null && storeData.getStoreNumber() != null && storeData.getStoreNumber().length() > 0) {
				evars = new HashMap<String, String>();
				evars.put("eVar12", storeData.getStoreNumber());
			}
			topLevel = "store finder";
		}
		
		// event20 marks the details view; page names nest "store details" under the mode's top
		// level.
		submitAnalyticsRequest(device + ": " + topLevel + ": store details", device + ": " + topLevel, 
				"event4,event20", topLevel, null, topLevel + ": store details", device + ": " + topLevel + ": store details", 
				device + ": " + topLevel + ": store details", device + ": " + topLevel + ": store details", evars, null);
		
		
		ScrollView storeDetailsView = (ScrollView)findViewById(R.id.store_details);
		// Scrolls to the top, since the same view is reused for each store.
		storeDetailsView.fullScroll(ScrollView.FOCUS_UP);
		// The header title is cleared before setupHeader, as every header change in this class
		// does.
		header_title = null;
		setupHeader("store details");

		// Kept for the later share, directions, text and set-store actions, all of which read
		// _storeData.
		_storeData = storeData;
		// The map and list toggle is hidden while details are shown; the back key in onKeyDown
		// shows it again.
		_toggleViewBtn.setVisibility(View.GONE);

		TextView storenameView = (TextView)findViewById(R.id.storedetail_name);

		TextView addressline1 = (TextView)findViewById(R.id.addressline1);
		TextView addressline2 = (TextView)findViewById(R.id.addressline2);

		TextView weekdayTimingView = (TextView)findViewById(R.id.weekdaytime);
		TextView satTimingView = (TextView)findViewById(R.id.sattime);
		TextView sunTimingView = (TextView)findViewById(R.id.suntime);
		TextView alternateTime = (TextView)findViewById(R.id.alternatetime);

		final TextView phoneNumberView = (TextView)findViewById(R.id.phonenumber);

		_setStoreBtn = (Button)findViewById(R.id.img_setasmystore);
		_getDirectionsBtn = (Button)findViewById(R.id.getdirections);
		_shareInfoBtn = (Button)findViewById(R.id.share);

		_setStoreBtn.setOnClickListener(this);
		_getDirectionsBtn.setOnClickListener(this);
		_shareInfoBtn.setOnClickListener(this);

		if (_isFiats) {
			((RelativeLayout)findViewById(R.id.store_detail_fiats)).setVisibility(View.VISIBLE);

			TextView prodnameView = (TextView)findViewById(R.id.store_detail_fiats_productname);
			TextView availabilityView = (TextView)findViewById(R.id.store_detail_fiats_availability);
			TextView aisleInfoView = (TextView)findViewById(R.id.store_detail_fiats_aisleinfo);
			ImageView availabilityIconView = (ImageView)findViewById(R.id.store_detail_fiats_availability_icon);

			// The stock fields come from the intent extras or from the last availability response.
			displayAvailabilityInfo(_fiatsAvailabilityStoreLocation, availabilityIconView, availabilityView);

			prodnameView.setText(_fiatProductName);
			aisleInfoView.setText(_fiatsAvailabilityAisleLocation);
		}

		// Store Name
		final String storeName = storeData.getStoreName();
		storenameView.setText(storeName);
		addressline1.setText(storeData.getStreetName());
		// For example, "Springfield", "IL" and "62701" become "Springfield, IL 62701".
		addressline2.setText(storeData.getCityName() + ", " + storeData.getStateName() + " " + storeData.getZipcode());

		String storeWeekdayOpenTime = storeData.getWeekdayOpenTime();
		String storeWeekdayCloseTime = storeData.getWeekdayCloseTime();
		String storeSatOpenTime = storeData.getSaturdayOpenTime();
		String storeSatCloseTime = storeData.getSaturdayCloseTime();
		String storeSunOpenTime = storeData.getSundayOpenTime();
		String storeSunCloseTime = storeData.getSundayCloseTime();
		String storeAlternateHours = storeData.getAlternateHours();

		// The hours box shows if any one value is present. Each day's line needs both its open and
		// close times; for example, "8:00 AM" and "10:00 PM" give "Mon-Fri: 8:00 AM - 10:00 PM".
		if ((storeWeekdayOpenTime != null && !storeWeekdayOpenTime.trim().equals("")) || (storeWeekdayCloseTime != null && !storeWeekdayCloseTime.trim().equals("")) || (storeSatOpenTime != null && !storeSatOpenTime.trim().equals("")) || (storeSatCloseTime != null && !storeSatCloseTime.trim().equals("")) || (storeSunOpenTime != null && !storeSunOpenTime.trim().equals("")) || (storeSunCloseTime != null && !storeSunCloseTime.trim().equals("")) || (storeAlternateHours != null && !storeAlternateHours.trim().equals(""))) {
			((LinearLayout)findViewById(R.id.infotiming)).setVisibility(View.VISIBLE);

			if ((storeWeekdayOpenTime != null && !storeWeekdayOpenTime.trim().equals("")) && storeWeekdayCloseTime != null && !storeWeekdayCloseTime.trim().equals("")) {
				weekdayTimingView.setText("Mon-Fri: " + storeWeekdayOpenTime + " - " + storeWeekdayCloseTime);
				weekdayTimingView.setVisibility(View.VISIBLE);
			} else {
				weekdayTimingView.setVisibility(View.GONE);
			}

			if ((storeSatOpenTime != null && !storeSatOpenTime.trim().equals("")) && storeSatCloseTime != null && !storeSatCloseTime.trim().equals("")) {
				satTimingView.setText("Saturday: " + storeSatOpenTime + " - " + storeSatCloseTime);
				satTimingView.setVisibility(View.VISIBLE);
			} else {
				satTimingView.setVisibility(View.GONE);
			}

			if ((storeSunOpenTime != null && !storeSunOpenTime.trim().equals("")) && storeSunCloseTime != null && !storeSunCloseTime.trim().equals("")) {
				sunTimingView.setText("Sunday: " + storeSunOpenTime + " - " + storeSunCloseTime);
				sunTimingView.setVisibility(View.VISIBLE);
			} else {
				sunTimingView.setVisibility(View.GONE);
			}

			if (storeAlternateHours != null && !storeAlternateHours.trim().equals("")) {
				alternateTime.setText(storeAlternateHours);
				alternateTime.setVisibility(View.VISIBLE);
			} else {
				alternateTime.setVisibility(View.GONE);
			}
		} else {
			((LinearLayout)findViewById(R.id.infotiming)).setVisibility(View.GONE);
		}

		// The phone number is captured in a final local so the click listener dials the number of
		// this store.
		final String phoneNumber = storeData.getPhoneNumber();
		phoneNumberView.setText(phoneNumber);

		// The touch listener only recolours the text; it returns false, so the click listener
		// still runs.
		phoneNumberView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					phoneNumberView.setTextColor(getResources().getColor(R.color.color_button_blue_selector));

					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						phoneNumberView.setTextColor(getResources().getColor(R.color.color_blue_storetxt));
					}

					return false;
				}
			});

		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		phoneNumberView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					phoneNumberView.setTextColor(getResources().getColor(R.color.color_button_blue_selector));

					// Dialer
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
					dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialIntent);

					phoneNumberView.setTextColor(getResources().getColor(R.color.color_blue_storetxt));
				}
			});

		// The set store is recognised by its name, not its store number.
		if (storeName != null && storeName.equals(_setStoreName)) {
			((RelativeLayout)findViewById(R.id.store_mystore)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.store_setasmystore)).setVisibility(View.GONE);
		} else {
			((RelativeLayout)findViewById(R.id.store_setasmystore)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.store_mystore)).setVisibility(View.GONE);
		}

		ArrayList<StoreConceptsData> storeConceptsList = storeData.getConceptsList();
		LinearLayout conceptsLayout = (LinearLayout)findViewById(R.id.concepts);
		LinearLayout conceptsIconLayout = (LinearLayout)findViewById(R.id.conceptsicon);
		// Both layouts are emptied for every store, so showing another store, with or without
		// concepts, does not keep the old icons.
		conceptsLayout.removeAllViews();
		conceptsIconLayout.removeAllViews();
		if (storeConceptsList != null && storeConceptsList.size() > 0) {
			// Concepts for which modifyConceptName returns null get neither an icon nor a detail
			// row.
			for (StoreConceptsData conceptsdata : storeConceptsList) {
				String conceptName = conceptsdata.getConceptName();
				System.out.println("conceptName :" + conceptName);
				final String modifiedConceptName = modifyConceptName(conceptName);
				System.out.println("modifiedConceptName : " + modifiedConceptName);

				if (modifiedConceptName != null) {
					final String conceptPhoneNumber = conceptsdata.getPhoneNumber();

					// Each known concept gets a small icon in the summary row and a full item in
					// the concepts list.
					ImageView concepticons = new ImageView(this);
					concepticons.setImageResource(getConceptIconResource(conceptName));
					concepticons.setPadding(0, 0, 2, 0);
					conceptsIconLayout.addView(concepticons);

					View conceptItemView = LayoutInflater.from(this).inflate(R.layout.layout_storeconcepts, null);
					TextView conceptnameView = (TextView)conceptItemView.findViewById(R.id.concept_name);
					ImageView conceptimageView = (ImageView)conceptItemView.findViewById(R.id.concept_img);
					final TextView conceptphoneView = (TextView)conceptItemView.findViewById(R.id.concept_phnum);

					TextView concept_weekdayTimingView = (TextView)conceptItemView.findViewById(R.id.concept_weekday_timing);
					TextView concept_satTimingView = (TextView)conceptItemView.findViewById(R.id.concept_sat_timing);
					TextView concept_sunTimingView = (TextView)conceptItemView.findViewById(R.id.concept_sun_timing);

					conceptnameView.setText(modifiedConceptName.toLowerCase());
					conceptimageView.setImageResource(getConceptIconResource(conceptName));

					// With no phone number the whole phone row of the item is hidden.
					if (conceptPhoneNumber != null && !conceptPhoneNumber.trim().equals("")) {

						conceptphoneView.setText(conceptPhoneNumber);

						conceptphoneView.setOnTouchListener(new OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {

									conceptphoneView.setTextColor(getResources().getColor(R.color.color_button_blue_selector));

									if (event.getAction() == MotionEvent.ACTION_CANCEL) {
										conceptphoneView.setTextColor(getResources().getColor(R.color.color_blue_storetxt));
									}

									return false;
								}
							});

						conceptphoneView.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									conceptphoneView.setTextColor(getResources().getColor(R.color.color_button_blue_selector));
									// Dialer
									Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + conceptPhoneNumber));
									dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(dialIntent);

									conceptphoneView.setTextColor(getResources().getColor(R.color.color_blue_storetxt));
								}
							});

					} else {
						((RelativeLayout)conceptItemView.findViewById(R.id.concept_row1)).setVisibility(View.GONE);
					}

					String weekdayStartTime = conceptsdata.getWeekdayOpenTime();
					String weekdayCloseTime = conceptsdata.getWeekdayCloseTime();
					String satStartTime = conceptsdata.getSaturdayOpenTime();
					String satCloseTime = conceptsdata.getSaturdayCloseTime();
					String sunStartTime = conceptsdata.getSundayOpenTime();
					String sunCloseTime = conceptsdata.getSundayCloseTime();

					// Each item view is freshly inflated, so rows hidden here never need to be
					// made visible again.
					if ((weekdayStartTime != null && !weekdayStartTime.trim().equals("")) || (weekdayCloseTime != null && !weekdayCloseTime.trim().equals("")) || (satStartTime != null && !satStartTime.trim().equals("")) || (satCloseTime != null && !satCloseTime.trim().equals("")) || (sunStartTime != null && !sunStartTime.trim().equals("")) || (sunCloseTime != null && !sunCloseTime.trim().equals(""))) {

						if ((weekdayStartTime != null && !weekdayStartTime.trim().equals("")) && weekdayCloseTime != null && !weekdayCloseTime.trim().equals("")) {
							concept_weekdayTimingView.setText("Mon-Fri: " + weekdayStartTime + " - " + weekdayCloseTime);
						} else {
							concept_weekdayTimingView.setVisibility(View.GONE);
						}

						if ((satStartTime != null && !satStartTime.trim().equals("")) && satCloseTime != null && !satCloseTime.trim().equals("")) {
							concept_satTimingView.setText("Saturday: " + satStartTime + " - " + satCloseTime);
						} else {
							concept_satTimingView.setVisibility(View.GONE);
						}

						if ((sunStartTime != null && !sunStartTime.trim().equals("")) && sunCloseTime != null && !sunCloseTime.trim().equals("")) {
							concept_sunTimingView.setText("Sunday: " + sunStartTime + " - " + sunCloseTime);
						} else {
							concept_sunTimingView.setVisibility(View.GONE);
						}

					} else {
						((RelativeLayout)conceptItemView.findViewById(R.id.concept_row2)).setVisibility(View.GONE);
					}

					conceptsLayout.addView(conceptItemView);
				}
			}
		}
		// When the details were opened straight from the intent, no slide animation is set for
		// this switch.
		if (!_setStoreDetails) {
			_storesFlipper.setInAnimation(slideLeftIn);
			_storesFlipper.setOutAnimation(slideLeftOut);
		}
		// Child 1 is the details view, whatever child was showing before.
		_storesFlipper.setDisplayedChild(1);
		button_nav_stores.requestFocus();
		button_nav_stores.requestFocusFromTouch();
	}
	/* ******************************* Stores details view functions End ******************************* */

	/**
	 * Displays the screen for sharing the details by text message.
	 */
	private void showStoreTextMessageView() {
		// showNext moves from the details (child 1) to the text form (child 2).
		_storesFlipper.setInAnimation(slideLeftIn);
		_storesFlipper.setOutAnimation(slideLeftOut);
		_storesFlipper.showNext();
		button_nav_stores.requestFocus();
		button_nav_stores.requestFocusFromTouch();

		header_title = null;
		setupHeader("share");
		((ScrollView)findViewById(R.id.store_textmessage)).fullScroll(ScrollView.FOCUS_UP);
		initTextMessageView();

		TextView titleView = (TextView)findViewById(R.id.text_details_heading);
		// In FIATs mode the form is titled with the product name; otherwise with the store name.
		if (_isFiats) {
			titleView.setText(_productName);
		} else {
			titleView.setText(_storeData.getStoreName());
		}
		button_nav_stores.requestFocus();

	}

	/**
	 * Fires email intent.
	 */
	private void sendEmailMessage() {
		// event56-- record that the details are shared
		
		String device = TargetUtils.getDevice();
		// The analytics match sendTextMessage except that eVar19 names the email channel.
		HashMap<String, String> evars = new HashMap<String, String>();
		evars.put("eVar19", "storefinder: email");
		
		String topLevel = "fiats";
		if (!_isFiats) {
			if (_storeData != null && _storeData.getStoreNumber() != null && _storeData.getStoreNumber().length() > 0) {
				evars.put("eVar12", _storeData.getStoreNumber());
			}
			topLevel = "store finder";
		}
		
		submitAnalyticsRequest(device + ": " + topLevel + ": store details: share store details", device + ": " + topLevel, 
				"event4,event56", topLevel, null, topLevel + ": store details: share store details", device + ": " + topLevel + ": store details", 
				device + ": " + topLevel + ": store details: share store details", device + ": " + topLevel + ": store details: share store details", evars, null);

		// Store name, phone number and address
		String emailContent = "<html><body>" + _storeData.getStoreName() + "<br /><br />" + _storeData.getPhoneNumber() + "<br /><br />" + "Address:<br />" + _storeData.getStreetName() + "<br />" + _storeData.getCityName() + ", " + _storeData.getStateName() + ", " + _storeData.getZipcode();

		// Only the weekday times are trimmed here. The hours block is added only when all six
		// values are present and none reads "null", so one missing day drops every store hour from
		// the mail.
		String weekdayStartTime = _storeData.getWeekdayOpenTime() != null ? _storeData.getWeekdayOpenTime().trim() : null;
		String weekdayCloseTime = _storeData.getWeekdayCloseTime() != null ? _storeData.getWeekdayCloseTime().trim() : null;
		String satStartTime = _storeData.getSaturdayOpenTime();
		String satCloseTime = _storeData.getSaturdayCloseTime();
		String sunStartTime = _storeData.getSundayOpenTime();
		String sunCloseTime = _storeData.getSundayCloseTime();

		if ((weekdayStartTime != null && !weekdayStartTime.trim().equals("") && !weekdayStartTime.trim().equals("null")) && (weekdayCloseTime != null && !weekdayCloseTime.trim().equals("") && !weekdayCloseTime.trim().equals("null")) && (satStartTime != null && !satStartTime.trim().equals("") && !satStartTime.trim().equals("null")) && (satCloseTime != null && !satCloseTime.trim().equals("") && !satCloseTime.trim().equals("null")) && (sunStartTime != null && !sunStartTime.trim().equals("") && !sunStartTime.trim().equals("null")) && (sunCloseTime != null && !sunCloseTime.trim().equals("") && !sunCloseTime.trim().equals("null"))) {
			emailContent += "<br /><br />Hours:<br />";
			emailContent += "Mon-Fri: " + weekdayStartTime + " - " + weekdayCloseTime + "<br />" + "Sat: " + satStartTime + " - " + satCloseTime + "<br />" + "Sun: " + sunStartTime + " - " + sunCloseTime;
		}

		// Concepts are added in list order, skipping those modifyConceptName does not know.
		ArrayList<StoreConceptsData> storeConceptsList = _storeData.getConceptsList();
		System.out.println("storeConceptsList : " + storeConceptsList);
		if (storeConceptsList != null && storeConceptsList.size() > 0) {
			for (StoreConceptsData conceptsdata : storeConceptsList) {

				System.out.println("original concept name : " + conceptsdata.getConceptName());

				final String conceptName = modifyConceptName(conceptsdata.getConceptName());
				System.out.println("modified concept name : " + conceptName);

				if (conceptName != null) {
					final String conceptPhoneNumer = conceptsdata.getPhoneNumber();

					String conceptWeekdayOpenTime = conceptsdata.getWeekdayOpenTime();
					String conceptWeekdayCloseTime = conceptsdata.getWeekdayCloseTime();
					String conceptSatOpenTime = conceptsdata.getSaturdayOpenTime();
					String conceptSatCloseTime = conceptsdata.getSaturdayCloseTime();
					String conceptSunOpenTime = conceptsdata.getSundayOpenTime();
					String conceptSunCloseTime = conceptsdata.getSundayCloseTime();

					emailContent += "<br /><br />";
					// A concept phone that is null or the text "null" is left out, leaving the
					// name and a trailing space.
					emailContent += conceptName + " " + (conceptPhoneNumer != null && !conceptPhoneNumer.equals("null") ? conceptPhoneNumer : "");

					// Concept business hours
					if ((conceptWeekdayOpenTime != null && !conceptWeekdayOpenTime.trim().equals("") && !conceptWeekdayOpenTime.trim().equals("null")) && (conceptWeekdayCloseTime != null && !conceptWeekdayCloseTime.trim().equals("") && !conceptWeekdayCloseTime.trim().equals("null")) && (conceptSatOpenTime != null && !conceptSatOpenTime.trim().equals("") && !conceptSatOpenTime.trim().equals("null")) && (conceptSatCloseTime != null && !conceptSatCloseTime.trim().equals("") && !conceptSatCloseTime.trim().equals("null")) && (conceptSunOpenTime != null && !conceptSunOpenTime.trim().equals("") && !conceptSunOpenTime.trim().equals("null")) && (conceptSunCloseTime != null && !conceptSunCloseTime.trim().equals("") && !conceptSunCloseTime.trim().equals("null"))) {

						// Concept hours follow the same rule as the store's: all six values must
						// be present before any hours are written.
						emailContent += "<br /><br />";
						emailContent += "Hours:<br />";
						if ((conceptWeekdayOpenTime != null && !conceptWeekdayOpenTime.trim().equals("") && !conceptWeekdayOpenTime.trim().equals("null")) && (conceptWeekdayCloseTime != null && !conceptWeekdayCloseTime.trim().equals("") && !conceptWeekdayCloseTime.trim().equals("null"))) {
							emailContent += "Mon-Fri: " + conceptWeekdayOpenTime + " - " + conceptWeekdayCloseTime + "<br />";
						}

						if ((conceptSatOpenTime != null && !conceptSatOpenTime.trim().equals("") && !conceptSatOpenTime.trim().equals("null")) && (conceptSatCloseTime != null && !conceptSatCloseTime.trim().equals("") && !conceptSatCloseTime.trim().equals("null"))) {
							emailContent += "Sat: " + conceptSatOpenTime + " - " + conceptSatCloseTime + "<br />";
						}

						if ((conceptSunOpenTime != null && !conceptSunOpenTime.trim().equals("") && !conceptSunOpenTime.trim().equals("null")) && (conceptSunCloseTime != null && !conceptSunCloseTime.trim().equals("") && !conceptSunCloseTime.trim().equals("null"))) {
							emailContent += "Sun: " + conceptSunOpenTime + " - " + conceptSunCloseTime + "<br />";
						}
					}
				}
			}
		}
		// The tags are closed once, after all concepts are added.
		emailContent += "</body></html>";
		System.out.println("emailContent :: " + emailContent);

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// ACTION_SEND with a text/html type lets the chooser offer apps that accept a shared
		// message.
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Details for " + _storeData.getStoreName());
		// Html.fromHtml converts it to Spanned
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailContent));

		// A chooser is shown, so the user picks the mail app each time.
		startActivity(Intent.createChooser(emailIntent, "Send mail"));
	}

	private void setTheStore() {
		// event42-- Store is Set
		DataHelper dh = null;
		try {
			// The previous store number is read before the table is emptied; "none" stands for no
			// earlier store.
			String prevStore = "none";
			FindStoreData storeData = getSetStore();
			if (storeData!=null && storeData.getStoreNumber() != null && storeData.getStoreNumber().length() > 0) {
				prevStore = storeData.getStoreNumber();
			}
			
			
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
			// Emptying the table first keeps at most one set store.
			dh.deleteAll(DataHelper.DATA_TYPE_SETSTORE); // reset favorite store table
			// The name marks the set store in the list and details; the zip code is passed to the
			// weekly-ad products screen.
			_setStoreName = _storeData.getStoreName();
			_setStoreZipcode = _storeData.getZipcode();
			dh.updateSetStoreData(_storeData);
			// Tells the back-key handler to redraw the results so the new set store is marked.
			_storeJustSet = true;
			
			String device = TargetUtils.getDevice();
			HashMap<String, String> evars = new HashMap<String, String>();
			evars.put("eVar6", "store finder");
			evars.put("eVar7", _storeData.getStoreNumber());
			// eVar8 records the change, for example "none > 12" when store 12 is set with no
			// earlier store.
			evars.put("eVar8", prevStore + " > " + _storeData.getStoreNumber());
			submitAnalyticsRequest(device + ": set store", device + ": set store", "event4,event42", "set store", null, 
					"set store", device + ": set store", device + ": set store", device + ": set store", evars, null);

		} catch (Exception e) {
			// Errors are only printed; onClick still switches the badge to "my store" after this
			// call returns.
			e.printStackTrace();
		} finally {
			if (dh != null)
				dh.closeDB();
		}
	}

	/**
	 * Built once per result set and cached. _storesList must not be null, and each latitude and
	 * longitude must parse as a double, or this throws.
	 */
	public List<TargetMapLocation> getMapLocations() {
		if (_targetStoreLocations == null) {
			_targetStoreLocations = new ArrayList<TargetMapLocation>();
			System.out.println("_storesList : " + _storesList.size());
			for (FindStoreData storeData : _storesList) {
				System.out.println("check : " + storeData.getCityName());
				// The store name fills both the first and the fifth argument.
				_targetStoreLocations.add(new TargetMapLocation(storeData.getStoreName(), Double.parseDouble(storeData.getLatitude()), Double.parseDouble(storeData.getLongitude()), storeData.getStreetName(), storeData.getStoreName(), storeData.getAvailability()));
			}

			// The count is set only when the list is rebuilt, and it bounds D-pad moves in
			// onKeyDown.
			_storesCount = _targetStoreLocations.size();
		}

		return _targetStoreLocations;
	}

	public MapView getMapView() {
		return _targetStoresMapView;
	}

	/**
	 * Always reports true to the map library's isRouteDisplayed query.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("_isMapView : " + _isMapView + " keycode : " + keyCode);

		// Back is handled only for the first press, not for key repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			int flipperChildIndex = _storesFlipper.getDisplayedChild();

			// When the details were opened straight from the intent, back leaves the activity; the
			// flag is cleared so a later back works normally.
			if (_setStoreDetails) {
				_setStoreDetails = false;
				return super.onKeyDown(keyCode, event);
			}

			// From the details (child 1) back returns to the results. If a store was just set, the
			// map or list is redrawn so the new set store is marked. The list branch expects the
			// adapter to exist, which needs the list to have been shown once.
			if (flipperChildIndex >= 1) {
				if (flipperChildIndex == 1) {
					header_title = null;
					setupHeader("stores");
					if (_storeJustSet) {
						_storeJustSet = false;
						if (_isMapView) {
							_targetStoresMapView.invalidate();
						} else {
							StoreListAdapter adapter = (StoreListAdapter)_storesListView.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
					_toggleViewBtn.setVisibility(View.VISIBLE);

				} else if (flipperChildIndex == 2) {
					header_title = null;
					setupHeader("store details");
					((ScrollView)findViewById(R.id.store_details)).fullScroll(ScrollView.FOCUS_UP);
				}

				// showPrevious moves one child back with the right-slide animations. From child 0
				// no branch matches, and the key goes to the superclass.
				_storesFlipper.setInAnimation(slideRightIn);
				_storesFlipper.setOutAnimation(slideRightOut);
				_storesFlipper.showPrevious();

				button_nav_stores.requestFocus();
				button_nav_stores.requestFocusFromTouch();

				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() == 0 && _dpadIndex < _storesCount) {
			if (_isMapView && (_searchStoresET.hasFocus() || _currentLocationBtn.hasFocus() || _targetStoresMapView.hasFocus()) && _overlay != null && _storesList != null && _storesList.size() > 0) {

				System.out.println("_searchStoresET.hasFocus() : " + _searchStoresET.hasFocus());

				_searchStoresET.clearFocus();
				_targetStoresMapView.requestFocus();
				this._dpadIndex++;
				if (this._dpadIndex <= this._storesCount - 1) {
					_overlay.handleDpadScroll(this._dpadIndex, getMapView());
				} else {
					this._dpadIndex = this._storesCount - 1;
					_overlay.handleDpadScroll(this._dpadIndex, getMapView());
				}
				return true;
			} else if (_searchStoresET.hasFocus() && (_storesList == null || _storesList.size() == 0)) {
				System.out.println("YES HERE..");
				_searchStoresET.requestFocus();
				return true;
			} else if (_currentLocationBtn.hasFocus() && (_storesList == null || _storesList.size() == 0)) {
				_searchStoresET.requestFocus();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getRepeatCount() == 0) {

			// D-pad up moves the highlight back one store. Past the first store the index returns
			// to -1, the popup closes, and focus goes back to the search field.
			if ((_mapRefreshBtn.hasFocus() || _targetStoresMapView.hasFocus()) || _dpadIndex >= 0) {
				_mapRefreshBtn.clearFocus();
				_targetStoresMapView.requestFocus();
				this._dpadIndex--;
				if (this._dpadIndex >= 0) {
					_overlay.handleDpadScroll(this._dpadIndex, getMapView());
					return true;
				} else {
					this._dpadIndex = -1;
					if (_overlay != null) {
						_overlay.clearPopup(getMapView());
					}
					_targetStoresMapView.clearFocus();
					_searchStoresET.requestFocus();
					return true;
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getRepeatCount() == 0) {
			// D-pad right opens the details of the highlighted store through the overlay.
			if (this._dpadIndex != -1 && _targetStoresMapView.hasFocus()) {
				_overlay.setSelectedIndex(this._dpadIndex);
				_overlay.displayStoreDetails();
				return true;
			} else if (_searchStoresET.hasFocus() && (_storesList == null || _storesList.size() == 0)) {
				_searchStoresET.requestFocus();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void setDpadIndex(int index) {
		// Sets the store that D-pad up and down move from; -1 means none is highlighted.
		_dpadIndex = index;
	}

	public void setStoreIndex(int index) {
		// Sets the list position that the availability response and the retry read from
		// _storesList.
		_currentStoreIndex = index;
	}

	// ***********************************************************************************
	// ListView adapter
	// ***********************************************************************************
	private class StoreListAdapter extends BaseAdapter {

		/**
		 * The adapter holds no data of its own; every call reads the activity's current
		 * _storesList.
		 */
		private LayoutInflater	lInflater;

		public StoreListAdapter(Context context) {
			lInflater = LayoutInflater.from(context);
		}

		/** getCount method */
		public int getCount() {
			// A null list counts as empty, so the list shows no rows.
			return (_storesList == null ? 0 : _storesList.size());
		}

		/** getItem method */
		public Object getItem(int position) {
			// Returns the position, not the store data; callers get the store from _storesList.
			return position;
		}

		/** getItemId method */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Recycled rows reuse their holder, so the child views are looked up only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = lInflater.inflate(R.layout.layout_storeslist_item, null);
				holder = new ViewHolder();

				holder.storeNameView = (TextView)convertView.findViewById(R.id.store_name);
				holder.addressView = (TextView)convertView.findViewById(R.id.store_address);
				holder.distanceView = (TextView)convertView.findViewById(R.id.store_distance);

				holder.fiatsDistanceView = (TextView)convertView.findViewById(R.id.fiat_store_distance);
				holder.availabilityView = (TextView)convertView.findViewById(R.id.fiat_item_availability);
				holder.availabilityIconView = (ImageView)convertView.findViewById(R.id.fiat_availability_icon);

				holder.conceptsIconsLayout = (LinearLayout)convertView.findViewById(R.id.layout_concepts);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			FindStoreData storeData = _storesList.get(position);
			String storeName = storeData.getStoreName();
			// The set store's name is drawn in red, matched by name as on the details screen.
			if (_setStoreName != null && _setStoreName.equals(storeName)) {
				holder.storeNameView.setTextColor(getResources().getColor(R.color.color_red));
			} else {
				holder.storeNameView.setTextColor(getResources().getColor(R.color.color_black));
			}
			System.out.println("store name : " + storeName);
			holder.storeNameView.setText(storeName);
			holder.addressView.setText(storeData.getStreetName());

			// Distances are cut to one decimal, not rounded: "3.47" becomes 34.7, floored to 34,
			// then 3.4, giving "3.4 miles". A whole number shows as "3.0 miles". A null or
			// non-numeric distance throws.
			String distance = Double.toString(Math.floor(Double.parseDouble(storeData.getDistanceInMiles()) * 10) / 10) + " miles";
			// FIATs rows show distance and stock in place of concept icons.
			if (_isFiats) {
				holder.conceptsIconsLayout.setVisibility(View.GONE);
				holder.availabilityView.setVisibility(View.VISIBLE);
				holder.availabilityIconView.setVisibility(View.VISIBLE);
				String availability = storeData.getAvailability();

				holder.fiatsDistanceView.setVisibility(View.VISIBLE);
				holder.fiatsDistanceView.setText(distance);
				holder.distanceView.setVisibility(View.GONE);

				System.out.println("availability>>>" + availability);

				displayAvailabilityInfo(availability, holder.availabilityIconView, holder.availabilityView);
			} else {
				holder.distanceView.setText(distance);
				ArrayList<StoreConceptsData> storeConceptsList = storeData.getConceptsList();
				// Recycled rows still hold the previous store's icons, so they are removed first.
				holder.conceptsIconsLayout.removeAllViews();
				if (storeConceptsList != null && storeConceptsList.size() > 0) {
					for (StoreConceptsData data : storeConceptsList) {
						String conceptName = data.getConceptName();
						System.out.println("before : " + conceptName);
						String modifiedConceptName = modifyConceptName(conceptName);
						System.out.println("modifiedConceptName : " + modifiedConceptName);
						if (modifiedConceptName != null) {

							ImageView conceptIconView = new ImageView(getApplicationContext());
							conceptIconView.setImageResource(getConceptIconResource(conceptName));
							conceptIconView.setPadding(0, 0, 2, 0);
							holder.conceptsIconsLayout.addView(conceptIconView);
						}
					}
				}
			}

			return convertView;
		}

		/**
		 * Caches one row's child views so getView avoids findViewById on recycled rows.
		 */
		class ViewHolder {

			TextView	storeNameView;
			TextView	addressView;
			TextView	distanceView;
			TextView	fiatsDistanceView;
			TextView	availabilityView;
			ImageView	availabilityIconView;
			LinearLayout	conceptsIconsLayout;
		}
	}

	// ***********************************************************************************
	// onClick listener
	// ***********************************************************************************
	public void onClick(final View v) {

		// The toggle flips between list and map. Overlays are cleared before the map is shown so
		// showMapView adds a fresh store overlay.
		if (v == _toggleViewBtn) {
			System.out.println("_isMapView : " + _isMapView);
			if (_isMapView) {
				showStoresListView();
			} else {
				clearStoreMapLocations();
				showMapView();
			}
		} else if (v == _currentLocationBtn) {
			checkCurrentLocation();

		} else if (v == _mapRefreshBtn) {

			// search stores around the current map centre
			String locationZipCode = null;
			// The map centre is in microdegrees: for example, 44970000 divided by 1E6 gives 44.97.
			GeoPoint p = _targetStoresMapView.getMapCenter();
			int centreLat = p.getLatitudeE6();
			int centreLong = p.getLongitudeE6();
			System.out.println("Lat : " + centreLat);
			System.out.println("Long : " + centreLong);
			try {
				Log.i("Lat : ", centreLat + " : " + (String.valueOf(centreLat / 1E6)));
				Log.i("Long : ", centreLong + " ; " + (String.valueOf(centreLong / 1E6)));
				if (_isFiats) {
					boolean result = false;
					int retries = 0;

					// keep trying to get address
					while (!result && retries < 3) {
						try {
							Geocoder gc = new Geocoder(this, Locale.getDefault());
							List<Address> addresses = gc.getFromLocation(centreLat / 1E6, centreLong / 1E6, 1);
							if (addresses.size() > 0) {

								result = true;

								Address address = addresses.get(0);
								for (int lineIndex = 0; lineIndex <= address.getMaxAddressLineIndex(); lineIndex++) {
									locationZipCode = address.getPostalCode();
								}
							}
						} catch (Exception e) {

						}
						retries++;
					}

					// Without a postal code there is no FIATs search, only the no-store alert.
					if (locationZipCode != null) {
						String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
						String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_ZIPCODE", "");

						if (envprod != null && !envprod.equals("") && service != null && !service.equals("")) {
							_url = envprod + service;
							_url = _url.replace("{count}", String.valueOf(TargetUtils.NUMBER_FIATS_SEARCH_RESULTS));
							_url = _url.replace("{deptId}", _deptId);
							_url = _url.replace("{classId}", _classId);
							_url = _url.replace("{itemId}", _itemId);
							_url = _url.replace("{zipcode}", locationZipCode);
							_url = _url.replace("{application}", "mobile");
							_url = _url.replace("{radius}", "200");
							submitStoreFinderAnalytics(true, SEARCH_TYPE_MAP_LOCATION, null, "map manipulation", false, false);
							getStoresData();
						}
					} else {
						// If we have trouble locating the current location or it fails, throw an error to user
						alertboxOK(null, getResources().getString(R.string.error_notargetstore));

					}
				} else {

					String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
					String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDSTORE", "");

					if (envprod != null && service != null && !envprod.equals("") && !service.equals("")) {

						// The plain refresh searches the store service directly with the centre's
						// coordinates, with no geocode step.
						_url = envprod + service;

						_url = _url.replace("{lat}", String.valueOf(centreLat / 1E6));
						_url = _url.replace("{long}", String.valueOf(centreLong / 1E6));
						_url = _url.replace("{nostores}", String.valueOf(TargetUtils.numberOfStores));
						_url = _url.replace("{radius}", String.valueOf(TargetUtils.radiusOfSearch));

						if (filter != null && !filter.equals("")) {
							_url += "&filter=" + filter;
						}

						System.out.println("uel : " + _url);
						_findStoreSearchString = "MapLocation";
						submitStoreFinderAnalytics(false, SEARCH_TYPE_MAP_LOCATION, filter, "map manipulation", false, false);
						getStoresData();
					}
				}
				// Set after starting the search so showMapView keeps the user's zoom for these
				// results. It is not reached when an exception jumps to the catch.
				_isRefresh = true;
			} catch (Exception e) {

				System.out.println("*******************************Eception ");
				// If we have trouble locating the current location or it fails, throw an error to user
				alertboxOK(null, getResources().getString(R.string.error_notargetstore));
			}

		} else if (v == _getDirectionsBtn) {// open the directions url for the store address

			// For example, "1 Main St", "Springfield" and "IL" give "1 Main St, Springfield,IL",
			// with no space after the second comma.
			String directionAddress = _storeData.getStreetName() + ", " + _storeData.getCityName() + "," + _storeData.getStateName();

			String getDirectionsUrl = (String)TargetUtils.getConfigurationValue("MAP_DIRECTIONS", "");
			if (getDirectionsUrl != null && !getDirectionsUrl.equals("")) {
				String device = TargetUtils.getDevice();

				if (_isFiats) {

					submitAnalyticsRequest(device + ": fiats: store details: directions", device + ": fiats", 
							"event4", "fiats", null, "fiats: store details: directions", device + ": fiats: store details", 
							device + ": fiats: store details: directions", device + ": fiats: store details: directions", null, null);

				} else {
					submitAnalyticsRequest(device + ": store finder: store details: directions", device + ": store finder", 
							"event4", "store finder", null, "store finder: store details: directions", 
							device + ": store finder: store details", device + ": store finder: store details: directions", device + ": store finder: store details: directions", null, null);
				}

				// The address replaces the addr placeholder of the configured directions URL as it
				// stands.
				String url = getDirectionsUrl.replace("{addr}", directionAddress);

				// openUri gets the exit-app title, prompt and button texts plus an error text for
				// when the link cannot be opened.
				openUri(Uri.parse(url), getResources().getString(R.string.external_link_exit_application_title), getResources().getString(R.string.default_exit_application_prompt), getResources().getString(R.string.button_launch_browser), "Unable load store directions.");
			}

		} else if (v == _shareInfoBtn) {

			// The share dialog is built on first use and reused. Both the rows and their labels
			// use this same onClick.
			if (_shareDialog == null) {
				LayoutInflater headerInflater = getLayoutInflater();
				View dialogView = headerInflater.inflate(R.layout.layout_sharedialog, null);

				_shareEmailView = (RelativeLayout)dialogView.findViewById(R.id.share_email);
				_shareEmailView.setOnClickListener(this);
				_shareTextView = (RelativeLayout)dialogView.findViewById(R.id.share_text);
				_shareTextView.setOnClickListener(this);
				_shareEmailtv = (TextView)dialogView.findViewById(R.id.dialog_email_item);
				_shareEmailtv.setOnClickListener(this);
				_shareTexttv = (TextView)dialogView.findViewById(R.id.dialog_text_item);
				_shareTexttv.setOnClickListener(this);

				_shareDialog = new AlertDialog.Builder(this).setView(dialogView).setInverseBackgroundForced(true).create();
			}
			_shareDialog.show();

		} else if (v == _setStoreBtn) {
			// The badge switches to "my store" after setTheStore, whether or not the database
			// write worked.
			setTheStore();

			((RelativeLayout)findViewById(R.id.store_mystore)).setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.store_setasmystore)).setVisibility(View.GONE);

			// The weekly-ad flow runs once: the flag is cleared, and the products screen opens
			// with the set store's zip code.
			if (_isWeeklyAd) {
				_isWeeklyAd = false;
				Intent intent = new Intent(this, TargetProducts.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("weeklyad", true);
				bundle.putString("keyweeklyad", _setStoreZipcode);

				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
			}

		} else if (v == _sendTextMessageBtn) {
			createTextMessageToSend();
		} else if (v == _termsBtn) {
			// Only FIATs mode sends analytics for the terms link; both modes open the same web
			// view.
			if (_isFiats) {
				String device = TargetUtils.getDevice();
				submitAnalyticsRequest(device + ": fiats: store details: text details: ", device + ": fiats", "event4", "fiats", null, 
						"fiats: store details: text details: terms & conditions", device + ": fiats: store details", device + ": fiats: store details: text details", device + ": fiats: store details: text details: terms & conditions", null, null);
			}
			Bundle b = new Bundle();
			b.putString("header_title", "text message");
			b.putBoolean("fromstores", true);

			Intent intent = new Intent(this, TargetWebView.class);
			intent.putExtras(b);
			startActivityForResult(intent, 0);

		} else if (v == _fiatHeaderView || v == _fiatProductNameView) {
			// putAll copies the original extras last, so any key they share with the values put
			// above replaces them.
			Bundle b = new Bundle();
			b.putCharSequence("asin", _asin);
			b.putCharSequence("tcin", _tcin);
			b.putCharSequence("catalogNumber", _catalogNumber);
			b.putBoolean("fiats", true);
			b.putAll(getIntent().getExtras());

			// Transition to the product page
			Intent intent = new Intent(this, TargetProducts.class);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		} else if (v == _shareEmailView || v == _shareEmailtv) {
			// The dialog is dismissed before acting, so it does not stay over the mail chooser or
			// the text form.
			_shareDialog.dismiss();
			sendEmailMessage();
		} else if (v == _shareTextView || v == _shareTexttv) {
			_shareDialog.dismiss();
			showStoreTextMessageView();
		}
	}

	/**
	 * Retry sends _url again by the flag still set: geocode, then text message, then the FIATs
	 * availability of the store at _currentStoreIndex, otherwise a store search. Cancel clears
	 * every request flag so that a later response is not routed by a stale one.
	 */
	public void retryNetworkAlert() {
		// The dialog can be cancelled by the back key as well as by its Cancel button.
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.error_network_retry)).setTitle(getResources().getString(R.string.error_alert_header)).setIcon(R.drawable.alert_dialog_icon).setCancelable(true).setNeutralButton("Retry", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					if (_isGeocodeRetrieval) {
						getGeocodeData();
					} else if (_isSendTextMessage) {
						sendTextMessage();
					} else if (_isStoreItemAvailabilityInfoRetrieval) {
						// The availability retry expects _storesList and _currentStoreIndex to
						// still point at the store that was picked.
						getFIATsAvailabilityInfo(_storesList.get(_currentStoreIndex).getStoreNumber());
					} else {
						getStoresData();
					}
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				// Cancel clears the request flags; _url keeps its last value.
				public void onClick(DialogInterface dialog, int whichButton) {
					_isSendTextMessage = false;
					_isGeocodeRetrieval = false;
					_isStoreItemAvailabilityInfoRetrieval = false;
					_isStoreInfoRetrieval = false;
				}
			}).show();
	}

	/**
	 * Maps the service's availability text to an icon, colour and label. "Available" and "Out Of
	 * Stock" match in any case. Limited supply needs the text to start with "Limited" or
	 * "limited", so "LIMITED" falls to unknown, as do null and any other text.
	 */
	private void displayAvailabilityInfo(String availability, ImageView availabilityIconView, TextView availabilityView) {

		int resId;
		int colorId;
		String s;
		if (availability != null) {
			if (availability.equalsIgnoreCase("Available")) {
				resId = R.drawable.icon_available;
				colorId = R.color.color_item_instock;
				s = "in stock";
			} else if (availability.equalsIgnoreCase("Out Of Stock")) {
				resId = R.drawable.icon_outofstock;
				colorId = R.color.color_item_outofstock;
				s = "out of stock";
			} else if (availability.startsWith("Limited") || availability.startsWith("limited")) {
				resId = R.drawable.icon_limited;
				colorId = R.color.color_item_limited;
				s = "limited supply";
			} else {
				resId = R.drawable.icon_unknown;
				colorId = R.color.color_item_unknown;
				s = "unknown";
			}
		} else {
			resId = R.drawable.icon_unknown;
			colorId = R.color.color_item_unknown;
			s = "unknown";
		}

		availabilityIconView.setImageResource(resId);
		availabilityView.setTextColor(getResources().getColor(colorId));
		availabilityView.setText(s);
	}

	/**
	 * Turns a raw concept name into its display label, ignoring case; several raw names share one
	 * label. Unknown names give null, which callers use to skip the concept. The name must not be
	 * null.
	 */
	private String modifyConceptName(String name) {
		return (name.equalsIgnoreCase("WINE") ? "Wine Available" : (name.equalsIgnoreCase("Portrait") ? "Portrait Studio" : (name.equalsIgnoreCase("uniform") ? "School Uniforms" : (name.equalsIgnoreCase("supertarget") || name.equalsIgnoreCase("freshgrocery") ? "Fresh Grocery" : (name.equalsIgnoreCase("clinic") ? "Store Clinic" : (name.equalsIgnoreCase("photolab") || name.equalsIgnoreCase("photo") ? "Photo Center" : (name.equalsIgnoreCase("Starbucks") ? "Starbucks" : (name.equalsIgnoreCase("Pharmacy") ? "Pharmacy" : (name.equalsIgnoreCase("Optical") ? "Optical" : (name.equalsIgnoreCase("PharmFlu") || name.equalsIgnoreCase("ClinFlu") || name.equalsIgnoreCase("flushot") ? "Flu Shot" : null))))))))));
	}

	/**
	 * Picks the icon for a raw concept name, ignoring case; names without a case here get the
	 * unknown icon. This chain is separate from modifyConceptName's, so a change to one needs the
	 * other checked.
	 */
	private int getConceptIconResource(String name) {
		return (name.equalsIgnoreCase("WINE") ? R.drawable.icon_concept_wine : (name.equalsIgnoreCase("Portrait") ? R.drawable.icon_concept_portrait : (name.equalsIgnoreCase("uniform") ? R.drawable.icon_concept_uniform : (name.equalsIgnoreCase("supertarget") || name.equalsIgnoreCase("freshgrocery") ? R.drawable.icon_concept_grocery : (name.equalsIgnoreCase("clinic") ? R.drawable.icon_concept_clinic : (name.equalsIgnoreCase("photolab") || name.equalsIgnoreCase("photo") ? R.drawable.icon_concept_photo : (name.equalsIgnoreCase("pharmacy") ? R.drawable.icon_concept_pharmacy : (name.equalsIgnoreCase("flushot") ? R.drawable.icon_concept_flushot : (name.equalsIgnoreCase("optical") ? R.drawable.icon_concept_optical : (name.equalsIgnoreCase("starbucks") ? R.drawable.icon_concept_starbucks : R.drawable.icon_concept_unknown))))))))));
	}

	/**
	 * A null result is ignored: no branch runs and nothing is dismissed.
	 */
	public void onDataReceived(Object handlerObject) {
		if (handlerObject != null) {
			// The flags are checked in a fixed order, so at most one branch handles each response.
			if (_isGeocodeRetrieval) {
				// Cleared at once, so the store request started below is read as a store list.
				_isGeocodeRetrieval = false;

				// This is to parse the geo code data and populate the object with different attributes
				GeocodeAddressHandler handler = ((GeocodeAddressHandler)handlerObject);
				GeocodeAddressData geocodeData = handler.getParsedData();
				// A geocode that could not be parsed ends the search with an alert.
				if (geocodeData == null) {
					myProgressDialog.dismiss();
					alertboxOK(null, getResources().getString(R.string.error_geocoderetrieval));
				} else {
					String latitude = geocodeData.getLatitude();
					String longitude = geocodeData.getLongitude();
					System.out.println("latitude : " + latitude);
					System.out.println("longitude : " + longitude);

					String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
					String service = (String)TargetUtils.getConfigurationValue("SERVICE_FINDSTORE", "");

					// The store search is built from the geocoded coordinates, with the filter
					// appended as in checkCurrentLocation. The dialog stays up for this second
					// request.
					if (envprod != null && service != null && !envprod.equals("") && !service.equals("")) {

						_url = envprod + service;
						_url = _url.replace("{lat}", latitude);
						_url = _url.replace("{long}", longitude);
						_url = _url.replace("{nostores}", String.valueOf(TargetUtils.numberOfStores));
						_url = _url.replace("{radius}", String.valueOf(TargetUtils.radiusOfSearch));

						if (filter != null && !filter.equals("")) {
							_url += "&filter=" + filter;
						}

						System.out.println("uel : " + _url);
						getStoresData();
					}
				}
			} else if (_isSendTextMessage) {
				Log.d(THIS_CLASS, "Send text message retrieved successfully.");
				// Cleared before anything else so a later response is not taken for a text reply.
				_isSendTextMessage = false;
				myProgressDialog.dismiss();

				// This is to parse the text details and populate the object with different attributes
				TextDetailsResponseHandler handler = (TextDetailsResponseHandler)handlerObject;

				boolean responseStatus = handler.getSuccessStatus();
				String responseMessage = handler.getStatusMessage();
				System.out.println(" _responseStatus ; " + responseStatus + " _responseMessage : " + responseMessage);

				// Failure is a false status, or a message containing "Error" or "error". For
				// example, status true with the message "error: bad number" still shows that
				// message as an alert.
				if (!responseStatus || (responseMessage != null && (responseMessage.contains("Error") || responseMessage.contains("error")))) {
					alertboxOK(null, responseMessage);
				} else {
					alertboxOK(null, getResources().getString(R.string.info_text_details_store_response));
					// The number field is cleared only on success, so a failed send can be retried
					// as typed.
					_contactNumberEt.setText("");
				}

			} else if (_isStoreInfoRetrieval) {
				// Copies the fetched hours, phone and alternate hours into the list entry, then
				// chains the availability request while the dialog is still up.
				_isStoreInfoRetrieval = false;
				Log.d(THIS_CLASS, "Stores info data retrieved successfully.");

				// This is to parse the stores data and populate the object with different attributes
				final FIATsStoreInfoHandler handler = ((FIATsStoreInfoHandler)handlerObject);
				FIATsStoreData storeInfoData = handler.getParsedData();

				final FindStoreData storeData = _storesList.get(_currentStoreIndex);
				storeData.setWeekdayOpenTime(storeInfoData.getStoreWeekDayStartTime());
				storeData.setWeekdayCloseTime(storeInfoData.getStoreWeekDayEndTime());
				storeData.setSaturdayOpenTime(storeInfoData.getStoreSatStartTime());
				storeData.setSaturdayCloseTime(storeInfoData.getStoreSatEndTime());
				storeData.setSundayOpenTime(storeInfoData.getStoreSunStartTime());
				storeData.setSundayCloseTime(storeInfoData.getStoreSunEndTime());
				storeData.setPhoneNumber(storeInfoData.getStorePhone());
				storeData.setAlternateHours(storeInfoData.getAlternateHours());

				getFIATsAvailabilityInfo(storeData.getStoreNumber());
			} else if (_isStoreItemAvailabilityInfoRetrieval) {
				// The dialog is dismissed first, so every path out of this branch leaves it
				// closed.
				_isStoreItemAvailabilityInfoRetrieval = false;
				myProgressDialog.dismiss();
				try {
					// This is to parse the stores data and populate the object with different attributes
					FIATsAvailabilityHandler handler = (FIATsAvailabilityHandler)handlerObject;
					FIATsAvailabilityData data = handler.getFIATsAvailabilityData();
					String availabilityStatus = data.getAvailabilityStatus();
					// A missing status is shown as "Unknown".
					if (availabilityStatus == null) {
						availabilityStatus = "Unknown";
					}

					String department = data.getDepartment();
					String aisleInfo = data.getAisleInfo();
					String errorMessage = data.getErrorMessage();

					// Any error message from the service shows the stock as unknown and clears the
					// aisle.
					if (errorMessage != null && !errorMessage.equals("")) {
						_fiatsAvailabilityStoreLocation = "Unknown";
						_fiatsAvailabilityAisleLocation = "";
					} else {
						_fiatsAvailabilityStoreLocation = (availabilityStatus == null ? "Unknown" : availabilityStatus);
						// For example, aisle "A12" and department "Toys" give "A12 - toys"; with
						// no department the text is "A12 - ", and with neither it is empty.
						_fiatsAvailabilityAisleLocation = (aisleInfo == null ? "" : aisleInfo + " - ") + (department == null ? "" : department.toLowerCase());
					}

					// The store comes from _currentStoreIndex, set when the row was clicked.
					FindStoreData storeData = _storesList.get(_currentStoreIndex);
					showStoreDetailsView(storeData);
				} catch (Exception e) {
					// Any failure while reading the response, such as a wrong handler type, shows
					// the store-retrieval alert.
					alertboxOK(null, getResources().getString(R.string.error_storeretrieval));
				}
			} else {
				System.out.println("Stores data retrieved successfully.");
				Log.d(THIS_CLASS, "Stores data retrieved successfully.");
				myProgressDialog.dismiss();

				// This is to parse the stores data and populate the object with different attributes

				_targetStoreLocations = null;
				if (_isFiats) {
					try {
						final FIATsListingHandler handler = (FIATsListingHandler)handlerObject;
						_storesList = handler.getParsedData();

						// The search type 0 is unused because isResult is true.
						submitStoreFinderAnalytics(true, 0, null, null, true, true);
					} catch(Exception e) {
						submitStoreFinderAnalytics(true, 0, null, null, true, false);
						alertboxOK(null, getResources().getString(R.string.error_storeretrieval));
					}
				} else {
					try {
						final FindStoreHandler handler = ((FindStoreHandler)handlerObject);
						_storesList = handler.getParsedData();
						// The plain results report always passes type 2; the analytics use it only
						// for searches that are not results.
						submitStoreFinderAnalytics(false, 2, filter, _findStoreSearchString, true, true);
					} catch(Exception e) {
						submitStoreFinderAnalytics(false, 2, filter, _findStoreSearchString, true, false);
						alertboxOK(null, getResources().getString(R.string.error_storeretrieval));
					}
					button_nav_stores.requestFocus();
					button_nav_stores.requestFocusFromTouch();
				}

				// The adapter reads _storesList directly, so notifying it is enough to show the
				// new list.
				if (_listAdapter != null) {
					_listAdapter.notifyDataSetChanged();
				}

				// New results come up in whichever view was last shown, the list or the map.
				if (_isListView) {
					showStoresListView();
				} else {
					clearStoreMapLocations();
					showMapView();
				}
			}
		}
	}

	public void onError(int statusCode) {

		// The dialog is dismissed without a null check, so a progress dialog must have been opened
		// by the request.
		System.out.println("on error ; " + statusCode);
		// DID_ERROR offers a retry. Other failures only alert, and the text-message flag is cleared
		// so that the next response is not taken for a text reply.
		myProgressDialog.dismiss();
		// DID_ERROR: network not available
		if (statusCode == AsyncHttpConnectionHandler.DID_ERROR) {
			retryNetworkAlert();
		} else if (_isSendTextMessage) {
			_isSendTextMessage = false;
			alertboxOK(null, getResources().getString(R.string.info_text_details_error));
		} else {
			// Any other failure leaves the geocode and availability flags as they were.
			alertboxOK(null, getResources().getString(R.string.error_storeretrieval));
		}
	}

	/**
	 * Only clicks on the results list are handled.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == _storesListView) {
			hideSearchKeypad();

			// The position is saved so the availability response and the retry find this store
			// again.
			_currentStoreIndex = position;
			FindStoreData storeData = _storesList.get(position);
			// The rxtransfer action sends the store number to the pharmacy transfer page instead
			// of showing details.
			if (action != null && action.equals("rxtransfer")) {
				gotoRXTransfer(storeData.getStoreNumber());
			} else if (_isFiats) {
				// In FIATs mode the details open only after the availability response arrives.
				getFIATsAvailabilityInfo(storeData.getStoreNumber());
			} else {
				showStoreDetailsView(storeData);
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK answers are read; anything else is logged.
		if (resultCode == Activity.RESULT_OK) {
			Uri result;
			// depending on request we're response to
			switch (requestCode) {
				case CONTACT_PICKER_RESULT:
					// code for handling contact pick down here
					result = data.getData();
					System.out.println("Got a result: " + result.toString());
					// The last path segment of the picked contact's URI is used as the contact id
					// for the lookup.
					String id = result.getLastPathSegment();
					List<String> phoneNumbers = ContactManager.getContactManager().contactList(this, id);

					// check morethan one phone number against contact
					if (phoneNumbers.size() > 1) {
						final ArrayAdapter<String> contactAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, phoneNumbers);
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Select Contact");
						builder.setAdapter(contactAdapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									String contactNumber = contactAdapter.getItem(item);
									contactNumber = ValidateData.formatOnlyNumeric(contactNumber);
									_contactNumberEt.setText(contactNumber);
								}
							});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						// only one number in contact list
						if (!phoneNumbers.isEmpty()) {
							String contactNumber = ValidateData.formatOnlyNumeric(phoneNumbers.get(0));
							_contactNumberEt.setText(contactNumber);
						} else {
							// no number in contact list
							_contactNumberEt.setText("");
						}
					}
					break;
			}
		} else {
			// gracefully handle failure
			System.out.println("Warning: activity result not ok");
		}
	}

	/**
	 * The flag is set so the search field's handler reopens the keyboard when the field gets focus
	 * again.
	 */
	protected void hideSearchKeypad() {
		InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_searchStoresET.getWindowToken(), 0);
		keyboardDismissed = true;
	}
}
