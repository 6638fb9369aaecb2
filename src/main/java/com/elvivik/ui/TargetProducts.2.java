package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Screen for browsing categories, items, weekly ads and product details.
 */
public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
	AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	private String _asin, _collectionasin, _catalogNumber, _tcin, _collectiontcin, _listingid, _priceQualifier, _handlerClass;

	private int _currentPageNumber, _collectionCurrentDisplayedIndex;
	
	private int _currentSortIndex = 0;
	
	private boolean _isSortUpdate = false;

	
	private int _availabilityLoadingCount;
	
	private int _totalPageCount;
	
	private int _totalItemsCount;

	private ArrayList<BrowseItemsData> _browseItemsList;

	private ArrayList<CollectionItemsData> _collectionItemsList;
	
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;

	private LinkedHashMap<String, LinkedHashMap<String, String>> _sortedVariationMap;

	private ViewFlipper _productsFlipper;

	private Gallery _galleryView, _collectiongalleryView;
	
	private LinearLayout _galleryPaginatorView, _collectiongalleryPaginatorView;

	private View _itemsViewLayout,_collectionitemsViewLayout, _productsViewLayout, _textMessageViewLayout, _productFeaturesLayout, _collectionbrowseItemsGalleryView, _browseItemsGalleryView;

	private boolean _categoriesView, _itemsView, _productsView, _featuresView, _textMessageView, _isGalleryMode, _isCollectionGalleryMode, _backgroundLoading,
	_listNextPageLoading, _scrollBusy, _isQRCodeCategories, _isQRCodeProducts, _isQRCodeWeeklyad;	

	private String _zipCode, _currentCategoryName, _searchKeyWord, _searchWeeklyadKeyWord, _dpci, _url, _minimumPrice, _maximumPrice;

	private long _currentNodeId;

	private AsyncDataLoader _dataLoader;

	private boolean _stopDataRetrieval, _isCollectionBrowse, _isCollectionDetail, _stopAllProcessing, _initialSearch, _isUPC, _isWeeklyAdSearch;

	private LinearLayout _browseListView;

	private ListView _browseItemsListView;

	private ListView _collectionbrowseItemsListView;

	private ViewFlipper _imageGalleryFlipper, _collectionimageGalleryFlipper;
	
	private BrowseItemsAdapter _itemsListAdapter;

	private BrowseItemsAdapter _collectionitemsListAdapter;
	
	private GalleryAdapter _galleryAdapter;
	
	private GalleryAdapter _collectiongalleryAdapter;

	private Button _searchProducts;

	private ImageButton _btncollectionViewItems;

	private ProgressDialog myProgressDialog;

	private PopupWindow _loadingPopup;

	private ToggleButton _btnSortRelevance;

	private String[] _campaignNodeId;

	private String _campaignTitle;

	private ArrayList<String> _titleNamesList;

	private boolean _isWeeklyAd, _isBarcode, _isAWSSearchService, _isReadReview, _isFiats;

	private String _barcodeValue;

	private View _browseItemsSortHeader;

	ArrayList<ProductDetailsData> _productDetailsList;

	private ArrayList<WeeklyAdCategoryData> _weeklyadCategoriesList;
	
	private EditText _contactNumberEt;
	
	private Boolean showSearchHeader;
	
	private ArrayList<String> _browseLevels;
	
	private int _currentDisplayedIndex = 0;

	private int _categoriesLevel = 0;
	
	/** The Gesture detection object. */
	private GestureDetector gestureDetector;
	
	private AlertDialog _shareDialog;

	private ProductDetailsData _parentProductDetail;

	private ArrayList<VariationItemsData> _variationItemsList;

	/**
	 * Reads the launch extras and starts the matching search, weekly ad, product or category load.
	 */
	private void handleIntent(Intent intent) {
		String analyticsTag = "TargetProducts";
		Bundle b = intent.getExtras();
		String id = null;
		String[] nodeValue = null;
		boolean[] isVideo = null;
		boolean searchOnLoad = false;
		// Stop a next-page load that is still running
		if (_listNextPageLoading) {
			// cancel(true) may not take effect, for example when the task has already finished. In
			// that case, or when no loader exists, _stopDataRetrieval is set as a fallback flag
			// instead.
			if (_dataLoader != null) {
				_dataLoader.cancel(true);
				System.out.println("CANCELLLLED***" + _dataLoader.isCancelled());
				if (!_dataLoader.isCancelled()) {
					_stopDataRetrieval = true;
				}
			} else {
				_stopDataRetrieval = true;
			}
			// After this block no next-page load is marked as running and the loader reference is
			// dropped, whichever way the cancel went.
			_listNextPageLoading = false;
			_backgroundLoading = false;
			_dataLoader = null;
		}
		System.out.println("b : " + b);
		// Without extras, every field below keeps its previous value. Bundle getters return null
		// or false for absent keys.
		if (b != null) {
			_asin = b.getString("asin");
			_tcin = b.getString("tcin");
			_catalogNumber = b.getString("catalogNumber");
			_isFiats = b.getBoolean("fiats");
			// These extras must have been put as String. Any other CharSequence type makes the
			// cast throw ClassCastException.
			_minimumPrice = (String) b.getCharSequence("minimumPrice");
			_maximumPrice = (String) b.getCharSequence("maximumPrice");
			_currentCategoryName = (String) b.getCharSequence("parentname");
			id = (String) b.getCharSequence("parentid");
			_campaignTitle = b.getString("campaigntitle");
			_campaignNodeId = b.getStringArray("campaignid");
			nodeValue = b.getStringArray("campaignname");
			isVideo = b.getBooleanArray("isvideo");
			searchOnLoad = b.getBoolean("searchOnLoad");
			_isAWSSearchService = b.getBoolean("search");
			_searchKeyWord = (String) b.getCharSequence("keyword");
			_initialSearch = true;
			_isWeeklyAd = b.getBoolean("weeklyad");
			System.out.println("IS WEEKLY AD " + _isWeeklyAd);
			_zipCode = b.getString("keyweeklyad");
			System.out.println("IS WEEKLY AD " + _zipCode);
			_isBarcode = b.getBoolean("barcode");
			_isUPC = b.getBoolean("fromupc");
			_barcodeValue = b.getString("barcode_value");
			_isQRCodeCategories = b.getBoolean("qrcode_categories");
			_isQRCodeProducts = b.getBoolean("qrcode_products");
			_isQRCodeWeeklyad = b.getBoolean("qrcode_weeklyad");
			// The QR flags are tested in a fixed order: categories, weekly ad, products. Only the
			// first true one runs. Each branch assigns _handlerClass and _url before calling
			// getData().
			if (_isQRCodeCategories) {
				_handlerClass = "com.elvivik.handler.BrowseCategoriesHandler";
				button_nav_products.requestFocus();
				button_nav_products.requestFocusFromTouch();
				// _titleNamesList is not created here, so it must already be non-null.
				_titleNamesList.add("browse");
				_url = b.getString("qrcodeurl");
				getData();
			} else if (_isQRCodeWeeklyad) {
				_handlerClass = "com.elvivik.handler.WeeklyAdCategoryHandler";
				header_title = null;
				setupHeader("weekly ad");
				_titleNamesList.add("weekly ad");
				_url = b.getString("qrcodeurl");
				getData();
			} else if (_isQRCodeProducts) {
				_handlerClass = "com.elvivik.handler.ProductDetailHandler";
				_dpci = null;
				_availabilityLoadingCount = 0;
				_url = b.getString("qrcodeurl");
				getData();
			}
		}
		// The "app_data" bundle comes from the activity's launch intent, not from the intent
		// parameter. When present, it overrides the weekly ad flag and zip code read from the
		// extras. onSearchRequested() puts these same two keys into it.
		Bundle appData = getIntent().getBundleExtra("app_data");
		if (appData != null) {
			_isWeeklyAd = appData.getBoolean("weeklyad");
			System.out.println("APPDATA IS WEEKLY AD " + _isWeeklyAd);
			_zipCode = appData.getString("keyweeklyad");
			System.out.println("IS WEEKLY AD " + _zipCode);
		}
		initLayout();
		// Exactly one load starts, chosen in this priority: search action, weekly ad, category id,
		// tcin, asin, barcode, campaign, searchOnLoad, keyword search, and finally the category
		// root.
		if (!checkForShutdown()) {
			if ("android.intent.action.SEARCH".equals(intent.getAction())) {
				if (_isWeeklyAd) {
					setupHeader("weekly ad");
					_isWeeklyAdSearch = true;
					_searchWeeklyadKeyWord = intent.getStringExtra("query");
				} else {
					setupHeader("search");
					_isAWSSearchService = true;
					_searchKeyWord = intent.getStringExtra("query");
					_initialSearch = true;
				}
				// The text shown and the query saved are the keyword that the branch above just
				// assigned.
				_searchProducts.setText(_isWeeklyAd ? _searchWeeklyadKeyWord : _searchKeyWord);
				// The authority string and mode 1 must match the authority and mode declared by
				// the suggestion provider. Otherwise saving the query fails.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
						"com.elvivik.ui.TargetSearchSuggestionProvider", 1);
				suggestions.saveRecentQuery(_isWeeklyAd ? _searchWeeklyadKeyWord : _searchKeyWord, null);
				if (_isWeeklyAd) {
					// Only button_nav_featured is null-checked. button_nav_products is used as if
					// always present.
					if (button_nav_featured != null) {
						button_nav_products.clearFocus();
						button_nav_featured.requestFocus();
						button_nav_featured.requestFocusFromTouch();
						button_nav_featured.setBackgroundResource(R.drawable.tab_selected);
						button_nav_products.setBackgroundResource(R.drawable.tab_unselected);
					}
					searchWeeklyAds();
				} else {
					getItems();
				}
			} else if (_isWeeklyAd) {
				analyticsTag = analyticsTag + ": Weekly Ad";
				getWeeklyAdCategories();
			} else if (id != null) {
				// A parentid that is not a decimal long throws NumberFormatException here.
				_currentNodeId = Long.parseLong(id);
				getItems();
			} else if (_tcin != null) {
				getProductDetail(_tcin);
			} else if (_asin != null) {
				getProductDetail(_asin);
			} else if (_tcin == null && _isBarcode) {
				_itemsView = false;
				_productsView = true;
				showProductDetail(null);
			} else if (nodeValue != null && isVideo != null) {
				// Campaign data loads only when both the names array and the video flags array
				// were supplied.
				loadCampaignData(nodeValue, isVideo);
			} else if (searchOnLoad) {
				onSearchRequested();
			} else if (_isAWSSearchService) {
				searchText.setText(_searchKeyWord);
				getItems();
			} else {
				getCategories();
			}
			// _stopAllProcessing is cleared only when checkForShutdown() returned false.
			_stopAllProcessing = false;
		}
	}

	@Override
	public boolean onSearchRequested() {
		System.out.println("On search here***");
		Bundle appData = new Bundle();
		System.out.println("putting " + _isWeeklyAd + " zipcode : " + _zipCode);
		appData.putBoolean("weeklyad", _isWeeklyAd);
		appData.putString("keyweeklyad", _zipCode);
		// This starts an in-app search with no initial query and no global search. The weekly ad
		// flag and zip code ride along in appData, so the resulting search intent can restore
		// them.
		startSearch(null, false, appData, false);
		return true;
	}

	/**
	 * Clears all screen state, views, adapters and pending loads.
	 */
	private void reset() {
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
		// The running loader is cancelled up front only for the categories handler. Loads for
		// other handlers are cancelled further down, and only if a next-page load is flagged.
		if (_handlerClass != null && _handlerClass.equals("com.elvivik.handler.BrowseCategoriesHandler")) {
			if (_dataLoader != null) {
				_dataLoader.cancel(true);
				System.out.println("RESET IS CANCELLLLED::::" + _dataLoader.isCancelled());
			}
			_dataLoader = null;
		}
		if (_browseItemsListView != null) {
			_browseItemsListView.setVisibility(View.GONE);
		}
		if (_collectionbrowseItemsListView != null) {
			_collectionbrowseItemsListView.setVisibility(View.GONE);
		}
		if (_galleryView != null) {
			_galleryView.setVisibility(View.GONE);
		}
		if (_collectiongalleryView != null) {
			_collectiongalleryView.setVisibility(View.GONE);
		}
		_browseLevels = new ArrayList<String>();
		_categoriesLevel = 0;
		_totalPageCount = 0;
		_availabilityLoadingCount = 0;
		_currentSortIndex = 0;
		// Page numbers start at 1, while displayed indices start at 0.
		_currentPageNumber = 1;
		_currentDisplayedIndex = 0;
		_collectionCurrentDisplayedIndex = 0;
		_totalItemsCount = 0;
		_collectionItemsList = null;
		_productDetailsList = null;
		_parentProductDetail = null;
		_variationItemsList = null;
		_sortedVariationMap = null;
		_weeklyadCategoriesList = null;
		if (_weeklyAdItemsList != null && _weeklyAdItemsList.size() > 0) {
			_weeklyAdItemsList.clear();
		}
		_weeklyAdItemsList = null;
		if (_browseItemsList != null && _browseItemsList.size() > 0) {
			_browseItemsList.clear();
		}
		_browseItemsList = null;
		// Each adapter is emptied and invalidated before it is dropped, so an attached view stops
		// showing the old rows.
		if (_itemsListAdapter != null) {
			_itemsListAdapter.clearItemsList();
			_itemsListAdapter.clearWeeklyadItemsList();
			_itemsListAdapter.notifyDataSetInvalidated();
		}
		_itemsListAdapter = null;
		if (_galleryAdapter != null) {
			_galleryAdapter.notifyDataSetInvalidated();
		}
		_galleryAdapter = null;
		_galleryView = null;
		_browseItemsGalleryView = null;
		_browseItemsListView = null;
		if (_collectionItemsList != null && _collectionItemsList.size() > 0) {
			_collectionItemsList.clear();
		}
		_collectionItemsList = null;
		if (_collectionitemsListAdapter != null) {
			_collectionitemsListAdapter.clearCollectionItemsList();
			_collectionitemsListAdapter.notifyDataSetInvalidated();
		}
		_collectionitemsListAdapter = null;
		if (_collectiongalleryAdapter != null) {
			_collectiongalleryAdapter.notifyDataSetInvalidated();
		}
		_collectiongalleryAdapter = null;
		_collectionbrowseItemsListView = null;
		_collectionbrowseItemsGalleryView = null;
		_collectiongalleryView = null;
		_searchProducts = null;
		_collectionitemsViewLayout = null;
		_btncollectionViewItems = null;
		_collectionCurrentDisplayedIndex = 0;
		_browseListView = null;
		_itemsViewLayout = null;
		_browseItemsSortHeader = null;
		_productsViewLayout = null;
		gestureDetector = null;
		_imageGalleryFlipper = null;
		_collectionimageGalleryFlipper = null;
		_galleryPaginatorView = null;
		_collectiongalleryPaginatorView = null;
		_productFeaturesLayout = null;
		_textMessageViewLayout = null;
		_shareDialog = null;
		_searchWeeklyadKeyWord = null;
		_searchKeyWord = null;
		_asin = null;
		_tcin = null;
		_collectionasin = null;
		_collectiontcin = null;
		_catalogNumber = null;
		_listingid = null;
		_priceQualifier = null;
		if (_loadingPopup != null && _loadingPopup.isShowing()) {
			_loadingPopup.dismiss();
		}
		_productsFlipper = null;
		_collectionitemsViewLayout = null;
		_browseItemsGalleryView = null;
		_collectionbrowseItemsGalleryView = null;
		_btnSortRelevance = null;
		_isWeeklyAd = false;
		_zipCode = null;
		// showSearchHeader is a Boolean object that starts out null. Setting it here gives it a
		// value before any later unboxing.
		showSearchHeader = true;
		_isBarcode = false;
		_isAWSSearchService = false;
		_isWeeklyAdSearch = false;
		_productsView = false;
		_textMessageView = false;
		_featuresView = false;
		_isCollectionBrowse = false;
		_isCollectionDetail = false;
		myProgressDialog = null;
		if (_productsFlipper != null && _productsFlipper.getChildCount() > 1) {
			_productsFlipper.removeViews(1, _productsFlipper.getChildCount() - 1);
		}
		_categoriesView = false;
		_itemsView = false;
		_productsView = false;
		_textMessageView = false;
		_featuresView = false;
		_scrollBusy = false;
		_isGalleryMode = false;
		_isCollectionGalleryMode = false;
		_isSortUpdate = false;
		_contactNumberEt = null;
		// This is the same next-page cancellation as in handleIntent(). It leaves no next-page
		// load flagged and no loader referenced.
		if (_listNextPageLoading) {
			if (_dataLoader != null) {
				_dataLoader.cancel(true);
				System.out.println("RESET IS CANCELLLLED::::" + _dataLoader.isCancelled());
				if (!_dataLoader.isCancelled()) {
					_stopDataRetrieval = true;
				}
			} else {
				_stopDataRetrieval = true;
			}
			_listNextPageLoading = false;
			_backgroundLoading = false;
			_dataLoader = null;
		}
		// The image loader is a shared instance, so this clears images for every user of
		// getInstance(), not only this screen.
		AsyncImageLoader.getInstance().clearAll();
		clearGallery(false);
		_isReadReview = false;
	}

	/**
	 * Recycles the bitmaps held by the image gallery flippers, optionally keeping the first image
	 * of the product gallery.
	 */
	private void clearGallery(boolean leaveFirstimage) {
		int i;
		if (_imageGalleryFlipper != null) {
			// leaveFirstimage skips only child 0 of the product flipper. The collection flipper is
			// always cleared in full.
			if (leaveFirstimage) {
				i = 1;
			} else {
				i = 0;
			}
			for (; i < _imageGalleryFlipper.getChildCount(); i++) {
				FrameLayout layout = (FrameLayout) _imageGalleryFlipper.getChildAt(i);
				ImageView imageview = (ImageView) layout.getChildAt(0);
				Drawable drawable = imageview.getDrawable();
				if (drawable != null) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					// The isRecycled() check prevents recycling the same bitmap twice. A recycled
					// bitmap must not be drawn again, so views still showing it have to be
					// discarded.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		// Both flipper references are dropped even when the first image was kept.
		_imageGalleryFlipper = null;
		if (_collectionimageGalleryFlipper != null) {
			for (i = 0; i < _collectionimageGalleryFlipper.getChildCount(); i++) {
				FrameLayout layout = (FrameLayout) _collectionimageGalleryFlipper.getChildAt(i);
				ImageView imageview = (ImageView) layout.getChildAt(0);
				Drawable drawable = imageview.getDrawable();
				if (drawable != null) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		}
		_collectionimageGalleryFlipper = null;
		// System.gc() is only a hint to the runtime and may do nothing.
		System.gc();
		Log.d("TargetProducts", "Gallery cleared");
	}
}
