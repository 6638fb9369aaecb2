package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.zxing.client.android.CaptureActivity;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Product browse and detail screen. One click handler serves every button, including the share
 * dialog's views, by comparing the clicked view with the stored widget fields.
 */
public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	private TextView	visitTargetView;	

	private ArrayList<BrowseItemsData> _browseItemsList;
	private ProgressDialog myProgressDialog;
	
	private int _currentDisplayedIndex = 0;

	private boolean _isGalleryMode;
	private boolean _isCollectionGalleryMode;
	
	private LinearLayout _searchHeader;

	private int _currentPageNumber;

	private int _collectionCurrentDisplayedIndex;
	private int _currentCollectionItemIdx;
	private int _collectionItemsLength;
	private ArrayList<CollectionItemsData>_collectionItemsList;
	private String _collectionParentName;
	private boolean _isCollectionBrowse;
	private boolean _isCollectionDetail;
	private long _currentNodeId;
	private boolean _isWeeklyAdSearch;
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;
    private boolean _isBarcode = false;
    private AlertDialog _shareDialog;
    private String _collectionproductName;
	private String _productName;
	private String _collectionasin;
	private String _asin;
	private String _tcin;
	private String _catalogNumber;
	ArrayList<ProductDetailsData> _productDetailsList;
	private ProductDetailsData _parentProductDetail;
	private boolean _isReadReview;
	private RelativeLayout _shareEmailView;
	private TextView _shareEmailtv;
	private RelativeLayout _shareTextView;
	private TextView _shareTexttv;

	private ImageButton _barcodeBtn;
	private Button _btnCollectionItems;
	private ToggleButton _btnSortFeatured;
	private ToggleButton _btnSortPriceDown;
	private ToggleButton _btnSortPriceUp;
	private ToggleButton _btnSortRelevance;
	private ToggleButton _btnSortTitle;
	private ImageButton _btnViewGallery;
	private ImageButton _btnViewItems;
	private ImageButton _btncollectionViewItems;
	private Button _buyBtn;
	private TextView _collectionfullDetailsBtn;
	private Button _collectionfullItemInfoBtn;
	private Button _collectiongalleryLeftButton;
	private Button _collectiongalleryRightButton;
	private Gallery _collectiongalleryView;
	private TextView _collectiontermsBtn;
	private Button _fiatBtn;
	private TextView _fullDetailsBtn;
	private Button _fullItemInfoBtn;
	private Button _galleryLeftButton;
	private Button _galleryRightButton;
	private Gallery _galleryView;
	private boolean _isWeeklyAd;
	private View _mainHeader;
	private Button _readReviewBtn;
	private Button _readcollectionReviewBtn;
	private Button _sendCollectionTextMessageBtn;
	private Button _sendTextMessageBtn;
	private Button _shareBtn;
	private Button _shareCollectionItemBtn;
	private View _tabbedHeader;
	private TextView _termsBtn;
	private RelativeLayout _termsLayout;
	private ListView _collectionbrowseItemsListView;
	private View _collectionbrowseItemsGalleryView;
	private int _sortState;
	private boolean _isSortUpdate;
	private ListView _browseItemsListView;
	private View _browseItemsSortHeader;
	private View _browseItemsGalleryView;
	private boolean _itemsView;
	private boolean _isLandscapeMode;
	private int _currentSortIndex;
	private ArrayList<String> _browseLevels;

	
	@Override
	public void onClick(View view) {
		System.out.println("v : "+view);
		if(view == _barcodeBtn) {
			Intent intent = new Intent(this, CaptureActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
		} else if (view == _galleryRightButton) {
			int nextIdx = _isWeeklyAd ? _currentDisplayedIndex + 1 : _currentDisplayedIndex + 1;
			// The right arrow moves only while the next index stays inside the list behind the
			// gallery: the weekly ad list in weekly ad mode, otherwise the browse list. The
			// displayed index itself is not changed here.
			if(nextIdx < (_isWeeklyAd ? _weeklyAdItemsList.size() : _browseItemsList.size())) {
				_galleryView.setSelection(_currentDisplayedIndex + 1);
			}
		} else if (view == _galleryLeftButton) {
			// The left arrow stops at index 0.
			int nextIdx = _currentDisplayedIndex - 1;
			if(nextIdx >= 0) {
				_galleryView.setSelection(_currentDisplayedIndex - 1);
			}
		} else if( view == _collectiongalleryRightButton ) {
			System.out.println("inside.collection gallery right");
			int nextIdx = _collectionCurrentDisplayedIndex + 1;
			// The collection gallery is bounded by the loaded product details, not by the
			// collection item count.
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
			// Gallery mode opens only in landscape and only from the item list or a collection
			// browse; in any other state the click does nothing.
			if((_itemsView || _isCollectionBrowse) && _isLandscapeMode) {
				System.out.println("HERE I MA AT GALLERY VUEW");
				if(_isCollectionBrowse) {
					_isCollectionGalleryMode = true;
				}else {
					_isGalleryMode = true;	
				}
				
				// The gallery opens at the last displayed index, so the position carries over from
				// the list.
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
				// All three headers are hidden so the gallery fills the screen.
				_tabbedHeader.setVisibility(View.GONE);
				_mainHeader.setVisibility(View.GONE);
				_searchHeader.setVisibility(View.GONE);
			}
		} else if( view == _btnViewItems ) {
			// The sort header comes back only for a normal browse; collection browsing never shows
			// it.
			if(_itemsView && _isLandscapeMode) {
				if(_isCollectionBrowse) {
					_isCollectionGalleryMode = false;
				} else {
					_isGalleryMode = false;
					_browseItemsSortHeader.setVisibility(View.VISIBLE);
				}
				_browseItemsListView.setVisibility(View.VISIBLE);
				_browseItemsListView.setSelection(_currentDisplayedIndex);
				_tabbedHeader.setVisibility(View.VISIBLE);
				_mainHeader.setVisibility(View.GONE);
				_searchHeader.setVisibility(View.VISIBLE);
			}
		}else if( view == _btncollectionViewItems ) {
			// Unlike the normal list button, this one has no landscape check.
			_isCollectionGalleryMode = false;
			_collectionbrowseItemsGalleryView.setVisibility(View.GONE);
			_collectionbrowseItemsListView.setVisibility(View.VISIBLE);
			_collectionbrowseItemsListView.setSelection(_collectionCurrentDisplayedIndex);
			_tabbedHeader.setVisibility(View.VISIBLE);
			_mainHeader.setVisibility(View.GONE);
			_searchHeader.setVisibility(View.VISIBLE);
		} else if( view == _btnSortTitle ) {
			_btnSortTitle.setChecked(true);
			// A ToggleButton flips its own checked state on click, so the line above keeps the
			// active sort checked. Tapping the active sort again does not reload.
			if(_sortState != 5) {
				_sortState = 5;
				_btnSortPriceDown.setChecked(false);
				_btnSortPriceDown.setVisibility(View.VISIBLE);
				_btnSortPriceUp.setChecked(false);
				_btnSortPriceUp.setVisibility(View.GONE);
				// Every sort change restarts at page 1 and index 0 and sets the sort-update flag
				// before the fetch starts.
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
			if(_sortState != 1) {
				_sortState = 1;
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
			if(_sortState != 2) {
				_sortState = 2;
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
			// The two price buttons act as one direction toggle: only one is visible at a time,
			// and tapping it shows the other. The sort index comes from which one was tapped: 2 or
			// 3 for browse results, 1 or 2 for weekly ads. Price sorts always reload, even when a
			// price sort is already active.
			_sortState = 4;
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
			_sortState = 3;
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
			// After a barcode scan with no loaded details, the values come from the launching
			// intent's extras. putAll runs last, so any extras with the same keys replace the
			// values set just above.
			if(_productDetailsList == null && _isBarcode) {
				Bundle b = getIntent().getExtras();
				newBundle.putCharSequence("dpci", b.getString("dpci"));
	            newBundle.putString("productname", b.getString("title"));
				newBundle.putBoolean("findastore", true);
	            newBundle.putBoolean("isfiats", true);
	    		newBundle.putAll(b);
			} else {
				// In collection detail, the item shown in the collection gallery is used;
				// otherwise the parent product.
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
			// The share dialog is built on first use and then reused. Its email and text views
			// send their clicks back to this handler.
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
			// These views exist only inside the dialog, so the dialog has already been built when
			// they are clicked.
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
			// The name and ASIN follow collection detail mode, but the TCIN is always the parent
			// product's.
			newBundle.putCharSequence("productname", _isCollectionDetail ? _collectionproductName : _productName );
			newBundle.putCharSequence("asin", _isCollectionDetail ? _collectionasin : _asin);
			newBundle.putCharSequence("tcin", _tcin);
            newBundle.putLong("nodeid", _currentNodeId);
            // The browse levels extra is added only when there is at least one level.
            if(_browseLevels != null && _browseLevels.size() > 0) {
            	String[] browseLevels = new String[_browseLevels.size()];
            	_browseLevels.toArray(browseLevels);
	            newBundle.putStringArray("browselevels", browseLevels);
			}
			Intent intent = new Intent(this, ReviewListing.class);
			intent.putExtras(newBundle);
			startActivityForResult(intent, 0);
		} else if( view == _fullItemInfoBtn || view ==_collectionfullItemInfoBtn) {
			// The pressed button stays disabled while the full features are shown, which blocks
			// repeat taps.
			if(_isCollectionDetail) {
				_collectionfullItemInfoBtn.setEnabled(false);
			} else {
				_fullItemInfoBtn.setEnabled(false);
			}
			showFullFeatures();
		}  else if( view == _fullDetailsBtn  || view == _collectionfullDetailsBtn) {
			String url = createFullDetailsURL();
			// A null or whitespace-only URL shows an alert instead of opening a browser.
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
			// The progress dialog covers the cart add and the analytics call, which run off the UI
			// thread.
			myProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message), true);
			new Thread() {
				@Override
				public void run() {
					TargetApplication myapp = (TargetApplication)getApplication();
					myapp.addToShoppingCart(_catalogNumber);
					// The product string starts with ";" and then takes the TCIN, or the ASIN when
					// there is no TCIN. For example, TCIN "123" gives ";123". A length above 1
					// means an id was appended; with no id, analytics is skipped but the cart add
					// still happens.
					String products = ";";
					if(_tcin != null && !_tcin.trim().equals("")) {
						products += _tcin;
					} else if(_asin != null && !_asin.trim().equals("")) {
						products += _asin;
					}
					if(products.length() > 1) {
						String device = TargetUtils.getDevice();
						HashMap<String, String> prodEvars = new HashMap<String, String>();
						prodEvars.put("prop30", "yes");
						String path = getBrowseLevel(100);
						submitAnalyticsRequest(device + ": " + path + ": product details: add to cart", 
								device + ": " + getBrowseLevel(1), 
								"event4,scAdd,scOpen", "add to cart", products, 
								path + ": product details:  add to cart", device + ": " +getBrowseLevel(2), device + ": " +getBrowseLevel(3),device + ": " +getBrowseLevel(4), null, 
								prodEvars);
					}
					// The dialog is dismissed only if it is still showing.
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
			// The button stays disabled while collection details load. It is re-enabled below when
			// the list is empty.
			_btnCollectionItems.setEnabled(false);
			System.out.println("---_btnCollectionItems-----");
			_isCollectionBrowse = true;
			_collectionCurrentDisplayedIndex = 0;
			System.out.println("item data : "+_parentProductDetail);
			ArrayList<CollectionItemsData> collectionList = _parentProductDetail.getCollectionItemsList();
			// The identity check reuses the list only when it is the same non-empty list object
			// the parent holds; otherwise the details are fetched again.
			if(_collectionItemsList != null && _collectionItemsList.size() > 0 && _collectionItemsList == collectionList) {
				showCollectionItemsList();
			} else {
				_collectionItemsList = collectionList;
				_collectionParentName = _parentProductDetail.getProductName();
				System.out.println("_collectionItemsList : "+_collectionItemsList);
				if(_collectionItemsList != null && _collectionItemsList.size() > 0) {
					_collectionItemsLength = _collectionItemsList.size();
					// Clearing the old details and starting at item 0 makes the detail fetch begin
					// from the first collection item.
					_productDetailsList = null;
					_currentCollectionItemIdx = 0;
					getCollectionItemDetail();
				} else {
					// With no collection items, the list is reset to null, so the next tap tries
					// again.
					alertboxOK(null, "Unable to retrieve the collection items.");
					_btnCollectionItems.setEnabled(true);
					_collectionItemsList = null;
				}
			}
		}
	}
	
}
