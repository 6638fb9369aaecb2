/*
 * Home runs the app's start-up flow and its home screen. Without a "featuretab" extra it shows a
 * splash layout and downloads a remote configuration. The configuration is kept in private
 * storage, with the bundled raw copy used when neither the download nor the stored copy is usable.
 * A worker thread then parses the campaign feed named by that configuration into parallel lists,
 * and posts back through a Handler to build the screen. The screen is either a shutdown panel or a
 * WebView of the campaign page, whose link taps are routed to product, browse or web screens. The
 * list adapter and onItemClick rely on the running-count lists filled during parsing, so parsing
 * must finish before any row is bound or clicked.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivik.data.CampaignData;
import com.elvivik.handler.FeedParser;
import com.elvivik.handler.FeedParserFactory;
import com.elvivik.handler.ParserType;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.ConnectionHelper;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class Home is the initial screen that displays campaign offerings detail.
 */
public class Home extends CommonMenuAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, DataLoaderCallback {

	/**
	 * Pixel height reserved for the header; getView subtracts it, together with the status bar,
	 * from the display height when sizing rows.
	 */
	private static final int HEADER_VIEW_HEIGHT = 94;
	/** The _items list. */
	private ListView _itemsList;

	/** The campaigntitles. */
	private ArrayList<String> campaignTitles=new ArrayList<String>();

	/** The campaignimageurl. */
	private ArrayList<String> campaignImageURL=new ArrayList<String>();

	/** The campaignsubtitles. */
	private ArrayList<String> campaignSubTitles=new ArrayList<String>();

	/** The campaign_titles. */
	private ArrayList<String> campaign_title=new ArrayList<String>();

	/** The running counts of campaign titles. */
	private ArrayList<Integer> campaign_title_count=new ArrayList<Integer>();

	/** The campaign_title_values. */
	private ArrayList<String> campaign_title_value=new ArrayList<String>();
	
	/** The campaign video titles */
	private ArrayList<String> campaign_videotitle=new ArrayList<String>();
	
	/** The campaign video node values */
	private ArrayList<String> campaign_videotitle_value=new ArrayList<String>();

	/** The running counts of campaign video titles */
	private ArrayList<Integer> campaign_videotitle_count=new ArrayList<Integer>();

	/** The boolean values for videos */
	private ArrayList<Boolean> videoListValues=new ArrayList<Boolean>();
	
	/** The _item icons. */
	private Bitmap[] _itemIcons;

	/** The _campaigns view. */
	private WebView _campaignsView;

	/**
	 * Arrow drawn on the highlighted row; it is decoded in loadCampaignScreen, so it is null until
	 * that runs.
	 */
	private Bitmap _whiteArrow;

	/**
	 * Arrow put back on a row when resetFocusHighlight removes its highlight.
	 */
	private Bitmap _redArrow;

	/**
	 * The single row currently highlighted, or null when none is; every highlight path resets the
	 * old row before storing the new one.
	 */
	private View _prevView;

	/**
	 * Checked for null before onConfigurationChanged tells it about a rotation.
	 */
	private HomescreenAdapter _listAdapter;

	/**
	 * Campaigns returned by the last feed parse; the flattened lists below are built from them.
	 */
	private List<CampaignData> messages;

	/**
	 * Set by parseCampaignData on the worker thread when the feed URL is empty or parsing throws;
	 * loadCampaignScreen reads it to choose the retry alert over the page.
	 */
	private boolean networkError;

	/**
	 * Shown only on the "featuretab" path of onCreate, so the other screens can tell from it
	 * whether the home layout is already set.
	 */
	private ProgressDialog myProgressDialog = null;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Log tag used by the configuration loading methods.
	 */
	private static String THIS_CLASS = "HOME";
	
	/**
	 * Set by onError, so that the Cancel button of the retry alert opens TargetProducts; the
	 * button clears it afterwards.
	 */
	private boolean isSplashError;

	/**
	 * While true, the next onItemSelected skips highlighting once, and that call clears the flag.
	 */
	private boolean _justIn;

	/**
	 * Posted from the worker thread, so that loadCampaignScreen touches views only on the main
	 * thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			loadCampaignScreen();
		}
	};

	/**
	 * Chooses between the two start paths; both end in loadCampaignScreen once the feed has been
	 * parsed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras may be null when Home is started without them, as the Retry button does; that
		// case falls through to the splash path.
		Bundle b = getIntent().getExtras();
		if( b != null && b.getBoolean("featuretab")){ 
			// Inflate our UI from its XML layout description.
			setContentView(R.layout.layout_home);
			// Indeterminate spinner shown while the feed loads; loadCampaignScreen dismisses it
			// instead of setting the layout a second time.
			myProgressDialog = ProgressDialog.show(this, null,
					getResources().getString(R.string.loading_message), true);

			loadCampaignData();
			Log.v("LOG","after loading compain data");
		}else{
			showSplash();
			Log.v("LOG","after calling showSplash");
		}
	}

	 /**
     * This function is called to display splash screen
     */
	private void showSplash(){
		// Show Splash
		setContentView(R.layout.layout_splash);

	    
		// The orientation is only logged here and does not change the splash layout.
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.i("Splash", "Orientation = ORIENTATION_LANDSCAPE");
		}else if(orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.i("Splash", "Orientation = ORIENTATION_PORTRAIT");
		}else if(orientation == Configuration.ORIENTATION_SQUARE){
			Log.i("Splash", "Orientation = ORIENTATION_SQUARE");
		}else if(orientation == Configuration.ORIENTATION_UNDEFINED){
			Log.i("Splash", "Orientation = ORIENTATION_UNDEFINED");
		}
		
