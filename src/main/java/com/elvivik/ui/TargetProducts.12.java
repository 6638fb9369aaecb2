package com.elvivik.ui;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Browse screen that stacks category, item, product, feature and collection views in a ViewFlipper
 * and walks back through them with the back key. It also loads list pages and row images lazily.
 */
public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener{


	private String _asin;
	private String _catalogNumber;
	private String _tcin;
	private ArrayList<String> _titleNamesList;

	private Animation slideRightIn;
	private Animation slideRightOut;
	private ViewFlipper _productsFlipper;

	private View _mainHeader;
	private View _tabbedHeader;
	private LinearLayout _searchHeader;
	private PopupWindow _loadingPopup;


	private Button  _collectionfullItemInfoBtn;
	private Button _fullItemInfoBtn;

	private Gallery _galleryView;
	private LinearLayout _galleryPaginatorView;
	private ListView _browseItemsListView;
	private View _browseItemsGalleryView;
	private Spinner _variation1Spinner;
	private Spinner _variation2Spinner;
	private Button _buyBtn;
	private Button _shareBtn;
	private Button _shareCollectionItemBtn;
	private ToggleButton _btnSortFeatured;
	private ImageButton _btnViewGallery;
	private String _spinner1Title;
	private String _spinner2Title;

	private Gallery _collectiongalleryView;
	private LinearLayout _collectiongalleryPaginatorView;
	private ListView _collectionbrowseItemsListView;
	private View _collectionbrowseItemsGalleryView;

	private int _currentDisplayedIndex = 0;

	private int _collectionCurrentDisplayedIndex;
	
	private Bitmap _noImageIcon;
	private Bitmap _noProductImageIcon;
	
	private boolean _isLargeScreen;
	private boolean _isGalleryMode;
	private boolean _isCollectionGalleryMode;
	private boolean _isLandscapeMode;

	private boolean _isAWSSearchService;
	private boolean _isBarcode;

	private boolean _isFiats;
	private boolean _isWeeklyAd;
	private boolean _isWeeklyAdSearch;

	private int _loadOffset;
	private boolean _backgroundLoading;

	//Lazy loading related vars.
	private boolean _scrollBusy;
	private boolean _listNextPageLoading;
	private boolean _isMoreLevel;

	private boolean _isCollectionBrowse;


	private boolean _itemsView;
	private boolean _productsView;
	private boolean _featuresView;
	private boolean _collectionfeaturesView;
	private boolean _categoriesView;

	private boolean _textMessageView;

	private int _categoriesLevel;
	private int _totalPageCount;
	private int _totalItemsCount;
	private int _currentPageNumber;
	private int _currentSortIndex;
	private ArrayList<BrowseItemsData> _browseItemsList;
	ArrayList<ProductDetailsData> _productDetailsList;
	private ArrayList<VariationItemsData> _variationItemsList;
	private LinkedHashMap<String, LinkedHashMap<String, String> > _sortedVariationMap;
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;
	private boolean _isCollectionDetail;
	private ArrayList<CollectionItemsData> _collectionItemsList;

	private boolean _stopAllProcessing;

	private ArrayList<String> _browseLevels;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// Every key branch requires repeat count 0, so a held key acts only once.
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

				// These states are the bottom of this screen, and a flipper with at most one child
				// has nothing to step back to, so the default back handling runs.
				System.out.println("super return..");
				retVal = super.onKeyDown(keyCode, event);

			} else if ((_categoriesLevel > 0) || (_itemsView && !_isAWSSearchService) || _productsView || _textMessageView || _featuresView || _collectionfeaturesView || _isCollectionBrowse|| _isCollectionDetail) {

				// Before flipping back, the list and gallery of the view being returned to are
				// made visible again.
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
				// The check keeps the flipper from ever losing its last child.
				if(_productsFlipper.getChildCount() > 1){
					_productsFlipper
					.removeViewAt(_productsFlipper.getChildCount() - 1);
				}
				if (_titleNamesList.size() > 0) {
					_titleNamesList.remove(_titleNamesList.size() - 1);
				}

				// header_title is cleared before the previous title, if one is left, is set.
				header_title = null;
				if (_titleNamesList.size() > 0) {
					setupHeader(_titleNamesList
							.get(_titleNamesList.size() - 1));
				}

				// Each back press moves one state up: features to product, collection features to
				// collection detail, text message to product (or stays in collection detail),
				// collection detail to collection browse, collection browse to products, products
				// to items, items to categories.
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
					// The loader's fallback image follows the view: list views use _noImageIcon,
					// while the products view uses _noProductImageIcon.
					AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
					// In landscape the main header stays hidden. Gallery mode also hides the
					// search and tabbed headers, while list mode shows the gallery toggle.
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
						// In portrait, gallery mode is dropped on the way back, returning to the
						// list with the tabbed header.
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
					// Leaving products drops the detail and collection lists.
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
					// A loading popup left open for the item list is closed when returning to
					// categories.
					if( _loadingPopup!=null && _loadingPopup.isShowing()){
						_loadingPopup.dismiss();
					}
					// Leaving items steps one category level up. The browse path loses its last
					// entry only while it has one.
					if (_categoriesLevel > 0) {
						_categoriesLevel--;
						if (_browseLevels.size() > 0) {
							_browseLevels.remove(_browseLevels.size() - 1);
						}
					}

					// The sort choice resets to the first option whenever the item list is left.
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Once _stopAllProcessing is set, scroll events are ignored.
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
					// With _loadOffset 20, first visible item 5 and 25 items in total, 20 + 5 >=
					// 25 and the next page is requested. The _listNextPageLoading check skips the
					// request while that flag is set.
					if ((_loadOffset + firstVisibleItem) >= totalItemCount) {
						Log.d("TargetProducts", "Loading page : " + _currentPageNumber);
						loadNextPage();
					}
				}
			}
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(!_stopAllProcessing){
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Images are fetched only once scrolling stops. Fling and touch scroll just mark
				// the list busy.
				_scrollBusy = false;
				int firstItem = view.getFirstVisiblePosition();
				int numberOfItems = view.getChildCount();
				// Child 0 is skipped outside collection browse, which matches the one-row offset
				// applied to idxCalc below.
				int i = 1;
				if(_isCollectionBrowse){
					i = 0;
				}
				for (; i < numberOfItems; i++) {
					LinearLayout ll = null;

					ll = (LinearLayout) view.getChildAt(i);

					ImageView iv = (ImageView) ll.findViewById(R.id.icon);

					// Outside collection browse, list position 0 is not a data row, so child i
					// maps to data index firstItem + i - 1. With firstItem 3 and i 2 this reads
					// entry 4. Collection rows map one to one.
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
						collectionItemData.getProductASINid();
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
							// Only views that still carry a tag are filled. The tag is cleared
							// afterwards, so a row loads once until its tag is set again.
							if (iv.getTag() != null) {
								
								// Load the images for only
								// visible view
								if (((imageUrl == null || imageUrl.trim()
										.equals("")) && !_isWeeklyAd)) {
									// When there is no image URL (weekly ads excepted), the
									// configured template is filled in. "{productId}" becomes the
									// TCIN and "{size}" becomes "160" on large screens or "75"
									// otherwise. An empty template leaves no URL, and the no-image
									// icon is shown.
									imageUrl = (String) TargetUtils
											.getConfigurationValue(
													"IMAGE_URL_PRODUCT", "");
									if (imageUrl != null && !imageUrl.equals("")) {
										imageUrl = imageUrl.replace(
												"{productId}", tcinStr)
												.replace(
														"{size}",
														Integer
														.valueOf((_isLargeScreen ? 160
																: 75)).toString());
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
										iv.setMaxHeight(_isLargeScreen ? 160 : 75);
										iv.setMaxWidth(_isLargeScreen ? 160 : 75);
										
										// Cached bitmaps under 5 pixels in either dimension are
										// shown as the no-image icon instead.
										if(imageCached.getHeight() < 5 || imageCached.getWidth() < 5){
											iv.setImageBitmap(_noImageIcon);
										}else{
											iv.setImageBitmap(imageCached);
										}

										iv.clearAnimation();
									} else {
										// The logo stays as a placeholder until the queued load
										// reports back through onImageReceived.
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

	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		// The displayer works on views, so it is run on the UI thread.
		runOnUiThread(displayer);

	}

	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position,
			long row) {

		if (adapter == _browseItemsListView) {
			// At row 0, descendants may take focus and the sort button receives it. On other rows
			// the list takes focus ahead of its children.
			if (position == 0) {
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				_btnSortFeatured.requestFocus();
			} else if (!_browseItemsListView.isFocused()) {
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				_browseItemsListView.requestFocus();
			}
		} else if (adapter == _variation1Spinner) {

			String key1 = (String) _variation1Spinner.getSelectedItem();

			if (_variation2Spinner != null && _variation2Spinner.getVisibility() == View.VISIBLE) {

				// The second spinner is rebuilt on every first-spinner selection from the keys of
				// the inner map for the chosen value, in insertion order.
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


				// While the first spinner shows its title entry, the second stays disabled.
				if (key1.equalsIgnoreCase(_spinner1Title)) {
					_variation2Spinner.setEnabled(false);
				} else {
					_variation2Spinner.setEnabled(true);
				}

			}else{
				// With no second spinner, buying and sharing depend only on the first spinner
				// leaving its title entry. Collection details use their own share button.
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

			// Position 0 of the first spinner maps to no variation. Position n reads
			// _variationItemsList entry n - 1, so position 3 reads index 2.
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
					// An empty or null value keeps the catalog number chosen through the first
					// spinner.
					if(value!=null && !value.equals("")){
					_catalogNumber = value;
					}
				}
			}

			// Buying and sharing need a real choice in both spinners. Either title entry disables
			// them.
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

			int currentindex = position;
			
			// Start loading the next page before the gallery reaches the end.
			if(!_isCollectionBrowse){
				if (!_backgroundLoading) {
					if (_currentPageNumber < _totalPageCount) {
						// With 40 items loaded, selecting position 25 gives 25 + 15 >= 40, which
						// starts the load. _backgroundLoading is set first so that later
						// selections make no second request while it stays set.
						if ((currentindex + 15) >= _browseItemsList.size()) {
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
	

}
