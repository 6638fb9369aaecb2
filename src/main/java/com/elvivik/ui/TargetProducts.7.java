package com.elvivik.ui;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class TargetProducts extends CommonMenuAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback,
		AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
	private View _productsViewLayout;
	private Bitmap _noProductImageIcon;

	private ViewFlipper _productsFlipper;
	private String _barcodeImageUrl;
	
	private LinearLayout _searchHeader;
	private String _tcin;

	private Button _fiatBtn;

	private String _storeId;
	private String _storeName;
	private String _availabilityStoreLocation;
	private String _availabilityAisleLocation;
	private boolean _isCollectionDetail;
	private String _collectiontcin;
	private int _currentImageIndx;
	private int _previousImageIndx;
	ArrayList<String> _productImages;
	ArrayList<String> _collectionproductImages;
	private ViewFlipper _imageGalleryFlipper;
	private Bitmap _galleryImageLoaderIcon;
	private LinearLayout _galleryPaginatorView;
	private LinearLayout _collectiongalleryPaginatorView;
	
	private int _totalImages;
	private int _totalCollectionImages;
	private String _listingid;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	private String _productName;
	private View _productFeaturesLayout;
	private View _textMessageViewLayout;
	private boolean _productsView;
	private boolean _textMessageView;
	private boolean _featuresView;
	
	private String _collectiondesc;
	private String _collectionproductName;
	
	private String _productdesc;
	private boolean _collectionfeaturesView;
	ArrayList<String> _productfeaturesList;
	ArrayList<String> _collecitonfeaturesList;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private ArrayList<String> _titleNamesList;
	private String _asin;
	private ViewFlipper _collectionimageGalleryFlipper;
	private int _previousCollectionImageIndx;
	private int _currentCollectionImageIndx;
	private String _onlineAvailability;

	
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 pixels vertically is not treated as a
				// horizontal swipe, so the gallery does not move.
				if (Math.abs(e1.getY() - e2.getY()) > 250)
					return false;
				// right to left swipe - NEXT
				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
					showNextGalleryImage();
					// left to right swipe - PREV
				} else if (e2.getX() - e1.getX() > 120
						&& Math.abs(velocityX) > 200) {
					showPreviousGalleryImage();
				}
			} catch (Exception e) {
			}
			// This always returns false, whether or not the gallery moved and even when an
			// exception was caught above.
			return false;
		}
	}

	private void displayOnlineAvailability() {
		System.out.println("ONLINE AVAIL :: "+ _onlineAvailability);
		// The check is case-sensitive: only text containing the lowercase "out of stock" shows the
		// row. Null or any other text hides it.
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
		// The store button, its divider and its click handler are set up on every call, whether or
		// not a store is chosen.
		_fiatBtn.setVisibility(View.VISIBLE);
        ((ImageView)_productsViewLayout.findViewById(R.id.fiat_divider)).setVisibility(View.VISIBLE);	
        System.out.println("**************made visible********");
		_fiatBtn.setOnClickListener(TargetProducts.this);

		// With no store chosen, the aisle line is hidden and no stock status is shown.
		if (_storeId == null) {
			_fiatBtn.setText("find in a store");
			aisleInfoView.setVisibility(View.GONE);
		} else {
			_fiatBtn.setText("find in another store");
			aisleInfoView.setVisibility(View.VISIBLE);
			System.out.println("_availabilityStoreLocation ******************"
					+ _availabilityStoreLocation);
			// "Available" and "Out Of Stock" match in any letter case. The "Limited" prefix
			// matches only with a capital or lowercase first letter. Any other text, or null,
			// shows as unknown.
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

			// For example, "in stock at " followed by the store name.
			availabilityView.setText(avlStatus + " at " + _storeName);
			aisleInfoView.setText(_availabilityAisleLocation);
		}
	}

	private void displayImageGalleryFlipper(ProductDetailsData itemData) {

		ArrayList<String> imageURLs = new ArrayList<String>();

		if (itemData != null) {
			String productLargeImageURL = null;
			String weeklyImageURL = null;
			// If either id is non-blank, the large product image is used. Otherwise the weekly ad
			// image takes its place.
			if ((_asin != null && !_asin.trim().equals(""))
					|| (_tcin != null && !_tcin.trim().equals(""))

			) {
				productLargeImageURL = itemData.getProductLargeImageURL();

			} else {

				weeklyImageURL = itemData.getweeklyImageURL();
				productLargeImageURL = weeklyImageURL;
			}
			Vector<String> thumbnailImages = itemData
					.getVariantCategoryImage();

			// The main image is added first, so it is gallery index 0, and the variant images
			// follow it.
			if (productLargeImageURL != null && !productLargeImageURL.equals("")) {

				imageURLs.add(productLargeImageURL);
			}

			if (thumbnailImages != null && thumbnailImages.size() > 0) {
				imageURLs.addAll(thumbnailImages);
			}
		} else {
			// With no item data, the list holds only the barcode image URL, so the count is 1.
			imageURLs.add(_barcodeImageUrl);
		}
		// Only the collection or the product fields are updated, depending on the flag. The other
		// set keeps its earlier list and count.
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
		// Both current indexes restart at 0, matching the first paginator dot, which is drawn as
		// "on".
		_currentImageIndx = 0;
		_currentCollectionImageIndx = 0;
		// With no images, a single placeholder is shown. No paginator dots are added and swiping
		// is turned off below.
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

			// A final copy of the index is needed so each dot's click handler keeps its own
			// position.
			final int index = currentGalleryIndx;

			paginatorImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The collection flag is read when the dot is clicked, not when the gallery
					// was built.
					if(_isCollectionDetail){
						_collectionimageGalleryFlipper.setDisplayedChild(index);
					}
					else{
						_imageGalleryFlipper.setDisplayedChild(index);						
					}

					if(_isCollectionDetail){
						// The old dot is switched off before the clicked one is switched on. If
						// the same dot is clicked again, it therefore stays on.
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

		// Swipe detection is attached only when there are two or more images. Otherwise the touch
		// listener is cleared so an earlier gallery's detector does not linger.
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

	private void showProductTextMessageView() {
		
		// The inflated layout is reused. It must be removed before it is added again, because a
		// view can have only one parent and addView fails otherwise.
		if(_textMessageViewLayout == null){
			_textMessageViewLayout = LayoutInflater.from(TargetProducts.this)
					.inflate(R.layout.view_textmessage, null);
		}else{
			Log.d("TargetProducts", "Remove textmessage view to make sure this view is not there in the flipper already.");
			_productsFlipper.removeView(_textMessageViewLayout);
		}
		_searchHeader.setVisibility(View.GONE);

		_productsFlipper.addView(_textMessageViewLayout);
		_productsFlipper.setInAnimation(slideLeftIn);
		_productsFlipper.setOutAnimation(slideLeftOut);
		_productsFlipper.showNext();
			
		header_title = null;
		setupHeader("share");
		// Each pushed screen adds its title to this list.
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

		
		// The products value is ";" followed by the id, with tcin taking priority over asin. A
		// length above 1 means an id was added, and analytics is only sent in that case.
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
	private void showFullFeatures() {
		
		// The features layout is always inflated fresh. The old one is removed only if it is still
		// a child of the flipper.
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
			
		// These lookups search the whole window, so they only find the new layout's views after it
		// has been added to the flipper above.
		ScrollView productFeaturelayout = (ScrollView) findViewById(R.id.scroll_layout);
		productFeaturelayout.fullScroll(ScrollView.FOCUS_UP);
		
		TextView descriptionView = (TextView)findViewById(R.id.productdesc_description);
		TextView featureHeaderView = (TextView)findViewById(R.id.productdesc_feature_header);
		RelativeLayout featureheaderLayout = (RelativeLayout)findViewById(R.id.productdesc_feature_header_layout);
		// A null or empty description hides both the description header and its text.
		if((_isCollectionDetail && (_collectiondesc == null || _collectiondesc.equals("")) ) ||
		   (_isCollectionDetail == false && (_productdesc == null || _productdesc.equals("")) )){
			((RelativeLayout)findViewById(R.id.productdesc_header_layout)).setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
		}
		else{
			((TextView)findViewById(R.id.productdesc_header)).setText("description");

			// Each "BR/" becomes a line-break tag before the HTML is parsed. For example, "2 pack
			// BR/ blue" shows on two lines.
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
		
		// Coming from the product view, this switches to the features state. Otherwise, a
		// collection detail is marked as showing features and the collection flag is cleared, so
		// later calls use the product fields.
		if(_productsView == true){
			_productsView = false;
			_featuresView = true;
		}
		else if(_isCollectionDetail == true){
			_collectionfeaturesView = true;
			_isCollectionDetail = false;
		}
	}
	private String createFullDetailsURL() {
		String fulldetailsLink = null;
		// The tcin path fills {TCIN} in a configured link. If the configured value is null or
		// empty, it is returned unchanged and no analytics request is sent.
		if ((_collectiontcin != null && !_collectiontcin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals(""))) {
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
			// With no tcin but a store id, the link opens the weekly ad page for that store and
			// listing.
			fulldetailsLink = "http://weeklyad.shop.example/ads/Default.aspx?action=browsepagespread&storeid="
					+ _storeId
					+ "&pagenumber=1&promotioncode=Promo-110206&listingid="
					+ _listingid;

		} else {
			// With no ids at all, a fixed weekly ad link is returned.
			fulldetailsLink = "http://weeklyad.shop.example/ads/Default.aspx?action=nuep&new=y&mode=html";
		}
		return fulldetailsLink;
	}
	/**
	 * The branches are checked in order, so any name containing "price", such as "sale price",
	 * gets the yellow style. The contains checks are case-sensitive.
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
			// In this branch and the last one, the background color stays 0, which is fully
			// transparent, and only the text turns grey with the padding removed.
			textcolor = res.getColor(R.color.color_item_grey);
			EyebrowView.setPadding(0, 0, 0, 0);

		} else {
			textcolor = res.getColor(R.color.color_item_grey);
			EyebrowView.setPadding(0, 0, 0, 0);
		}
		EyebrowView.setBackgroundColor(color);
		EyebrowView.setTextColor(textcolor);

	}
}
