/*
 * Runs the "contact us" screen: buttons to rate the app, send feedback email or share the app,
 * plus three phone numbers that open the dialer when clicked and are underlined while focused. A
 * ViewFlipper holds the contact page and a share page. The share dialog's text option flips
 * forward and sets _isShareView, and the back key uses that flag to flip back. On the share page a
 * typed number goes to createTextMessageToSend, which builds _url from configuration, and
 * sendMessageData hands it to AsyncDataLoader, whose onDataReceived or onError callback reports
 * the outcome. onActivityResult fills the number field from a picked contact.
 */
package com.elvivik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvivik.contacts.ContactManager;
import com.elvivik.data.ValidateData;
import com.elvivik.handler.TextDetailsResponseHandler;
import com.elvivik.io.AsyncDataLoader;
import com.elvivik.io.DataLoaderCallback;
import com.elvivik.util.TargetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Class for 'Contact us" screen of the application
 */
public class ContactUs extends CommonMenuAdapter implements View.OnClickListener,View.OnFocusChangeListener,DataLoaderCallback{

	
	private Button rateid,emailfeed,shareapp;
	private TextView phNo_online_shopping,phNo_registriesAndlists,phNo_creditCard_services;
	/**
	 * Built on the first share click and reused after that; its email and text rows and their
	 * labels are matched by identity in onClick.
	 */
	private AlertDialog _shareDialog;

	private RelativeLayout _shareEmailView;
	private TextView _shareEmailtv;
	
	private RelativeLayout _shareTextView;
	private TextView _shareTexttv;
	private EditText _contactNumberEt;

	/**
	 * Loaded once in initViews; the left pair animates the forward flip to the share page and the
	 * right pair animates the flip back.
	 */
	private Animation slideLeftIn,slideLeftOut,slideRightIn,slideRightOut;
	private ViewFlipper _contactusFlipper;
	private Button _sendTextMessageBtn;
	/**
	 * Request code that onActivityResult switches on; only results carrying it fill the number
	 * field.
	 */
	private static  final int CONTACT_PICKER_RESULT = 99;
	private TextView _termsBtn;
	/**
	 * True only while the flipper shows the share page; onKeyDown reads it to decide whether back
	 * flips the page or goes to the superclass.
	 */
	private boolean _isShareView;
	/**
	 * _handlerClass and _url stay in fields so that the retry dialog can resend exactly the last
	 * request.
	 */
	private String _handlerClass;
	private String _url;
	private Dialog myProgressDialog;
	private AsyncDataLoader dataLoader;
	
	/**
	 * Scratch values reused by onFocusChange for whichever number gains focus.
	 */
	private CharSequence text=null;
	private SpannableString content=null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

