/*
 * Runs the whole product-browsing flow of the app in one activity, from root and nested
 * categories, item lists with paging and sorting, and a landscape gallery, to product detail with
 * images, variations, store availability, sharing, collection items and weekly ads. handleIntent
 * picks one starting load. Each request builder fills _url from a configuration template, names a
 * parser class in _handlerClass and calls getData. onDataReceived then dispatches on the parser
 * type to a show method, which pushes a view onto _productsFlipper and a title onto
 * _titleNamesList. BACK in onKeyDown pops both again. Boolean screen flags record which screen is
 * on top and steer back navigation, headers and clicks.
 */
package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncHttpConnectionHandler;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.SearchRecentSuggestions;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import com.elvivik.contacts.ContactManager;
import com.elvivik.data.DisclaimerData;
import com.elvivik.data.FIATsAvailabilityData;
import com.elvivik.data.FindStoreData;
import com.elvivik.data.ValidateData;
import com.elvivik.handler.BrowseCategoriesHandler;
import com.elvivik.handler.BrowseItemsHandler;
import com.elvivik.handler.FIATsAvailabilityHandler;
import com.elvivik.handler.ProductDetailHandler;
import com.elvivik.handler.TextDetailsResponseHandler;
import com.elvivik.handler.WeeklyAdCategoryHandler;
import com.elvivik.handler.WeeklyAdItemsHandler;
import com.elvivik.handler.WeeklyAdItemsSearchHandler;
import com.elvivik.handler.WeeklyAdProductDetailHandler;
import com.elvivik.io.ConnectionHelper;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;
import com.google.zxing.client.android.CaptureActivity;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import org.apache.http.client.ClientProtocolException;

/**
 * The activity is its own click, item-click, item-selection and scroll listener for every widget
 * it builds, and its own DataLoaderCallback and image callback. Each listener method therefore
 * starts by working out which view, adapter or screen state the event belongs to.
 */
