package com.elvivik.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.ConnectionHelper;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class TargetProducts extends CommonMenuAdapter implements
		View.OnClickListener, AdapterView.OnItemClickListener, DataLoaderCallback,
		AsyncImageLoader.ImageCallback, AbsListView.OnScrollListener, 
		AdapterView.OnItemSelectedListener {
	private Button _btnCollectionItems;
	private int _currentCollectionItemIdx;
	private View _productsViewLayout;
	private boolean _productsView;
	private Button _buyBtn;
	private String _salePrice;
	private String _tcin;
	private String _collectiontcin;
	private ArrayList<CollectionItemsData> _collectionItemsList;
	private String _asin;
	private String _productName;
	private String _collectionproductName;
	private String _productPrice;
	private String _collectionproductPrice;
	private String _zipCode;
	private boolean _isWeeklyAd;
	private String _listingid;
	private boolean _isBarcode;
	private boolean _isProductDetailRetrieval;
	private boolean _isFIATsAvailabilityRetrieval;
	private boolean _isCollectionDetail;
	private boolean _isCollectionBrowse;
	private ArrayList<VariationItemsData> _variationItemsList;
	private TextView visitTargetView;
	private Bitmap _halfRedReverseStar;
	private Bitmap _whiteStar;
	private Bitmap _halfRedStar;
	private Bitmap _redStar;
	private Bitmap _blankStar;
	private Bitmap _noProductImageIcon;
	private Bitmap _bighalfRedReverseStar;
	private Bitmap _bigwhiteStar;
	private Bitmap _bighalfRedStar;
	private Bitmap _bigredStar;
	private Bitmap _bigblankStar;
	private String _handlerClass;
	private String _url;

	/**
	 * Looks for a category icon in three places in order: bundled assets, then internal storage,
	 * then the server.
	 */
	private  void loadIconImages( String nodeid,  ImageView iconView){
		String imageurl;
		String assetsiconnodeid = "";
		Bitmap bm;
		boolean ishighdpi = false;
		
		DisplayMetrics metrics= new DisplayMetrics();
			
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A density of 1.5 corresponds to hdpi, so any density at or above it uses the hdpi icon
		// set.
		if(metrics.density >= 1.5){
			ishighdpi = true;
			assetsiconnodeid = "hdpi/";
		}
    	assetsiconnodeid += "cat_"+nodeid+".png";
    	
    	try{
    		bm = BitmapFactory.decodeStream(getAssets().open(assetsiconnodeid));
    		iconView.setImageBitmap(bm);
    		
    	}catch (IOException e) {
    		if(ishighdpi){
     			// Internal-storage names take "hdpi_" instead of the "hdpi/" asset folder because
     			// openFileInput and openFileOutput reject names containing a path separator. The
     			// same name is handed to the fetch below so the downloaded icon is stored under it
     			// and found here next time.
     			assetsiconnodeid = "hdpi_"+"cat_"+nodeid+".png";
     		}else{
     			assetsiconnodeid = "cat_"+nodeid+".png";	
     		}
    		Log.d("TargetProducts","Image not available in the assets folder."+
    				"So going to check internal storage "+assetsiconnodeid);
    		bm = getCatIconFile(assetsiconnodeid);
    		if(bm == null){
    			Log.d("TargetProducts","Image not available in the internal storage "+assetsiconnodeid+
						" So going to get from server.");
    			imageurl = null;
        		
        		String envprod = (String) TargetUtils.getConfigurationValue(
        				"ENV_PROD", "");
        		if (envprod != null && !envprod.equals("")) {
        			if(ishighdpi){
        				String iconhdpi = (String) TargetUtils.getConfigurationValue(
        						"IMAGE_URL_CATEGORYICON_HDPI",	"");
        				if (iconhdpi != null && !iconhdpi.equals("")) {
        					imageurl = envprod + iconhdpi;
        					imageurl = imageurl.replace("{catId}",nodeid);	
        				}    					
        			}else{
        				String iconnormal = (String) TargetUtils.getConfigurationValue(
        						"IMAGE_URL_CATEGORYICON",	"");
        				if (iconnormal != null && !iconnormal.equals("")) {
        					imageurl = envprod + iconnormal;
        					imageurl = imageurl.replace("{catId}",nodeid);
        				}
        			}
        		}
        		iconView.setImageResource(R.drawable.locator_target_logo);
        		
        		// The logo set just above stays on screen until the fetch posts its result. If the
        		// fetch throws, no message is posted and the logo remains.
        		fetchDrawableOnThread(imageurl,iconView,assetsiconnodeid);
    		}else{
    			iconView.setImageBitmap(bm);
    		}
 		}
	}

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView, final String assetsPath) {

		// This Handler binds to the calling thread's Looper, so this method must be called from
		// the UI thread for handleMessage to be allowed to touch the ImageView.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Bitmap photo = (Bitmap) message.obj;
				// A null assetsPath marks a product image, whose failure shows the no-product
				// icon. Category icons have already been given a fallback bitmap on the worker
				// thread.
				if(photo == null && assetsPath == null){
					imageView.setImageBitmap(_noProductImageIcon); 
				}else{
					imageView.setImageBitmap(photo);
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap photo = null;
				try {
					InputStream is = ConnectionHelper.connect(urlString);
					if(is != null){
						photo = BitmapFactory.decodeStream(is);
						// For category icons, a decoded image is written to internal storage. An
						// undecodable or missing stream is replaced by the bundled
						// cat_non_icon.png.
						if(assetsPath != null){
							if(photo != null){
								Log.d("TargetProducts","Image got from server. So going to save in internal storage");
								storeCatIconFile(assetsPath,photo);
							}
							else{
								photo = BitmapFactory.decodeStream(getAssets().open("cat_non_icon.png"));
							}
						}
					}else if(assetsPath != null){
						photo = BitmapFactory.decodeStream(getAssets().open("cat_non_icon.png"));
					}
					// This is only reached when nothing above threw, so any exception means no
					// result is delivered.
					Message message = handler.obtainMessage(1, photo);
					handler.sendMessage(message);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();

	}

	
	private void loadGalleryImages(ImageView imageview, String imageurl) {

		// set no product image in image view
		AsyncImageLoader.getInstance().setNoImage(_noProductImageIcon);

		// A null, empty or whitespace-only URL shows the no-product icon without touching the
		// loader.
		if (imageurl == null || imageurl.trim().equals("")) { // check image
			// url is null
			imageview.setImageBitmap(_noProductImageIcon);
		} else {

			// The URL is trimmed the same way for lookup and for queueing so both use one cache
			// key.
			Bitmap imageCached = AsyncImageLoader.getInstance().getImageFromCache(imageurl.trim());
			System.out.println("imageCached : " + imageCached);

			if (imageCached != null) { // Check if this image is already in
				// cache

				imageview.setImageBitmap(imageCached);

			} else {
				AsyncImageLoader.getInstance().addToLoadQueue(imageurl.trim(), this,
						imageview);
			}
		}

	}

	private void getCollectionItemDetail(){
		CollectionItemsData collectionItemData = _collectionItemsList.get(_currentCollectionItemIdx);

		String collectionItemTCIN = collectionItemData.getCollectionItemTCIN();
		
    	String envprod = (String) TargetUtils.getConfigurationValue(
				"ENV_PROD", "");
			String service = (String) TargetUtils.getConfigurationValue(
				"SERVICE_TCIN_PRODUCTDETAIL", "");
		
		// When either configuration value is empty, the index is not advanced and no request is
		// made.
		if (envprod != null && !envprod.equals("")) {
			if (service != null && !service.equals("")) {
				_url = envprod + service;
			
				_url = _url.replace("{application}", "mob");
				_url = _url.replace("{mode}", "all");
				_url = _url.replace("{productId}", collectionItemTCIN);

				_handlerClass = "com.elvivik.handler.ProductDetailHandler";

				// The index moves past the item before the request is made, so the next call
				// fetches the following item. Callers must keep the index below the list size or
				// get() throws.
				_currentCollectionItemIdx++;
				TargetProducts.this.getData();
	        }
		}
		
	}
	
	private Bitmap getCatIconFile(String iconName){
	    FileInputStream fis = null;
	    Bitmap bm = null;
	    try {
	    	fis = openFileInput(iconName);
	    	// The buffer is sized from available() and filled in one pass. Any failure returns
	    	// null, which the caller treats as not stored.
	    	byte[] readdata = new byte[fis.available()];
	    	while (fis.read(readdata) > 0); 
	    	bm = BitmapFactory.decodeByteArray(readdata, 0, readdata.length);
	    } catch (FileNotFoundException e) {
	    	Log.d("TargetProducts","File not available in "+iconName);
		} catch(IOException ioe){
			System.out.println("IOException : "+ioe);
			ioe.printStackTrace();
		}catch(Exception e){
			System.out.println("Exception : "+e);
			e.printStackTrace();
		}
		finally{
			try{
	    		if(fis != null)
	    			fis.close();
	    	}catch(IOException e){
				System.out.println("Exception in closing : "+e);
				 e.printStackTrace();
	    	}
		 }
	    return bm;
	}
	
	private void storeCatIconFile(String iconName, Bitmap bm){
		FileOutputStream fos = null;
		try{
			// MODE_PRIVATE replaces any existing file of the same name. This is called from the
			// fetch worker thread.
			fos = openFileOutput(iconName, Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, baos);
			
			byte[] b = baos.toByteArray();
			fos.write(b);
		}catch (FileNotFoundException fnfe){
			System.out.println("FileNotFoundException : "+fnfe);
			fnfe.printStackTrace();
		}catch(IOException ioe){
			System.out.println("IOException : "+ioe);
			ioe.printStackTrace();
		}catch(Exception e){
			System.out.println("Exception : "+e);
			e.printStackTrace();
		}finally{
			try{
	    		if(fos != null)
	    			fos.close();
	    	}catch(IOException e){
				System.out.println("Exception in closing : "+e);
				 e.printStackTrace();
	    	}
		}		
	}
	
	private void checkForAvailability(ProductDetailsData pddata) {
		String sellChannel = pddata.getSellChannel();
		System.out.println("sellChannel : "+sellChannel);

		// Buy-button changes apply only to items sold online. Any other sell channel leaves the
		// button as it is.
		if (sellChannel != null && (sellChannel.equals("online only") || sellChannel.equals("in stores & online"))) {
			String availabilityType = pddata.getAvailabilityType();
			String preOrder = pddata.getPreOrder();
			String releaseDate = pddata.getReleaseDate();
			if (availabilityType != null && availabilityType.equals("now")) {

				if (preOrder != null) {
					if (preOrder.equals("1") && releaseDate != null) {
						_buyBtn.setText("Pre-Order");
						TextView buymessageView = (TextView) _productsViewLayout.findViewById(R.id.buy_message);;
						buymessageView.setText("This item will be available on "+ releaseDate);
						buymessageView.setVisibility(View.VISIBLE);
					} else if (preOrder.equals("1") && releaseDate == null) {
						_buyBtn.setText("Pre-Order");
					}else if (preOrder.equals("1")) {
					}
				}

			}else if (availabilityType == null){

				// A null availability type means either a collection parent, whose items are
				// browsed through the collection button, or an item that can be bought only
				// through its variations.
				boolean isCollectionParent = pddata.getIsCollectionParent();
				
				System.out.println("isCollectionParent : "+isCollectionParent);
				if(isCollectionParent){
					_buyBtn.setVisibility(View.GONE);
					ArrayList<CollectionItemsData> collectionItemsList = pddata.getCollectionItemsList();
					System.out.println("collectionItemsList : "+collectionItemsList);
					// The collection row is shown only when there is at least one item to browse.
					if(collectionItemsList != null && collectionItemsList.size() > 0){
						RelativeLayout collectionItemsRow = (RelativeLayout) _productsViewLayout.findViewById(R.id.row_collection_items);
						collectionItemsRow.setVisibility(View.VISIBLE);
						_btnCollectionItems= (Button) _productsViewLayout.findViewById(R.id.btn_collection_items);
						_btnCollectionItems.setOnClickListener(this);
						
					}
					
				}else if(_variationItemsList == null || _variationItemsList.size() == 0){
					_buyBtn.setVisibility(View.GONE);
				}
			
			}else if (availabilityType != null && !availabilityType.equals("now")) {
				_buyBtn.setVisibility(View.GONE);
				visitTargetView = (TextView) _productsViewLayout.findViewById(R.id.visitTaretView);
				visitTargetView.setText("Visit Target.com for item availability.");
				visitTargetView.setOnClickListener(this);
				visitTargetView.setVisibility(View.VISIBLE);
			}
		}
	}


	private void sendEmailMessage() {
		String premessage =null;
		// Starts as ";" so that a length above 1 means a TCIN was appended. Only the TCIN/ASIN
		// branch appends one, so listing and barcode shares send no analytics.
		String products =";";
		String tcin= null;
		if ((_asin != null && !_asin.trim().equals(""))	|| (_tcin != null && !_tcin.trim().equals(""))) {
			String productLink = (String) TargetUtils.getConfigurationValue("LINK_TCIN_PROD_EMAIL", "");
			if (productLink != null && !productLink.equals("")) {

				// A collection detail links to the collection's TCIN, while the analytics value
				// below still uses _tcin or _asin.
				productLink = productLink.replace("{TCIN}",	_isCollectionDetail ? _collectiontcin : (_tcin != null && !_tcin.trim().equals("")) ? _tcin : _asin);
				String priceToAppend = null;
				if(_isWeeklyAd){
					priceToAppend = _salePrice;
				}else{
					if(_isCollectionDetail){
						priceToAppend = _collectionproductPrice;
					}else{
						priceToAppend = _productPrice;
					}
				}
				String pName = _isCollectionDetail ? _collectionproductName : _productName;
				premessage = "<html><body>"+ pName + " - "+ ((priceToAppend != null && !priceToAppend.trim().equals("")) ? priceToAppend+" - " : "")+ "<a href=\""+productLink+"\">"+productLink+"</a>"+ "</body></html>";
				tcin = (_tcin != null && !_tcin.trim().equals("")) ? _tcin : _asin;
				products += tcin;
				
			}		
		} else if (_listingid != null) {
			final String productLink = (String) TargetUtils.getConfigurationValue("LINK_LISTINGID_PROD_EMAIL", "");
			if (productLink != null	&& !productLink.equals("")) {
				String tmpproductLink = productLink.replace("{listingId}",_listingid);
				tmpproductLink = tmpproductLink.replace("{zipcode}", _zipCode);
				premessage = "<html><body>" + _productName + " - "+ ((_productPrice != null && !_productPrice.trim().equals("")) ? _productPrice+" - " : "")+ "<a href=\""+ tmpproductLink + "\">" + tmpproductLink+   "</a>" + "</body></html>";
			}
					
		}else if (_isBarcode) {
			premessage = _productName;				
		}
		
		final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT,	"Details from Target");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,	Html.fromHtml(premessage));
		startActivity(Intent.createChooser(emailIntent, "Send mail"));
		
		if(products.length()>1){
			String channel = TargetUtils.getDevice();
			HashMap<String, String> evars = new HashMap<String, String>();
			
			evars.put("eVar16", "email");
			String pagename;
			String pagelevel1;
			String pagelevel2;
			String pagelevel3;
			String pagelevel4;
			String path = getBrowseLevel(100);
			
			pagename = channel+": "+path+": product details: share product";
			
			pagelevel1 = channel+": "+getBrowseLevel(1);
			pagelevel2 = channel+": "+getBrowseLevel(2);
			pagelevel3 = channel+": "+getBrowseLevel(3);
			pagelevel4 = channel+": "+getBrowseLevel(4);
		
			submitAnalyticsRequest(pagename,pagelevel1,"event4,event39", "share product", products,path+": product details: share product",pagelevel2,pagelevel3,pagelevel4, evars, null);
			
		}
	}

	private void handleCampaignClick(long nodeid) {
	}
	
	public void retryNetworkAlert(){
		
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.error_network_retry))
		.setTitle(getResources().getString(R.string.error_alert_header))
		.setIcon(R.drawable.alert_dialog_icon)
		.setCancelable(true)
		.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
		// Retry reissues getData with whatever _url and _handlerClass were last set, so the failed
		// request is repeated.
		public void onClick(DialogInterface dialog, int whichButton) {
			TargetProducts.this.getData();
		}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				_isProductDetailRetrieval = false;
				_isFIATsAvailabilityRetrieval = false;
				// Cancelling a collection browse drops the list and re-enables its button so the
				// browse can start again from the first item. A barcode scan has nothing to fall
				// back to, so the screen closes.
				if(_isCollectionBrowse){
					_collectionItemsList = null;
					_btnCollectionItems.setEnabled(true);
					_isCollectionBrowse = false;
					_productsView = true;
				}else if(_isBarcode){
					finish();
				}
				
				
			}
		})
		.show();
	}
		
	public Bitmap[] starRateTheItem(String itemRating,boolean focusedState,boolean bigimage) {
		int i;
		Bitmap[] ratingImages= new Bitmap[5];
		if(itemRating!=null){
			// Expects a rating shaped "d.d", such as "4.5": the whole stars come from the first
			// character and the tenths from the third. A null rating returns five null entries.
			int rating_part1=Integer.parseInt(itemRating.substring(0, 1));
			int rating_part2=Integer.parseInt(itemRating.substring(2, 3));
			for(i=0;i<rating_part1;i++)
			{
				if(focusedState)
					ratingImages[i]=(bigimage)?_bigwhiteStar:_whiteStar;
				else
					ratingImages[i]=(bigimage)?_bigredStar:_redStar;
			}
			// For "4.5", indices 0 to 3 get full stars and index 4 gets a half star. Any tenths
			// digit other than 5 gives a blank star instead. A rating of 5 fills the whole array
			// in the loop above.
			if(rating_part1!=5)
			{
				if(rating_part2==5)
				{
					if(focusedState)
						ratingImages[i]=(bigimage)?_bighalfRedReverseStar:_halfRedReverseStar;
					else
						ratingImages[i]=(bigimage)?_bighalfRedStar:_halfRedStar;
				}
				else
					ratingImages[i]=(bigimage)?_bigblankStar:_blankStar;
			}
			// For "3.0", index 3 is set blank above and this loop fills index 4, so every one of
			// the five slots is set.
			for(i=rating_part1;i<4;i++)
			{
				ratingImages[i+1]=(bigimage)?_bigblankStar:_blankStar;
			}
			return ratingImages;
		}
		return ratingImages;
	}
		
	/**
	 * Strips every trailing '0', then one trailing '.'. "12.50" becomes "12.5", and "12.00"
	 * becomes "12.". then "12". Null returns null and "" returns "".
	 */
	private static String removeTrailingZeros(String myStr)
	{
		/*convert the String to character array*/
	
		if(myStr!=null){
			char[] ch = myStr.toCharArray();
			/*get the count of the string*/
			int i = myStr.length();
			     
			System.out.println("length :: "+i);
			for (i = i-1; i >= 0; --i)
			{
	        	 /*if end char is not zero break the loop*/
				 if (ch[i] != '0')
					 break;
			}  
			/*get the substring cutting the zeros*/
			if(i!=myStr.length()-1)
				myStr=myStr.substring(0,i+1);
			System.out.println("myStr is " + myStr);
	        
			if(myStr.endsWith(".")){
				/*get the length and subtract one to cut the end decimal point if any*/
				int len = myStr.length();
				myStr = myStr.substring(0, len-1);
				System.out.println("finalStr==>" + myStr);
			}
			System.out.println("returning : "+myStr);
			return myStr;
			}

		return null;
	    
	    }
}
