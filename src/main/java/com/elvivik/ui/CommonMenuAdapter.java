/*
 * Serves as a base screen that other activities extend to share the header, the three-tab
 * navigation, the options menu, search, alert dialogs, the weekly-ad launch, location-to-zip
 * lookup and a persisted UUID. Most navigation is handed to a TargetActivityHelper built in
 * onCreate, so helper-backed methods need onCreate to have run first. Location updates are started
 * through the application object in onResume and suspended in onPause. setupHeader and
 * commonHeader look views up by id, so subclasses call them after their layout is set. Other
 * screens are reached by starting activities, usually with FLAG_ACTIVITY_CLEAR_TOP and a Bundle of
 * extras.
 */
package com.elvivik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.omniture.AppMeasurement;
import com.elvivik.data.FindStoreData;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public  class CommonMenuAdapter extends Activity {

	/**
	 * Set from the chosen options-menu item or by setFocussedItemId, and sent as the "focusitemid"
	 * extra to the home, weekly-ad and barcode screens.
	 */
	protected int _focusedItemId;
	
	/**
	 * Written only by updateWithNewLocation when the application has a non-blank zip, so it can
	 * keep an older zip after later lookups.
	 */
	private String _currentLocationZipcode;
	
	/**
	 * Null until onCreate runs; every delegating method below depends on it.
	 */
	private TargetActivityHelper _target_activity_helper;
	
    /**
     * Reused by launchWeeklyAd, which replaces it with a new DataHelper on each call and closes it
     * in a finally block.
     */
    private DataHelper dh;
    
	// Tab Identifiers
    public final int FEATURED_TAB = 0;
    public final int PRODUCTS_TAB = 1;
    public final int STORES_TAB = 2;
    
    // Zip Code From GPS
    private String zipCodefromGps = null;
    
	public boolean keyboardDismissed = false;
    
    protected Button button_nav_products;
    protected Button button_nav_featured;
    protected Button button_nav_stores;
    protected ImageView button_header_cart;
    protected TextView header_title;
    protected View header_view;
    protected ImageButton barcodeIcon;
    protected Button searchText;
    protected View searchView;
	private AppMeasurement omniTracker;
    protected SearchManager.OnDismissListener searchDismissListener;
    protected SearchManager.OnCancelListener searchCancelListener;
    

    ArrayList<String> dBaarrayList = new ArrayList<String>();
    
    /**
     * Gains two entries, latitude then longitude, on each updateWithNewLocation call that has a
     * location, and nothing here clears it.
     */
    ArrayList<String> geoCoordinates = new ArrayList<String>();

    ArrayList<String> emptyList = new ArrayList<String>();
    
    /**
     * Grows the same way in getZipCodeOfLocation.
     */
    private ArrayList<String> myLocationCoordinates = new ArrayList<String>();
    
    boolean _loadingHomeScreen = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	_target_activity_helper = new TargetActivityHelper(this);
    }

    @Override
    protected void onResume() {
       	super.onResume();
        TargetApplication myapp = (TargetApplication) getApplication();
    	// Paired with suspendLocationManager in onPause, so location updates run only while this
    	// screen is in the foreground.
    	myapp.startLocationManager();
    	
    }

    @Override
    protected void onPause() {
    	super.onPause();

    	TargetApplication myapp = (TargetApplication) getApplication();
    	myapp.suspendLocationManager();
    	
        // Shows the search header again, which the SearchManager listeners in commonHeader also do
        // when search closes.
        LinearLayout v = (LinearLayout)findViewById(R.id.products_search_header);
        if (v!=null) {v.setVisibility(View.VISIBLE);}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){ 
        super.onCreateOptionsMenu(menu);
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate(R.menu.options_menu, menu);  
        return true;

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    protected boolean isStoreSet() {
		return _target_activity_helper.isStoreSet();
	}

    protected void callShowStores() {
    	_target_activity_helper.callShowStores();
	}

    protected void callSetStore() {
    	_target_activity_helper.callSetStore();
	}

	protected void setFocussedItemId(int focusedItemId) {
    	_focusedItemId = focusedItemId;
		_target_activity_helper.setFocussedItemId(_focusedItemId);
	}

	protected void showMyStore() {
		_target_activity_helper.showMyStore();
	}
	protected void showMyTarget() {
    	_target_activity_helper.showMyTarget();
	}
	protected void showMyAccount() {
		_target_activity_helper.showMyAccount();
	}
	protected void showCouponAlerts() {
		_target_activity_helper.showCouponAlerts();
	}
	protected void showWeeklyAd() {
		launchWeeklyAd();
	}
	protected void showContactUs() {
		_target_activity_helper.showContactUs();
	}
	protected void showTermsAndConditions(boolean skipInterstitial) {		
		_target_activity_helper.showTermsAndConditions(skipInterstitial);
	}
	protected void openUri(Uri uriToOpen, String title ,
			String promptMsg,
			String btnMsg,
			String errorMsg) {
		_target_activity_helper.openUri( uriToOpen,  title ,
				 promptMsg, btnMsg,
				 errorMsg);
	}
	protected void loadHomeScreen(){
		Intent intent = new Intent(this, Home.class);
		Bundle b = new Bundle();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		b.putBoolean("featuretab", true);
		b.putInt("focusitemid", _focusedItemId);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
		// The item id is stored before dispatch so that launchWeeklyAd can send it as
		// "focusitemid".
		_focusedItemId = item.getItemId();
		boolean ret_val = false;
		switch(item.getItemId()){
		case R.id.menu_weekly_ad:
			launchWeeklyAd();
			ret_val = false;
			break;
		case R.id.menu_my_store:
			showMyTarget();
			ret_val = true;		
			break;
		case R.id.menu_contact_us:	
			showContactUs();
			ret_val = true;
			break;
		case R.id.menu_terms:	
			showTermsAndConditions(false);
			ret_val = true;
			break;
		}
		// Weekly ad and any id not listed return false; my store, contact us and terms return
		// true.
		return ret_val;
	}

	/**
	 * Returns null when the application has no location fix; otherwise it returns whatever zip
	 * updateWithNewLocation leaves in the field, which may be an earlier value or null.
	 */
	protected String getCurrentLocation() {
    	TargetApplication myapp = (TargetApplication) getApplication();
    	Location location = myapp.getCurrentLocation();
		if( location == null )		
			return null; 
		
		updateWithNewLocation(location);
		
		return _currentLocationZipcode;
	}

	/**
	 * Returns true only when the application reports a non-blank zip; getCurrentLocation ignores
	 * this result and reads the field instead.
	 */
	private boolean updateWithNewLocation(Location location) {
		boolean currentlocation = false;
		
		if (location != null) {
		double lat = location.getLatitude();		        		
    	double lng = location.getLongitude();
        	
    	if(geoCoordinates != null){
    		geoCoordinates.add(Double.toString(lat));
    		geoCoordinates.add(Double.toString(lng));
    	}
    	TargetApplication myapp = (TargetApplication) getApplication();
    	String curZipCode = myapp.getCurrentZipCode();
    	
    	if(curZipCode != null && curZipCode.trim().length() > 0){
    		_currentLocationZipcode = curZipCode;
    		currentlocation = true;
    	}
        }
		return currentlocation;
  }
	
	private boolean _tabDisplayStatus = true;
	
	protected void setTabDisplayStatus(boolean tab_displayed_flag) {
		_tabDisplayStatus = tab_displayed_flag;
    }
    
    public void setupHeader(String title){
		
	    setHeaderTitle(title);
		
		button_header_cart = (ImageView) findViewById(R.id.cart_button);
		if(button_header_cart != null){
			// The configuration defaults to "0", and the Boolean string constructor is true only
			// for "true" in any letter case, so "0", "1" or a missing value all hide the cart
			// button.
			String statusstr = (String) TargetUtils.getConfigurationValue("ADDTOCART_ACTIVESTATUS", "0");
			Boolean status = new Boolean(statusstr);
			if(status){
				button_header_cart.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// call TargetWebView and load the URL for Shopping
						// Cart
						Intent intent = new Intent(CommonMenuAdapter.this, TargetWebView.class);					
						Bundle b = new Bundle();
						b.putBoolean("viewcart", true);
						b.putString("header_title", "shopping cart");
						intent.putExtras(b);
						startActivityForResult(intent, 0); 
					}
				});

	    	}else{
	    		button_header_cart.setVisibility(View.GONE);
	    	}			
		}
	
	
	  	// Defaults to true; a subclass calls setTabDisplayStatus(false) before setupHeader to skip
	  	// wiring the tabs. When it is true, the layout must contain all three nav buttons because
	  	// their lookups are used without a null check.
	  	if( _tabDisplayStatus){
		  button_nav_featured = (Button) findViewById(R.id.btn_nav_featured);
		  button_nav_featured.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showFeaturedTab(v);
						}
				});
		
		  button_nav_products = (Button) findViewById(R.id.btn_nav_products);
			  System.out.println("button_nav_products ::::::::::::;"+button_nav_products);
		  button_nav_products.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						System.out.println("ON CKCIK");
						showProductsTab(v);

					}
			});
		
		  button_nav_stores = (Button) findViewById(R.id.btn_nav_stores);
		  button_nav_stores.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showStoresTab(v);						
					}
		});
	}
  	}
	/**
	 * Caches the title view after the first successful lookup. A null title is shown as empty
	 * text, and a layout without the view is skipped.
	 */
	public void setHeaderTitle(String title){
		if (header_title==null) {
			header_title = (TextView)findViewById(R.id.header_text);
		}
		if (header_title!=null) {
			if (title==null) title="";
			header_title.setText(title);
		}
	}
	
    /**
     * Each tab button gets a flag that is true only when its id matches, so ids 0 to 2 select
     * exactly one tab and any other id selects none.
     */
    public void setSelectedTab(int currentTabId) {
    	_target_activity_helper.setTabSelected((Button)findViewById(R.id.btn_nav_featured), currentTabId==FEATURED_TAB);
    	_target_activity_helper.setTabSelected((Button)findViewById(R.id.btn_nav_products), currentTabId==PRODUCTS_TAB);
    	_target_activity_helper.setTabSelected((Button)findViewById(R.id.btn_nav_stores), currentTabId==STORES_TAB);
    }
    
	/**
	 * Focus is requested in both normal and touch mode before navigating, so the tab looks
	 * selected while the home screen opens.
	 */
	public void showFeaturedTab(View v) {
		  if(button_nav_featured!=null) {
			  button_nav_featured.requestFocus();
			  button_nav_featured.requestFocusFromTouch();
		  }
		// Opens Home with "featuretab" set, clearing any activities above an existing Home
		// instance.
		loadHomeScreen();
	}
	
	public void showProductsTab(View v) {
		  if(button_nav_products!=null) {
			  button_nav_products.requestFocus();
			  button_nav_products.requestFocusFromTouch();
		  }
		//call the activity to go to the browse tab.
			Intent browseintent = new Intent(CommonMenuAdapter.this,TargetProducts.class);
			browseintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(browseintent, 0);
	}
	
	/**
	 * Hands the stores tab to the helper instead of starting an activity directly.
	 */
	public void showStoresTab(View v) {
		  if(button_nav_stores!=null) {
			  button_nav_stores.requestFocus();
			  button_nav_stores.requestFocusFromTouch();
		  }
		callShowStores();
	}
	
	/**
	 * Wires only the search button and barcode icon present in the current layout. The search
	 * listeners are set on the system SearchManager, and both restore the search header when
	 * search is dismissed or cancelled.
	 */
	public void commonHeader(){
			
		searchText = (Button) findViewById(R.id.edit_search);
		if(searchText != null){
			searchText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager mgr = 
						(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					// Toggles the soft keyboard before opening the search dialog.
					mgr.toggleSoftInput(0, 0); 
					onSearchRequested();
				}
			});
		}
		
		barcodeIcon = (ImageButton) findViewById(R.id.icon_barcode_home);

		if (barcodeIcon != null) {
			barcodeIcon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							CommonMenuAdapter.this,
							CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}

		SearchManager sm = (SearchManager) getSystemService(SEARCH_SERVICE);

			sm.setOnDismissListener(new SearchManager.OnDismissListener() {
				public void onDismiss() {
					LinearLayout v = (LinearLayout) findViewById(R.id.products_search_header);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}
			});

			sm.setOnCancelListener(new SearchManager.OnCancelListener() {
				public void onCancel() {
					LinearLayout v = (LinearLayout) findViewById(R.id.products_search_header);
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
				}
			});
	}
	/**
	 * Cancelable, so the back key closes only the dialog, while OK also finishes the activity.
	 */
	public void alertbox(String title , String mymessage){
		new AlertDialog.Builder(this)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(true)
          .setNeutralButton(android.R.string.ok,
        		 
             new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton){
            	 	finish();
             }
          })
          .show();
    }
    /**
     * Not cancelable, so the dialog can be closed only by OK, and that always finishes the
     * activity.
     */
    protected void alertboxOKDismissingActivity(String title , String mymessage){
		new AlertDialog.Builder(this)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(false)
          .setNeutralButton(android.R.string.ok,
        		 
             new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton){
            	 	finish();
             }
          })
          .show();
    }

    /**
     * OK only closes the dialog and leaves the activity running.
     */
    protected void alertboxOK(String title , String mymessage){
		new AlertDialog.Builder(this)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(false)
          .setNeutralButton(android.R.string.ok,
        		 
             new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton){
            	 	
             }
          })
          .show();
    }
	
    /**
     * Reads the saved store zip from the database. Any exception is printed and handled as if no
     * store were set, and the database is closed in the finally block whatever the outcome.
     */
    private void launchWeeklyAd(){
    	String zipcode = null;
    	try{
    		dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
    		FindStoreData storeData = dh.selectAllSetStoreData();
    		if(storeData != null && storeData.getZipcode() != null){
    			zipcode = storeData.getZipcode();
    		}
    	}catch(Exception ce){
    		ce.printStackTrace();
    	}finally{
	    	if(dh != null)
	    		dh.closeDB();
		}
    	
    	// A null or blank zip, for example "  ", asks the user to set a store; otherwise
    	// TargetProducts opens in weekly-ad mode with the zip under "keyweeklyad".
    	if(zipcode == null || zipcode.trim().equals("")){
			setStoreAlert();
    	}else{
    		Intent intent = new Intent(this, TargetProducts.class);
    		Bundle bundle = new Bundle();
			bundle.putBoolean("weeklyad", true);
			bundle.putString("keyweeklyad", zipcode);
			bundle.putInt("focusitemid", _focusedItemId);
			intent.putExtras(bundle);
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivityForResult(intent, 0);
    	}
    }
	/**
	 * "Set Store" opens TargetStores with "isweeklyad" set, and Cancel does nothing beyond closing
	 * the dialog.
	 */
	private void setStoreAlert(){
		LayoutInflater inflator = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.layout_weeklyad_dialog_setstore, null);
		
		new AlertDialog.Builder(this)
        .setCancelable(true)
        .setView(view)
        .setNegativeButton("Set Store",
           new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton){
            	Bundle b = new Bundle();
            	b.putBoolean("isweeklyad", true);
            	Intent intent = new Intent(CommonMenuAdapter.this, TargetStores.class);
            	intent.putExtras(b);
            	startActivityForResult(intent, 0);
           }
        })
        .setNeutralButton(android.R.string.cancel,
           new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton){
           }
        })
        .show();
	}
	/**
	 * Names match in any letter case, for example "weeklyad" launches the weekly ad. Unknown names
	 * and "FindStore" start nothing, and featureName must not be null because equalsIgnoreCase is
	 * called on it.
	 */
	public void clickNativeFeature(String featureName){
		if(featureName.equalsIgnoreCase("WeeklyAd")){
			launchWeeklyAd();
		}else if(featureName.equalsIgnoreCase("FindStore")){
			// nothing to launch for this feature
		}else if(featureName.equalsIgnoreCase("Shop")){
			Intent browseintent = new Intent(CommonMenuAdapter.this, TargetProducts.class);
			browseintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(browseintent);
		}else if(featureName.equalsIgnoreCase("ScanBarcode")){
			Intent i = new Intent(this,CaptureActivity.class);						    					
			Bundle b = new Bundle();
			b.putInt("focusitemid", _focusedItemId);
			i.putExtras(b);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}else if(featureName.equalsIgnoreCase("Feedback")){
			Intent i=new Intent(this,ContactUs.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	/**
	 * Opens TargetWebView in campaign mode with the given URL under "campaignweburl".
	 */
	public void onClickWebURL(String url){
	    //lets make a call to new activity TargetWebView
		Bundle b = new Bundle();
		b.putBoolean("campaign", true);
		b.putString("campaignweburl", url);
		
		Intent intent = new Intent(this,TargetWebView.class);
		intent.putExtras(b);
		startActivityForResult(intent,0);
	}
	/**
	 * Same behaviour as alertbox: cancelable, and OK finishes the activity.
	 */
	public void alertboxOKBack(String title , String mymessage){
		new AlertDialog.Builder(CommonMenuAdapter.this)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(true)
          .setNeutralButton(android.R.string.ok,
        		  new DialogInterface.OnClickListener() {
        		  public void onClick(DialogInterface dialog, int whichButton){
            	  finish();
        		  }
          })
          .show();
    }
	/**
	 * With no location this returns "". With a location and a non-blank zip it returns that zip.
	 * With a location but a blank zip it returns the previous value, which is null before any zip
	 * has been found.
	 */
	public String getZipCodeOfLocation() {
		
		TargetApplication myapp = ((TargetApplication) getApplication());

		Location location = myapp.getCurrentLocation();

		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			myLocationCoordinates.add(Double.toString(lat));
			myLocationCoordinates.add(Double.toString(lng));
			String curZipCode = myapp.getCurrentZipCode();
			if(curZipCode != null && curZipCode.trim().length() > 0)
				zipCodefromGps = curZipCode;
		} else {
			zipCodefromGps = "";
		}

		return zipCodefromGps;
	}    
    protected void onListItemClick(ListView l, View v, int position, long id) {}	
    
	/**
	 * Forwards every argument unchanged to the helper.
	 */
	protected void submitAnalyticsRequest(String pageName, String channel,
			String events, String pageType, String products, String globalPage,
			String level2, String level3, String level4,
			HashMap<String, String> evars,
			HashMap<String, String> props) 
	{
		_target_activity_helper.submitAnalyticsRequest( pageName,  channel,
				 events,  pageType,  products,  globalPage,
				 level2,  level3,  level4,  evars,
				 props);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means that holding the search key opens search once
        // rather than on each key repeat.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH)&& (event.getRepeatCount() == 0)) {
            onSearchRequested();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Reads the stored UUID and, only when the read gives null, creates a random one and stores
	 * it.
	 */
	public String getUUID() {
		String uuid = "";
		DataHelper dh = null;			
			try{			
				dh = new DataHelper(getApplicationContext(),DataHelper.DATA_TYPE_UUID);			
				uuid = dh.getUUID();			
			}catch(Exception ce){			
				// If the read throws before uuid is assigned, uuid stays "" and is returned
				// without a new one being generated.
				System.out.println("exception while getting the UUID : "+ce);			
			}finally{			
				if(dh != null)			
				dh.closeDB();			
			}			
			if(uuid == null){			
				UUID newuuid = UUID.randomUUID();			
				uuid = newuuid.toString();			
				try{			
					dh = new DataHelper(getApplicationContext(),DataHelper.DATA_TYPE_UUID);			
					// If the insert fails, the new UUID is still returned but is not saved, so the
					// next call creates a different one.
					dh.insertUUIDData(uuid);			
				}catch(Exception ce){							
					System.out.println("exception while adding the UUID : "+ce);					
				}finally{					
					if(dh != null)					
						dh.closeDB();					
				}				
			}

		return uuid;
	}
}
