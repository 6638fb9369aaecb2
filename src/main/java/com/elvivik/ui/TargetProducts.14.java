package com.elvivik.ui;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;
import java.util.ArrayList;

public class TargetProducts extends CommonMenuAdapter  implements
															View.OnClickListener, 
															AdapterView.OnItemClickListener,
															DataLoaderCallback,
															AsyncImageLoader.ImageCallback,
															AbsListView.OnScrollListener,
															AdapterView.OnItemSelectedListener{

	private String _tcin;
	private boolean _scrollBusy;
	private Bitmap _noImageIcon;
	private String _productPrice;
	private boolean _isLargeScreen;
	private int GALLERY_IMAGE_SIZE ;
	private int GALLERY_LAYOUT_SIZE ;	

	private Animation rotateLoader;

	
	
	/**
	 * This listener turns horizontal flings into gallery navigation. It never consumes the event.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			try {
				// A vertical drift over 250 px is not treated as a horizontal swipe.
				if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
					return false;
				// A swipe moving left by more than 120 px, with a horizontal speed over 200, shows
				// the next image. Moving right shows the previous one.
				if(e1.getX()- e2.getX() > 120.0F && Math.abs(velocityX) > 200.0F){
					showNextGalleryImage();
				}else if (e2.getX()- e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F){
					showPreviousGalleryImage();
				}
			} catch (Exception e) {
				// fling errors are ignored
			}
			// It always returns false, so the fling is never reported as handled.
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
		
		private ArrayList<BrowseItemsData> itemsList = null;
		private ArrayList<WeeklyAdItemsData> weeklyadItemsList = null;
		ArrayList<ProductDetailsData> productDetailsList = null;
		private LayoutInflater lInflater;
		private int itemsCount = 0;
		private AsyncImageLoader.ImageCallback imageRenderCallback;
		private boolean isCollectionBrowse = false;
		private boolean isWeeklyAd = false;
		private boolean isItemsView = false;
		
		/**
		 * The callback is passed to every queued image load from this adapter.
		 */
		public BrowseItemsAdapter(Context context, AsyncImageLoader.ImageCallback imageRenderCallback) {				
			lInflater = LayoutInflater.from(context);
			this.imageRenderCallback = imageRenderCallback;
		}
		
		public void setItems(ArrayList<BrowseItemsData> items) {		
			itemsList = items;	
			// No method here clears a mode flag, so a later setItems call does not leave
			// collection or weekly ad mode.
			isItemsView=true;
			notifyDataSetChanged();
		}
		
		public void setWeeklyAdItems(ArrayList<WeeklyAdItemsData> items) {		
			weeklyadItemsList = items;	
			// isItemsView is set too because getView checks isWeeklyAd only inside the isItemsView
			// branch.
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
		 * setItems must have run first. The items are appended to the list the caller passed in,
		 * so the caller's list grows as well.
		 */
		public void addNextPageItems(ArrayList<BrowseItemsData> items) {
			itemsList.addAll(items);
			notifyDataSetChanged();
		}
		
		/**
		 * This empties the list object the caller handed to setItems, not a copy.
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
		
		public int getCount() {
			System.out.println("_isCollectionBrowse :: "+isCollectionBrowse);
			System.out.println("_isWeeklyAd :: "+isWeeklyAd);
			System.out.println("_itemsView :: "+isItemsView);
			
			// The mode flags are checked in the order collection, weekly ad, items view. If none
			// is set, the previous itemsCount is returned, which starts at 0.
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
		 * This returns the position itself, not the data item.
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

			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over from a recycled row. That is why hidden views are never set back to VISIBLE.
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
				itemData.getProductASINid();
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
					// This keeps the price of the last browse row that was rendered, not of any
					// selected row.
					_productPrice = itemData.getProductPrice();
					price = _productPrice;
					prodAverageRating = itemData.getProductAverageRating();
					totalRating  = itemData.getProductTotalRating();
					itemData.getProductASINid();
					tcin    = itemData.getProductTCINid();
				}
				// The no-image bitmap is handed to the shared loader before any load is queued for
				// this row.
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
			}	
			
			// No image url: build one from the configured product image template.
			if((imageUrl == null || imageUrl.trim().equals("")) && ! isWeeklyAd && tcin != null)
			{
				imageUrl = (String) TargetUtils.getConfigurationValue("IMAGE_URL_MEVEREST_PRODUCT","");
				if(imageUrl != null && !imageUrl.equals("")){					 
					imageUrl  =  imageUrl.replace("{catalognumber}", tcin).replace("{size}",String.valueOf(_isLargeScreen ? 160 : 75)); 
				}else{
					imageUrl = "";					 
				}
			}
			// The loader animation is stopped here only when a cached image or the no-image icon
			// is shown. On the queued path it keeps running.
			holder.icon.startAnimation(rotateLoader);
			if(imageUrl != null && !imageUrl.trim().equals("")){
				Bitmap imageCached = AsyncImageLoader.getInstance().getImageFromCache(imageUrl.trim());
				// While the list is scrolling, even a cached image is not shown and no load is
				// queued. The icon is tagged with this adapter instead, whereas a shown image
				// clears the tag.
				if(imageCached != null && !_scrollBusy){
					// A bitmap under 5 pixels on either side counts as having no image.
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
			// The literal text "null" counts as a missing price. Only "in stores only" rows get
			// replacement text; other rows hide the price.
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
			// Only the weekly ad path sets a qualifier, so for other lists this view is always
			// hidden.
			if(priceQualifer == null || priceQualifer.trim().equals("")){
				holder.priceQualifier.setVisibility(View.GONE);
			}
			else
			{	
				// The qualifier is lowercased before it is used to pick the color and shown.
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
									
				
				if(price==null || price.equals("") || isCollectionBrowse)
				{
					holder.priceStatus.setVisibility(View.GONE);
				}
				else
				{
					holder.priceStatus.setVisibility(View.VISIBLE);
					// The "online price" label is left blank for the two channel-exclusive values.
					holder.priceStatus.setText(sellChannel != null && (sellChannel.equals("online only") || sellChannel.equals("in stores only")) ? "" : "online price");
					// The status text "ne" is hidden, compared ignoring case.
					if(holder.statusText.getText().toString().equalsIgnoreCase("ne")){
						holder.statusText.setVisibility(View.GONE);
					}
				}	
				System.out.println("prodAverageRating : "+prodAverageRating+" totalRating: "+totalRating);
				if (prodAverageRating > 0){
					String averageRating = String.valueOf(prodAverageRating);
					// Only indices 0 to 4 of the returned array are read, one per star.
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
				// The review layout is hidden only when both values are zero. With a count but no
				// average, it keeps its inflated visibility.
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

		public View getView(int position, View convertView, ViewGroup parent) {

			GalleryHolder holder = new GalleryHolder();

			View rowView = lInflater.inflate(R.layout.layout_gallery_list_item, null);
			// Every gallery cell keeps at least GALLERY_LAYOUT_SIZE on each side. The image is
			// capped at GALLERY_IMAGE_SIZE.
			rowView.setMinimumHeight(GALLERY_LAYOUT_SIZE);
			rowView.setMinimumWidth(GALLERY_LAYOUT_SIZE);
			holder.icon =(ImageView)rowView.findViewById(R.id.gallery_item);
			holder.icon.setMaxHeight(GALLERY_IMAGE_SIZE);
			holder.icon.setMaxWidth(GALLERY_IMAGE_SIZE);
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			// Large screens get less side padding, 30 instead of 40.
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
				itemData.getProductASINid();
				tcin        =  itemData.getProductTCINid();						
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);					
			}
			else if (isItemsView){
				if(isWeeklyAd){
					// If the lookup fails, imageUrl stays null and the cell shows the no-image
					// icon.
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
						itemData.getProductASINid();
						tcin    = itemData.getProductTCINid();
					}catch (Exception e) {
						e.printStackTrace();
					}									
				}
			
				AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
			}	
			String imageURLCrossDomain = imageUrl; 
			// Weekly ad URLs are resized only when the screen's _tcin is empty. The URL must
			// contain "li/" with a '.' somewhere after it. The text between them is replaced by
			// GALLERY_IMAGE_SIZE, so with a size of 200, "x/li/abc.jpg" becomes "x/li/200.jpg".
			if ( imageUrl != null && isWeeklyAd && (_tcin == null || _tcin.trim().equals("")))
			{
				// replace the size segment after "li/" with the gallery image size
				int imageUrlIndex= imageUrl.indexOf("li/");
				String imageURLPart1 = imageUrl.substring(0, imageUrlIndex + 3);
				int imageUrlIndex2= imageUrl.indexOf('.', imageUrlIndex + 3);
				String imageURLPart2 = imageUrl.substring(imageUrlIndex2);
				imageURLCrossDomain = imageURLPart1 + GALLERY_IMAGE_SIZE + imageURLPart2;
			}else if (tcin != null && !tcin.trim().equals("")){
				String configImageUrl = (String) TargetUtils.getConfigurationValue("IMAGE_URL_MEVEREST_PRODUCT","");
				if(configImageUrl != null && !configImageUrl.equals(""))
					configImageUrl.replace("{catalognumber}", tcin).replace("{size}",String.valueOf(GALLERY_IMAGE_SIZE));
			}
			if(imageURLCrossDomain != null &&  !imageURLCrossDomain.trim().equals("")){
				Bitmap imgFromLocalCache = AsyncImageLoader.getInstance().getImageFromCache(imageURLCrossDomain.trim());
				// Unlike the list, the gallery queues loads whether or not scrolling is busy.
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
