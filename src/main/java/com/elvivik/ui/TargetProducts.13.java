package com.elvivik.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.elvivik.contacts.ContactManager;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.ValidateData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import java.util.ArrayList;

/**
 * Screen for browse, weekly ad and collection results. It shows one item at a time in a gallery
 * with left and right arrows, and fills a contact number field from the contact picker.
 */
public class TargetProducts extends CommonMenuAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback, AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener{
	// All the product browse results items	
	private ArrayList<BrowseItemsData> _browseItemsList;
    
	// All the weekly ad results items	
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList;
	
	// All the collection results items	
	ArrayList<ProductDetailsData> _productDetailsList;
	
    // the position of the item to be displayed in gallery view   
    private int _currentDisplayedIndex = 0;      
    
    // the position of the item to be displayed in collection gallery view.   
    private int _collectionCurrentDisplayedIndex;
    
    private boolean _isCollectionBrowse;
    private boolean _isCollectionDetail;
    private boolean _isWeeklyAd;
    private boolean _isLargeScreen;
    private boolean _isReadReview;
    private boolean _productsView;
    private boolean _isLandscapeMode;
    private int _totalItemsCount;
    private ListView _browseItemsListView;
    private LinearLayout _searchHeader;
    private EditText _contactNumberEt;
    private EditText _collectioncontactNumberEt;
    // All the views for the gallery view view.
    private TextView _galleryProductTitle,_galleryProductPrice, _galleryReviewCountText;
    private TextView _collectiongalleryProductTitle,_collectiongalleryProductPrice, _collectiongalleryReviewCountText;
    private Button _galleryLeftButton, _galleryRightButton;
    private Button _collectiongalleryLeftButton, _collectiongalleryRightButton;

    // The availability and price qualifier texts in gallery view
    private TextView _galleryAvailabilityText, _galleryPriceQualifier;
    
    // The availability and price qualifier texts in collection gallery view.
    private TextView _collectiongalleryAvailabilityText,_collectiongalleryPriceQualifier;    
    
