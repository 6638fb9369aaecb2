package com.elvivik.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.FindStoreData;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	/**
	 * These sizes are static, so they are shared by every instance and rewritten by each
	 * getScreenSize call.
	 */
	private static int SCREEN_WIDTH;
	private static int SCREEN_HEIGHT;
	
	private int GALLERY_IMAGE_SIZE;
	private int GALLERY_LAYOUT_SIZE;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
    private Animation rotateLoader;
	
    private   Bitmap _noImageIcon,_galleryImageLoaderIcon,_noProductImageIcon;
    
	
	private Bitmap _blankStar,_halfRedStar,_redStar,_whiteStar,_halfRedReverseStar;
	private Bitmap _bigblankStar,_bighalfRedStar,_bigredStar,_bigwhiteStar,_bighalfRedReverseStar;
	private View _mainHeader;
	
	private View _tabbedHeader;
	private Button _searchProducts;
	private EditText _contactNumberEt;
	private Button _sendTextMessageBtn;
	private ImageButton _barcodeBtn;
	private EditText _collectioncontactNumberEt;
	private Button _sendCollectionTextMessageBtn;
	private TextView _collectiontermsBtn;
	private ScrollView _browseScrollView;
	private LinearLayout _browseListView;

	
	private TextView _termsBtn;
	private RelativeLayout _termsLayout;
	private LinearLayout _searchHeader;
	private View _textMessageViewLayout;
	private String[] _campaignNodeId;

	private final String[] _sortIdsWeeklyAd;
	private ImageButton _btnViewGallery;//view gallery/list
	private AsyncDataLoader _dataLoader;
	private ArrayList<String> _titleNamesList;


	private String _searchWeeklyadKeyWord;
	private String _zipCode;

	private String _url;
	private String _handlerClass;
	
	private int _screenType;	
	private ViewFlipper _productsFlipper;
	
	// Flags for views
	private boolean _isFIATsAvailabilityRetrieval;
	private boolean _isLandscapeMode;
	private boolean _isProductDetailRetrieval;
	private boolean _listNextPageLoading;
	private boolean _isLargeScreen;
	private String _storeId;
	private String _storeName;
	private String _storeZipCode;
	
	private boolean _productsView;
	private boolean _textMessageView;
	private  boolean _featuresView;
	private  boolean _collectionfeaturesView;
	private boolean _isCollectionBrowse;
	private boolean _isCollectionDetail;
	private boolean _isSortUpdate;
	private  Boolean showSearchHeader;
	// Flag to handle behavior for WeeklyAd
	private boolean _isWeeklyAd;
	 
	private ProgressDialog myProgressDialog;
	private boolean _isMoreLevel;
	private ArrayList<BrowseCategoriesData> _browseCategoriesList;
	private int _currentSortIndex;
/**
 * This is indexed by the 0-based month from Date.getMonth.
 */