public class TargetProducts extends CommonMenuAdapter implements
        View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
        AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in initLayout to SCREENLAYOUT_SIZE_LARGE, NORMAL or SMALL; calculateGalleryImagesWidth
     * switches on it to size gallery cells.
     */
    private int _screenType;
    /**
     * Refreshed from the default display by getScreenSize on every layout and every configuration
     * change; static, so the value is shared by all instances of the activity.
     */
    private static int SCREEN_WIDTH;
    private static int SCREEN_HEIGHT;
    /**
     * True for large or extra-large layouts; picks 160-pixel images and medium or large URLs over
     * 75-pixel images and small URLs in lists, the gallery and image templates.
     */
    private boolean _isLargeScreen = false;

    private static final String THIS_CLASS = "TargetProducts";
    /**
     * On the root category list the first 11 categories are shown, a "see more" row takes child
     * index 11, and later categories are hidden until showMoreCategories flips visibility by that
     * same index.
     */
    private static final int TOP_LEVEL_CATEGORY_COUNT = 11;
    /**
     * onScroll asks for the next page once firstVisibleItem plus this offset reaches
     * totalItemCount; keyword search uses 9 and category browsing uses 15 (see _loadOffset).
     */
    private static final int ITEM_SEARCH_LOAD_OFFSET = 9;
    /**
     * Example: 25 browse items plus the sort header give totalItemCount 26, so with an offset of
     * 15 the next page is requested once the first visible row reaches position 11.
     */
    private static final int ITEM_LOAD_OFFSET = 15;
    /**
     * Page size substituted for {itemperpage} in the browse and search item URLs.
     */
    private static final int ITEM_COUNT_PAGE = 25;
    /**
     * Lower-case month abbreviations indexed by the zero-based Date.getMonth value, used to print
     * the weekly ad validity date.
     */
    private static String[] monthName = { "jan", "feb", "mar", "apr", "may",
            "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

    /**
     * Zero-based index, without the list header, of the browse or weekly ad item the landscape
     * gallery shows; also updated by the list's idle scroll pass.
     */
    private int _currentDisplayedIndex = 0;

    private final int GALLERY_RIGHT_SPACING_HIGH_RESOLUTION = 30;
    private final int GALLERY_LEFT_SPACING_HIGH_RESOLUTION = 30;
    private final int GALLERY_RIGHT_SPACING_CALC_HIGH_RESOLUTION = 30;
    private final int GALLERY_LEFT_SPACING_CALC_HIGH_RESOLUTION = 30;
    private final int GALLERY_RIGHT_SPACING = 40;
    private final int GALLERY_LEFT_SPACING = 40;
    private final int GALLERY_MARGIN = 10;
    private final int BUTTON_BG_STRIP = 60;
    private final int GALLERY_RIGHT_SPACING_CALC = 30;
    private final int GALLERY_LEFT_SPACING_CALC = 30;
    /**
     * Computed by calculateGalleryImagesWidth; GalleryAdapter uses it as the maximum image width
     * and height, and it replaces the size segment of weekly ad image URLs.
     */
    private int GALLERY_IMAGE_SIZE;
    /**
     * Minimum width and height of each GalleryAdapter cell, computed with GALLERY_IMAGE_SIZE.
     */
    private int GALLERY_LAYOUT_SIZE;

    /**
     * Pixel sizes placed into image URL templates and used as maximum icon size; large screens get
     * 160, others 75.
     */
    private static final int SIZE_IMAGE_LARGE_SCREENS = 160;
    private static final int SIZE_IMAGE_SMALL_SCREENS = 75;

    // swipe gesture thresholds
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * MyGestureDetector.onFling ignores a fling whose vertical drift exceeds this path limit;
     * otherwise a horizontal move over SWIPE_MIN_DISTANCE with speed over SWIPE_THRESHOLD_VELOCITY
     * flips the product image.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Created only when the product shown has more than one image; onTouchEvent returns false
     * while it is null.
     */
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    /**
     * Height in pixels of the bottom popup that loadNextPage shows while a further list page
     * loads.
     */
    private static final int SIZE_HEIGHT_LOADINGPOPUP = 65;
    /**
     * Shown only in portrait list mode by loadNextPage; dismissed when the page or an error
     * arrives, on landscape switch, on reset and in onDestroy.
     */
    private PopupWindow _loadingPopup;

    // views
    private View _productsViewLayout = null;
    /**
     * Rebuilt from scratch each time showFullFeatures runs, after removing the previous copy from
     * the flipper.
     */
    private View _productFeaturesLayout = null;
    /**
     * Inflated once and reused for both product and collection text messages;
     * showProductTextMessageView removes it from the flipper before adding it again.
     */
    private View _textMessageViewLayout = null;

    /**
     * Screen stack. Child 0 is the root list from the layout; each show method adds a child and
     * calls showNext, and BACK shows the previous child and removes the last one.
     */
    private ViewFlipper _productsFlipper;
    private TextView _fullDetailsBtn;
    private TextView _collectionfullDetailsBtn;
    private Button _fullItemInfoBtn;
    private Button _collectionfullItemInfoBtn;
    private Button _sendTextMessageBtn;
    private Button _readReviewBtn;
    private Button _buyBtn;
    private Button _fiatBtn;
    private Button _shareBtn;
    private TextView _termsBtn;
    private TextView _collectiontermsBtn;
    private RelativeLayout _termsLayout;
    private ImageButton _barcodeBtn;
    /**
     * _contactNumberEt and _collectioncontactNumberEt are both looked up as R.id.text_phone in
     * _textMessageViewLayout, so once both are set they name the same EditText.
     */
    private EditText _contactNumberEt;
    private EditText _collectioncontactNumberEt;

    /**
     * Found only when checkForAvailability meets a collection parent with items; disabled while
     * the collection items load and enabled again when the list shows or the load fails.
     */
    private Button _btnCollectionItems;

    /**
     * _btnViewItems and _btncollectionViewItems switch a landscape gallery back to its list;
     * _btnViewGallery switches a list to its gallery and is visible only in landscape.
     */
    private ImageButton _btnViewItems;
    private ImageButton _btncollectionViewItems;
    private ImageButton _btnViewGallery;

    /**
     * A button standing in for a search field; tapping it hides the search header and opens the
     * platform search dialog.
     */
    private Button _searchProducts;

    private Button _sendCollectionTextMessageBtn;
    private Button _shareCollectionItemBtn;
    private Button _readcollectionReviewBtn;

    /**
     * Rows and labels of the share dialog; tapping either the row or its label of a pair has the
     * same effect in onClick.
     */
    private RelativeLayout _shareEmailView;
    private TextView _shareEmailtv;
    private RelativeLayout _shareTextView;
    private TextView _shareTexttv;

    /**
     * Filled from _sortedVariationMap in showProductDetail and set to null when the product has no
     * variations, so listeners test them for null first.
     */
    private Spinner _variation1Spinner;
    private Spinner _variation2Spinner;

    /**
     * Holds the root category rows or the weekly ad category rows; its children are addressed by
     * index when showing or hiding more categories.
     */
    private LinearLayout _browseListView;
    private ScrollView _browseScrollView;

    /**
     * The _collectiongallery fields mirror the _gallery fields below: they belong to the landscape
     * gallery of the collection items screen and are filled by setGalleryItemDetails from
     * _productDetailsList.
     */
    private LinearLayout _collectiongalleryItemReviewLayout;
    private ImageView _collectiongalleryItemStar1;
    private ImageView _collectiongalleryItemStar2;
    private ImageView _collectiongalleryItemStar3;
    private ImageView _collectiongalleryItemStar4;
    private ImageView _collectiongalleryItemStar5;
    private Button _collectiongalleryLeftButton;
    private Button _collectiongalleryRightButton;
    /**
     * The _gallery fields belong to the landscape gallery of the browse or weekly ad items screen
     * and are filled by setGalleryItemDetails from the item at _currentDisplayedIndex.
     */
    private LinearLayout _galleryItemReviewLayout;
    private ImageView _galleryItemStar1;

    private ImageView _galleryItemStar2;

    private ImageView _galleryItemStar3;

    private ImageView _galleryItemStar4;

    private ImageView _galleryItemStar5;

    private Button _galleryLeftButton;

    private Button _galleryRightButton;

    private TextView _collectiongalleryReviewCountText;

    private TextView _collectiongalleryAvailabilityText;

    private TextView _collectiongalleryProductTitle;

    private TextView _collectiongalleryProductPrice;

    private TextView _collectiongalleryPriceQualifier;

    private TextView _galleryReviewCountText;

    private TextView _galleryAvailabilityText;

    private TextView _galleryProductTitle;

    private TextView _galleryProductPrice;

    private TextView _galleryPriceQualifier;

    private Gallery _collectiongalleryView;

    private Gallery _galleryView;

    private LinearLayout _collectiongalleryPaginatorView;

    private LinearLayout _galleryPaginatorView;

    /**
     * Shown by checkForAvailability when an online item's availability type is something other
     * than "now"; tapping it opens createFullDetailsURL in a browser.
     */
    private TextView visitTargetView;
    /**
     * Each adapter is recreated when its list screen is first shown; _galleryAdapter shares its
     * data list with _itemsListAdapter.
     */
    private GalleryAdapter _collectiongalleryAdapter;
    private GalleryAdapter _galleryAdapter;

    /**
     * Each flipper holds one frame per product image; clearGallery recycles their bitmaps and
     * drops the references.
     */
    private ViewFlipper _collectionimageGalleryFlipper;
    private ViewFlipper _imageGalleryFlipper;


    // collection items
    private View _collectionitemsViewLayout = null;
    /**
     * Collection screen views, built once by showCollectionItemsList and reused while the same
     * collection is browsed.
     */
    private ListView _collectionbrowseItemsListView = null;
    private View _collectionbrowseItemsGalleryView = null;
    private BrowseItemsAdapter _collectionitemsListAdapter;
    /**
     * Index into _productDetailsList of the collection item shown in the gallery or opened from
     * the list.
     */
    private int _collectionCurrentDisplayedIndex = 0;
    /**
     * Which sort toggle is active, one of the SORT_ values; read by the sort handlers and the
     * search and browse analytics.
     */
    private int _sortState = SORT_RELEVANCE;
    /**
     * Marks that the next item response answers a sort change; showItemsList then refreshes the
     * adapters in place instead of pushing a new screen, and clears the flag.
     */
    private boolean _isSortUpdate = false;


    // items

    private View _itemsViewLayout = null;
    private ListView _browseItemsListView = null;
    /**
     * Added once as a list header, so every list position is one higher than its data index:
     * position 0 is the header.
     */
    private View _browseItemsSortHeader = null;
    private View _browseItemsGalleryView = null;
    private BrowseItemsAdapter _itemsListAdapter;

    // ui components
    private Bitmap _redStar;
    /**
     * Star bitmaps decoded once by loadDrawables; the big ones are used on the detail page and the
     * small ones in lists and galleries, and _redStar holds the star_grey drawable.
     */
    private Bitmap _bigredStar;
    private Bitmap _halfRedStar;
    private Bitmap _bighalfRedStar;
    private Bitmap _halfRedReverseStar;
    private Bitmap _bighalfRedReverseStar;
    private Bitmap _whiteStar;
    private Bitmap _bigwhiteStar;
    private Bitmap _blankStar;
    private Bitmap _bigblankStar;
    /**
     * Shown in lists and galleries when an item has no usable image or its cached image is smaller
     * than 5 pixels on a side.
     */
    private Bitmap _noImageIcon;
    private Bitmap _galleryImageLoaderIcon;

    /**
     * Shown on the detail page and its image gallery when a product has no image.
     */
    private Bitmap _noProductImageIcon;

    /**
     * Loader started by the latest getData call; handleIntent and reset cancel it while a
     * next-page load is pending.
     */
    private AsyncDataLoader _dataLoader = null;

    /**
     * One progress dialog shared by all loads; getData and sendMessageData open a new one only if
     * none is showing.
     */
    private ProgressDialog myProgressDialog = null;
    /**
     * Lets a product detail load show the progress dialog even while a list page loads in the
     * background; cleared when a ProductDetailHandler arrives or a retry is cancelled.
     */
    private boolean _isProductDetailRetrieval = false;
    /**
     * Set by getAvailabilityInfo so its loads run without a progress dialog; cleared on result or
     * cancel, and onError uses it to decide on a retry.
     */
    private boolean _isFIATsAvailabilityRetrieval = false;
    /**
     * Optional price limits from the launch extras; appended as MinimumPrice and MaximumPrice
     * parameters to browse item URLs only, never to keyword search.
     */
    private String _minimumPrice;
    private String _maximumPrice;
    /**
     * Availability attempts made for the current DPCI; getAvailabilityInfo stops sending at
     * COUNT_MAX_AVAILABILITY_RETRY and shows what it has.
     */
    private int _availabilityLoadingCount;
    /**
     * Online availability text of the product; displayOnlineAvailability shows its row only when
     * the text contains "out of stock".
     */
    private String _onlineAvailability;

    private static final int COUNT_MAX_AVAILABILITY_RETRY = 5;

    /**
     * True while the root list shows the extra categories after "see more"; BACK at the root then
     * hides them instead of leaving.
     */
    private boolean _isMoreLevel = false;
    /**
     * These flags mark which screen is on top of _productsFlipper. onKeyDown reads them to decide
     * what BACK pops and which flags to set next; orientation changes, onPause and the search
     * dismiss listeners read them to set header visibility. Each show method sets its own flags.
     */
    private boolean _categoriesView = false;
    private boolean _itemsView = false;
    private boolean _productsView = false;
    private boolean _textMessageView = false;
    private boolean _featuresView = false;
    private boolean _collectionfeaturesView = false;
    /**
     * True while the list is flung or touch-scrolled; BrowseItemsAdapter then only tags icons, and
     * the idle pass in onScrollStateChanged loads the tagged ones.
     */
    private boolean _scrollBusy = false;
    /**
     * True while the landscape gallery replaces the browse items list; always cleared on return to
     * portrait.
     */
    private boolean _isGalleryMode = false;
    private boolean _isCollectionGalleryMode = false;
    private boolean _isLandscapeMode = false;
    /**
     * True from loadNextPage until the page or an error arrives; blocks further page requests from
     * onScroll and keeps the progress dialog away.
     */
    private boolean _listNextPageLoading = false;
    /**
     * Set when a gallery selection starts a next-page load, so onItemSelected does not start
     * another until that page arrives.
     */
    private boolean _backgroundLoading = false;

    // barcode
    private boolean _isUPC = false;
    private String _barcodeValue = "";
    /**
     * Availability status from the availability service or, in barcode mode, the launch extras;
     * displayAvailabilityInfo turns it into an icon and a short status text.
     */
    private String _availabilityStoreLocation;
    /**
     * Aisle and department text shown under the status; "checking availability" while a request is
     * pending.
     */
    private String _availabilityAisleLocation;

    // image url
    private String _url;
    /**
     * Image URL from the barcode launch extras, used as the only gallery image when no product
     * data is loaded.
     */
    private String _barcodeImageUrl;

    /**
     * Set when the review listing is opened; the cancelled-result path of onActivityResult then
     * hides the search header and clears it.
     */
    private boolean _isReadReview = false;

    /**
     * Built on the first share tap and reused; reset drops it so a new layout gets a new dialog.
     */
    private AlertDialog _shareDialog;

    /**
     * Parsed with the Boolean(String) constructor, so only the text "true" in any case turns add
     * to cart on; a value such as 0 or 1 leaves the buy button hidden.
     */
    private boolean _buyBtnEnabled;

    // menu select
    private boolean _isWeeklyAd = false;
    private boolean _isWeeklyAdSearch = false;
    private boolean _isBarcode = false;
    private boolean _isCampaign = false;
    /**
     * Keyword search mode: getItems uses the search service, titles show result counts, and BACK
     * from the results leaves the activity.
     */
    private boolean _isAWSSearchService;
    /**
     * From the "fiats" extra; BACK from a product then leaves the activity, and onDestroy keeps
     * the gallery bitmaps.
     */
    private boolean _isFiats = false;

    /**
     * Parallel to the campaign names: each entry is a numeric node id, a link starting with http,
     * an app feature name equal to its title, or a product ASIN.
     */
    private String[] _campaignNodeId;

    /**
     * _url and _handlerClass describe the single pending request: every request builder overwrites
     * both, getData sends them, and the retry button re-sends whatever they hold last.
     */
    private String _handlerClass;
    private String _campaignTitle;
    /**
     * Catalog number added to the cart by the buy button; set from the product and overwritten
     * when a variation is chosen.
     */
    private String _catalogNumber;

    /**
     * The only request code onActivityResult acts on; it fills the phone field from a picked
     * contact.
     */
    private static final int CONTACT_PICKER_RESULT = 99;

    /**
     * Negative codes stored as node ids by loadCampaignData; handleCampaignClick treats any value
     * of 0 or more as a category node and these as other actions.
     */
    private static final int CAMPAIGN_TYPE_VIDEO = -1;
    private static final int CAMPAIGN_TYPE_EMBED_WEBPAGE = -2;
    private static final int CAMPAIGN_TYPE_APP = -3;
    private static final int CAMPAIGN_TYPE_ASIN_PRODUCT = -4;

    // flipper animations
    private Animation slideLeftIn;
    /**
     * Left slides push a screen or advance an image; right slides pop or go back; rotateLoader
     * spins loading icons until cleared.
     */
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private Animation rotateLoader;

    // sort menu items
    private ToggleButton _btnSortRelevance;
    /**
     * Price-down and price-up share one position: exactly one is visible, and tapping it switches
     * to the other order and shows the other toggle.
     */
    private ToggleButton _btnSortFeatured;
    private ToggleButton _btnSortPriceUp;
    private ToggleButton _btnSortPriceDown;
    private ToggleButton _btnSortTitle;

    /**
     * Values of _sortState only; the request itself uses _currentSortIndex as an index into
     * _sortIds or _sortIdsWeeklyAd.
     */
    private static final int SORT_RELEVANCE = 1;
    private static final int SORT_FEATURED = 2;
    private static final int SORT_PRICE_UP = 3;
    private static final int SORT_PRICE_DOWN = 4;
    private static final int SORT_TITLE = 5;

    /**
     * Set when a pending next-page load could not be cancelled; the next callback is then dropped
     * and the flag cleared, so a stale page cannot land on a new screen.
     */
    private boolean _stopDataRetrieval = false;
    /**
     * Set in onDestroy so late scroll callbacks do nothing; handleIntent clears it after starting
     * a load.
     */
    private boolean _stopAllProcessing = false;

    private String _searchKeyWord;
    private String _searchWeeklyadKeyWord;
    private String _zipCode;
    /**
     * Department-class-item code of the product; getAvailabilityInfo splits it at its first and
     * last dash, and the value 000-00-0000 is treated as having no store stock to check.
     */
    private String _dpci;
    private String _tcin;
    private String _asin;
    /**
     * DPCI of the availability request in flight, captured on the first attempt; a result or retry
     * counts only while it still equals _dpci.
     */
    private String _fiatDPCI;
    /**
     * Set store from the local database; _storeId stays null when no store has been chosen, which
     * switches availability to a "find in a store" prompt.
     */
    private String _storeId = null;
    private String _storeName = null;
    private String _storeZipCode = null;
    /**
     * True until the first item response of a search has been reported, so only that response adds
     * the first-search event.
     */
    private boolean _initialSearch = true;
    /**
     * Depth of category drill-down, 0 at the root; raised on each category click and lowered by
     * BACK.
     */
    private int _categoriesLevel;
    private long _currentNodeId;
    /**
     * Paging state of the item list; _currentPageNumber starts at 1 and is rolled back when a page
     * fails or comes back empty.
     */
    private int _totalPageCount = 0;
    private int _totalItemsCount = 0;
    private int _currentPageNumber = 1;
    /**
     * Index into _sortIds for browse and search, or into _sortIdsWeeklyAd for weekly ads; the sort
     * handlers set it before reloading.
     */
    private int _currentSortIndex = 0;
    /**
     * Positions in the detail image flipper; the previous index is kept so its paginator dot can
     * be switched off.
     */
    private int _currentImageIndx;
    private int _previousImageIndx;
    private int _totalImages;

    /**
     * Next collection item to fetch; getCollectionItemDetail reads it and then increments it, and
     * fetching stops when it reaches _collectionItemsLength.
     */
    private int _currentCollectionItemIdx;
    private int _collectionItemsLength;
    private int _currentCollectionImageIndx;
    private int _totalCollectionImages;
    private int _previousCollectionImageIndx;
    private final long ID_CATEGORY_NODE = 5L;
    private final String[] _searchSortIds = new String[] { "awsdefaultsort",
            "pmrank", "-product_site_launch_date", "price", "-price",
            "titlerank", "-titlerank" };

    /**
     * Sort keys for browse and search: index 0 relevance, 1 featured, 2 price high to low, 3 price
     * low to high, as set by the sort handlers in onClick.
     */
    private final String[] _sortIds = new String[] { "pmrank", "salesrank",
            "-price", "price" };

    /**
     * Weekly ad sort keys: index 0 for title, 1 for the price-down toggle and 2 for the price-up
     * toggle.
     */
    private final String[] _sortIdsWeeklyAd = new String[] { "6", "9", "1" };

    // data
    private ArrayList<BrowseCategoriesData> _browseCategoriesList = null;
    /**
     * Items of page 1; BrowseItemsAdapter.addNextPageItems appends later pages to this same list
     * object, so it grows as the user pages.
     */
    private ArrayList<BrowseItemsData> _browseItemsList = null;
    /**
     * Either the fetched product, whose element 0 becomes _parentProductDetail, or every
     * collection item fetched so far during collection browsing.
     */
    ArrayList<ProductDetailsData> _productDetailsList = null;
    private ProductDetailsData _parentProductDetail = null;
    private ArrayList<VariationItemsData> _variationItemsList = null;
    private LinkedHashMap<String, LinkedHashMap<String, String>> _sortedVariationMap = null;
    private ArrayList<WeeklyAdCategoryData> _weeklyadCategoriesList = null;
    private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList = null;
    /**
     * Breadcrumb of category names for analytics: "products" at the root and one entry per opened
     * sub-category; getBrowseLevel joins them.
     */
    private ArrayList<String> _browseLevels = new ArrayList<>();
    /**
     * Header titles in step with the screens pushed onto the flipper; BACK removes the last and
     * shows the new last one.
     */
    private ArrayList<String> _titleNamesList;
    private String _productName;
    private String _collectionproductName;
    private String _collectiontcin;
    private String _collectionasin;
    private String _listingid;
    private String _productPrice = null;
    private String _collectionproductPrice = null;
    private String _currentCategoryName;
    /**
     * Weekly ad prices of the chosen weekly ad item, set in onItemClick; showProductDetail
     * compares them with the product's own amounts to decide whether buying is offered.
     */
    private String _finalPrice = null;
    private String _lowPrice = null;
    private String _highPrice = null;
    private String _salePrice = null;
    private String _priceQualifier = null;
    /**
     * Image URLs of the product on screen, indexed like the children of _imageGalleryFlipper.
     */
    ArrayList<String> _productImages;

    // features
    ArrayList<String> _productfeaturesList = null;
    private String _productdesc = null;
    private String _spinner1Title = null;
    private String _spinner2Title = null;

    // collection items
    private ArrayList<CollectionItemsData> _collectionItemsList = null;
    /**
     * True while the detail of one collection item is on top; many methods then use the collection
     * copies of fields and views instead of the product ones.
     */
    private boolean _isCollectionDetail = false;
    /**
     * True while the collection items list of a collection parent is on top.
     */
    private boolean _isCollectionBrowse = false;
    private static final int MAX_COLLECTION_ITEMS = 10;
    ArrayList<String> _collectionproductImages;
    private String _collectionParentName;


    private String _collectiondesc = null;

    ArrayList<String> _collecitonfeaturesList = null;

    // header
    private View _mainHeader;
    /**
     * Search bar over list screens; detail, share and feature screens hide it.
     */
    private LinearLayout _searchHeader;
    private View _tabbedHeader;

    /**
     * Cleared when the search button is tapped and set again when the search dialog closes over a
     * list screen; orientation changes only show the bar while it is true.
     */
    private Boolean showSearchHeader = true;

    /**
     * Offset used by onScroll, set at the end of showItemsList from the search or browse constant.
     */
    private int _loadOffset = 0;

    // qr code
    private boolean _isQRCodeCategories = false;
    /**
     * QR code entry flags; handleIntent loads the URL from the qrcodeurl extra directly with the
     * matching parser.
     */
    private boolean _isQRCodeProducts = false;
    private boolean _isQRCodeWeeklyad = false;

    /**
     * All setup happens in handleIntent, which inflates the layout itself, so onNewIntent can
     * rebuild the screen the same way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent( getIntent() );
    }
    /**
     * Called when the activity is launched again while it is already running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, because handleIntent reads getIntent for its
        // search app data and showProductDetail reads the launch extras from getIntent; reset
        // first drops the old screen stack and pending loads.
        setIntent(intent);
        reset();
        handleIntent(intent);
    }
    /**
     * Keeps the search header hidden on detail, share and feature screens when the activity
     * pauses, so it does not appear over them when the user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (_productsView || _textMessageView || _featuresView || _isCollectionDetail) {
            _searchHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the set store when the activity comes back, for example after the store finder, and
     * asks for availability again if the store changed while a product is shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        String storeid = _storeId;
        System.out.println("storeid : "+ storeid);
        getSetStoreInfo();
        System.out.println("store info got..");
        System.out.println("products fview : "+_productsView+" itemsview : "+_itemsView);
        if (_productsView && (_productDetailsList != null)) {
            // Reloads when the old id differs from the new one, or when there was no store and now
            // is a non-empty one; for example null to 1234 reloads, 12 to 12 does not.
            if (((storeid != null) && (!storeid.equals(_storeId)))
                    || ((storeid == null) && (_storeId != null)&&(!_storeId.equals("")))) {
                _availabilityStoreLocation = "";
                _availabilityAisleLocation = "checking availability";
                String dpci = _parentProductDetail.getDPCI();
                // No availability request for a product without a DPCI or with the placeholder
                // DPCI; the retry count restarts for the new store.
                if (dpci != null && !dpci.equals("000-00-0000")) {
                    _availabilityLoadingCount = 0;
                    getAvailabilityInfo();
                }
            }
        }
    }



    /**
     * clear the cache...
     */
    @Override
    protected void onDestroy() {
        // Stops scroll work, closes the loading popup and frees images; barcode mode keeps the
        // image cache, and barcode or fiats modes keep the gallery bitmaps.
        super.onDestroy();
        _stopAllProcessing = true;
        if (_loadingPopup != null && _loadingPopup.isShowing()) {
            _loadingPopup.dismiss();
        }
        if (!_isBarcode) {
            AsyncImageLoader.getInstance().clearAll();
        }
        if (!_isFiats && !_isBarcode) {
            clearGallery(false);
            _isFiats = false;
        }
    }

    /**
     * Applies the new orientation to the views already built, after refreshing the screen size
     * they are sized from.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenSize();
        handleOrientationLayouts(newConfig.orientation);
    }

    /**
     * Portrait always leaves gallery mode, since the gallery is only offered in landscape;
     * landscape hides the main header, offers the gallery button and closes the portrait-only
     * loading popup.
     */
    private void handleOrientationLayouts(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                _isLandscapeMode = false;
                System.out.println("_itemsView : "+_itemsView+" _isCollectionBrowse: "+_isCollectionBrowse);
                // Collection lists keep the search header hidden in portrait; the browse list
                // shows it again only when the user has not dismissed it.
                if (_isCollectionBrowse) {
                    _btnViewGallery.setVisibility(View.GONE);
                    _mainHeader.setVisibility(View.VISIBLE);
                    _searchHeader.setVisibility(View.GONE);
                    if (_isCollectionGalleryMode) {
                        _isCollectionGalleryMode = false;
                        _collectionbrowseItemsListView.setVisibility(View.VISIBLE);
                        _collectionbrowseItemsGalleryView
                                .setVisibility(View.GONE);
                        _tabbedHeader.setVisibility(View.VISIBLE);
                    }
                } else if (_itemsView) {
                    System.out.println("_btnViewGallery :: "+_btnViewGallery);
                    System.out.println("_mainHeader :: "+_mainHeader);
                    _btnViewGallery.setVisibility(View.GONE);
                    _mainHeader.setVisibility(View.VISIBLE);
                    if (_isGalleryMode) {
                        _isGalleryMode = false;
                        _browseItemsListView.setVisibility(View.VISIBLE);
                        _browseItemsGalleryView.setVisibility(View.GONE);
                        _tabbedHeader.setVisibility(View.VISIBLE);
                        if (showSearchHeader) {
                            _searchHeader.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                _isLandscapeMode = true;
                System.out.println("_itemsView : "+_itemsView+" _isCollectionBrowse: "+_isCollectionBrowse);
                if (_itemsView || _isCollectionBrowse) {
                    _btnViewGallery.setVisibility(View.VISIBLE);
                    _mainHeader.setVisibility(View.GONE);
                    // A screen already in gallery mode keeps both headers hidden; a list keeps the
                    // tabbed header and, unless dismissed, the search header.
                    if ((!_isCollectionBrowse && _isGalleryMode)
                            || (_isCollectionBrowse && _isCollectionGalleryMode)) {
                        _tabbedHeader.setVisibility(View.GONE);
                        _searchHeader.setVisibility(View.GONE);
                    } else {
                        _tabbedHeader.setVisibility(View.VISIBLE);
                        if (showSearchHeader) {
                            _searchHeader.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (_loadingPopup != null && _loadingPopup.isShowing()) {
                    _loadingPopup.dismiss();
                }
                break;
        }
    }

	/**
	 * Reads the launch extras and starts the matching search, weekly ad, product or category load.
	 */
	private void handleIntent(Intent intent) {
		Bundle b = intent.getExtras();
		String id = null;
		String[] nodeValue = null;
		boolean[] isVideo = null;
		boolean searchOnLoad = false;
		// Stop a next-page load that is still running
		if (_listNextPageLoading) {
			// cancel(true) may fail for a task that has finished or cannot be cancelled; then
			// _stopDataRetrieval is set so its late result is dropped instead of filling the new
			// screen.
			if (_dataLoader != null) {
				_dataLoader.cancel(true);
				System.out.println("CANCELLLLED***" + _dataLoader.isCancelled());
				if (!_dataLoader.isCancelled()) {
					_stopDataRetrieval = true;
				}
			} else {
				// Paging with no loader reference left: the flag still drops whatever callback
				// arrives next.
				_stopDataRetrieval = true;
			}
			_listNextPageLoading = false;
			_backgroundLoading = false;
			_dataLoader = null;
		}
		System.out.println("b : " + b);
		if (b != null) {
			// Missing keys read as null or false, so every mode flag starts off unless the
			// launcher set it.
			_asin = b.getString("asin");
			_tcin = b.getString("tcin");
			_catalogNumber = b.getString("catalogNumber");
			_isFiats = b.getBoolean("fiats");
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
		}
		// A campaign needs both the names and the video flags; loadCampaignData indexes both by
		// position.
		_isCampaign = nodeValue != null && isVideo != null;
		// The search dialog returns the weekly ad flag and zip code in app_data, put there by
		// onSearchRequested; these override the plain extras so a weekly ad search stays in weekly
		// ad mode.
		Bundle appData = getIntent().getBundleExtra("app_data");
		if (appData != null) {
			_isWeeklyAd = appData.getBoolean("weeklyad");
			System.out.println("APPDATA IS WEEKLY AD " + _isWeeklyAd);
			_zipCode = appData.getString("keyweeklyad");
			System.out.println("IS WEEKLY AD " + _zipCode);
		}
		// The layout must exist before any load starts, because the request builders and show
		// methods touch the header, buttons and flipper.
		initLayout();
		// Exactly one load starts, chosen in this priority: search action, weekly ad, category id,
		// tcin, asin, barcode, campaign, searchOnLoad, keyword search, QR code, and finally the
		// category root.
		if (!checkForShutdown()) {
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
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
				_searchProducts.setText(_isWeeklyAd ? _searchWeeklyadKeyWord : _searchKeyWord);
				// The authority and mode must match the ones declared by the suggestion provider.
				// Otherwise saving the query fails.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
						TargetSearchSuggestionProvider.AUTHORITY, TargetSearchSuggestionProvider.MODE);
				// The query of either mode is stored as a recent suggestion with no second line.
				suggestions.saveRecentQuery(_isWeeklyAd ? _searchWeeklyadKeyWord : _searchKeyWord, null);
				// A weekly ad search highlights the featured tab instead of the products tab
				// before searching.
				if (_isWeeklyAd) {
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
				getWeeklyAdCategories();
			} else if (id != null) {
				// The parentid extra must be a decimal number, since it becomes the node id of the
				// browse item request.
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
				// The campaign list is built locally, so it is shown at once without a request.
				loadCampaignData(nodeValue, isVideo);
				setupHeader(_campaignTitle);
				_titleNamesList.add(_campaignTitle);
				showBrowseList();
			} else if (searchOnLoad) {
				// Only opens the search dialog; its result comes back as a new search intent.
				onSearchRequested();
			} else if (_isAWSSearchService) {
				searchText.setText(_searchKeyWord);
				getItems();
			} else if (b != null && _isQRCodeCategories) {
				// The QR flags of these extras are tested in a fixed order: categories, weekly ad,
				// products. Each branch assigns _handlerClass and _url before calling getData().
				_handlerClass = "com.elvivik.handler.BrowseCategoriesHandler";
				button_nav_products.requestFocus();
				button_nav_products.requestFocusFromTouch();
				_titleNamesList.add("browse");
				_url = b.getString("qrcodeurl");
				getData();
			} else if (b != null && _isQRCodeWeeklyad) {
				_handlerClass = "com.elvivik.handler.WeeklyAdCategoryHandler";
				header_title = null;
				setupHeader("weekly ad");
				_titleNamesList.add("weekly ad");
				_url = b.getString("qrcodeurl");
				getData();
			} else if (b != null && _isQRCodeProducts) {
				_handlerClass = "com.elvivik.handler.ProductDetailHandler";
				_dpci = null;
				_availabilityLoadingCount = 0;
				_url = b.getString("qrcodeurl");
				getData();
			} else {
				getCategories();
			}
			// Cleared only after a load starts, so a shut-down screen keeps scroll callbacks
			// disabled.
			_stopAllProcessing = false;
		}
	}

	/**
	 * Sends the weekly ad flag and zip code as app data so the resulting search intent can be
	 * handled in the same mode; returning true reports the request as handled.
	 */
	@Override
	public boolean onSearchRequested() {
		System.out.println("On search here***");
		Bundle appData = new Bundle();
		System.out.println("putting " + _isWeeklyAd + " zipcode : " + _zipCode);
		appData.putBoolean("weeklyad", _isWeeklyAd);
		appData.putString("keyweeklyad", _zipCode);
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
		// The loader is cancelled here only when the last request was a category browse; a pending
		// next page is handled at the end of the method.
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
		// Paging, sort and index state return to a first visit: page 1, sort index 0, nothing
		// selected.
		_browseLevels = new ArrayList<String>();
		_categoriesLevel = 0;
		_totalPageCount = 0;
		_availabilityLoadingCount = 0;
		_currentSortIndex = 0;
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
		// Data lists are cleared before being dropped because the adapters hold the same list
		// objects.
		if (_weeklyAdItemsList != null && _weeklyAdItemsList.size() > 0) {
			_weeklyAdItemsList.clear();
		}
		_weeklyAdItemsList = null;
		if (_browseItemsList != null && _browseItemsList.size() > 0) {
			_browseItemsList.clear();
		}
		_browseItemsList = null;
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
		_collectionitemsViewLayout = null;
		_browseItemsGalleryView = null;
		_collectionbrowseItemsGalleryView = null;
		_btnSortRelevance = null;
		_isWeeklyAd = false;
		_zipCode = null;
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
		// Every child but the root list is removed before the flipper is dropped; initLayout then
		// creates a new one.
		if (_productsFlipper != null && _productsFlipper.getChildCount() > 1) {
			_productsFlipper.removeViews(1, _productsFlipper.getChildCount() - 1);
		}
		_productsFlipper = null;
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
		// The shared image cache is emptied and the gallery bitmaps recycled, since none of the
		// old images belong to the new screen.
		AsyncImageLoader.getInstance().clearAll();
		clearGallery(false);
		_isReadReview = false;
	}

	/**
	 * Recycles the bitmaps held by the image gallery flippers, optionally keeping the first image
	 * of the product gallery.
	 */
	private void clearGallery(boolean leaveFirstimage) {
		// Starting at child 1 keeps the first image of the product gallery; the collection gallery
		// is always cleared from child 0.
		int i;
		if (_imageGalleryFlipper != null) {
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
					if (bitmap != null && !bitmap.isRecycled()) {
						// A recycled bitmap cannot be drawn again, so this runs only on flippers
						// about to be discarded; both references are nulled below.
						bitmap.recycle();
					}
				}
			}
		}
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
		System.gc();
		Log.d(THIS_CLASS, "Gallery cleared");
	}

	/**
	 * Builds the screen from R.layout.main_products and sets everything the loads rely on: view
	 * references, screen class, star bitmaps, screen size, set store, title stack and animations.
	 * handleIntent calls it before each start, after setting _isWeeklyAd, so the search hint and
	 * barcode button match the mode.
	 */
	private void initLayout(){
	setContentView(R.layout.main_products);
	// Get references to the views
	_productsFlipper = (ViewFlipper)findViewById(R.id.products_flipper);
	_searchHeader = (LinearLayout)findViewById(R.id.products_search_header);
	_tabbedHeader = findViewById(R.id.tabbed_header);
	_mainHeader = findViewById(R.id.main_header);
	_searchProducts = (Button)findViewById(R.id.edit_search);
	// In weekly ad mode the search button shows the weekly ad hint, otherwise the product hint;
	// handleIntent replaces it with the query after a search.
	if (_searchProducts !=null){
		_searchProducts.setText((_isWeeklyAd)?getResources().getString(R.string.hint_search_weeklyad) : getResources().getString(R.string.hint_search_products));
		_searchProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("it is here only.");
				// The bar stays hidden, and showSearchHeader false keeps orientation changes from
				// showing it, until the search dialog closes and its listeners restore it.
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
	
	// The size mask keeps the size bits. A large (3) or extra-large (4) layout counts as large,
	// and normal (2) is caught by the next test. Anything else, including an undefined size of 0,
	// ends up treated as small.
	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE  ) {
		_screenType = Configuration.SCREENLAYOUT_SIZE_LARGE;
		_isLargeScreen = true;
	} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		_screenType = Configuration.SCREENLAYOUT_SIZE_NORMAL;
		_isLargeScreen = false;
	} else {
		_screenType = Configuration.SCREENLAYOUT_SIZE_SMALL;
		_isLargeScreen = false;
	}
	// Store info is read here, before any load, because weekly ad validity and availability need
	// the store id and name.
	loadDrawables();
	getScreenSize();
	getSetStoreInfo();

	// A new title stack per layout; every pushed screen adds to it and BACK removes from it.
	_titleNamesList = new ArrayList<String>();
	slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
    slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
    slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
    slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
    rotateLoader = AnimationUtils.loadAnimation(this, R.anim.rotate);
    
    // The barcode scanner is not offered in weekly ad mode.
    _barcodeBtn.setVisibility(_isWeeklyAd ? View.GONE : View.VISIBLE);

	setupHeader("");
	onNativeSearchClose();
	}

	/**
	 * Reads SHUTDOWN_PRODUCTS; only the text "true" in any case counts as shut down. The shutdown
	 * view is pushed and the caller then starts no load, and its back button finishes the
	 * activity.
	 */
	private boolean checkForShutdown(){
	String shutdownproducts = (String)TargetUtils.getConfigurationValue("SHUTDOWN_PRODUCTS", "");
	boolean	shutdownProductStatus = new Boolean(shutdownproducts);
	if (shutdownProductStatus){
		View shutdownView = LayoutInflater.from(this).inflate(R.layout.view_shutdown, null);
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

	/**
	 * Both the dismiss and cancel listeners apply the same rule: the search header comes back, and
	 * showSearchHeader is set again, only over list screens; on detail, share, feature or
	 * collection screens it stays hidden.
	 */
	private void onNativeSearchClose() {
		SearchManager sm = (SearchManager)this.getSystemService(SEARCH_SERVICE);
		sm.setOnDismissListener(new SearchManager.OnDismissListener() {
			public void onDismiss() {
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

	/**
	 * Splits the screen into gallery cells, with dimensions swapped in landscape mode. Example for
	 * a normal screen whose height is 800 and width 480: layout size 800/3 = 266 and image size
	 * 480/3 = 160. For a small screen of 320 by 240: (320-120)/2 = 100 and (240-120)/2 = 60.
	 */
	private void calculateGalleryImagesWidth(){
		int screenWdh = SCREEN_WIDTH;
		int screenHgt = SCREEN_HEIGHT;
		if(_isLandscapeMode){ // swap dimensions in landscape
			screenWdh = SCREEN_HEIGHT;
			screenHgt = SCREEN_WIDTH;
		}
		switch (_screenType) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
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

	/**
	 * Listeners are attached only on the first call, while the field is still null; later calls
	 * only clear the number so each share starts empty.
	 */
	private void initTextMessageView(){
		if(_contactNumberEt == null){
			 //text & terms & conditions label setting 
		    TextView infoView = (TextView)_textMessageViewLayout.findViewById(R.id.text_label);
		    infoView.setText(getResources().getString(R.string.info_text_details_product));
		    
		    //EditText contact_number
		    _contactNumberEt = (EditText)_textMessageViewLayout.findViewById(R.id.text_phone);
		    _contactNumberEt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					keyboardDismissed = false;
				}
			});
		    _contactNumberEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				    // Sends on the GO action, or on an Enter key while the keyboard is shown;
				    // keyboardDismissed is cleared when the field is tapped and set by
				    // createTextMessageToSend. Returning false lets the default editor handling
				    // continue.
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

	/**
	 * Same setup for collection items, on the same layout and view ids, so both contact fields end
	 * up naming one EditText; this version does not register the terms layout.
	 */
	private void initCollectionTextMessageView(){
		if(_collectioncontactNumberEt == null){
			 //text & terms & conditions label setting 
		    TextView infoView = (TextView)_textMessageViewLayout.findViewById(R.id.text_label);
		    infoView.setText(getResources().getString(R.string.info_text_details_product));
		    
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

	/**
	 * Builds the "valid thru" label for weekly ads as HTML with a red date. With
	 * WEEKLY_AD_VALIDITY true, Sunday to Wednesday move to Wednesday and Thursday to Saturday move
	 * to Saturday: a Monday (2) adds 4-2 = 2 days, a Friday (6) adds 1. Otherwise every day moves
	 * to the coming Saturday, so Sunday (1) adds 6 and Saturday stays.
	 */
	private String getWeeklyAdValidityDate(){
		String validityString = "";
		boolean enableWeeklyAdValidity = new Boolean((String)TargetUtils.getConfigurationValue("WEEKLY_AD_VALIDITY", ""));
		if (enableWeeklyAdValidity) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day < Calendar.THURSDAY) {
				final int GAP = Calendar.WEDNESDAY - day;
				calendar.add(Calendar.DATE, GAP);
			} else {
				final int GAP = Calendar.SATURDAY - day;
				calendar.add(Calendar.DATE, GAP);
			}
			Date date = calendar.getTime();
			// Date.getMonth is zero-based, matching monthName, and getDate is the day of the
			// month.
			String dtAftrFormat = "<font color='#CC0000'>"+monthName[date.getMonth()]+" "+date.getDate()+"</font>";
			validityString = "valid thru " + dtAftrFormat + " at " + _storeName;
			System.out.println("validityString : "+validityString);		
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			if (day != Calendar.SATURDAY) {
				final int GAP = Calendar.SATURDAY - day;
				calendar.add(Calendar.DATE, GAP);
			}
			Date date = calendar.getTime();
			String dtAftrFormat = "<font color='#CC0000'>"+monthName[date.getMonth()]+" "+date.getDate()+"</font>";
			validityString = "valid thru " + dtAftrFormat + " at " + _storeName;
			System.out.println("validityString : "+validityString);
		}
		
		return validityString;
	}

	/**
	 * Decodes every placeholder and star bitmap once per layout, so lists and galleries can set
	 * them without decoding again.
	 */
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

	/**
	 * Turns the parallel campaign arrays into list entries; the count comes from _campaignNodeId,
	 * so the names and video flags must be at least as long.
	 */
	private void loadCampaignData(String[] nodeValue, boolean[] isVideo) {
		int length = _campaignNodeId.length;
		_browseCategoriesList = new ArrayList<BrowseCategoriesData>();
		for (int i = 0; i < length; ++i) {
			BrowseCategoriesData categoryData = new BrowseCategoriesData();
			categoryData.setBrowseCategoryName(nodeValue[i]);
			// Classified in this order: a video flag wins, then a number becomes a real node id,
			// then a link starting with http, then an id equal to its own title as an app feature,
			// and anything else as an ASIN product. Example: "12345" becomes node 12345, "Gift
			// Finder" with id "Gift Finder" becomes CAMPAIGN_TYPE_APP.
			if (isVideo[i]) {
				categoryData.setBrowseNodeId(CAMPAIGN_TYPE_VIDEO);
			} else
				try {
					categoryData.setBrowseNodeId(Long.parseLong(_campaignNodeId[i]));
				} catch (Exception e) {
					if (_campaignNodeId[i].startsWith("http")) {
						categoryData.setBrowseNodeId(CAMPAIGN_TYPE_EMBED_WEBPAGE);
					} else if (nodeValue[i].equals(_campaignNodeId[i])) {
						categoryData.setBrowseNodeId(CAMPAIGN_TYPE_APP);
					} else {
						categoryData.setBrowseNodeId(CAMPAIGN_TYPE_ASIN_PRODUCT);
					}
				}
			_browseCategoriesList.add(categoryData);
		}
	}

	/**
	 * Orientation is read from the configuration and the size from the default display, so both
	 * stay in step after a configuration change.
	 */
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
		try{
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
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
		if (!(_url == null || _url.trim().equals(""))) {
			if (!((myProgressDialog != null) && (myProgressDialog.isShowing()))) {
				// No dialog for a silent next-page load, unless it is a product detail request,
				// and none for availability loads, which show their own spinner icon.
				if (!_listNextPageLoading || (_listNextPageLoading && _isProductDetailRetrieval)) {
					if (!_isFIATsAvailabilityRetrieval) {
						myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message),
						true /* indeterminate */);
					}
				}
			}
			System.out.println("URL  : " + _url + " handler clas  ; " + _handlerClass);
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
		_titleNamesList.add("browse");
		
		String servicebrowse = (String)TargetUtils.getConfigurationValue("SERVICE_BROWSE_ROOT", "");
		if (servicebrowse == null || servicebrowse.equals("")) {
			onDataReceived(null);
		} else {
			_isMoreLevel = false;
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
        	if (_url != null && !_url.trim().equals("")) {
			_url = _url.replace("{citystatezip}", _zipCode).replace("{searchtext}", URLEncoder.encode(_searchWeeklyadKeyWord));
			/*Add condition for selecting sorting criteria */ 
			if(_isSortUpdate){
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

	/*
	 * Request weekly ad data
	 */
	private void getWeeklyAdCategories() {
		
		// Highlight the top-level menu button
		if(button_nav_featured!=null)
		{
			// Weekly ad screens highlight the featured tab and unselect the products tab.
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
			// Only the zip code is substituted, so _zipCode must be set before this runs.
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
				   .replace("{imagewidth}", String.valueOf(_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS : SIZE_IMAGE_SMALL_SCREENS))
				   .replace("{sortby}", _sortIdsWeeklyAd[_currentSortIndex]);

		_handlerClass = "com.elvivik.handler.WeeklyAdItemsHandler";
		getData();
	}

	/**
	 * Requests square images three quarters of the screen width, for example 360 by 360 on a
	 * 480-pixel wide screen.
	 */
	private void getWeeklyAdProductDetail() {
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

	/**
	 * Builds the item request from ENV_PROD plus the search or browse template. Example for
	 * browse: node 42, page 2 and sort index 3 give nodeid 42, pageno 2, sort "price", 25 items
	 * per page, then "&MinimumPrice=10" when a minimum of 10 was passed. Search never gets price
	 * limits. Missing configuration sends nothing.
	 */
	private void getItems() {
		String priceString = "";
		
		if (_isAWSSearchService) {
			String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
			String service = (String)TargetUtils.getConfigurationValue("SERVICE_AWSSEARCH", "");
			if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {
				
				_url = envprod+service;
				_url = _url.replace("{application}","mob");
				_url = _url.replace("{keywords}", URLEncoder.encode(_searchKeyWord));
				_url = _url.replace("{pageno}",String.valueOf(_currentPageNumber));
				_url = _url.replace("{sort}",_sortIds[_currentSortIndex]);
				_url = _url.replace("{itemperpage}",String.valueOf(ITEM_COUNT_PAGE));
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
				_url = _url.replace("{itemperpage}",String.valueOf(ITEM_COUNT_PAGE));
				_url = _url.replace("{sort}",_sortIds[_currentSortIndex]);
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
		if (_tcin != null && !_tcin.trim().equals("")) {
			service = (String)TargetUtils.getConfigurationValue("SERVICE_TCIN_PRODUCTDETAIL", "");
		}
		else {
			service = (String)TargetUtils.getConfigurationValue("SERVICE_PRODUCTDETAIL", "");
		}
		if (envprod != null && !(envprod.equals("")) && service != null && !(service.equals(""))) {

			_isProductDetailRetrieval = true;
			_url = envprod+service;
			_url = _url.replace("{application}","mob");
			_url = _url.replace("{mode}","all");
			_url = _url.replace("{productId}", asin);
			
			//Handler class to retrieve & parse product detail data
			_handlerClass = "com.elvivik.handler.ProductDetailHandler";
			
			_dpci = null;
			_availabilityLoadingCount = 0;
			getData();
		}
		
	}

	/**
	 * Sends one availability request for _dpci at _storeId and shows a spinning icon meanwhile.
	 * onError calls it again on failure, up to COUNT_MAX_AVAILABILITY_RETRY attempts in all; after
	 * that it shows the status with an empty aisle. Each call counts as an attempt even when no
	 * service is configured.
	 */
	private void getAvailabilityInfo() {
		if(_availabilityLoadingCount < COUNT_MAX_AVAILABILITY_RETRY) {
			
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
					// The DPCI is captured only on the first attempt, so retries and the result
					// are matched against the product that started them.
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

	/**
	 * Hides the keyboard, reads the number from whichever contact field is active and keeps only
	 * its digits. The message is the product name and a product link, a weekly ad name and listing
	 * link, or a feedback text for barcodes. It is sent through the text service; an empty number
	 * shows an alert instead.
	 */
	private void createTextMessageToSend() {
		
		String textmessage="";
		
		// Dismiss the keyboard
		keyboardDismissed = true ;
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_isCollectionDetail ? _collectioncontactNumberEt.getWindowToken() : _contactNumberEt.getWindowToken(), 0);
		String phNumber = null;
		if(_isCollectionDetail) {
			phNumber = _collectioncontactNumberEt.getText().toString();
		} else {
			phNumber = _contactNumberEt.getText().toString();
		}
		
		if(phNumber != null && !(phNumber.equals(""))) {
			
			String contactNumber = ValidateData.formatOnlyNumeric(phNumber);
			System.out.println("_contactNumber :: " + contactNumber);
			
			StringBuffer sb = new StringBuffer();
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
				_url = _url.replace("{programId}",TargetUtils.SMS_PROGRAMID);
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

	/**
	 * Uses its own loader, not _dataLoader, so reset and handleIntent never cancel a text message;
	 * the reply comes back as a TextDetailsResponseHandler.
	 */
	private void sendMessageData() {
		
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
			
			if(!_isGalleryMode && !_isLandscapeMode) {
				_listNextPageLoading = true;
				// Add the loading layout at the bottom
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View loadingLayout = inflater.inflate(R.layout.layout_loading_ui, null, false);
				_loadingPopup = new PopupWindow(loadingLayout, SCREEN_WIDTH, SIZE_HEIGHT_LOADINGPOPUP, false);
				System.out.println("_loadingPopup : " +_loadingPopup);
				if(_loadingPopup!=null)
				{
					_loadingPopup.showAtLocation ((View)this.findViewById(R.id.layout_list), Gravity.BOTTOM, 0, 0);
				}
			} else if(_isLandscapeMode || _isGalleryMode){
				_listNextPageLoading = true;
			}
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
		_searchHeader.setVisibility(View.VISIBLE);
		_categoriesView = true;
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
				
				// When the twelfth root category comes up, a "see more" row is added first and a
				// fresh row is inflated for the category. Example with 13 categories: rows 0 to 10
				// show categories, row 11 is "see more", and rows 12 and 13 hold the last two
				// categories, hidden.
				if(_categoriesLevel == 0 && browseCategoryCount == TOP_LEVEL_CATEGORY_COUNT) {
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
					
					if(_categoriesLevel == 0 && browseCategoryCount >= TOP_LEVEL_CATEGORY_COUNT) {
						listItemView.setVisibility(View.GONE);
					}
				
				}
				ImageView categoryIconView = (ImageView)listItemView.findViewById(R.id.list_icon_item);
				if(_categoriesLevel == 0 && !_isWeeklyAd && !_isCampaign && ( browseCategoryCount < TOP_LEVEL_CATEGORY_COUNT )) {
					loadIconImages(String.valueOf(nodeId), categoryIconView);
				} else {
					categoryIconView.setVisibility(View.GONE);
				}
				// Both the row and its inner layout route to handleBrowseCategoryClick, so a tap
				// on either opens the category with its own node id and name.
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
			// Only sub-levels are pushed; the root list is already child 0 of the flipper.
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
			
			if(i <= TOP_LEVEL_CATEGORY_COUNT) {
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
			
			if(i <= TOP_LEVEL_CATEGORY_COUNT) {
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

		if(_isCampaign) {
			_currentCategoryName = categoryName;
			handleCampaignClick(nodeId);
		} else {
			_currentCategoryName = categoryName;
			_currentNodeId = nodeId;
			_categoriesLevel++;
			System.out.println("_currentCategoryName :: " +_currentCategoryName);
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

	/**
	 * Shows the fetched collection items as a list and a landscape gallery. The views are built
	 * once; on later visits the layout is first removed from the flipper, since a view with a
	 * parent cannot be added again. The title holds at most 30 characters of the parent name plus
	 * the count, for example "...first 30 chars... (4)".
	 */
	private void showCollectionItemsList() {
		
		_isCollectionBrowse = true;
		_productsView = false;

		System.out.println("HERE INSIDE SHOW COLLECTION ITEMS LIST&&&&&&&&&");
				
		if (_collectionitemsViewLayout == null) {
			// construct the layout
			_collectionitemsViewLayout = LayoutInflater.from(this).inflate(R.layout.view_items, null);
			_collectionbrowseItemsListView = (ListView) _collectionitemsViewLayout.findViewById(R.id.items_list);			
			
			System.out.println("_collectionbrowseItemsGalleryView creating**********");
			_collectionbrowseItemsGalleryView = _collectionitemsViewLayout.findViewById(R.id.items_gallery);
			
			_btncollectionViewItems = (ImageButton) _collectionbrowseItemsGalleryView.findViewById(R.id.icon_itemsview);
			_btncollectionViewItems.setOnClickListener(this);
			System.out.println("INITIALIZE TEH BUTTON");
		
			_collectiongalleryView = (Gallery) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery);
			_collectiongalleryView.setCallbackDuringFling(false);
			_collectiongalleryView.setOnItemSelectedListener(this);
			_collectiongalleryView.setHorizontalFadingEdgeEnabled(true);
			_collectiongalleryView.setOnItemClickListener(this);
			   
			   _collectiongalleryItemReviewLayout = (LinearLayout) _collectionbrowseItemsGalleryView.findViewById(R.id.item_review_layout);
			    _collectiongalleryReviewCountText = (TextView) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_review_count_text);
			    _collectiongalleryItemStar1 = (ImageView) _collectionbrowseItemsGalleryView.findViewById(R.id.landscape_item_star1);
			    _collectiongalleryItemStar2 = (ImageView) _collectionbrowseItemsGalleryView.findViewById(R.id.landscape_item_star2);
			    _collectiongalleryItemStar3 = (ImageView) _collectionbrowseItemsGalleryView.findViewById(R.id.landscape_item_star3);
			    _collectiongalleryItemStar4 = (ImageView) _collectionbrowseItemsGalleryView.findViewById(R.id.landscape_item_star4);
			    _collectiongalleryItemStar5 = (ImageView) _collectionbrowseItemsGalleryView.findViewById(R.id.landscape_item_star5);
			    _collectiongalleryAvailabilityText = (TextView) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_availability_text);
			    _collectiongalleryProductTitle = (TextView) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_product_title);
			    _collectiongalleryProductPrice = (TextView) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_product_price);
			    _collectiongalleryPriceQualifier = (TextView) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_price_qualifier);
			    _collectiongalleryLeftButton = (Button) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_nav_left);
			    _collectiongalleryRightButton = (Button) _collectionbrowseItemsGalleryView.findViewById(R.id.gallery_nav_right);
			    _collectiongalleryLeftButton.setOnClickListener(this);
			    _collectiongalleryRightButton.setOnClickListener(this);
			   
			    calculateGalleryImagesWidth();
			    setGalleryItemDetails();
			    
			    
			    // With one item or none there is nowhere to move, so both arrows are hidden.
			    if(_productDetailsList != null && _productDetailsList.size() <= 1) {
			    	 _collectiongalleryLeftButton.setVisibility(View.GONE);
				     _collectiongalleryRightButton.setVisibility(View.GONE);
			    }
		    System.out.println("visibleing done. ");
		} else {
			
			Log.d(THIS_CLASS, "Remove collection items view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_collectionitemsViewLayout);
		}
		
		handleOrientationLayouts(_isLandscapeMode ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);											
		
		_collectionitemsListAdapter = new BrowseItemsAdapter(
				getApplicationContext(), this);
		_collectionitemsListAdapter.setCollectionItems(_productDetailsList);
		
		_collectiongalleryAdapter = new GalleryAdapter(getApplicationContext(), this);
		_collectiongalleryAdapter.setCollectionItems(_productDetailsList);
		_collectiongalleryView.setAdapter(_collectiongalleryAdapter);
		
		_collectionbrowseItemsListView.setAdapter(_collectionitemsListAdapter);
		_collectionbrowseItemsListView.setOnItemSelectedListener(this);
		_collectionbrowseItemsListView.setOnItemClickListener(this);	
		
		_collectionbrowseItemsListView.setOnScrollListener(this);
		
		button_nav_products.requestFocus();
		button_nav_products.requestFocusFromTouch();	
		
		_btnCollectionItems.setEnabled(true);

		header_title = null;
		String title = (_collectionParentName != null && _collectionParentName.length() > 30) ? _collectionParentName.substring(0, 30) + "... " : _collectionParentName;
		title += " (" + _productDetailsList.size() +  ")";
		System.out.println("title ::  " + title);
		setupHeader(title);				
		
		_titleNamesList.add(title);

		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		
		_productsFlipper.addView(_collectionitemsViewLayout);
		_productsFlipper.showNext();	
		
	}

	/*
	 * responsible to show categories list
	 */
	private void showWeeklyAdCategoriesList() {
		
		System.out.println("_categoriesLevel :: " + _categoriesLevel);
		
		_browseListView.removeAllViews();
		
		_searchHeader.setVisibility(View.VISIBLE);
		
		_categoriesView = true;
		
		String validityString = getWeeklyAdValidityDate();
				
		TextView validityView = (TextView) findViewById(R.id.weeklyad_validity);
		validityView.setVisibility(View.VISIBLE);
		validityView.setText(Html.fromHtml(validityString));
		
		for (final WeeklyAdCategoryData categoryData : _weeklyadCategoriesList) {
			
			final String categoryName = categoryData.getWeeklyAdCategoryName();
			System.out.println("categoryName : " + categoryName);
			final long nodeId = categoryData.getWeeklyAdNodeId();			
			
			View listItemView = LayoutInflater.from(this).inflate(R.layout.layout_browse_list_item, null);
			LinearLayout listItemLayout = (LinearLayout)listItemView.findViewById(R.id.list_item);
			TextView categoryNameView = (TextView) listItemView.findViewById(R.id.list_text_item);
			categoryNameView.setText(categoryName);
			ImageView  imageView = (ImageView) listItemView.findViewById(R.id.list_icon_item);
			imageView.setVisibility(View.GONE);
			_browseListView.addView(listItemView);
			
			listItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					_currentCategoryName = categoryName;				
					_currentNodeId = nodeId;
					System.out.println("_currentCategoryName :: " + _currentCategoryName);
					getWeeklyAdItems();
					
				}
			});
			
			listItemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					_currentCategoryName = categoryName;				
					_currentNodeId = nodeId;
					System.out.println("_currentCategoryName :: " + _currentCategoryName);
					getWeeklyAdItems();
					
				}
			});
		}
		
		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		_productsFlipper.setDisplayedChild(0);
		
		_productsFlipper.removeViews(1, _productsFlipper.getChildCount()-1);
		
		if(button_nav_featured != null) {
			button_nav_featured.requestFocus();
			button_nav_featured.requestFocusFromTouch();	
		}
		
		System.out.println("count :: " + _productsFlipper.getChildCount());
		
	}

	/*
	 * responsible to show browse items list
	 */
	private void showItemsList() {

		_searchHeader.setVisibility(View.VISIBLE);

		_itemsView = true;
		
		_categoriesView = false;

		if (_itemsViewLayout == null) {
			// construct the layout
			_itemsViewLayout = LayoutInflater.from(this).inflate(
					R.layout.view_items, null);
			_browseItemsListView = (ListView) _itemsViewLayout
					.findViewById(R.id.items_list);

			_browseItemsSortHeader = LayoutInflater.from(this).inflate(
					R.layout.layout_products_sort_header, null);

			_browseItemsGalleryView = _itemsViewLayout
					.findViewById(R.id.items_gallery);

			_btnViewItems = (ImageButton) _browseItemsGalleryView
					.findViewById(R.id.icon_itemsview);
			_btnViewItems.setOnClickListener(this);
			System.out.println("INITIALIZE TEH BUTTON");
		

			_galleryView = (Gallery) _browseItemsGalleryView
					.findViewById(R.id.gallery);
			
			_galleryView.setCallbackDuringFling(false);
			_galleryView.setOnItemSelectedListener(this);
			_galleryView.setHorizontalFadingEdgeEnabled(true);
			_galleryView.setOnItemClickListener(this);
			   
			_galleryItemReviewLayout = (LinearLayout) _browseItemsGalleryView.findViewById(R.id.item_review_layout);
		    _galleryReviewCountText = (TextView) _browseItemsGalleryView.findViewById(R.id.gallery_review_count_text);
		    _galleryItemStar1 = (ImageView) _browseItemsGalleryView.findViewById(R.id.landscape_item_star1);
		    _galleryItemStar2 = (ImageView) _browseItemsGalleryView.findViewById(R.id.landscape_item_star2);
		    _galleryItemStar3 = (ImageView) _browseItemsGalleryView.findViewById(R.id.landscape_item_star3);
		    _galleryItemStar4 = (ImageView) _browseItemsGalleryView.findViewById(R.id.landscape_item_star4);
		    _galleryItemStar5 = (ImageView) _browseItemsGalleryView.findViewById(R.id.landscape_item_star5);
		    _galleryAvailabilityText = (TextView) _browseItemsGalleryView.findViewById(R.id.gallery_availability_text);
		    _galleryProductTitle = (TextView) _browseItemsGalleryView.findViewById(R.id.gallery_product_title);
		    _galleryProductPrice = (TextView) _browseItemsGalleryView.findViewById(R.id.gallery_product_price);
		    _galleryPriceQualifier = (TextView) _browseItemsGalleryView.findViewById(R.id.gallery_price_qualifier);
		    _galleryLeftButton = (Button) _browseItemsGalleryView.findViewById(R.id.gallery_nav_left);
		    _galleryRightButton = (Button) _browseItemsGalleryView.findViewById(R.id.gallery_nav_right);
		    _galleryLeftButton.setOnClickListener(this);
		    _galleryRightButton.setOnClickListener(this);
		   
		    calculateGalleryImagesWidth();
		    setGalleryItemDetails();
		    
		    if(_totalItemsCount <= 1) {
		    	_galleryLeftButton.setVisibility(View.INVISIBLE);
		    	_galleryRightButton.setVisibility(View.INVISIBLE);
		    }
			
		} else if (_currentPageNumber <= 1 && !_isSortUpdate) {
			Log.d(THIS_CLASS, "Remove items view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_itemsViewLayout);
		}
		// decide the layout shown to user based on current orientation
		handleOrientationLayouts(_isLandscapeMode ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT);

		System.out.println("_currentPageNumber : " + _currentPageNumber);

		// The header is added while no adapter is set, since older ListView versions accept header
		// views only before setAdapter.
		if (_browseItemsListView.getHeaderViewsCount() == 0) {
			System.out.println("adding.. ");
			_browseItemsListView.setAdapter(null);
			_browseItemsListView.addHeaderView(_browseItemsSortHeader, null,
					true);
			   
						
			if(_btnSortRelevance == null) {
				System.out.println("creating the sort buttons****");
				_btnSortRelevance = (ToggleButton) _itemsViewLayout.findViewById(R.id.btn_sort_relevance);
				_btnSortFeatured = (ToggleButton) _itemsViewLayout.findViewById(R.id.btn_sort_featured);
				_btnSortPriceDown = (ToggleButton) _itemsViewLayout.findViewById(R.id.btn_sort_price_down);
				_btnSortPriceUp = (ToggleButton) _itemsViewLayout.findViewById(R.id.btn_sort_price_up);
				_btnSortTitle = (ToggleButton) _itemsViewLayout.findViewById(R.id.btn_sort_title);
						    
				_btnSortRelevance.setOnClickListener(this);
				_btnSortFeatured.setOnClickListener(this);
				_btnSortPriceUp.setOnClickListener(this);
				_btnSortPriceDown.setOnClickListener(this);
				_btnSortTitle.setOnClickListener(this);
				
			}
					
			
		}

		if (_currentPageNumber <= 1 && !_isSortUpdate) {
			
			System.out.println("check ");								
			
			header_title = null;
			
			// Weekly ads offer only title and price sorting and start on title; browse and search
			// offer relevance and featured and start on relevance.
			if(_isWeeklyAd || _isWeeklyAdSearch) {
				_btnSortTitle.setVisibility(View.VISIBLE);
				_btnSortRelevance.setVisibility(View.GONE);
				_btnSortFeatured.setVisibility(View.GONE);
				_btnSortTitle.setChecked(true);
				// sort by title
				_sortState = SORT_TITLE;
				setupHeader(_currentCategoryName);
				_titleNamesList.add(_currentCategoryName);
			} else {
				_btnSortTitle.setVisibility(View.GONE);
				_btnSortRelevance.setVisibility(View.VISIBLE);
				_btnSortFeatured.setVisibility(View.VISIBLE);
				_btnSortRelevance.setChecked(true);
				// sort by relevance
				_sortState = SORT_RELEVANCE;
				_btnSortFeatured.setChecked(false);
			
				String title = null;		
			
				// Search titles count results, as "1 Result" or "37 Results"; browse titles add
				// the count to the category, as "toys (37)". The header is lower-cased, but the
				// title stack keeps the original text.
				if(_isAWSSearchService || _isWeeklyAdSearch)		
					title = _totalItemsCount +  ((_totalItemsCount == 1) ? " Result" : " Results");
				else
					title = _currentCategoryName + " (" + _totalItemsCount +  ")"; 
			
				System.out.println("title ; " + title);
				setupHeader(title.toLowerCase());
			
				_titleNamesList.add(title);
			}
						
			// The shared price toggle always starts as price-down, unchecked.
			_btnSortPriceDown.setChecked(false);
			_btnSortPriceDown.setVisibility(View.VISIBLE);
						
			_btnSortPriceUp.setChecked(false);
			_btnSortPriceUp.setVisibility(View.GONE);			
			
			System.out.println("sort buttons update done . ");
						
			_productsFlipper.setInAnimation(slideLeftIn);
			_productsFlipper.setOutAnimation(slideLeftOut);
			_productsFlipper.addView(_itemsViewLayout);
			_productsFlipper.showNext();
						
			_itemsListAdapter = new BrowseItemsAdapter(
					getApplicationContext(), this);
			_galleryAdapter = new GalleryAdapter(getApplicationContext(), this);	
			
			if(_isWeeklyAd) {
				_itemsListAdapter.setWeeklyAdItems(_weeklyAdItemsList);
				_galleryAdapter.setWeeklyAdItems(_weeklyAdItemsList);
			} else {
				_itemsListAdapter.setItems(_browseItemsList);
				_galleryAdapter.setItems(_browseItemsList);
			}
			
						
			_galleryView.setAdapter(_galleryAdapter);
			
			System.out.println("GALLERY ADAPTER SET&&&&&&&&&&&&&&");
			
			_browseItemsListView.setAdapter(_itemsListAdapter);	
			_browseItemsListView.setOnItemSelectedListener(this);
			_browseItemsListView.setOnItemClickListener(this);
			
			if(_itemsView)
				_browseItemsListView.setOnScrollListener(this);
			
						
		} else {
			_isSortUpdate = false;				
			System.out.println("notify. ");
			if (_stopDataRetrieval) {
				_stopDataRetrieval = false;
				return;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					if(_isWeeklyAd) {
						_itemsListAdapter.setWeeklyAdItems(_weeklyAdItemsList);
						_galleryAdapter.setWeeklyAdItems(_weeklyAdItemsList);
					} else {
						_itemsListAdapter.setItems(_browseItemsList);
						_galleryAdapter.setItems(_browseItemsList);
					}					
					_itemsListAdapter.notifyDataSetChanged();
					_galleryAdapter.notifyDataSetChanged();
				}
			});
		
		}
		
		if(!_isWeeklyAd && !_isAWSSearchService && !_isWeeklyAdSearch)
			submitBrowseListAnalytics(true);
		
		button_nav_products.requestFocus();
		button_nav_products.requestFocusFromTouch();	
		
		// Sets how near the end onScroll starts the next page; search lists use the smaller
		// offset.
		_loadOffset = (_isAWSSearchService) ? ITEM_SEARCH_LOAD_OFFSET : ITEM_LOAD_OFFSET;		
	}

 /**
  * Builds the product detail screen from itemData, or from the launch extras when itemData is
  * null, as in barcode mode. It fills price, promotion, disclaimers, sell channel rows, features,
  * ratings, variation spinners, availability and the image gallery, then reports the page.
  * Collection items get their own layout and use the collection copies of fields and buttons.
  */
 private void showProductDetail(ProductDetailsData itemData)
 {
	 // The product layout is reused and only pulled out of the flipper first; a collection item
	 // always gets a new layout, so the parent product's screen stays intact beneath it.
	 if(_productsViewLayout != null && !_isCollectionDetail){
		 Log.d(THIS_CLASS, "Remove this view to make sure this view is not there in the flipper already.");
		 _productsFlipper.removeView(_productsViewLayout); 
	 }
	 else{
	 	 _productsViewLayout = LayoutInflater.from(this).inflate(R.layout.view_product_detail, null);
	 }
	 
	 _catalogNumber = null;
	 
	 _searchHeader.setVisibility(View.GONE);
	 _mainHeader.setVisibility(View.VISIBLE);
	 _tabbedHeader.setVisibility(View.VISIBLE);
	 
	 header_title = null;
		 
	 String screenTitle = "product details";
	 
	 if(_isWeeklyAd)
		 screenTitle = "weekly ad"; 
	 
	 
	 setupHeader(screenTitle);
	 
	 System.out.println("screenTitle : " + screenTitle);
	 _titleNamesList.add(screenTitle);
	 
	 _productsFlipper.setInAnimation(slideLeftIn);
	 _productsFlipper.setOutAnimation(slideLeftOut);
	 _productsFlipper.addView(_productsViewLayout);
	 System.out.println("added view to the flipper successfully");
	 _productsFlipper.showNext();
	 
	 // The list or gallery under the detail is made invisible; BACK makes it visible again.
	 if(_isCollectionDetail){
		 _collectiongalleryView.setVisibility(View.INVISIBLE);
		 _collectionbrowseItemsListView.setVisibility(View.INVISIBLE);
	 }
	 else{
		 if(_browseItemsListView != null)
			 _browseItemsListView.setVisibility(View.INVISIBLE);
		 
		 if(_galleryView != null)
			 _galleryView.setVisibility(View.INVISIBLE);
	 }
	 ScrollView productDetailView = (ScrollView)_productsViewLayout.findViewById(R.id.prod_detail_layout);
	 productDetailView.fullScroll(ScrollView.FOCUS_UP); 
	 
	 TextView productNameView = (TextView)_productsViewLayout.findViewById(R.id.product_title);
	 TextView priceView = (TextView)_productsViewLayout.findViewById(R.id.product_price);
	 TextView priceSellChannelView = (TextView)_productsViewLayout.findViewById(R.id.product_price_channel);
	 TextView sellChannelView = (TextView)_productsViewLayout.findViewById(R.id.product_sell_channel);	 
	 TextView promotionView = (TextView)_productsViewLayout.findViewById(R.id.product_promotion);
	 TextView productTermsView = (TextView)_productsViewLayout.findViewById(R.id.product_terms);
	 TextView buyMessageView = (TextView)_productsViewLayout.findViewById(R.id.buy_message);
	 buyMessageView.setVisibility(View.GONE);
	 _buyBtn =(Button)_productsViewLayout.findViewById(R.id.btn_product);
	 System.out.println("buy button enabled..");
	 _buyBtn.setEnabled(true);
	 _fiatBtn = (Button)_productsViewLayout.findViewById(R.id.fiat_button);
	

	
	 if(_isCollectionDetail){
		 _shareCollectionItemBtn = (Button)_productsViewLayout.findViewById(R.id.share_button);
		 _shareCollectionItemBtn.setOnClickListener(this);
		 _shareCollectionItemBtn.setEnabled(true);
		 _collectionfullItemInfoBtn =(Button)_productsViewLayout.findViewById(R.id.full_details_button);
		 _collectionimageGalleryFlipper = (ViewFlipper)_productsViewLayout.findViewById(R.id.gallery_flipper);
		 _collectionimageGalleryFlipper.removeAllViews();
		 _collectiongalleryPaginatorView = (LinearLayout)_productsViewLayout.findViewById(R.id.image_gallery_paginator);
		 _collectiongalleryPaginatorView.removeAllViews();
		 _collectionfullDetailsBtn = (TextView)_productsViewLayout.findViewById(R.id.full_details_target_button);
		 _collectionfullDetailsBtn.setOnClickListener(this);
		 _collectionfullDetailsBtn.setVisibility(View.VISIBLE);
	 }
	 else{
		 _shareBtn = (Button)_productsViewLayout.findViewById(R.id.share_button);
		 _shareBtn.setOnClickListener(this);
		 _shareBtn.setEnabled(true);
		 _fullItemInfoBtn =(Button)_productsViewLayout.findViewById(R.id.full_details_button);
		 _imageGalleryFlipper = (ViewFlipper)_productsViewLayout.findViewById(R.id.gallery_flipper);
		 _imageGalleryFlipper.removeAllViews();
		 _galleryPaginatorView = (LinearLayout)_productsViewLayout.findViewById(R.id.image_gallery_paginator);
		 _galleryPaginatorView.removeAllViews();
		 _fullDetailsBtn = (TextView)_productsViewLayout.findViewById(R.id.full_details_target_button);
		 _fullDetailsBtn.setOnClickListener(this);
		 _fullDetailsBtn.setVisibility(View.VISIBLE);
	 }
	 
	 // Hidden by default; checkForAvailability shows it for a collection parent that has items.
	 RelativeLayout collectionItemsRow = (RelativeLayout)_productsViewLayout.findViewById(R.id.row_collection_items);
	 collectionItemsRow.setVisibility(View.GONE);
	 //read the config button status
	 String statusstr = (String)TargetUtils.getConfigurationValue("ADDTOCART_ACTIVESTATUS","0");
	 
	 //if activestatus value is not defined or empty, we consider as 0(close the add to cart)
	 if(statusstr == null || statusstr=="")
		 statusstr="0";
	 		 
	 // Add to cart is on only when the configured value is the text "true".
	 _buyBtnEnabled = new Boolean(statusstr);
	 if(!_buyBtnEnabled){
		 _buyBtn.setVisibility(View.GONE);
		 }else{
		 _buyBtn.setVisibility(View.VISIBLE);
		 }	
	 String productPrice = null;
	 String promotionalTag = null;	 	 
	 double averagerating = 0;
	  int totalReviews = 0;
	 _dpci = null;
	 String productPriceAmount = null; 
	 String productLowPriceAmount = null;
	 String productHighPriceAmount = null;
	 ArrayList<DisclaimerData> disclaimerInfoList = null;
	 String features = null;
	 String collectionfeatures = null;

     String fineprint = null;
	 
	 boolean isCollectionParent = false;
	 _availabilityStoreLocation= "";
	 _availabilityAisleLocation = "checking availability";
	 String sellChannel;
	 
	 if(itemData != null){
		 
		 sellChannel = itemData.getSellChannel();
		 // fall back to the sell channel passed in the intent
		 if(sellChannel == null || (sellChannel.equals("") && _isBarcode)){
			 Bundle b = getIntent().getExtras();
			 sellChannel = b.getString("sellchannel");
		 }
			promotionalTag = itemData.getPromotionalTag();
			_dpci = itemData.getDPCI();  
			_catalogNumber= itemData.getProductCatalogNumber();
			
			if(_isCollectionDetail){
				_collectiontcin = itemData.getProductTCINid();
				_collectionproductName = itemData.getProductName();
				_collectiondesc = itemData.getDescription();
				_collecitonfeaturesList = itemData.getFeatureForProductDetailPage();
				collectionfeatures = itemData.getFeatures();
			}
			else{
				_tcin = itemData.getProductTCINid();
				// Products with a TCIN use the catalog name and description; weekly ad listings
				// without one use the weekly ad name, description and fine print.
				_productName = (_tcin != null && !_tcin.trim().equals("")) ? itemData.getProductName() : itemData.getweeklyAdProductName();
				_productdesc = (_isWeeklyAd && (_tcin == null|| _tcin.trim().equals(""))) ? itemData.getweeklyAdDescription() : itemData.getDescription();
				_productfeaturesList = itemData.getFeatureForProductDetailPage();
				features = itemData.getFeatures();
			}
			
			//WEEKLY AD
			if(_isWeeklyAd){
				productPrice = ((_tcin != null && !_tcin.trim().equals(""))) ? itemData.getweeklyFinalPrice() : _salePrice;
			}else
				productPrice = itemData.getProductPrice();
			
			_productPrice = productPrice;
			averagerating = itemData.getProductAverageRating();
			totalReviews = itemData.getProductTotalRating();	
			productLowPriceAmount = itemData.getLowPrice();
			productPriceAmount = itemData.getProductPriceAmount();
			productHighPriceAmount = itemData.getHighPrice();
			disclaimerInfoList = itemData.getDisclaimerInfo();
			_onlineAvailability = itemData.getAvailability();
			_variationItemsList = itemData.getVariationItemsList();
			fineprint = ((_isWeeklyAd && (_tcin == null|| _tcin.trim().equals(""))) ? itemData.getFinePrint() : "");
			isCollectionParent = itemData.getIsCollectionParent();
			_fullDetailsBtn.setVisibility(View.VISIBLE);
	 }
	 else{
		// no item data: read the details from the intent extras
		 Bundle b = getIntent().getExtras();
		 _productName = b.getString("title");
		 _productdesc = b.getString("desc");
		 _dpci = b.getString("dpci");
		 sellChannel = b.getString("sellchannel");
		 productPrice = b.getString("price");
		 _availabilityStoreLocation = b.getString("availability");
		 System.out.println("_availabilityStoreLocation************************"+_availabilityStoreLocation);
		 _availabilityAisleLocation = "";
		 _barcodeImageUrl = b.getString("imageurl");
		 System.out.println("price : " +productPrice);
		 _fullDetailsBtn.setVisibility(View.GONE);
	 }
	 
	 // A description of "-" or "null" counts as no description.
	 _productdesc =(_productdesc != null && (_productdesc.trim().equals("-") || _productdesc.trim().equals("null"))) ? "" : _productdesc;
	 
	//WEEKLY AD
	 // String for the weekly ad sale price
	 String finalPriceString;

	 String weeklyAdSalePrice = null;
			// For a weekly ad item with a TCIN, the ad's final, low and high prices are turned
			// into whole cents and compared with the catalog amounts; buying and full details are
			// offered only when they agree. Example: "19.90" becomes "19.9", times 100 rounds to
			// 1990, and matches a productPriceAmount of "1990". Listings without a TCIN never
			// offer buying.
			if(_isWeeklyAd){

				// Logs used for troubleshooting sale price.

				System.out.println("tcin : " + _tcin);

				// If this is a weekly ad item.

				if(_tcin != null && !_tcin.trim().equals("")){

					// Preset final price so it can be removed/formatted if
					//	any decimal values.

					finalPriceString = _finalPrice;

					// If the final price has something.

					if(finalPriceString != null && !finalPriceString.trim().equals("")){

						// Strip any trailing zeros.

						String zeroStrippedOutString = removeTrailingZeros(finalPriceString);
						// Convert the price to double.

						double finalPriceCheck = new Double(zeroStrippedOutString);

						// Convert to pennies by multiplying by 100.

						finalPriceCheck = finalPriceCheck * 100;

						// Cast as int format.

						int finalPriceValue = (int)Math.round(finalPriceCheck);

						// Convert to price in pennies as string format.

						finalPriceString = String.valueOf(finalPriceValue);
					}

					// Preset low price so it can be removed/formatted if
					//	any decimal values.

					String lowPrice = _lowPrice;

					// Same cent conversion for the low price.
					if(lowPrice != null && !lowPrice.trim().equals("")){
						// Strip any trailing zeros.

						String zeroStrippedOutString = removeTrailingZeros(lowPrice);
						// Convert the price to double.

						double lowPriceCheck = new Double(zeroStrippedOutString);

						// Convert to pennies by multiplying by 100.

						lowPriceCheck = lowPriceCheck * 100;

						// Cast as int format.

						int lowPriceValue = (int)Math.round(lowPriceCheck);

						// Convert to price in pennies as string format.

						lowPrice = String.valueOf(lowPriceValue);
					}

					// Preset high price so it can be removed/formatted if
					//	any decimal values.

					String highPrice = _highPrice;

					// The high price gets the same cents conversion as the low price.
					if(highPrice != null && !highPrice.trim().equals("")){

						// Strip any trailing zeros.

						String zeroStrippedOutString = removeTrailingZeros(highPrice);
						// Convert the price to double.

						double highPriceCheck = new Double(zeroStrippedOutString);

						// Convert to pennies by multiplying by 100.

						highPriceCheck = highPriceCheck * 100;

						// Cast as int format.

						int highPriceValue = (int)Math.round(highPriceCheck);

						// Convert to price in pennies as string format.

						highPrice = String.valueOf(highPriceValue);
					}

					// Set sale price for weekly ad items.

					weeklyAdSalePrice = _salePrice;

					// Additional logs for troubleshooting sale price.

					System.out.println("finalPriceString : " + finalPriceString);

					// A match needs the final price equal to the product amount, or both the low
					// and high prices equal to the product's low and high amounts.
					System.out.println("productPriceAmount : " + productPriceAmount);

					// If the final price matches the product price.

					if((finalPriceString != null && finalPriceString.trim().equals(productPriceAmount)) || 
						(lowPrice != null && productLowPriceAmount != null  && lowPrice.equals(productLowPriceAmount)
						&& (highPrice != null && productHighPriceAmount != null  && highPrice.equals(productHighPriceAmount)))){

						// Make buy button visible.

						System.out.println("buy button visible. ");

						_buyBtn.setVisibility(View.VISIBLE);

						((Button)_productsViewLayout.findViewById(R.id.full_details_button)).setVisibility(View.VISIBLE);
					}

					// If the final price does not match the product price.

					else{

						// Make buy button not visible.

						System.out.println("buy button made invisisn.");

						_buyBtn.setVisibility(View.GONE);

						((Button)_productsViewLayout.findViewById(R.id.full_details_button)).setVisibility(View.GONE);
					}
				}			
				 else{
					// A listing without a TCIN has no catalog page, so the buy button and both
					// full-details links are hidden.
					_buyBtn.setVisibility(View.GONE);
					
					if(_collectionfullDetailsBtn != null)
						_collectionfullDetailsBtn.setVisibility(View.GONE);
					
					if(_fullDetailsBtn != null)
						_fullDetailsBtn.setVisibility(View.GONE);
				 }
			}
	 // price null check

	 String priceToDisplay = null;

	 // "too low to display" is shown as "add to cart to see price"; no price on an in-store-only
	 // item shows "see store for price"; otherwise no price is shown.
	 if(productPrice != null && !productPrice.equalsIgnoreCase("null") && !productPrice.equals(""))
	 {
		 if(productPrice.equalsIgnoreCase("too low to display"))
			 priceToDisplay = "add to cart to see price";
		 else
			 priceToDisplay = productPrice;
	 }
	 
	 // If price is blank or null and the sell channel is set to
	 //	in stores only, then set the price value to see store
	 //	for price.

	 else if((productPrice == null || productPrice.equalsIgnoreCase("null") || productPrice.length() == 0)
		&& sellChannel != null && sellChannel.equals("in stores only")){
		priceToDisplay = "see store for price";
	}

	//WEEKLY AD
	// Weekly ad price value for TCIN only items.

	String priceString;
	// Weekly ad items with a TCIN show the ad's sale price instead of the catalog price.
	if(_isWeeklyAd && _tcin != null && !_tcin.trim().equals("")){
		priceString = weeklyAdSalePrice;
	}
	else{
		priceString = priceToDisplay;
	}

	 if (priceString != null && !priceString.trim().equals("")){
		 priceView.setText(priceString);
		 priceView.setVisibility(View.VISIBLE);
	 }
	 else{
		 priceView.setVisibility(View.GONE);
	 }	
	 _buyBtn.setOnClickListener(this);
	 
	  if(promotionalTag != null &&  !promotionalTag.equals(""))
	 {
		 promotionView.setText(promotionalTag.toUpperCase());
		 promotionView.setVisibility(View.VISIBLE);
	 }
	  else
		 promotionView.setVisibility(View.GONE);
	  // Weekly ad fine print is appended to the terms text after " *".
	  productTermsView.setText(getResources().getString(R.string.info_terms)+ 
			  ((fineprint!=null && !fineprint.equals("")) ? (" *"+fineprint) : ""));
	  
    //Disclaimer info section
      LinearLayout disclaimerlayout =(LinearLayout) _productsViewLayout.findViewById(R.id.layout_disclaimer_info);
      disclaimerlayout.removeAllViews();
      LinearLayout disclaimerRow = (LinearLayout)_productsViewLayout.findViewById(R.id.row_disclaimer_info);
      ImageView disclaimerDivider = (ImageView)_productsViewLayout.findViewById(R.id.disclaimer_divider);
      // Only disclaimers of type Hazard are shown; text before the first dash becomes the title.
      // Example: "Choking hazard - small parts" gives "warning: choking hazard " and "small
      // parts".
      if(disclaimerInfoList != null && disclaimerInfoList.size() > 0)
      {
         disclaimerRow.setVisibility(View.VISIBLE);
         disclaimerDivider.setVisibility(View.VISIBLE);
		  for(DisclaimerData disclaimerInfo: disclaimerInfoList)
			{
			  String typeCode = disclaimerInfo.getTypeCode();
			  if(typeCode.equals("Hazard"))
			  {
					View disclaimerItemView = LayoutInflater.from(this).inflate(R.layout.layout_disclaimer_info,null);
					String copy = disclaimerInfo.getCopy().trim();
				
				 int index = copy.indexOf("-");
				 if(index != -1)
				 {String title = copy.substring(0, index);
		     	TextView disclaimerTitleView = (TextView)disclaimerItemView.findViewById(R.id.text_disclaimer_title);
				disclaimerTitleView.setText("warning: " +title.toLowerCase());
				copy = copy.substring(index+1);
				 }
				TextView disclaimerTextView = (TextView)disclaimerItemView.findViewById(R.id.text_disclaimer);
				disclaimerTextView.setText(copy.trim().toLowerCase());
				
				disclaimerlayout.addView(disclaimerItemView);
				
			  }
			}
		
      }
      else{
    	  disclaimerRow.setVisibility(View.GONE);
    	  disclaimerDivider.setVisibility(View.GONE);
      }
      
      
      // Online-style display: online-only items, catalog items without a usable DPCI, and
      // collection parents get the buy button and online availability but no store availability or
      // store finder.
      if ((sellChannel != null && sellChannel.equals("online only")) 
    		  ||  (((_asin != null && !_asin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals(""))) && (_dpci == null  || _dpci.equals("000-00-0000"))) || isCollectionParent)
      {
    	  
    	  System.out.println("MADE INVISIABKE****");
    	  _buyBtn.setVisibility(View.VISIBLE);
    	  priceSellChannelView.setVisibility(View.GONE);
    	 
    	   ((RelativeLayout)_productsViewLayout.findViewById(R.id.row_product_availability)).setVisibility(View.GONE);
    
    	  _fiatBtn.setVisibility(View.GONE);
    	  ((ImageView)_productsViewLayout.findViewById(R.id.fiat_divider)).setVisibility(View.GONE);
    	  System.out.println("Online availbutl*********"+_onlineAvailability);
    	  
    	  displayOnlineAvailability();
    	  
      }
      else if(sellChannel != null && sellChannel.equals("in stores only")) 
      {
    	  // In-store-only items cannot be bought here; store availability and the finder appear
    	  // only with a usable DPCI.
    	  System.out.println("YES HERE CORRECT.");
    	  priceSellChannelView.setVisibility(View.GONE);
    	  _buyBtn.setVisibility(View.GONE);
    
    	  if(_dpci != null && !_dpci.equals("000-00-0000")){
    	  	displayAvailabilityInfo();
    		    _fiatBtn.setVisibility(View.VISIBLE);
    	  }
    	  else{
    		  _fiatBtn.setVisibility(View.GONE);
    		  ((LinearLayout)_productsViewLayout.findViewById(R.id.layout_store_avail)).setVisibility(View.GONE);
    	  }
    	 
    	  ((LinearLayout)_productsViewLayout.findViewById(R.id.layout_online_avail)).setVisibility(View.GONE);

      }
      else if(sellChannel != null && sellChannel.equals("in stores & online"))
      {
    	  // Items sold both ways show buy, store availability when a DPCI exists, and online
    	  // availability; the channel label next to the price shows only with a real price.
    	  _buyBtn.setVisibility(View.VISIBLE);
    	  priceSellChannelView.setVisibility( (priceToDisplay != null && !priceToDisplay.trim().equals(""))
    		&& (priceToDisplay == null || !priceToDisplay.equals("add to cart to see price")) ? View.VISIBLE : View.GONE);
    	  
    	  if(_dpci != null && !_dpci.equals("000-00-0000")){
    		  displayAvailabilityInfo();
    		  _fiatBtn.setVisibility(View.VISIBLE);
    	  }
    	  else{
    		  _fiatBtn.setVisibility(View.GONE);
    		  ((LinearLayout)_productsViewLayout.findViewById(R.id.layout_store_avail)).setVisibility(View.GONE);

    	  }
    	  displayOnlineAvailability();
      }
      else
      { 
    	  // An unknown or missing sell channel hides every availability row and the store finder.
    	  System.out.println("else loop*************");
    	  priceSellChannelView.setVisibility(View.GONE);
    	  
    	  ((RelativeLayout)_productsViewLayout.findViewById(R.id.row_product_availability)).setVisibility(View.GONE);
          _fiatBtn.setVisibility(View.GONE);
          ((ImageView)_productsViewLayout.findViewById(R.id.fiat_divider)).setVisibility(View.GONE);
      }
	  
      if(myProgressDialog!=null && myProgressDialog.isShowing())
	  	myProgressDialog.dismiss();
	 
      //Item Details section
      productNameView.setText((_isCollectionDetail ? _collectionproductName : _productName));
      LinearLayout featuresViewLayout = (LinearLayout)_productsViewLayout.findViewById(R.id.layout_bullet_items);	 
      featuresViewLayout.removeAllViews();
      
      // Item details appear for collection items or plain products with features, or for TCIN-less
      // weekly ad listings with a description, which show that description as their only line.
      if((_isCollectionDetail && (_collecitonfeaturesList != null && _collecitonfeaturesList.size()>0)) 
    		  || !_isCollectionDetail && (!isCollectionParent && (_productfeaturesList != null && _productfeaturesList.size()>0))
    		  || _isWeeklyAd && (_tcin == null|| _tcin.trim().equals("")) && (_productdesc != null &&  !_productdesc.equals("")))
      {
    	  System.out.println("here..");
     	  ((TextView)_productsViewLayout.findViewById(R.id.title_item_details)).setVisibility(View.VISIBLE);
     	  featuresViewLayout.setVisibility(View.VISIBLE);
     	 //WEEKLY AD
      if(!_isWeeklyAd || (_tcin != null && !_tcin.trim().equals(""))){
     	  // At most five features are listed here; showFullFeatures lists them all.
     	  int index = 0;
     	  for(String feature : (_isCollectionDetail ? _collecitonfeaturesList : _productfeaturesList))
     	  {
     		  // show at most 5 features.
     		  if(index < 5)
     		  {
     	     	View featureView = LayoutInflater.from(this).inflate(R.layout.layout_product_item,null);
     	    	TextView featureTextView = (TextView)featureView.findViewById(R.id.item_details);
     			featureTextView.setText(Html.fromHtml(feature));
     			
     			featuresViewLayout.addView(featureView);
     			index++;
     		  }
     		  else{
     			  break;
     		  }
     	  }
     	  }
     	 //WEEKLY AD
     	  else{
     		  
     		View featureView = LayoutInflater.from(this).inflate(R.layout.layout_product_item,null);
         	TextView featureTextView = (TextView)featureView.findViewById(R.id.item_details);
     		featureTextView.setText(Html.fromHtml(_productdesc));
     		
     		featuresViewLayout.addView(featureView);
     	  }
      }
      else{
    	  System.out.println("made gone..");
    	  ((TextView)_productsViewLayout.findViewById(R.id.title_item_details)).setVisibility(View.GONE);
     	  featuresViewLayout.setVisibility(View.GONE);
      }
      
      System.out.println("_productdesc :: "+ _productdesc);
      System.out.println("features : "+ features);
      // The full item info button is hidden when there is neither description nor features, for
      // TCIN-less weekly ad listings, and for collection parents.
      if( (_isCollectionDetail && (((_collectiondesc == null || _collectiondesc.equals("")) && (collectionfeatures == null || collectionfeatures.equals("")))))
    		  || !_isCollectionDetail && (((_productdesc == null || _productdesc.trim().equals("")) && (features == null || features.trim().equals(""))))
      		  || _isWeeklyAd &&  (_tcin == null|| _tcin.trim().equals("")) || isCollectionParent)
      { 
    	  if(_isCollectionDetail){
    		  _collectionfullItemInfoBtn.setVisibility(View.GONE);
    	  }
    	  else{
    		  _fullItemInfoBtn.setVisibility(View.GONE);
    	  }
      }
      else
      { 
    	  if(_isCollectionDetail){
    		  _collectionfullItemInfoBtn.setOnClickListener(this);
    		  _collectionfullItemInfoBtn.setVisibility(View.VISIBLE);
    		  _collectionfullItemInfoBtn.setEnabled(true);
    	  }
    	  else{
    		  _fullItemInfoBtn.setOnClickListener(this);
    		  _fullItemInfoBtn.setVisibility(View.VISIBLE);
    		  _fullItemInfoBtn.setEnabled(true);
    	  }

      }
      // ratings section
      TextView reviewTitle = (TextView)_productsViewLayout.findViewById(R.id.title_reviews);
      
      if(_isCollectionDetail){
    	  _readcollectionReviewBtn = (Button)_productsViewLayout.findViewById(R.id.read_review_button);
      }
      else{
    	  _readReviewBtn = (Button)_productsViewLayout.findViewById(R.id.read_review_button);
      }
      
      ImageView reviewDivider = (ImageView)_productsViewLayout.findViewById(R.id.rating_divider);
      LinearLayout ratingLayout = (LinearLayout)_productsViewLayout.findViewById(R.id.item_rating_layout);
      
      // No reviews and no rating hide the whole ratings section, including the read review button.
      if (totalReviews==0 && averagerating==0)
      {
    	  reviewTitle.setVisibility(View.GONE);
    	  reviewDivider.setVisibility(View.GONE);
    	  if(_isCollectionDetail){
    		  _readcollectionReviewBtn.setVisibility(View.GONE);
    	  }
    	  else{
    		  _readReviewBtn.setVisibility(View.GONE);
    	  }
    	  ratingLayout.setVisibility(View.GONE);
      }
      else
      {
    	  if(_isCollectionDetail){
    		  _readcollectionReviewBtn.setVisibility(View.VISIBLE);
    	  }
    	  else{
    		  _readReviewBtn.setVisibility(View.VISIBLE);
    	  }
    	  ratingLayout.setVisibility(View.VISIBLE);
    	  reviewTitle.setText(getResources().getString(R.string.title_reviews));
    	  reviewTitle.setVisibility(View.VISIBLE);
    	  String averageRating =String.valueOf(averagerating);
    	  
    	  // Detail pages use the big star bitmaps in their unfocused form.
    	  Bitmap[] ratingStars = starRateTheItem(averageRating,false,true);
    	  ImageView reviewStar1View = (ImageView)_productsViewLayout.findViewById(R.id.item_rating_star1);
		  ImageView reviewStar2View = (ImageView)_productsViewLayout.findViewById(R.id.item_rating_star2);
		  ImageView reviewStar3View = (ImageView)_productsViewLayout.findViewById(R.id.item_rating_star3);
		  ImageView reviewStar4View = (ImageView)_productsViewLayout.findViewById(R.id.item_rating_star4);
		  ImageView reviewStar5View = (ImageView)_productsViewLayout.findViewById(R.id.item_rating_star5);
		  
		  System.out.println("reviewStar1View "+reviewStar1View + " set : " + ratingStars[0] );
		 
		  reviewStar1View.setImageBitmap(ratingStars[0]);
		  reviewStar2View.setImageBitmap(ratingStars[1]);
		  reviewStar3View.setImageBitmap(ratingStars[2]);
		  reviewStar4View.setImageBitmap(ratingStars[3]);
		  reviewStar5View.setImageBitmap(ratingStars[4]);
		  
		  if(_isCollectionDetail){
			  _readcollectionReviewBtn.setOnClickListener(this);
    	  }
    	  else{
    		  _readReviewBtn.setOnClickListener(this);
    	  }
		
      }
      
      // show the sell channel, or else the price qualifier eyebrow for listings;
      // otherwise hide the sell channel view.
      
      sellChannelView.setVisibility(View.VISIBLE);
      
       // Catalog and barcode products show their sell channel in grey; weekly ad listings show the
       // price qualifier as a coloured label instead; anything else hides the label.
       if(((_asin != null && !_asin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals("")) || _isBarcode)
    		   && sellChannel != null && !sellChannel.equals(""))
      {	
    	   sellChannelView.setBackgroundColor(getResources().getColor(R.color.color_white));
    	   sellChannelView.setTextColor(getResources().getColor(R.color.color_item_grey));
    	   sellChannelView.setPadding(0, 0, 0, 0);
    	   sellChannelView.setText(sellChannel);
      }
      else if((_listingid != null && _priceQualifier!= null && !_priceQualifier.equals(""))){
    	  setEyebrowColor(_priceQualifier.toLowerCase(),sellChannelView);
   		  sellChannelView.setPadding(5, 0, 5, 0);
   		  sellChannelView.setText(_priceQualifier);
    	 
      }     
      else{
    	  sellChannelView.setVisibility(View.GONE);
      }
      _variation1Spinner = (Spinner)_productsViewLayout.findViewById(R.id.btn_variation1);
      _variation2Spinner = (Spinner)_productsViewLayout.findViewById(R.id.btn_variation2);
      if(_variationItemsList != null && _variationItemsList.size() > 0)
      {
    	 _variation1Spinner.setVisibility(View.VISIBLE);
    	 _variation2Spinner.setVisibility(View.VISIBLE);
    	 // disable the buttons until the user selects a variation.
    	 _buyBtn.setEnabled(false);
    	 if(_isCollectionDetail){
    		 _shareCollectionItemBtn.setEnabled(false);
    	 }
    	 else{
    		 _shareBtn.setEnabled(false);
    	 }

    	 int size = _variationItemsList.size(); // get the total number of variations.
    	 
    	 /*
    	  * _sortedVariationMap is built from the variations as:
    	  *   key   - the variation 1 value (with ": " and its price appended, if any)
    	  *   value - a map of variation 2 value -> catalog number, starting with the entry _spinner2Title -> "-1".
    	  * The first variation also supplies the spinner titles; when it has a second attribute,
    	  * the variation 1 title is mapped to a map holding the variation 2 title.
    	  */
    	 _sortedVariationMap = new LinkedHashMap<String, LinkedHashMap<String,String>>();

    	 VariationItemsData _variationData; // the object that will hold the each variation set.
    	 LinkedHashMap<String,String> variationAttributes; // the attribute name -> value pairs of a variation.
    	
   	 String key;
   	 String key1 = null;
   	 String key2 = null;
   	
   	boolean firstEntry = true; // the spinner titles are read from the first variation only.
   	String value;
   	String priceVariation;
   	

		 // Example: variants {Color: Red, Size: M}, {Color: Red, Size: L}, with no prices. The
		 // first gives the titles "color" and "size" and the entry "color" mapped to {"size": ""}.
		 // Red then gets {"size": "-1", "M": its catalog number}, and the second adds "L". Spinner
		 // 1 lists color and Red; choosing Red fills spinner 2 with size, M and L.
		 for(int i = 0; i < size; i ++){
			 
			     _variationData = _variationItemsList.get(i);
			     variationAttributes = _variationData.getVariationAttributes();
			     LinkedHashMap<String,String> availableList = null;
			     String mapKey = null; // the variation 1 key of the map entry being filled.
			     String headerKey = null; // the variation 1 title.
			     
			     try{ 			    	 
			 		 
			    	for(String _key:  variationAttributes.keySet()){

						   if(firstEntry){

							   if(headerKey == null){
								   // the first attribute gives the variation 1 title.
								   key1 = _key.toLowerCase();
								   headerKey = key1;
								   _spinner1Title = key1;
							   }
							   else{
								   // the second attribute gives the variation 2 title.
								   key2 = _key.toLowerCase();
								   LinkedHashMap<String,String> variationTcinList = new LinkedHashMap<String,String>();
								   variationTcinList.put(key2, "");								
								   _spinner2Title = key2;								   
								   _sortedVariationMap.put(headerKey, variationTcinList);
								   System.out.println("Adding map key : "+headerKey+" list : "+variationTcinList);
							   }
					 }
							   
						  
    						   value = variationAttributes.get(_key);
    						   System.out.println("Key: " + _key + ", Value: " + value);

							   // if we are looking at a value 1 of this object...
								if(_key.toLowerCase().equals(key1))
								{

									
									// A variant price is appended to its key after ": ", so
									// differently priced values get separate entries.
									mapKey = value;
									
									 priceVariation = _variationData.getPrice();																	 
									 if(priceVariation != null && !priceVariation.equals("")){
										 mapKey += (": " + priceVariation); //added colon to match the style of color,size
									 }								 

								}else // if key2
								{
									// Entries for the same first value are merged into one
									// second-value map, which starts with the title mapped to
									// "-1".
									if(_sortedVariationMap.containsKey(mapKey)){ // if key 1 value has been already used...
										availableList = _sortedVariationMap.get(mapKey);
									 } else {
										 availableList = new LinkedHashMap<String,String>();
										 System.out.println("_spinner2Title :: "+ _spinner2Title);
										 availableList.put(_spinner2Title, "-1");
									 }

									availableList.put(value, _variationData.getCatalogNumber());
									 
									 _sortedVariationMap.put(mapKey, availableList);
									 
								}
							   
								// Single-attribute variants: the title key is put first, then each
								// value, all mapped to null, so spinner 1 lists the title followed
								// by the values and spinner 2 is hidden.
								if(variationAttributes.size() <= 1){
									
									if(key2 == null){
									 if(_sortedVariationMap.size() == 0){
										 	_sortedVariationMap.put(key1, availableList);
											}
									 _sortedVariationMap.put(mapKey, availableList);
									 }
								 }
							   
					   }
	    		
						 // The spinner adapter below is rebuilt after each variant; the last
						 // rebuild lists every key in insertion order.
						 firstEntry = false;
	    	
							  if(key2 == null) 	_variation2Spinner.setVisibility(View.GONE);
							  else _variation2Spinner.setEnabled(false);
							  
	    			 // The LinkedHashMap keeps insertion order, so the title entry comes first in
	    			 // spinner 1.
	    			 String[] variation1Data = new String[_sortedVariationMap.size()];
	    			 Iterator<String> keyIterator = _sortedVariationMap.keySet().iterator();
	    			 
	    			 int index = 0;
	    			 while(keyIterator.hasNext()){
	    				  key = keyIterator.next();
	    				 variation1Data[index] = key;
	    				 index++;
	    			 }
	    			 
	    				 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
	    						 variation1Data);
	    				 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    				 
	    				  _variation1Spinner.setAdapter(adapter);	
	    				  _variation1Spinner.setOnItemSelectedListener(this);
	    			 
	    		} catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	 
      } // end of if check of variation item
      
      else
      {
    	  // The spinners are nulled so onItemSelected and later code can tell that this product
    	  // has no variations.
    	  _variation1Spinner.setVisibility(View.GONE);
    	  _variation2Spinner.setVisibility(View.GONE);	  
    	  _variation1Spinner = null;
    	  _variation2Spinner = null;
      }

      // displaying the availability of the products
      
      if((_asin != null && !_asin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals("")))
    	  checkForAvailability(itemData);
      
      // shows the product image gallery.
      displayImageGalleryFlipper(itemData);
      // The sell channel rules above show the buy button; it stays hidden while add to cart is
      // switched off in the configuration.
      if(!_buyBtnEnabled)
    	  _buyBtn.setVisibility(View.GONE);
      // product detail page tracking
      if(_buyBtn.getVisibility() == View.GONE){

    	  submitProductDetailAnalytics(false);

      }
      else{

    	  submitProductDetailAnalytics(true);
      }
     
      System.out.println("DONE>>going to display product detail..");
 }

	private void displayOnlineAvailability() {
		System.out.println("ONLINE AVAIL :: "+ _onlineAvailability);
		if(_onlineAvailability != null && _onlineAvailability.contains("out of stock")){
			((LinearLayout)_productsViewLayout.findViewById(R.id.layout_online_avail)).setVisibility(View.VISIBLE);

			TextView availabilityView = (TextView) _productsViewLayout
				.findViewById(R.id.product_online_availability);

			ImageView availabilityIconView = (ImageView) _productsViewLayout
				.findViewById(R.id.locator_online_logo);
			
			availabilityView.setText(_onlineAvailability);
			availabilityIconView
				.setImageResource(R.drawable.icon_outofstock_lg);
		
		}
		else{
			((LinearLayout)_productsViewLayout.findViewById(R.id.layout_online_avail)).setVisibility(View.GONE);
		}
	}

	private void displayAvailabilityInfo() {
		int resId = 0;
		String avlStatus = "";
		TextView availabilityView = (TextView) _productsViewLayout
				.findViewById(R.id.product_store_info);
		TextView aisleInfoView = (TextView) _productsViewLayout
				.findViewById(R.id.product_avblty_location);
		ImageView availabilityIconView = (ImageView) _productsViewLayout
				.findViewById(R.id.locator_logo);
		
		((RelativeLayout)_productsViewLayout.findViewById(R.id.row_product_availability)).setVisibility(View.VISIBLE);	
		_fiatBtn.setVisibility(View.VISIBLE);
        ((ImageView)_productsViewLayout.findViewById(R.id.fiat_divider)).setVisibility(View.VISIBLE);	
        System.out.println("**************made visible********");
		_fiatBtn.setOnClickListener(TargetProducts.this);

		if (_storeId == null) {
			_fiatBtn.setText("find in a store");
			aisleInfoView.setVisibility(View.GONE);
		} else {
			_fiatBtn.setText("find in another store");
			aisleInfoView.setVisibility(View.VISIBLE);
			System.out.println("_availabilityStoreLocation ******************"
					+ _availabilityStoreLocation);
			if (_availabilityStoreLocation != null) {
				if (_availabilityStoreLocation.equalsIgnoreCase("Available")) {
					resId = R.drawable.icon_available_lg;
					avlStatus = "in stock";
				} else if (_availabilityStoreLocation
						.equalsIgnoreCase("Out Of Stock")) {
					resId = R.drawable.icon_outofstock_lg;
					avlStatus = "out of stock";
				} else if (_availabilityStoreLocation.startsWith("Limited")
						|| _availabilityStoreLocation.startsWith("limited")) {
					resId = R.drawable.icon_limited_lg;
					avlStatus = "limited supply";
				} else {
					resId = R.drawable.icon_unknown_lg;
					avlStatus = "unknown";
				}
			} else {
				resId = R.drawable.icon_unknown_lg;
				avlStatus = "unknown";
			}
			availabilityIconView.setImageResource(resId);

			availabilityIconView.clearAnimation();

			availabilityView.setText(avlStatus + " at " + _storeName);
			aisleInfoView.setText(_availabilityAisleLocation);
		}
	}

	/**
	 * Collects the image URLs, the large or weekly ad image first and then the variant images, or
	 * the barcode image, and adds one frame and one paginator dot per URL. Only the first image
	 * loads at once; others load when shown. Swipes are enabled only with more than one image.
	 */
	private void displayImageGalleryFlipper(ProductDetailsData itemData) {

		ArrayList<String> imageURLs = new ArrayList<String>();

		if (itemData != null) {
			String productLargeImageURL = null;
			if ((_asin != null && !_asin.trim().equals(""))
					|| (_tcin != null && !_tcin.trim().equals(""))

			) {
				productLargeImageURL = itemData.getProductLargeImageURL();

			} else {

				productLargeImageURL = itemData.getweeklyAdImageURL();
			}
			Vector<String> thumbnailImages = itemData
					.getVariantCategoryImage();

			if (productLargeImageURL != null && !productLargeImageURL.equals("")) {

				imageURLs.add(productLargeImageURL);
			}

			if (thumbnailImages != null && thumbnailImages.size() > 0) {
				imageURLs.addAll(thumbnailImages);
			}
		} else {
			imageURLs.add(_barcodeImageUrl);
		}
		if(_isCollectionDetail){
			_totalCollectionImages = imageURLs.size();
			_collectionproductImages = imageURLs;
			System.out.println("total number of iamges :"+ _totalCollectionImages);

		}
		else{
			_totalImages = imageURLs.size();
			System.out.println("total number of iamges :"+ _totalImages);

			_productImages = imageURLs;
		}

		int currentGalleryIndx = 0;
		_currentImageIndx = 0;
		_currentCollectionImageIndx = 0;
		// Without images a single no-image view is added and no dots, so no paging is possible.
		if((_isCollectionDetail && _totalCollectionImages == 0) || (_isCollectionDetail == false && _totalImages == 0)){
			ImageView childView = new ImageView(TargetProducts.this);
			ViewGroup.LayoutParams dparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			childView.setLayoutParams(dparam);
			childView.setImageBitmap(_noProductImageIcon);
			
			if(_isCollectionDetail){
				_collectionimageGalleryFlipper.addView(childView);
			}
			else{
				_imageGalleryFlipper.addView(childView);
			}
			
		}
		else
		
		for (String urlString : imageURLs) {
			System.out.println("url string " + urlString);
			FrameLayout galleryFrameView = new FrameLayout(TargetProducts.this);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
					Gravity.CENTER);
			galleryFrameView.setLayoutParams(frameParams);
			
			
			ImageView childView = new ImageView(TargetProducts.this);
			ViewGroup.LayoutParams dparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			childView.setLayoutParams(dparam);
			childView.setImageBitmap(_galleryImageLoaderIcon);
			galleryFrameView.addView(childView);
			
			if(_isCollectionDetail){
				_collectionimageGalleryFlipper.addView(galleryFrameView);
			}
			else{
				_imageGalleryFlipper.addView(galleryFrameView);
			}
			ImageView paginatorImageView = new ImageView(TargetProducts.this);

			dparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			paginatorImageView.setLayoutParams(dparam);

			paginatorImageView.setPadding(5, 0, 5, 0);

			paginatorImageView.setImageResource(currentGalleryIndx == 0 ? R.drawable.paginator_on
					: R.drawable.paginator_off);

			paginatorImageView.setClickable(true);

			// Each dot captures its own position and URL; tapping it shows that frame, loads its
			// image and moves the on-dot from the current position.
			final int index = currentGalleryIndx;

			paginatorImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(_isCollectionDetail){
						_collectionimageGalleryFlipper.setDisplayedChild(index);
					}
					else{
						_imageGalleryFlipper.setDisplayedChild(index);						
					}
					loadGalleryImages(childView, urlString);

					if(_isCollectionDetail){
						_previousCollectionImageIndx = _currentCollectionImageIndx;

						((ImageView) _collectiongalleryPaginatorView
								.getChildAt(_previousCollectionImageIndx))
								.setImageResource(R.drawable.paginator_off);

						((ImageView) _collectiongalleryPaginatorView.getChildAt(index))
								.setImageResource(R.drawable.paginator_on);
						
						_currentCollectionImageIndx = index;

					}
					else{
						_previousImageIndx = _currentImageIndx;

						((ImageView) _galleryPaginatorView
								.getChildAt(_previousImageIndx))
								.setImageResource(R.drawable.paginator_off);

						((ImageView) _galleryPaginatorView.getChildAt(index))
								.setImageResource(R.drawable.paginator_on);
						
						_currentImageIndx = index;						
					}					
				}
			});
			if(_isCollectionDetail){
				_collectiongalleryPaginatorView.addView(paginatorImageView);
			}
			else{
			_galleryPaginatorView.addView(paginatorImageView);
			}

			// only the first image is fetched up front
			if (currentGalleryIndx == 0) {
				System.out.println("going to fetch drwablw : "+urlString);
				loadGalleryImages(childView, urlString);
			}currentGalleryIndx++;

		}

		if ((_isCollectionDetail == true && _totalCollectionImages > 1) || _isCollectionDetail == false && _totalImages > 1) {

			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			_productsViewLayout.setOnTouchListener(gestureListener);

		}
		else{
			_productsViewLayout.setOnTouchListener(null);

		}

	}

	/**
	 * Pushes the share-by-text screen, reusing its layout after removing it from the flipper, and
	 * sets up the collection or product phone field. The share is reported only when a TCIN or
	 * ASIN is known.
	 */
	private void showProductTextMessageView() {
		
		if(_textMessageViewLayout == null){
			_textMessageViewLayout = LayoutInflater.from(TargetProducts.this)
					.inflate(R.layout.view_textmessage, null);
		}else{
			Log.d(THIS_CLASS, "Remove textmessage view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_textMessageViewLayout);
		}
		_searchHeader.setVisibility(View.GONE);

		_productsFlipper.addView(_textMessageViewLayout);
		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		_productsFlipper.showNext();
			
		header_title = null;
		setupHeader("share");
		_titleNamesList.add("share");
		_productsView = false;
		_textMessageView = true;
		ScrollView textMessageView = (ScrollView) _textMessageViewLayout.findViewById(R.id.layout_text_message);
		
		textMessageView.fullScroll(ScrollView.FOCUS_UP);
		
		if(_isCollectionDetail){
			initCollectionTextMessageView();			
		}
		else{
			initTextMessageView();
		}
		TextView titleView = (TextView) _textMessageViewLayout.findViewById(R.id.text_details_heading);
		titleView.setText(_isCollectionDetail?_collectionproductName:_productName);
		button_nav_products.requestFocus();
		button_nav_products.requestFocusFromTouch();

		
		// Product lists in the analytics calls start with ";" followed by an id, so a length above
		// 1 means an id was added.
		String products = ";";

		if (_tcin != null && !_tcin.trim().equals("")) {
			products = products + _tcin;
		} else if (_asin != null && !_asin.trim().equals("")) {
			products = products + _asin;
		} 
		

		if(products.length()>1){
		String device = TargetUtils.getDevice();
		HashMap<String, String> evars = new HashMap<String, String>();
		
		evars.put("eVar16", "text");

		String path = getBrowseLevel(100);

		String eVar26 = path+": product details: share product";
		
		submitAnalyticsRequest(device+": "+path+": product details: share product", device+": "+getBrowseLevel(1), "event4,event39", "share product", products, eVar26, device+": "+getBrowseLevel(2), device+": "+getBrowseLevel(3), device+": "+getBrowseLevel(4), evars, null);

		}
	}

	/**
	 * Pushes the full description screen, always with a new layout. "BR/" markers in the
	 * description become line breaks, so "a BR/ b" becomes "a <br/> b". Every feature is listed.
	 * Entered from a product it sets _featuresView; from a collection item it sets
	 * _collectionfeaturesView and clears _isCollectionDetail.
	 */
	private void showFullFeatures() {
		
		if(_productFeaturesLayout != null){
			if(_productFeaturesLayout.getParent() == _productsFlipper){
				_productsFlipper.removeView(_productFeaturesLayout);
			}
			_productFeaturesLayout = null;
		}
		
			_productFeaturesLayout = LayoutInflater.from(TargetProducts.this)
					.inflate(R.layout.view_product_features, null);

		header_title = null;
		setupHeader("product description");
		_titleNamesList.add("product description");

		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		_productsFlipper.addView(_productFeaturesLayout);
		_productsFlipper.showNext();
			
		ScrollView productFeaturelayout = (ScrollView) findViewById(R.id.scroll_layout);
		productFeaturelayout.fullScroll(ScrollView.FOCUS_UP);
		
		TextView descriptionView = (TextView)findViewById(R.id.productdesc_description);
		TextView featureHeaderView = (TextView)findViewById(R.id.productdesc_feature_header);
		RelativeLayout featureheaderLayout = (RelativeLayout)findViewById(R.id.productdesc_feature_header_layout);
		if((_isCollectionDetail && (_collectiondesc == null || _collectiondesc.equals("")) ) ||
		   (_isCollectionDetail == false && (_productdesc == null || _productdesc.equals("")) )){
			((RelativeLayout)findViewById(R.id.productdesc_header_layout)).setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		}
		else{
			((TextView)findViewById(R.id.productdesc_header)).setText("description");

			descriptionView.setText(Html.fromHtml(_isCollectionDetail?_collectiondesc.replaceAll("(?:BR/)", "<br/>"):_productdesc.replaceAll("(?:BR/)", "<br/>")));
		}
		featureHeaderView.setText("features");
		LinearLayout featuresViewLayout = (LinearLayout)findViewById(R.id.layout_bullet_features);
		featuresViewLayout.removeAllViews();
		if((_isCollectionDetail && _collecitonfeaturesList != null && _collecitonfeaturesList.size() > 0) || 
				(_isCollectionDetail == false && _productfeaturesList != null && _productfeaturesList.size() > 0)  ){
			featureheaderLayout.setVisibility(View.VISIBLE);
			featuresViewLayout.setVisibility(View.VISIBLE);

			for (String feature : _isCollectionDetail?_collecitonfeaturesList:_productfeaturesList) {
				View featurView = LayoutInflater.from(TargetProducts.this).inflate(R.layout.layout_product_item,
						null);
				TextView featureTextView = (TextView) featurView
						.findViewById(R.id.item_details);
				featureTextView.setText(Html.fromHtml(feature));
				featuresViewLayout.addView(featurView);
			}
		}
		else{
			featureheaderLayout.setVisibility(View.GONE);
			featuresViewLayout.setVisibility(View.GONE);
			
		}
		
		if(_productsView == true){
			_productsView = false;
			_featuresView = true;
		}
		else if(_isCollectionDetail == true){
			_collectionfeaturesView = true;
			_isCollectionDetail = false;
		}
	}

	/**
	 * Catalog items with a TCIN use the LINK_FULLDETAILS template and report the visit; other
	 * items get a weekly ad page, for the set store and listing when a store is set. A missing
	 * template returns null, which the caller reports.
	 */
	private String createFullDetailsURL() {
		String fulldetailsLink = null;
		if (_isCollectionDetail ? (_collectiontcin != null && !_collectiontcin.trim().equals("")) : (_tcin != null && !_tcin.trim().equals(""))) {
			fulldetailsLink = (String) TargetUtils.getConfigurationValue("LINK_FULLDETAILS", "");
			if(fulldetailsLink != null && !fulldetailsLink.equals("")){
			fulldetailsLink = fulldetailsLink.replace("{TCIN}", _isCollectionDetail?_collectiontcin:_tcin);
			String products = ";"+(_isCollectionDetail?_collectiontcin:_tcin);

			String device = TargetUtils.getDevice();

			String path = getBrowseLevel(100);

			String eVar26 = path+": product details:  view on shop.example";
			
			submitAnalyticsRequest(device+": "+path+": product details: view on shop.example", 
					device+": "+getBrowseLevel(1), "event4,event44", "view on shop.example", 
					products, eVar26, device+": "+getBrowseLevel(2), device+": "+getBrowseLevel(3), 
					device+": "+getBrowseLevel(4), null, null);
			}
		} else if (_storeId != null && !_storeId.trim().equals("")) {
			fulldetailsLink = "http://weeklyad.shop.example/ads/Default.aspx?action=browsepagespread&storeid="
					+ _storeId
					+ "&pagenumber=1&promotioncode=Promo-110206&listingid="
					+ _listingid;

		} else {
			fulldetailsLink = "http://weeklyad.shop.example/ads/Default.aspx?action=nuep&new=y&mode=html";
		}
		return fulldetailsLink;
	}

	/**
	 * Colours a price qualifier label. Text containing "price" is tested first, so "sale price"
	 * gets the yellow label with black text. Sale or clearance get red with white text. Anything
	 * else gets grey text without padding on background colour 0, which is fully transparent.
	 */
	private void setEyebrowColor(String name, TextView EyebrowView) {
		int color =0,textcolor=0;
		Resources res = getResources();
		textcolor = res.getColor(R.color.color_white);
		if (name != null && (name.equalsIgnoreCase("temporary price cut") || name.equalsIgnoreCase("price cut") || name.contains("price"))) {
			color = res.getColor(R.color.color_yellow_eyebrows);	
			textcolor = res.getColor(R.color.color_black);
		
		} else if (name != null && (name.equalsIgnoreCase("sale") || name.equalsIgnoreCase("clearance") || name.contains("sale") ||name.contains("clearance")) ) {
			color = res.getColor(R.color.color_red_eyebrows);
			
		} else if(name != null && (name.equalsIgnoreCase("only at target") || 
				name.equalsIgnoreCase("our lowest price ever")||
				name.equalsIgnoreCase("new at target")||
				name.equalsIgnoreCase("available now")||
				name.equalsIgnoreCase("special purchase") ||name.startsWith("1"))) {
			textcolor = res.getColor(R.color.color_item_grey);
			EyebrowView.setPadding(0, 0, 0, 0);

		} else {
			textcolor = res.getColor(R.color.color_item_grey);
			EyebrowView.setPadding(0, 0, 0, 0);
		}
		EyebrowView.setBackgroundColor(color);
		EyebrowView.setTextColor(textcolor);

	}

	/**
	 * Finds a category icon in this order: the asset "hdpi/cat_<id>.png" on screens of density 1.5
	 * or more, else "cat_<id>.png"; then the internal file "hdpi_cat_<id>.png" or "cat_<id>.png";
	 * then a server download shown over a placeholder. Example for node 7 on such a screen: asset
	 * hdpi/cat_7.png, then file hdpi_cat_7.png.
	 */
	private  void loadIconImages( String nodeid,  ImageView iconView){
		String imageurl;
		String iconFileName = "";
		Bitmap bm;
		boolean ishighdpi = false;
		
		DisplayMetrics metrics= new DisplayMetrics();
			
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(metrics.density >= 1.5){
			ishighdpi = true;
			iconFileName = "hdpi/";
		}
    	iconFileName += "cat_"+nodeid+".png";
    	
    	try{
    		bm = BitmapFactory.decodeStream(getAssets().open(iconFileName));
    		iconView.setImageBitmap(bm);
    		
    	}catch (IOException e) {
    		if(ishighdpi){
     			iconFileName = "hdpi_"+"cat_"+nodeid+".png";
     		}else{
     			iconFileName = "cat_"+nodeid+".png";	
     		}
    		Log.d(THIS_CLASS,"Image not available in the assets folder."+
    				"So going to check internal storage "+iconFileName);
    		bm = getCatIconFile(iconFileName);
    		if(bm == null){
    			Log.d(THIS_CLASS,"Image not available in the internal storage "+iconFileName+
						" So going to get from server.");
    			imageurl = null;
        		
        		String envprod = (String) TargetUtils.getConfigurationValue(
        				"ENV_PROD", "");
        		if (envprod != null && !envprod.equals("")) {
        			if(ishighdpi){
        				String iconhdpi = (String) TargetUtils.getConfigurationValue(
        						"IMAGE_URL_CATEGORYICON_HDPI",	"");
        				if (iconhdpi != null && !iconhdpi.equals("")) {
        					imageurl = envprod + iconhdpi;
        					imageurl = imageurl.replace("{catId}",nodeid);	
        				}    					
        			}else{
        				String iconnormal = (String) TargetUtils.getConfigurationValue(
        						"IMAGE_URL_CATEGORYICON",	"");
        				if (iconnormal != null && !iconnormal.equals("")) {
        					imageurl = envprod + iconnormal;
        					imageurl = imageurl.replace("{catId}",nodeid);
        				}
        			}
        		}
        		iconView.setImageResource(R.drawable.locator_target_logo);
        		
        		fetchDrawableOnThread(imageurl,iconView,iconFileName);
    		}else{
    			iconView.setImageBitmap(bm);
    		}
 		}
	}

	/**
	 * Downloads the image on a new thread and hands the bitmap to a Handler made on the calling
	 * thread, which sets it on the view. With assetsPath set, a downloaded icon is saved there and
	 * a failed one replaced by the asset cat_non_icon.png. If an exception is thrown no message is
	 * sent, so the placeholder stays.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final String assetsPath) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Bitmap photo = (Bitmap) message.obj;
				if(photo == null && assetsPath == null){
					imageView.setImageBitmap(_noProductImageIcon); 
				}else{
					imageView.setImageBitmap(photo);
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap photo = null;
				try {
					InputStream is = ConnectionHelper.connect(urlString);
					if(is != null){
						photo = BitmapFactory.decodeStream(is);
						is.close();
						if(assetsPath != null){
							if(photo != null){
								Log.d(THIS_CLASS,"Image got from server. So going to save in internal storage");
								storeCatIconFile(assetsPath,photo);
							}
							else{
								photo = BitmapFactory.decodeStream(getAssets().open("cat_non_icon.png"));
							}
						}
					}else if(assetsPath != null){
						photo = BitmapFactory.decodeStream(getAssets().open("cat_non_icon.png"));
					}
					Message message = handler.obtainMessage(1, photo);
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	/**
	 * Shows the cached bitmap for the URL at once; otherwise queues it on the shared loader with
	 * this activity as callback, and onImageReceived later draws it on the UI thread. A missing
	 * URL shows the no-image icon.
	 */
	private void loadGalleryImages(ImageView imageview, String imageurl) {

		// set no product image in image view
		AsyncImageLoader.getInstance().setNoImage(_noProductImageIcon);

		if (imageurl == null || imageurl.trim().equals("")) { // check image
			// url is null
			imageview.setImageBitmap(_noProductImageIcon);
		} else {

			Bitmap imageCached = AsyncImageLoader.getInstance().getImageFromCache(imageurl.trim());
			System.out.println("imageCached : " + imageCached);

			if (imageCached != null) { // Check if this image is already in
				// cache

				imageview.setImageBitmap(imageCached);

			} else {
				AsyncImageLoader.getInstance().addToLoadQueue(imageurl.trim(), this,
						imageview);
			}
		}

	}

	/**
	 * Requests the detail of one collection item at a time. The index is raised before sending, so
	 * onDataReceived fetches again while the item count is greater than it. Example with 3 items:
	 * fetch 0, then 1, then 2; after the third reply 3 > 3 is false and the list is shown.
	 */
	private void getCollectionItemDetail(){
		CollectionItemsData collectionItemData = _collectionItemsList.get(_currentCollectionItemIdx);

		String collectionItemTCIN = collectionItemData.getCollectionItemTCIN();
		
    	String envprod = (String) TargetUtils.getConfigurationValue(
				"ENV_PROD", "");
			String service = (String) TargetUtils.getConfigurationValue(
				"SERVICE_TCIN_PRODUCTDETAIL", "");
		
		if (envprod != null && !envprod.equals("")) {
			if (service != null && !service.equals("")) {
				_url = envprod + service;
			
				_url = _url.replace("{application}", "mob");
				_url = _url.replace("{mode}", "all");
				_url = _url.replace("{productId}", collectionItemTCIN);

				_handlerClass = "com.elvivik.handler.ProductDetailHandler";

				_currentCollectionItemIdx++;
				TargetProducts.this.getData();
	        }
		}
		
	}

	/**
	 * Reads a saved icon from internal storage; a missing file returns null, which sends
	 * loadIconImages to the server.
	 */
	private Bitmap getCatIconFile(String iconName){
	    FileInputStream fis = null;
	    Bitmap bm = null;
	    try {
	    	fis = openFileInput(iconName);
	    	byte[] readdata = new byte[fis.available()];
	    	while (fis.read(readdata) > 0); 
	    	bm = BitmapFactory.decodeByteArray(readdata, 0, readdata.length);
	    } catch (FileNotFoundException e) {
	    	Log.d(THIS_CLASS,"File not available in "+iconName);
		} catch(IOException ioe){
			System.out.println("IOException : "+ioe);
			ioe.printStackTrace();
		}catch(Exception e){
			System.out.println("Exception : "+e);
			e.printStackTrace();
		}
		finally{
			try{
	    		if(fis != null)
	    			fis.close();
	    	}catch(IOException e){
				System.out.println("Exception in closing : "+e);
				 e.printStackTrace();
	    	}
		 }
	    return bm;
	}

	/**
	 * Saves a downloaded icon as PNG in private internal storage under the file name
	 * loadIconImages looks for next time.
	 */
	private void storeCatIconFile(String iconName, Bitmap bm){
		FileOutputStream fos = null;
		try{
			fos = openFileOutput(iconName, Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
			
			byte[] b = baos.toByteArray();
			fos.write(b);
		}catch (FileNotFoundException fnfe){
			System.out.println("FileNotFoundException : "+fnfe);
			fnfe.printStackTrace();
		}catch(IOException ioe){
			System.out.println("IOException : "+ioe);
			ioe.printStackTrace();
		}catch(Exception e){
			System.out.println("Exception : "+e);
			e.printStackTrace();
		}finally{
			try{
	    		if(fos != null)
	    			fos.close();
	    	}catch(IOException e){
				System.out.println("Exception in closing : "+e);
				 e.printStackTrace();
	    	}
		}		
	}

	/**
	 * Applies rules only to online-only items and items sold both ways. "now" with preOrder "1"
	 * relabels the buy button Pre-Order and adds the release date when known. No availability type
	 * marks a collection parent, which shows its items row, or hides buying for a product without
	 * variations. Any other type hides buying and shows the visit link.
	 */
	private void checkForAvailability(ProductDetailsData pddata) {
		String sellChannel = pddata.getSellChannel();
		System.out.println("sellChannel : "+sellChannel);

		if (sellChannel != null && (sellChannel.equals("online only") || sellChannel.equals("in stores & online"))) {
			String availabilityType = pddata.getAvailabilityType();
			String preOrder = pddata.getPreOrder();
			String releaseDate = pddata.getReleaseDate();
			if (availabilityType != null && availabilityType.equals("now")) {

				if (preOrder != null) {
					if (preOrder.equals("1") && releaseDate != null) {
						_buyBtn.setText("Pre-Order");
						TextView buymessageView = (TextView) _productsViewLayout.findViewById(R.id.buy_message);
						buymessageView.setText("This item will be available on "+ releaseDate);
						buymessageView.setVisibility(View.VISIBLE);
					} else if (preOrder.equals("1") && releaseDate == null) {
						_buyBtn.setText("Pre-Order");
					}
				}

			}else if (availabilityType == null){

				boolean isCollectionParent = pddata.getIsCollectionParent();
				
				System.out.println("isCollectionParent : "+isCollectionParent);
				if(isCollectionParent){
					_buyBtn.setVisibility(View.GONE);
					ArrayList<CollectionItemsData> collectionItemsList = pddata.getCollectionItemsList();
					System.out.println("collectionItemsList : "+collectionItemsList);
					if(collectionItemsList != null && collectionItemsList.size() > 0){
						RelativeLayout collectionItemsRow = (RelativeLayout) _productsViewLayout.findViewById(R.id.row_collection_items);
						collectionItemsRow.setVisibility(View.VISIBLE);
						_btnCollectionItems= (Button) _productsViewLayout.findViewById(R.id.btn_collection_items);
						_btnCollectionItems.setOnClickListener(this);
						
					}
					
				}else if(_variationItemsList == null || _variationItemsList.size() == 0){
					_buyBtn.setVisibility(View.GONE);
				}
			
			}else if (availabilityType != null && !availabilityType.equals("now")) {
				_buyBtn.setVisibility(View.GONE);
				visitTargetView = (TextView) _productsViewLayout.findViewById(R.id.visitTaretView);
				visitTargetView.setText("Visit Target.com for item availability.");
				visitTargetView.setOnClickListener(this);
				visitTargetView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds an HTML mail body of name, price and link, using the TCIN or ASIN template for
	 * catalog items, the listing template with zip code for weekly ad listings, or just the name
	 * for barcodes. The chooser opens even with an empty body; only catalog items are reported.
	 */
	private void sendEmailMessage() {
		String premessage =null;
		String products =";";
		String tcin= null;
		if ((_asin != null && !_asin.trim().equals(""))	|| (_tcin != null && !_tcin.trim().equals(""))) {
			String productLink = (String) TargetUtils.getConfigurationValue("LINK_TCIN_PROD_EMAIL", "");
			if (productLink != null && !productLink.equals("")) {

				productLink = productLink.replace("{TCIN}",	_isCollectionDetail ? _collectiontcin : (_tcin != null && !_tcin.trim().equals("")) ? _tcin : _asin);
				String priceToAppend = null;
				if(_isWeeklyAd){
					priceToAppend = _salePrice;
				}else{
					if(_isCollectionDetail){
						priceToAppend = _collectionproductPrice;
					}else{
						priceToAppend = _productPrice;
					}
				}
				String pName = _isCollectionDetail ? _collectionproductName : _productName;
				premessage = "<html><body>"+ pName + " - "+ ((priceToAppend != null && !priceToAppend.trim().equals("")) ? priceToAppend+" - " : "")+ "<a href=\""+productLink+"\">"+productLink+"</a>"+ "</body></html>";
				tcin = (_tcin != null && !_tcin.trim().equals("")) ? _tcin : _asin;
				products += tcin;
				
			}		
		} else if (_listingid != null) {
			final String productLink = (String) TargetUtils.getConfigurationValue("LINK_LISTINGID_PROD_EMAIL", "");
			if (productLink != null	&& !productLink.equals("")) {
				String tmpproductLink = productLink.replace("{listingId}",_listingid);
				tmpproductLink = tmpproductLink.replace("{zipcode}", _zipCode);
				premessage = "<html><body>" + _productName + " - "+ ((_productPrice != null && !_productPrice.trim().equals("")) ? _productPrice+" - " : "")+ "<a href=\""+ tmpproductLink + "\">" + tmpproductLink+   "</a>" + "</body></html>";
			}
					
		}else if (_isBarcode) {
			premessage = _productName;				
		}
		
		final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT,	"Details from Target");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,	Html.fromHtml(premessage != null ? premessage : ""));
		startActivity(Intent.createChooser(emailIntent, "Send mail"));
		
		if(products.length()>1){
			String channel = TargetUtils.getDevice();
			HashMap<String, String> evars = new HashMap<String, String>();
			
			evars.put("eVar16", "email");
			String pagename;
			String pagelevel1;
			String pagelevel2;
			String pagelevel3;
			String pagelevel4;
			String path = getBrowseLevel(100);
			
			pagename = channel+": "+path+": product details: share product";
			
			pagelevel1 = channel+": "+getBrowseLevel(1);
			pagelevel2 = channel+": "+getBrowseLevel(2);
			pagelevel3 = channel+": "+getBrowseLevel(3);
			pagelevel4 = channel+": "+getBrowseLevel(4);
		
			submitAnalyticsRequest(pagename,pagelevel1,"event4,event39", "share product", products,path+": product details: share product",pagelevel2,pagelevel3,pagelevel4, evars, null);
			
		}
	}

	/**
	 * Opens a campaign list entry, found by its code and name. A node id lists that category's
	 * items; the other codes of loadCampaignData are routed as Home.onItemClick routes such ids:
	 * an app feature, a product ASIN, and a video or web page link opened in the web view.
	 */
	private void handleCampaignClick(long nodeid) {
		// Both the code and the name must match, because several campaign entries can share the
		// same negative code; the loop runs over _campaignNodeId, which matches
		// _browseCategoriesList entry for entry.
		for (int i = 0; i < _campaignNodeId.length; i++) {
			BrowseCategoriesData entry = _browseCategoriesList.get(i);
			if (entry.getBrowseNodeId() != nodeid || !entry.getBrowseCategoryName().equals(_currentCategoryName)) {
				continue;
			}
			if (nodeid >= 0) {
				_currentNodeId = nodeid;
				_currentPageNumber = 1;
				getItems();
			} else if (nodeid == CAMPAIGN_TYPE_APP) {
				clickNativeFeature(_campaignNodeId[i]);
			} else if (nodeid == CAMPAIGN_TYPE_ASIN_PRODUCT) {
				_asin = _campaignNodeId[i];
				getProductDetail(_asin);
			} else {
				onClickWebURL(_campaignNodeId[i]);
			}
			return;
		}
	}

	/**
	 * Retry sends the pending _url and _handlerClass again. Cancel clears the retrieval flags; a
	 * failed collection load returns to its parent product with the button enabled, and barcode
	 * mode closes the activity.
	 */
	public void retryNetworkAlert(){
		
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.error_network_retry))
		.setTitle(getResources().getString(R.string.error_alert_header))
		.setIcon(R.drawable.alert_dialog_icon)
		.setCancelable(true)
		.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			TargetProducts.this.getData();
		}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_isProductDetailRetrieval = false;
				_isFIATsAvailabilityRetrieval = false;
				if(_isCollectionBrowse){
					_collectionItemsList = null;
					_btnCollectionItems.setEnabled(true);
					_isCollectionBrowse = false;
					_productsView = true;
				}else if(_isBarcode){
					finish();
				}
				
				
			}
		})
		.show();
	}

	/**
	 * Reads the rating text as "d.d": the first digit gives full stars and a 5 in the tenths gives
	 * a half star. Example "3.5": three full, one half, one blank; "4.0": four full, one blank;
	 * "3.7": three full, two blank. focusedState picks the white set, bigimage the large bitmaps.
	 * A null rating gives an array of nulls.
	 */
	public Bitmap[] starRateTheItem(String itemRating,boolean focusedState,boolean bigimage) {
		int i;
		Bitmap[] ratingImages= new Bitmap[5];
		if(itemRating!=null){
			int rating_part1=Integer.parseInt(itemRating.substring(0, 1));
			int rating_part2=Integer.parseInt(itemRating.substring(2, 3));
			for(i=0;i<rating_part1;i++)
			{
				if(focusedState)
					ratingImages[i]=(bigimage)?_bigwhiteStar:_whiteStar;
				else
					ratingImages[i]=(bigimage)?_bigredStar:_redStar;
			}
			if(rating_part1!=5)
			{
				if(rating_part2==5)
				{
					if(focusedState)
						ratingImages[i]=(bigimage)?_bighalfRedReverseStar:_halfRedReverseStar;
					else
						ratingImages[i]=(bigimage)?_bighalfRedStar:_halfRedStar;
				}
				else
					ratingImages[i]=(bigimage)?_bigblankStar:_blankStar;
			}
			for(i=rating_part1;i<4;i++)
			{
				ratingImages[i+1]=(bigimage)?_bigblankStar:_blankStar;
			}
			return ratingImages;
		}
		return ratingImages;
	}

	/**
	 * Strips trailing '0' characters and then a trailing '.'; "19.90" becomes "19.9" and "20.00"
	 * becomes "20". Null returns null.
	 */
	private static String removeTrailingZeros(String price)
	{
		/*convert the String to character array*/
	
		if(price!=null){
			char[] ch = price.toCharArray();
			/*get the count of the string*/
			int i = price.length();
			     
			System.out.println("length :: "+i);
			for (i = i-1; i >= 0; --i)
			{
	        	 /*if end char is not zero break the loop*/
				 if (ch[i] != '0')
					 break;
			}  
			/*get the substring cutting the zeros*/
			if(i!=price.length()-1)
				price=price.substring(0,i+1);
			System.out.println("myStr is " + price);
	        
			if(price.endsWith(".")){
				/*get the length and subtract one to cut the end decimal point if any*/
				int len = price.length();
				price = price.substring(0, len-1);
				System.out.println("finalStr==>" + price);
			}
			System.out.println("returning : "+price);
			return price;
			}

		return null;
	    
	    }

	/**
	 * Moves to the next image, wrapping from the last to the first as ViewFlipper.showNext does.
	 * The image is loaded only now and the paginator dots are swapped. With 3 images at index 2
	 * the index wraps to 0. The change is reported even when there is only one image and nothing
	 * moved.
	 */
	private void showNextGalleryImage()
	{
		if (_isCollectionDetail && _totalCollectionImages > 1) {
			_previousCollectionImageIndx = _currentCollectionImageIndx;
			_collectionimageGalleryFlipper.setInAnimation(slideLeftIn);
			_collectionimageGalleryFlipper.setOutAnimation(slideLeftOut);
			_currentCollectionImageIndx++;
			if (_currentCollectionImageIndx >= _totalCollectionImages) {
				_currentCollectionImageIndx = 0;
			}
			System.out.println("going to show next image");
			FrameLayout frame = (FrameLayout) _collectionimageGalleryFlipper.getChildAt(_currentCollectionImageIndx);
			System.out.println("frame layout got : " + frame);
			ImageView imv = (ImageView) frame.getChildAt(0);
			System.out.println("imageview got : " + imv);
			loadGalleryImages(imv, _collectionproductImages.get(_currentCollectionImageIndx));
			System.out.println("image got..");
			_collectionimageGalleryFlipper.showNext();
			
			// change page indicator icon
			ImageView imgv = (ImageView) _collectiongalleryPaginatorView.getChildAt(_previousCollectionImageIndx);
			imgv.setImageResource(R.drawable.paginator_off);
			
			imgv = (ImageView) _collectiongalleryPaginatorView.getChildAt(_currentCollectionImageIndx);
			imgv.setImageResource(R.drawable.paginator_on);
		} else if (!_isCollectionDetail && _totalImages > 1) {
			_previousImageIndx = _currentImageIndx;
			_imageGalleryFlipper.setInAnimation(slideLeftIn);
			_imageGalleryFlipper.setOutAnimation(slideLeftOut);
			_currentImageIndx++;
			if (_currentImageIndx >= _totalImages) {
				_currentImageIndx = 0;
			}
			FrameLayout frame = (FrameLayout) _imageGalleryFlipper.getChildAt(_currentImageIndx);
			ImageView imv = (ImageView) frame.getChildAt(0);
			loadGalleryImages(imv, _productImages.get(_currentImageIndx));
			_imageGalleryFlipper.showNext();

			// change page indicator icon
			ImageView imgv = (ImageView) _galleryPaginatorView.getChildAt(_previousImageIndx);
			imgv.setImageResource(R.drawable.paginator_off);
			
			imgv = (ImageView) _galleryPaginatorView.getChildAt(_currentImageIndx);
			imgv.setImageResource(R.drawable.paginator_on);
		}
		submitGalleryImageChangeAnalytics();
	}

	/**
	 * Moves to the previous image, wrapping from the first to the last; otherwise the same as
	 * showNextGalleryImage.
	 */
	private void showPreviousGalleryImage()
	{
		if (_isCollectionDetail && _totalCollectionImages > 1) {
			_previousCollectionImageIndx = _currentCollectionImageIndx;
			_collectionimageGalleryFlipper.setInAnimation(slideRightIn);
			_collectionimageGalleryFlipper.setOutAnimation(slideRightOut);
			_currentCollectionImageIndx--;
			if (_currentCollectionImageIndx < 0) {
				_currentCollectionImageIndx = _totalCollectionImages - 1;
			}
			FrameLayout frame = (FrameLayout) _collectionimageGalleryFlipper.getChildAt(_currentCollectionImageIndx);
			ImageView imv = (ImageView) frame.getChildAt(0);
			loadGalleryImages(imv, _collectionproductImages.get(_currentCollectionImageIndx));
			_collectionimageGalleryFlipper.showPrevious();
			
			// change page indicator icon
			ImageView imgv = (ImageView) _collectiongalleryPaginatorView.getChildAt(_previousCollectionImageIndx);
			imgv.setImageResource(R.drawable.paginator_off);
			
			imgv = (ImageView) _collectiongalleryPaginatorView.getChildAt(_currentCollectionImageIndx);
			imgv.setImageResource(R.drawable.paginator_on);
		} else if (!_isCollectionDetail && _totalImages > 1) {
			_previousImageIndx = _currentImageIndx;
			_imageGalleryFlipper.setInAnimation(slideRightIn);
			_imageGalleryFlipper.setOutAnimation(slideRightOut);
			_currentImageIndx--;
			if (_currentImageIndx < 0) {
				_currentImageIndx = _totalImages - 1;
			}
			FrameLayout frame = (FrameLayout) _imageGalleryFlipper.getChildAt(_currentImageIndx);
			ImageView imv = (ImageView) frame.getChildAt(0);
			loadGalleryImages(imv, _productImages.get(_currentImageIndx));
			_imageGalleryFlipper.showPrevious();

			// change page indicator icon
			ImageView imgv = (ImageView) _galleryPaginatorView.getChildAt(_previousImageIndx);
			imgv.setImageResource(R.drawable.paginator_off);
			
			imgv = (ImageView) _galleryPaginatorView.getChildAt(_currentImageIndx);
			imgv.setImageResource(R.drawable.paginator_on);
		}
		submitGalleryImageChangeAnalytics();
	}

	/**
	 * Joins breadcrumb entries from the 1-based start up to end with ": " and removes dots. With
	 * ["products", "Toys", "Games"], getBrowseLevel(2) gives "products: Toys" and
	 * getBrowseLevel(100) the whole path. The separator goes before every entry past list index 0,
	 * so getBrowseLevel(2, 2) gives ": Toys".
	 */
	private String getBrowseLevel(int start, int end)
	{
		String rv = "";
		if (_browseLevels != null) {
			for (int i = start - 1; i < end && i < _browseLevels.size(); i++) {
				if (i > 0) {
					rv += ": ";
				}
				String nextLevel = _browseLevels.get(i);
				if (nextLevel != null && !nextLevel.equals("")) {
					nextLevel = nextLevel.replace(".", "");
					rv += nextLevel;
				}
			}
		}
		
		return rv;
	}

	private String getBrowseLevel(int level)
	{
		return getBrowseLevel(1, level);
	}

	/**
	 * Reports a product detail view under page names chosen by entry mode: search, weekly ad, UPC,
	 * barcode, campaign or browse. Only browse uses the breadcrumb levels as category variables;
	 * other modes report their category or "non-browse". Checkout availability is added when the
	 * buy button shows.
	 */
	private void submitProductDetailAnalytics(Boolean bCheckoutEnabled)
	{
		String channel;
		String pageName;
		String pageType, globalPage;
		String level2, level3, level4;
		HashMap<String, String> evars = new HashMap<String, String>();
		HashMap<String, String> props = new HashMap<String, String>();
		String events = "event4,prodView,event3";
		String products = ";";
		boolean useBrowseEvars = false;		

		if (_isCollectionDetail && _collectiontcin != null) {
			products += _collectiontcin;
		} else if (!_isCollectionDetail && _tcin != null) {
			products += _tcin;
		}
		
		if (bCheckoutEnabled) {
			props.put("prop30", "yes");
		}
		
		String device = TargetUtils.getDevice();

		String path = getBrowseLevel(100);
		
		pageType = "product details";

		if (isStoreSet()) {
			evars.put("eVar18", "yes");
		} else {
			evars.put("eVar18", "no");
		}

		if (_isAWSSearchService) {
			String pageName2 = "search results";
			globalPage = pageName2 + ": " + pageType;
			pageName = device + ": " + globalPage;
			channel = device + ": " + pageName2;
			level2 = level3 = level4 = pageName;
			
			evars.put("eVar32", "search");
		} else if (_isWeeklyAd || _isWeeklyAdSearch) {
			channel = device + ": weekly ads";
			String pageName2 = "weekly ads: " + _currentCategoryName; 
			globalPage = pageName2 + ": " + pageType;
			pageName = device + ": " + globalPage;
			level2 = device + ": " + pageName2;
			level3 = level4 = pageName;
			
			evars.put("eVar32", "weekly ad");
		} else {
			if (_isUPC) {
				evars.put("eVar10", _barcodeValue);
				evars.put("eVar32", "upc code search");
				channel = device + ": " + "products";
				level2 = channel + ": " + "upc";
				globalPage = "products: upc: product details";
				pageName = device + ": " + globalPage;
				level3 = level4 = pageName;
				events += ",event14";
			} else {
				if (_isBarcode) {
					evars.put("eVar10", _barcodeValue);
					evars.put("eVar32", "barcode scan search");
					channel = device + ": " + "products";
					level2 = channel + ": " + "barcode";
					globalPage = "products: barcode: product details";
					pageName = device + ": " + globalPage;
					level3 = level4 = pageName;
					events += ",event13";
				} else {
					if (_isCampaign) {
						evars.put("eVar32", "internal promotion");
						channel = device + ": " + "campaign";
						globalPage = "campaign: product details";
						pageName = device + ": " + globalPage;
						level2 = level3 = level4 = pageName;
					} else {
						// Browse pages build the page name from every browse level (path), e.g.
						// "Home: Toys: Games: product details".
						globalPage = path + ": " + pageType;
						pageName = device + ": " + globalPage;
						evars.put("eVar32", "browse");
						channel = device + ": " + getBrowseLevel(1);
						level2 = device + ": " + getBrowseLevel(2);
						level3 = device + ": " + getBrowseLevel(3);
						level4 = level3 + ": " + pageType;
						useBrowseEvars = true;
					}
				}
			}
		}
		
		if (useBrowseEvars) {
			evars.put("eVar30", getBrowseLevel(2,2));
			evars.put("eVar31", getBrowseLevel(2,3));
		} else {
			if (_isWeeklyAd) {
				evars.put("eVar30", _currentCategoryName);
				evars.put("eVar31", _currentCategoryName);
			} else {
				evars.put("eVar30", "non-browse");
				evars.put("eVar31", "non-browse");
			}
		}
		
		submitAnalyticsRequest(pageName, channel, events, pageType, products, globalPage, level2, level3, level4, evars, props);
	}

	/**
	 * Reports a search results page; pages after the first get "page N" names, and a first search
	 * adds event1, plus event2 with no results. Zero results are reported as "zero" with "null: "
	 * before the term.
	 */
	private void submitSearchAnalytics(boolean firstSearch, String searchFor, int numResults, int page)
	{
		String pageType = "search results";
		String pageName = "";
		String globalPage = (_isWeeklyAdSearch? "weekly ad " : "product ") + pageType;
		String channel =  TargetUtils.getDevice() + ": " + globalPage;
		HashMap<String, String> evars = new HashMap<String, String>();
		HashMap<String, String> props = new HashMap<String, String>();
				
		String customPage = "";
		if (page > 1) {
			customPage = "page " + page;
			pageName = channel + ": " + customPage;
		} else {
			pageName = channel;
		}
		
		String searchView = "standard";
		if (_isGalleryMode) {
			searchView = "carousel";
		}
		
		String sort = "default";
		String events = "event4";
		
		String searchResultCount = Integer.toString(numResults);
		if (firstSearch) {
			events += ",event1";
			if (numResults == 0) {
				events += ",event2";
			}
		}
		
		if (numResults == 0) {
			searchFor = "null: " + searchFor;
			searchResultCount = "zero";
		}
		
		if (_sortState == SORT_RELEVANCE) {
			sort = "relevance";
		} else if (_sortState == SORT_FEATURED) {
			sort = "featured";
		} else if (_sortState == SORT_PRICE_UP) {
			sort = "price low-high";
		} else if (_sortState == SORT_PRICE_DOWN) {
			sort = "price high-low";
		} else if (_sortState == SORT_TITLE) {
			sort = "title ascending";
		}
		
		props.put("prop5", searchFor);			// search term
		props.put("prop6", searchResultCount);	// result count (number or 'zero')
		props.put("prop7", sort);               // sort by selected type
		props.put("prop8", searchView);		    // product list view
		if (customPage.length() > 0) {
			props.put("prop14", customPage);	// custom page name (only search results page 2 or higher)
		}
		
		evars.put("eVar1", searchFor);
		evars.put("eVar30", "non-browse");
		evars.put("eVar31", "non-browse");
		evars.put("eVar32", "search");
		
		submitAnalyticsRequest(pageName, channel, events, pageType, null, globalPage, pageName, pageName, pageName, evars, props);
	}

	/**
	 * Reports a category or item list page named from the breadcrumb; the sort is reported only
	 * after a sort change, otherwise "default".
	 */
	private void submitBrowseListAnalytics(boolean sortChanged)
	{
		HashMap<String, String> evars = new HashMap<String, String>();
		HashMap<String, String> props = new HashMap<String, String>();
		
		if (_categoriesLevel > 0) {
			evars.put("eVar30", getBrowseLevel(2, 2));
			evars.put("eVar31", getBrowseLevel(2, 3));
		} else {
			evars.put("eVar30", "products");
			evars.put("eVar31", "products");
		}
		evars.put("eVar32", "browse");

		if (!sortChanged) {
			props.put("prop16", "default");
		} else {
			if (_sortState == SORT_RELEVANCE) {
				props.put("prop16", "relevance");
			} else if (_sortState == SORT_FEATURED) {
				props.put("prop16", "featured");
			} else if (_sortState == SORT_PRICE_UP) {
				props.put("prop16", "price low-high");
			} else if (_sortState == SORT_PRICE_DOWN) {
				props.put("prop16", "price high-low");
			} else {
				props.put("prop16", "default");
			}
		}
		
		String pageType = "browse level " + (_categoriesLevel + 1);
		String deviceName = TargetUtils.getDevice();
		String browseLevel1 = getBrowseLevel(1);
		String browseLevel2 = getBrowseLevel(2);
		String browseLevel3 = getBrowseLevel(3);
		String browseLevel4 = getBrowseLevel(4);
		String pageName = deviceName + ": " + browseLevel4;
		String channel = deviceName + ": " + browseLevel1;
		String level2 = deviceName + ": " + browseLevel2;
		String level3 = deviceName + ": " + browseLevel3;
		String level4 = deviceName + ": " + browseLevel4;
		String events = "event4";
		
		submitAnalyticsRequest(pageName, channel, events, pageType, null, browseLevel4, level2, level3, level4, evars, props);
	}

	/**
	 * Reports an image change only when the product on screen has a TCIN.
	 */
	private void submitGalleryImageChangeAnalytics()
	{
		String prod = ";";
		if (_isCollectionDetail && _collectiontcin != null) {
			prod += _collectiontcin;
		} else if (!_isCollectionDetail && _tcin != null) {
			prod += _tcin;
		}
		
		if (prod.length() > 1) {
			String device = TargetUtils.getDevice();
			String path = getBrowseLevel(100);
			String events = "event4,event50";
			HashMap<String, String> evars = new HashMap<String, String>();
			evars.put("eVar13", "change product image");
			submitAnalyticsRequest(device + ": " + path + ": product details: product image", device + ": " + getBrowseLevel(1), events, "product image", prod, 
				path + ": product details: product image", 
				device + ": " + getBrowseLevel(2), device + ": " + getBrowseLevel(3), device + ": " + getBrowseLevel(4), evars, null);			
		}
	}

	 /**
	  * Touches outside the views reach the gesture detector only when the product has several
	  * images.
	  */
	 @Override 
	 public boolean onTouchEvent(MotionEvent me)
	 {
		return gestureDetector != null && gestureDetector.onTouchEvent(me); 
	 }

	/**
	 * Dispatches every click by comparing the view with the stored fields; unset fields are null
	 * and never match a real view.
	 */
	@Override
	public void onClick(View view) {
		System.out.println("v : "+view);
		if(view == _barcodeBtn) {
			Intent intent = new Intent(this, CaptureActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		} else if (view == _galleryRightButton) {
			// Arrow buttons move the gallery selection one step within the loaded list;
			// onItemSelected then updates the item details.
			int nextIdx = _currentDisplayedIndex + 1;
			if(nextIdx < (_isWeeklyAd ? _weeklyAdItemsList.size() : _browseItemsList.size())) {
				_galleryView.setSelection(_currentDisplayedIndex + 1);
			}
		} else if (view == _galleryLeftButton) {
			int nextIdx = _currentDisplayedIndex - 1;
			if(nextIdx >= 0) {
				_galleryView.setSelection(_currentDisplayedIndex - 1);
			}
		} else if( view == _collectiongalleryRightButton ) {
			System.out.println("inside.collection gallery right");
			int nextIdx = _collectionCurrentDisplayedIndex + 1;
			if(nextIdx < _productDetailsList.size()) {
				System.out.println("_collectionCurrentDisplayedIndex : " + _collectionCurrentDisplayedIndex);
				System.out.println("going to set index :::"+(_collectionCurrentDisplayedIndex + 1));
				_collectiongalleryView.setSelection(_collectionCurrentDisplayedIndex + 1);
			}
		} else if( view == _collectiongalleryLeftButton ) {
			int nextIdx = _collectionCurrentDisplayedIndex - 1;
			if(nextIdx >= 0) {
				_collectiongalleryView.setSelection(_collectionCurrentDisplayedIndex - 1);
			}
		} else if( view == _btnViewGallery ) {
			if((_itemsView || _isCollectionBrowse) && _isLandscapeMode) {
				System.out.println("HERE I MA AT GALLERY VUEW");
				if(_isCollectionBrowse) {
					_isCollectionGalleryMode = true;
				}else {
					_isGalleryMode = true;	
				}
				
				if(_isCollectionBrowse) {
					System.out.println("yes at collection browse. "+_collectionbrowseItemsGalleryView);
					_collectionbrowseItemsGalleryView.setVisibility(View.VISIBLE);
					_collectiongalleryView.setSelection(_collectionCurrentDisplayedIndex);
					_collectiongalleryView.setVisibility(View.VISIBLE);
					_collectionbrowseItemsListView.setVisibility(View.GONE);
				} else {
					_browseItemsGalleryView.setVisibility(View.VISIBLE);
					_galleryView.setSelection(_currentDisplayedIndex);
					_galleryView.setVisibility(View.VISIBLE);
					_browseItemsListView.setVisibility(View.GONE);
				}
				_tabbedHeader.setVisibility(View.GONE);
				_mainHeader.setVisibility(View.GONE);
				_searchHeader.setVisibility(View.GONE);
			}
		} else if( view == _btnViewItems ) {
			if(_itemsView && _isLandscapeMode) {
				if(_isCollectionBrowse) {
					_isCollectionGalleryMode = false;
				} else {
					_isGalleryMode = false;
					_browseItemsSortHeader.setVisibility(View.VISIBLE);
				}
				_browseItemsGalleryView.setVisibility(View.GONE);
				_browseItemsListView.setVisibility(View.VISIBLE);
				_browseItemsListView.setSelection(_currentDisplayedIndex);
				_tabbedHeader.setVisibility(View.VISIBLE);
				_mainHeader.setVisibility(View.GONE);
				_searchHeader.setVisibility(View.VISIBLE);
			}
		}else if( view == _btncollectionViewItems ) {
			_isCollectionGalleryMode = false;
			_collectionbrowseItemsGalleryView.setVisibility(View.GONE);
			_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
			_collectionbrowseItemsListView.setSelection(_collectionCurrentDisplayedIndex);
			_tabbedHeader.setVisibility(View.VISIBLE);
			_mainHeader.setVisibility(View.GONE);
			_searchHeader.setVisibility(View.VISIBLE);
		} else if( view == _btnSortTitle ) {
			_btnSortTitle.setChecked(true);
			if(_sortState != SORT_TITLE) {
				_sortState = SORT_TITLE;
				_btnSortPriceDown.setChecked(false);
				_btnSortPriceDown.setVisibility(View.VISIBLE);
				_btnSortPriceUp.setChecked(false);
				_btnSortPriceUp.setVisibility(View.GONE);
				_currentSortIndex = 0;
				_currentPageNumber = 1;
				_currentDisplayedIndex = 0;
				_collectionCurrentDisplayedIndex = 0;
				_isSortUpdate = true;
				if(_isWeeklyAdSearch) {
					searchWeeklyAds();
				} else {
					getWeeklyAdItems();	
				}
			}
		} else if( view == _btnSortRelevance ) {
			_btnSortRelevance.setChecked(true);
			if(_sortState != SORT_RELEVANCE) {
				_sortState = SORT_RELEVANCE;
				_btnSortFeatured.setChecked(false);
				_btnSortPriceDown.setChecked(false);
				_btnSortPriceDown.setVisibility(View.VISIBLE);
				_btnSortPriceUp.setChecked(false);
				_btnSortPriceUp.setVisibility(View.GONE);
				_currentSortIndex = 0;
				_currentPageNumber = 1;
				_currentDisplayedIndex = 0;
				_collectionCurrentDisplayedIndex = 0;
				_isSortUpdate = true;
				getItems();	
			}
		} else if( view == _btnSortFeatured ) {
			_btnSortFeatured.setChecked(true);
			if(_sortState != SORT_FEATURED) {
				_sortState = SORT_FEATURED;
				_btnSortRelevance.setChecked(false);
				_btnSortPriceDown.setChecked(false);
				_btnSortPriceDown.setVisibility(View.VISIBLE);
				_btnSortPriceUp.setChecked(false);
				_btnSortPriceUp.setVisibility(View.GONE);
				_currentSortIndex = 1;
				_currentPageNumber = 1;
				_currentDisplayedIndex = 0;
				_collectionCurrentDisplayedIndex = 0;
				_isSortUpdate = true;
				getItems();	
			}
		} else if( view == _btnSortPriceDown ) {
			_sortState = SORT_PRICE_DOWN;
			_btnSortRelevance.setChecked(false);
			_btnSortFeatured.setChecked(false);
			_btnSortPriceDown.setChecked(false);
			_btnSortTitle.setChecked(false);
			_btnSortPriceDown.setVisibility(View.GONE);
			_btnSortPriceUp.setChecked(true);
			_btnSortPriceUp.setVisibility(View.VISIBLE);
			_currentPageNumber = 1;
			_currentDisplayedIndex = 0;
			_collectionCurrentDisplayedIndex = 0;
			_isSortUpdate = true;
			if(_isWeeklyAd) {
				_currentSortIndex = 1;
				if(_isWeeklyAdSearch) {
					searchWeeklyAds();
				} else {
					getWeeklyAdItems();	
				}
			} else {
				_currentSortIndex = 2;
				getItems();	
			}	
		} else if( view == _btnSortPriceUp ) {
			System.out.println("HERE NEXT");
			_sortState = SORT_PRICE_UP;
			_btnSortRelevance.setChecked(false);
			_btnSortFeatured.setChecked(false);
			_btnSortTitle.setChecked(false);
			_btnSortPriceDown.setChecked(true);
			_btnSortPriceDown.setVisibility(View.VISIBLE);
			_btnSortPriceUp.setChecked(false);
			_btnSortPriceUp.setVisibility(View.GONE);
			_currentPageNumber = 1;
			_currentDisplayedIndex = 0;
			_collectionCurrentDisplayedIndex = 0;
			_isSortUpdate = true;
			if(_isWeeklyAd) {
				_currentSortIndex = 2;
				if(_isWeeklyAdSearch) {
					searchWeeklyAds();
				} else {
					getWeeklyAdItems();	
				}
			} else {
				_currentSortIndex = 3;
				getItems();	
			}
		} else if(view == _fiatBtn) {
			Bundle newBundle = new Bundle();
			ProductDetailsData data = null;
			if(_productDetailsList == null && _isBarcode) {
				Bundle b = getIntent().getExtras();
				newBundle.putCharSequence("dpci", b.getString("dpci"));
	            newBundle.putString("productname", b.getString("title"));
				newBundle.putBoolean("findastore", true);
	            newBundle.putBoolean("isfiats", true);
	    		newBundle.putAll(b);
			} else {
				if(_isCollectionDetail) {
					data = _productDetailsList.get(_collectionCurrentDisplayedIndex);
				} else {
					data = _parentProductDetail;
				}
	            newBundle.putCharSequence("dpci", data.getDPCI());
	            newBundle.putString("productname", data.getProductName());
				newBundle.putBoolean("findastore", true);
	            newBundle.putBoolean("isfiats", true);
				newBundle.putString("asin", data.getProductASINid());	
				newBundle.putString("tcin", data.getProductTCINid());
				newBundle.putString("catalogNumber", data.getProductCatalogNumber());
			}
			Intent intent = new Intent(this, TargetStores.class);
			intent.putExtras(newBundle);
			startActivityForResult(intent, 0);  
		} else if(view == _shareBtn || view == _shareCollectionItemBtn) {
			if(_shareDialog == null) {
				LayoutInflater headerInflater = getLayoutInflater();
				View dialogView = headerInflater.inflate(R.layout.layout_sharedialog, null);
				_shareEmailView = (RelativeLayout)dialogView.findViewById(R.id.share_email);
				_shareEmailView.setOnClickListener(this);
				_shareTextView = (RelativeLayout)dialogView.findViewById(R.id.share_text);
				_shareTextView.setOnClickListener(this);
				_shareEmailtv = (TextView) dialogView.findViewById(R.id.dialog_email_item);
				_shareEmailtv.setOnClickListener(this);
				_shareTexttv = (TextView) dialogView.findViewById(R.id.dialog_text_item);
				_shareTexttv.setOnClickListener(this);
				_shareDialog = new AlertDialog.Builder(this).setView(dialogView)
						.setInverseBackgroundForced(true).create();
			}
			
			_shareDialog.show();
		} else if(view == _shareEmailView || view == _shareEmailtv) {
			_shareDialog.dismiss();
			sendEmailMessage();
		}else if(view == _shareTextView || view == _shareTexttv) {
			_shareDialog.dismiss();
			showProductTextMessageView();
		} else if( view == _sendTextMessageBtn || view == _sendCollectionTextMessageBtn  ) {
			createTextMessageToSend();
		} else if( view == _readReviewBtn || view == _readcollectionReviewBtn ) {
			_isReadReview = true;
			Bundle newBundle = new Bundle();
			newBundle.putCharSequence("productname", _isCollectionDetail ? _collectionproductName : _productName );
			newBundle.putCharSequence("asin", _isCollectionDetail ? _collectionasin : _asin);
			newBundle.putCharSequence("tcin", _tcin);
            newBundle.putLong("nodeid", _currentNodeId);
            if(_browseLevels != null && _browseLevels.size() > 0) {
            	String[] browseLevels = new String[_browseLevels.size()];
            	_browseLevels.toArray(browseLevels);
	            newBundle.putStringArray("browselevels", browseLevels);
			}
			Intent intent = new Intent(this, ReviewListing.class);
			intent.putExtras(newBundle);
			startActivityForResult(intent, 0);
		} else if( view == _fullItemInfoBtn || view ==_collectionfullItemInfoBtn) {
			if(_isCollectionDetail) {
				_collectionfullItemInfoBtn.setEnabled(false);
			} else {
				_fullItemInfoBtn.setEnabled(false);
			}
			showFullFeatures();
		}  else if( view == _fullDetailsBtn  || view == _collectionfullDetailsBtn) {
			String url = createFullDetailsURL();
			if(url != null && !url.trim().equals("")) {
				openUri(Uri.parse(url), 
						getResources().getString(R.string.default_exit_application_title), 
						getResources().getString(R.string.default_exit_application_prompt), 
						getResources().getString(R.string.button_launch_browser), 
						"Unable to load full details on Target.com.");
			} else {
				alertboxOK(null,"Unable to load full details on Target.com.");
			}
		} else if (view == visitTargetView){
			String url = createFullDetailsURL();
			if(url != null && !url.trim().equals("")) {
				openUri(Uri.parse(url), 
						getResources().getString(R.string.default_exit_application_title), 
						getResources().getString(R.string.default_exit_application_prompt), 
						getResources().getString(R.string.button_launch_browser), 
						"Unable to check item availability on Target.com.");
			} else {
				alertboxOK(null,"Unable to check item availability on Target.com.");
			}
		} else if( view == _buyBtn  ) {
			myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message), true);
			new Thread() {
				@Override
				public void run() {
					TargetApplication myapp = (TargetApplication)getApplication();
					myapp.addToShoppingCart(_catalogNumber);
					String products = ";";
					if(_tcin != null && !_tcin.trim().equals("")) {
						products += _tcin;
					} else if(_asin != null && !_asin.trim().equals("")) {
						products += _asin;
					}
					if(products.length() > 1) {
						String device = TargetUtils.getDevice();
						HashMap<String, String> props = new HashMap<String, String>();
						props.put("prop30", "yes");
						String path = getBrowseLevel(100);
						submitAnalyticsRequest(device + ": " + path + ": product details: add to cart", 
								device + ": " + getBrowseLevel(1), 
								"event4,scAdd,scOpen", "add to cart", products, 
								path + ": product details:  add to cart", device + ": " +getBrowseLevel(2), device + ": " +getBrowseLevel(3),device + ": " +getBrowseLevel(4), null, 
								props);
					}
					if(myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
			}.start();

		} else if( view == _termsBtn || view == _collectiontermsBtn || view == _termsLayout) {
			Bundle b = new Bundle();
			b.putString("header_title", "text message");
			Intent intent = new Intent(this, TargetWebView.class);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		} else if( view == _btnCollectionItems ) {
			_btnCollectionItems.setEnabled(false);
			System.out.println("---_btnCollectionItems-----");
			_isCollectionBrowse = true;
			_collectionCurrentDisplayedIndex = 0;
			System.out.println("item data : "+_parentProductDetail);
			ArrayList<CollectionItemsData> collectionList = _parentProductDetail.getCollectionItemsList();
			if(_collectionItemsList != null && _collectionItemsList.size() > 0 && _collectionItemsList == collectionList) {
				showCollectionItemsList();
			} else {
				_collectionItemsList = collectionList;
				_collectionParentName = _parentProductDetail.getProductName();
				System.out.println("_collectionItemsList : "+_collectionItemsList);
				if(_collectionItemsList != null && _collectionItemsList.size() > 0) {
					_collectionItemsLength = _collectionItemsList.size();
					_productDetailsList = null;
					_currentCollectionItemIdx = 0;
					getCollectionItemDetail();
				} else {
					alertboxOK(null, "Unable to retrieve the collection items.");
					_btnCollectionItems.setEnabled(true);
					_collectionItemsList = null;
				}
			}
		}
	}

	/**
	 * Opens the product behind a list or gallery row. A weekly ad item loads its catalog detail
	 * when it has a TCIN, else its listing detail. A collection item opens at once from data
	 * already loaded, then starts availability. A browse item loads its catalog detail.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		System.out.println("ON ITEM CLICK***************");

		// the plain list view has a header row at position 0
		int listPosition = position;
		// Only plain item lists have the sort header, so their positions are one above the data
		// index; collection lists and galleries have no header.
		if(!_isCollectionBrowse && !_isGalleryMode && !_isCollectionGalleryMode){
			listPosition = position - 1;
		}
		System.out.println("listPosition onitemclick : "+listPosition);
		// A weekly-ad header tap (-1) falls through to the last branch, which ignores it.
		if(_isWeeklyAd && listPosition != -1){


			WeeklyAdItemsData weeklyAdData = _weeklyAdItemsList.get(listPosition);
			_tcin = weeklyAdData.getProductTCINid();
			_listingid = weeklyAdData.getListingId();
			System.out.println("listing id ; "+_listingid);
			System.out.println("asin ::: "+_asin);
			_finalPrice = weeklyAdData.getfinalPrice();
			_lowPrice = weeklyAdData.getlowPrice();
			_highPrice = weeklyAdData.gethighPrice();
			_salePrice = weeklyAdData.getSalesPrice();
			System.out.println("Low price : "+_lowPrice+" Fianl Price : "+_finalPrice+" High price : "+_highPrice+" Sale price : "+_salePrice);
			_priceQualifier = weeklyAdData.getpricequalifier();
			if(_priceQualifier != null){
				_priceQualifier = _priceQualifier.toLowerCase();
			}
			if(_tcin != null && !_tcin.trim().equals("")){
				getProductDetail(_tcin);
			}else{
				getWeeklyAdProductDetail();
			}
		}else if(_isCollectionBrowse){
			System.out.println("collection browse. ");
			ProductDetailsData itemData = _productDetailsList.get(listPosition);
			System.out.println("itemData : "+itemData);
			_collectionasin = itemData.getProductASINid();
			_collectiontcin = itemData.getProductTCINid();
			_collectionproductPrice = itemData.getProductPrice();
			_isCollectionBrowse = false;
			_isCollectionDetail = true;

			_collectionCurrentDisplayedIndex = listPosition;
			_dpci = itemData.getDPCI();
			String sellChannel = itemData.getSellChannel();
			showProductDetail(itemData);
			if(_storeId != null && !_storeId.equals("") && sellChannel != null && !sellChannel.equals("online only")&& _dpci != null && !_dpci.equals("000-00-0000")){
				_availabilityLoadingCount = 0;
				getAvailabilityInfo();
			}

		}else{


			if(_itemsView && listPosition != -1) {

				BrowseItemsData itemData = _browseItemsList.get(listPosition);
				_tcin = itemData.getProductTCINid();
				getProductDetail(_tcin);

			}
		}
	}

	/**
	 * Dispatches each parsed response by handler type to the matching screen update. A null
	 * handler, or any response while _stopDataRetrieval is set, is dropped and clears the flag.
	 */
	@Override
	public void onDataReceived(Object handlerObject) {

		if(handlerObject != null && !_stopDataRetrieval){
			if(handlerObject instanceof BrowseCategoriesHandler ){
				BrowseCategoriesHandler handler = (BrowseCategoriesHandler)handlerObject;
				// Sub-categories get an extra "see all <name>" row with the current node id, so
				// the user can list the whole node.
				if(_categoriesLevel > 0) {
					ArrayList<BrowseCategoriesData> categoriesList = handler.getParsedData();
					if(categoriesList != null && categoriesList.size() != 0) {
						_browseCategoriesList = new ArrayList<BrowseCategoriesData>();
						for(BrowseCategoriesData categoryData:categoriesList) {
							_browseCategoriesList.add(categoryData);
						}
						BrowseCategoriesData allCategoryData = new BrowseCategoriesData();
						allCategoryData.setBrowseCategoryName("see all "+_currentCategoryName);
						allCategoryData.setBrowseNodeId(_currentNodeId);
						_browseCategoriesList.add(allCategoryData);
					} else {
						// no subcategories: list the items of this node instead
						_currentPageNumber = 1;
						_currentDisplayedIndex = 0;
						_collectionCurrentDisplayedIndex = 0;
						getItems();
						return;
					}
				} else {
					_browseCategoriesList = handler.getParsedData();
				}
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}

				showBrowseList();

			} else if(handlerObject instanceof BrowseItemsHandler ){

				// The dialog only exists for the first page or gallery loads; a silent next page
				// never opened one.
				if((_currentPageNumber == 1 || _isGalleryMode || _isCollectionGalleryMode || _isLandscapeMode)){
					if(myProgressDialog != null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
				}
				BrowseItemsHandler browseItemsHandler=(BrowseItemsHandler)handlerObject;
				int count = browseItemsHandler.getTotalItemsCount();
				// A later page that is empty or failed rolls the page number back, never below 1,
				// so the next scroll asks for it again. Example: page 3 empty sets the number back
				// to 2.
				if(_currentPageNumber > 1){
					_backgroundLoading = false;
					if(count <= 0) {
						_currentPageNumber--;
						_currentPageNumber = _currentPageNumber < 1 ? 1:_currentPageNumber;
					} else {
						final ArrayList<BrowseItemsData> itemsData = browseItemsHandler.getParsedData();
						if(itemsData == null || itemsData.size() <= 0) {
							_currentPageNumber--;
							_currentPageNumber = _currentPageNumber < 1?1:_currentPageNumber;
						} else {
							// The list adapter appends to the shared list, so the gallery adapter
							// only needs to be told that it changed.
							runOnUiThread(new Runnable() {
								public void run() {
									if(_itemsListAdapter != null)
										_itemsListAdapter.addNextPageItems(itemsData);
									if(_galleryAdapter != null)
										_galleryAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					if(_loadingPopup != null && _loadingPopup.isShowing()){
						_loadingPopup.dismiss();
					}
					_listNextPageLoading = false;
				} else {

					// An empty first page shows a no-results alert and returns before the search
					// is reported.
					if(count <= 0){
						alertboxOK(null, _isAWSSearchService ? getResources().getString(R.string.info_no_search_results):"No items are currently available for this category.");
						_searchProducts.requestFocus();
						return;
					}

					_browseItemsList = browseItemsHandler.getParsedData();
					_totalPageCount = browseItemsHandler.getTotalPageCount();	
					_totalItemsCount = browseItemsHandler.getTotalItemsCount();

					System.out.println("going to show items list***********");
					if(myProgressDialog != null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
					showItemsList();
				}

				submitSearchAnalytics( _initialSearch, _searchKeyWord,  count,  _currentPageNumber);
				_initialSearch = false;
			} else if(handlerObject instanceof ProductDetailHandler){

				_isProductDetailRetrieval = false;	

				ProductDetailHandler handler = (ProductDetailHandler)handlerObject;
				if(handler.getErrorCode() == null && handler.getErrorMessage() == null){

					ArrayList<ProductDetailsData> productDetailsList = handler.getParsedData();
					// While a collection is fetched, each reply is added to _productDetailsList
					// and the next item is requested until all are in, even after a failed reply.
					if(_isCollectionBrowse) {
						if(productDetailsList != null && productDetailsList.size() > 0) {
							if(_productDetailsList != null && _productDetailsList.size() > 0)
								_productDetailsList.addAll(productDetailsList);
							else
								_productDetailsList = productDetailsList;
						}
						if(_collectionItemsLength > _currentCollectionItemIdx)
							getCollectionItemDetail();
						else {
							if(myProgressDialog != null && myProgressDialog.isShowing()){
								myProgressDialog.dismiss();
							}
							showCollectionItemsList();
						}
					}else {	

						_productDetailsList = productDetailsList;
						if(_productDetailsList != null && _productDetailsList.size() > 0){

							_parentProductDetail = _productDetailsList.get(0);
							String sellChannel = _parentProductDetail.getSellChannel();
							_dpci = _parentProductDetail.getDPCI();
							if(_loadingPopup != null && _loadingPopup.isShowing()){
								_loadingPopup.dismiss();
							}
							_itemsView = false;
							_productsView = true;

							showProductDetail(_parentProductDetail);

							// Availability is asked only with a set store, a channel other than
							// online-only and a usable DPCI.
							if(_storeId != null && !_storeId.equals("") && sellChannel != null && !sellChannel.equals("online only") && _dpci != null && !_dpci.equals("000-00-0000")){
								getAvailabilityInfo();
							}
						}
					}
				} else {
					if(_isCollectionBrowse) {
						if(_collectionItemsLength > _currentCollectionItemIdx)
							getCollectionItemDetail();
						else {
							if(myProgressDialog != null && myProgressDialog.isShowing()){
								myProgressDialog.dismiss();
							}
							if(_productDetailsList != null && _productDetailsList.size() > 0)
								showCollectionItemsList();
							else {
								_collectionItemsList = null;
								if(_btnCollectionItems != null) {
									_btnCollectionItems.setEnabled(true);
								}
								alertboxOK(null, "Unable to retrieve the collection items.");
							}
						}
					}else if(_isBarcode)
					{
						if(myProgressDialog != null && myProgressDialog.isShowing()){
							myProgressDialog.dismiss();
						}
						alertboxOKDismissingActivity(null, getResources().getString(R.string.error_product_detail));
					}else{
						if(myProgressDialog != null && myProgressDialog.isShowing()){
							myProgressDialog.dismiss();
						}
						alertboxOK(null, getResources().getString(R.string.error_product_detail));
					}
				}

			} else if(handlerObject instanceof FIATsAvailabilityHandler){
				_isFIATsAvailabilityRetrieval = false;
				FIATsAvailabilityHandler handler = (FIATsAvailabilityHandler) handlerObject;
				FIATsAvailabilityData data = handler.getFIATsAvailabilityData();

				String availabilityStatus = data.getAvailabilityStatus();
				String department = data.getDepartment();
				String aisleInfo = data.getAisleInfo();

				// Example: aisle "A12" and department "Toys" show as "A12 - toys"; a missing
				// status becomes "Unknown".
				_availabilityStoreLocation = availabilityStatus == null?"Unknown":availabilityStatus;
				System.out.println("_availabilityStoreLocation retrieived : "+_availabilityStoreLocation);
				_availabilityAisleLocation = (aisleInfo==null?"":aisleInfo+" - ")+(department==null?"":department.toLowerCase());

				// only show the result if it still belongs to the product on screen
				if(_fiatDPCI != null && _dpci != null && _fiatDPCI.equals(_dpci) && (_productsView || _isCollectionDetail) && !_stopDataRetrieval) {
					displayAvailabilityInfo();
					_fiatDPCI = null;
				} else {
					_stopDataRetrieval = false;
				}
			} else if(handlerObject instanceof TextDetailsResponseHandler){

				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}

				TextDetailsResponseHandler handler = (TextDetailsResponseHandler)handlerObject;
				boolean responseStatus = handler.getSuccessStatus();
				String responseMessage = handler.getStatusMessage();

				System.out.println(" _responseStatus ; "+responseStatus+" _responseMessage : "+responseMessage);

				// Success needs the success status and a message that does not mention an error;
				// the phone field is then cleared.
				if(responseStatus && (responseMessage == null || (responseMessage != null && !responseMessage.contains("Error") && !responseMessage.contains("error")))){
					alertboxOK(null, getResources().getString(R.string.info_text_details_product_response));

					if(_isCollectionDetail){
						_collectioncontactNumberEt.setText("");
					}else{
						_contactNumberEt.setText("");
					}

				}else{
					alertboxOK(null, responseMessage);
				}

			} else if(handlerObject instanceof WeeklyAdCategoryHandler){
				WeeklyAdCategoryHandler handler = (WeeklyAdCategoryHandler)handlerObject;
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				if(handler.getErrorMessage() == null){

					_weeklyadCategoriesList = handler.getParsedData();
					showWeeklyAdCategoriesList();
				}else{
					// A failed weekly ad category load leaves the screen as it is.
					_weeklyadCategoriesList = null;
				}

			} else if(handlerObject instanceof WeeklyAdItemsHandler){

				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}

				WeeklyAdItemsHandler handler = (WeeklyAdItemsHandler)handlerObject;

				_weeklyAdItemsList = handler.getParsedData();

				_totalItemsCount = _weeklyAdItemsList.size();
				showItemsList();	
			} else if(handlerObject instanceof WeeklyAdProductDetailHandler){
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				WeeklyAdProductDetailHandler handler = (WeeklyAdProductDetailHandler)handlerObject;
				ProductDetailsData itemData = handler.getParsedData();
				_productDetailsList = new ArrayList<ProductDetailsData>();
				_productDetailsList.add(itemData);

				_itemsView = false;
				_productsView = true;

				showProductDetail(itemData);
			} else if(handlerObject instanceof WeeklyAdItemsSearchHandler){

				WeeklyAdItemsSearchHandler handler = (WeeklyAdItemsSearchHandler)handlerObject;
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
				_totalItemsCount = handler.getItemsCount();
				if(_totalItemsCount > 0){

					_weeklyAdItemsList = handler.getItems();
					System.out.println("_weeklyAdItemsList :L "+_weeklyAdItemsList);
					if(_weeklyAdItemsList != null && _weeklyAdItemsList.size() > 0)
						showItemsList();	
					else
						alertbox(null, getResources().getString(R.string.info_no_search_results));
				} else
					alertbox(null, getResources().getString(R.string.info_no_search_results));
				// A weekly ad search is always reported as a first search on page 1.
				submitSearchAnalytics( true, _searchWeeklyadKeyWord,  _totalItemsCount, 1);
			}
		}  else {
			_stopDataRetrieval = false;
		}
	}

	/**
	 * Failures are dropped while _stopDataRetrieval is set. A failed availability request for the
	 * product on screen is retried; a failed next page rolls back the page number quietly;
	 * anything else offers a retry. Other status codes only close the dialog.
	 */
	@Override
	public void onError(int statusCode) {
		System.out.println("on error ; "+statusCode);
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}

		if(_stopDataRetrieval) {
			_stopDataRetrieval = false;
		} else if(statusCode == AsyncHttpConnectionHandler.DID_ERROR || statusCode == AsyncHttpConnectionHandler.DATA_RETRIEVE_FAILURE){
			if(_isFIATsAvailabilityRetrieval && _dpci != null && _fiatDPCI != null && _fiatDPCI.equals(_dpci)) {
				getAvailabilityInfo();
			} else if(_listNextPageLoading) {
				_currentPageNumber--;
				_listNextPageLoading = false;
				if(_loadingPopup != null && _loadingPopup.isShowing()){
					_loadingPopup.dismiss();
				}
			} else
				retryNetworkAlert();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// The search key opens search in the current mode.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
			onSearchRequested();
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			System.out.println("itemview :: " + _itemsView);
			System.out.println("_isAWSSearchService :: " + _isAWSSearchService);
			/*
			 * The "more" categories view is not managed by the flipper, so
			 * it is closed here directly.
			 */
			if (_categoriesLevel == 0 && _isMoreLevel) {
				hideMoreCategories();
				retVal = true;

			} else if (
					(_categoriesLevel == 0 && _categoriesView && (!_isMoreLevel))
					|| (_itemsView && (_isAWSSearchService || _isWeeklyAdSearch ))
					|| (_isFiats && _productsView)
					|| (_isBarcode && _productsView)
					|| (_productsFlipper != null && _productsFlipper.getChildCount() <= 1)) {

				System.out.println("super return..");
				retVal = super.onKeyDown(keyCode, event);

			} else if ((_categoriesLevel > 0) || (_itemsView && !_isAWSSearchService) || _productsView || _textMessageView || _featuresView || _collectionfeaturesView || _isCollectionBrowse|| _isCollectionDetail) {

				if(_isCollectionDetail){
					if(_collectiongalleryView!=null){
						_collectiongalleryView.setVisibility(View.VISIBLE);
					}
					
					if(_collectionbrowseItemsListView!=null){
						_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
					}
				}else if(_productsView ){
					
					if(_browseItemsListView!=null){
						_browseItemsListView.setVisibility(View.VISIBLE);
					}
					
					if(_galleryView!=null){
						_galleryView.setVisibility(View.VISIBLE);
					}
				}
				
				_productsFlipper.setInAnimation(slideRightIn);
				_productsFlipper.setOutAnimation(slideRightOut);
				_productsFlipper.showPrevious();

				/* Drop the view that was left and restore the previous title. */
				System.out.println("child count ;" + _productsFlipper.getChildCount());
				// The child left behind is removed so the flipper keeps only screens that BACK can
				// reach.
				if(_productsFlipper.getChildCount() > 1){
					_productsFlipper
					.removeViewAt(_productsFlipper.getChildCount() - 1);
				}
				if (_titleNamesList.size() > 0) {
					_titleNamesList.remove(_titleNamesList.size() - 1);
				}

				header_title = null;
				if (_titleNamesList.size() > 0) {
					setupHeader(_titleNamesList
							.get(_titleNamesList.size() - 1));
				}

				// The flags are tested from the top of the stack down: feature and share screens
				// first, then collection detail, collection list, product detail and item list.
				if (_featuresView) {
					_featuresView = false;
					_productsView = true;
					_fullItemInfoBtn.setEnabled(true);
				}
				else if (_collectionfeaturesView) {
					_collectionfeaturesView = false;
					_isCollectionDetail = true;
					_collectionfullItemInfoBtn.setEnabled(true);
					
				}
				else if (_textMessageView) {
					_textMessageView = false;
					if(!_isCollectionDetail){
					_productsView = true;
					}
					_searchHeader.setVisibility(View.GONE);
				}  else if(_isCollectionDetail){
					
					System.out.println("collection browse made trye..");
					_isCollectionBrowse = true;
					_isCollectionDetail = false;
					AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
					if (_isLandscapeMode) {
						_mainHeader.setVisibility(View.GONE);
						if(_isCollectionGalleryMode ){
							_searchHeader.setVisibility(View.GONE);
							_tabbedHeader.setVisibility(View.GONE);
							_collectiongalleryView.setVisibility(View.VISIBLE);
							_collectionbrowseItemsListView.setVisibility(View.GONE);
						}else{
							_searchHeader.setVisibility(View.VISIBLE);
							_btnViewGallery.setVisibility(View.VISIBLE);
							_collectiongalleryView.setVisibility(View.GONE);
							_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
						}
					}else{
						_btnViewGallery.setVisibility(View.GONE);
						if(_isCollectionGalleryMode ){
							_isCollectionGalleryMode = false;
							_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
							_collectionbrowseItemsGalleryView.setVisibility(View.GONE);
							_tabbedHeader.setVisibility(View.VISIBLE);
						}
					}
				}else if (_isCollectionBrowse) {
					
					_isCollectionBrowse = false;
					_itemsView = false;
					_productsView = true;
					_mainHeader.setVisibility(View.VISIBLE);
					_searchHeader.setVisibility(View.GONE);
					AsyncImageLoader.getInstance().setNoImage(_noProductImageIcon);
					
					_btnViewGallery.setVisibility(View.GONE);
					if(_isCollectionGalleryMode ){
						_isCollectionGalleryMode = false;
						_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
						_collectionbrowseItemsGalleryView.setVisibility(View.GONE);
						_tabbedHeader.setVisibility(View.VISIBLE);
						_searchHeader.setVisibility(View.VISIBLE);
					}
				}else if (_productsView) {
					System.out.println("items vuew made trye. ");
					_productsView = false;
					_itemsView = true;
					_searchHeader.setVisibility(View.VISIBLE);
					button_nav_products.requestFocus();
					button_nav_products.requestFocusFromTouch();
					_productDetailsList = null;
					_collectionItemsList = null;
					AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
					if (_isLandscapeMode) {
						_mainHeader.setVisibility(View.GONE);
						if (_isGalleryMode) {
							_browseItemsListView.setVisibility(View.GONE);
							_galleryView.setVisibility(View.VISIBLE);
							_tabbedHeader.setVisibility(View.GONE);
							_searchHeader.setVisibility(View.GONE);
						} else {
							_browseItemsListView.setVisibility(View.VISIBLE);
							_galleryView.setVisibility(View.GONE);
							_searchHeader.setVisibility(View.VISIBLE);
							_btnViewGallery.setVisibility(View.VISIBLE);
						}
					}else{
						_btnViewGallery.setVisibility(View.GONE);
						if(_isGalleryMode){
							_isGalleryMode = false;
							_browseItemsListView.setVisibility(View.VISIBLE);
							_browseItemsGalleryView.setVisibility(View.GONE);
							_tabbedHeader.setVisibility(View.VISIBLE);
						}
					}
					System.out.println("done.");
				} else if (_itemsView) {
					_mainHeader.setVisibility(View.VISIBLE);
					_btnViewGallery.setVisibility(View.GONE);
					if(_isGalleryMode){
						_isGalleryMode = false;
						_browseItemsListView.setVisibility(View.VISIBLE);
						_browseItemsGalleryView.setVisibility(View.GONE);
						_tabbedHeader.setVisibility(View.VISIBLE);
						_searchHeader.setVisibility(View.VISIBLE);
					}
					_itemsView = false;
					_categoriesView = true;
					if( _loadingPopup!=null && _loadingPopup.isShowing()){
						_loadingPopup.dismiss();
					}
					if (_categoriesLevel > 0) {
						_categoriesLevel--;
						if (_browseLevels.size() > 0) {
							_browseLevels.remove(_browseLevels.size() - 1);
						}
					}

					_currentSortIndex = 0;

				} else if (_categoriesLevel > 0) {
					_categoriesLevel--;
					if (_browseLevels.size() > 0) {
						_browseLevels.remove(_browseLevels.size() - 1);
					}
				}
				retVal = true;
			} else {
				retVal = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& ((_galleryPaginatorView != null && _galleryPaginatorView
				.hasFocus()) || (_collectiongalleryPaginatorView != null && _collectiongalleryPaginatorView
				.hasFocus())) && event.getRepeatCount() == 0) {
			/** Load next image in gallery **/
			showNextGalleryImage();
			retVal = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& ((_galleryPaginatorView != null && _galleryPaginatorView
				.hasFocus()) || (_collectiongalleryPaginatorView != null && _collectiongalleryPaginatorView
				.hasFocus())) && event.getRepeatCount() == 0) {
			/** Load previous image in gallery **/
			showPreviousGalleryImage();
			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	/**
	 * Asks for the next page once the first visible row plus _loadOffset reaches the row count,
	 * while no page is pending and more pages remain.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if(!_stopAllProcessing){
			
			System.out.println("_listNextPageLoading : "+ _listNextPageLoading);
			System.out.println("_currentPageNumber : "+ _currentPageNumber);
			System.out.println("_totalPageCount ; "+ _totalPageCount);
			System.out.println("_totalItemsCount :"+ _totalItemsCount);


			/*
			 * Load the next page once the list has been scrolled to its end.
			 */
			if(_itemsView){
				if (!_listNextPageLoading && _currentPageNumber < _totalPageCount) {
					if ((_loadOffset + firstVisibleItem) >= totalItemCount) {
						Log.d(THIS_CLASS, "Loading page : " + _currentPageNumber);
						loadNextPage();
					}
				}
			}
		}
	}

	/**
	 * When scrolling stops, loads the images of visible rows whose icons were only tagged during
	 * the scroll. Plain item lists map a row to data index firstItem + i - 1 because of the
	 * header; collection lists use firstItem + i. Example: first visible 10 and i 2 give data
	 * index 11.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(!_stopAllProcessing){
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				_scrollBusy = false;
				int firstItem = view.getFirstVisiblePosition();
				int numberOfItems = view.getChildCount();
				int i = 1;
				if(_isCollectionBrowse){
					i = 0;
				}
				for (; i < numberOfItems; i++) {
					LinearLayout ll = null;

					ll = (LinearLayout) view.getChildAt(i);

					ImageView iv = (ImageView) ll.findViewById(R.id.icon);

					int idx = firstItem + i;

					String imageUrl = "";
					String tcinStr = "";
					int idxCalc = 0;
					int itemCount=0;
					
					if(_isCollectionBrowse){
						idxCalc = idx;
					}else{
						idxCalc = idx-1;
					}
					
					if (_isCollectionBrowse) {
						ProductDetailsData collectionItemData = _productDetailsList
								.get(idxCalc);

						if (_isLargeScreen) {
							imageUrl = collectionItemData.getProductLargeImageURL();
						} else {
							imageUrl = collectionItemData.getProductSmallImageURL();
						}
						tcinStr = collectionItemData.getProductTCINid();
						itemCount = _productDetailsList.size();

						_collectionCurrentDisplayedIndex = idxCalc;
					} else if(_isWeeklyAd){
						WeeklyAdItemsData weeklyAdData = _weeklyAdItemsList.get(idxCalc);

						imageUrl = weeklyAdData.getProductImageURL();

						tcinStr = weeklyAdData.getProductTCINid();

						itemCount = _weeklyAdItemsList.size();

						_currentDisplayedIndex = idxCalc;
					}
					else if (_itemsView) {

						try {
							BrowseItemsData itemData = _browseItemsList
									.get(idxCalc);

							if (_isLargeScreen) {
								imageUrl = itemData.getProductMediumImageURL();
							} else {
								imageUrl = itemData.getProductSmallImageURL();
							}

							tcinStr = itemData.getProductTCINid();

							itemCount = _browseItemsList.size();

							_currentDisplayedIndex = idxCalc;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if ((idxCalc < itemCount)) {
						if (iv != null) {
							// A non-null tag marks an icon that BrowseItemsAdapter deferred while
							// scrolling; the tag is cleared once its image has been handled.
							if (iv.getTag() != null) {
								
								// Load the images for only
								// visible view
								if (((imageUrl == null || imageUrl.trim()
										.equals("")) && !_isWeeklyAd)) {
									imageUrl = (String) TargetUtils
											.getConfigurationValue(
													"IMAGE_URL_PRODUCT", "");
									if (imageUrl != null && !imageUrl.equals("")) {
										imageUrl = imageUrl.replace(
												"{productId}", tcinStr)
												.replace(
														"{size}",
														Integer
														.valueOf((_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS
																: SIZE_IMAGE_SMALL_SCREENS)).toString());
									} else {
										imageUrl = "";
									}
								}

								AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
								if (imageUrl != null && !imageUrl.trim().equals("")) {

									Bitmap imageCached = AsyncImageLoader
											.getInstance().getImageFromCache(
													imageUrl.trim());

									if (imageCached != null) {
										iv.setMaxHeight(_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS : SIZE_IMAGE_SMALL_SCREENS);
										iv.setMaxWidth(_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS : SIZE_IMAGE_SMALL_SCREENS);
										
										// Cached images smaller than 5 pixels on a side are
										// treated as missing.
										if(imageCached.getHeight() < 5 || imageCached.getWidth() < 5){
											iv.setImageBitmap(_noImageIcon);
										}else{
											iv.setImageBitmap(imageCached);
										}

										iv.clearAnimation();
									} else {
										iv.setImageResource(R.drawable.locator_target_logo);

										AsyncImageLoader.getInstance()
										.addToLoadQueue(imageUrl.trim(),
												this, iv);
									}
								} else {
									iv.setImageBitmap(_noImageIcon);
									iv.clearAnimation();
								}
								iv.setTag(null);
							}
						}
					}
				}
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				_scrollBusy = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				_scrollBusy = true;
				break;
			}
		}
	}

	/**
	 * Image results are applied on the UI thread.
	 */
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		runOnUiThread(displayer);

	}

	/**
	 * Routes a selection: focus between the sort header and the list, the variation spinners, or a
	 * landscape gallery, where it also loads the next page early and updates the item details.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long row) {

		if (adapter == _browseItemsListView) {
			// Position 0 of the browse list is the sort header, so focus moves into its buttons.
			if (position == 0) {
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				_btnSortFeatured.requestFocus();
			} else if (!_browseItemsListView.isFocused()) {
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				_browseItemsListView.requestFocus();
			}
		} else if (adapter == _variation1Spinner) {

			// Choosing a first value fills spinner 2 with that value's second values, disabled
			// while the title is chosen; with a single attribute, buying and sharing are enabled
			// for any real value.
			String key1 = (String) _variation1Spinner.getSelectedItem();

			if (_variation2Spinner != null && _variation2Spinner.getVisibility() == View.VISIBLE) {

				LinkedHashMap<String, String> map2  = _sortedVariationMap.get(key1);
				String[] variation2SpinnerDataArray = new String[map2.size()];
				int counter = 0;
				for (String key: map2.keySet()){
					variation2SpinnerDataArray[counter] = key;
					counter++;
				}

				ArrayAdapter<String> variation2Adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, variation2SpinnerDataArray);
				variation2Adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				/*
				 * Apply the adapter to the spinner
				 */
				_variation2Spinner.setAdapter(variation2Adapter);
				_variation2Spinner.setOnItemSelectedListener(this);


				if (key1.equalsIgnoreCase(_spinner1Title)) {
					_variation2Spinner.setEnabled(false);
				} else {
					_variation2Spinner.setEnabled(true);
				}

			}else{
				if (!key1.equalsIgnoreCase(_spinner1Title)) {
					
					_buyBtn.setEnabled(true);
					if(_isCollectionDetail){
						_shareCollectionItemBtn.setEnabled(true);
					}else{
						_shareBtn.setEnabled(true);
					}
				} else {
					_buyBtn.setEnabled(false);
					
					if(_isCollectionDetail){
						_shareCollectionItemBtn.setEnabled(false);
					}else{
						_shareBtn.setEnabled(false);
					}
				}
			}

			// Spinner position p is paired with variant p-1, entry 0 being the title.
			if (position > 0) {
				VariationItemsData variationData= _variationItemsList.get(position-1);

				_asin =  variationData.getASIN();
				_tcin =  variationData.getTCIN();
				_catalogNumber =variationData.getCatalogNumber();
			}

		}else if(adapter == _variation2Spinner){
			String key1 = (String) _variation1Spinner.getSelectedItem();
			String key = (String) _variation2Spinner.getSelectedItem();

			LinkedHashMap<String, String> map2  = _sortedVariationMap.get(key1);
			String value= null;
			for (String keyTmp: map2.keySet()){

				if(keyTmp.equals(key)){
					value = map2.get(keyTmp);
					if(value!=null && !value.equals("")){
					_catalogNumber = value;
					// The variant with that catalog number gives the ASIN and TCIN as well.
					for (VariationItemsData variationData : _variationItemsList) {
						if (value.equals(variationData.getCatalogNumber())) {
							_asin = variationData.getASIN();
							_tcin = variationData.getTCIN();
						}
					}
					}
				}
			}

			// Either spinner still on its title keeps buying and sharing disabled.
			if (key1.equalsIgnoreCase(_spinner1Title) || key.equalsIgnoreCase(_spinner2Title)) {
				_buyBtn.setEnabled(false);
				
				if(_isCollectionDetail){
					_shareCollectionItemBtn.setEnabled(false);
				}else{
					_shareBtn.setEnabled(false);
					}
			} else {
				_buyBtn.setEnabled(true);
				if(_isCollectionDetail){
					_shareCollectionItemBtn.setEnabled(true);
				}else{
					_shareBtn.setEnabled(true);
				}
			}
		}else if (_isLandscapeMode && (_isGalleryMode || _isCollectionGalleryMode ) && adapter instanceof Gallery) {

			
			// Start loading the next page before the gallery reaches the end.
			if(!_isCollectionBrowse){
				if (!_backgroundLoading) {
					if (_currentPageNumber < _totalPageCount) {
						// The next page is requested when the selection comes within 15 of the
						// loaded end; with 25 items loaded, position 10 triggers it.
						if ((position + 15) >= _browseItemsList.size()) {
							_backgroundLoading = true;
							loadNextPage();
						}
					}
				}
			}

			System.out.println("POSITION TO BE SET ************" + position);


			if (_isCollectionBrowse) {
				_collectionCurrentDisplayedIndex = position;
			} else {
				_currentDisplayedIndex = position;
			}

			setGalleryItemDetails();

		}

	}

	/**
	 * This method displays the contents of the currently displayed item in the gallery view
	 */
	private void setGalleryItemDetails() {	
		System.out.println("*************setGalleryItemDetails***************");
		String  productName = null, productMediumImageURL = null, productPrice = null, productId = null, productTcin = null,priceQualifier = null, sellChannel = null;
		double prodAverageRating = 0.0;
		int prodTotalRating = 0;
		
		// Browse and weekly ad items come from their lists at _currentDisplayedIndex; collection
		// items come from _productDetailsList at _collectionCurrentDisplayedIndex. An empty list
		// leaves the views unchanged.
		if(!_isCollectionBrowse && !_isCollectionDetail){	
			if(_isWeeklyAd) {
				if(_weeklyAdItemsList == null || _weeklyAdItemsList.size()==0) return;
				WeeklyAdItemsData itemData = null;
				itemData = _weeklyAdItemsList.get(_currentDisplayedIndex);
				productName = itemData.getProductName();
				productMediumImageURL = itemData.getProductImageURL();
				productPrice = itemData.getSalesPrice();
				productId = itemData.getProductTCINid();
				priceQualifier = itemData.getpricequalifier();
			} else {			    
				if(_browseItemsList == null || _browseItemsList.size()==0) return;
				BrowseItemsData itemData = null;
                itemData = _browseItemsList.get(_currentDisplayedIndex);
                productName = itemData.getProductName();
                if( _isLargeScreen) {
                    productMediumImageURL = itemData.getProductMediumImageURL();
                } else {
                    productMediumImageURL = itemData.getProductSmallImageURL();
                }
                sellChannel = itemData.getSellChannel();
                productPrice = itemData.getProductPrice();
                prodAverageRating = itemData.getProductAverageRating();
                prodTotalRating = itemData.getProductTotalRating();
                productId = itemData.getProductASINid();
                productTcin = itemData.getProductTCINid();
            }
			
			System.out.println("productName to be set in galelry ; "+productName);	
			_galleryProductTitle.setText(productName);

			// Gallery prices follow the list rules; the hint texts use a smaller text size.
			if((productPrice!=null && !productPrice.equals("")) && !productPrice.equals("null")){
				_galleryProductPrice.setVisibility(View.VISIBLE);
				if(productPrice.equalsIgnoreCase("too low to display")){
					_galleryProductPrice.setText("add to cart to see price");
					_galleryProductPrice.setTextSize(20);
				}
				else{
					_galleryProductPrice.setText(productPrice);
					_galleryProductPrice.setTextSize(25);
				}
			}
			else{
				if(sellChannel!=null && sellChannel.equals("in stores only")) {
					_galleryProductPrice.setVisibility(View.VISIBLE);
					_galleryProductPrice.setText("see store for price");
					_galleryProductPrice.setTextSize(20);
				}
				else
					_galleryProductPrice.setVisibility(View.GONE);	
			}

			// Weekly ad items show their price qualifier as a coloured label; they have no stars
			// or channel.
			if(_isWeeklyAd) {
			    if(priceQualifier != null && !priceQualifier.trim().equals("")) {
			        priceQualifier = priceQualifier.toLowerCase();
			        _galleryPriceQualifier.setVisibility(View.VISIBLE);
			        setEyebrowColor(priceQualifier, _galleryPriceQualifier);
			        _galleryPriceQualifier.setText(" "+priceQualifier+" ");
			        _galleryPriceQualifier.setPadding(0, -1, 0, 0);
			    } else {
			        _galleryPriceQualifier.setVisibility(View.GONE);
			    }
			} else  {

			    // Show the price qualifier only if there's a price.
			    if((productPrice!=null && !productPrice.equals("")) && !productPrice.equals("null")) {
			        _galleryPriceQualifier.setVisibility(View.VISIBLE);

			        // No qualifier for "online only" or "in stores only" items, "online price" otherwise.
			        String channel = "online price";
			        if(sellChannel!=null && (sellChannel.equals("online only") || sellChannel.equals("in stores only")))
			            channel = "";

			        _galleryPriceQualifier.setText(channel);	
			       
			        if (_galleryPriceQualifier.getText().toString().equalsIgnoreCase("online price") && sellChannel==null)
                         _galleryAvailabilityText.setVisibility(View.INVISIBLE);
                        else
                         _galleryAvailabilityText.setVisibility(View.VISIBLE);
			    } else {
			        _galleryPriceQualifier.setVisibility(View.GONE);
			    }
			    if(sellChannel == null){
			    	sellChannel="";
			    }
                _galleryAvailabilityText.setText(sellChannel.toLowerCase());
			    
			    // Stars are redrawn for a rating or a review count (blank stars for no rating), and
			    // they are hidden only when both are zero.
			    if(prodAverageRating>0 || prodTotalRating > 0){				
					 String rating = String.valueOf(prodAverageRating);
					 Bitmap[] stars = starRateTheItem(rating,false,false);
					 
				         _galleryItemStar1.setImageBitmap(stars[0]);
			            _galleryItemStar2.setImageBitmap(stars[1]);
			            _galleryItemStar3.setImageBitmap(stars[2]);
			            _galleryItemStar4.setImageBitmap(stars[3]);
			            _galleryItemStar5.setImageBitmap(stars[4]);
				}
				 if(prodTotalRating > 0){
	                    String reviewValue = " ("+prodTotalRating+")";
	                    _galleryItemReviewLayout.setVisibility(View.VISIBLE);
	                    _galleryReviewCountText.setVisibility(View.VISIBLE);
	                    _galleryReviewCountText.setText(reviewValue);
	                }
	                // Needs both the rating and the count to be empty. A count with no rating
	                // keeps the layout visible with blank stars.
	                if(prodAverageRating<=0.0 && prodTotalRating == 0){
				_galleryReviewCountText.setVisibility(View.GONE);
	                    _galleryItemReviewLayout.setVisibility(View.GONE);
	                }		
			}

			// The arrows are compared with _totalItemsCount, the count over all pages, so the
			// right arrow stays visible while more pages exist.
			if (_currentDisplayedIndex == _totalItemsCount - 1) { // last item
				_galleryLeftButton.requestFocus();
				_galleryRightButton.setVisibility(View.INVISIBLE);				
			}
			else{
			    _galleryRightButton.setVisibility(View.VISIBLE);			    
			}

			if (_currentDisplayedIndex == 0) { // first item
			    _galleryRightButton.requestFocus();
				_galleryLeftButton.setVisibility(View.INVISIBLE);				
			}
			else{
				_galleryLeftButton.setVisibility(View.VISIBLE);				
			}
		} else {
			if(_productDetailsList == null || _productDetailsList.size() == 0) return;
			ProductDetailsData itemData = null;
			itemData = _productDetailsList.get(_collectionCurrentDisplayedIndex);
			productName = itemData.getProductName();
			if(_isLargeScreen) {
			    productMediumImageURL = itemData.getProductLargeImageURL();
			}
			else {
			    productMediumImageURL = itemData.getProductSmallImageURL();	
			}
	       	sellChannel = itemData.getSellChannel();
			productPrice = itemData.getProductPrice();
			prodAverageRating = itemData.getProductAverageRating();
			prodTotalRating = itemData.getProductTotalRating();
			productId = itemData.getProductASINid();
			productTcin = itemData.getProductTCINid();

			int lastIndex = _productDetailsList.size() - 1; 
			System.out.println("going to set product title..");
			_collectiongalleryProductTitle.setText(productName);
			System.out.println("set..");
			
			if((productPrice!=null && !productPrice.equals("")) && !productPrice.equals("null")){
			    _collectiongalleryProductPrice.setVisibility(View.VISIBLE);
				if(productPrice.equalsIgnoreCase("too low to display")){
					_collectiongalleryProductPrice.setText("add to cart to see price");
				}
				else{
					_collectiongalleryProductPrice.setText(productPrice);
				}
				System.out.println("_collectiongalleryProductPrice set..");
			}
			else{
				if(sellChannel!=null && sellChannel.equals("in stores only")) {
					_collectiongalleryProductPrice.setVisibility(View.VISIBLE);
					_collectiongalleryProductPrice.setText("see store for price");
				}
				else
					_collectiongalleryProductPrice.setVisibility(View.GONE);	
				System.out.println("_collectiongalleryProductPrice set 2..");
			}

			// Collection items show "online price" unless the item is sold through only one
			// channel.
			if((productPrice!=null && !productPrice.equals(""))) {
			    _collectiongalleryPriceQualifier.setVisibility(View.VISIBLE);
                // No qualifier for "online only" or "in stores only" items, "online price" otherwise.                    
			    String channel = "online price";			    
			    if(sellChannel!=null && (sellChannel.equals("online only") || sellChannel.equals("in stores only")))
			        channel = "";
			    
                _collectiongalleryPriceQualifier.setText(channel);			    	
			} else {
			    _collectiongalleryPriceQualifier.setVisibility(View.GONE);
			}
			System.out.println("_collectiongalleryPriceQualifier set..");
			if(sellChannel == null){
				sellChannel="";
			}
			_collectiongalleryAvailabilityText.setText(sellChannel.toLowerCase());			
			System.out.println("_collectiongalleryPriceQualifier set..");
                // Collection stars are drawn only for a positive rating; with no rating the review
                // count and stars are hidden.
                if(prodAverageRating>0){                
                     String rating = String.valueOf(prodAverageRating);
                      Bitmap[] stars = starRateTheItem(rating,false,false);
                      
                    _collectiongalleryItemStar1.setImageBitmap(stars[0]);
                    _collectiongalleryItemStar2.setImageBitmap(stars[1]);
                    _collectiongalleryItemStar3.setImageBitmap(stars[2]);
                    _collectiongalleryItemStar4.setImageBitmap(stars[3]);
                    _collectiongalleryItemStar5.setImageBitmap(stars[4]);
					System.out.println("rating stars done..");

			}
			if(prodTotalRating > 0 || prodAverageRating > 0){
				String reviewValue = " ("+prodTotalRating+")";
				_collectiongalleryItemReviewLayout.setVisibility(View.VISIBLE);
				System.out.println("asdas");
				_collectiongalleryReviewCountText.setVisibility(View.VISIBLE);
				if(prodTotalRating > 0){
					_collectiongalleryReviewCountText.setText(reviewValue);
				}
				_collectiongalleryItemStar1.setVisibility(View.VISIBLE);
				_collectiongalleryItemStar2.setVisibility(View.VISIBLE);
				_collectiongalleryItemStar3.setVisibility(View.VISIBLE);
				_collectiongalleryItemStar4.setVisibility(View.VISIBLE);
				_collectiongalleryItemStar5.setVisibility(View.VISIBLE);
	                            System.out.println("_collectiongalleryReviewCountText done.");
			}
			if(prodAverageRating<=0.0){
			    _collectiongalleryReviewCountText.setVisibility(View.GONE);
			    _collectiongalleryItemReviewLayout.setVisibility(View.GONE);
			    _collectiongalleryItemStar1.setVisibility(View.GONE);
		        _collectiongalleryItemStar2.setVisibility(View.GONE);
		        _collectiongalleryItemStar3.setVisibility(View.GONE);
		        _collectiongalleryItemStar4.setVisibility(View.GONE);
		        _collectiongalleryItemStar5.setVisibility(View.GONE);
			}

			if (_collectionCurrentDisplayedIndex == lastIndex) { // last item
				System.out.println("right button gone..");
				_collectiongalleryLeftButton.requestFocus();
				_collectiongalleryRightButton.setVisibility(View.GONE);				
			}
			else{			    
			    _collectiongalleryRightButton.setVisibility(View.VISIBLE);
			    System.out.println("right button visible. ");
			}
			System.out.println("_collectiongalleryRightButton done..");
			if (_collectionCurrentDisplayedIndex == 0) { // first item
			    System.out.println("left button gone. ");
				_collectiongalleryRightButton.requestFocus();
				_collectiongalleryLeftButton.setVisibility(View.GONE);				
			}
			else{
			    System.out.println("left button visiable. ");
				_collectiongalleryLeftButton.setVisibility(View.VISIBLE);				
			}
			System.out.println("left done.");
		}
	}	

	/**
	 * When nothing in the list is selected, the list takes focus before its row contents again.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> view) {
		System.out.println("On nothing selected : " + view);
		if (_browseItemsListView != null ) {
			if(view == _browseItemsListView)
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			
		}
		
	}

	/** Called when an activity started for a result returns. Contact picker results are delivered here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			_searchHeader.setVisibility(View.GONE);
			
			switch (requestCode) {
			// Only CONTACT_PICKER_RESULT is handled. Other successful results only hide the header.
			case CONTACT_PICKER_RESULT:
				Uri result = data.getData();
				System.out.println("Got a result: " + result.toString());

				// get the contact id from the Uri
				String id = result.getLastPathSegment();
				ArrayList<String> alContacts = ContactManager.getContactManager().contactList(this, id);
				if (alContacts.size() > 1){
					final ArrayAdapter<String> contactAdapter = new ArrayAdapter<String>(TargetProducts.this, android.R.layout.select_dialog_item, alContacts);
					AlertDialog.Builder builder = new AlertDialog.Builder(TargetProducts.this);
					builder.setTitle("Select Contact");
					builder.setAdapter(contactAdapter, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int item) {					    	
							String mobileNumber = ValidateData.formatOnlyNumeric(contactAdapter.getItem(item));
							if(_isCollectionDetail){
								_collectioncontactNumberEt.setText(mobileNumber);
							}
							else{
								_contactNumberEt.setText(mobileNumber);	
							}							
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else{
					if (!alContacts.isEmpty()){
						String mobileNumber = ValidateData.formatOnlyNumeric(alContacts.get(0));
						if(_isCollectionDetail){
							_collectioncontactNumberEt.setText(mobileNumber);
						}
						else{
							_contactNumberEt.setText(mobileNumber);
						}								
					}
					else{
						if(_isCollectionDetail){
							_collectioncontactNumberEt.setText("");
						}
						else{
							_contactNumberEt.setText("");
						}
					}
				}

				break;
			}			
		} else {
			// A cancelled result hides the search header after the review listing, or over detail
			// and portrait collection screens.
			if (_isReadReview) {				
				_searchHeader.setVisibility(View.GONE);
				_isReadReview = false;
			} else if (_productsView || _isCollectionDetail || (!_isLandscapeMode && _isCollectionBrowse)) {
				_searchHeader.setVisibility(View.GONE);
			}
		}
		
	}	

	/**
	 * Turns a horizontal fling on the detail page into an image change. Example: a move from x 400
	 * to x 200 at 900 pixels per second is 200 > 120 to the left, so the next image shows. It
	 * always returns false, so the touch is not consumed.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				if(e1.getX()- e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					showNextGalleryImage();
				}else if (e2.getX()- e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
					showPreviousGalleryImage();
				}
			} catch (Exception e) {
				// fling errors are ignored
			}
			return false;
		}
	
	}

	/**
	 * Custom Adapter for displaying items.
	 * This adapter is used for displaying browse items, weekly ad items
	 * and collection items. All the data is loaded through the inherited getView
	 * method from the BaseAdapter.
	 * 
	 */
	private class BrowseItemsAdapter extends BaseAdapter {		
		
		/**
		 * A single adapter serves three data sources; the set methods choose one, with collection
		 * items taking precedence, then weekly ad items, then browse items.
		 */
		private ArrayList<BrowseItemsData> itemsList = null;
		private ArrayList<WeeklyAdItemsData> weeklyadItemsList = null;
		ArrayList<ProductDetailsData> productDetailsList = null;
		private LayoutInflater lInflater;
		private int itemsCount = 0;
		private AsyncImageLoader.ImageCallback imageRenderCallback;
		private boolean isCollectionBrowse = false;
		private boolean isWeeklyAd = false;
		private boolean isItemsView = false;
		
		public BrowseItemsAdapter(Context context, AsyncImageLoader.ImageCallback imageRenderCallback) {				
			lInflater = LayoutInflater.from(context);
			this.imageRenderCallback = imageRenderCallback;
		}
		
		public void setItems(ArrayList<BrowseItemsData> items) {		
			itemsList = items;	
			isItemsView=true;
			notifyDataSetChanged();
		}
		
		public void setWeeklyAdItems(ArrayList<WeeklyAdItemsData> items) {		
			weeklyadItemsList = items;	
			isItemsView=true;
			isWeeklyAd = true;
			notifyDataSetChanged();
		}
		
		public void setCollectionItems(ArrayList<ProductDetailsData> items) {		
			productDetailsList = items;	
			isCollectionBrowse = true;
			notifyDataSetChanged();
		}
		
		/**
		 * Appends to the same list object the activity and gallery adapter hold, so all three see
		 * the new page.
		 */
		public void addNextPageItems(ArrayList<BrowseItemsData> items) {
			itemsList.addAll(items);
			notifyDataSetChanged();
		}
		
		/**
		 * The clear methods empty the shared lists themselves, not copies.
		 */
		public void clearItemsList(){
			if(itemsList != null)
				itemsList.clear();
			notifyDataSetChanged();
		}
		
		public void clearWeeklyadItemsList(){
			if(weeklyadItemsList != null)
				weeklyadItemsList.clear();
			notifyDataSetChanged();
		}
		
		public void clearCollectionItemsList(){
			if(productDetailsList != null)
				productDetailsList.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Reports the size of the list chosen by the mode flags, or 0 while that list is null.
		 */
		public int getCount() {
			System.out.println("_isCollectionBrowse :: "+isCollectionBrowse);
			System.out.println("_isWeeklyAd :: "+isWeeklyAd);
			System.out.println("_itemsView :: "+isItemsView);
			
			if(isCollectionBrowse){
				System.out.println("productDetailsList :: "+productDetailsList);
				itemsCount = productDetailsList == null ? 0 : productDetailsList.size();
				System.out.println("itemsCount in collection browse ; "+itemsCount);
			}
			else if (isWeeklyAd)
			{								
				itemsCount = weeklyadItemsList == null ? 0 : weeklyadItemsList.size();
				System.out.println("itemsCount in _isWeeklyAd ; "+itemsCount);
			}
			else if(isItemsView)
			{
				itemsCount = itemsList == null ? 0 : itemsList.size();
				System.out.println("itemsCount in _itemsView ; "+itemsCount);
			}
			return itemsCount;			
		}
	
		/**
		 * Returns the position itself; callers read the data lists directly.
		 */
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}

		/**
		 * method getView 
		 * 
		 * @param: 	final int position
		 * @param: 	View convertView -> views already loaded being reused.
		 * 			such as in the case of scrolling.
		 * @param:	ViewGroup parent
		 *
		 * @return:	View:view for the current position.	 
		 *
		 * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
		 */	
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each row is inflated anew and filled from the item at position.
			ViewHolder holder = new ViewHolder();

			View rowView = lInflater.inflate(R.layout.layout_item_list_item, null);
			
			// Load the viewholder objects with ids from the layout resource.
			holder.channelStatusLayout	= (LinearLayout)rowView.findViewById(R.id.item_channel_status);
			holder.statusText			= (TextView)rowView.findViewById(R.id.item_sellChannels);	
			holder.priceStatus			= (TextView)rowView.findViewById(R.id.item_price_status);
			holder.star1 				= (ImageView)rowView.findViewById(R.id.item_star1);
			holder.star2 				= (ImageView)rowView.findViewById(R.id.item_star2);
			holder.star3 				= (ImageView)rowView.findViewById(R.id.item_star3);
			holder.star4 				= (ImageView)rowView.findViewById(R.id.item_star4);
			holder.star5 				= (ImageView)rowView.findViewById(R.id.item_star5);
			holder.reviewText 			= (TextView)rowView.findViewById(R.id.item_review);
			holder.reviewLayout			= (LinearLayout)rowView.findViewById(R.id.item_review_layout);					
			System.out.println("initialized.");
			holder.icon		= (ImageView)rowView.findViewById(R.id.icon);
			holder.productName = (TextView)rowView.findViewById(R.id.item_title);
			holder.priceText = (TextView) rowView.findViewById(R.id.item_price);
			// this qualifier(holder.priceQualifier) will be blank always for other than weekly ad
			holder.priceQualifier = (TextView)rowView.findViewById(R.id.item_price_qualifier);
			holder.arrow = (ImageView) rowView.findViewById(R.id.arrow);				
			rowView.setTag(holder);
			
			String productName = null;
			String imageUrl    = null;	
			String price = null;			
			String sellChannel = null;
			double prodAverageRating = 0; 
			int totalRating = 0;	
			String tcin = null;
			String priceQualifer = null;
			System.out.println("yes here..");
			if(isCollectionBrowse){
				System.out.println("inside collection browse. ");
				ProductDetailsData itemData = productDetailsList.get(position);
				productName = itemData.getProductName();
				if (_isLargeScreen){
					imageUrl  	= itemData.getProductLargeImageURL();
				}
				else
				{
					imageUrl  	= itemData.getProductSmallImageURL();
				}
				sellChannel = itemData.getSellChannel();
				prodAverageRating = itemData.getProductAverageRating();
				totalRating  = itemData.getProductTotalRating();
				tcin    = itemData.getProductTCINid();
				price = itemData.getProductPrice();
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);				
			}
			else if (isItemsView){
				System.out.println("inside items view.");
				if(isWeeklyAd){
					System.out.println("inside weekly ad..");
					WeeklyAdItemsData itemData = weeklyadItemsList.get(position);
					productName = itemData.getProductName();
					imageUrl  	= itemData.getProductImageURL();
					price = itemData.getSalesPrice();
					tcin = itemData.getProductTCINid();
					priceQualifer = itemData.getpricequalifier();
				}
				else{			
					if(itemsList == null)
						return null;
					BrowseItemsData itemData = itemsList.get(position);
					productName = itemData.getProductName();
					if (_isLargeScreen){
						imageUrl  	= itemData.getProductMediumImageURL();
					}
					else
					{
						imageUrl  	= itemData.getProductSmallImageURL();
					}
					sellChannel = itemData.getSellChannel();		
					_productPrice = itemData.getProductPrice();
					price = _productPrice;
					prodAverageRating = itemData.getProductAverageRating();
					totalRating  = itemData.getProductTotalRating();
					tcin    = itemData.getProductTCINid();
				}
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
			}	
			
			// No image url: build one from the configured product image template.
			if((imageUrl == null || imageUrl.trim().equals("")) && ! isWeeklyAd && tcin != null)
			{
				imageUrl = (String) TargetUtils.getConfigurationValue("IMAGE_URL_MEVEREST_PRODUCT","");
				if(imageUrl != null && !imageUrl.equals("")){					 
					imageUrl  =  imageUrl.replace("{catalognumber}", tcin).replace("{size}",String.valueOf(_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS : SIZE_IMAGE_SMALL_SCREENS)); 
				}else{
					imageUrl = "";					 
				}
			}
			holder.icon.startAnimation(rotateLoader);
			if(imageUrl != null && !imageUrl.trim().equals("")){
				Bitmap imageCached = AsyncImageLoader.getInstance().getImageFromCache(imageUrl.trim());
				// A cached image is used only when the list is not scrolling; otherwise a
				// placeholder shows and the image is queued, or during a scroll the icon is tagged
				// for the idle pass in onScrollStateChanged.
				if(imageCached != null && !_scrollBusy){
					if((imageCached.getHeight() < 5 || imageCached.getWidth() < 5 )){					
						holder.icon.setImageBitmap(_noImageIcon);
					}
					else
					{
						holder.icon.setImageBitmap(imageCached);
					}
					holder.icon.clearAnimation();
					holder.icon.setTag(null);
				}
				else{
					holder.icon.setImageResource(R.drawable.locator_target_logo);
					if(_scrollBusy == false)
						AsyncImageLoader.getInstance().addToLoadQueue(imageUrl.trim(), imageRenderCallback, holder.icon);					
					else {
						holder.icon.setTag(this);
					}
				}
			} else {
				holder.icon.setImageBitmap(_noImageIcon);
				holder.icon.clearAnimation();
			}
			holder.productName.setText(productName);
			// Missing prices show "see store for price" for in-store-only items and nothing
			// otherwise; "too low to display" becomes "add to cart to see price".
			if(price == null || price.equals("") || price.equals("null")){
				if(sellChannel != null && sellChannel.equals("in stores only"))
				{
					holder.priceText.setText("see store for price");
				}else{
					holder.priceText.setVisibility(View.GONE);
				}
			}else {
				if(price.equalsIgnoreCase("too low to display")){
					holder.priceText.setText("add to cart to see price");
				}else{
					holder.priceText.setText(price);
				}
				
				
			}
			if(priceQualifer == null || priceQualifer.trim().equals("")){
				holder.priceQualifier.setVisibility(View.GONE);
			}
			else
			{	
				priceQualifer = priceQualifer.toLowerCase();
				holder.priceQualifier.setVisibility(View.VISIBLE);
				setEyebrowColor(priceQualifer, holder.priceQualifier);
				holder.priceQualifier.setText(priceQualifer);
				holder.priceQualifier.setTextSize(13);					
			}
			
			//Load values other than price qualifier.
			if(isWeeklyAd){										
				holder.channelStatusLayout.setVisibility(View.GONE);
				holder.reviewLayout.setVisibility(View.GONE);			
			}
			else
			{	
				if(isCollectionBrowse){
					//no sell channel text for the collection browse
					holder.statusText.setVisibility(View.GONE);				
				}
				else 
				{
					// Single-channel labels sit without left padding; other channels get 5 pixels.
					if(sellChannel != null && (sellChannel.equalsIgnoreCase("online only") || sellChannel.equalsIgnoreCase("in stores only")))
					{
						//Online only / in stores only text is shown without left padding.						
						holder.statusText.setPadding(0, 0, 0, 0);						
					}
					else
					{						
						holder.statusText.setPadding(5,0, 0, 0);
					}
					holder.statusText.setText(sellChannel);
				}
									
				
				// "online price" appears under a price unless the item is sold through only one
				// channel; collection rows never show it.
				if(price==null || price.equals("") || isCollectionBrowse)
				{
					holder.priceStatus.setVisibility(View.GONE);
				}
				else
				{
					holder.priceStatus.setVisibility(View.VISIBLE);
					holder.priceStatus.setText(sellChannel != null && (sellChannel.equals("online only") || sellChannel.equals("in stores only")) ? "" : "online price");
					if(holder.statusText.getText().toString().equalsIgnoreCase("ne")){
						holder.statusText.setVisibility(View.GONE);
					}
				}	
				System.out.println("prodAverageRating : "+prodAverageRating+" totalRating: "+totalRating);
				// Stars are drawn only for a positive rating; the review layout is hidden only
				// when both the rating and the count are zero.
				if (prodAverageRating > 0){
					String averageRating = String.valueOf(prodAverageRating);
					Bitmap [] stars = starRateTheItem(averageRating,false,false);
					holder.reviewLayout.setVisibility(View.VISIBLE);
					holder.star1.setImageBitmap(stars[0]);
					holder.star2.setImageBitmap(stars[1]);
					holder.star3.setImageBitmap(stars[2]);
					holder.star4.setImageBitmap(stars[3]);
					holder.star5.setImageBitmap(stars[4]);
				}
				if (totalRating > 0)					
				{
					String reviewCount = " ("+totalRating+")";
					holder.reviewText.setText(reviewCount);
				}
				if (prodAverageRating <=0 && totalRating ==0){
					holder.reviewLayout.setVisibility(View.GONE);
				}
			}
			return rowView; 
		}
		
		class ViewHolder {
			ImageView icon;
			TextView productName;
			TextView priceText;
			TextView priceQualifier;
			TextView statusText;
			TextView priceStatus;
			TextView reviewText;
			LinearLayout reviewLayout;
			LinearLayout channelStatusLayout;
			ImageView arrow;
			ImageView star1;
			ImageView star2;
			ImageView star3;
			ImageView star4;
			ImageView star5;
		}
	}

	/**
	 * Custom Adapter for displaying item images in a gallery.
	 * Handles browse items, weekly ad items and collection items;
	 * only the item image is shown.
	 **/
	public class GalleryAdapter extends BaseAdapter {
		/**
		 * Same data model and mode flags as BrowseItemsAdapter; only the image is shown, sized by
		 * GALLERY_LAYOUT_SIZE and GALLERY_IMAGE_SIZE.
		 */
		private Context _context;
		private ArrayList<BrowseItemsData> itemsList = null;
		private ArrayList<WeeklyAdItemsData> weeklyadItemsList = null;
		ArrayList<ProductDetailsData> productDetailsList = null;
		private int itemsCount = 0;
		private LayoutInflater lInflater;
		private AsyncImageLoader.ImageCallback _imageRenderCallback;
		private boolean isCollectionBrowse = false;
		private boolean isWeeklyAd = false;
		private boolean isItemsView = false;
		
		public GalleryAdapter(Context context,AsyncImageLoader.ImageCallback imageRenderCallback) {				
			_context = context;
			lInflater = LayoutInflater.from(context);
			this._imageRenderCallback = imageRenderCallback;
		}
		
		public void setItems(ArrayList<BrowseItemsData> items) {		
			itemsList = items;	
			isItemsView=true;
			notifyDataSetChanged();
		}
		
		public void setWeeklyAdItems(ArrayList<WeeklyAdItemsData> items) {		
			weeklyadItemsList = items;	
			isItemsView=true;
			isWeeklyAd = true;
			notifyDataSetChanged();
		}
		
		public void setCollectionItems(ArrayList<ProductDetailsData> items) {		
			productDetailsList = items;	
			isCollectionBrowse = true;
			notifyDataSetChanged();
		}
		
		public void addNextPageItems(ArrayList<BrowseItemsData> items) {
			itemsList.addAll(items);
			notifyDataSetChanged();
		}
		
		public void clearItemsList(){
			if(itemsList != null)
				itemsList.clear();
			notifyDataSetChanged();
		}
		
		public void clearWeeklyadItemsList(){
			if(weeklyadItemsList != null)
				weeklyadItemsList.clear();
			notifyDataSetChanged();
		}
		
		public void clearCollectionItemsList(){
			if(productDetailsList != null)
				productDetailsList.clear();
			notifyDataSetChanged();
		}
		
		public int getCount() {
			if(isCollectionBrowse){
				itemsCount = productDetailsList == null ? 0 : productDetailsList.size();
				System.out.println("GALLERY itemsCount in collection browse ; "+itemsCount);
			}
			else if (isWeeklyAd)
			{								
				itemsCount = weeklyadItemsList == null ? 0 : weeklyadItemsList.size();
				System.out.println("GALLERY itemsCount in isWeeklyAd ; "+itemsCount);
			}
			else if(isItemsView)
			{
				itemsCount = itemsList == null ? 0 : itemsList.size();
				System.out.println("GALLERY itemsCount in _itemsView ; "+itemsCount);
			}
			return itemsCount;
			
		}
	
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a cell of at least GALLERY_LAYOUT_SIZE and an image stretched to at most
		 * GALLERY_IMAGE_SIZE, with narrower side padding on large screens. Cached images show at
		 * once; others show a placeholder and are queued on the shared loader.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			GalleryHolder holder = new GalleryHolder();

			View rowView = lInflater.inflate(R.layout.layout_gallery_list_item, null);
			rowView.setMinimumHeight(GALLERY_LAYOUT_SIZE);
			rowView.setMinimumWidth(GALLERY_LAYOUT_SIZE);
			holder.icon =(ImageView)rowView.findViewById(R.id.gallery_item);
			holder.icon.setMaxHeight(GALLERY_IMAGE_SIZE);
			holder.icon.setMaxWidth(GALLERY_IMAGE_SIZE);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			if(_isLargeScreen)
				holder.icon.setPadding(30, 10, 30, 10);
			else
				holder.icon.setPadding(40, 10, 40, 10);
			
			String imageUrl    = null;	
			String tcin     = null;
			System.out.println("isCollectionBrowse ::: "+isCollectionBrowse);
			if(isCollectionBrowse){
				ProductDetailsData itemData = productDetailsList.get(position);
				System.out.println("loaded"+itemData );
				if (_isLargeScreen)
					imageUrl = itemData.getProductLargeImageURL();
				else
					imageUrl  = itemData.getProductSmallImageURL();
				tcin        =  itemData.getProductTCINid();						
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);					
			}
			else if (isItemsView){
				if(isWeeklyAd){
					try{
						WeeklyAdItemsData itemData = weeklyadItemsList.get(position);	
						imageUrl    =  itemData.getProductImageURL();
						System.out.println("weekly ad image url : "+imageUrl);
						tcin      	=  itemData.getProductTCINid();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				else{
					System.out.println("is it here ? ");
					try{
						BrowseItemsData itemData = itemsList.get(position);
						
						System.out.println("itemData  : "+itemData);
						if (_isLargeScreen){
							imageUrl  	= itemData.getProductMediumImageURL();
						}
						else
						{
							imageUrl  	= itemData.getProductSmallImageURL();
						}
						tcin    = itemData.getProductTCINid();
					}catch (Exception e) {
						e.printStackTrace();
					}									
				}
			
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
			}	
			String imageURLCrossDomain = imageUrl; 
			// Weekly ad URLs are resized only when the screen's _tcin is empty, and only when the
			// URL contains "li/" with a '.' somewhere after it; any other URL is used as it is. The
			// text between them is replaced by GALLERY_IMAGE_SIZE, so with a size of 200,
			// "x/li/abc.jpg" becomes "x/li/200.jpg".
			if ( imageUrl != null && isWeeklyAd && (_tcin == null || _tcin.trim().equals("")))
			{
				// replace the size segment after "li/" with the gallery image size
				int imageUrlIndex= imageUrl.indexOf("li/");
				int imageUrlIndex2= imageUrl.indexOf('.', imageUrlIndex + 3);
				if (imageUrlIndex != -1 && imageUrlIndex2 != -1) {
					String imageURLPart1 = imageUrl.substring(0, imageUrlIndex + 3);
					String imageURLPart2 = imageUrl.substring(imageUrlIndex2);
					imageURLCrossDomain = imageURLPart1 + GALLERY_IMAGE_SIZE + imageURLPart2;
				}
			}else if ((imageUrl == null || imageUrl.trim().equals("")) && tcin != null && !tcin.trim().equals("")){
				// No image url: build one from the configured product image template.
				String configImageUrl = (String) TargetUtils.getConfigurationValue("IMAGE_URL_MEVEREST_PRODUCT","");
				if(configImageUrl != null && !configImageUrl.equals(""))
					imageURLCrossDomain = configImageUrl.replace("{catalognumber}", tcin).replace("{size}",String.valueOf(GALLERY_IMAGE_SIZE));
			}
			// Cached images smaller than 5 pixels on a side show the no-image icon instead.
			if(imageURLCrossDomain != null &&  !imageURLCrossDomain.trim().equals("")){
				Bitmap imgFromLocalCache = AsyncImageLoader.getInstance().getImageFromCache(imageURLCrossDomain.trim());
				if(imgFromLocalCache  != null){								
					if((imgFromLocalCache.getHeight() < 5 || imgFromLocalCache.getWidth() < 5 )){					
						holder.icon.setImageBitmap(_noImageIcon);
					}
					else
					{
						holder.icon.setImageBitmap(imgFromLocalCache);
					}
				}
				else{
					System.out.println("setting default image as no image");
					holder.icon.setImageResource(R.drawable.locator_target_logo);
					AsyncImageLoader.getInstance().addToLoadQueue(imageURLCrossDomain.trim(), _imageRenderCallback, holder.icon);
				}
			}else
				holder.icon.setImageBitmap(_noImageIcon);
			return rowView; 
		}
		
		class GalleryHolder {
			ImageView icon;
		}
	}

}
