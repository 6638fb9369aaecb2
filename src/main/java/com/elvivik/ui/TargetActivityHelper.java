/*
 * Lets an owning Activity open the app's screens, style its tab buttons, send analytics page
 * views, check whether a store has been saved and confirm before opening an external Uri. Most
 * show methods first build an analytics record through submitAnalyticsRequest, then fill a Bundle
 * and start an Activity from the parent. Web-based pages all go to TargetWebView, told apart by a
 * boolean extra key and a header title. showMyStore branches on isStoreSet, which opens and closes
 * a DataHelper on each call. openUri saves its Uri and error text in fields that the dialog's
 * click listener reads later, so a second call before the tap replaces them.
 */
package com.elvivik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.elvivik.data.OmnitureData;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TargetActivityHelper 
{
	//class variables
	Activity _parent;
	ArrayList<String> geoCoordinates = new ArrayList<String>();
	ArrayList<String> emptyList = new ArrayList<String>();
	/**
	 * Read only when the openUri dialog's button is tapped, not when the dialog is built; each
	 * openUri call overwrites it.
	 */
	Uri _targetUri;
	String _errorText;
	/**
	 * Sent as the "focusitemid" extra by showMyStore, showMyTarget, showContactUs and
	 * showCouponAlerts; it stays 0 until setFocussedItemId is called.
	 */
	int _focusedItemId;

	public TargetActivityHelper(Activity parent) 
	{
		_parent = parent;
	}
	
	
	/**
	 * A null button is ignored; otherwise the background drawable and the text color resource are
	 * chosen together from the selected flag.
	 */
	public void setTabSelected(Button tab_btn, boolean selected) {
        if (tab_btn != null) {
        	int color_id;
        	
            if (selected) {
                tab_btn.setBackgroundResource(R.drawable.tab_selected);
                color_id = R.color.tab_selected_color;
                
            } else {
                tab_btn.setBackgroundResource(R.drawable.tab_unselected);
                color_id = R.color.tab_unselected_color;
               }
            
            // Loading the color as an XML color state list lets the text color follow button
            // states; if the resource cannot be parsed, plain white text is used instead.
            try {
            	XmlResourceParser xpp = _parent.getResources().getXml(color_id);
            	ColorStateList csl = ColorStateList.createFromXml(_parent.getResources(), xpp);
                tab_btn.setTextColor(csl);
            } catch (Exception e) {
            	tab_btn.setTextColor(_parent.getResources().getColor(R.color.color_white));
            }
        }
        
    }
	
	
	//go to stores page
	public void callShowStores()
	{
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing TargetStores in the task forward and
			// removes the activities above it rather than stacking a new copy; request code 0 is
			// used.
			Intent myIntent = new Intent(_parent, TargetStores.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_parent.startActivityForResult(myIntent, 0);
		
	}
	
	//go to stores page
		public void callSetStore()
		{
				// Starts TargetStores exactly as callShowStores does, with no extras, so
				// TargetStores sees no "storeisset" key on this path.
				Intent myIntent = new Intent(_parent, TargetStores.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				_parent.startActivityForResult(myIntent, 0);
			
		}
		
	public void setFocussedItemId(int id)
	{
		_focusedItemId = id;
	}
	
	public void showMyStore()
	{
		String device = TargetUtils.getDevice();
		
		// The page view is sent before the store check, so it is recorded whichever branch runs;
		// with a device string D the page name, channel and levels are all "D: my target".
		String pageName = "my target";
		String opsPageName = device + ": " + pageName;
		
		submitAnalyticsRequest(opsPageName,opsPageName,"event4",pageName,null,pageName,opsPageName,opsPageName,opsPageName,null,null);		
		// A saved store opens TargetStores with storeisset true through startActivity, without
		// waiting for a result; otherwise callSetStore starts it for a result and without extras.
		if (isStoreSet())
		{
			Bundle b = new Bundle();
			b.putInt("focusitemid", _focusedItemId);
			b.putBoolean("storeisset", true);
			Intent intent1 = new Intent(_parent, TargetStores.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.putExtras(b);
			_parent.startActivity(intent1);
		}else
		{
			callSetStore();
		}
	}
	
	public void showMyTarget()
	{
		String device = TargetUtils.getDevice();
		
		String prop1 = "my target";
		String prop2 = prop1 + ": my store";
		String pageName = "my target";
		String opsPageName = device + ": " + pageName;
		String prop12 = device + ": " + prop2;
		
		// Argument order matters: prop12 becomes the page name and levels 2 to 4, opsPageName the
		// channel, prop1 the page type and prop2 the global page, so key prop1 gets "my target"
		// and prop12 gets "my target: my store".
		submitAnalyticsRequest(prop12,opsPageName,"event4",prop1,null,prop2,prop12,prop12,prop12,null,null);		
		Intent intent1 = new Intent(_parent, MyTarget.class);
		Bundle b = new Bundle();
		b.putInt("focusitemid", _focusedItemId);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtras(b);
		_parent.startActivity(intent1);
	}
	
	
	/**
	 * Unlike the other My Target screens, no analytics request is sent here.
	 */
	public void showContactUs()
	{
		Intent intent1 = new Intent(_parent, ContactUs.class);
		Bundle b = new Bundle();
		b.putInt("focusitemid", _focusedItemId);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent1.putExtras(b);
		_parent.startActivity(intent1);
	}
	
	
	public void showCouponAlerts()
	{
				String device = TargetUtils.getDevice();

				String prop1 = "my target";
				String prop2 = prop1+ ": coupon alerts";
				String pageName = "my target";
				String opsPageName = device + ": " + pageName;
				String prop12 = device + ": " + prop2;

				submitAnalyticsRequest(prop12,opsPageName,"event4",prop1,null,prop2,prop12,prop12,prop12,null,null);		

				Intent i = new Intent(_parent, CouponAlerts.class);
				Bundle b = new Bundle();
				b.putInt("focusitemid", _focusedItemId);
				i.putExtras(b);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				_parent.startActivity(i);
          		
	}
	
	public void showPrivacyPolicy()
	{
		Bundle b = new Bundle();
		b.putBoolean("isprivacy", true);
		b.putString("header_title", "privacy policy");
		// The web-view screens are started for a result with request code 0 and without CLEAR_TOP,
		// so each call stacks a new TargetWebView.
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);
	}
	
	public void showCAPrivacyRights()
	{
		Bundle b = new Bundle();
		b.putBoolean("iscaprivacy", true);
		b.putString("header_title", "privacy policy");
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);
	}
	
	public void showTermsAndConditions(boolean directTerms)
	{
		Bundle b = new Bundle();
		// Exactly one of the two keys is set, so TargetWebView can tell a direct terms request
		// from a regular one.
		if(directTerms) b.putBoolean("istermsdirect", true);
		else b.putBoolean("isterms", true);
		b.putString("header_title", "terms & conditions");
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);
	}
	
	public void showCouponsTermsAndConditions()
	{
		Bundle b = new Bundle();
		b.putBoolean("iscouponterms", true);
		b.putString("header_title", "terms & conditions");
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);
	}
	
	public void showGiftCards()
	{
		String device = TargetUtils.getDevice();

		String pageName = "gift cards";
		String opsPageName = device + ": " + pageName;
		
		// Uses the same single page name for page name, channel and levels 2 to 4, with "gift
		// cards" as both page type and global page.
		submitAnalyticsRequest(opsPageName,opsPageName,"event4",pageName,null,pageName,opsPageName,opsPageName,opsPageName,null,null);		

		Bundle b = new Bundle();
		b.putBoolean("isgiftcards", true);
		b.putString("header_title", "GiftCards");
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);
	}
	
	public void showPharmacy()
	{
    	 Bundle b = new Bundle();
    	 b.putBoolean("ispharmacy", true);
    	 b.putString("header_title", "pharmacy");
    	 Intent intent = new Intent(_parent, TargetWebView.class);
    	 intent.putExtras(b);
    	 _parent.startActivityForResult(intent, 0);
	}
	
	public void showHelp()
	{
		Bundle b = new Bundle();
    	b.putBoolean("ishelp", true);
    	b.putString("header_title", "help");
    	Intent intent = new Intent(_parent, TargetWebView.class);
    	intent.putExtras(b);
    	_parent.startActivityForResult(intent, 0);	
	}
	
	public void showMyAccount()
	{
		String device = TargetUtils.getDevice();
		
		String prop1 = "my target";
		String prop2 = prop1+ ": my account";
		String pageName = "my target";
		String opsPageName = device + ": " + pageName;
		String prop12 = device + ": " + prop2;
		
		submitAnalyticsRequest(prop12,opsPageName,"event4",prop1,null,prop2,prop12,prop12,prop12,null,null);		

		Bundle b = new Bundle();
    	b.putBoolean("viewaccount", true);
    	b.putString("header_title", "my account");
    	Intent intent = new Intent(_parent, TargetWebView.class);
    	intent.putExtras(b);
    	_parent.startActivityForResult(intent, 0);  		
	}
	

	
	public void showGiftCardBalance()
	{
		String device = TargetUtils.getDevice();
		
		// prop1 serves as both page type and global page, so prop1 and prop12 carry the same text.
		String prop1 = "check gift card balance";	
		String opsPageName = device + ": " + prop1;
		
	    submitAnalyticsRequest(opsPageName,opsPageName,"event4",prop1,null,prop1,opsPageName,opsPageName,opsPageName,null,null);		

	    Bundle b = new Bundle();
		b.putBoolean("isgiftcardbalance", true);
		b.putString("header_title", "check balance");
		Intent intent = new Intent(_parent, TargetWebView.class);
		intent.putExtras(b);
		_parent.startActivityForResult(intent, 0);		
	}
	
	
	public boolean isStoreSet()
	{
		boolean result = false;
		
		// The helper is declared outside the try so the finally block can close the database even
		// when checkIfStoreSet throws.
		DataHelper _helper = null;
		try
		{
			_helper = new DataHelper(_parent, DataHelper.DATA_TYPE_SETSTORE);
			result = _helper.checkIfStoreSet();
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (_helper != null)
				_helper.closeDB();
		}
		
		// Stays false when the DataHelper constructor or checkIfStoreSet throws, so a storage
		// failure is treated as no store set.
		return result;
	}
    
    public void openUri(Uri uriToOpen,String alertTitle, String alertPrompt, String alertBtnMsg, String errorText) {
    	_targetUri = uriToOpen;
    	_errorText = errorText;
    	
    	String titleText;
    	String promptText;
    	String btnText;
    	// Null or empty texts fall back to string resources, so callers can pass null for any of
    	// the three dialog labels.
    	if (alertTitle == null || alertTitle.equals("")) {
    		titleText = _parent.getResources().getString(R.string.default_exit_application_title);
    	} else {
    		titleText = alertTitle;
    	}
    	if (alertPrompt == null || alertPrompt.equals("")) {
    		promptText = _parent.getResources().getString(R.string.default_exit_application_prompt);
    	} else {
    		promptText = alertPrompt;
    	}
    	if (alertBtnMsg == null || alertBtnMsg.equals("")) {
    		btnText = _parent.getResources().getString(R.string.button_ok);
    	
    	} else btnText = alertBtnMsg;
    	
    
    	
    	 AlertDialog.Builder alertBuilder = new AlertDialog.Builder(_parent)
		.setMessage(promptText)
		.setCancelable(true)
		.setNeutralButton(btnText, new DialogInterface.OnClickListener() {
		
		// Opens the saved Uri with ACTION_VIEW; if starting it throws, for example because no
		// installed app handles the Uri, the saved error text is shown in an untitled OK box.
		public void onClick(DialogInterface dialog, int whichButton) {
	      	try {
	      		 Intent goToMarket = new Intent(Intent.ACTION_VIEW, _targetUri);
	               _parent.startActivity(goToMarket);
	           } catch (Exception e) {
	               alertboxOK(null, _errorText);
	           }
	        }
		})
	    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		                // nothing should happen when the user cancels
		            }
		        });
        
		AlertDialog alert = alertBuilder.create();
		// The title and icon are set on the built dialog rather than on the builder, before show
		// is called.
		alert.setTitle(titleText);
		alert.setIcon(R.drawable.alert_dialog_icon);
		alert.show(); 
    }
    
    /**
     * Nothing is sent when getApplication returns null; each nullable argument is applied only
     * when it is not null.
     */
    protected void submitAnalyticsRequest(String pageName,String channel, String events,String pageType,String products,String globalPage,String level2,String level3,String level4, HashMap <String,String> evars, HashMap<String,String>props){
		TargetApplication app = (TargetApplication)_parent.getApplication();
		if(app != null){
			OmnitureData omniData = new OmnitureData();
			omniData.setPageName(pageName);
			omniData.setChannel(channel);
			omniData.setEvents(events);
			if(products != null){
				omniData.setProducts(products);
			}
			if(evars != null){
				omniData.setEvars(evars);
			}
			// The caller's props map is set before the fixed keys are added: pageType goes to
			// prop1, level2 to prop2, level3 to prop3, level4 to prop11 and globalPage to prop12.
			if(props != null){
				omniData.setProps(props);
			}
			if(pageType != null){
				omniData.addProp("prop1", pageType);
			}
			if(level2 != null){
				omniData.addProp("prop2", level2);
			}			
			if(level3 != null){
				omniData.addProp("prop3", level3);
			}			
			if(level4 != null){
				omniData.addProp("prop11", level4);
			}			
			if(globalPage != null){
				omniData.addProp("prop12", globalPage);
			}			
			app.submitAnalyticsRequest(omniData);

		}
	
	}
	
    /**
     * The dialog cannot be cancelled with the back key, so the user must tap OK; the empty
     * listener only lets the button dismiss it.
     */
    protected void alertboxOK(String title, String mymessage) 
	{
	   new AlertDialog.Builder(_parent)
	       .setMessage(mymessage)
	       .setTitle(title)
	       .setCancelable(false)
	       .setNeutralButton(android.R.string.ok,
	          new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton){}
	          })
	       .show();
 	
	}
}
