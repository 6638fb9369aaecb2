package com.elvivik.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;
import java.util.HashMap;

public class TargetProducts extends CommonMenuAdapter implements
	View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
	AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	
	private int                     _currentImageIndx = 0;
	private int                     _totalImages = 0;
	ArrayList<String>               _productImages;
	private Animation               slideLeftIn;
	private Animation               slideLeftOut;
	private Animation               slideRightIn;
	private Animation               slideRightOut;
	private GestureDetector         gestureDetector;
	private int                     _currentCollectionImageIndx;
	private int                     _previousImageIndx;
	private ViewFlipper             _imageGalleryFlipper;
	private LinearLayout            _galleryPaginatorView;
	private String                  _tcin;
	
	private boolean                 _isCollectionDetail;
	private int                     _previousCollectionImageIndx;
	private ViewFlipper             _collectionimageGalleryFlipper;
	private LinearLayout            _collectiongalleryPaginatorView;
	private int                     _totalCollectionImages;
	private String                  _collectiontcin;
	ArrayList<String>               _collectionproductImages;

	private boolean                 _isBarcode;
	private boolean                 _isUPC;
	private boolean                 _isCampaign;
	private String                  _barcodeValue;
	private boolean                 _isWeeklyAd;
	private String                  _currentCategoryName;
	private boolean                 _isWeeklyAdSearch;
	private int                     _sortState;
	private ArrayList<String>       _browseLevels;
	private int                     _categoriesLevel;
	private boolean                 _isGalleryMode;
	private boolean                 _isAWSSearchService;

	/**
	 * Advances the active gallery (collection or single product) with wraparound. Paginator dots
	 * must have the same child order as the flipper frames. Galleries with one image or none do
	 * not move, but image-change analytics are still sent.
	 */
	private void showNextGalleryImage()
	{
		if (_isCollectionDetail && _totalCollectionImages > 1) {
			// The old index is kept so its paginator dot can be switched off after the index
			// changes.
			_previousCollectionImageIndx = _currentCollectionImageIndx;
			_collectionimageGalleryFlipper.setInAnimation(slideLeftIn);
			_collectionimageGalleryFlipper.setOutAnimation(slideLeftOut);
			_currentCollectionImageIndx++;
			// Wraps past the last image, e.g. with 3 images, index 2 becomes 0.
			if (_currentCollectionImageIndx >= _totalCollectionImages) {
				_currentCollectionImageIndx = 0;
			}
			System.out.println("going to show next image");
			FrameLayout frame = (FrameLayout) _collectionimageGalleryFlipper.getChildAt(_currentCollectionImageIndx);
			System.out.println("frame layout got : " + frame);
			ImageView imv = (ImageView) frame.getChildAt(0);
			System.out.println("imageview got : " + imv);
			// The next frame's image is loaded before the flip so the incoming view has its source
			// set.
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
	 * Mirror of showNextGalleryImage with right-slide animations. The wrap goes from index 0 to
	 * the last image.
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
	 * Joins browse levels start..end (1-based, inclusive) with ": ", dropping dots; a null list
	 * gives "". The separator depends on the list index, not on whether text was already added, so
	 * with levels ["Home.", "Toys", "Games"], (1, 3) gives "Home: Toys: Games" and (2, 3) gives ":
	 * Toys: Games".
	 */
	private String getBrowseLevel(int start, int end)
	{
		String rv = "";
		if (_browseLevels != null) {
			// The end is clamped to the list size, so callers pass 100 to mean every level.
			for (int i = start - 1; i < end && i < _browseLevels.size(); i++) {
				if (i > 0) {
					rv += ": ";
				}
				String nextLevel = _browseLevels.get(i);
				// Null or empty levels add no text but still get their separator.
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
	 * Branches are checked in a fixed order: search service, weekly ad, UPC, barcode, campaign,
	 * then browse. The first match wins, so a UPC flag is ignored while a weekly-ad flag is set.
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
		// The products value is ";" followed by the item id, e.g. ";12345". A null id leaves just
		// ";".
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
		
		String name = TargetUtils.getDevice();

		String bl4 = getBrowseLevel(100);
		
		pageType = "product details";

		if (isStoreSet()) {
			evars.put("eVar18", "yes");
		} else {
			evars.put("eVar18", "no");
		}

		if (_isAWSSearchService) {
			String pageName2 = "search results";
			globalPage = pageName2 + ": " + pageType;
			pageName = name + ": " + globalPage;
			channel = name + ": " + pageName2;
			level2 = level3 = level4 = pageName;
			
			evars.put("eVar32", "search");
		} else if (_isWeeklyAd || _isWeeklyAdSearch) {
			channel = name + ": weekly ads";
			String pageName2 = "weekly ads: " + _currentCategoryName; 
			globalPage = pageName2 + ": " + pageType;
			pageName = name + ": " + globalPage;
			level2 = name + ": " + pageName2;
			level3 = level4 = pageName;
			
			evars.put("eVar32", "weekly ad");
		} else {
			if (_isUPC) {
				evars.put("eVar10", _barcodeValue);
				evars.put("eVar32", "upc code search");
				channel = name + ": " + "products";
				level2 = channel + ": " + "upc";
				globalPage = "products: upc: product details";
				pageName = name + ": " + globalPage;
				level3 = level4 = pageName;
				events += ",event14";
			} else {
				if (_isBarcode) {
					evars.put("eVar10", _barcodeValue);
					evars.put("eVar32", "barcode scan search");
					channel = name + ": " + "products";
					level2 = channel + ": " + "barcode";
					globalPage = "products: barcode: product details";
					pageName = name + ": " + globalPage;
					level3 = level4 = pageName;
					events += ",event13";
				} else {
					if (_isCampaign) {
						evars.put("eVar32", "internal promotion");
						channel = name + ": " + "campaign";
						globalPage = "campaign: product details";
						pageName = name + ": " + globalPage;
						level2 = level3 = level4 = pageName;
					} else {
						// Browse pages build the page name from every browse level (bl4), e.g.
						// "Home: Toys: Games: product details".
						globalPage = bl4 + ": " + pageType;
						pageName = name + ": " + globalPage;
						evars.put("eVar32", "browse");
						channel = name + ": " + getBrowseLevel(1);
						level2 = name + ": " + getBrowseLevel(2);
						level3 = name + ": " + getBrowseLevel(3);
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
			// Only _isWeeklyAd, not _isWeeklyAdSearch, puts the category into eVar30/eVar31.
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
	 * Pages above 1 get a suffix, e.g. page 2 gives "<device>: product search results: page 2",
	 * and also set prop14.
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
		// event1 marks a first search, and event2 is added only when that first search returns
		// nothing.
		if (firstSearch) {
			events += ",event1";
			if (numResults == 0) {
				events += ",event2";
			}
		}
		
		// Zero results are reported as "null: <term>" with the count "zero" for every page, not
		// only the first.
		if (numResults == 0) {
			searchFor = "null: " + searchFor;
			searchResultCount = "zero";
		}
		
		// Sort states 1 to 5 map to names; any other value stays "default".
		if (_sortState == 1) {
			sort = "relevance";
		} else if (_sortState == 2) {
			sort = "featured";
		} else if (_sortState == 3) {
			sort = "price low-high";
		} else if (_sortState == 4) {
			sort = "price high-low";
		} else if (_sortState == 5) {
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
	 * With no category level, eVar30/eVar31 report "products" instead of browse levels.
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
			// State 5 has no case here, so it reports "default", unlike the search mapping.
			if (_sortState == 1) {
				props.put("prop16", "relevance");
			} else if (_sortState == 2) {
				props.put("prop16", "featured");
			} else if (_sortState == 3) {
				props.put("prop16", "price low-high");
			} else if (_sortState == 4) {
				props.put("prop16", "price high-low");
			} else {
				props.put("prop16", "default");
			}
		}
		
		// Levels are zero-based here, so _categoriesLevel 0 is reported as "browse level 1".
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

	private void submitGalleryImageChangeAnalytics()
	{
		String prod = ";";
		if (_isCollectionDetail) {
			prod += _collectiontcin;
		} else {
			prod += _tcin;
		}
		
		if (prod.length() > 1) {
			String name = TargetUtils.getDevice();
			String bl4 = getBrowseLevel(100);
			String events = "event4,event50";
			HashMap<String, String> evars = new HashMap<String, String>();
			evars.put("eVar13", "change product image");
			submitAnalyticsRequest(name + ": " + bl4 + ": product details: product image", name + ": " + getBrowseLevel(1), events, "product image", prod, 
				bl4 + ": product details: product image", 
				name + ": " + getBrowseLevel(2), name + ": " + getBrowseLevel(3), name + ": " + getBrowseLevel(4), evars, null);			
		}
	}
	
	 /**
	  * Returns false when no detector exists, so the touch is not consumed.
	  */
	 @Override 
	 public boolean onTouchEvent(MotionEvent me)
	 {
		return gestureDetector != null && gestureDetector.onTouchEvent(me); 
	 }

}