	private LinearLayout _collectiongalleryItemReviewLayout,_galleryItemReviewLayout;
	private ImageView _galleryItemStar1,_galleryItemStar2,_galleryItemStar3,_galleryItemStar4,_galleryItemStar5;
	private ImageView _collectiongalleryItemStar1,_collectiongalleryItemStar2,_collectiongalleryItemStar3,_collectiongalleryItemStar4,_collectiongalleryItemStar5;
	/**
	 * This method displays the contents of the currently displayed item in the gallery view
	 */
	private void setGalleryItemDetails() {	
		System.out.println("*************setGalleryItemDetails***************");
		String  productName = null, productMediumImageURL = null, productPrice = null, productId = null, productStarRating = null,priceQualifier = null, sellChannel = null;
		double prodAverageRating = 0.0;
		int prodTotalRating = 0;
		
		// The collection flags take precedence. _isWeeklyAd is only looked at when neither
		// collection flag is set.
		if(!_isCollectionBrowse && !_isCollectionDetail){	
			if(_isWeeklyAd) {
				// An empty or missing list returns before any view is touched, so the previous
				// item's details stay on screen.
				if(_weeklyAdItemsList == null || _weeklyAdItemsList.size()==0) return;
				WeeklyAdItemsData itemData = null;
				// The index is not range-checked here; it must already be within the list.
				itemData = (WeeklyAdItemsData) _weeklyAdItemsList.get(_currentDisplayedIndex);
				productName = itemData.getProductName();
				productMediumImageURL = itemData.getProductImageURL();
				productPrice = itemData.getSalesPrice();
				productId = itemData.getProductTCINid();
				priceQualifier = itemData.getpricequalifier();
			} else {			    
				if(_browseItemsList == null || _browseItemsList.size()==0) return;
				BrowseItemsData itemData = null;
                itemData = (BrowseItemsData)_browseItemsList.get(_currentDisplayedIndex);
                productName = itemData.getProductName();
                // Large screens use the medium image in browse results but the large image in
                // collections.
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
                productStarRating = itemData.getProductTCINid();
            }
			
			System.out.println("productName to be set in galelry ; "+productName);	
			_galleryProductTitle.setText(productName);

			// The literal string "null" also counts as no price, as well as Java null and "".
			if((productPrice!=null && !productPrice.equals("")) && !productPrice.equals("null")){
				_galleryProductPrice.setVisibility(View.VISIBLE);
				// Compared ignoring case. The replacement texts are longer, so they use size 20
				// instead of 25.
				if(productPrice.equalsIgnoreCase("too low to display")){
					_galleryProductPrice.setText("add to cart to see price");
					_galleryProductPrice.setTextSize(20);
				}
				else{
					_galleryProductPrice.setText(productPrice);
					// The size is set on every call because the same view is reused when the shown
					// item changes.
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

			if(_isWeeklyAd) {
			    if(priceQualifier != null && !priceQualifier.trim().equals("")) {
			        // Lowercased before setEyebrowColor, so the colour lookup always receives
			        // lowercase text.
			        priceQualifier = priceQualifier.toLowerCase();
			        _galleryPriceQualifier.setVisibility(View.VISIBLE);
			        setEyebrowColor(priceQualifier, _galleryPriceQualifier);
			        // The spaces pad the label on both sides of its coloured background.
			        _galleryPriceQualifier.setText(" "+priceQualifier+" ");
			        _galleryPriceQualifier.setPadding(0, -1, 0, 0);
			    } else {
			        _galleryPriceQualifier.setVisibility(View.GONE);
			    }
			} else  {

			    // Show the price qualifier only if there's a price.
			    if((productPrice!=null && !productPrice.equals(""))) {
			        _galleryPriceQualifier.setVisibility(View.VISIBLE);

			        // No qualifier for "online only" or "in stores only" items, "online price" otherwise.
			        String channel = "online price";
			        // The default is "online price". Items sold only one way get an empty
			        // qualifier.
			        if(sellChannel!=null && (sellChannel.equals("online only") || sellChannel.equals("in stores only")))
			            channel = "";

			        _galleryPriceQualifier.setText(channel);	
			       
			        // Availability is hidden but keeps its space (INVISIBLE) when the default
			        // "online price" is shown and there is no sell channel at all. This compares
			        // the text just set, so it depends on the literal above.
			        if (_galleryPriceQualifier.getText().toString().equalsIgnoreCase("online price") && sellChannel==null)
                         _galleryAvailabilityText.setVisibility(View.INVISIBLE);
                        else
                         _galleryAvailabilityText.setVisibility(View.VISIBLE);
			    } else {
			        _galleryPriceQualifier.setVisibility(View.GONE);
			    }
			    // Replaced with "" so that toLowerCase below cannot throw for an item with no
			    // channel.
			    if(sellChannel == null){
			    	sellChannel="";
			    }
                _galleryAvailabilityText.setText(sellChannel.toLowerCase());
			    
			    // Stars are only redrawn for a positive rating. With no rating the old bitmaps
			    // stay, and they are hidden only when the count is also zero.
			    if(prodAverageRating>0){				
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
	                // keeps the layout and its old stars visible.
	                if(prodAverageRating<=0.0 && prodTotalRating == 0){
				_galleryReviewCountText.setVisibility(View.GONE);
	                    _galleryItemReviewLayout.setVisibility(View.GONE);
	                }		
			}

			// The main gallery measures the last item against _totalItemsCount, not the list size.
			// With a single item both arrows are hidden, and the right button requests focus last.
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
			itemData = (ProductDetailsData)_productDetailsList.get(_collectionCurrentDisplayedIndex);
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
			productStarRating = itemData.getProductTCINid();

			int checkCount = _productDetailsList.size() - 1; 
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
			// Shows the layout when either value is positive. Final visibility is decided by the
			// check further down.
			if(prodTotalRating > 0 || prodAverageRating > 0){
				String reviewValue = " ("+prodTotalRating+")";
				_collectiongalleryItemReviewLayout.setVisibility(View.VISIBLE);
				System.out.println("asdas");
				_collectiongalleryReviewCountText.setVisibility(View.VISIBLE);
				// With no count the text keeps whatever the previous item set, but the
				// average-rating check below hides it in that case.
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
			// Runs after the block above, so when only a review count exists the layout and stars
			// are hidden again. A missing average rating always wins over a positive count.
			if(prodAverageRating<=0.0){
			    _collectiongalleryReviewCountText.setVisibility(View.GONE);
			    _collectiongalleryItemReviewLayout.setVisibility(View.GONE);
			    _collectiongalleryItemStar1.setVisibility(View.GONE);
		        _collectiongalleryItemStar2.setVisibility(View.GONE);
		        _collectiongalleryItemStar3.setVisibility(View.GONE);
		        _collectiongalleryItemStar4.setVisibility(View.GONE);
		        _collectiongalleryItemStar5.setVisibility(View.GONE);
			}

			// Here the last index comes from the list size. Arrows use GONE, so unlike the main
			// gallery the row collapses when they are hidden.
			if (_collectionCurrentDisplayedIndex == checkCount) { // last item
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
	
	@Override
	public void onNothingSelected(AdapterView<?> view) {
		System.out.println("On nothing selected : " + view);
		// Only the results list is affected. The list takes focus before its rows when nothing is
		// selected.
		if (_browseItemsListView != null ) {
			if(view == _browseItemsListView)
				_browseItemsListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			
		}
		
	}
	
	/** Called when an activity started for a result returns. Contact picker results are delivered here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result hides the search header, whatever the request code.
		if (resultCode == RESULT_OK) {
			_searchHeader.setVisibility(View.GONE);
			
			switch (requestCode) {
			// Only request code 99 is handled. Other successful results only hide the header.
			case 99:
				Uri result = data.getData();
				System.out.println("Got a result: " + result.toString());

				// get the contact id from the Uri
				String id = result.getLastPathSegment();
				ArrayList<String> alContacts = new ArrayList<String>();
				alContacts = ContactManager.getContactManager().contactList(this, id);
				// With more than one number the user picks one from a dialog. The field is filled
				// later, when a row is tapped.
				if (alContacts.size() > 1){
					final ArrayAdapter<String> contactAdapter = new ArrayAdapter<String>(TargetProducts.this, android.R.layout.select_dialog_item, alContacts);
					AlertDialog.Builder builder = new AlertDialog.Builder(TargetProducts.this);
					builder.setTitle("Select Contact");
					builder.setAdapter(contactAdapter, new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int item) {					    	
							String mobileNumber = ValidateData.formatOnlyNumeric(contactAdapter.getItem(item));
							// The flag is read when the dialog row is tapped, not when the result
							// arrived.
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
						// No numbers for the contact clears the field rather than leaving an old
						// number.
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
			// The read-review flag is cleared, so only the first non-OK result after it takes this
			// branch.
			if (_isReadReview) {				
				_searchHeader.setVisibility(View.GONE);
				_isReadReview = false;
			} else if (_productsView || _isCollectionDetail || (!_isLandscapeMode && _isCollectionBrowse)) {
				_searchHeader.setVisibility(View.GONE);
			}
		}
		
	}	
}