		setupHeader("contact us");
	}

	/**
	 * Sets the layout and wires the contact page; the share page's views are wired later, on first
	 * entry, in initTextMessageView.
	 */
	public void initViews() {
		setContentView(R.layout.main_contactus);

		_contactusFlipper = (ViewFlipper) findViewById(R.id.contactus_flipper);

		rateid = (Button)findViewById(R.id.rate_app);
		rateid.setOnClickListener(this);

		emailfeed = (Button)findViewById(R.id.email_feedback);
		emailfeed.setOnClickListener(this);

		shareapp= (Button)findViewById(R.id.share_app);
		shareapp.setOnClickListener(this);

		phNo_online_shopping= (TextView)findViewById(R.id.online_no);
		phNo_online_shopping.setOnClickListener(this);
		phNo_online_shopping.setOnFocusChangeListener(this);

		phNo_registriesAndlists= (TextView)findViewById(R.id.registries_list_no);
		phNo_registriesAndlists.setOnClickListener(this);
		phNo_registriesAndlists.setOnFocusChangeListener(this);

		phNo_creditCard_services= (TextView)findViewById(R.id.creditcard_services_no);
		phNo_creditCard_services.setOnClickListener(this);
		phNo_creditCard_services.setOnFocusChangeListener(this);
		
		

		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

	}
	
	/**
	 * Method to enable share view
	 */
	private void showTextMessageView() {
		// showNext with the left pair moves from the contact page to the share page.
		_contactusFlipper.setInAnimation(slideLeftIn);
		_contactusFlipper.setOutAnimation(slideLeftOut);
		_contactusFlipper.showNext();
		header_title = null;
		setHeaderTitle("share");
		_isShareView = true;
		((ScrollView)findViewById(R.id.contactus_textmessage)).fullScroll(View.FOCUS_UP);
		initTextMessageView();
		((TextView)findViewById(R.id.text_details_heading)).setText("share this app");
		// Moves focus off the share page's fields onto the inherited navigation button.
		button_nav_products.requestFocus();
	}
	
	/**
	 * Method to initialize share view
	 */
	private void initTextMessageView(){

		// Views are looked up and listeners attached only on the first entry, because
		// _contactNumberEt stays set afterward; later entries just clear the field.
		if(_contactNumberEt==null) {
			TextView infoView = (TextView)findViewById(R.id.text_label);
			System.out.println("setting text : "+getResources().getString(R.string.info_text_details_feedback));
			infoView.setText(getResources().getString(R.string.info_text_details_feedback));
			_contactNumberEt = (EditText)findViewById(R.id.text_phone);
			_contactNumberEt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					keyboardDismissed = false;
				}
			});
			_contactNumberEt.setOnEditorActionListener(new EditText.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyevent) {
					// Sends on the keyboard's Go action, or on Enter while keyboardDismissed is
					// false. createTextMessageToSend sets that flag to true, and tapping the field
					// resets it, so further Enter presses after a send do nothing until the user
					// touches the field again. Returning false leaves the default handling in
					// place.
					if(actionId == EditorInfo.IME_ACTION_GO || (keyevent != null && !keyboardDismissed && keyevent.getKeyCode()==KeyEvent.KEYCODE_ENTER))
					{
						createTextMessageToSend();
					}
					return false;
				}
			});
			_sendTextMessageBtn = (Button)findViewById(R.id.btn_go);
			_sendTextMessageBtn.setOnClickListener(this);
			//Add terms and condition click 
			_termsBtn=(TextView)findViewById(R.id.btn_terms);
			_termsBtn.setText("view terms & conditions");
			_termsBtn.setOnClickListener(this);
		}
		_contactNumberEt.setText("");
	}
	
	/**
	 * Method to invoke the service to send a text message
	 */
	private void createTextMessageToSend() {
		// Hides the soft keyboard first so the progress dialog or alert that follows is not
		// covered.
		keyboardDismissed=true;
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_contactNumberEt.getWindowToken(), 0);
		String phNumber = _contactNumberEt.getText().toString();
		// getText().toString() yields a string, so this effectively tests for an empty field,
		// which shows the no-number alert instead of sending.
		if(phNumber != null && !phNumber.equals("")) {
			String contactNumber = ValidateData.formatOnlyNumeric(phNumber);
			System.out.println("_contactNumber :: "+contactNumber);
			String textmessage = getResources().getString(R.string.text_details_feedback);
			System.out.println("_textmessage :: "+textmessage);
			String envprod = (String) TargetUtils.getConfigurationValue(
					"ENV_PROD", "");
			String service = (String) TargetUtils.getConfigurationValue(
					"SERVICE_TEXTDETAIL", "");
			// If either configuration value is missing or empty, nothing is sent and no message is
			// shown.
			if (envprod != null && !envprod.equals("") && service != null
					&& !service.equals("")) {
				// The URL is the two configuration values joined, with three tokens then replaced.
				// For example, a service of "/t?p={programId}&n={mobilenumber}&m={message}", the
				// number "555 123" reduced by formatOnlyNumeric, and a message "hi there" produce
				// that path with the program id, the reduced number and "hi+there" filled in.
				_url = envprod + service;
				_url = _url.replace("{programId}",
						"YOUR_PROGRAM_ID");
				_url = _url.replace("{mobilenumber}", contactNumber);
				// The one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into '+'.
				_url = _url.replace("{message}",URLEncoder.encode(textmessage));
				System.out.println("URL to get send text message data : "+_url);

				// The handler is named by class for AsyncDataLoader; onDataReceived acts only when
				// the result is an instance of that class.
				_handlerClass = "com.elvivik.handler.TextDetailsResponseHandler";
				sendMessageData();
			}
		} else {
			alertboxOK(null,getResources().getString(R.string.error_no_phno_entered));
		}

	}
	
	/**
	 * Method to invoke the server side service to send a text message
	 */
	private void sendMessageData(){
		// Reuses a dialog that is already up, so a retry does not stack a second progress dialog.
		if (myProgressDialog == null || !myProgressDialog.isShowing()) {
			myProgressDialog = ProgressDialog.show(ContactUs.this, null,"sending message...", true);
		}
		System.out.println("URL  : "+_url+" handler clas  ; "+_handlerClass);

		// Each send gets a new loader; the field holds the latest one so onDestroy can detach its
		// callback.
		dataLoader = new AsyncDataLoader();
		dataLoader.setCallback(this);
		// The result arrives in onDataReceived, or in onError on failure. Both dismiss the
		// progress dialog. A screen destroyed first dismisses it and gets neither.
		dataLoader.execute(_url, _handlerClass);
	}
	
	/*Onclick Function*/
	public void onClick(View v) {
		// Every listener on this screen reports here, and the clicked view is matched by identity
		// against the stored fields.
		if(v == rateid){
			String urlandroidrate = (String) TargetUtils.getConfigurationValue(
					"URL_ANDROID_RATE", "");
			// With no rate URL configured, the click does nothing.
			if (urlandroidrate != null && !urlandroidrate.equals("")) {
				openUri(Uri.parse(urlandroidrate),
						getString(R.string.rate_app_exit_title),
						getString(R.string.rate_app_exit_prompt), "",
						getResources().getString(R.string.rate_error));
			}
		}	
		else if(v == emailfeed){
			// The chooser lets the user pick a mail app; the recipient and subject arrive
			// prefilled.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("plain/text");
			String to[] = {"feedback@mail.example"};
			emailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, to);
			emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Feedback");
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
			
		}
		else if(v == shareapp){
			if(_shareDialog == null) {
				View dialogShareView = getLayoutInflater().inflate(R.layout.layout_sharedialog, null); 
				_shareEmailView = (RelativeLayout)dialogShareView.findViewById(R.id.share_email);
				_shareEmailView.setOnClickListener(this);
				_shareTextView = (RelativeLayout)dialogShareView.findViewById(R.id.share_text);
				_shareTextView.setOnClickListener(this);
				
				_shareEmailtv = (TextView)dialogShareView.findViewById(R.id.dialog_email_item);
				_shareEmailtv.setOnClickListener(this);
				_shareTexttv = (TextView)dialogShareView.findViewById(R.id.dialog_text_item);
				_shareTexttv.setOnClickListener(this);

				_shareDialog = new AlertDialog.Builder(this)
				.setView(dialogShareView)
				.setInverseBackgroundForced(true)
				.create();
			}
			_shareDialog.show(); 
		}else if(v == _shareEmailView || v == _shareEmailtv)  {
			_shareDialog.dismiss();
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("plain/text");
			// Unlike the feedback email, no recipient is set, so the user picks who receives the
			// shared message.
			emailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out the Acme Android App");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.email_message));
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
		}else if(v == _shareTextView || v == _shareTexttv)  {
			_shareDialog.dismiss();
			showTextMessageView();
		}
		else if(v == phNo_online_shopping){
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// the underlined text becomes plain digits through string concatenation.
			Intent dialIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phNo_online_shopping.getText()));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);	
		}
		else if(v == phNo_registriesAndlists){
			Intent dialIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phNo_registriesAndlists.getText()));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);	
		}
		else if(v == phNo_creditCard_services){
			Intent dialIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phNo_creditCard_services.getText()));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);	
		}
		else if(v == _sendTextMessageBtn){
			createTextMessageToSend();
		}else if(v == _termsBtn){
			// Opens the terms page with its header title; request code 0 matches no case in
			// onActivityResult, so returning from it does nothing there.
			Bundle bundle = new Bundle();
			bundle.putString("header_title", "text message");
			Intent termsIntent = new Intent(this,TargetWebView.class);
			termsIntent.putExtras(bundle);
			startActivityForResult(termsIntent, 0);
		}	         
	}
	
	/**
	 * Method to handle focus change events
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus, the whole current text gets an underline span from 0 to its length; on loss of
		// focus the text is replaced with a fixed literal rather than the text it had before.
		if(v == phNo_online_shopping)
		{
			if(hasFocus)
			{
				text=phNo_online_shopping.getText();
				content=new SpannableString(text);
				content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
				phNo_online_shopping.setText(content);
			}
			else
			{
				phNo_online_shopping.setText("1-800-555-0100");
			}
		}
		else if(v==phNo_registriesAndlists)
		{
			if(hasFocus)
			{
				text=phNo_registriesAndlists.getText();
				content=new SpannableString(text);
				content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
				phNo_registriesAndlists.setText(content);
			}
			else
			{
				phNo_registriesAndlists.setText("1-800-555-0101");
			}
		}
		else if(v==phNo_creditCard_services)
		{
			if(hasFocus)
			{
				text=phNo_creditCard_services.getText();
				content=new SpannableString(text);
				content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
				phNo_creditCard_services.setText(content);
			}
			else
			{
				phNo_creditCard_services.setText("1-800-555-0102");
			}
		}
	}
	
	 @Override
		protected void onDestroy() {
		    // Called before the cleanup below.
		    super.onDestroy();
		    // A send still under way goes on, but its answer no longer comes to this dead screen.
		    if (dataLoader != null) dataLoader.setCallback(null);
		    if (myProgressDialog != null && myProgressDialog.isShowing()) myProgressDialog.dismiss();
		}

	/**
	 * Callback from AsyncDataLoader
	 */
	@Override
	public void onDataReceived(Object handlerObject) {
		// Only a TextDetailsResponseHandler result is acted on.
		if(handlerObject instanceof TextDetailsResponseHandler) {
			myProgressDialog.dismiss();
			TextDetailsResponseHandler handler = (TextDetailsResponseHandler)handlerObject;
			boolean _responseStatus = handler.getSuccessStatus();
			String _responseMessage = handler.getStatusMessage();
			
			System.out.println(" _responseStatus ; "+_responseStatus+" _responseMessage : "+_responseMessage);
			// Success needs a true status and a message that is null or contains neither "Error"
			// nor "error". For example, true with "Server error" shows that message, and false
			// with null shows the alert with no message.
			if (_responseStatus &&(_responseMessage == null ||
					(_responseMessage != null && (!_responseMessage.contains("Error")&&!_responseMessage.contains("error"))))) {
				alertboxOK(null,getResources().getString(R.string.info_text_details_feedback_response));
				// The field is cleared only on success, so after a failure the number stays for
				// editing.
				_contactNumberEt.setText("");
			}	else {
				alertboxOK(null,_responseMessage);
			}
		}
	}

	@Override
	public void onError(int statusCode) {
		myProgressDialog.dismiss();
		retryNetworkAlert();
	}
	
	/**
	 * Method for Alert dialog to retry for Network error
	 */
	public void retryNetworkAlert(){
		// Retry resends the stored _url through sendMessageData without rereading the number
		// field; Cancel just closes the dialog.
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.error_network_retry))
		.setTitle(getResources().getString(R.string.error_alert_header))
		.setIcon(R.drawable.alert_dialog_icon)
		.setCancelable(true)
		.setNeutralButton("Retry", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{		
				sendMessageData();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.show();
	}
	
	/**
	 * Method responds when returning from contacts screen
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, for example a cancelled picker, only prints a warning.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				String phoneNumber = "";
				Uri result = data.getData();
				System.out.println("Got a result: "+ result.toString());
				// The last segment of the returned contact URI is the id passed to ContactManager
				// to list that contact's numbers.
				String id = result.getLastPathSegment();

				ArrayList<String> phoneNumbers = ContactManager.getContactManager().contactList(this, id);
				// Several numbers bring up a chooser whose pick is reduced by formatOnlyNumeric
				// into the field; exactly one is used directly; none clears the field.
				if (phoneNumbers.size()>1) {
					final ArrayAdapter<String> contactAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,phoneNumbers);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Select Contact");
					builder.setAdapter(contactAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String selectedNumber = contactAdapter.getItem(item);
							String contactNumber = ValidateData.formatOnlyNumeric(selectedNumber);
							_contactNumberEt.setText(contactNumber);
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				} else if (!phoneNumbers.isEmpty()){
					phoneNumber = phoneNumbers.get(0);
					String contactNumber = ValidateData.formatOnlyNumeric(phoneNumber);
					_contactNumberEt.setText(contactNumber);
				} else {
					_contactNumberEt.setText("");
				}

				break;
			}
		} else {
			System.out.println("Warning: activity result not ok");
		}

	}
	
	/**
	 * Method to handle back button behavior
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only on the share page and only for the first event of a press, not
		// its repeats. It clears the flag, restores the contact header and flips back with the
		// right-hand animations; all other keys go to the superclass.
		if(_isShareView && (keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			_isShareView = false;
			header_title = null;
			setupHeader("contact us");
			_contactusFlipper.setInAnimation(slideRightIn);
			_contactusFlipper.setOutAnimation(slideRightOut);
			_contactusFlipper.showPrevious();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
