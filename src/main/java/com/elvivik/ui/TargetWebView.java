/*
 * Shows web pages inside one activity. Boolean flags in the launch intent's extras choose which
 * configured page to load, or which external URI to offer. Every in-app load goes through loadUrl,
 * which shows a progress dialog, adds session cookies when the cart or account view is active, and
 * hands the URL to the WebView. The nested client dismisses the dialog when a page finishes and
 * intercepts every navigation. It sends each link to a native product, category or store screen,
 * offers it to the external browser, or reloads it in the web view. A stack of header titles is
 * pushed on each in-app load and popped as the back key walks the WebView history.
 */
package com.elvivik.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elvivik.io.ShoppingCartManager;
import com.elvivik.util.TargetUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Class TargetWebView.
 */
public class TargetWebView extends CommonMenuAdapter  {

	/** The myprogressdialog. */
	public ProgressDialog myProgressDialog = null;
	
	/** The urltoload. */
	private String urlToLoad = null;
	
	/** The curheadertitle. */
	private String curHeaderTitle = null;
	
	/** The header titles. */
	private ArrayList<String> headerTitles = new ArrayList<String>();
	
	/** The in cart view. */
	private boolean incartview;
	
	/** The webview. */
	private WebView webview;

	/**
	 * On create method is called by framework, the first time the TargetWebView is created.
	 * The method handles creating webview to show pages and the header on the web view.
	 *
	 * @param savedInstanceState - Bundle object containing initialization parameters for this activity
	 * @see Activity#onCreate(Bundle) Activity.onCreate(savedInstanceState)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		// The layout must be set before the findViewById calls below, which look up the WebView,
		// the header views and the tab buttons in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_terms_webview);
		
		// Read the launch options passed in the intent extras.
		Bundle bundle = getIntent().getExtras();
		// getExtras must return a non-null bundle here; a boolean key the caller did not set reads
		// as false, so only the flags actually passed take effect.
		boolean isqrcode = bundle.getBoolean("qrcode");	
		boolean isfeedback = bundle.getBoolean("feedback");		
		boolean iscampaign = bundle.getBoolean("campaign");
		boolean israteapp = bundle.getBoolean("rateapp");
		boolean isterms = bundle.getBoolean("isterms");
		boolean istermsdirect = bundle.getBoolean("istermsdirect");
		boolean isprivacy = bundle.getBoolean("isprivacy");
		boolean iscaprivacy = bundle.getBoolean("iscaprivacy");
		boolean iscouponterms = bundle.getBoolean("iscouponterms");
		boolean viewcart = bundle.getBoolean("viewcart");	
		boolean viewaccount = bundle.getBoolean("viewaccount");
		boolean isgiftcards = bundle.getBoolean("isgiftcards");
		boolean isgiftcardbalance = bundle.getBoolean("isgiftcardbalance");		
		boolean viewfulldetails = bundle.getBoolean("viewfulldetails");	
		
		boolean isFromStores = bundle.getBoolean("fromstores");
		boolean isPharmacy = bundle.getBoolean("ispharmacy");
		boolean isFromTransferPrescription = bundle.getBoolean("fromtransferpharmacy");
		boolean isHelp = bundle.getBoolean("ishelp");
		// An explicit header_title extra wins; otherwise a title is derived from the flags below.
		String headerTitle = bundle.getString("header_title");
		String storeNumber = bundle.getString("store_number");
		
		if(headerTitle == null)
		{
			// The first matching flag sets the title, so viewcart and isterms both set give
			// "shopping cart". Campaign, qrcode, rateapp and viewfulldetails launches fall through
			// to an empty title.
			if(viewcart)
				headerTitle = "shopping cart";
			else if(viewaccount)
				headerTitle = "my account";	
			else if(isfeedback)
				headerTitle = "Feedback";
			else if(isterms || istermsdirect)
				headerTitle = "terms & conditions";
			else if(isprivacy || iscaprivacy)
				headerTitle = "privacy policy";
			else if(iscouponterms)
				headerTitle = "terms & conditions";		
			else if(isgiftcards)
				headerTitle = "giftcards";
			else if(isgiftcardbalance)
				headerTitle = "check balance";	
			else if(isPharmacy)
				headerTitle = "pharmacy";
			else if(isHelp)
				headerTitle = "help";
			else if(isFromTransferPrescription)
				headerTitle = "transfer prescription";
			else
				headerTitle = "";
		}
		
		// Cleared before any load, so cookies are set and history entries skipped only after
		// viewCart or viewAccount turns the cart mode on.
		incartview = false;
		
		// Show progress until page loads.
		myProgressDialog = ProgressDialog.show(TargetWebView.this,null, getResources().getString(R.string.loading_message), true);
		String URL = null;
		
		// JavaScript is enabled and the client installed before the first loadUrl call, so every
		// navigation a loaded page triggers goes through TargetWebViewClient.
		webview = (WebView) findViewById(R.id.webview);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new TargetWebViewClient(this));
		
		setupHeader(headerTitle);
		// Only the first true flag in this chain is acted on. Feedback is checked first, and when
		// no flag is set the final branch also loads the feedback page.
		if(isfeedback){
			viewFeedback();
		}else if(iscampaign){
			((LinearLayout)findViewById(R.id.tabbed_header)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.main_header)).setVisibility(View.GONE);
			// Campaign and QR code URLs come verbatim from the extras with both headers hidden; a
			// null or empty URL makes loadUrl show its error alert.
			URL = bundle.getString("campaignweburl");
			loadUrl(URL);			
		}
		else if(isqrcode){
			((LinearLayout)findViewById(R.id.tabbed_header)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.main_header)).setVisibility(View.GONE);
			URL = bundle.getString("qrcodeurl");
			loadUrl(URL);
		}		
		else if(israteapp)
		{			
			// Offer to open the configured rating page outside the app.
			String marketurl = (String) TargetUtils.getConfigurationValue("URL_ANDROID_RATE", "");
			// An empty configured rating URL loads nothing, leaving urlToLoad null so the check at
			// the end of onCreate dismisses the dialog.
			if( marketurl != null && !marketurl.equals("")) 
			{
				openUri(Uri.parse(marketurl),
						getString(R.string.rate_app_exit_title),
						getString(R.string.rate_app_exit_prompt),
						getString(R.string.button_launch_browser),
						getString(R.string.rate_error));
			}
			 
		}
		else if(isterms)
		{			
			// true selects URL_TERMS; the direct variant below passes false for URL_TERMS_DIRECT.
			viewTerms(true);
		}		
		else if(istermsdirect)
		{
			viewTerms(false);
		}
		else if(isprivacy)
		{			
			// false loads the general privacy policy; the California variant below passes true.
			viewPrivacyPolicy(false);
		}
		else if(iscaprivacy)
		{
			viewPrivacyPolicy(true);
		}		
		else if(iscouponterms)
		{			
			viewCouponTerms();
		}
		else if(viewcart)
		{
			
			viewCart();
		}
		else if(viewaccount)
		{
			
			viewAccount();
		}
		else if(isgiftcards)
		{
			viewGiftcards();
		}
		else if(isgiftcardbalance)
		{
			viewGiftcardBalance();
		}
		else if(isPharmacy)
		{
			viewPharmacy();
		}
		else if(isFromTransferPrescription)
		{
			// The store_number extra is substituted into the transfer URL template, so it must be
			// present for this flag.
			viewTransferRX(storeNumber);
		}
		else if(isHelp)
		{
			viewHelp();
		}
		else if(viewfulldetails)
		{
			// launch full details in browser
			URL = bundle.getString("url");
			// The full-details URL is handed to openUri rather than loaded here, so urlToLoad
			// stays null and the dialog is dismissed at the end.
			openUri(Uri.parse(URL),
					getString(R.string.default_exit_application_title),
					getString(R.string.default_exit_application_prompt),
					getString(R.string.button_launch_browser),
					"Unable load full details on retailer.example.");
		 
		}
		else
		{
			// load feedback page.
			viewFeedback();
			// In the fallback case the web view gives up focus and the stores or products tab is
			// highlighted instead, depending on the fromstores extra.
			webview.setFocusable(false);
			if (isFromStores)
			{
				button_nav_stores.requestFocus();
				button_nav_stores.setBackgroundResource(R.drawable.tab_selected);
			}
			else
			{
				button_nav_products.requestFocus();
				button_nav_products.setBackgroundResource(R.drawable.tab_selected);
			}
				
		}
		
		// No page was loaded (rate app, full details or an empty configured URL), so no page
		// finishes to dismiss the progress dialog.
		if(urlToLoad == null)
			finalizePageLoad();
	}
	
	/**
	 * Gets the header title.
	 *
	 * @return the header title
	 */
	public String getHeaderTitle()
	{
		return curHeaderTitle;
	}
	
	
	/**
	 * Sets the header title.
	 *
	 * @param headerTitle the header title
	 */
	@Override
	public void setHeaderTitle(String headerTitle)
	{
		// headerTitles works as a stack. The title being replaced is pushed before the new one
		// becomes current, and the first call pushes nothing because curHeaderTitle starts null.
		// Setting "A", then "B", then "C" leaves the stack as [A, B] with C current.
		if(curHeaderTitle != null)
			headerTitles.add(curHeaderTitle);
		curHeaderTitle = headerTitle;
		super.setHeaderTitle(curHeaderTitle);
	}
	