		Display display = getWindowManager().getDefaultDisplay(); 
		display.getWidth();
		
		// Starts the asynchronous download; the flow continues in onDataReceived on success or in
		// onError on failure.
		downloadConfigFile();
	}

	/**
	 * Download Remote Configuration File
	 */
	private void downloadConfigFile(){
		// Home is the callback, so the loader reports back through onDataReceived or onError.
		AsyncDataLoader dataLoader = new AsyncDataLoader();
		dataLoader.setCallback(this);
		// The first argument is the configuration URL held by TargetUtils; the second is passed as
		// null.
		dataLoader.execute(TargetUtils.URL_CONFIG, null);
	}

	/**
	 * Download Campaign Feeds from Remote Server
	 */
	private void loadCampaignData() {
		// Thread for Splash
		Thread splashThread = new Thread() {
			// Runs off the main thread because the feed parse performs network I/O.
			@Override
			public void run() {
				try {
					parseCampaignData(ParserType.HOMESCREEN);


					// Hands control back to the main thread once the parallel lists are filled,
					// whether or not parsing succeeded.
					mHandler.post(mUpdateResults);
				}
				catch (final Exception e) {
					e.printStackTrace();
					alertboxOK(null, "Splash Alert");
				}
			}
		};
		splashThread.start();
	}
	
	/**
	 * Load Config File
	 * @param is
	 */
	private void loadConfigFile(InputStream is){
		
		// Falls back in three steps: the downloaded text first, then the copy in private storage,
		// then the raw resource bundled with the app.
		Log.d(THIS_CLASS, "Going to load config file from server");
		String dataStr = null;
		// Any exception from the loader is swallowed, leaving dataStr null so the stored copy is
		// tried next.
		try{
			dataStr = TargetUtils.loadConfigFileData(is);	
			Log.d(THIS_CLASS, "loaded config file from server");
		}catch(Exception e){}
		
		// Store the remote config in internal storage when it is available.
		if(dataStr!=null && !dataStr.trim().equals("")){
			Log.d(THIS_CLASS, "Going to store config file in internal storage");
			// A usable download replaces the stored copy, so a later offline start can still read
			// the newest configuration.
			storeConfigFile(dataStr);
		}else{ // load the config file from internal storage if no data received from remote
			Log.e(THIS_CLASS, "Error in getting config file from server. So Going to load config file from internal storage");
			// getConfigFile returns an empty string, never null, when the file is missing or
			// unreadable.
			dataStr = getConfigFile();
			if(dataStr==null || dataStr.trim().equals("")){
				// load the default config file from raw folder if no config file found in internal storage
				loadRawData();
			}
		}

		// If config file is corrupted then load from raw folder
		boolean readStatus = TargetUtils.readConfigFileData(dataStr);
		// When the text cannot be parsed, the bundled raw copy is read and parsed; its result is
		// not checked, so no further fallback follows.
		if(!readStatus){
			Log.e(THIS_CLASS, "Error in reading the config file. So going to try loading the raw config file");
			TargetUtils.readConfigFileData(loadRawData());
		}

	}
	
	/**
	 * Load the default config file from the raw folder and store it in internal storage
	 */
	private String loadRawData(){

		// Reads the bundled JSON resource and also overwrites the stored copy with it, then
		// returns the text to the caller.
		String dataStr;
		Log.e(THIS_CLASS, "Error in getting config file from internal storage. So Going to load config file from raw folder");
		InputStream is=getResources().openRawResource(R.raw.config_json);
		dataStr = TargetUtils.loadConfigFileData(is);	
		Log.d(THIS_CLASS, "Going to store config file in internal storage");
		storeConfigFile(dataStr);
		
		return dataStr;
	}
	
	/**
	 * Store the config file in internal storage
	 * @param data
	 */
	private void storeConfigFile(String data){

		// MODE_PRIVATE replaces any earlier file of the same name; the text is encoded with the
		// platform's default charset.
		Log.d(THIS_CLASS, "Going to store config file");
		FileOutputStream fos = null;
		try {
			// A failure to open or write is only printed, so the caller carries on as if the copy
			// were stored.
			fos = openFileOutput(TargetUtils.FILENAME, Context.MODE_PRIVATE);
			fos.write(data.getBytes());
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Get Config File From Internal Storage
	 * @return
	 */
	private String getConfigFile() {

		// Reads the whole stored configuration into one string and returns an empty string when
		// the file is missing, empty or unreadable.
		FileInputStream fis = null;
		StringBuffer strBuf = new StringBuffer();
		try {
			fis = openFileInput(TargetUtils.FILENAME);
			// The buffer is sized from available(); an empty file gives a zero-length buffer, read
			// returns 0, the loop ends at once and the result is "".
			byte[] readdata = new byte[fis.available()];

			int read;
			// Loops until read returns 0 or -1, appending each chunk decoded with the default
			// charset.
			while ((read = fis.read(readdata)) > 0) {
				strBuf.append(new String(readdata,0,read));
			}
		} catch (FileNotFoundException fnfe) {
			System.out.println("FileNotFoundException : " + fnfe);
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			System.out.println("IOException : " + ioe);
			ioe.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				System.out.println("Exception in closing : " + e);
				e.printStackTrace();
			}
		}
		return strBuf.toString();
	}

	/**
	 * This method parses campaign data from the configured campaign xml url
	 */
	private void parseCampaignData(ParserType pt) {
		// Any exception while fetching or parsing sets networkError instead of reaching the
		// caller's thread.
		try {
			// Element names handed to the parser factory for the feed's nesting levels.
			ArrayList<String> tagsNode=new ArrayList<String>();
			tagsNode.add("configuration");
			tagsNode.add("campaigns");
			tagsNode.add("campaign");
			tagsNode.add("links");
			tagsNode.add("linknode");
			tagsNode.add("linkvideo");
			
			// Value element names the parser reads for each campaign and link.
			ArrayList<String> tagsValue=new ArrayList<String>();
			tagsValue.add("image_portrait_320");
			tagsValue.add("campaigntitle");
			tagsValue.add("campaignsubtitle");
			tagsValue.add("title");
			tagsValue.add("value");
			
			// Read from the configuration loaded earlier, so the configuration must be loaded
			// before this runs.
			String campaignxmlurl = (String) TargetUtils.getConfigurationValue("CAMPAIGN_XML_URL", "");
			// An empty or absent feed URL is treated the same as a network failure.
			if(campaignxmlurl!=null && !campaignxmlurl.equals("")){
				FeedParser feedparser = FeedParserFactory.getParser(pt,campaignxmlurl,tagsNode,tagsValue);

				messages = feedparser.campaignParse();
			
				// Appends to the flattened lists without clearing them first, so a repeated parse
				// would add to the entries of an earlier one.
				for (CampaignData msg : messages) {
					campaignImageURL.add(msg.getCampaignImageLink());
					campaignTitles.add(msg.getCampaignTitle());
					campaignSubTitles.add(msg.getCampaignSubTitle());
					// Link titles and link values are filled by separate loops, so index i pairs a
					// title with its value only when the parser returns equal-length lists per
					// campaign.
					for(int i=0;i<msg.getLinkNodeTitle().size();i++)
						campaign_title.add(msg.getLinkNodeTitle().get(i).toString());
					for(int i=0;i<msg.getLinkNodeValue().size();i++)
						campaign_title_value.add(msg.getLinkNodeValue().get(i).toString());
					for(int i=0;i<msg.getLinkVideoTitle().size();i++)
						campaign_videotitle.add(msg.getLinkVideoTitle().get(i).toString());
					for(int i=0;i<msg.getLinkVideoValue().size();i++)
						campaign_videotitle_value.add(msg.getLinkVideoValue().get(i).toString());
                                        
					// Records cumulative sizes after each campaign. Example: campaign 0 has 2
					// links and 1 video, campaign 1 has 3 links and no videos, giving link counts
					// [2, 5] and video counts [1, 1]; campaign 1's links are then indices 2 to 4.
					campaign_title_count.add(campaign_title.size());
					campaign_videotitle_count.add(campaign_videotitle.size());
				}
			}else{
	
				networkError = true;
			}
		}catch (Exception e) {
			networkError = true;
			System.out.println("YES NETWORK ERROR **************");			
			e.printStackTrace();

		}

	}
	
	/**
	 * This method loads the UI data and handles the error if network is not
	 * available.
	 */
	private void loadCampaignScreen() {
		
		// A showing spinner means onCreate has already set the home layout, so it is only
		// dismissed; on the splash path the layout is swapped in here.
		if(myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}else{
			setContentView(R.layout.layout_home);
		}
		// Create the header.
		setupHeader(" ");

		// Both arrows are decoded before any row can be highlighted or reset.
		_whiteArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_white);
		_redArrow = BitmapFactory.decodeResource(getResources(),
				R.drawable.arrow_red);

		// Builds the D-pad focus chain: featured, products, stores, cart, then the search list.
		Button featured_nav = (Button) findViewById(R.id.btn_nav_featured);
		View contentView = findViewById(R.id.home_page_layout);
		contentView.setNextFocusUpId(R.id.btn_nav_featured);
		featured_nav.requestFocus();
		featured_nav.setNextFocusDownId(R.id.btn_nav_products);
		Button products_nav = (Button) findViewById(R.id.btn_nav_products);
		products_nav.setNextFocusDownId(R.id.btn_nav_stores);
		Button stores_nav = (Button) findViewById(R.id.btn_nav_stores);
		stores_nav.setNextFocusDownId(R.id.cart_button);
		ImageView cart_button = (ImageView) findViewById(R.id.cart_button);
		cart_button.setNextFocusDownId(R.id.search_list);

		// On a parse failure the retry alert is shown instead of the campaign page.
		if (networkError) {
			// If network isn't connected then display alert message
			alertboxRetry(getResources().getString(
					R.string.error_alert_header), getResources().getString(
					R.string.error_network_retry));
		} else {
			updateResultsInUi();
			featured_nav.requestFocus();
		}
	}
	
	/**
	 * This method handles the error if network is not available.
	 */
	public void alertboxRetry(String title, String mymessage) {
		// Builds the alert with a Retry button and a Cancel button; failures while building it are
		// only printed.
		try {
			new AlertDialog.Builder(this)
					.setMessage(mymessage)
					.setTitle(title)
					.setCancelable(true)
					.setNeutralButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Retry finishes this activity and starts a fresh Home with no
									// extras, so the new one runs the splash and configuration
									// download again.
									Home.this.finish();
									Intent selectTabActivity = new Intent(Home.this,Home.class);
					    			selectTabActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    			startActivity(selectTabActivity);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel moves on to TargetProducts only after a download
									// error; otherwise it just closes the alert.
									if(isSplashError){
								    // Navigate activity
									Intent intent = new Intent(Home.this, TargetProducts.class);
					    	        startActivity(intent);
					    	        isSplashError = false;
									}
								}
							}).setIcon(R.drawable.alert_dialog_icon).show();

		} catch (Exception e) {
			System.out.println("Exception message " + e.getMessage());
		}
	}

	/**
	 * This method update UI once campaign data loads successfully.
	 */
	private void updateResultsInUi() {
		
		// Dismisses the spinner when loadCampaignScreen has not already done so.
		if(myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
		}
		
		// Sets the home layout again, so the views looked up below come from this inflation.
		setContentView(R.layout.layout_home);
		_campaignsView = (WebView) findViewById(R.id.campaign_view);
		
		String shutdownapp;
		
		shutdownapp = (String) TargetUtils.getConfigurationValue("SHUTDOWN_FULLAPP", "");
		// Boolean parses the string as true only for "true", ignoring case; an empty or missing
		// setting gives false.
		boolean shutdownappStatus = new Boolean(shutdownapp);
		LinearLayout shutdownlayout = (LinearLayout) this.findViewById(R.id.layout_shutdown);
		System.out.println("shutdownlayout ::: "+shutdownlayout);
		// Shutdown mode hides the WebView and shows a message whose back button finishes the
		// activity.
		if(shutdownappStatus){
			shutdownlayout.setVisibility(View.VISIBLE);
			_campaignsView.setVisibility(View.GONE);
			TextView shuttext = (TextView) this.findViewById(R.id.text_shutdown);
			shuttext.setText(getResources().getString(R.string.shutdown_app));
			Button backbutton = (Button) this.findViewById(R.id.btn_back);
			backbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Home.this.finish();
				}
			});
		}else{
			// Create the header.
			setupHeader(" ");
			shutdownlayout.setVisibility(View.GONE);
			_campaignsView.setVisibility(View.VISIBLE);
			String envprod;
			String service;
					
			// The page URL is ENV_PROD followed by URL_CAMPAIGN_PAGE; for example "A/" and "page"
			// load "A/page".
			envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
			service = (String) TargetUtils.getConfigurationValue("URL_CAMPAIGN_PAGE", "");
			
			// If either setting is empty, the WebView is left without a page.
			if(envprod!=null && !envprod.equals("") && service!=null && !service.equals("")){
				String url = envprod+service;
				  
				_campaignsView.loadUrl(url);
				_campaignsView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				_campaignsView.setHorizontalScrollBarEnabled(false);
				// Enable JavaScript for the webview.
				_campaignsView.getSettings().setJavaScriptEnabled(true);
		
				// Pass any navigation inside the webview to us, so we can send the relevant
				// Intents if we have to start new activities.
				_campaignsView.setWebViewClient(new CampaignWebViewClient(this));
			}
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Marks the adapter so that getView inflates new rows for the new screen size instead of
		// reusing old ones.
		super.onConfigurationChanged(newConfig);
		if (_listAdapter != null)
			_listAdapter.setOrientationChanged(true);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Resets the focused item id kept by the base class to 0 each time the activity comes
		// back.
		setFocussedItemId(0);
	}

	/**
	 * Opens the links of the clicked campaign.
	 * 
	 * @param position
	 *            is id of item on which clicked.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		/* To detect whether this is being invoked in touch mode, also ensure:
		 * 
		 * android:touchscreenBlocksFocus="true" android:focusableInTouchMode="true"
		 * android:focusable="true" in the xml layout file for this view.
		 */
		 
		if (_itemsList.isInTouchMode()) {
			// In touch mode, any key-focus highlight is cleared before the campaign's links are
			// opened.
			resetFocusHighlight();
		}
		String[] node_titles;
		String[] node_ids;
		int count = 0;