static	private String[] monthName = {"jan","feb","mar",
		"apr","may","jun", "jul","aug","sep",
		"oct","nov","dec"};
	private ArrayList<String> _browseLevels;
	private void initLayout(){
	setContentView(R.layout.main_products);
	// Get references to the views
	_productsFlipper = (ViewFlipper)findViewById(R.id.products_flipper);
	_searchHeader = (LinearLayout)findViewById(R.id.products_search_header);
	_tabbedHeader = findViewById(R.id.tabbed_header);
	_mainHeader = findViewById(R.id.main_header);
	_searchProducts = (Button)findViewById(R.id.edit_search);
	if (_searchProducts !=null){
		_searchProducts.setText((_isWeeklyAd)?getResources().getString(R.string.hint_search_weeklyad) : getResources().getString(R.string.hint_search_products));
		_searchProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("it is here only.");
				_searchHeader.setVisibility(View.GONE);
				showSearchHeader = false;
				InputMethodManager mgr = (InputMethodManager)TargetProducts.this.getSystemService(INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(0, 0);
				onSearchRequested();
				
			}
		});
	}
	_barcodeBtn = (ImageButton)findViewById(R.id.icon_barcode_home);
	_barcodeBtn.setOnClickListener(this);
	_browseScrollView= (ScrollView)findViewById(R.id.browse_scroll_view);
	_browseListView= (LinearLayout)findViewById(R.id.browse_list);

	_btnViewGallery = (ImageButton)findViewById(R.id.icon_galleryview);
	_btnViewGallery.setOnClickListener(this);
	
	// The mask keeps only the low two size bits. A large layout (3) matches here, and normal (2)
	// is caught by the next test. Anything else, including an undefined size of 0, ends up treated
	// as small.
	if ((getResources().getConfiguration().screenLayout & 3) == Configuration.SCREENLAYOUT_SIZE_LARGE  ) {
		_screenType = Configuration.SCREENLAYOUT_SIZE_LARGE;
		_isLargeScreen = true;
	} else if ((getResources().getConfiguration().screenLayout & 2) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		_screenType = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		_isLargeScreen = false;
	} else {
		_screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
		_isLargeScreen = false;
	}
	// Order matters here. getScreenSize sets the orientation flag and sizes used for gallery
	// sizing, and getSetStoreInfo fills _storeName, which the weekly ad validity text uses.
	loadDrawables();
	getScreenSize();
	getSetStoreInfo();

	_titleNamesList = new ArrayList<String>();
	slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
    slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
    slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
    slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
    rotateLoader = AnimationUtils.loadAnimation(this, R.anim.rotate);
    
    // _isWeeklyAd has to be set before initLayout runs. The search hint above depends on it as
    // well.
    _barcodeBtn.setVisibility(_isWeeklyAd ? View.GONE : View.VISIBLE);

	setupHeader("");
	onNativeSearchClose();
	}
	
	
	private boolean checkForShutdown(){
	String shutdownproducts = (String)TargetUtils.getConfigurationValue("SHUTDOWN_PRODUCTS", "");
	// This is true only for the text "true", ignoring case. An empty or missing value keeps
	// products enabled.
	boolean	shutdownProductStatus = new Boolean(shutdownproducts);
	if (shutdownProductStatus){
		View shutdownView = LayoutInflater.from(this).inflate(R.layout.view_shutdown, null);
		// The shutdown page is pushed onto the flipper and shown. Its back button closes the
		// activity, and the returned true lets the caller stop.
		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		_productsFlipper.addView(shutdownView);
		System.out.println("added view to the flipper successfully");
		_productsFlipper.showNext();
		((TextView)shutdownView.findViewById(R.id.text_shutdown)).setText((getResources().getString(R.string.shutdown_products)));
		((Button) shutdownView.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	return 	shutdownProductStatus;
	}
	private void onNativeSearchClose() {
		SearchManager sm = (SearchManager)this.getSystemService(SEARCH_SERVICE);
		sm.setOnDismissListener(new SearchManager.OnDismissListener() {
			public void onDismiss() {
				 if (_searchHeader != null) {
			        	// The search header comes back only when no product, text message, feature
			        	// or collection view is open.
			        	if (!(_productsView || _textMessageView || _featuresView || _isCollectionDetail||_isCollectionBrowse || _collectionfeaturesView)){
			        		_searchHeader.setVisibility(View.VISIBLE);
			    			showSearchHeader = true;
			        	} else {
			        		_searchHeader.setVisibility(View.GONE);
			        	}
				 }
				
			}
	    });
		sm.setOnCancelListener(new SearchManager.OnCancelListener(){
			public void onCancel() {
				 if (_searchHeader != null) {
			        	if (!(_productsView || _textMessageView || _featuresView || _isCollectionDetail||_isCollectionBrowse || _collectionfeaturesView)){
			        		_searchHeader.setVisibility(View.VISIBLE);
			    			showSearchHeader = true;
			        	} else {
			        		_searchHeader.setVisibility(View.GONE);
			        	}
				 }	
			}
	    });
		
	}
	
	
	private void calculateGalleryImagesWidth(){
		int screenWdh = SCREEN_WIDTH;
		int screenHgt = SCREEN_HEIGHT;
		// Display width and height follow the current orientation, so they are swapped back here.
		// For a 480x800 normal screen this gives layout 800/3=266 and image 480/3=160 in both
		// orientations.
		if(_isLandscapeMode){ // swap dimensions in landscape
			screenWdh = SCREEN_HEIGHT;
			screenHgt = SCREEN_WIDTH;
		}
		// initLayout always sets _screenType to one of these three cases, so both sizes are always
		// assigned.
		switch (_screenType) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				// Small screens reserve 60 pixels on each side before halving. For 240x320 this
				// gives layout (320-120)/2=100 and image (240-120)/2=60.
				GALLERY_LAYOUT_SIZE = (screenHgt-60-60)/2;
				GALLERY_IMAGE_SIZE = (screenWdh-60-60)/2;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				GALLERY_LAYOUT_SIZE = screenHgt/3;
				GALLERY_IMAGE_SIZE = screenWdh/3;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				GALLERY_LAYOUT_SIZE = (screenHgt/3);
				GALLERY_IMAGE_SIZE = screenWdh/3;
				break;
		}
		System.out.println("GALLERY_IMAGE_SIZE ;  "+GALLERY_IMAGE_SIZE);
		System.out.println("GALLERY_LAYOUT_SIZE ;  "+GALLERY_LAYOUT_SIZE);
	}

	
	private void initTextMessageView(){
		// The widgets are bound only once. Later calls just clear the phone number.
		if(_contactNumberEt == null){
			 //text & terms & conditions label setting 
		    TextView infoView = (TextView)_textMessageViewLayout.findViewById(R.id.text_label);
		    infoView.setText(getResources().getString(R.string.info_text_details_product));;
		    
		    //EditText contact_number
		    _contactNumberEt = (EditText)_textMessageViewLayout.findViewById(R.id.text_phone);
		    _contactNumberEt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					keyboardDismissed = false;
				}
			});
		    _contactNumberEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				    // IME actions arrive with a null event, so the null check guards the Enter key
				    // path. Tapping the field clears keyboardDismissed, so Enter can submit again.
				    // Returning false lets the default editor handling continue.
				    if (actionId == EditorInfo.IME_ACTION_GO || (!keyboardDismissed && event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) { //text message phone number field
				    	       createTextMessageToSend();
				    }
					return false;
				}
			});
		    
		    //button send text
		    _sendTextMessageBtn = (Button)_textMessageViewLayout.findViewById(R.id.btn_go);
		    _sendTextMessageBtn.setOnClickListener(this); 

		    _termsBtn = (TextView)_textMessageViewLayout.findViewById(R.id.btn_terms);
	        _termsLayout = (RelativeLayout)_textMessageViewLayout.findViewById(R.id.layout_terms);
	        _termsLayout.setOnClickListener(this);
	        _termsBtn.setText("view terms & conditions");
		    _termsBtn.setOnClickListener(this);
			
		}
		_contactNumberEt.setText("");
	}

	private void initCollectionTextMessageView(){
		if(_collectioncontactNumberEt == null){
			 //text & terms & conditions label setting 
		    TextView infoView = (TextView)_textMessageViewLayout.findViewById(R.id.text_label);
		    infoView.setText(getResources().getString(R.string.info_text_details_product));;
		    
		    //EditText contact_number
		    _collectioncontactNumberEt = (EditText)_textMessageViewLayout.findViewById(R.id.text_phone);
		    _collectioncontactNumberEt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					keyboardDismissed = false;
				}
			});
		    _collectioncontactNumberEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO || (!keyboardDismissed && event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) { //text message phone number field
				    	        createTextMessageToSend();
				    }
					return false;
				}
			});
		    
		    //button send text
		    _sendCollectionTextMessageBtn = (Button)_textMessageViewLayout.findViewById(R.id.btn_go);
		    _sendCollectionTextMessageBtn.setOnClickListener(this); 

		    _collectiontermsBtn = (TextView)_textMessageViewLayout.findViewById(R.id.btn_terms);
	        _collectiontermsBtn.setText("view terms & conditions");
		    _collectiontermsBtn.setOnClickListener(this);
		}
		_collectioncontactNumberEt.setText("");
	}
	
	private String getWeeklyAdValidityDate(){
		String validityString = "";
		boolean enableWeeklyAdValidity = new Boolean((String)TargetUtils.getConfigurationValue("WEEKLY_AD_VALIDITY", ""));
		if (enableWeeklyAdValidity) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Sunday to Wednesday move forward to
			// Wednesday, for example Monday(2) plus 2 days. Thursday to Saturday move to Saturday,
			// for example Thursday(5) plus 2.
			if (day < Calendar.THURSDAY) {
				final int GAP = 4 - day;
				calendar.add(Calendar.DATE, GAP);
			} else {
				final int GAP = 7 - day;
				calendar.add(Calendar.DATE, GAP);
			}
			Date date = calendar.getTime();
			// getMonth is 0-based, so it indexes monthName directly. The font tag means the result
			// only reads as intended when rendered as HTML.
			String dtAftrFormat = "<font color='#CC0000'>"+monthName[date.getMonth()]+" "+date.getDate()+"</font>";
			validityString = "valid thru " + dtAftrFormat + " at " + _storeName;
			System.out.println("validityString : "+validityString);		
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			// This moves the date to the coming Saturday, for example Tuesday(3) plus 4 days. A
			// Saturday keeps today's date.
			if (day != Calendar.SATURDAY) {
				final int GAP = 7 - day;
				calendar.add(Calendar.DATE, GAP);
			}
			Date date = calendar.getTime();
			String dtAftrFormat = "<font color='#CC0000'>"+monthName[date.getMonth()]+" "+date.getDate()+"</font>";
			validityString = "valid thru " + dtAftrFormat + " at " + _storeName;
			System.out.println("validityString : "+validityString);
		}
		
		return validityString;
	}

	private void loadDrawables() {
		_noImageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bullseye); //large
		_galleryImageLoaderIcon = BitmapFactory.decodeResource(getResources(), R.drawable.loading_availability);
		_noProductImageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.no_product_image);
		_blankStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_blank); // product icon star
		_halfRedStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_half);
		_redStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_grey);
		_whiteStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_white);
		_halfRedReverseStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_half_reverse);
		
		_bigblankStar=BitmapFactory.decodeResource(getResources(), R.drawable.star_blank_big);// on details star
		_bighalfRedStar=BitmapFactory.decodeResource(getResources(), R.drawable.star_half_big);
		_bigredStar=BitmapFactory.decodeResource(getResources(), R.drawable.star_red_big);
		_bigwhiteStar=BitmapFactory.decodeResource(getResources(), R.drawable.star_white_big);
		_bighalfRedReverseStar=BitmapFactory.decodeResource(getResources(), R.drawable.star_half_reverse_big);
	}

	
	private void loadCampaignData(String[] nodeValue, boolean[] isVideo) {
		// nodeValue and isVideo must be at least as long as _campaignNodeId. Each call replaces
		// the whole list.
		int length = _campaignNodeId.length;
		_browseCategoriesList = new ArrayList<BrowseCategoriesData>();
		for (int i = 0; i < length; ++i) {
			BrowseCategoriesData categoryData = new BrowseCategoriesData();
			categoryData.setBrowseCategoryName(nodeValue[i]);
			// Codes used: -1 is a video, -2 is a link starting with "http", -3 is an id equal to
			// its name, and -4 is any other non-numeric id. The video check wins over a numeric
			// id.
			if (isVideo[i]) {
				categoryData.setBrowseNodeId(-1L);
			} else
				try {
					categoryData.setBrowseNodeId(Long.parseLong(_campaignNodeId[i]));
				} catch (Exception e) {
					if (_campaignNodeId[i].startsWith("http")) {
						categoryData.setBrowseNodeId(-2L);
					} else if (nodeValue[i].equals(_campaignNodeId[i])) {
						categoryData.setBrowseNodeId(-3L);
					} else {
						categoryData.setBrowseNodeId(-4L);
					}
				}
			_browseCategoriesList.add(categoryData);
		}
	}

	
	private void getScreenSize(){
		_isLandscapeMode = 
	        this.getResources().getConfiguration().orientation ==
	                Configuration.ORIENTATION_LANDSCAPE;
		 Display display = getWindowManager().getDefaultDisplay(); 
	     SCREEN_WIDTH = display.getWidth();  
	     SCREEN_HEIGHT = display.getHeight();  
	}
	
	/*
	 ** get setstore data from database** 
	 */
	private boolean getSetStoreInfo(){

		DataHelper dh = null;
		boolean isStoreSet = false;
		// The store counts as set only when a record with a store number exists. Exceptions are
		// printed and give false, and the database is closed either way.
		try{
			dh = new DataHelper(this, 2);
			 FindStoreData storeData = null;
			 storeData = dh.selectAllSetStoreData();
			 if(storeData != null && storeData.getStoreNumber() != null){
				 isStoreSet = true;
				 _storeId = storeData.getStoreNumber();
				 _storeName = storeData.getStoreName();
				 _storeZipCode = storeData.getZipcode();
			 } else {
				 isStoreSet = false;
			 }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(dh!=null)
				dh.closeDB();
		}
		return isStoreSet;
	}

	/*
	 ** get data from from service** 
	 */
	private void getData() {
		// A null or blank URL never reaches the loader. The retry alert is shown instead.
		if (!(_url == null || _url.trim().equals(""))) {
			if (!((myProgressDialog != null) && (myProgressDialog.isShowing()))) {
				// The progress dialog is skipped while another one is showing, during a next-page
				// load (unless it fetches product details), and during availability retrieval.
				if (!_listNextPageLoading || (_listNextPageLoading && _isProductDetailRetrieval)) {
					if (!_isFIATsAvailabilityRetrieval) {
						myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message),
						true /* indeterminate */);
					}
				}
			}
			System.out.println("URL  : " + _url + " handler clas  ; " + _handlerClass);
			// A new loader is made for each request, and results come back through this activity's
			// callback.
			_dataLoader = new AsyncDataLoader();
			_dataLoader.setCallback(this);
			_dataLoader.execute(_url, _handlerClass);
		} else {
			retryNetworkAlert();
		}
	}

	/*
	 ** get the root browse categories**
	 */
	private void getCategories() {
		header_title = null; 
		setupHeader("browse");
		button_nav_products.requestFocus();
		button_nav_products.requestFocusFromTouch();
		// "browse" is appended on every call.
		_titleNamesList.add("browse");
		
		String servicebrowse = (String)TargetUtils.getConfigurationValue("SERVICE_BROWSE_ROOT", "");
		// With no browse service configured, the empty result is handled at once, without a
		// request.
		if (servicebrowse == null || servicebrowse.equals("")) {
			onDataReceived(null);
		} else {
			_isMoreLevel = false;
			// Each root load restarts the level trail with "products".
			_browseLevels = new ArrayList<String>();
			_browseLevels.add("products");
			_url = servicebrowse;
			_handlerClass = "com.elvivik.handler.BrowseCategoriesHandler";
			getData();
		}
	}

