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
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A single activity that shows categories, item lists, product details and collections by swapping
 * views. Boolean flags such as _itemsView and _productsView record which screen is visible, and
 * the lifecycle and orientation handlers read them.
 */
public class TargetProducts extends CommonMenuAdapter implements
        View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
        AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

    private int _screenType;
    /**
     * These are static, so every instance shares the last measured size. getScreenSize refreshes
     * them on each configuration change.
     */
    private static int SCREEN_WIDTH;
    private static int SCREEN_HEIGHT;
    private boolean _isLargeScreen = false;

    private static final String THIS_CLASS = "TargetProducts";
    private static final int TOP_LEVEL_CATEGORY_COUNT = 11;
    private static final int ITEM_SEARCH_LOAD_OFFSET = 9;
    private static final int ITEM_LOAD_OFFSET = 15;
    private static final int ITEM_COUNT_PAGE = 25;
    /**
     * Index 0 holds January and index 11 holds December, so a zero-based month number maps
     * straight to its lowercase abbreviation.
     */
    private static String[] monthName = { "jan", "feb", "mar", "apr", "may",
            "jun", "jul", "aug", "sep", "oct", "nov", "dec" };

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
    private int GALLERY_IMAGE_SIZE;
    private int GALLERY_LAYOUT_SIZE;

    private static final int SIZE_IMAGE_LARGE_SCREENS = 160;
    private static final int SIZE_IMAGE_SMALL_SCREENS = 75;

    // swipe gesture thresholds
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    private static final int SIZE_HEIGHT_LOADINGPOPUP = 65;
    private PopupWindow _loadingPopup;

    // views
    private View _productsViewLayout = null;
    private View _productFeaturesLayout = null;
    private View _textMessageViewLayout = null;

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
    private EditText _contactNumberEt;
    private EditText _collectioncontactNumberEt;

    private Button _btnCollectionItems;

    private ImageButton _btnViewItems;
    private ImageButton _btncollectionViewItems;
    private ImageButton _btnViewGallery;

    private Button _searchProducts;

    private Button _sendCollectionTextMessageBtn;
    private Button _shareCollectionItemBtn;
    private Button _readcollectionReviewBtn;

    private RelativeLayout _shareEmailView;
    private TextView _shareEmailtv;
    private RelativeLayout _shareTextView;
    private TextView _shareTexttv;

    private Spinner _variation1Spinner;
    private Spinner _variation2Spinner;

    private LinearLayout _browseListView;
    private ScrollView _browseScrollView;

    private LinearLayout _collectiongalleryItemReviewLayout;
    private ImageView _collectiongalleryItemStar1;
    private ImageView _collectiongalleryItemStar2;
    private ImageView _collectiongalleryItemStar3;
    private ImageView _collectiongalleryItemStar4;
    private ImageView _collectiongalleryItemStar5;
    private Button _collectiongalleryLeftButton;
    private Button _collectiongalleryRightButton;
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

    private TextView visitTargetView;
    private GalleryAdapter _collectiongalleryAdapter;
    private GalleryAdapter _galleryAdapter;

    private ViewFlipper _collectionimageGalleryFlipper;
    private ViewFlipper _imageGalleryFlipper;


    // collection items
    private View _collectionitemsViewLayout = null;
    private ListView _collectionbrowseItemsListView = null;
    private View _collectionbrowseItemsGalleryView = null;
    private BrowseItemsAdapter _collectionitemsListAdapter;
    private int _collectionCurrentDisplayedIndex = 0;
    /**
     * The sort state starts at 1, the same value as SORT_RELEVANCE.
     */
    private int _sortState = 1;
    private boolean _isSortUpdate = false;


    // items

    private View _itemsViewLayout = null;
    private ListView _browseItemsListView = null;
    private View _browseItemsSortHeader = null;
    private View _browseItemsGalleryView = null;
    private BrowseItemsAdapter _itemsListAdapter;

    // ui components
    private Bitmap _redStar;
    private Bitmap _bigredStar;
    private Bitmap _halfRedStar;
    private Bitmap _bighalfRedStar;
    private Bitmap _halfRedReverseStar;
    private Bitmap _bighalfRedReverseStar;
    private Bitmap _whiteStar;
    private Bitmap _bigwhiteStar;
    private Bitmap _blankStar;
    private Bitmap _bigblankStar;
    private Bitmap _noImageIcon;
    private Bitmap _galleryImageLoaderIcon;

    private Bitmap _noProductImageIcon;

    private AsyncDataLoader _dataLoader = null;

    private ProgressDialog myProgressDialog = null;
    private boolean _isProductDetailRetrieval = false;
    private boolean _isFIATsAvailabilityRetrieval = false;;
    private String _minimumPrice;
    private String _maximumPrice;
    private int _availabilityLoadingCount;
    private String _onlineAvailability;

    private static final int COUNT_MAX_AVAILABILITY_RETRY = 5;

    private boolean _isMoreLevel = false;
    private boolean _categoriesView = false;
    private boolean _itemsView = false;
    private boolean _productsView = false;
    private boolean _textMessageView = false;
    private boolean _featuresView = false;
    private boolean _collectionfeaturesView = false;
    private boolean _scrollBusy = false;
    private boolean _isGalleryMode = false;
    private boolean _isCollectionGalleryMode = false;
    private boolean _isLandscapeMode = false;
    private boolean _listNextPageLoading = false;
    private boolean _backgroundLoading = false;

    // barcode
    private boolean _isUPC = false;
    private String _barcodeValue = "";
    private String _availabilityStoreLocation;
    private String _availabilityAisleLocation;

    // image url
    private String _url;
    private String _barcodeImageUrl;

    private boolean _isReadReview = false;

    private AlertDialog _shareDialog;

    private boolean _buyBtnEnabled;

    // menu select
    private boolean _isWeeklyAd = false;
    private boolean _isWeeklyAdSearch = false;
    private boolean _isBarcode = false;
    private boolean _isCampaign = false;
    private boolean _isAWSSearchService;
    private boolean _isFiats = false;

    private String[] _campaignNodeId;

    private String _handlerClass;
    private String _campaignTitle;
    private String _catalogNumber;

    private static final int CONTACT_PICKER_RESULT = 99;

    private static final int CAMPAIGN_TYPE_VIDEO = -1;
    private static final int CAMPAIGN_TYPE_EMBED_WEBPAGE = -2;
    private static final int CAMPAIGN_TYPE_APP = -3;
    private static final int CAMPAIGN_TYPE_ASIN_PRODUCT = -4;

    // flipper animations
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private Animation rotateLoader;

    // sort menu items
    private ToggleButton _btnSortRelevance;
    private ToggleButton _btnSortFeatured;
    private ToggleButton _btnSortPriceUp;
    private ToggleButton _btnSortPriceDown;
    private ToggleButton _btnSortTitle;

    /**
     * These values run from 1 to 5, in the same order as the five sort toggle buttons above.
     */
    private static final int SORT_RELEVANCE = 1;
    private static final int SORT_FEATURED = 2;
    private static final int SORT_PRICE_UP = 3;
    private static final int SORT_PRICE_DOWN = 4;
    private static final int SORT_TITLE = 5;

    private boolean _stopDataRetrieval = false;
    private boolean _stopAllProcessing = false;

    private String _searchKeyWord;
    private String _searchWeeklyadKeyWord;
    private String _zipCode;
    private String _dpci;
    private String _tcin;
    private String _asin;
    private String _fiatDPCI;
    private String _storeId = null;
    private String _storeName = null;
    private String _storeZipCode = null;
    private boolean _initialSearch = true;
    private int _categoriesLevel;
    private long _currentNodeId;
    private int _totalPageCount = 0;
    private int _totalItemsCount = 0;
    private int _currentPageNumber = 1;
    private int _currentSortIndex = 0;
    private int _currentImageIndx;
    private int _previousImageIndx;
    private int _totalImages;

    private int _currentCollectionItemIdx;
    private int _collectionItemsLength;
    private int _currentCollectionImageIndx;
    private int _totalCollectionImages;
    private int _previousCollectionImageIndx;
    private final long ID_CATEGORY_NODE = 5L;
    private final String[] _searchSortIds = new String[] { "awsdefaultsort",
            "pmrank", "-product_site_launch_date", "price", "-price",
            "titlerank", "-titlerank" };

    private final String[] _sortIds = new String[] { "pmrank", "salesrank",
            "price", "-price" };

    private final String[] _sortIdsWeeklyAd = new String[] { "6", "9", "1" };

    // data
    private ArrayList<BrowseCategoriesData> _browseCategoriesList = null;
    private ArrayList<BrowseItemsData> _browseItemsList = null;
    ArrayList<ProductDetailsData> _productDetailsList = null;
    private ProductDetailsData _parentProductDetail = null;
    private ArrayList<VariationItemsData> _variationItemsList = null;
    /**
     * LinkedHashMap keeps insertion order, so variation options come back in the order they were
     * added rather than in hash order.
     */
    private LinkedHashMap<String, LinkedHashMap<String, String>> _sortedVariationMap = null;
    private ArrayList<WeeklyAdCategoryData> _weeklyadCategoriesList = null;
    private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList = null;
    /**
     * Unlike the other data lists, this one starts empty instead of null, so it can be appended to
     * without a null check.
     */
    private ArrayList<String> _browseLevels = new ArrayList<>();
    private ArrayList<String> _titleNamesList;
    private String _productName;
    private String _collectionproductName;
    private String _collectiontcin;
    private String _collectionasin;
    private String _listingid;
    private String _productPrice = null;
    private String _collectionproductPrice = null;
    private String _currentCategoryName;
    private String _finalPrice = null;
    private String _lowPrice = null;
    private String _highPrice = null;
    private String _salePrice = null;
    private String _priceQualifier = null;
    ArrayList<String> _productImages;

    // features
    ArrayList<String> _productfeaturesList = null;
    private String _productdesc = null;
    private String _spinner1Title = null;
    private String _spinner2Title = null;

    // collection items
    private ArrayList<CollectionItemsData> _collectionItemsList = null;
    private boolean _isCollectionDetail = false;
    private boolean _isCollectionBrowse = false;
    private static final int MAX_COLLECTION_ITEMS = 10;
    ArrayList<String> _collectionproductImages;
    private String _collectionParentName;


    private String _collectiondesc = null;

    ArrayList<String> _collecitonfeaturesList = null;

    // header
    private View _mainHeader;
    private LinearLayout _searchHeader;
    private View _tabbedHeader;

    /**
     * This is a boxed Boolean, so reading it in an if statement unboxes it; it must never be set
     * to null, or the read throws NullPointerException.
     */
    private Boolean showSearchHeader = true;

    private int _loadOffset = 0;

    // qr code
    private boolean _isQRCodeCategories = false;
    private boolean _isQRCodeProducts = false;
    private boolean _isQRCodeWeeklyad = false;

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
        // Replacing the stored intent makes later getIntent calls return the new launch rather
        // than the one that first created the activity.
        setIntent(intent);
        // State from the previous launch is cleared before the new intent is handled, so flags and
        // lists from the old screen do not carry over.
        reset();
        handleIntent(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // On pause the search header is hidden for the product, text message, features and
        // collection detail screens. It is not shown again here.
        if (_productsView || _textMessageView || _featuresView || _isCollectionDetail) {
            _searchHeader.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The store id is captured before getSetStoreInfo refreshes _storeId, so the two values
        // can be compared to see whether the store changed while the activity was stopped.
        String storeid = _storeId;
        System.out.println("storeid : "+ storeid);
        getSetStoreInfo();
        System.out.println("store info got..");
        System.out.println("products fview : "+_productsView+" itemsview : "+_itemsView);
        if (_productsView && (_productDetailsList != null)) {
            // Availability is reloaded only when the store id changed to a different value, or
            // went from null to a non-empty value. A change from null to an empty string does not
            // trigger a reload.
            if (((storeid != null) && (!storeid.equals(_storeId)))
                    || ((storeid == null) && (_storeId != null)&&(!_storeId.equals("")))) {
                // The location texts are set before the lookup starts, so the screen shows the
                // checking message until the new store's result replaces it.
                _availabilityStoreLocation = "";
                _availabilityAisleLocation = "checking availability";
                String dpci = _parentProductDetail.getDPCI();
                // A null DPCI or the value "000-00-0000" skips the availability lookup, and the
                // location fields keep the texts set above.
                if (dpci != null && !dpci.equals("000-00-0000")) {
                    // The loading counter is zeroed before each fresh availability lookup started
                    // here.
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
        super.onDestroy();
        // The flag is raised before the popup and caches are torn down, so any processing that
        // checks it stops once the activity is gone.
        _stopAllProcessing = true;
        if (_loadingPopup != null && _loadingPopup.isShowing()) {
            _loadingPopup.dismiss();
        }
        // In barcode mode the shared image cache is left intact; otherwise all cached images are
        // dropped.
        if (!_isBarcode) {
            AsyncImageLoader.getInstance().clearAll();
        }
        // The gallery is cleared only when neither the FIATs nor the barcode flow is active.
        if (!_isFiats && !_isBarcode) {
            clearGallery(false);
            _isFiats = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen dimensions are measured again before the layouts are switched, because width and
        // height swap with orientation.
        getScreenSize();
        handleOrientationLayouts(newConfig.orientation);
    }

    /**
     * Sets header, toggle and list-or-gallery visibility for the given orientation, based on
     * whether the items view or collection browse is showing.
     */
    private void handleOrientationLayouts(int orientation) {
        // Orientations other than portrait and landscape fall through with no change to layouts or
        // flags.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                _isLandscapeMode = false;
                System.out.println("_itemsView : "+_itemsView+" _isCollectionBrowse: "+_isCollectionBrowse);
                // Collection browse is checked before the items view, so when both flags are set
                // the collection layout rules apply.
                if (_isCollectionBrowse) {
                    _btnViewGallery.setVisibility(View.GONE);
                    _mainHeader.setVisibility(View.VISIBLE);
                    // In collection browse the search header is always hidden in portrait,
                    // whatever showSearchHeader holds.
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
                    // Leaving landscape forces list mode, because the gallery toggle is hidden in
                    // portrait and the user could not switch back.
                    if (_isGalleryMode) {
                        _isGalleryMode = false;
                        _browseItemsListView.setVisibility(View.VISIBLE);
                        _browseItemsGalleryView.setVisibility(View.GONE);
                        _tabbedHeader.setVisibility(View.VISIBLE);
                        // The search header comes back only when gallery mode is being left and
                        // showSearchHeader allows it. If the list was already showing, the
                        // header's visibility is left as it was.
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
                    // Each browse type keeps its own gallery flag, so the flag that is checked
                    // depends on which browse is active.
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
                // The loading popup is dismissed only on a switch to landscape. A switch to
                // portrait leaves it showing.
                if (_loadingPopup != null && _loadingPopup.isShowing()) {
                    _loadingPopup.dismiss();
                }
                break;
        }
    }



}