// Takes the click's slice of the flattened lists; campaign 0 starts at index 0, and any other
// campaign starts at the previous campaign's running count.
if (position == 0) {

// Rebuilt on every click so it stays parallel to node_titles: false for each link and true for
// each video.
videoListValues=new  ArrayList<Boolean>();

// With counts [2, 5] and video counts [1, 1], position 0 gives 2 + 1 = 3 slots: two links, then
// one video.
node_titles= new String[(campaign_title_count.get(position) + campaign_videotitle_count
		.get(position))];

node_ids = new String[(campaign_title_count.get(position) + campaign_videotitle_count
		.get(position))];

for (int i = 0; i < campaign_title_count.get(position); i++) {
	node_titles[i] = campaign_title
			.get(i);
	node_ids[i] = campaign_title_value.get(i);
	videoListValues.add(false);
	count++;
}

// Videos are placed after the links, indexed by count, which equals the number of links copied so
// far.
for (int i = 0; i < campaign_videotitle_count.get(position); i++) {
	{
		node_titles[count] = campaign_videotitle
				.get(i);

		node_ids[count] = campaign_videotitle_value.get(i);

		videoListValues.add(true);
		count++;
	}
}
} else {

	videoListValues=new  ArrayList<Boolean>();

	// With the same counts, position 1 gives (5 - 2) + (1 - 1) = 3 slots, filled from link indices
	// 2 to 4.
	node_titles= new String[(campaign_title_count.get(position) - campaign_title_count
			.get(position - 1))
			+ (campaign_videotitle_count.get(position) - campaign_videotitle_count
					.get(position - 1))];

	node_ids = new String[(campaign_title_count.get(position) - campaign_title_count
			.get(position - 1))
			+ (campaign_videotitle_count.get(position) - campaign_videotitle_count
					.get(position - 1))];
	int temp = 0;
	// temp and count both grow here, so when the video loop starts count equals the number of link
	// slots filled.
	for (int i = campaign_title_count.get(position - 1); i < campaign_title_count
			.get(position); i++) {
		node_titles[temp] = campaign_title
				.get(i);

		node_ids[temp] = campaign_title_value.get(i);
		
		videoListValues.add(false);
		temp++;
		count++;
	}

	for (int i = campaign_videotitle_count.get(position - 1); i < campaign_videotitle_count
			.get(position); i++) {
		{
			node_titles[count] = campaign_videotitle
					.get(i);
			node_ids[count] = campaign_videotitle_value
					.get(i);

			videoListValues.add(true);
			count++;
		}
	}
}