	/**
	 * Previous title.
	 */
	public void previousTitle()
	{
		// Pops the most recent title and shows it, so [A, B] with C current becomes [A] with B
		// current. An empty stack leaves the current title unchanged.
		if(headerTitles.size() > 0)
		{
			curHeaderTitle = headerTitles.remove(headerTitles.size()-1);
			super.setHeaderTitle(curHeaderTitle);
		}
	}	

	/**
	 * Sets the cart cookies.
	 *
	 * @throws Exception 
	 */
	private void setCartCookies() throws Exception
	{				
		// Builds cookies for the cart and account pages from configuration values and the
		// ShoppingCartManager's session values. Any exception goes back to loadUrl, which logs it
		// and loads the page anyway.
		CookieManager  cmgr = CookieManager.getInstance();
		String cookie_domain = (String) TargetUtils.getConfigurationValue("USABLENET_COOKIE_DOMAIN", "");
		if(cookie_domain != null)
		{
			TargetApplication myapp = (TargetApplication)getApplication();
			ShoppingCartManager scm = myapp.getShoppingCartManager();
			if(scm != null)
			{
				String cookie_root = (String) TargetUtils.getConfigurationValue("USABLENET_COOKIE_ROOT", "");
				// Every cookie gets the same suffix; a domain "d" and root "/" give
				// ";domain=d;path=/;".
				String cookiespecs = ";domain="+cookie_domain+";path="+cookie_root+";";				
				
				HashMap<String, String> cookieparams = (HashMap<String,String>)TargetUtils.getConfigurationValue("ADDTOCART_COOKIES", null);
				// The throw comes before any cookie is written, so a missing or empty
				// ADDTOCART_COOKIES map leaves the cookie store untouched.
				if(cookieparams == null || cookieparams.size() == 0)
					throw new Exception("CONFIG DATA NOT PROPERLY LOADED.");
				
				String key;
				String value;
				String sessionid = scm.getSessionID();
				String visitorID = scm.getVisitorID();
				// The reporting suite value is the literal text REPORT_SUITE_IDS and the currency
				// is fixed to USD; both feed the cookies and placeholders below.
				String reportSuite = "REPORT_SUITE_IDS";
				String deviceType = scm.getDeviceType();
				String osVersion = scm.getOSVersion();
				String appVersion = scm.getAppVersion();
				String servicesHost = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
				String timeParting = TargetUtils.getTimeParting();
				String currencyCode = "USD";
				// These three cookies are written on every call, whatever the configured map
				// contains.
				cmgr.setCookie(cookie_domain, "un_appAndroid_visitorID+.retailer.example+%252F=" + visitorID + cookiespecs);
				cmgr.setCookie(cookie_domain, "un_appAndroid_reportingsuite+.retailer.example+%252F=" + reportSuite + cookiespecs);
				cmgr.setCookie(cookie_domain, "un_appAndroid_target+.retailer.example+%252F=active" + cookiespecs);
				// Configured cookies with their placeholders filled in.
				for (String keyitem : cookieparams.keySet()) 
				{
					  key = keyitem;
					  value = cookieparams.get(key);
					  // Each of the eight brace placeholders is replaced wherever it appears, so
					  // "{devicetype}-{appversion}" with device type "phone" and version "2.1"
					  // becomes "phone-2.1". Every substituted value must be non-null, because
					  // String.replace rejects a null replacement.
					  value = value.replace("{reportingsuite}",reportSuite).replace("{visitorid}",visitorID).replace("{devicetype}",deviceType).replace("{osversion}",osVersion)
					  				.replace("{appversion}",appVersion).replace("{serviceshost}",servicesHost).replace("{timeparting}",timeParting).replace("{currencycode}",currencyCode);
					  cmgr.setCookie(cookie_domain, key + "=" + value + cookiespecs);
				}
				// The session cookie is written only when the id is not "0"; getSessionID must
				// return a non-null value for this comparison.
				if(!sessionid.equals("0"))
				{
				// Add this cookie with the sessionID whenever the session id is not 0
					cmgr.setCookie(cookie_domain, "JSESSIONID+.retailer.example+%252F=" + sessionid  + cookiespecs);
				}
			}				
		}
	}
	