//***************** To search for weeklyad*****************/

	
	private void searchWeeklyAds(){
           	System.out.println("_searchWeeklyadKeyWord : "+_searchWeeklyadKeyWord);
        	
            if(_searchWeeklyadKeyWord!=null&&!_searchWeeklyadKeyWord.trim().equals("")){
        	_url = (String)TargetUtils.getConfigurationValue("WEEKLY_AD_SEARCH", "");
        	// If no search URL is configured, the search does nothing.
        	if (_url != null && !_url.trim().equals("")) {
			// _zipCode must be set before this runs, because String.replace rejects null. The
			// single-argument encode uses the platform default charset.
			_url = _url.replace("{citystatezip}", _zipCode).replace("{searchtext}", URLEncoder.encode(_searchWeeklyadKeyWord));
			/*Add condition for selecting sorting criteria */ 
			if(_isSortUpdate){
		    // _currentSortIndex must be a valid index into _sortIdsWeeklyAd.
		    _url = _url+ "&sortBy=" +_sortIdsWeeklyAd[_currentSortIndex];
			}
			
			_handlerClass = "com.elvivik.handler.WeeklyAdItemsSearchHandler";	
				getData();
        }
        }
        else {
        	alertboxOK(null, "Please enter a valid search criteria");
        }
    
		
	}
	
	//***************** End-To search for weeklyad*****************/
}
