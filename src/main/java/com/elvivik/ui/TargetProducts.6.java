package com.elvivik.ui;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvivik.data.DisclaimerData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

 public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener
 {
	/** The catalog number. */
	private String _catalogNumber = null;
	
	/** The item details button. */
	private Button _fullItemInfoBtn;
	
	/** The buy button. */
	private Button _buyBtn;
	
	/** The share button. */
	private Button _shareBtn;
	
	/** The Read Review button. */
	private Button _readReviewBtn;
	
	/** The fiat button. */
	private Button _fiatBtn;
	
	/** The item details button (collection). */
	private Button _collectionfullItemInfoBtn;
	
	/** The share button (collection). */
	private Button _shareCollectionItemBtn;
	
	/** The Read Review button (collection). */
	private Button _readcollectionReviewBtn;
	
	/** The product details view shown in the products flipper. */
	private View _productsViewLayout;
	
	/** The progress dialog. */
	private ProgressDialog myProgressDialog = null;
	
	/** The search header. */
	private LinearLayout _searchHeader;
	
	/** The main header. */
	private View _mainHeader;
	
	/** The tabbed header. */
	private View _tabbedHeader;
	
	/** The names of the headers of all selected views (including current one). */
	private ArrayList<String> _titleNamesList;
	
	/** Holds all of the available variations. **/
	private LinkedHashMap<String, LinkedHashMap<String, String>> _sortedVariationMap;
	
	/** The flipper which flips views of product details and product list. */
	private ViewFlipper _productsFlipper;
	
	/** The product name. */
	private String _productName;
	
	/** The product name for Collection item. */
	private String _collectionproductName;
	
	
	/** The TCIN. */
	private String _tcin;
	
	/** The TCIN for Collection. */
	private String _collectiontcin;
	
	
	
	/** The barcode URL for image. */
	private String _barcodeImageUrl;
	
	/** The ASIN number. */
	private String _asin;
	
	/** The DPCI number. */
	private String _dpci;
	
	/** The listing id. */
	private String _listingid;
	
	/** The list view for regular item listings. */ 
	private ListView _browseItemsListView;
	
	/** The list view for collection item listings. */
	private ListView _collectionbrowseItemsListView;
	
	/** The gallery view for regular items. */
	private Gallery _galleryView;
	
	/** The gallery view for collection items. */
	private Gallery _collectiongalleryView;
	
	/** The regular product image gallery (image & paginator) flipper. */
	private ViewFlipper _imageGalleryFlipper;
	
	/** The collection item image gallery (image & paginator) flipper. */
	private ViewFlipper _collectionimageGalleryFlipper;
	
	/** animation for the view flipper while shifting from left to right. */
	private Animation slideLeftIn;
	
	/** animation for the view flipper while shifting from right to left. */
	private Animation slideLeftOut;
	
	/** paginator for regular item gallery images. */
	private LinearLayout _galleryPaginatorView;
	
	/** paginator for collection item gallery images. */
	private LinearLayout _collectiongalleryPaginatorView;
	
	/** The price of the product. */
	private String _productPrice;
	
	/** The final price of the product. */
	private String _finalPrice;
	
	/** The low price of the product. */
	private String _lowPrice;
	
	/** The high price of the product. */
	private String _highPrice;
	
	/** The sale price of the product. */
	private String _salePrice;
	
	/** The spinner1 title. */
	private String _spinner1Title;
	
	/** The spinner2 title. */
	private String _spinner2Title;
	
	/** A flag about the weekly ad details. */
	private boolean _isWeeklyAd;
	
	/** The online availability of the item. */
	private String _onlineAvailability;
	
	/** The price qualifier. */
	private String _priceQualifier;
	
	/** A flag telling item is buyable or not. */
	private boolean _buyBtnEnabled;
	
	/** The variations of the item. */
	private ArrayList<VariationItemsData> _variationItemsList;
	
	/** The spinner1 component. */
	private Spinner _variation1Spinner;
	
	/** The spinner2 component. */
	private Spinner _variation2Spinner;
	
	/** The full details button. */
	private TextView _fullDetailsBtn;
	
	/** The full details button for collection item. */
	private TextView _collectionfullDetailsBtn;
	
	private String _availabilityStoreLocation;
	private String _availabilityAisleLocation;
	private String _productdesc;
	ArrayList<String> _productfeaturesList;
	private String 	_collectiondesc;
	ArrayList<String> _collecitonfeaturesList;
	private boolean _isBarcode;
	private boolean _isCollectionDetail;

 /**
  * Builds the product details page for itemData, or from the intent extras when itemData is null,
  * and slides it into the products flipper. Every section is reset here because the layout can be
  * reused from a previous item.
  */
 private void showProductDetail(ProductDetailsData itemData)
 {
	 // The details layout is reused for regular items and removed before it is added again, since
	 // a view may have only one parent. Collection details always inflate a new layout, so the
	 // regular details view stays in the flipper beneath it.
	 if(_productsViewLayout != null && !_isCollectionDetail){
		 Log.d("TargetProducts", "Remove this view to make sure this view is not there in the flipper already.");
		 _productsFlipper.removeView(_productsViewLayout); 
	 }
	 else{
	 	 _productsViewLayout = LayoutInflater.from(this).inflate(R.layout.view_product_detail, null);
	 }
	 
	 // Cleared so a catalog number from the previous item never carries over when itemData has
	 // none.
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
	 // One title is pushed per view added to the flipper, keeping the title list in step with the
	 // flipper's views.
	 _titleNamesList.add(screenTitle);
	 
	 _productsFlipper.setInAnimation(slideLeftIn);
	 _productsFlipper.setOutAnimation(slideLeftOut);
	 _productsFlipper.addView(_productsViewLayout);
	 System.out.println("added view to the flipper successfully");
	 _productsFlipper.showNext();
	 
	 // In collection detail the collection list and gallery must already exist. The regular ones
	 // are null-checked because they may never have been created.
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
	 // The reused layout keeps its old scroll position, so it is scrolled back to the top.
	 productDetailView.fullScroll(ScrollView.FOCUS_UP); 
	 
	 TextView productNameView = (TextView)_productsViewLayout.findViewById(R.id.product_title);
	 TextView priceView = (TextView)_productsViewLayout.findViewById(R.id.product_price);
	 TextView priceSellChannelView = (TextView)_productsViewLayout.findViewById(R.id.product_price_channel);
	 TextView sellChannelView = (TextView)_productsViewLayout.findViewById(R.id.product_sell_channel);	 
	 TextView promotionView = (TextView)_productsViewLayout.findViewById(R.id.product_promotion);
	 TextView productTermsView = (TextView)_productsViewLayout.findViewById(R.id.product_terms);
	 TextView productCapitalPriceConstraint = (TextView)_productsViewLayout.findViewById(R.id.buy_message);
	 productCapitalPriceConstraint.setVisibility(View.GONE);
	 _buyBtn =(Button)_productsViewLayout.findViewById(R.id.btn_product);
	 System.out.println("buy button enabled..");
	 // Re-enabled on every call because items with variations disable it further down.
	 _buyBtn.setEnabled(true);
	 _fiatBtn = (Button)_productsViewLayout.findViewById(R.id.fiat_button);
	

	
	 if(_isCollectionDetail){
		 _shareCollectionItemBtn = (Button)_productsViewLayout.findViewById(R.id.share_button);
		 _shareCollectionItemBtn.setOnClickListener(this);
		 _shareCollectionItemBtn.setEnabled(true);
		 _collectionfullItemInfoBtn =(Button)_productsViewLayout.findViewById(R.id.full_details_button);
		 _collectionimageGalleryFlipper = (ViewFlipper)_productsViewLayout.findViewById(R.id.gallery_flipper);
		 // Images and paginator dots from the previous item are cleared before the gallery is
		 // filled again.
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
	 
	 RelativeLayout collectionItemsRow = (RelativeLayout)_productsViewLayout.findViewById(R.id.row_collection_items);
	 collectionItemsRow.setVisibility(View.GONE);
	 //read the config button status
	 String statusstr = (String)TargetUtils.getConfigurationValue("ADDTOCART_ACTIVESTATUS","0");
	 
	 //if activestatus value is not defined or empty, we consider as 0(close the add to cart)
	 if(statusstr == null || statusstr=="")
		 statusstr="0";
	 		 
	 // Boolean(String) is true only for "true" in any case. Any other configured value, including
	 // "1", keeps add to cart hidden.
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
	 // Placeholder shown until availability is known; intent-only items replace it with the passed
	 // availability.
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
				// Items without a TCIN take the weekly ad name. The weekly ad description is used
				// only for weekly ad items without a TCIN.
				_productName = (_tcin != null && !_tcin.trim().equals("")) ? itemData.getProductName() : itemData.getweeklyAdProductName();
				_productdesc = (_isWeeklyAd && (_tcin == null|| _tcin.trim().equals(""))) ? itemData.getweeklyAdDescription() : itemData.getDescription();
				_productfeaturesList = itemData.getFeatureForProductDetailPage();
				features = itemData.getFeatures();
			}
			
			//WEEKLY AD
			if(_isWeeklyAd){
				// Weekly ad items without a TCIN fall back to the sale price held in _salePrice.
				productPrice = ((_tcin != null && !_tcin.trim().equals(""))) ? itemData.getweeklyFinalPrice() : _salePrice;
			}else
				productPrice = itemData.getProductPrice();
			
			_productPrice = productPrice;
			averagerating = itemData.getProductAverageRating();
			totalReviews = itemData.getProductTotalRating();	
			itemData.getProductPrice();
			productLowPriceAmount = itemData.getLowPrice();
			productPriceAmount = itemData.getProductPriceAmount();
			productHighPriceAmount = itemData.getHighPrice();
			disclaimerInfoList = itemData.getDisclaimerInfo();
			_onlineAvailability = itemData.getAvailability();
			_variationItemsList = itemData.getVariationItemsList();
			// Fine print applies only to weekly ad items without a TCIN; for all others it is
			// empty.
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
	 
	 // The placeholders "-" and "null" are treated as an empty description.
	 _productdesc =(_productdesc != null && (_productdesc.trim().equals("-") || _productdesc.trim().equals("null"))) ? "" : _productdesc;
	 
	//WEEKLY AD
	 // String for the weekly ad sale price
	 String finalPriceString;

	 String weeklyAdSalePrice = null;
			// For weekly ad items with a TCIN, the buy button depends on the ad prices matching
			// the product prices. Ad prices are turned into whole-cent strings, e.g. "12.5" ->
			// 12.5 * 100 = 1250 -> "1250", so productPriceAmount and the low/high amounts must be
			// in that same form for a match.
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

						int finalPriceValue = (int)finalPriceCheck;

						// Convert to price in pennies as string format.

						finalPriceString = String.valueOf(finalPriceValue);
					}

					// Preset low price so it can be removed/formatted if
					//	any decimal values.

					String lowPrice = _lowPrice;

					// Same cent conversion for the low price. The cast truncates any fraction of a
					// cent.
					if(lowPrice != null && !lowPrice.trim().equals("")){
						// Strip any trailing zeros.

						String zeroStrippedOutString = removeTrailingZeros(lowPrice);
						// Convert the price to double.

						double lowPriceCheck = new Double(zeroStrippedOutString);

						// Convert to pennies by multiplying by 100.

						lowPriceCheck = lowPriceCheck * 100;

						// Cast as int format.

						int lowPriceValue = (int)lowPriceCheck;

						// Convert to price in pennies as string format.

						lowPrice = String.valueOf(lowPriceValue);
					}

					// Preset high price so it can be removed/formatted if
					//	any decimal values.

					String highPrice = _highPrice;

					if(highPrice != null && !highPrice.trim().equals("")){

						// Strip any trailing zeros.

						String zeroStrippedOutString = removeTrailingZeros(highPrice);
						// Convert the price to double.

						double highPriceCheck = new Double(zeroStrippedOutString);

						// Convert to pennies by multiplying by 100.

						highPriceCheck = highPriceCheck * 100;

						// Cast as int format.

						int highPriceValue = (int)highPriceCheck;

						// Convert to price in pennies as string format.

						highPrice = String.valueOf(highPriceValue);
					}

					// Set sale price for weekly ad items.

					weeklyAdSalePrice = _salePrice;

					// Additional logs for troubleshooting sale price.

					System.out.println("finalPriceString : " + finalPriceString);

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
					// Weekly ad items without a TCIN can never be bought or opened in full
					// details.
					_buyBtn.setVisibility(View.GONE);
					
					if(_collectionfullDetailsBtn != null)
						_collectionfullDetailsBtn.setVisibility(View.GONE);
					
					if(_fullDetailsBtn != null)
						_fullDetailsBtn.setVisibility(View.GONE);
				 }
			}
	 // price null check

	 String priceToDisplay = null;

	 // The literal "null" counts as no price, and "too low to display" is replaced by the
	 // add-to-cart message.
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
		// Only in-store-only items get a fallback message; any other item without a price leaves
		// priceToDisplay null, which hides the price.
		priceToDisplay = "see store for price";
	}

	//WEEKLY AD
	// Weekly ad price value for TCIN only items.

	String priceString;
	// Weekly ad items with a TCIN always show the sale price, even when it is empty and the price
	// view ends up hidden.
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
	  // Fine print follows the terms text after " *".
	  productTermsView.setText(getResources().getString(R.string.info_terms)+ 
			  ((fineprint!=null && !fineprint.equals("")) ? (" *"+fineprint) : ""));
	  
    //Disclaimer info section
      LinearLayout disclaimerlayout =(LinearLayout) _productsViewLayout.findViewById(R.id.layout_disclaimer_info);
      // Disclaimers from the previous item are removed because the layout is reused.
      disclaimerlayout.removeAllViews();
      LinearLayout disclaimerRow = (LinearLayout)_productsViewLayout.findViewById(R.id.row_disclaimer_info);
      ImageView disclaimerDivider = (ImageView)_productsViewLayout.findViewById(R.id.disclaimer_divider);
      // The row shows whenever the list is non-empty, but only "Hazard" entries add views.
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
				
				 // Text before the first "-" becomes the title, e.g. "Choking hazard - small
				 // parts" gives "warning: choking hazard " and "small parts".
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
      
      
      // This branch is tested first, so an item with an ASIN or TCIN but no real DPCI (null or
      // "000-00-0000") is treated as online-only whatever its sell channel. It sets the buy button
      // visible regardless of the visibility chosen above.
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
    	  System.out.println("YES HERE CORRECT.");
    	  priceSellChannelView.setVisibility(View.GONE);
    	  _buyBtn.setVisibility(View.GONE);
    
    	  // Store availability and the find-in-store button need a real DPCI.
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
      
      // Item details show for feature lists of non-parent items, or for the description of weekly
      // ad items without a TCIN.
      if((_isCollectionDetail && (_collecitonfeaturesList != null && _collecitonfeaturesList.size()>0)) 
    		  || !_isCollectionDetail && (!isCollectionParent && (_productfeaturesList != null && _productfeaturesList.size()>0))
    		  || _isWeeklyAd && (_tcin == null|| _tcin.trim().equals("")) && (_productdesc != null &&  !_productdesc.equals("")))
      {
    	  System.out.println("here..");
     	  ((TextView)_productsViewLayout.findViewById(R.id.title_item_details)).setVisibility(View.VISIBLE);
     	  featuresViewLayout.setVisibility(View.VISIBLE);
     	 //WEEKLY AD
      if(!_isWeeklyAd || (_tcin != null && !_tcin.trim().equals(""))){
     	  int index = 0;
     	  for(String feature : (_isCollectionDetail ? _collecitonfeaturesList : _productfeaturesList))
     	  {
     		  // show at most 5 features.
     		  if(index < 5)
     		  {
     	     	View featureView = LayoutInflater.from(this).inflate(R.layout.layout_product_item,null);
     	    	TextView featureTextView = (TextView)featureView.findViewById(R.id.item_details);
     			// Features may contain HTML markup, which is rendered rather than shown raw.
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
      // Full item info is hidden when there is neither description nor features, for weekly ad
      // items without a TCIN, and for collection parents.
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
      
      // Reviews are hidden only when both the count and the average are zero.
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
    	  
    	  // The returned array must hold at least five bitmaps, one per star view.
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
      
      String availabelStoreName = sellChannel;      
      sellChannelView.setVisibility(View.VISIBLE);
      
       // Items with an ASIN, TCIN or barcode show their sell channel. Listings show the price
       // qualifier as a coloured eyebrow instead.
       if(((_asin != null && !_asin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals("")) || _isBarcode)
    		   && availabelStoreName != null && !availabelStoreName.equals(""))
      {	
    	   sellChannelView.setBackgroundColor(getResources().getColor(R.color.color_white));
    	   sellChannelView.setTextColor(getResources().getColor(R.color.color_item_grey));
    	   sellChannelView.setPadding(0, 0, 0, 0);
    	   sellChannelView.setText(availabelStoreName);
      }
      else if((_listingid != null && _priceQualifier!= null && !_priceQualifier.equals(""))){
    	  setEyebrowColor(_priceQualifier.toLowerCase(),sellChannelView);
   		  sellChannelView.setPadding(5, 0, 5, 0);
   		  sellChannelView.setText(_priceQualifier);
    	 
      }     
      else{
    	  sellChannelView.setVisibility(View.GONE);
      }
      if(availabelStoreName != null){
    	  availabelStoreName.equals("In-Stores + Online");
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
   	
   	int count = 1;

		 for(int i = 0; i < size; i ++){
			 
			     _variationData = _variationItemsList.get(i);
			     variationAttributes = _variationData.getVariationAttributes();
			     LinkedHashMap<String,String> availableList = null;
			     String mapKey = null; // the variation 1 key of the map entry being filled.
			     String headerKey = null; // the variation 1 title.
			     
			     try{ 			    	 
			 		 
			    	// Attributes are read in their map's insertion order, so each variation must
			    	// list its variation 1 attribute before its variation 2 attribute. Otherwise
			    	// the variation 2 value is filed under the previous mapKey, or under null for
			    	// the first attribute.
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

									
									mapKey = value;
									
									 priceVariation = _variationData.getPrice();																	 
									 if(priceVariation != null && !priceVariation.equals("")){
										 // A priced variation gets its price in the key, e.g.
										 // "Red" with price "19.99" becomes "Red: 19.99".
										 // Variations that differ only in price therefore get
										 // separate first-spinner entries.
										 mapKey += (": " + priceVariation); //added colon to match the style of color,size
									 }								 

								}else // if key2
								{
									if(_sortedVariationMap.containsKey(mapKey)){ // if key 1 value has been already used...
										availableList = _sortedVariationMap.get(mapKey);
									 } else {
										 availableList = new LinkedHashMap<String,String>();
										 System.out.println("_spinner2Title :: "+ _spinner2Title);
										 availableList.put(_spinner2Title, "-1");
									 }

									// A repeated variation 1 value merges into one inner map. A
									// repeated variation 2 value keeps its first position but
									// takes the last catalog number.
									availableList.put(value, _variationData.getCatalogNumber());
									 
									 _sortedVariationMap.put(mapKey, availableList);
									 
								}
							   
								// Worked example for single-attribute variations {Color: Red},
								// {Color: Blue}: availableList stays null, so the map becomes
								// "color" -> null, "Red" -> null, "Blue" -> null.
								if(variationAttributes.size() <= 1){
									
									if(key2 == null){
									 if(_sortedVariationMap.size() == 0){
										 	_sortedVariationMap.put(key1, availableList);
											}
									 _sortedVariationMap.put(mapKey, availableList);
									 }
								 }
							   
					   }
	    		
						 // Only the first variation supplies spinner titles, so later variations
						 // with other attribute names still match key1 or fall into the variation
						 // 2 branch.
						 firstEntry = false;
	    	
							  // Without a second attribute the second spinner is hidden. Otherwise
							  // it stays disabled until a first value is chosen.
							  if(key2 == null) 	_variation2Spinner.setVisibility(View.GONE);
							  else _variation2Spinner.setEnabled(false);
							  
	    			 // The adapter is rebuilt on every pass of the outer loop. The one set on the
	    			 // last pass holds every key in insertion order, title first.
	    			 String[] variation1Data = new String[_sortedVariationMap.size()];
	    			 Iterator<String> keyIterator = _sortedVariationMap.keySet().iterator();
	    			 
	    			 int index = 0;
	    			 while(keyIterator.hasNext()){
	    				  key = (String)keyIterator.next();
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
	    		count++;
	    	}
	    	 
      } // end of if check of variation item
      
      else
      {
    	  _variation1Spinner.setVisibility(View.GONE);
    	  _variation2Spinner.setVisibility(View.GONE);	  
    	  // Both fields are null when the item has no variations.
    	  _variation1Spinner = null;
    	  _variation2Spinner = null;
      }

      // displaying the availability of the products
      
      if((_asin != null && !_asin.trim().equals("")) || (_tcin != null && !_tcin.trim().equals("")))
    	  checkForAvailability(itemData);
      
      // shows the product image gallery.
      displayImageGalleryFlipper(itemData);
      // product detail page tracking
      if(_buyBtn.getVisibility() == View.GONE){

    	  submitProductDetailAnalytics(false);

      }
      else{

    	  submitProductDetailAnalytics(true);
      }
     
      System.out.println("DONE>>going to display product detail..");
 }
}
