/*
 * Runs the barcode screen flow in one activity: a ViewFlipper holds a stack of screens
 * (type-a-code entry, help, scan history, scan results), and _titleNamesList holds the matching
 * header titles so the back key can pop both together. The launch intent's extras pick the first
 * screen or start a product search or a QR code lookup. Searches and lookups go through
 * AsyncDataLoader with the request kept in _url, _handlerClass and _entityData, so Retry can
 * resend it. onDataReceived tells the two replies apart by type. Search hits are saved to the
 * local database as history, and tapping an item opens TargetProducts.
 */
package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvivik.data.BarcodeScanData;
import com.elvivik.data.FindStoreData;
import com.elvivik.handler.BarcodeSearchHandler;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.AsyncHttpConnectionHandler;
import com.elvivik.io.AsyncImageLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.persistentstoreage.BarcodeData;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetBarcode extends CommonMenuAdapter implements DataLoaderCallback, AsyncImageLoader.ImageCallback, AdapterView.OnItemClickListener {

	/**
	 * Tag for the Log calls in this class.
	 */
	private static final String THIS_CLASS = "TargetBarcode";
	
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	
	/**
	 * Spinner animation run on each list icon while its image is still loading.
	 */
	private Animation rotateLoader;
	
	private ViewFlipper _barcodeFlipper;
	/**
	 * Items in the list shown now: the last search results, or the rows loaded from the database
	 * by loadFromDb. onItemClick indexes into this list.
	 */
	private ArrayList<BarcodeScanData> _searchItemsList;
	/**
	 * Stack of header titles, one pushed each time a screen is shown. The last entry is the title
	 * of the screen on top. onKeyDown, onDataReceived and the Cancel button of retryNetworkAlert
	 * all read that last entry.
	 */
	private ArrayList<String> _titleNamesList;
	private LinearLayout _historyLayout;
	private LinearLayout _searchItemsLayout;
	private View _clearHistoryLayout;
	private Button _clearButton;
	private TextView _historyTitleView;
	/**
	 * Default icon given to AsyncImageLoader and used when a row has no image URL.
	 */
	private Bitmap _noImageIcon;
	
	/**
	 * Chosen once in initLayout. It decides which size buildItemsList writes into the image URL
	 * template.
	 */
	private boolean _isLargeScreen;
	private ProgressDialog myProgressDialog = null;
	private View _itemsViewLayout = null;
	private TextView _headerTextView;
	/**
	 * Records whether the last search came from the typed-code screen. onItemClick passes it on as
	 * "fromupc".
	 */
	private boolean _fromTypeACode = false;
	
	/**
	 * Image sizes written into the {size} placeholder of the catalog image URL.
	 */
	private static final int SIZE_IMAGE_SMALL_SCREENS = 75;
	private static final int SIZE_IMAGE_LARGE_SCREENS = 160;
	
	/**
	 * Request arguments for the QR code lookup: URL, null, content type and JSON body. getData
	 * sends them only while _handlerClass is null.
	 */
	private String[] _entityData;
	private String _handlerClass;
	private String _url;
	/**
	 * Digits of the last searched code. They are passed to the product screen as "barcode_value".
	 */
	private String _barcodeValue;
	/**
	 * Set true just before the browser is opened for a QR code link. onRestart reads it and closes
	 * this activity when the user comes back.
	 */
	private boolean _isWebLaunch;
	
	/**
	 * Filled by getSetStoreInfo from the saved store. searchBarcode uses _storeId to fill
	 * {storeid} in the search URL.
	 */
	private String _storeId = null;
	private String _storeName = null;
	private String _storeZipCode = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }
    
    @Override
    protected void onDestroy() {
    	// Removes every flipper child except the last one, then drops the view and list references
    	// this activity holds.
    	super.onDestroy();
    	System.out.println("destroy called..");
    	if(_barcodeFlipper != null && _barcodeFlipper.getChildCount() >0) {
    		_barcodeFlipper.removeViews(0, _barcodeFlipper.getChildCount()-1);
    	}
    	System.out.println("flipper destroyed..");
    	_barcodeFlipper = null;
    	_itemsViewLayout = null;
    	_clearHistoryLayout = null;
    	_historyLayout = null;
    	_searchItemsLayout = null;
    	_titleNamesList = null;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a browser opened for a QR code link finishes the activity instead of
        // showing the old screen again. The flag is cleared first so this happens only once per
        // launch.
        if(_isWebLaunch) {
        	_isWebLaunch = false;
        	finish();
        }
            
    }
    
    private void initLayout() {
    	
    	// Builds the base screen and the animations shared by all screens, then handles the launch
    	// extras. The store info must be loaded before any search, because searchBarcode reads
    	// _storeId.
    	setContentView(R.layout.main_qrcode);
    	_barcodeFlipper = (ViewFlipper) findViewById(R.id.barcode_flipper);
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        
        rotateLoader = AnimationUtils.loadAnimation(this, R.anim.rotate);
        Button sco_historybtn = (Button) findViewById(R.id.scanhistory);
        sco_historybtn.setVisibility(View.GONE);
        Button sco_typecodebtn = (Button) findViewById(R.id.typecodebutton);
        sco_typecodebtn.setVisibility(View.GONE);
        
        Button btn_iconHelp=(Button) findViewById(R.id.icon_help);
        
        btn_iconHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelpScreen();
				
			}
		});
        
        _noImageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.bullseye);
        
        _titleNamesList = new ArrayList<String>();
        
  		// A large screen layout asks for 160-pixel catalog images, any other layout for 75-pixel
  		// images.
  		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
  			_isLargeScreen = true;
  		} 
  		else 
  			_isLargeScreen = false;
  		
  		getSetStoreInfo(); 
  		
        Bundle b = getIntent().getExtras();
		if(b != null) {
			
			// Extras are checked in a fixed order: typeacode, then help, then history, then a
			// QR_CODE format, then any barcode text. The first match decides the screen. With none
			// of them, only the base screen is shown.
			boolean istypecode = b.getBoolean("typeacode");
			boolean ishistory = b.getBoolean("history");
			boolean ishelp = b.getBoolean("help");
			
			String barcodeText = b.getString("barcode");
			System.out.println("barcodeText :::::::"+barcodeText);
			String format = b.getString("barcodeformat");
			if(istypecode) {
				showTypeaCodeScreen();
			} 
			else if(ishelp) {
				showHelpScreen();
			} 
			else if(ishistory) {
				showHistory();
			} 
			else if(format != null && format.equals("QR_CODE")) {
				setHeaderText("type a code");
				setupHeader("type a code");
				sendQRCode(barcodeText,format);
			}
			else if(barcodeText != null){
				setHeaderText("type a code");
				setupHeader("type a code");
				searchBarcode(barcodeText,false);
			}
		}
    }
    
	/**
	 * Loads the store the user has set, if any, into the store fields.
	 * 
	 * @return true if a store is set
	 */
	private boolean getSetStoreInfo() {
		// Any database error is printed and treated as no store set. The helper is closed in every
		// case.
		boolean isStoreSet=false;
		DataHelper dh = null;
		try {
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
			FindStoreData storeData = dh.selectAllSetStoreData();
			if (storeData != null && storeData.getStoreNumber() != null) {
				isStoreSet=true;
				_storeId = storeData.getStoreNumber();
				_storeName = storeData.getStoreName();
				_storeZipCode = storeData.getZipcode();
			}
			else isStoreSet=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(dh != null)
				dh.closeDB();
		}
		return isStoreSet;
	}
	
	/**
	 * Finds the header view and centres it on the first call only. Later calls just change its
	 * text.
	 */
	private void setHeaderText(String title) {
    	if(_headerTextView == null){
    		_headerTextView = (TextView) findViewById(R.id.typeacode);
        	_headerTextView.setGravity(Gravity.CENTER);
    	}
    	_headerTextView.setText(title);
	}
    
	private void showTypeaCodeScreen() {
		
		// Pushes the entry screen and its title together, which keeps the title stack lined up
		// with the flipper children.
		header_title = null;
		setHeaderText("type a code");	
    	setupHeader("type a code");
    	_titleNamesList.add("type a code");
    	
        View typeacodeView = LayoutInflater.from(this).inflate(R.layout.view_typeacode, null);
        
        _barcodeFlipper.addView(typeacodeView);
        _barcodeFlipper.setInAnimation(slideLeftIn);
        _barcodeFlipper.setOutAnimation(slideLeftOut);
        _barcodeFlipper.showNext();
        
        final ImageView image_validCode=(ImageView) typeacodeView.findViewById(R.id.btn_tickmrk);
        
        final EditText codeET = (EditText) findViewById(R.id.editfindstorezip);
        final Button gobutton = (Button) findViewById(R.id.btn_zipgo);
        // The length rule below counts every character typed, but a search sends only the digits.
        // For example, "0 12-34" passes as 7 characters and is searched as "01234".
        codeET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String codeEntered =codeET.getText().toString();
				// accepted code lengths: 6 to 8 or 12 to 13 characters
				if((codeEntered.length()>5&&codeEntered.length()<9) || (codeEntered.length()>11&&codeEntered.length()<14)) {
					gobutton.setEnabled(true);
					image_validCode.setVisibility(View.VISIBLE);
					image_validCode.setImageResource(R.drawable.icon_available);
					
					// Clicking the field clears keyboardDismissed. This lets the Enter key start a
					// search again.
					codeET.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							keyboardDismissed = false;
						}
					});
					codeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// The IME search action always searches. A hardware Enter searches
							// only while keyboardDismissed is false, so one press of Enter does
							// not start a second search until the field is clicked again.
							if (actionId == EditorInfo.IME_ACTION_SEARCH || (!keyboardDismissed && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
								keyboardDismissed = true;
					            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
					            String barcodeValue = codeET.getText().toString();
					            barcodeValue = barcodeValue.replaceAll("[^0-9]", "");
					            searchBarcode(barcodeValue,true);
					        }
							return false;
						}
					});
	        	}
	        	else {	
	        		gobutton.setEnabled(false);
					image_validCode.setVisibility(View.VISIBLE);
					image_validCode.setImageResource(R.drawable.icon_invalid_code);
					
					// An invalid length swaps in a listener that never searches, so Enter has no
					// effect until the length is valid again.
					codeET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId != EditorInfo.IME_ACTION_SEARCH && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					        }
							return false;
						}
					});
	        	}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        // The Go button is enabled only while the length is valid. It hides the keyboard and
        // searches the digits of the field, the same as the IME search action.
        gobutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            mgr.hideSoftInputFromWindow(codeET.getWindowToken(), 0);
	            String barcodeValue = codeET.getText().toString();
	            barcodeValue = barcodeValue.replaceAll("[^0-9]", "");
	            System.out.println("barcodeValue :: "+barcodeValue);
	            searchBarcode(barcodeValue,true);
			}
        });   
    }
	
	private void showHelpScreen() {

		header_title = null;
    	setupHeader("barcode help");	
    	setHeaderText("barcode help");
    	_titleNamesList.add("barcode help");
    	((Button)findViewById(R.id.icon_help)).setVisibility(View.GONE);
        View helpView = LayoutInflater.from(this).inflate(R.layout.view_barcode_help, null);
        
        _barcodeFlipper.addView(helpView);
        _barcodeFlipper.setInAnimation(slideLeftIn);
        _barcodeFlipper.setOutAnimation(slideLeftOut);
        _barcodeFlipper.showNext();
	}
	
	private void showHistory() {
		
		header_title = null;
    	setupHeader("scan history");
    	setHeaderText("scan history");	
    	_titleNamesList.add("scan history");
    	
    	// The history screen is inflated once and reused. Its clear button opens a confirm dialog
    	// before anything is deleted.
    	if(_clearHistoryLayout == null) {
	    	 _clearHistoryLayout = LayoutInflater.from(this).inflate(R.layout.view_barcode_items, null);
	         _historyLayout = (LinearLayout) _clearHistoryLayout.findViewById(R.id.layout_itemslist);
	         _clearButton = (Button)_clearHistoryLayout.findViewById(R.id.btn_clearhistory);
	         _clearButton.setVisibility(View.VISIBLE);
	         _clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmClearHistory();
				}
			});
	         _historyTitleView = (TextView) _clearHistoryLayout.findViewById(R.id.history_title);
	         _historyTitleView.setVisibility(View.VISIBLE);
	         ImageView divider = (ImageView) _clearHistoryLayout.findViewById(R.id.history_divider);
	         divider.setVisibility(View.VISIBLE);
    	}
    	_barcodeFlipper.setInAnimation(slideLeftIn);
    	_barcodeFlipper.setOutAnimation(slideLeftOut);
        // The reused history view is detached before it is added again, because an Android View
        // can have only one parent. Without this step, addView would throw when history is opened
        // a second time.
        if(_clearHistoryLayout != null)
           _barcodeFlipper.removeView(_clearHistoryLayout);
        _barcodeFlipper.addView(_clearHistoryLayout);
        _barcodeFlipper.showNext();
        // Reloads history from the database into _searchItemsList. An empty list switches the
        // screen to the no-scans text and hides the clear button and divider.
        loadFromDb();
        if(_searchItemsList != null && _searchItemsList.size() != 0) {
        	_historyTitleView.setText(getResources().getString(R.string.info_barcode_history));
        	_clearButton.setVisibility(View.VISIBLE);
		    ImageView divider = (ImageView) _clearHistoryLayout.findViewById(R.id.history_divider);
	        divider.setVisibility(View.VISIBLE);
        	buildItemsList(_historyLayout);
        }
        else {
        	_historyTitleView.setText(getResources().getString(R.string.info_barcode_no_scans));
        	_clearButton.setVisibility(View.GONE);
        	ImageView divider = (ImageView) _clearHistoryLayout.findViewById(R.id.history_divider);
	        divider.setVisibility(View.GONE);
        }
	}
	
	private void clearBarcodeHistory() {
		DataHelper dh = null;
		try{
			 // Deletes every stored barcode row, then rebuilds the history screen. With the rows
			 // gone, showHistory shows the no-scans state.
			 dh = new DataHelper(this, DataHelper.DATA_TYPE_BARCODE);
			 dh.deleteAll(DataHelper.DATA_TYPE_BARCODE);	  
		} 
		catch(Exception e) {
			
		}
		finally {
			dh.closeDB();
		}
		// Views are cleared here before the title pop below and the call to showHistory.
		_historyLayout.removeAllViews();
		// showHistory pushes the history title again for the same child.
		_titleNamesList.remove(_titleNamesList.size()-1);
		showHistory();
	}
	private void buildItemsList(LinearLayout itemsLayout) {
		
		// Rebuilds the whole list from _searchItemsList on each call. Old rows are removed first
		// so items are not listed twice.
		itemsLayout.removeAllViews();
		
		for(final BarcodeScanData itemData : _searchItemsList) {
	        View itemView = LayoutInflater.from(this).inflate(R.layout.layout_barcode_list_item, null);
	        
	        ImageView iconView = (ImageView) itemView.findViewById(R.id.barcode_list_icon);
	        TextView productNameView = (TextView)itemView.findViewById(R.id.barcode_list_text);
	        String imageUrl = itemData.getSmallImageUrl();
        	
	        String productName = itemData.getProductTitle().toLowerCase();
	        AsyncImageLoader.getInstance().setNoImage(_noImageIcon);
	        iconView.startAnimation(rotateLoader);
	        String webCatalogNumber = itemData.getWebCatalogNumber();
        	
        	// When a row has no image URL but has a web catalog number, the URL comes from a
        	// configured template. For example, catalog number 123 on a large screen puts 123 in
        	// {catalognumber} and 160 in {size}. If the template is not configured, the URL is
        	// left empty.
        	if((imageUrl == null || imageUrl.trim().equals("")) && (webCatalogNumber != null && !webCatalogNumber.trim().equals(""))) {
        		imageUrl = (String)TargetUtils.getConfigurationValue("IMAGE_URL_MEVEREST_PRODUCT", "");
        		if(imageUrl != null && !imageUrl.equals("")) {
	        		String size = String.valueOf(_isLargeScreen ? SIZE_IMAGE_LARGE_SCREENS : SIZE_IMAGE_SMALL_SCREENS);
	        		imageUrl = imageUrl.replace("{catalognumber}", webCatalogNumber).replace("{size}", size);
        		}
    			else imageUrl = "";
        	}
        	
	        // No URL shows the bullseye and stops the spinner. A cached image smaller than 5
	        // pixels on either side also shows the bullseye. An image not yet cached shows the
	        // logo and is queued, and the spinner keeps running.
	        if(imageUrl == null || imageUrl.trim().equals("")) {
	        	iconView.setImageResource(R.drawable.bullseye);
	        	iconView.clearAnimation();
	       }
			else {
				Bitmap imageCached = AsyncImageLoader.getInstance().getImageFromCache(imageUrl.trim());
				if(imageCached != null) {
					if(imageCached.getHeight() < 5 || imageCached.getWidth() < 5)
						iconView.setImageResource(R.drawable.bullseye);
					else
						iconView.setImageBitmap(imageCached);
					iconView.clearAnimation();
				}
				else {
					iconView.setImageResource(R.drawable.locator_target_logo);
					AsyncImageLoader.getInstance().addToLoadQueue(imageUrl.trim(), this,iconView);
				}
			}
	        System.out.println("itemData.getProductTitle() : "+itemData.getProductTitle());
	        productNameView.setText(productName);
	        // The row looks up its item's position in _searchItemsList when it is tapped, then
	        // goes through the same path as an adapter item click.
	        itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onItemClick(null, v, _searchItemsList.indexOf(itemData), 0);
				}
			});
	        itemsLayout.addView(itemView);
	    }	
	}
	
	private void showBarcodeSearchItems() {
		
		header_title = null;
		setupHeader("scan results");
		setHeaderText("scan results");
		_titleNamesList.add("scan results");
		
	    // The results view is inflated once with the history-only controls hidden. Like the
	    // history view, it is detached before being added again.
	    if(_itemsViewLayout == null) {
	         _itemsViewLayout = LayoutInflater.from(this).inflate(R.layout.view_barcode_items, null);
	         _searchItemsLayout = (LinearLayout) _itemsViewLayout.findViewById(R.id.layout_itemslist);
	         Button clearButton = (Button) _itemsViewLayout.findViewById(R.id.btn_clearhistory);
	         clearButton.setVisibility(View.GONE);
	         TextView titleView = (TextView) _itemsViewLayout.findViewById(R.id.history_title);
	         titleView.setVisibility(View.GONE);
	         ImageView divider = (ImageView) _itemsViewLayout.findViewById(R.id.history_divider);
	         divider.setVisibility(View.GONE);
	       }
	    
	    _barcodeFlipper.setInAnimation(slideLeftIn);
    	_barcodeFlipper.setOutAnimation(slideLeftOut);
	    if(_itemsViewLayout != null)
		   _barcodeFlipper.removeView(_itemsViewLayout);
	    _barcodeFlipper.addView(_itemsViewLayout);
	    _barcodeFlipper.showNext();
	   
	   buildItemsList(_searchItemsLayout);
	}
	
	/**
	 * An existing progress dialog that is still showing is reused rather than stacked. The QR code
	 * look-up (no handler class) sends _entityData (URL, null, content type, JSON body). A search
	 * sends the URL with its handler class name. Retry calls this again with the last values set.
	 */
	private void getData() {
		// Reuses a progress dialog that is still showing rather than stacking a new one.
		if(myProgressDialog == null || !myProgressDialog.isShowing())
	        myProgressDialog = ProgressDialog.show(this,null,getResources().getString(R.string.loading_message), true);
		System.out.println("URL  : "+_url+" handler clas  ; "+_handlerClass);
		// A new loader is made for each request. This activity receives the reply through
		// onDataReceived or onError.
		AsyncDataLoader _dataLoader = new AsyncDataLoader();
		_dataLoader.setCallback(this);
		if(_handlerClass == null) {
			_dataLoader.execute(_entityData);
		}
		else _dataLoader.execute(new String[] {_url, _handlerClass});
	}
	
	private void searchBarcode(String barcodeValue, boolean fromTypeACode) {
		// The search URL is the ENV_PROD base plus the SERVICE_BARCODEITEM_SEARCH path. If either
		// value is missing, no request is made and the retry dialog is shown.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD","");
        String searchservice = (String) TargetUtils.getConfigurationValue("SERVICE_BARCODEITEM_SEARCH","");
        System.out.println("envprod :  "+envprod+" searchservice : "+searchservice);
        _fromTypeACode = fromTypeACode;
        if(envprod != null && searchservice != null && !envprod.equals("") && !searchservice.equals("")) {
	        _url = envprod + searchservice;
	        // The code is URL-encoded into {searchterm}. With no store set, everything from the
	        // last "&" onward is cut. For a template ending in "&storeid={storeid}", that removes
	        // the store parameter.
	        _url = _url.replace("{searchterm}", URLEncoder.encode(barcodeValue));
	        if(_storeId != null && !_storeId.equals(""))
	        _url = _url.replace("{storeid}", _storeId);
	        else {
	        	int storeidIndex = _url.lastIndexOf("&");
	        	if(storeidIndex != -1)
	        		_url= _url.substring(0, storeidIndex);
	        }
	        _barcodeValue = barcodeValue;
			// A handler class name makes getData send a search rather than a QR code lookup. The
			// reply then comes back as a BarcodeSearchHandler.
			_handlerClass = "com.elvivik.handler.BarcodeSearchHandler";
	        getData();
        }
        else retryNetworkAlert();
	}
	
	
	private void sendQRCode(String barcodeText, String format) {
		// With no QRCODE_URL configured, nothing is sent and no dialog is shown.
		String qrcodeurl = (String) TargetUtils.getConfigurationValue("QRCODE_URL", "");
		String appid = (String) TargetUtils.getConfigurationValue("QRCODE_APPID", "");
		if(qrcodeurl != null && !qrcodeurl.equals("")) {
			JSONObject json = new JSONObject();
			try {
				// JSON body of the lookup: app id, scanned text, symbology, device id, OS level
				// and a device description.
				json.put("app", appid != null ? appid : "");
				json.put("code", barcodeText);
				json.put("symbology", format);
				String uuid = getUUID();
				json.put("udid", uuid);
				json.put("os", "Android " + Build.VERSION.SDK_INT);
				json.put("device", Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.VERSION.RELEASE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			_url = qrcodeurl;
			// Clearing the handler class makes getData send _entityData. The reply then comes back
			// as a raw InputStream.
			_handlerClass = null;
			_entityData = new String[] {qrcodeurl,null,"application/json",json.toString()};
			getData();
		}
	}
	
	private void getQRCodeDetails(String jsontext) {
		Log.d(THIS_CLASS, "launchmedia data retrieved : " +  jsontext);
		if(jsontext != null && !jsontext.trim().equals("")) {
			try {
		        // getString throws JSONException when a key is missing, so all six keys must be
		        // present. Otherwise the parse-error alert is shown.
		        JSONObject jsonData = new JSONObject(jsontext);
		        String contentType = jsonData.getString("content-type");
		        String endpoint = jsonData.getString("endpoint");
		        String descriptor = jsonData.getString("descriptor");
		        String symbology = jsonData.getString("symbology");
		        String codetype =  jsonData.getString("code-type");
		        String codeauthorization = jsonData.getString("code-authorization");
		        
		        // An authorization of "black-list" shows the unsupported alert. "white-list"
		        // offers the browser, with the exit prompt, for a uri code that has an endpoint.
		        // Any other non-empty value shows no dialog.
		        if(codeauthorization != null && !codeauthorization.trim().equals("") && !codeauthorization.trim().equalsIgnoreCase("null")) {
		            if(codeauthorization.equals("black-list")) {
		            	
		            	alertbox(getResources().getString(R.string.qrcode_title_unsupported), getResources().getString(R.string.qrcode_fallback));
		            }
		            else if(codeauthorization.equals("white-list")) {
		            	if(endpoint != null && !endpoint.trim().equals("") && !endpoint.trim().equalsIgnoreCase("null") && codetype != null && codetype.equalsIgnoreCase("uri")) {
		            		
		            		launchBrowserAlert(getResources().getString(R.string.qrcode_title_exit_app), getResources().getString(R.string.default_exit_application_prompt), getResources().getString(R.string.button_launch_browser), endpoint);
		            	}	
		            	else 
		            		alertbox(null, getResources().getString(R.string.qrcode_fallback));
		            }
		        }
	            else { 
	            	// With no authorization value (empty or the text "null"), a uri code with an
	            	// endpoint is offered in the browser. Any other code gets the fallback alert.
	            	if(endpoint != null && !endpoint.trim().equals("") && !endpoint.trim().equalsIgnoreCase("null") && codetype != null && codetype.equalsIgnoreCase("uri")) {
	            		
	            		launchBrowserAlert(getResources().getString(R.string.qrcode_title_exit_app), getResources().getString(R.string.qrcode_launchbrowser), getResources().getString(R.string.button_ok), endpoint);
	            	}
	            	else 
	            		alertbox(null, getResources().getString(R.string.qrcode_fallback));
	            }
		        
		        System.out.println("contentType : "+contentType+"endpoint : "+endpoint+""
						+ "symbology : "+symbology+"codetype : "+codetype+" codeauthorization" +
								" ========>"+codeauthorization+" descriptor" +
										" ==== > "+descriptor);
			}
			catch (JSONException je) {
				alertbox(null, "Error occured while trying to parse the data received.");
	            System.out.println("Error parsing JSON File: "+je.getMessage());
	            je.printStackTrace();
	        }
			catch (Exception e) {
				alertbox(null, "Error occured while trying to parse the data received.");
				e.printStackTrace();
			}
		}
		else {
			alertbox(null, "Error occured while trying to get information about the scanned code.");
		}
		
	}
	
	public void insertIntoDb() {
		// Saves each result on a background thread with a new DataHelper per item. Null fields are
		// stored as empty strings.
		Thread t = new Thread() {
			public void run() {
				Iterator<BarcodeScanData> it = _searchItemsList.iterator();
				BarcodeScanData data;
				 
				while(it.hasNext()) {
					data = it.next();
					DataHelper dh = null;
					try {
						dh = new DataHelper(getApplicationContext(), DataHelper.DATA_TYPE_BARCODE);
						String title = data.getProductTitle();
						if(title == null) title = "";
						String imageurl = data.getSmallImageUrl();
						if(imageurl == null) imageurl = "";
						String asin = data.getAsin();
						if(asin == null) asin = "";
						String desc = data.getDescription();
						if(desc == null) desc = "";
						String deptId = data.getDeptID();
						if(deptId == null) deptId = "";
						String classId = data.getClassID();
						if(classId == null) classId = "";
						String itemId = data.getItemID();
						if(itemId == null) itemId = "";
						String sellchannel = data.getSellChannel();
						if(sellchannel == null) sellchannel = "";
						String upc = data.getUPC();
						if(upc == null) upc = "";
						String availability = data.getAvailabilityInfo();
						if(availability == null) availability = "";
						String price = data.getPrice();
						if(price == null) price = "";
						dh.insertBarcodeData(title, imageurl, asin, upc, desc, deptId, classId, itemId, sellchannel, availability, price);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally {
						dh.closeDB();
					}
				}
			}
		};
		t.start();
		
	}
	
	private void loadFromDb() {
		// Replaces _searchItemsList with the stored rows, decoding each saved name through
		// TargetUtils.decodeString. If an exception occurs, the rows read so far stay in the list
		// and the helper is still closed.
		DataHelper datahelper = new DataHelper(getApplicationContext(),DataHelper.DATA_TYPE_BARCODE);
		try {
			_searchItemsList =  new ArrayList<BarcodeScanData>();
			BarcodeData data;
			BarcodeScanData itemdata;
			List<BarcodeData> dataList = datahelper.selectAllBarcodeData();
			for(int i = 0; i < dataList.size();i++) {
				itemdata = new BarcodeScanData();
				data = dataList.get(i);
				String name = data.getName();
				name = TargetUtils.decodeString(name);
				itemdata.setProductTitle(name);
				String asinid = data.getAsinID();
				itemdata.setAsin(asinid);
				String upc = data.getUPC();
				itemdata.setUPC(upc);
				itemdata.setDescription(data.getProductName());
				itemdata.setDeptID(data.getDeptId());
				itemdata.setClassID(data.getClassId());
				itemdata.setItemID(data.getItemId());
				itemdata.setSellChannel(data.getSellChannel());
				itemdata.setSmallImageUrl(data.getImageUrl());
				itemdata.setAvailabilityInfo(data.getAvailabilityInfo());
				itemdata.setPrice(data.getPrice());
				_searchItemsList.add(itemdata);	
			}
		}
		catch(Exception e) {
			System.out.println("exception in getting barcode data from db : "+e);
		}
		finally {
			datahelper.closeDB();
		}
	}
	@Override
	public void onDataReceived(Object handlerObject) {
		
		// A BarcodeSearchHandler is a search reply. An InputStream is a QR code lookup reply.
		if(handlerObject instanceof BarcodeSearchHandler) {
			BarcodeSearchHandler handler = (BarcodeSearchHandler) handlerObject;
			int searchItemsCount = handler.getTotalItemsCount();
			System.out.println("searchItemsCount :: "+searchItemsCount);
			// Results are used only when the count is above zero and there is no error message.
			// They are saved as history before the results screen is shown.
			if(searchItemsCount > 0 && handler.getErrorMessage() == null) {
				_searchItemsList = handler.getItemsList();
				insertIntoDb();
				myProgressDialog.dismiss();
				showBarcodeSearchItems();
			}
			else {
				myProgressDialog.dismiss();
				String titleName = null;
				if(_titleNamesList != null && _titleNamesList.size() > 0)
				titleName = _titleNamesList.get(_titleNamesList.size() - 1);
				// A failed search from the type-a-code screen shows alertboxOK, and a failed
				// search from anywhere else shows alertbox.
				if(titleName != null && titleName.equals("type a code")) 
					alertboxOK(null, getResources().getString(R.string.error_barcode_search));
				else
					alertbox(null, getResources().getString(R.string.error_barcode_search));
					
				
			}
			
		}
		else if(handlerObject instanceof InputStream) {
			System.out.println("data rxed...");
			InputStream is = (InputStream)handlerObject;
			BufferedReader br;
			String jsontext = null;
			// The stream is read line by line as UTF-8 and joined with newlines. If reading fails,
			// jsontext stays null, and getQRCodeDetails shows its no-information alert for a null
			// or blank text.
			myProgressDialog.dismiss();
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(is,"UTF8");
				br = new BufferedReader(inputStreamReader);
				String line;
				StringBuilder sb = new StringBuilder();
			    line = br.readLine();
			    while (line != null) {
				sb.append(line + "\n");
				line = br.readLine();
			    }
			jsontext = sb.toString();
			System.out.println("jsontext here first : " +  jsontext);			        
			br.close();
			        
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if(is != null) is.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			getQRCodeDetails(jsontext);
		}
	}
	@Override
	public void onError(int statusCode) {
		System.out.println("on error ; "+statusCode);
		if(myProgressDialog != null && myProgressDialog.isShowing())
			myProgressDialog.dismiss();
		// Only DID_ERROR and DATA_RETRIEVE_FAILURE offer a retry. Other codes just close the
		// progress dialog.
		if(statusCode == AsyncHttpConnectionHandler.DID_ERROR || statusCode == AsyncHttpConnectionHandler.DATA_RETRIEVE_FAILURE)
			retryNetworkAlert();
	}
	
    private void retryNetworkAlert() {
		// Retry calls getData again with the request fields set by the last search or lookup.
		// Cancel finishes the activity unless the typed-code screen is on top, so the user can
		// still type another code.
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.error_network_retry))
        .setTitle(getResources().getString(R.string.error_alert_header))
        .setIcon(R.drawable.alert_dialog_icon)
        .setCancelable(true)
        .setNeutralButton("Retry",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	getData();
                }
            })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	
		public void onClick(DialogInterface dialog, int whichButton) {
			 
				if(_titleNamesList == null || _titleNamesList.size() == 0 || (!_titleNamesList.get(_titleNamesList.size() - 1).equals("type a code"))) {
					System.out.println("going to finish.. ");
					finish();
				}
			}
        }).show();
 }	
    
    private void confirmClearHistory() {
    	// Asks before deleting history. Only Ok calls clearBarcodeHistory.
    	new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.barcode_clear_history_text))
        .setTitle(getResources().getString(R.string.barcode_clear_history_title))
        .setIcon(R.drawable.alert_dialog_icon)
        .setCancelable(true)
        .setNeutralButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	clearBarcodeHistory();
                }
            })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        	
		public void onClick(DialogInterface dialog, int whichButton) {
        	
        	}
        }).show();
    }
    
	@Override
	public void onImageReceived(ImageDisplayer displayer) {
		// The displayer is run on the UI thread because Android views may only be changed from the
		// main thread.
		runOnUiThread(displayer);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		System.out.println("click ocurred..");
		// A row with a web catalog number passes only that number. Any other row passes its title,
		// description, image URL and a dpci built from three ids. For example, ids 012, 34 and
		// 5678 give "012-34-5678".
		final BarcodeScanData data = _searchItemsList.get(position);
		String tcin = data.getWebCatalogNumber();
		Bundle b = new Bundle();
		if(tcin != null && !tcin.equals("")) {
			b.putString("tcin",tcin);
		}
		else {
			b.putString("title", data.getProductTitle());
			b.putString("dpci", data.getDeptID()+"-"+data.getClassID()+"-"+data.getItemID());
			b.putString("desc", data.getDescription());
			b.putString("imageurl", data.getSmallImageUrl());
		}
		b.putString("availability", data.getAvailabilityInfo());
		b.putString("sellchannel", data.getSellChannel());
		b.putString("price", data.getPrice());
		b.putBoolean("barcode", true);
		// Also whether the code was typed, and the searched value.
		b.putBoolean("fromupc", _fromTypeACode);
		b.putString("barcode_value", _barcodeValue);
		Intent intent = new Intent(this, TargetProducts.class);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with more than one screen slides to the previous screen, then removes the last
        // child, and pops its title. If the popped title was help, the help icon is shown again.
        // The header then shows the new top title.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && _barcodeFlipper.getChildCount()>1) {
            	
            	_barcodeFlipper.setInAnimation(slideRightIn);
            	_barcodeFlipper.setOutAnimation(slideRightOut);
            	_barcodeFlipper.showPrevious();
            	_barcodeFlipper.removeViewAt(_barcodeFlipper.getChildCount()-1);
            	
            	if(_titleNamesList.size() > 0) {
            		String title =_titleNamesList.get(_titleNamesList.size()-1); 
            		if(title.equals("barcode help"))
            			((Button)findViewById(R.id.icon_help)).setVisibility(View.VISIBLE);
            		_titleNamesList.remove(_titleNamesList.size()-1);
            	}
            	header_title = null;
            	if(_titleNamesList.size()>0) {
            		setupHeader(_titleNamesList.get(_titleNamesList.size()-1));
            		setHeaderText(_titleNamesList.get(_titleNamesList.size()-1));
            	}
                return true;
        } else {
            	// Any other key, including back on the base screen, resets the header to "scan a
            	// code" and falls through to the default handling.
            	header_title = null;
            	setupHeader("scan a code");            	
            	return super.onKeyDown(keyCode, event);
        }
    }
	
	 public void launchBrowserAlert(String title,String message,String button,String urlLink) {
	    	
    	// Dismisses any progress dialog before the browser prompt. A blank link shows the error
    	// alert instead, and _isWebLaunch is left unset.
    	if(myProgressDialog != null && myProgressDialog.isShowing())
    		myProgressDialog.dismiss();
    	if(urlLink != null && !urlLink.trim().equals("")) {
	        _isWebLaunch = true;
	        openUri(Uri.parse(urlLink), title, message, button, "Unable to load the details of the code scanned.");
    	}
    	else alertbox(null, "Unable to load the details of the code scanned.");
    }
}