// Any number of entries other than one, zero included, opens TargetProducts with the full title,
// id and video arrays.
if ((node_titles).length != 1) {

	boolean[] videoValue;
	videoValue=new boolean[videoListValues.size()];
	for(int i=0;i<videoValue.length;i++)
		videoValue[i] = videoListValues.get(i);

	Intent intentProductList = new Intent(this, TargetProducts.class);
	Bundle b1 = new Bundle();
	b1.putBooleanArray("isvideo", videoValue);
	b1.putString("campaigntitle",campaignTitles.get(position));
	b1.putStringArray("campaignname", node_titles);
	b1.putStringArray("campaignid", node_ids);
	intentProductList.putExtras(b1);
	startActivityForResult(intentProductList, 0);
	return;
} else if ((node_titles).length == 1) {

	// A single entry whose id parses as a long is treated like a list of one, with its video flag
	// set to false.
	boolean isLong = true;
	try {
		Long.valueOf(node_ids[0]);
	} catch (Exception e) {
		isLong = false;
	}
	if (isLong) {

		boolean[] videoValue;
		videoValue=new boolean[node_titles.length];
		for(int i=0;i<videoValue.length;i++)
			videoValue[i] = false;
		
		Intent intentProductList = new Intent(this, TargetProducts.class);
		Bundle b1 = new Bundle();
		b1.putBooleanArray("isvideo", videoValue);
		b1.putString("campaigntitle",campaignTitles.get(position));
		b1.putStringArray("campaignname", node_titles);
		b1.putStringArray("campaignid", node_ids);
		intentProductList.putExtras(b1);
		startActivityForResult(intentProductList, 0);
		return;

	}
	// Otherwise the single id is routed: an id equal to its title is a native feature, an id
	// starting with "http" opens a web URL, and anything else is sent as an "asin".
	if (node_titles[0].equals(node_ids[0]))
		clickNativeFeature(node_ids[0]);
	else if (node_ids[0].startsWith("http"))
		onClickWebURL(node_ids[0]);
	else {
		Intent productDeatilAsinIntent = new Intent(this, TargetProducts.class);

		Bundle b = new Bundle();
		b.putCharSequence("asin", node_ids[0]);
		productDeatilAsinIntent.putExtras(b);
		startActivityForResult(productDeatilAsinIntent, 0);

	}
}
}

	/**
	 * Load campaign images from remote urls.
	 * 
	 * @return the bitmap[]
	 */
	private Bitmap[] loadImages() {
		// Fetches every campaign image with one blocking connection each; a null URL or a failed
		// fetch leaves that slot null, and the list shows no image there.
		int i = 0;
		if (campaignImageURL != null) {
			// The array length fixes getCount, so there is one row per image URL, which is one per
			// parsed campaign.
			_itemIcons = new Bitmap[campaignImageURL.size()];

			for (i = 0; i < _itemIcons.length; i++) {
				if (campaignImageURL != null) {
					InputStream is = null;
					try {
						if (campaignImageURL.get(i) != null) {

							// Get an InputStream for the given URL.
							is = ConnectionHelper.connect(campaignImageURL
									.get(i));

							// The stream is closed in finally whether decoding succeeds or fails.
							_itemIcons[i] = BitmapFactory.decodeStream(is);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (is != null)
								is.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
				}
			}
		}
		return _itemIcons;
	}

	/**
	 * Change the color of selected item.
	 * 
	 * @param selectedItemView
	 *            the selected item
	 * @param position
	 *            the id of an item
	 */
	private void setFocusHighLight(View selectedItemView, int position) {
		// Clears the previous row first, so at most one row is highlighted at a time.
		resetFocusHighlight();

		ImageView arrowView = (ImageView) selectedItemView
				.findViewById(R.id.arrow);
		arrowView.setImageBitmap(_whiteArrow);
		TextView itemView = (TextView) selectedItemView
				.findViewById(R.id.item_title);
		itemView.setTextColor(getResources().getColor(R.color.color_white));
		TextView itemSubtitle = (TextView) selectedItemView
				.findViewById(R.id.subitem_title);
		itemSubtitle.setTextColor(getResources().getColor(R.color.color_white));
		selectedItemView.setBackgroundColor(getResources().getColor(
				R.color.color_red));

		// Remembered so that the next reset can restore this row.
		_prevView = selectedItemView;

	}

	/**
	 * Reset the color of selected item.
	 */
	private void resetFocusHighlight() {
		if (_prevView != null) {

			// Setting a background resource can apply the drawable's padding, so the padding is
			// set back to zero afterwards.
			_prevView.setBackgroundResource(R.drawable.btn_campaign);
			_prevView.setPadding(0, 0, 0, 0);

			TextView itemView = (TextView) _prevView
					.findViewById(R.id.item_title);
			itemView.setTextColor(getResources().getColor(R.color.color_red));
			TextView itemSubtitle = (TextView) _prevView
					.findViewById(R.id.subitem_title);
			itemSubtitle.setTextColor(getResources().getColor(
					R.color.color_item_black));

			ImageView arrowView = (ImageView) _prevView
					.findViewById(R.id.arrow);
			arrowView.setImageBitmap(_redArrow);
			_prevView = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	public void onItemSelected(AdapterView<?> parentView,
			View selectedItemView, int position, long id) {
		// Highlights only rows of a ListView, and skips once when _justIn is set.
		if (parentView instanceof ListView && !_justIn) {
			setFocusHighLight(selectedItemView, position);
		}
		_justIn = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	public void onNothingSelected(AdapterView<?> parentView) {

		if (parentView instanceof ListView && _prevView != null) {
			ImageView arrowView = (ImageView) _prevView
					.findViewById(R.id.arrow);
			arrowView.setImageBitmap(_redArrow);
			_prevView = null;
		}
	}

	/**
	 * The HomescreenAdapter class provides a way to bind data to the list of
	 * products.
	 * 
	 */
	public class HomescreenAdapter extends BaseAdapter {

		/** The l inflater. */
		private LayoutInflater lInflater;

		/** The orientation changed. */
		private Boolean orientationChanged;

		/**
		 * Instantiates a new homescreen adapter.
		 * 
		 * @param context
		 *            the context
		 */
		public HomescreenAdapter(Context context) {
			// Starts with orientationChanged true, so the first pass inflates a fresh view for
			// every row.
			lInflater = LayoutInflater.from(context);
			orientationChanged = true;

			// Image download runs inside the constructor, blocking whichever thread creates the
			// adapter.
			loadImages();
		}

		/**
		 * Sets the orientation changed.
		 * 
		 * @param changed
		 *            the new orientation changed
		 */
		public void setOrientationChanged(Boolean changed) {
			orientationChanged = changed;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			return _itemIcons.length;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// A recycled view is reused only when no rotation is pending; after a rotation every
			// row is inflated again until the last one is bound.
			if (convertView == null || orientationChanged) {
				convertView = lInflater.inflate(R.layout.layout_campaignui,
						null);
				holder = new ViewHolder();
				holder.layout = ((LinearLayout) convertView
						.findViewById(R.id.layout_list));
				holder.image = ((ImageView) convertView.findViewById(R.id.icon));
				holder.arrow = ((ImageView) convertView.findViewById(R.id.arrow));

				holder.item_title = ((TextView) convertView
						.findViewById(R.id.item_title));
				holder.item_sub_title = ((TextView) convertView
						.findViewById(R.id.subitem_title));

				holder.image.setImageBitmap(_itemIcons[position]);
				holder.item_title.setText(campaignTitles
						.get(position));
				holder.item_sub_title.setText(campaignSubTitles
						.get(position));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shares the space below the status bar and header among three rows. Example: height
			// 800 and status bar 25 give 800 - 119 = 681, then 227.0, floored to 227, minus 1, so
			// 226.
			Display display = getWindowManager().getDefaultDisplay(); 

			Rect rectangle= new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the visible frame is the height taken by the status bar.
			int statusBarHeight= rectangle.top;

			int myHeight  = display.getHeight();

			// Space left for the list below the status bar and the header.
			myHeight  = myHeight - (statusBarHeight + HEADER_VIEW_HEIGHT);

			float listItemHeight = (myHeight/3.0f);
			// reduce the value listItemHeight(floor) by 1 for a more perfect fit.
			int tempItemHeight = (int) Math.floor(listItemHeight);
			int listItemFixedHeight = tempItemHeight - 1;

			int size = getCount();
			// With more than three rows the minimum is zero, so rows keep their natural height and
			// the list scrolls.
			if(size >3){
				listItemFixedHeight = 0;
			}

			convertView.setMinimumHeight(listItemFixedHeight);
			//Image Item
			holder.image.setMinimumHeight(listItemFixedHeight);

			// Text and image are set on every call because a recycled view may still show another
			// position's data.
			holder.item_title.setText(campaignTitles.get(position));
			holder.item_sub_title.setText(campaignSubTitles.get(position));
			holder.image.setImageBitmap(_itemIcons[position]);

			Typeface tf = Typeface.createFromAsset(Home.this.getAssets(),"fonts/HelveticaNeueLT65Regular.ttf");

			holder.item_title.setTypeface(tf);

			// Binding the last row ends the forced inflation that followed a rotation.
			if (position == (size - 1))
				orientationChanged = false;

			// Copied into a final variable so the touch listener can pass this row's position on.
			final int currPos = position;
			//On Click of each list item (view)
			convertView.setOnTouchListener(new View.OnTouchListener() {

				// Highlights the row on every event; ACTION_UP sends the click to onItemClick
				// through performItemClick, and returning true consumes every event so the list's
				// own click handling never fires.
				public boolean onTouch(View v, MotionEvent event) {
					resetFocusHighlight();
					holder.layout.setBackgroundColor(getResources()
							.getColor(R.color.color_red));
					holder.item_title.setTextColor(getResources().getColor(
							R.color.color_white));
					holder.item_sub_title.setTextColor(getResources()
							.getColor(R.color.color_white));
					holder.arrow.setImageBitmap(_whiteArrow);
					_prevView = v;

					final int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						_itemsList.performItemClick(_itemsList, currPos,
								currPos);
						resetFocusHighlight();
						break;
					case MotionEvent.ACTION_CANCEL:
						resetFocusHighlight();

						break;
					}
					return true;
				}

			});
			return convertView;

		}

		/**
		 * The Class ViewHolder is used to maintain the views of campaign.
		 */
		class ViewHolder {

			/** The image. */
			ImageView image, arrow;

			/** The item_title. */
			TextView item_title, item_sub_title;

			/** The layout. */
			LinearLayout layout;

		}

	}

	/**
	 * The Class CampaignWebViewClient provides a way to bind data of campaign
	 * page.
	 */
	private class CampaignWebViewClient extends WebViewClient {

		/** The m parent. */
		private Home mParent = null;

		/**
		 * Instantiates a new campaign web view client.
		 * 
		 * @param parent
		 *            the parent
		 */
		CampaignWebViewClient(Home parent) {
			// Keeps the activity so that taps on links can start screens from it.
			mParent = parent;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 * java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Forwards the finished load to the activity.
			mParent.finalizePageLoad();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit
		 * .WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// Weekly ad and coupon pages are sent to the activity's own handlers instead of being
			// loaded.
			if (urlStr.contains("mobile_weekly_ad.jsp")) {
				mParent.showWeeklyAd();
			} else if (urlStr.contains("mobile_coupon_signup.jsp")) {
				mParent.showCouponAlerts();
			}
			else {

				// For the two site hosts checked here, adds body=true and appType=android when
				// absent, joining with "?" or "&"; for example "/site/x" becomes
				// "/site/x?body=true&appType=android".
				if(urlStr.contains("sites.shop.example/site")||urlStr.contains("sites2.shop.example/site")){

					if(!urlStr.contains("body="))
					{if(!urlStr.contains("?"))
						urlStr = urlStr+"?body=true";
					else
						urlStr = urlStr+"&body=true";
					}

					if(!urlStr.contains("appType="))

					{if(!urlStr.contains("?"))
						urlStr = urlStr+"?appType=android";
					else
						urlStr = urlStr+"&appType=android";
					}
				}



				URL url;
				try {
					url = new URL(urlStr);
				} catch (MalformedURLException e) {
					// A URL that cannot be parsed is dropped, because returning true stops the
					// WebView from loading it.
					return true;
				}
				String file = url.getFile();
				String host = url.getHost();

				UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(urlStr);
				List<UrlQuerySanitizer.ParameterValuePair> pairs = sanitizer.getParameterList();

				String cat = "";
				String parentName = "";
				String asin = "";
				String minimumPrice = "";
				String maximumPrice = "";
				// A page type can be set by the path or by a "title" parameter, and either source
				// alone is enough.
				Boolean browseResults = file.indexOf("mobile_browse_results.jsp") >= 0;
				Boolean browse = file.indexOf("mobile_browse.jsp") >= 0;
				Boolean productDetail = file.indexOf("mobile_product_detail.jsp") >= 0;
				
				if(pairs!=null){
					// Parameter names are matched ignoring case; a repeated parameter keeps its
					// last value, and "cat" and "node" both fill cat.
					for (UrlQuerySanitizer.ParameterValuePair pair : pairs) {

						if (pair.mParameter.toLowerCase().equals("title")) {
							if (pair.mValue.toLowerCase().equals("browse")) {
								browse = true;
							} else if (pair.mValue.toLowerCase().equals("browse_results")) {
								browseResults = true;
							} else if (pair.mValue.toLowerCase().equals("product_detail")) {
								productDetail = true;
							}
						}
						if (pair.mParameter.toLowerCase().equals("cat") || pair.mParameter.toLowerCase().equals("node")) {
							cat = pair.mValue;
						}
						if (pair.mParameter.toLowerCase().equals("asin")) {
							asin = pair.mValue;
						}
						if (pair.mParameter.toLowerCase().equals("app_category_name")) {
							parentName = pair.mValue;
						}
						if (pair.mParameter.toLowerCase().equals("minimumprice")) {
							minimumPrice = pair.mValue;
						}
						if (pair.mParameter.toLowerCase().equals("maximumprice")) {
							maximumPrice = pair.mValue;
						}
						
									
					}

				}

				// Checked in order: product detail needs an asin, browse and browse results need a
				// category, then the storefront host checked below, then an in-app web view for
				// everything else.
				if (mParent != null && productDetail == true && !asin.equals("")) {
					mParent.loadProductDetail(asin);
				} else if (mParent != null && browse == true && !cat.equals("")) {
					mParent.loadBrowseCategory(cat, parentName);
				} else if (mParent != null && browseResults == true && !cat.equals("")) {
					mParent.loadBrowseResults(cat, parentName, minimumPrice, maximumPrice);
				} else if (host.equals("www.shop.example")) {
					// Sends the storefront host to the external browser through openUri, with an
					// exit prompt.
					mParent.openUri(Uri.parse(urlStr),
							getString(R.string.default_exit_application_title),
							getString(R.string.default_exit_application_prompt),
							getResources().getString(R.string.button_launch_browser),
							"Unable to open this external site.");
				} else {
					mParent.loadUrl(urlStr);
				}
			}
			// Always true, so the WebView itself never follows a link; every navigation goes
			// through the branches above.
			return true;
		}

	}


	/**
	 * Called when the campaign page has finished loading.
	 */
	public void finalizePageLoad() {

	}

	/**
	 * Load browse results.
	 * 
	 * @param cat
	 *            the cat
	 * @param parentName
	 *            the parent name
	 */
	public void loadBrowseResults(String cat, String parentName, String minimumPrice, String maximumPrice) {
		// Opens the product screen for a category, with its optional price bounds passed as given.
		Intent intent = new Intent(this, TargetProducts.class);
		Bundle b = new Bundle();
		b.putCharSequence("parentname", parentName);
		b.putCharSequence("parentid", cat);
		b.putCharSequence("minimumPrice", minimumPrice);
		b.putCharSequence("maximumPrice", maximumPrice);
		intent.putExtras(b);
		startActivityForResult(intent, 0);

		return;
	}

	/**
	 * Load the product list for the given category.
	 * 
	 * @param cat
	 *            the cat
	 * @param parentName
	 *            the parent name
	 */
	public void loadBrowseCategory(String cat, String parentName) {
		
		// One-element arrays give TargetProducts the same extras that onItemClick sends for a list
		// with a single entry.
		String node_ids[] = { cat };
		String node_titles[] = { parentName };
		boolean[] videoValue = { false };
		Intent intentProductList = new Intent(this, TargetProducts.class);
		Bundle b1 = new Bundle();
		b1.putBooleanArray("isvideo", videoValue);
		b1.putString("campaigntitle",parentName);
		b1.putStringArray("campaignname", node_titles);
		b1.putStringArray("campaignid", node_ids);
		intentProductList.putExtras(b1);
		startActivityForResult(intentProductList, 0);
		return;
	}

	/**
	 * Load product detail.
	 * 
	 * @param asin
	 *            the asin
	 */
	public void loadProductDetail(String asin) {
		// Sends only the "asin" extra, the same key onItemClick uses for a single product.
		Bundle b = new Bundle();
		b.putCharSequence("asin", asin);
		Intent intent = new Intent(this, TargetProducts.class);

		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	/**
	 * Open the given url in the campaign web view screen.
	 * 
	 * @param urlStr
	 *            the url
	 */
	public void loadUrl(String urlStr) {
		// Opens the URL in TargetWebView, with the "campaign" flag set in its extras.
		Bundle b = new Bundle();
		b.putBoolean("campaign", true);
		b.putString("campaignweburl", urlStr);
		Intent intent = new Intent(this, TargetWebView.class);
		intent.putExtras(b);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onDataReceived(final Object handlerObject) {
		// A null result is ignored, so the splash screen stays and no alert is shown.
		if(handlerObject != null) {
			InputStream is =(InputStream) handlerObject;
			// The config must be loaded first, because parseCampaignData reads CAMPAIGN_XML_URL from it.
			loadConfigFile(is);
			// Starts the worker thread that parses the feed with the configuration loaded above.
			loadCampaignData();
		}
	}

	@Override
	public void onError(int statusCode) {
		System.out.println("Error : "+statusCode);
		
		// Marks the error as coming from the splash path, so that the Cancel button of the alert
		// below opens TargetProducts.
		isSplashError =true;
		
	    alertboxRetry(getResources().getString(R.string.error_alert_header), getResources().getString(R.string.error_network_retry));

	}
}
