package com.elvivik.ui;
import android.content.res.Configuration;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;

/*
 * This class is to display products. Categories and items
 * based on users search and browse
 */

public class TargetProducts extends CommonMenuAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
		AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
			
	
	/*
	 * responsible for items view layout visibility 
	 */
	private boolean _itemsView;
	private ViewFlipper _productsFlipper;
	private View _itemsViewLayout;	
	private ListView _browseItemsListView;
	private View _browseItemsSortHeader;

	private View _collectionitemsViewLayout;
	private ListView _collectionbrowseItemsListView;
	private View _collectionbrowseItemsGalleryView;
	
	private boolean _productsView;

	/*
	 * responsible for categories list
	 */
	private boolean _categoriesView;
	
		/*
	 * responsible for items in the browse items list view layout
	 */
	private BrowseItemsAdapter _itemsListAdapter;
	
	private BrowseItemsAdapter _collectionitemsListAdapter;
	
	/*
	 * responsible for header views to display product sort options
	 */
	private ToggleButton _btnSortRelevance;
	private ToggleButton _btnSortFeatured;
	private ToggleButton _btnSortPriceDown;
	private ToggleButton _btnSortPriceUp;
	private ToggleButton _btnSortTitle;
	
	private Button _btnCollectionItems;
	
	private LinearLayout _searchHeader;
	
	/*
	 * responsible for gallery view layout with all its views
	 */
	private View _browseItemsGalleryView;
	private ImageButton _btnViewItems;
	private Gallery _galleryView;
	private GalleryAdapter _galleryAdapter;
	
	private ImageButton _btncollectionViewItems;		
	private Gallery _collectiongalleryView;
	private GalleryAdapter _collectiongalleryAdapter;
	
	/*
	 * responsible for gallery item views layout
	 */
	private TextView _galleryProductTitle;
	private TextView _galleryReviewCountText;
	private TextView _galleryAvailabilityText;
	private TextView _galleryPriceQualifier;
	private TextView _galleryProductPrice;
	private LinearLayout _galleryItemReviewLayout;
	private ImageView _galleryItemStar1;
	private ImageView _galleryItemStar2;
	private ImageView _galleryItemStar3;
	private ImageView _galleryItemStar4;
	private ImageView _galleryItemStar5;

	private TextView _collectiongalleryProductTitle;
	private TextView _collectiongalleryReviewCountText;
	private TextView _collectiongalleryAvailabilityText;
	private TextView _collectiongalleryPriceQualifier;
	private TextView _collectiongalleryProductPrice;
	private LinearLayout _collectiongalleryItemReviewLayout;
	private ImageView _collectiongalleryItemStar1;
	private ImageView _collectiongalleryItemStar2;
	private ImageView _collectiongalleryItemStar3;
	private ImageView _collectiongalleryItemStar4;
	private ImageView _collectiongalleryItemStar5;
	/*
	 * responsible for gallery item views layout left and right navigation
	 */
	private Button _galleryLeftButton;
	private Button _galleryRightButton;
	
	private Button _collectiongalleryLeftButton;
	private Button _collectiongalleryRightButton;
	/*
	 * responsible to indicate whether app is currently in landscape mode
	 */
	private boolean _isLandscapeMode;
	
	/*
	 * responsible to indicate whether or not to stop api calls 
	 * to retrieve more data on scrolling
	 */
	private boolean _stopDataRetrieval;
	
	/*
	 * responsible to indicate no of total items to be shown
	 */
	private int _totalItemsCount;
	
	/*
	 * responsible to indicate no of page currently being 
	 * displayed in the list view layout
	 */
	private int _currentPageNumber;
	
	/*
	 * responsible for slide animations
	 */
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	
	/*
	 * responsible to hold browse item objects 
	 */
	private ArrayList<BrowseItemsData> _browseItemsList;
	ArrayList<ProductDetailsData> _productDetailsList;
	/*
	 * responsible to hold weekly ad categories  objects 
	 */
	private ArrayList<WeeklyAdCategoryData> _weeklyadCategoriesList;
	
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;
	
	/*
	 * responsible for browse list view layout
	 */
		
	private LinearLayout _browseListView;

	/*
	 * responsible to indicate whether the user is doing a weekly ad search or not
	 */
	private boolean _isWeeklyAdSearch;
	
	/*
	 * responsible for maintaining title for each screen to show up on previous page action
	 */
	private ArrayList<String> _titleNamesList;
	
	/*
	 * holds tmp category name reference for each category nwhose name is used for header title
	 */
	private String _currentCategoryName;
		
	private String _collectionParentName;
	/*
	 * holds tmp nodeId reference for each category
	 * whose node id is used for sub category requests
	 */
	private long _currentNodeId;
	
	/*
	 * hold categories level of data being displayed
	 */
	private int _categoriesLevel;
	
	/*
	 * holds info if the category is weekly ad category or not
	 */
	private boolean _isWeeklyAd;

	/*
	 * responsible to indicate that sort event is being requested 
	 */
	private boolean _isSortUpdate;
	
	/*
	 * responsible for manage the sort state
	 */
	private int _sortState;
	
	/*
	 * responsible for load offset
	 */
	private int _loadOffset;
	
	/*
	 * holds info if the browse items request is for search service or not
	 */
	private boolean _isAWSSearchService;

	private boolean _isCollectionBrowse;
	
	/**
	 * Builds the collection layout once and reuses it after that. It rebinds both views to the
	 * product details list, then pushes the screen onto the flipper.
	 */
	private void showCollectionItemsList() {
		
		// Marks collection browsing and leaves the products view flag off while this screen is
		// shown.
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
			// With this off, the Gallery reports a selection only when a fling settles, not for
			// every item passed during it.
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
			    
			    
			    // Checked only when the layout is first built. A reused layout keeps the
			    // visibility chosen then, and the buttons stay visible when the list is null.
			    if(_productDetailsList != null && _productDetailsList.size() <= 1) {
			    	 _collectiongalleryLeftButton.setVisibility(View.GONE);
				     _collectiongalleryRightButton.setVisibility(View.GONE);
			    }
		    System.out.println("visibleing done. ");
		} else {
			
			// A view can have only one parent, so the reused layout is detached before the addView
			// at the end; adding it again while it is still attached would throw.
			Log.d("TargetProducts", "Remove collection items view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_collectionitemsViewLayout);
		}
		
		// The orientation layout is applied before the adapters are attached, for both new and
		// reused layouts.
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
		// Names longer than 30 characters are cut to 30 and followed by "... ", then the count is
		// appended. For example, a 42-character name with 7 products becomes its first 30
		// characters plus "...  (7)".
		String title = (_collectionParentName != null && _collectionParentName.length() > 30) ? _collectionParentName.substring(0, 30) + "... " : _collectionParentName;
		// The product details list must be non-null here, as must the adapters above that receive
		// it.
		title += " (" + _productDetailsList.size() +  ")";
		System.out.println("title ::  " + title);
		setupHeader(title);				
		
		// Each pushed screen records its title, so a previous-page action can restore it.
		_titleNamesList.add(title);

		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		
		_productsFlipper.addView(_collectionitemsViewLayout);
		// The layout was just added as the last child, so showNext brings it in with the
		// slide-left animations.
		_productsFlipper.showNext();	
		
	}
	
	/*
	 * responsible to show categories list
	 */
	private void showWeeklyAdCategoriesList() {
		
		System.out.println("_categoriesLevel :: " + _categoriesLevel);
		
		// Rows are rebuilt from scratch, so calling this again does not duplicate categories.
		_browseListView.removeAllViews();
		
		_searchHeader.setVisibility(View.VISIBLE);
		
		_categoriesView = true;
		
		String validityString = getWeeklyAdValidityDate();
				
		TextView validityView = (TextView) findViewById(R.id.weeklyad_validity);
		validityView.setVisibility(View.VISIBLE);
		validityView.setText(Html.fromHtml(validityString));
		
		for (final WeeklyAdCategoryData categoryData : _weeklyadCategoriesList) {
			
			// Name and node id are copied into final locals, so each row's listeners keep their
			// own category.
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
			
			// The inner layout gets the same handler as the row, so a tap on either one opens that
			// category's items.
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
		// Animations are set before jumping back, so the return to the categories screen uses the
		// same slide.
		_productsFlipper.setDisplayedChild(0);
		
		// Drops every screen after the categories one, so a later addView plus showNext always
		// lands on a fresh second child. With only one child this removes nothing.
		_productsFlipper.removeViews(1, _productsFlipper.getChildCount()-1);
		
		// Only the featured button may be absent here, so only it is null-checked.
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
		    
		    // INVISIBLE rather than GONE keeps the buttons' space, so the gallery row does not
		    // shift. Like the collection case, this is decided only at construction.
		    if(_totalItemsCount <= 1) {
		    	_galleryLeftButton.setVisibility(View.INVISIBLE);
		    	_galleryRightButton.setVisibility(View.INVISIBLE);
		    }
			
		} else if (_currentPageNumber <= 1 && !_isSortUpdate) {
			Log.d("TargetProducts", "Remove items view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_itemsViewLayout);
		}
		// decide the layout shown to user based on current orientation
		handleOrientationLayouts(_isLandscapeMode ? Configuration.ORIENTATION_LANDSCAPE
				: Configuration.ORIENTATION_PORTRAIT);

		System.out.println("_currentPageNumber : " + _currentPageNumber);

		// Older Android versions reject addHeaderView once an adapter is set, so the adapter is
		// cleared first. The header count keeps this to a single sort header, however often the
		// screen is rebuilt.
		if (_browseItemsListView.getHeaderViewsCount() == 0) {
			System.out.println("adding.. ");
			_browseItemsListView.setAdapter(null);
			_browseItemsListView.addHeaderView(_browseItemsSortHeader, null,
					true);
			   
						
			// The sort buttons live inside the sort header. ListView also searches its header
			// views, so they are found through the items layout once the header is attached. They
			// are looked up and wired only once.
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
			
			// Weekly ad listings default to title sort and hide relevance and featured. Every
			// other listing defaults to relevance.
			if(_isWeeklyAd || _isWeeklyAdSearch) {
				_btnSortTitle.setVisibility(View.VISIBLE);
				_btnSortRelevance.setVisibility(View.GONE);
				_btnSortFeatured.setVisibility(View.GONE);
				_btnSortTitle.setChecked(true);
				// sort by title
				_sortState = 5;
				setupHeader(_currentCategoryName);
				_titleNamesList.add(_currentCategoryName);
			} else {
				_btnSortTitle.setVisibility(View.GONE);
				_btnSortRelevance.setVisibility(View.VISIBLE);
				_btnSortFeatured.setVisibility(View.VISIBLE);
				_btnSortRelevance.setChecked(true);
				// sort by relevance
				_sortState = 1;
				_btnSortFeatured.setChecked(false);
			
				String title = null;		
			
				// Search results show only a count, with the singular for exactly one: 1 gives "1
				// Result", 12 gives "12 Results". Category browsing shows "Name (12)".
				if(_isAWSSearchService || _isWeeklyAdSearch)		
					title = _totalItemsCount +  ((_totalItemsCount == 1) ? " Result" : " Results");
				else
					title = _currentCategoryName + " (" + _totalItemsCount +  ")"; 
			
				System.out.println("title ; " + title);
				// The header is shown in lower case, while the title list keeps the original case.
				setupHeader(title.toLowerCase());
			
				_titleNamesList.add(title);
			}
						
			// Price down starts visible and price up hidden; only one of the pair is shown at a
			// time.
			_btnSortPriceDown.setChecked(false);
			_btnSortPriceDown.setVisibility(View.VISIBLE);
						
			_btnSortPriceUp.setChecked(false);
			_btnSortPriceUp.setVisibility(View.GONE);			
			
			System.out.println("sort buttons update done . ");
						
			_productsFlipper.setInAnimation(slideLeftIn);
			_productsFlipper.setOutAnimation(slideLeftOut);
			// The flipper is trimmed back to the categories screen elsewhere. On the first page
			// this pushes the items screen and slides to it.
			_productsFlipper.addView(_itemsViewLayout);
			_productsFlipper.showNext();
						
			// Fresh adapters are created for each new listing, so no rows from an earlier listing
			// survive.
			_itemsListAdapter = new BrowseItemsAdapter(
					getApplicationContext(), this);
			_galleryAdapter = new GalleryAdapter(getApplicationContext(), this);	
			
			// Weekly ad categories feed both views from the weekly ad list; everything else uses
			// the browse list.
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

			// Adapters are refilled and notified on the UI thread, as list adapters must be
			// changed there. This holds even when this method is reached from a loader callback;
			// if already on that thread, the runnable runs immediately.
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
		
		// Browse analytics are sent only for plain category browsing, never for weekly ads or
		// searches.
		if(!_isWeeklyAd && !_isAWSSearchService && !_isWeeklyAdSearch)
			submitBrowseListAnalytics(true);
		
		button_nav_products.requestFocus();
		button_nav_products.requestFocusFromTouch();	
		
		// Set only on paths that reach the end. The early return above leaves the previous value
		// in place.
		_loadOffset = (_isAWSSearchService) ? 9 : 15;		
	}

}
