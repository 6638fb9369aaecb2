/*
 * Builds a menu screen of clickable rows, each opening one area of the app through a
 * TargetActivityHelper. onCreate sets the layout and header, marks the row chosen by the intent's
 * "focusitemid" extra as focused, then binds each row to this activity as its click listener. It
 * also reads the saved store from local storage, shows its name in parentheses, or hides that
 * label when none is saved. onClick matches the clicked view by identity against the stored rows
 * and calls the matching helper method.
 */
package com.elvivik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivik.data.FindStoreData;
import com.elvivik.persistentstoreage.DataHelper;

public class MyTarget extends CommonMenuAdapter implements View.OnClickListener {
	
	private RelativeLayout _MyStoreView, _MyAccountView,
		_ContactUsView, _PrivacyView, _TermsView, _GiftCardView ,_GiftcardBalance, _PharmacyView, _HelpView,_CouponAlertView,_CAPrivacyView;
	private TextView _setStore ;
	private TargetActivityHelper _target_activity_helper;
    /**
     * Holds the name of the saved store, or null when no store with a store number is saved.
     */
    private String _storeName = null; // set store name

	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_target);		
		setupHeader("my target");

		// The intent must carry extras; without them getExtras() returns null and this line
		// throws.
		int id = getIntent().getExtras().getInt("focusitemid");
		setFocussedItemId(id);
		
		_target_activity_helper = new TargetActivityHelper(this);

		initLayout();
	}
	
	/**
	 * Opens the set-store database, reads the saved record and closes it in finally, so the
	 * database is closed on success and on failure.
	 */
	private String getSetStoreInfo(){
		DataHelper dh = null;
		try {
			dh = new DataHelper(this, DataHelper.DATA_TYPE_SETSTORE);
			FindStoreData storedata = dh.selectAllSetStoreData(); 
			if(storedata != null && storedata.getStoreNumber() != null){
				_storeName = storedata.getStoreName();
			}else{
				_storeName = null;
			}
		} catch (Exception e) {
			// On an exception the error is only printed, and _storeName keeps the value it had
			// before.
			e.printStackTrace();
		}finally{ 
			if(dh != null){
				dh.closeDB();
				dh = null;
			}
		}
		return _storeName;
	}
	
	private void initLayout(){
		_MyStoreView = (RelativeLayout)findViewById(R.id.my_store);
		_MyStoreView.setOnClickListener(this);

		_MyAccountView = (RelativeLayout)findViewById(R.id.my_account);
		_MyAccountView.setOnClickListener(this);
		
		//coupon alert
		_CouponAlertView = (RelativeLayout)findViewById(R.id.my_coupon);
		_CouponAlertView.setOnClickListener(this);
		
		_PharmacyView = (RelativeLayout)findViewById(R.id.my_pharmacy);
		_PharmacyView.setOnClickListener(this);
		
		_ContactUsView = (RelativeLayout)findViewById(R.id.layout_contact_us);
		_ContactUsView.setOnClickListener(this);

		_GiftCardView = (RelativeLayout)findViewById(R.id.my_giftcards);
		_GiftCardView.setOnClickListener(this);

		_GiftcardBalance = (RelativeLayout)findViewById(R.id.my_giftcards_balance);
		_GiftcardBalance.setOnClickListener(this);

		_HelpView = (RelativeLayout)findViewById(R.id.layout_help);
		_HelpView.setOnClickListener(this);

		_PrivacyView = (RelativeLayout)findViewById(R.id.layout_privacy_policy);
		_PrivacyView.setOnClickListener(this);
		
		//CA privacy rights 
		_CAPrivacyView = (RelativeLayout)findViewById(R.id.layout_ca_privacy_rights);
		_CAPrivacyView.setOnClickListener(this);
		
		_TermsView = (RelativeLayout)findViewById(R.id.layout_terms_conditions);
		_TermsView.setOnClickListener(this);
		
		//set store
		_setStore = (TextView)findViewById(R.id.textview_set_store);
		// The label is made visible first and hidden again below when no store is saved; a store
		// named "Main St" shows as "(Main St)".
		_setStore.setVisibility(View.VISIBLE);
		_storeName = getSetStoreInfo();

		if(_storeName != null){
			_setStore.setText("(" + _storeName + ")"); 
		} else{
			_setStore.setVisibility(View.GONE);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Rows are matched by reference to the fields set in initLayout, and a click on any other view
	 * does nothing.
	 */
	public void onClick(View v){
		if (v == _MyStoreView)
			_target_activity_helper.showMyStore();
		else if (v == _MyAccountView)
		{
			_target_activity_helper.showMyAccount();
		}
		else if (v == _ContactUsView)
			_target_activity_helper.showContactUs();

		else if (v == _PharmacyView)
			_target_activity_helper.showPharmacy();

		else if (v == _GiftCardView)
			_target_activity_helper.showGiftCards();
		
		else if(v == _GiftcardBalance)
			_target_activity_helper.showGiftCardBalance();

		else if (v == _HelpView)
			_target_activity_helper.showHelp();
		else if (v == _PrivacyView)
			_target_activity_helper.showPrivacyPolicy();
		//call CA privacy rights
		else if (v == _CAPrivacyView)
			_target_activity_helper.showCAPrivacyRights();
		else if (v == _TermsView) {
			_target_activity_helper.showTermsAndConditions(true);
		}
		//call CouponAlert
		else if (v == _CouponAlertView)
			_target_activity_helper.showCouponAlerts();
	}

}