	/**
	 * View terms.
	 *
	 * @param viewInterstitial - This parameter tells on whether the URL being requested should take you to the 
	 * interstitial page or directly to the terms page.
	 */
	private void viewTerms(boolean viewInterstitial)
	{		
		// The page URL is the environment prefix followed by the service path, so prefix "E" and
		// path "/terms" give "E/terms". If either value is null or empty, nothing is loaded and no
		// alert is shown.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		if(viewInterstitial)
			service = (String) TargetUtils.getConfigurationValue("URL_TERMS", "");
		else
			service = (String) TargetUtils.getConfigurationValue("URL_TERMS_DIRECT", "");
		
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}		
	}
	
	/**
	 * View privacy policy.
	 * 
	 * @param gotoCaAdChoicesSection - This parameter indicates whether to show the
	 * California privacy rights page
	 */ 
	private void viewPrivacyPolicy(boolean gotoCaAdChoicesSection)
	{
		// Same prefix-plus-path rule as viewTerms; true picks URL_CA_PRIVACY_POLICY.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service;
		if(gotoCaAdChoicesSection)
			service = (String) TargetUtils.getConfigurationValue("URL_CA_PRIVACY_POLICY", "");
		else
			service = (String) TargetUtils.getConfigurationValue("URL_PRIVACY_POLICY", "");
		
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}	
	
	/**
	 * View coupon terms.
	 */
	private void viewCouponTerms()
	{
		// Same prefix-plus-path rule, using URL_COUPON_TERMS.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_COUPON_TERMS", "");
		
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}	
	
	/**
	 * View Feedback page.
	 */
	private void viewFeedback()
	{
		// Same prefix-plus-path rule, using URL_FEEDBACK; onCreate's fallback branch also ends
		// here.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_FEEDBACK", "");		
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}
	
	/**
	 * View Pharmacy page.
	 */
	private void viewPharmacy()
	{
		// Same prefix-plus-path rule, using URL_PHARMACY.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_PHARMACY", "");		 
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}

	/**
	 * View transfer RX
	 */
	private void viewTransferRX(String storeNumber)
	{
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_TRANSFER_RX", "");		 
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			// Every "{storeid}" in the combined URL becomes storeNumber; a null storeNumber makes
			// String.replace throw.
			url = url.replace("{storeid}", storeNumber);
			loadUrl(url);
		}
	}
	
	/**
	 * View Help Home page.
	 */
	private void viewHelp()
	{
		// Same prefix-plus-path rule, using URL_HELP.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");		
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_HELP", "");		 
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}
	
	
	private void viewGiftcards(){
		// Same prefix-plus-path rule, using URL_GIFTCARD.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_GIFTCARD", "");		 
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}

	private void viewGiftcardBalance(){
		// Same prefix-plus-path rule, using URL_GIFTCARD_BALANCE.
		String envprod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_GIFTCARD_BALANCE", "");		 
		if( envprod != null && service != null && !envprod.equals("") && !service.equals("")) 
		{
			String url = envprod + service;
			loadUrl(url);
		}
	}

	
	/**
	 * View account.
	 */
	private void viewAccount()
	{	
		// Account pages count as cart view, so loadUrl sets the session cookies and the back key
		// skips savedeletequery entries. Unlike most pages here, the configured value is used as a
		// complete URL with no environment prefix.
		incartview = true;
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_USABLENET_MY_ACCOUNT", "");
				
		if(service!=null && !service.equals(""))
		{
			loadUrl(service);
		}
	}
	
	/**
	 * View cart.
	 */
	private void viewCart()
	{	
		// The flag is set before loadUrl, which reads it to decide whether to call setCartCookies.
		incartview = true;
		// Do not save form data or passwords for the cart pages.
		WebSettings ws = webview.getSettings();
		// Both settings are changed before the cart URL loads, so they already apply to the first
		// page.
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		String service;
		service = (String) TargetUtils.getConfigurationValue("URL_USABLENET_CART", "");
		
		if(service!=null && !service.equals(""))
		{
			loadUrl(service);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Only delegates to the superclass; the page is not reloaded here.
		super.onConfigurationChanged(newConfig);
	}
		
	/**
	 * Handles the back key. In the cart view, history entries for save/delete queries are skipped.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside cart view the back key steps one history entry back and pops one header title,
		// matching the one title pushed for each in-app load.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack() && !incartview)
		{
			webview.goBack();
			previousTitle();
			return true;
		}
		else if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()  && incartview)
		{
			// In cart view, entries whose URL contains savedeletequery (case-insensitive) are
			// skipped. backcounter holds the steps back as a negative number and position the
			// history index reached.
			int backcounter = 0;
			WebBackForwardList wbfl = webview.copyBackForwardList();
			WebHistoryItem curitem = wbfl.getCurrentItem();
			int position = wbfl.getCurrentIndex();
			String pageURL = curitem.getUrl();
			if(pageURL.toLowerCase().contains("savedeletequery"))
			{
				// Say index 5 is current, entries 5 and 4 are query pages and 3 is a normal page.
				// The loop then stops with backcounter -2 and position 3.
				while(pageURL.toLowerCase().contains("savedeletequery") && position > 0)
				{
					backcounter--;
					position--;
					WebHistoryItem curitemtemp = wbfl.getItemAtIndex(position);
					pageURL = curitemtemp.getUrl();
				}
				// If the whole history was skipped, fall back to the default handling.
				if(position == 0 && pageURL.toLowerCase().contains("savedeletequery"))
				{
        			return super.onKeyDown(keyCode, event);
				}
			}
			
			// A negative counter means query entries were walked over; in the example
			// goBackOrForward(-2) lands on index 3.
			if(backcounter < 0)
			{
				webview.goBackOrForward(backcounter);
				// Titles are popped until the stack size is at most the new index, and the last
				// one popped becomes current; a stack of five trimmed to position 3 loses two. If
				// nothing is popped, the current title is shown again unchanged.
				while(headerTitles.size() > position)
				{
					curHeaderTitle = headerTitles.remove(headerTitles.size()-1);				
				}		
				super.setHeaderTitle(curHeaderTitle);
				return true;
			}
			else
			{
				// The current page is a normal one, so the default is one step back. If the
				// previous entry is a query page, the walk continues from it. With index 4 normal,
				// 3 a query page and 2 normal, the result is backcounter -2 and position 2.
				backcounter = -1;				
				position--;
				// canGoBack was true, so the entry before the current index exists.
				WebHistoryItem curitemprev = wbfl.getItemAtIndex(wbfl.getCurrentIndex()-1);
				pageURL = curitemprev.getUrl();
				if(pageURL.toLowerCase().contains("savedeletequery"))
				{
					position = wbfl.getCurrentIndex()-1;
					while(pageURL.toLowerCase().contains("savedeletequery") && position > 0)
					{
						backcounter--;
						position--;
						WebHistoryItem curitemtemp = wbfl.getItemAtIndex(position);
						pageURL = curitemtemp.getUrl();
					}					
				}			
				webview.goBackOrForward(backcounter);				
				// Same trimming as above, against the position the walk reached.
				while(headerTitles.size() > position)
				{
					curHeaderTitle = headerTitles.remove(headerTitles.size()-1);				
				}		
				super.setHeaderTitle(curHeaderTitle);
				return true;
			}
			
		}
        // Other keys, and back with no history left, use the inherited handling.
        return super.onKeyDown(keyCode, event);
    }
		
	
	/**
	 * Invoked by inner class TargetWebViewClient. Opens the browse results page.
	 *
	 * @param category the category
	 * @param parentName the parent name
	 * @param minimumPrice the minimum price
	 * @param maximumPrice the maximum price
	 */
	public void loadBrowseResults(String category, String parentName, String minimumPrice, String maximumPrice)
	{
		// Opens TargetProducts with the category id, parent name and price bounds as char-sequence
		// extras; every screen started from this class uses request code 0.
		Intent intent;
		
		intent = new Intent(this, TargetProducts.class);
		Bundle bundle = new Bundle();		
		bundle.putCharSequence("parentname", parentName);
		bundle.putCharSequence("parentid", category);
		bundle.putCharSequence("minimumPrice", minimumPrice);
		bundle.putCharSequence("maximumPrice", maximumPrice);
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 0);	
	}
	
	/**
	 * Load browse category.
	 *
	 * @param category the category
	 * @param parentName the parent name
	 */
	public void loadBrowseCategory(String category, String parentName)
	{		
		
		// The single category is wrapped into one-element arrays for the campaign extras, with its
		// video flag false; the parent name doubles as the campaign title.
		String[] parentNames = new String[1];
		String[] parentIDs = new String[1];
		parentNames[0] = parentName;
		parentIDs[0] = category;
		boolean[] isvideo = new boolean[1];
		isvideo[0] = false;		
		Intent intent = new Intent(this, TargetProducts.class);
		Bundle bundle = new Bundle();
		bundle.putBooleanArray("isvideo", isvideo);
		bundle.putString("campaigntitle", parentName);
		bundle.putStringArray("campaignname", parentNames);
		bundle.putStringArray("campaignid", parentIDs);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		
	}

	/**
	 * Load product detail.
	 *
	 * @param asin - product Id
	 */
	public void loadProductDetail(String asin)
	{
		// Only the asin extra is passed to TargetProducts.
		Bundle bundle = new Bundle();
		bundle.putCharSequence("asin", asin);
		Intent intent = new Intent(this,TargetProducts.class);
		intent.putExtras(bundle);

		startActivityForResult(intent, 0);
	}

	
	/**
	 * Loads the given URL in the web view, setting the cart cookies first when in the cart view.
	 *
	 * @param urlStr the url str
	 */
	public void loadUrl(String urlStr) 
	{ 	
		// Rejects null, empty and any string starting with "null", which is what Java string
		// concatenation yields when its first operand is null. An accepted URL is recorded in
		// urlToLoad, which onCreate checks to see whether a load was started.
		if(urlStr !=null && !urlStr.equals("") && !urlStr.startsWith("null"))
		{			
			urlToLoad = urlStr;
			// A dialog is created only when none is showing, so repeated loads do not stack
			// dialogs.
			if (myProgressDialog == null || !myProgressDialog.isShowing()) 
				myProgressDialog = ProgressDialog.show(TargetWebView.this,null, getResources().getString(R.string.loading_message), true); 		
			if(incartview)
			{
				try
				{
					// Cookies are set before webview.loadUrl so the page's first request already
					// carries them.
					setCartCookies();
				}
				catch (Exception ex)
				{
					Log.d("TargetWebView", ex.getMessage());
				}
			}
			
			webview.loadUrl(urlToLoad);		
		}
		else
		{
			// The dialog is dismissed first so the error alert is not left behind it.
			finalizePageLoad();
			alertboxOKDismissingActivity(null,"Error occured in loading the web page.");
		}		
    }
	
	/**
	 * Load store finder passing in the filter value.
	 * 
	 */
	public void loadStoreFinder(String filter, String action)
	{
		// Opens TargetStores with searchbyfilter set, passing along the filter and action values.
		Bundle bundle = new Bundle();		
		bundle.putCharSequence("filter", filter);	
		bundle.putCharSequence("action", action);
		bundle.putBoolean("searchbyfilter", true);
		Intent intent = new Intent(this, TargetStores.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);	
	}
	
	/**
	 * Finish Page Load after dismissing the dialog.
	 */
	public void finalizePageLoad()
	{		
		// After the first dismissal the field is null, so later calls do nothing, including the
		// one at the end of onCreate when the page already finished.
		if(myProgressDialog != null && myProgressDialog.isShowing())
		{
			try
			{
				// An IllegalArgumentException from dismiss is ignored, and the field is still
				// cleared so the next loadUrl creates a new dialog.
				myProgressDialog.dismiss();
			}
			catch(IllegalArgumentException ex)
			{
				
			}
			myProgressDialog = null;	
		}
	}
	
	/**
	 * The Class TargetWebViewClient.
	 */
	private class TargetWebViewClient extends WebViewClient {
		
		/** The m parent. */
		private TargetWebView mParent = null;									
		
		/**
		 * Instantiates a new target web view client.
		 *
		 * @param parent the parent
		 */
		TargetWebViewClient(TargetWebView parent) 
		{
			// The parent is the enclosing activity itself; the handlers reach it both through
			// mParent and through TargetWebView.this.
			mParent = parent;						
		}
		
		/**
		 * Runs for every finished page, so each load started by loadUrl ends its dialog here.
		 */
		@Override
        public void onPageFinished(WebView view, String url)
		{		
			// Dismiss the progress dialog in the parent.
			mParent.finalizePageLoad();
        }
		
		/**
		 * Decides how the URL being loaded is handled.
		 *
		 * @param view the view
		 * @param urlStr the url str
		 * @return true
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String urlStr)
		{
			// The method always returns true below, so the WebView never navigates on its own;
			// every in-app load is started again through mParent.loadUrl.
			System.out.println("URL STRIG : " + urlStr);
			// mailto links open the mail chooser.
			if(MailTo.isMailTo(urlStr))
			{
				// Recipients are split on commas, so "p,q" gives the array {"p","q"}. An empty
				// subject or body is left out of the SEND intent.
				MailTo mailTo = MailTo.parse(urlStr);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				// Get the .to param
				String to = mailTo.getTo();
				if(to != null && !to.equals(""))				
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to.split(","));
				
				// Get the .subject param
				String subject = mailTo.getSubject();
				if(subject !=null && !subject.equals(""))
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				
				// Get the .body param
				String body = mailTo.getBody();
				if(body != null && !body.equals(""))				
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				
				TargetWebView.this.startActivity(Intent.createChooser(emailIntent, "Send mail"));
			}			
			else
			{
				// Pages on the two site hosts get body=true and appType=android unless already
				// present. A URL with no query gains "?body=true&appType=android", because after
				// the first append the string contains "?" and the second append uses "&".
				if(urlStr.contains("sites.retailer.example/site") || urlStr.contains("xycsites2.retailer.example/site"))
				{
					// Append body=true when no body parameter is present.
					if(!urlStr.contains("body="))
					{
						if(urlStr.contains("?"))
							urlStr = urlStr + "&body=true";
						else
							urlStr = urlStr + "?body=true";
					}						
					// Append appType=android when no appType parameter is present.
					if(!urlStr.contains("appType="))
					{
						if(urlStr.contains("?"))
							urlStr = urlStr + "&appType=android";
						else
							urlStr = urlStr + "?appType=android";
					}
				}
				
				
				// Close this activity
				if(urlStr.contains("mobile_mytarget.jsp"))
				{
					// These page names are matched anywhere in the string before the URL is
					// parsed. Each one ends the activity or switches to the inherited weekly ad or
					// coupon screen instead of loading.
					TargetWebView.this.finish(); 
				}
				//If we want to show weekly ad
				else if(urlStr.contains("mobile_weekly_ad.jsp"))
				{
					mParent.showWeeklyAd();
				}
				else if(urlStr.contains("mobile_coupon_signup.jsp"))
				{
					mParent.showCouponAlerts();	
				}
				else
				{
					URL url;
					try{
							url = new URL(urlStr);
						}
					catch(MalformedURLException mue)
						{
							// An unparsable URL is dropped: returning true keeps the current page
							// in place.
							return true;		
						}

					// getFile includes the query string, so the page-name checks below also match
					// names that appear in parameters.
					String fileName = url.getFile();
					String domain = url.getHost();
					UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(urlStr);
					List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();				
					String category = "";
					String parentName = "";
					String asin = "";
					String minimumPrice = "";
					String maximumPrice = "";
					String filter = "";
					String action = "";				
					// Checkout URLs are flagged so they are never offered to the browser and
					// always stay in the web view.
					Boolean isCheckout = urlStr.contains("securecheckout.retailer.example") || urlStr.contains("demomobile.vendor.example");
					Boolean isBrowseResults = (fileName.indexOf("mobile_browse_results.jsp") >= 0) ? true : false;
					Boolean isBrowse = (fileName.indexOf("mobile_browse.jsp") >= 0) ? true : false;
					Boolean isProductDetail = (fileName.indexOf("mobile_product_detail.jsp") >= 0) ? true : false;
					Boolean isStoreFinder = (fileName.indexOf("mobile_store_locator.jsp") >= 0) ? true : false;
					Boolean isPrivacyPage = (fileName.indexOf("mobile_privacy_policy.jsp")>= 0)?true:false;
					Boolean isGiftcardPage = (fileName.indexOf("signInController.do")>= 0)?true:false;
					Boolean isSMSTermsPage = (fileName.indexOf("mobile_sms_terms.jsp")>= 0)?true:false;					
					Boolean isgiftGiftcardPage = (fileName.indexOf("giftgiftcard.do")>= 0)?true:false;	
					Boolean isViewallGiftcardPage = (fileName.indexOf("viewallgiftcards.do")>= 0)?true:false;
					Boolean isGiftcardTermPage = (fileName.indexOf("mobile_giftcard_terms.jsp")>= 0)?true:false;
					
					// Read the page type and navigation values from the query parameters.
					if (params != null) 
					{
						// Parameter names are compared case-insensitively, and a later duplicate
						// overwrites an earlier one. Both cat and node fill category. A title
						// parameter of browse, browse_results or product_detail sets the page type
						// just as the page name does.
						for(UrlQuerySanitizer.ParameterValuePair pair : params) {	
							if(pair.mParameter.toLowerCase().equals("title"))
							{
								if(pair.mValue.toLowerCase().equals("browse"))
									isBrowse = true;
								else if(pair.mValue.toLowerCase().equals("browse_results"))
									isBrowseResults = true;
								else if(pair.mValue.toLowerCase().equals("product_detail"))
									isProductDetail = true;
							}
							if(pair.mParameter.toLowerCase().equals("cat") || pair.mParameter.toLowerCase().equals("node"))
								category = pair.mValue; 
							if(pair.mParameter.toLowerCase().equals("asin"))
								asin = pair.mValue; 
							if(pair.mParameter.toLowerCase().equals("app_category_name"))
								parentName = pair.mValue; 
							if(pair.mParameter.toLowerCase().equals("minimumprice"))
								minimumPrice = pair.mValue; 
							if(pair.mParameter.toLowerCase().equals("maximumprice"))
								maximumPrice = pair.mValue; 
							if(pair.mParameter.toLowerCase().equals("filter"))
								filter = pair.mValue;
							if(pair.mParameter.toLowerCase().equals("action"))
								action = pair.mValue;
						}
					}	
					// Routing order matters: product detail needs a non-empty asin, browse results
					// need a category, and a browse page without a category falls back to the
					// products tab.
					if(mParent!=null && isProductDetail && !asin.equals(""))
					{
						mParent.loadProductDetail(asin);
					}					
					else if(mParent!=null && isBrowse)
					{
						if(category.equals(""))
						{
							showProductsTab(null);
						}
						else
						{
							mParent.loadBrowseCategory(category, parentName);
						}
					}
					else if(mParent!=null && isBrowseResults && !category.equals(""))
					{
						mParent.loadBrowseResults(category, parentName, minimumPrice, maximumPrice);
					}
					else if(mParent!=null && isStoreFinder )
					{
						mParent.loadStoreFinder(filter, action);
					}
					// Non-checkout main site pages, spot pages and external sites are offered to the browser.
					else if(!isCheckout && (domain.equals("www.retailer.example") || 
							((urlStr.contains("sites.retailer.example") || urlStr.contains("xycsites2.retailer.example")) && urlStr.contains("/site/en/spot/page")) || !domain.contains("retailer.example")))
					{						
						// Taken for non-checkout URLs on the main www host, spot pages on the site
						// hosts, and hosts not containing the domain string checked here. openUri
						// gets the exit title, prompt, button label and error text.
						mParent.openUri(
								Uri.parse(urlStr),
								getString(R.string.default_exit_application_title),
								getString(R.string.default_exit_application_prompt),
								getString(R.string.button_launch_browser),
								"Unable to open this external site.");
					}
					
					else
					{
						// Known pages get a fixed title, and any other page re-pushes the current
						// one. Every in-app load thus adds exactly one stack entry for the back
						// key to pop.
						mParent.loadUrl(urlStr);
						if(isPrivacyPage)
							mParent.setHeaderTitle("privacy policy");
						else if(isGiftcardPage || isViewallGiftcardPage || isgiftGiftcardPage)
							mParent.setHeaderTitle("GiftCards");
						else if(isSMSTermsPage || isGiftcardTermPage)
							mParent.setHeaderTitle("terms & conditions");
						else
							mParent.setHeaderTitle(mParent.getHeaderTitle());
					}
					
				}
			}
	        // true tells the WebView the URL was handled, including the cases that opened another
	        // screen or loaded nothing.
	        return true;
		}
	}	
	
}
