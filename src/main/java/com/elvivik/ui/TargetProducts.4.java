package com.elvivik.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.ValidateData;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Products screen: browses category trees, weekly ad listings and item pages, shows product detail
 * with store availability, and texts product links. Every request fills _url and _handlerClass,
 * then hands both to a loader that calls back into this class.
 */
public class TargetProducts extends CommonMenuAdapter 
							implements 
							View.OnClickListener, 
							AdapterView.OnItemClickListener,
							DataLoaderCallback,
							AsyncImageLoader.ImageCallback,
							AbsListView.OnScrollListener,
							AdapterView.OnItemSelectedListener
{

	/**
	 * Shared by all instances. It sizes the list loading strip and the weekly ad detail image.
	 */
	private static int SCREEN_WIDTH;
	
	private String _zipCode;
	private String _asin;
	private String _productName;
	private String _searchKeyWord;
	private String _maximumPrice;
	private String _minimumPrice;
	private String _collectionasin;
	private int _currentDisplayedIndex = 0;
	private String _collectionproductName;
	private int _collectionCurrentDisplayedIndex;
	private int _availabilityLoadingCount;
	
	private boolean _isBarcode;
	private boolean _isWeeklyAd;
	
	private View _productsViewLayout;
	private EditText _contactNumberEt;
	private EditText _collectioncontactNumberEt;
	
	private ProgressDialog myProgressDialog;

	private boolean _isProductDetailRetrieval;
	private boolean _isFIATsAvailabilityRetrieval; 
	
	private long _currentNodeId;
	private int _categoriesLevel;
	private ScrollView _browseScrollView;
	private boolean _categoriesView;
	private String _currentCategoryName;
	private LinearLayout _browseListView;
	private boolean _isMoreLevel;
	private boolean _itemsView;
	private PopupWindow _loadingPopup;
	private String _listingid;
	private LinearLayout _searchHeader;
	private boolean _isGalleryMode;
	private boolean _isLandscapeMode;
	private boolean _listNextPageLoading;
	private int _currentPageNumber;
	private int _currentSortIndex;
	private final String[] _sortIds;
	private final String[] _sortIdsWeeklyAd;
	
	private boolean _isAWSSearchService;
	private ArrayList<BrowseCategoriesData> _browseCategoriesList;
	private boolean _isCampaign;
	private String _dpci;
	private String _fiatDPCI;
	private String _handlerClass;
	private String _url;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation rotateLoader;
	private ViewFlipper _productsFlipper;

	private String _storeId;
	private String _storeName;
	private String _availabilityAisleLocation; 
	private boolean _isCollectionDetail;
	private boolean _isLargeScreen;
	private ArrayList<String> _titleNamesList;
	private ArrayList<String> _browseLevels;
	private String _tcin;
	/*
	 * Request weekly ad data
	 */
	private void getWeeklyAdCategories() {
		
		// Highlight the top-level menu button
		if(button_nav_featured!=null)
		{
			button_nav_products.clearFocus();
			button_nav_featured.requestFocus();
			button_nav_featured.requestFocusFromTouch();
			button_nav_featured.setBackgroundResource(R.drawable.tab_selected);
			button_nav_products.setBackgroundResource(R.drawable.tab_unselected);
		}
		header_title = null;
		setupHeader("weekly ad");
		_titleNamesList.add("weekly ad");
		
		_url = (String)TargetUtils.getConfigurationValue("WEEKLY_AD_BROWSE", "");
		if (_url != null && !_url.trim().equals("")) {
			// _zipCode must be non-null, since replace throws on a null replacement. The same
			// holds for _listingid in the detail request.
			_url = _url.replace("{citystatezip}", _zipCode);
			
			_handlerClass = "com.elvivik.handler.WeeklyAdCategoryHandler";
			getData();
		}
	}

	/*
	 * Request weekly ad item data
	 */
	private void getWeeklyAdItems() {

		// Force the selection to the left
		this._currentDisplayedIndex = 0;
		
		_url = (String)TargetUtils.getConfigurationValue("WEEKLY_AD_BROWSE_ITEMS", "");
		if (_url == null || _url.trim().equals("")) {
			return;
		}
		
		_url = _url.replace("{citystatezip}", _zipCode)
				   .replace("{catid}", String.valueOf(_currentNodeId))
				   .replace("{imagewidth}", String.valueOf(_isLargeScreen ? 160 : 75))
				   .replace("{sortby}", _sortIdsWeeklyAd[_currentSortIndex]);

		_handlerClass = "com.elvivik.handler.WeeklyAdItemsHandler";
		getData();
	}
	
	private void getWeeklyAdProductDetail() {
		// Square image three quarters of the screen width, using integer division. A width of 480
		// gives 360, and 481 also gives 360.
		int imageSize = (SCREEN_WIDTH*3)/4;
		_url = (String)TargetUtils.getConfigurationValue("WEEKLY_AD_PRODUCT_DETAIL", "");
		if (_url != null && !_url.trim().equals("")) {
			_url = _url.replace("{citystatezip}", _zipCode)
					   .replace("{listingid}", _listingid)
					   .replace("{imagewidth}", String.valueOf(imageSize))
					   .replace("{imageheight}", String.valueOf(imageSize));

			_handlerClass = "com.elvivik.handler.WeeklyAdProductDetailHandler";
			getData();
		}
		
	}

	


	private void getItems() {
		String priceString = "";
		
		// The search path takes keywords and sort only. The price filters are added only in the
		// category-node path, so priceString stays empty here.
		if (_isAWSSearchService) {
			String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
			String service = (String)TargetUtils.getConfigurationValue("SERVICE_AWSSEARCH", "");
			if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {
				
				_url = envprod+service;
				_url = _url.replace("{application}","mob");
				// _searchKeyWord must not be null. Both paths request 25 items per page.
				_url = _url.replace("{keywords}", URLEncoder.encode(_searchKeyWord));
				_url = _url.replace("{pageno}",String.valueOf(_currentPageNumber));
				// _currentSortIndex must be a valid index into _sortIds. The weekly ad requests
				// index _sortIdsWeeklyAd the same way.
				_url = _url.replace("{sort}",_sortIds[_currentSortIndex]);
				_url = _url.replace("{itemperpage}",String.valueOf(25));
				_url = _url + priceString;
				
				//Handler class to retrieve & parse items data
				_handlerClass = "com.elvivik.handler.BrowseItemsHandler";

				getData();
			}
		} else {
			if(_minimumPrice != null && !(_minimumPrice.equals(""))) {
				priceString = priceString +"&MinimumPrice="+_minimumPrice;
			}
			if(_maximumPrice != null && !(_maximumPrice.equals(""))) {
				priceString = priceString +"&MaximumPrice="+_maximumPrice;
			}			
			
			//Get the enviroment & service path 
			String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
			String service = (String)TargetUtils.getConfigurationValue("SERVICE_BROWSEITEMS", "");
			if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {
				
				_url = envprod+service;
				_url = _url.replace("{application}","mob");
				_url = _url.replace("{fetchtype}","nodeitems");
				_url = _url.replace("{nodeid}",String.valueOf(_currentNodeId));
				_url = _url.replace("{pageno}",String.valueOf(_currentPageNumber));
				_url = _url.replace("{itemperpage}",String.valueOf(25));
				_url = _url.replace("{sort}",String.valueOf(_sortIds[_currentSortIndex]));
				_url = _url + priceString;
				
				//Handler class to retrieve & parse items data
				_handlerClass = "com.elvivik.handler.BrowseItemsHandler";

				getData();
			}
		}	
	}
	
	/**
	 * Make call to Product Detail Service & retrieve product detail
	 */
	private void getProductDetail(String asin) {
			
		//Get the enviroment & service path 
		String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service = "";
		// A non-blank _tcin selects the TCIN detail service. Either way, the asin argument fills
		// {productId}.
		if (_tcin != null && !_tcin.trim().equals("")) {
			service = (String)TargetUtils.getConfigurationValue("SERVICE_TCIN_PRODUCTDETAIL", "");
		}
		else {
			service = (String)TargetUtils.getConfigurationValue("SERVICE_PRODUCTDETAIL", "");
		}
		if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {

			// Set before the request so sendMessageData still shows a progress dialog while a next
			// page is loading.
			_isProductDetailRetrieval = true;
			_url = envprod+service;
			_url = _url.replace("{application}","mob");
			_url = _url.replace("{mode}","all");
			_url = _url.replace("{productId}", asin);
			
			//Handler class to retrieve & parse product detail data
			_handlerClass = "com.elvivik.handler.ProductDetailHandler";
			
			// Availability for the new product starts with no DPCI and no attempts counted.
			_dpci = null;
			_availabilityLoadingCount = 0;
			getData();
		}
		
	}
	
	private void getAvailabilityInfo() {
		// At most 5 availability requests per product; getProductDetail resets the count. Once the
		// limit is reached, the aisle location is cleared and shown as is.
		if(_availabilityLoadingCount < 5) {
			
			// Without the detail layout nothing is requested and the attempt is not counted.
			if(_productsViewLayout != null) {
				
				_availabilityLoadingCount++;
				
				ImageView availabilityIconView = (ImageView)_productsViewLayout.findViewById(R.id.locator_logo);
				availabilityIconView.setImageResource(R.drawable.loading_availability);
				availabilityIconView.startAnimation(rotateLoader);
				
				TextView availabilityView = (TextView)_productsViewLayout.findViewById(R.id.product_store_info);
				availabilityView.setText(_storeName);
				
				/*
				 * Process dpci information to get deptId, classId & itemId
				 */
				int indexOfFirstDash = _dpci.indexOf('-');
				// _dpci must have the form dept-class-item, with at least one dash, or substring
				// throws. For "012-34-5678" this gives dept "012", class "34" and item "5678".
				// With a single dash the class part comes out empty.
				String deptId = _dpci.substring(0, indexOfFirstDash);

				int indexOfLastDash = _dpci.lastIndexOf('-');
				String classId = _dpci.substring(indexOfFirstDash+1, indexOfLastDash);

				String itemId = _dpci.substring(indexOfLastDash+1);
				
				_isFIATsAvailabilityRetrieval = true;
				
				//Get the environment & service path 
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String service = (String)TargetUtils.getConfigurationValue("SERVICE_FIATS_AVAILABILITY", "");

				if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {

					_url = envprod+service;
					_url = _url.replace("{deptId}",deptId);
					_url = _url.replace("{classId}",classId);
					_url = _url.replace("{itemId}",itemId);
					_url = _url.replace("{storeId}",_storeId);
					_url = _url.replace("{application}","mobile");
					
					//Handler class to retrieve & parse availability data
					_handlerClass = "com.elvivik.handler.FIATsAvailabilityHandler";
					// The count is raised before this check, so 1 means the first attempt. Only
					// that attempt records which DPCI the results belong to.
					if (_availabilityLoadingCount == 1) {
						_fiatDPCI = _dpci;
					}
					getData();
				}
			}
		} else {
			_availabilityAisleLocation = "";
			displayAvailabilityInfo();
		}
	}
	
	private void createTextMessageToSend() {
		
		String textmessage="";
		
		// Dismiss the keyboard
		keyboardDismissed = true ;
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard from whichever phone field is in use, collection or single product.
		mgr.hideSoftInputFromWindow(_isCollectionDetail ? _collectioncontactNumberEt.getWindowToken() : _contactNumberEt.getWindowToken(), 0);
		String phNumber = null;
		if(_isCollectionDetail) {
			phNumber = _collectioncontactNumberEt.getText().toString();
		} else {
			phNumber = _contactNumberEt.getText().toString();
		}
		
		if(phNumber != null && !(phNumber.equals(""))) {
			
			// Only the digits of the entered number are sent.
			String contactNumber = ValidateData.formatOnlyNumeric(phNumber);
			System.out.println("_contactNumber :: " + contactNumber);
			
			StringBuffer sb = new StringBuffer();
			// Message content in priority order: a product with an ASIN or TCIN (ASIN preferred,
			// collection values in collection detail), then a weekly ad listing, then barcode
			// feedback. Otherwise the message is empty.
			if((_asin != null && !(_asin.trim().equals(""))) || (_tcin != null && !(_tcin.trim().equals("")))) {
				sb.append(_isCollectionDetail ? _collectionproductName : _productName).append("%0D%0A");
				sb.append("http://store.example/d?a="+(_isCollectionDetail ? _collectionasin : (_asin != null && !(_asin.trim().equals("")) ? _asin : _tcin))).append("%0D%0A");
			} else if(_isWeeklyAd) {
				sb.append(_productName).append("%0D%0A");
				sb.append("http://store.example/d2?id="+ _listingid +"&z="+_zipCode);
			} else if(_isBarcode) {
				sb.append(getResources().getString(R.string.text_details_feedback));
			}
			textmessage = sb.toString();
			System.out.println("_textmessage :: " + textmessage);

			/*
			 * Get service URL
			 */
			String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
			String service = (String)TargetUtils.getConfigurationValue("SERVICE_TEXTDETAIL", "");

			if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {

				_url = envprod+service;
				_url = _url.replace("{programId}","YOUR_SMS_PROGRAM_ID");
				_url = _url.replace("{mobilenumber}",contactNumber);
				_url = _url.replace("{message}", URLEncoder.encode(textmessage));
				System.out.println("URL to get send text message data : " +_url);

				//Handler class to process response
				_handlerClass = "com.elvivik.handler.TextDetailsResponseHandler";			
				sendMessageData();
			}
		}
		else {
			alertboxOK(null, getResources().getString(R.string.error_no_phno_entered));		
		}
	}
	
	private void sendMessageData() {
		
		// A dialog is shown only if none is already showing and no availability lookup is running.
		// While a next page loads, it is shown only for a product detail request.
		if ((myProgressDialog == null ||  !(myProgressDialog.isShowing())) &&
				 (!_listNextPageLoading || 
				  (_listNextPageLoading && _isProductDetailRetrieval)) &&
				  !_isFIATsAvailabilityRetrieval) {
			
			myProgressDialog = ProgressDialog.show(this, 
												   null, 
												   "sending message...", 
												   true);
		}

		//Initialize the asynctask & make a call to retrieve the data
		System.out.println ("URL  : " + _url + " handler clas  ; " + _handlerClass );
		AsyncDataLoader dataLoader = new AsyncDataLoader();
		dataLoader.setCallback(this);
		dataLoader.execute(_url,_handlerClass);
	}
	/*
	 * Load the next page data
	 */
	private void loadNextPage() {

		if(_itemsView) {
			
			// In list mode a 65 pixel loading strip is shown at the bottom. Gallery and landscape
			// modes only set the flag.
			if(!_isGalleryMode && !_isLandscapeMode) {
				_listNextPageLoading = true;
				// Add the loading layout at the bottom
				LayoutInflater miniInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View loadingLayout = miniInflater.inflate(R.layout.layout_loading_ui, null, false);
				_loadingPopup = new PopupWindow(loadingLayout, SCREEN_WIDTH, 65, false);
				System.out.println("_loadingPopup : " +_loadingPopup);
				if(_loadingPopup!=null)
				{
					_loadingPopup.showAtLocation (this.findViewById(R.id.layout_list), Gravity.BOTTOM, 0, 0);
				}
			} else if(_isLandscapeMode || _isGalleryMode){
				_listNextPageLoading = true;
			}
			// Raised before getItems so the request asks for the following page.
			++_currentPageNumber;
			getItems();
		}
	}
	/*
	 * Show browse categories 
	 */
	private void showBrowseList() {

		System.out.println("_categoriesLevel :: "+_categoriesLevel);
		
		LinearLayout layout = null;
		ScrollView subcategoryView = null;
		// 0 is View.VISIBLE.
		_searchHeader.setVisibility(0);
		_categoriesView = true;
		// Deeper levels get their own scrolling page, which is pushed onto the flipper at the end.
		// Level 0 fills the existing _browseListView.
		if(_categoriesLevel > 0) {
			subcategoryView = new ScrollView(this);
			subcategoryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout = new LinearLayout (this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.setPadding(0, 10, 0, 0);
			subcategoryView.addView(layout);
		}
		if(_browseCategoriesList != null)	{
			int browseCategoryCount = 0;
			for(BrowseCategoriesData categoryData : _browseCategoriesList){
				String categoryName = categoryData.getBrowseCategoryName();
				System.out.println("category name : " + categoryName);
				final long nodeId = categoryData.getBrowseNodeId();
							
				View listItemView = LayoutInflater.from(this).inflate(R.layout.layout_browse_list_item, null);
				LinearLayout listItemLayout = (LinearLayout)listItemView.findViewById(R.id.list_item);
				TextView categoryNameView = (TextView)listItemView.findViewById(R.id.list_text_item);
				
				// At the top level a "see more" row goes in before the 12th category. Children
				// 0-10 are categories, child 11 is "see more", and children from 12 on are the
				// rest, hidden at first. showMoreCategories and hideMoreCategories depend on this
				// split at index 11.
				if(_categoriesLevel == 0 && browseCategoryCount == 11) {
					categoryNameView.setText("see more");
					ImageView categoryIconView = (ImageView)listItemView.findViewById(R.id.list_icon_item);
					loadIconImages("non_icon", categoryIconView);
					_browseListView.addView(listItemView);
					listItemView.setOnClickListener( new View.OnClickListener ()
					   {
						   public void onClick(View v)
						   {
							  showMoreCategories();
						   }
					  });
					listItemLayout.setOnClickListener( new View.OnClickListener ()
					   {
						   public void onClick(View v)
						   {
							  showMoreCategories();
						   }
					  });
					
					// The inflated row now holds "see more", so a fresh row is built for the
					// current category.
					listItemView = LayoutInflater.from(this).inflate(R.layout.layout_browse_list_item, null);
					listItemLayout = (LinearLayout)listItemView.findViewById(R.id.list_item);
					categoryNameView = (TextView)listItemView.findViewById(R.id.list_text_item);
				}
				categoryNameView.setText(categoryName != null && !(categoryName.equals("")) ? categoryName : "");
				if(_categoriesLevel > 0) {
					
					categoryNameView.setTextSize(20.0F);
					layout.addView(listItemView);
				} else {
					_browseListView.addView(listItemView);
					
					if(_categoriesLevel == 0 && browseCategoryCount >= 11) {
						listItemView.setVisibility(View.GONE);
					}
				
				}
				ImageView categoryIconView = (ImageView)listItemView.findViewById(R.id.list_icon_item);
				// Only the first 11 top-level categories get icons, and none do for weekly ad or
				// campaign lists.
				if(_categoriesLevel == 0 && !_isWeeklyAd && !_isCampaign && ( browseCategoryCount < 11 )) {
					loadIconImages(String.valueOf(nodeId), categoryIconView);
				} else {
					categoryIconView.setVisibility(View.GONE);
				}
				listItemView.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View v)
					{
						handleBrowseCategoryClick(nodeId, categoryName);
					}
                });
			
				listItemLayout.setOnClickListener(new View.OnClickListener()
        	 	{
					@Override
					public void onClick(View v)
					{
						handleBrowseCategoryClick(nodeId, categoryName);
					}
				});
				
				browseCategoryCount++;
			}	
			System.out.println("check");
			// Entering a subcategory records its name in both the title and browse-level stacks,
			// then slides the new page in from the right.
			if( _categoriesLevel > 0) {
				header_title = null;
				setupHeader(_currentCategoryName);
				_browseLevels.add(_currentCategoryName);
				_titleNamesList.add(_currentCategoryName);
				_productsFlipper.addView(subcategoryView);

				_productsFlipper.setInAnimation(slideLeftIn);
				_productsFlipper.setOutAnimation(slideLeftOut);
				_productsFlipper.showNext();
			}
			submitBrowseListAnalytics(false);
		}
		else {
			alertboxOK(null, getResources().getString(R.string.error_categories));
		}
		button_nav_products.requestFocus();
        button_nav_products.requestFocusFromTouch();
	}
	
	/*
	 * Show more categories
	 */
	private void showMoreCategories() {
		for(int i=0;i<_browseListView.getChildCount();i++) {
			
			View listItemView = _browseListView.getChildAt(i);
			
			// Hides the first 11 categories and the "see more" row itself (indices 0-11) and shows
			// only the overflow.
			if(i <= 11) {
				listItemView.setVisibility(View.GONE);
			} else {
				listItemView.setVisibility(View.VISIBLE);
			}
		}
		_browseScrollView.scrollTo(0, 0);
		_isMoreLevel = true;
	}

	/*
	 * Hide more categories
	 */
	private void hideMoreCategories() {
		
		for(int i=0;i<_browseListView.getChildCount();i++) {
			
			View listItemView = _browseListView.getChildAt(i);
			
			// Restores the first view: indices 0-11, including "see more", visible and the
			// overflow hidden.
			if(i <= 11) {
				listItemView.setVisibility(View.VISIBLE);
			} else {
				listItemView.setVisibility(View.GONE);
			}
		}
		_browseScrollView.scrollTo(0, 0);
		_isMoreLevel = false;
	}
	
	/*
	 * Handle browse category click 
	 */
	private void handleBrowseCategoryClick(long nodeId, String categoryName) {

		// Campaign lists skip the category drill-down entirely.
		if(_isCampaign) {
			handleCampaignClick(nodeId);
		} else {
			_currentCategoryName = categoryName;
			_currentNodeId = nodeId;
			// The level is raised before the request, so showBrowseList sees the new depth when
			// the response arrives.
			_categoriesLevel++;
			System.out.println("_currentCategoryName :: " +_currentCategoryName);
			// "see all" entries list items instead of subcategories. substring(4) drops "see ", so
			// "see all shoes" becomes "all shoes". Paging and both display indexes start over.
			if(_currentCategoryName != null && _currentCategoryName.startsWith("see all")) {
				_currentCategoryName = _currentCategoryName.substring(4);
				_currentPageNumber = 1;
				_currentDisplayedIndex = 0;
				_collectionCurrentDisplayedIndex = 0;
				getItems();
			} else {	
				//Get the enviroment & service path 
				String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
				String servicebrowse = (String)TargetUtils.getConfigurationValue("SERVICE_BROWSE", "");
				if (envprod != null && !(envprod.equals("")) && servicebrowse != null && !(servicebrowse.equals(""))) {

					String device = TargetUtils.getDevice();
					HashMap<String,String> evars = new HashMap<String,String>();
					evars.put("eVar30","products");
					evars.put("eVar31","products");
					evars.put("eVar32","browse");
					
					HashMap<String,String> props = new HashMap<String,String>();
					props.put("prop16", "default");
					
					// A browse analytics event is sent before the category request.
					submitAnalyticsRequest(
							device+": products", 
							device+": products", 
							"event4",
							"browse level 1", 
							null, 
							"products",
							device+": products", 
							device+": products", 
							device+": products",
							evars, 
							props);
					
					_url = envprod+servicebrowse;
					_url = _url.replace("{application}","mob");
					_url = _url.replace("{mode}","all");
					_url = _url.replace("{fetchtype}","nodes");
					_url = _url.replace("{nodeid}", String.valueOf(nodeId));
					_url = _url.replace("{pageno}","1");

					//Handler class to retrieve & parse categories data
					_handlerClass = "com.elvivik.handler.BrowseCategoriesHandler";

					getData();
				}
			}
		}
	}
}
