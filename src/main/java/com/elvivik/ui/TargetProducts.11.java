package com.elvivik.ui;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.FIATsAvailabilityData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.handler.BrowseCategoriesHandler;
import com.elvivik.handler.BrowseItemsHandler;
import com.elvivik.handler.FIATsAvailabilityHandler;
import com.elvivik.handler.ProductDetailHandler;
import com.elvivik.handler.TextDetailsResponseHandler;
import com.elvivik.handler.WeeklyAdCategoryHandler;
import com.elvivik.handler.WeeklyAdItemsHandler;
import com.elvivik.handler.WeeklyAdItemsSearchHandler;
import com.elvivik.handler.WeeklyAdProductDetailHandler;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;

public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback,
AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	private Button _searchProducts;
	private Button _btnCollectionItems;
	private EditText _contactNumberEt;
	private String _searchKeyWord;
	private String _searchWeeklyadKeyWord;
	private BrowseItemsAdapter _itemsListAdapter;
	private GalleryAdapter _galleryAdapter;
	private String _asin;
	private String _tcin;
	private String _dpci;
    private String _listingid;
	private EditText _collectioncontactNumberEt;
	private String _collectionasin;
	private String _collectiontcin;
	private String _fiatDPCI;

	private int _currentDisplayedIndex = 0;
	private int _collectionCurrentDisplayedIndex = 0;

	private ProgressDialog myProgressDialog;
	private boolean _isProductDetailRetrieval;
	private boolean _isFIATsAvailabilityRetrieval;
	private boolean _itemsView;
	private boolean _productsView;
	private boolean _isGalleryMode;
	private boolean _isCollectionGalleryMode;
	private boolean _isLandscapeMode;
	private boolean _listNextPageLoading;
	private boolean _backgroundLoading;
	private boolean _isBarcode;
	private boolean _stopDataRetrieval;
	private boolean _initialSearch;

	private int _totalPageCount;
	private int _totalItemsCount;
	private int _currentPageNumber;
	private int _availabilityLoadingCount;

	private PopupWindow _loadingPopup;

	private ArrayList<BrowseCategoriesData> _browseCategoriesList;
	private ArrayList<BrowseItemsData> _browseItemsList;
	ArrayList<ProductDetailsData> _productDetailsList;
	private ProductDetailsData _parentProductDetail;

	// Collection items
	private ArrayList<CollectionItemsData> _collectionItemsList;
	private int _collectionItemsLength;
	private int _currentCollectionItemIdx;

	private ArrayList<WeeklyAdCategoryData> _weeklyadCategoriesList;
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;

	private String _storeId;
	private String _availabilityStoreLocation;
	private String _availabilityAisleLocation;

	private String _collectionproductPrice;
	private String _finalPrice ;
	private String _lowPrice ;
	private String _highPrice ;
	private String _salePrice ;
	private String _priceQualifier;

	private int _categoriesLevel;
	private long _currentNodeId;
	private String _currentCategoryName;
	
	private boolean _isWeeklyAd;
	private boolean _isCollectionDetail;
	private boolean _isCollectionBrowse;
	
	private boolean _isAWSSearchService;
	


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		System.out.println("ON ITEM CLICK***************");

		// the plain list view has a header row at position 0
		int listPosition = position;
		// Collection browse and both gallery modes have no header row, so only the plain list
		// shifts the position by one.
		if(!_isCollectionBrowse && !_isGalleryMode && !_isCollectionGalleryMode){
			listPosition = position - 1;
		}
		System.out.println("listPosition onitemclick : "+listPosition);
		if(_isWeeklyAd){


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
			// A blank or missing TCIN falls back to the weekly-ad detail request.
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
			// Leaving collection-browse mode routes the next click and product-detail result down
			// the regular paths. The availability check in onDataReceived accepts results while
			// _isCollectionDetail is set.
			_isCollectionBrowse = false;
			_isCollectionDetail = true;

			_collectionCurrentDisplayedIndex = listPosition;
			_dpci = itemData.getDPCI();
			String sellChannel = itemData.getSellChannel();
			showProductDetail(itemData);
			// Availability is fetched only when a store is set, the item is not "online only", and
			// the DPCI is present and not "000-00-0000".
			if(_storeId != null && !_storeId.equals("") && sellChannel != null && !sellChannel.equals("online only")&& _dpci != null && !_dpci.equals("000-00-0000")){
				_availabilityLoadingCount = 0;
				getAvailabilityInfo();
			}

		}else{


			// A tap on the plain list's header gives -1 and is ignored.
			if(_itemsView && listPosition != -1) {

				BrowseItemsData itemData = _browseItemsList.get(listPosition);
				_tcin = itemData.getProductTCINid();
				getProductDetail(_tcin);

			}
		}
	}


	@Override
	public void onDataReceived(Object handlerObject) {

		// When _stopDataRetrieval is set, one response is dropped and the flag is cleared, so each
		// stop request discards exactly one result.
		if(handlerObject != null && !_stopDataRetrieval){
			if(handlerObject instanceof BrowseCategoriesHandler ){
				BrowseCategoriesHandler handler = (BrowseCategoriesHandler)handlerObject;
				// Below the root level, a "see all <category>" entry for the current node is
				// appended. At the root, the parsed list is shown as is.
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

				// Later list pages use _loadingPopup rather than the progress dialog, so the
				// dialog is closed here only for the first page or the gallery and landscape
				// modes.
				if((_currentPageNumber == 1 || _isGalleryMode || _isCollectionGalleryMode || _isLandscapeMode)){
					if(myProgressDialog != null && myProgressDialog.isShowing()){
						myProgressDialog.dismiss();
					}
				}
				BrowseItemsHandler browseItemsHandler=(BrowseItemsHandler)handlerObject;
				int count = browseItemsHandler.getTotalItemsCount();
				// A page number above 1 means this is a next-page fetch. An empty result rolls the
				// number back, never below 1, so the next scroll requests the same page again. For
				// example, an empty page 3 leaves the number at 2.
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
							_browseItemsList.addAll(itemsData);
							// The adapter is changed on the UI thread because this callback is not
							// assumed to run there.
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
					// Clearing the flag allows the next page request.
					_listNextPageLoading = false;
				} else {

					// An empty first page returns before the analytics call, so no search
					// analytics are sent for it.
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
				// Only the first result after a new search is reported as the initial search.
				// Later pages report false.
				_initialSearch = false;
			} else if(handlerObject instanceof ProductDetailHandler){

				_isProductDetailRetrieval = false;	

				ProductDetailHandler handler = (ProductDetailHandler)handlerObject;
				if(handler.getErrorCode() == null && handler.getErrorMessage() == null){

					ArrayList<ProductDetailsData> productDetailsList = handler.getParsedData();
					// Collection items are fetched one at a time. Each result is appended, and the
					// next item is requested until _currentCollectionItemIdx reaches
					// _collectionItemsLength. Then the list is shown.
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

						// The first entry is treated as the parent product shown on screen.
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

							if(_storeId != null && !_storeId.equals("") && sellChannel != null && !sellChannel.equals("online only") && _dpci != null && !_dpci.equals("000-00-0000")){
								getAvailabilityInfo();
							}
						}
					}
				} else {
					// A failed item does not stop the collection. Only when nothing was collected
					// is the list cleared, the button re-enabled and an alert shown.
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
				data.getErrorMessage();

				// A missing status is shown as "Unknown".
				_availabilityStoreLocation = availabilityStatus == null?"Unknown":availabilityStatus;
				System.out.println("_availabilityStoreLocation retrieived : "+_availabilityStoreLocation);
				// For aisle "A12" and department "Toys" this gives "A12 - toys". If both are null
				// it is empty.
				_availabilityAisleLocation = (aisleInfo==null?"":aisleInfo+" - ")+(department==null?"":department.toLowerCase());

				// only show the result if it still belongs to the product on screen
				if(_fiatDPCI != null && _dpci != null && _fiatDPCI.equals(_dpci) && (_productsView || _isCollectionDetail) && !_stopDataRetrieval) {
					displayAvailabilityInfo();
					// Clearing _fiatDPCI stops onError from retrying a request that was already
					// answered.
					_fiatDPCI = null;
				} else {
					// A result for a product no longer on screen is dropped, and the flag is
					// reset.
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

				// This counts as success only if the status is true and the message is null or
				// contains neither "Error" nor "error". The phone field of whichever detail view
				// is showing is then cleared.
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
				handler.getCategoriesCount();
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
				// A weekly-ad search is always reported as an initial search on page 1, including
				// when it found nothing.
				submitSearchAnalytics( true, _searchWeeklyadKeyWord,  _totalItemsCount, 1);
			}
		}  else {
			_stopDataRetrieval = false;
		}
	}

	@Override
	public void onError(int statusCode) {
		System.out.println("on error ; "+statusCode);
		if(myProgressDialog != null && myProgressDialog.isShowing()){
			myProgressDialog.dismiss();
		}

		// This is a one-shot stop, as in onDataReceived: the error is swallowed and the flag is
		// cleared.
		if(_stopDataRetrieval) {
			_stopDataRetrieval = false;
		} else if(statusCode == 1 || statusCode == 4){
			// Availability is re-requested only while the DPCI on screen still matches the one
			// that was requested.
			if(_isFIATsAvailabilityRetrieval && _dpci != null && _fiatDPCI != null && _fiatDPCI.equals(_dpci)) {
				getAvailabilityInfo();
			} else if(_listNextPageLoading) {
				// The page number is rolled back so the next scroll requests the failed page
				// again.
				_currentPageNumber--;
				_listNextPageLoading = false;
				if(_loadingPopup != null && _loadingPopup.isShowing()){
					_loadingPopup.dismiss();
				}
			} else
				retryNetworkAlert();
		}

	}

}
