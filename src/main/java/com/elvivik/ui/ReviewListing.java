/*
 * An Android activity that downloads a product's reviews one page at a time and shows them in a
 * list with rating stars, a helpful-votes line and a row of sort buttons. onCreate reads the
 * intent extras and calls getReviews, which builds _url, sends analytics and starts a worker
 * thread; the thread posts mUpdateResults to mHandler, which calls updateResultsInUi on the UI
 * thread. loadReviews copies the parsed page from the ReviewDataHandler singleton into parallel
 * arrays that the adapter reads by position, first copying in any rows saved in _reviewsBundle.
 * When the list reaches its bottom, onScroll saves the current arrays and requests the next page;
 * a sort click resets to page 1 and drops the saved rows. _connectionStatus is written by the
 * worker thread and read on the UI thread only after the post.
 */
package com.elvivik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvivik.data.ReviewData;
import com.elvivik.handler.ReviewDataHandler;
import com.elvivik.io.ConnectionHelper;
import com.elvivik.util.TargetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ReviewListing extends CommonMenuAdapter implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemSelectedListener{

	final String THIS_CLASS = "ReviewListing"; 
	
	// UI Fields
	private ListView 				_reviewList= null;
	private View 					_reviewSortHeader = null;
	
	private boolean 				_highRes;
	private ToggleButton 			_btnSortMostHelpful;
	private ToggleButton 			_btnSortRatingDown;
	private ToggleButton 			_btnSortRatingUp;
	private ToggleButton 			_btnSortDate;
	/**
	 * Starts as most-helpful to match _currentSortIndex 0, so the first request uses the first
	 * entry of _sortIds.
	 */
	private int						_sortState = SORT_MOST_HELPFUL;
	/**
	 * Indexed by _currentSortIndex (0 to 3, set in onClick) to fill the {sort} placeholder of the
	 * request URL.
	 */
	private final String[]			_sortIds = new String[] { "mosthelpful", "lowestrated", "highestrated", "mostrecent" };
	private final static int 		SORT_MOST_HELPFUL = 1;
	private final static int 		SORT_RATING_UP = 2;
	private final static int 		SORT_RATING_DOWN = 3;
	private final static int 		SORT_DATE_DOWN = 4;

	// Data Fields
	private Bitmap 					_blankStar = null, _redStar = null, _whiteStar;
	/**
	 * Parallel arrays, one entry per loaded review; every index refers to the same review in all
	 * of them and in _reviewRating, and getCount uses the length of _reviewTitles.
	 */
	private String[] 				_reviewTitles = null;
	private String[] 				_guestName = null;
	private String[] 				_date = null;
	private String[] 				_reviews = null;
	private String[]				_helpfulVotesData = null;
	/**
	 * Filled from the handler after each load; onScroll asks for another page only while
	 * _currentPageNumber is below it.
	 */
	private int 					_totalReviewPages = 1;
	private int 					_totalReviews = 0;
	private int 					_currentPageNumber = 1;
	private int 					_currentSortIndex = 0;
	private int[] 					_reviewRating;
	private String 					_asin = null, _tcin = null, _searchKeyword, _url;
	private long					_parentid = 0;
	private ProgressDialog 			myProgressDialog = null;

	final Handler 					mHandler = new Handler();
	final Runnable 					mUpdateResults = new Runnable() {
										public void run() {
											updateResultsInUi();
										}
									};
	private ArrayList<ReviewData> 	_reviewDataList;
	private ReviewListingAdapter	_reviewListAdapter;
	private ArrayList<String>		_browseLevels = null;
	
	private boolean 				_connectionStatus;
	/**
	 * True from the moment onScroll requests a page until updateResultsInUi handles the result; it
	 * blocks further paging requests and tells updateResultsInUi to append rather than rebuild.
	 */
	private boolean 				_listNextPageLoading;
	private PopupWindow 			_loadingPopup;
	private int 					_screenWidth;
	/**
	 * Holds the rows shown before the page now being fetched; null means the next load replaces
	 * the list rather than extending it.
	 */
	private Bundle 					_reviewsBundle;
	
	private boolean 				_isError;
	private boolean					reviewEventSet = false;
	
    // Called when the activity is first created. 
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.layout_review_listing);
        commonHeader();

    	// Build.VERSION.SDK is the API level as a string; anything above CUPCAKE (3) counts as
    	// high resolution, and onScroll adds extra padding to the loading text only when this is
    	// false.
    	_highRes = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;

		// Get extras passed to Activity
		Bundle extras = getIntent().getExtras();
		_asin = (String) extras.getCharSequence("asin");
		_tcin = (String) extras.getCharSequence("tcin");
		_parentid = extras.getLong("nodeid");
		
		_searchKeyword = extras.getString("search");
		if (_searchKeyword != null) {
			searchText.setText(_searchKeyword);
		}
			
		String[] browseLevels = extras.getStringArray("browselevels");
		// Always non-null afterwards, even with no extras, so getBrowseLevel can read it without a
		// null check.
		_browseLevels = new ArrayList<String>();
		if (browseLevels != null) {
			for (int levelIndex = 0; levelIndex < browseLevels.length; levelIndex++) _browseLevels.add(browseLevels[levelIndex]);
		}
		// Lets submitReviewAnalytics add its one-time event to the first request made by this
		// activity instance.
		reviewEventSet = false;
		
		getScreenSize();
		_blankStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_blank);
		_redStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_red);
		_whiteStar = BitmapFactory.decodeResource(getResources(), R.drawable.star_white);
		// A non-blank tcin takes priority; only when it is missing or blank is the asin used, and
		// then fromASIN is true so getReviews chooses the SERVICE_PRODUCTREVIEWS template. onClick
		// and onScroll repeat the same choice.
		getReviews(_tcin != null && !_tcin.trim().equals("") ? _tcin : _asin, _parentid, _currentPageNumber, _currentSortIndex, _tcin != null && !_tcin.trim().equals("") ? false : true);		
    }
    
    private void getScreenSize() {
        final Display display = getWindowManager().getDefaultDisplay();
		_screenWidth = display.getWidth();    
    }

    
    protected void onRestart() {
    	super.onRestart();
    	
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Dismissed here so the popup window does not outlive the activity that showed it.
    	if (_loadingPopup != null && _loadingPopup.isShowing()) _loadingPopup.dismiss();
    }
    
    // Get List of Review for a given product
    private void getReviews(String tcin, long parentID, int pageNumber, int sortOrder, boolean fromASIN) {
    	System.out.println("tcintcintcintcin>>>>>>>>"+tcin);
    	String productreviews_url = null;
    	// Only the first page gets a modal dialog; later pages are signalled by the bottom popup
    	// that onScroll shows.
    	if (pageNumber == 1) myProgressDialog = ProgressDialog.show(ReviewListing.this, null, this.getResources().getString(R.string.loading_message), true);
    	if (fromASIN)
    		productreviews_url = (String)TargetUtils.getConfigurationValue("SERVICE_PRODUCTREVIEWS", "");
    	else
    		productreviews_url = (String)TargetUtils.getConfigurationValue("SERVICE_TCIN_PRODUCTREVIEWS", "");
    	String prodURL = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
    	// With either configuration value missing, _url stays empty and the fetch still runs, so
    	// the failure surfaces through _connectionStatus or the handler's error fields.
    	if (prodURL == null || prodURL.equals("") || productreviews_url == null || productreviews_url.equals("")) 
    		_url = "";
    	else {
    		_url = prodURL + productreviews_url;
    	
	    	// Each placeholder is replaced literally; for example, pageNumber 2 and sortOrder 3
	    	// put 2 in place of {pageno} and mostrecent in place of {sort}.
	    	_url = _url.replace("{application}", "mob");
	    	_url = _url.replace("{pageno}", String.valueOf(pageNumber));
	    	_url = _url.replace("{productId}", tcin);
	    	_url = _url.replace("{nodeid}", String.valueOf(parentID));
	    	_url = _url.replace("{sort}", _sortIds[sortOrder]);
    	}
		System.out.println("sortIndex : "+sortOrder);
    	System.out.println("URL to get reviews :  "+_url);
    	// Sent before the fetch for every request, including each extra page and each sort change.
    	submitReviewAnalytics(tcin, pageNumber, sortOrder);
    	startDataRetrieval();
    }
    /**
     * The worker thread fetches and parses the reviews, then posts to mHandler. That handler was
     * created with the activity on the main thread, so updateResultsInUi runs on the UI thread.
     */
    protected void startDataRetrieval() {
		// Fire off a thread to do the data retrieval
		Thread t = new Thread() {
			public void run() {
				// The handler class is passed by name; loadReviews later reads the parsed results
				// from ReviewDataHandler.getInstance().
				_connectionStatus = ConnectionHelper.connect(_url, "com.elvivik.handler.ReviewDataHandler");
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		getScreenSize();

		// Keeps the popup as wide as the screen after a rotation; the height of 55 matches the
		// size set when onScroll creates it.
		if (_loadingPopup != null && _loadingPopup.isShowing()) _loadingPopup.update(0,0,_screenWidth,55);
    }
    
    /**
     * The order of checks matters. A failed network call or a server error while paging undoes the
     * page increment from onScroll, so the next scroll to the bottom asks for the same page again.
     * A network failure on the first load offers a retry instead. On success, paging only
     * refreshes the adapter, while a full load rebuilds the list.
     */
    private void updateResultsInUi() {
    	// The list's arrays are rebuilt here on the UI thread, so the list never finds them changed
    	// before it is notified.
    	loadReviews();
    	// The same dialog from the first page is checked on every result; after paging it is
    	// already closed, so nothing changes.
    	if (myProgressDialog.isShowing()) myProgressDialog.dismiss();
    	if (!_connectionStatus) {
    		if (_listNextPageLoading) {
    			// Example: a failed fetch of page 3 sets the page back to 2, so the next scroll to
    			// the bottom asks for page 3 again.
    			_currentPageNumber--;
    			if (_loadingPopup != null && _loadingPopup.isShowing()) _loadingPopup.dismiss();
    			_listNextPageLoading = false;
    		}
    		else retryNetworkAlert();
    	} else if (_isError) {
    		if (_listNextPageLoading) _currentPageNumber--;
    		_listNextPageLoading = false;
    		if (_loadingPopup != null && _loadingPopup.isShowing()) _loadingPopup.dismiss();
    		alertbox(null, this.getResources().getString(R.string.error_no_reviews));
    	} else {
    		// Shows the total from the server, for example "reviews (37)", not the number of rows
    		// loaded so far.
    		setupHeader("reviews ("+_totalReviews+")");
    		if (_listNextPageLoading) {
    			// This already runs on the UI thread, where runOnUiThread runs the action at once;
    			// the adapter then picks up the longer arrays that loadReviews just built.
    			runOnUiThread(new Runnable() {
    				public void run() {
    					_reviewListAdapter.notifyDataSetChanged();
    				}
    	    	});
    		} else {
	    		_reviewList = (ListView) findViewById(R.id.review_list);
	    		// Detaching the adapter first allows addHeaderView, which older Android versions
	    		// accept only while no adapter is set.
	    		_reviewList.setAdapter(null);
	    		// The ListView survives sort reloads, so the header count check adds the sort
	    		// header only once; with zero or one review, no header is shown.
	    		if (_totalReviews > 1 && _reviewList.getHeaderViewsCount() <= 0) {
		    		_reviewSortHeader = LayoutInflater.from(this).inflate(R.layout.layout_review_sort_header, null);
		    		_reviewList.addHeaderView(_reviewSortHeader);
	    			_btnSortMostHelpful = (ToggleButton)_reviewSortHeader.findViewById(R.id.btn_sort_most_helpful);
	    			_btnSortRatingUp = (ToggleButton)_reviewSortHeader.findViewById(R.id.btn_sort_rating_up);
	    			_btnSortRatingDown = (ToggleButton)_reviewSortHeader.findViewById(R.id.btn_sort_rating_down);
	    			_btnSortDate = (ToggleButton)_reviewSortHeader.findViewById(R.id.btn_sort_date);
	    			
	    			_btnSortMostHelpful.setOnClickListener(this);
	    			_btnSortRatingUp.setOnClickListener(this);
	    			_btnSortRatingDown.setOnClickListener(this);
	    			_btnSortDate.setOnClickListener(this);
	    			
	    			// Links D-pad focus between the cart button in the common header and the sort
	    			// buttons, and across the sort buttons from left to right.
	    			button_header_cart.setNextFocusDownId(R.id.btn_sort_most_helpful);
	    			_btnSortMostHelpful.setNextFocusUpId(R.id.cart_button);
	    			_btnSortDate.setNextFocusUpId(R.id.cart_button);

	    			_btnSortMostHelpful.setNextFocusRightId(R.id.btn_sort_rating_down);
	    			_btnSortRatingDown.setNextFocusRightId(R.id.btn_sort_date);
	    			_btnSortDate.setNextFocusLeftId(R.id.btn_sort_rating_down);
	    			_btnSortRatingDown.setNextFocusLeftId(R.id.btn_sort_most_helpful);
	    		}
	    		// A full load builds a new adapter, which also scrolls the list back to the top
	    		// for a new sort order.
	    		_reviewListAdapter = new ReviewListingAdapter(this);
	    		_reviewList.setAdapter(_reviewListAdapter);
	    		_reviewList.setOnScrollListener(this);
	    		_reviewList.setOnItemSelectedListener(this);
	    	}
			// Clearing the flag here re-enables onScroll, which can request the following page on
			// the next scroll to the bottom.
			_listNextPageLoading = false;
			if (_loadingPopup != null && _loadingPopup.isShowing()) _loadingPopup.dismiss();
    	}
    }
    
	/**
	 * Sets _isError when the handler reports an error code or message or returns no list;
	 * otherwise rebuilds the parallel arrays as saved rows followed by the new page. It does
	 * nothing to the arrays when the connection failed.
	 */
	private void loadReviews() {
    	_isError = false;
    	if (_connectionStatus) {
    		ReviewDataHandler reviewDataHandler = ReviewDataHandler.getInstance();
    		// A non-null value in either error field counts as a failure, even if parsed data is
    		// present.
    		if (reviewDataHandler.getErrorCode() != null || reviewDataHandler.getErrorMessage() != null)
    			_isError = true;
    		else {
		    	_reviewDataList = reviewDataHandler.getParsedData();
		    	_totalReviewPages = reviewDataHandler.getTotalReviewPages();
		    	_totalReviews = reviewDataHandler.getTotalReviews();
		    	if (_reviewDataList != null) {
		    		String[] prevReviewData = null;
		    		int[] prevRatingData = null;
		    		String[] prevGuestData = null;
		    		String[] prevDateData = null;
		    		String[] prevDetailsData = null;
					String[] prevHelpfulVotesData = null;
		    		int reviewSize = _reviewDataList.size();
					int prevSize = 0;
		    		if (_reviewDataList != null) {
		    			// The bundle holds the arrays that onScroll saved before asking for the
		    			// next page; prevSize comes from the titles array, which has the same
		    			// length as the others.
		    			if (_reviewsBundle != null) {
		    				prevReviewData = _reviewsBundle.getStringArray("reviewtitles");
		    				prevRatingData = _reviewsBundle.getIntArray("ratings");
		    				prevGuestData = _reviewsBundle.getStringArray("guest");
		    				prevDateData = _reviewsBundle.getStringArray("date");
		    				prevDetailsData = _reviewsBundle.getStringArray("review");
							prevHelpfulVotesData = _reviewsBundle.getStringArray("helpfulvotes");
							prevSize = prevReviewData.length;
		    			}
			    		// Example: 10 saved rows and a new page of 10 give arrays of length 20,
			    		// with the new rows stored at indexes 10 to 19.
			    		_reviewTitles = new String[reviewSize + prevSize];
			    		_reviewRating = new int[reviewSize + prevSize];
			    		_guestName = new String[reviewSize + prevSize];
			    		_date = new String[reviewSize + prevSize];
			    		_reviews = new String[reviewSize + prevSize];
						_helpfulVotesData = new String[reviewSize + prevSize];
			
						// Declared outside both loops so the new rows continue from where the
						// copied rows end.
						int reviewIndex = 0;
						if (_reviewsBundle != null) {
				    		for (; reviewIndex < prevSize; reviewIndex++) {
								_reviewTitles[reviewIndex] = prevReviewData[reviewIndex]; 
								_reviewRating[reviewIndex] = prevRatingData[reviewIndex]; 
								_guestName[reviewIndex] = prevGuestData[reviewIndex]; 
								_date[reviewIndex] = prevDateData[reviewIndex];
								_reviews[reviewIndex] = prevDetailsData[reviewIndex]; 
								_helpfulVotesData[reviewIndex] = prevHelpfulVotesData[reviewIndex]; 
				    		}
						}
						ReviewData reviewData = null;
						String guestLoc = null;
			    		for (int reviewDataIndex = 0; reviewDataIndex < reviewSize; reviewDataIndex++) {
		    				reviewData = _reviewDataList.get(reviewDataIndex);
							_reviewTitles[reviewIndex] = reviewData.getReviewSummary(); 
							_reviewRating[reviewIndex] = reviewData.getReviewRating(); 
							guestLoc = reviewData.getCustomerLocation();
							// Adds ", location" only when a location is present, so a missing
							// location leaves just the name.
							_guestName[reviewIndex] = reviewData.getCustomerName()+((guestLoc != null && !guestLoc.equals(""))?", "+guestLoc:""); 
							_date[reviewIndex] = reviewData.getDate();
							_reviews[reviewIndex] = reviewData.getReview(); 
							// Built as HTML so that getView can render both counts in red with
							// Html.fromHtml.
							_helpfulVotesData[reviewIndex] = "<font color='#CC0000'>"+reviewData.getHelpfulVotesCount()+
								"</font> out of <font color='#CC0000'>"+reviewData.getTotalVotesCount()+"</font>  people found this review helpful."; 
							reviewIndex++;
						}
		    		}
		    	} else _isError = true;
    		}
		}
    }
	
    /**
     * Binds each list row to the activity's parallel arrays by position; it keeps no data of its
     * own, so any rebuild of those arrays must be followed by notifyDataSetChanged or a new
     * adapter.
     */
    private class ReviewListingAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ReviewListingAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return _reviewTitles.length;
        }

        public Object getItem(int position) {
            // Both getItem and getItemId return the position, since the data lives in the arrays
            // rather than in item objects.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a newly inflated row looks up its child views; a recycled row gets them back
            // from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_reviewlist_item, null);
                holder = new ViewHolder();
                holder.reviewTitle = (TextView) convertView.findViewById(R.id.review_title);
                holder.guestname = (TextView) convertView.findViewById(R.id.review_guest_name);
                holder.reviewDate = (TextView) convertView.findViewById(R.id.review_date);
                holder.reviewDetails = (TextView) convertView.findViewById(R.id.review_details);
                holder.ratingStar1 = (ImageView) convertView.findViewById(R.id.review_star1);
                holder.ratingStar2 = (ImageView) convertView.findViewById(R.id.review_star2);
                holder.ratingStar3 = (ImageView) convertView.findViewById(R.id.review_star3);
                holder.ratingStar4 = (ImageView) convertView.findViewById(R.id.review_star4);
                holder.ratingStar5 = (ImageView) convertView.findViewById(R.id.review_star5);
                holder.helpfulVotesView = (TextView) convertView.findViewById(R.id.review_helpfulvotes);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.reviewTitle.setText(_reviewTitles[position]);
            holder.guestname.setText(_guestName[position]);
            // Expects year-month-day; "2010-03-07" gives firstIndex 4 and lastIndex 7, so year
            // "2010", month "03" and day "07", which becomes "March 07, 2010" with the month named
            // in the default locale.
            String date = _date[position];
            if (date != null && !date.trim().equals("")) {
	            String year = null;
	            String month = null;
	            String dateValue = null;
	            int firstIndex = date.indexOf('-');
            	if (firstIndex != -1)
            		year = date.substring(0, firstIndex);
            	int index = date.lastIndexOf('-');
            	if (index != -1) {
            		month = date.substring(firstIndex+1, index);
            		dateValue = date.substring(index+1);
            	}
            	try {
	        		Calendar calendar = Calendar.getInstance();
	        		// Calendar months count from zero, so the month is reduced by one; a missing
	        		// or non-numeric part throws and the catch keeps the raw date string.
	        		calendar.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(dateValue));
	        		Date dateObj = new Date(calendar.getTimeInMillis());
	        		SimpleDateFormat monthDateFormat= new SimpleDateFormat("MMMM");
								String monthName = monthDateFormat.format(dateObj);
	        		System.out.println("Month Name :"+monthName);
	            	date = monthName+" "+dateValue+", "+year;
            	} catch (Exception e) {
            	}
            }
            holder.reviewDate.setText(date != null ? date : "");
            holder.reviewDetails.setText(_reviews[position]);
            holder.helpfulVotesView.setText(Html.fromHtml(_helpfulVotesData[position]));
            Bitmap[] rating = new Bitmap[5];
            int i = 0;
            // Example: a rating of 3 fills positions 0 to 2 with red stars and 3 to 4 with blank
            // ones; a rating of 0 gives five blank stars.
            for (; i<_reviewRating[position]; i++)
               	rating[i] = _redStar;
            if (i < 5) {
            	for (int j = i; j<5; j++)
               		rating[j] = _blankStar;
            }
            
            holder.ratingStar1.setImageBitmap(rating[0]);
            holder.ratingStar2.setImageBitmap(rating[1]);
            holder.ratingStar3.setImageBitmap(rating[2]);
            holder.ratingStar4.setImageBitmap(rating[3]);
            holder.ratingStar5.setImageBitmap(rating[4]);

            return convertView;
        }

        class ViewHolder {
            TextView reviewTitle;
            TextView guestname;
            TextView reviewDate;
            TextView reviewDetails;          
            ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
            TextView helpfulVotesView;
        }
    }


	/**
	 * The two rating buttons act as one control: only one of them is visible at a time, and
	 * pressing the visible one switches between index 1 and index 2. Each reload resets to page 1
	 * and drops the saved rows so the new order is not appended to the old one.
	 */
	public void onClick(View v) {
		String tcin = null;
		boolean fromASIN = false;
		if (v == _btnSortMostHelpful) {
			// A ToggleButton changes its own checked state on click, so this forces it back on;
			// pressing it again while it is active does not reload.
			_btnSortMostHelpful.setChecked(true);
			if (_sortState != SORT_MOST_HELPFUL) {
				_sortState = SORT_MOST_HELPFUL;
				_btnSortMostHelpful.setChecked(true);
				_btnSortRatingDown.setChecked(false);
				_btnSortRatingDown.setVisibility(View.VISIBLE);
				_btnSortRatingUp.setChecked(false);
				_btnSortRatingUp.setVisibility(View.GONE);
				_btnSortDate.setChecked(false);
				_btnSortDate.setVisibility(View.VISIBLE);
				_currentSortIndex = 0;
				_currentPageNumber = 1;
				_reviewsBundle = null;
				tcin = _tcin != null && !_tcin.trim().equals("") ? _tcin : _asin;
				fromASIN = _tcin != null && !_tcin.trim().equals("") ? false : true;
				getReviews(tcin, _parentid, _currentPageNumber, _currentSortIndex, fromASIN);		
			}
		}
		else if (v == _btnSortRatingDown) {
			// When the ratings are already in the first direction, a press switches to index 2
			// (highestrated); otherwise it selects index 1 (lowestrated).
			if (_sortState == SORT_RATING_DOWN) {
				_sortState = SORT_RATING_UP;
				_btnSortMostHelpful.setChecked(false);
				_btnSortRatingDown.setChecked(false);
				_btnSortRatingDown.setVisibility(View.GONE);
				_btnSortRatingUp.setChecked(true);
				_btnSortRatingUp.setVisibility(View.VISIBLE);
				_btnSortDate.setChecked(false);
				_btnSortDate.setVisibility(View.VISIBLE);
				_currentSortIndex = 2;
			} else {
				_sortState = SORT_RATING_DOWN;
				_btnSortMostHelpful.setChecked(false);
				_btnSortRatingDown.setChecked(true);
				_btnSortRatingDown.setVisibility(View.VISIBLE);
				_btnSortRatingUp.setChecked(false);
				_btnSortRatingUp.setVisibility(View.GONE);
				_btnSortDate.setChecked(false);
				_btnSortDate.setVisibility(View.VISIBLE);
				_currentSortIndex = 1;
			}
			_currentPageNumber = 1;
			_reviewsBundle = null;
			tcin = _tcin != null && !_tcin.trim().equals("") ? _tcin : _asin;
			fromASIN = _tcin != null && !_tcin.trim().equals("") ? false : true;
			getReviews(tcin, _parentid, _currentPageNumber, _currentSortIndex, fromASIN);		
		}
		else if (v == _btnSortRatingUp) {
			if (_sortState == SORT_RATING_UP) {
				_sortState = SORT_RATING_DOWN;
				_btnSortMostHelpful.setChecked(false);
				_btnSortRatingDown.setChecked(true);
				_btnSortRatingDown.setVisibility(View.VISIBLE);
				_btnSortRatingUp.setChecked(false);
				_btnSortRatingUp.setVisibility(View.GONE);
				_btnSortDate.setChecked(false);
				_btnSortDate.setVisibility(View.VISIBLE);
				_currentSortIndex = 1;
			} else {
				_sortState = SORT_RATING_UP;
				_btnSortMostHelpful.setChecked(false);
				_btnSortRatingDown.setChecked(false);
				_btnSortRatingDown.setVisibility(View.GONE);
				_btnSortRatingUp.setChecked(true);
				_btnSortRatingUp.setVisibility(View.VISIBLE);
				_btnSortDate.setChecked(false);
				_btnSortDate.setVisibility(View.VISIBLE);
				_currentSortIndex = 2;
			}
			_currentPageNumber = 1;
			_reviewsBundle = null;
			tcin = _tcin != null && !_tcin.trim().equals("") ? _tcin : _asin;
			fromASIN = _tcin != null && !_tcin.trim().equals("") ? false : true;
			getReviews(tcin, _parentid, _currentPageNumber, _currentSortIndex, fromASIN);		
		}
		else if (v == _btnSortDate) {
			// Unlike most-helpful, a press always reloads, even when date order is already active.
			_sortState = SORT_DATE_DOWN;
			_btnSortMostHelpful.setChecked(false);
			_btnSortRatingDown.setChecked(false);
			_btnSortRatingDown.setVisibility(View.VISIBLE);
			_btnSortRatingUp.setChecked(false);
			_btnSortRatingUp.setVisibility(View.GONE);
			_btnSortDate.setChecked(true);
			_btnSortDate.setVisibility(View.VISIBLE);
			_currentSortIndex = 3;
			_currentPageNumber = 1;
			_reviewsBundle = null;
			tcin = _tcin != null && !_tcin.trim().equals("") ? _tcin : _asin;
			fromASIN = _tcin != null && !_tcin.trim().equals("") ? false : true;
			getReviews(tcin, _parentid, _currentPageNumber, _currentSortIndex, fromASIN);		
		}
	}

	
	/**
	 * Builds the page name, channel and props from the device name and the breadcrumb levels, then
	 * passes them to submitAnalyticsRequest.
	 */
	private void submitReviewAnalytics(String tcin, int pageNumber, int sortIndex ) {
		HashMap<String, String> contextData = new HashMap<String, String>();
		
		String products = ";" + tcin;
		
		if ( pageNumber > 1 ) {
			// The page prop is sent only for pages after the first.
			contextData.put("prop15", "page " + pageNumber);
		}
		
		String events = "event4";
		if (!reviewEventSet) {
			// event31 goes with the first request only; reviewEventSet is reset in onCreate, so it
			// is sent once per activity instance.
			events = events + ",event31";
			reviewEventSet = true;
		}
		String deviceName = TargetUtils.getDevice();
		// A level of 100 exceeds any realistic depth, so this joins every breadcrumb level.
		String path = getBrowseLevel(100);
		
		String pageName = deviceName + ": " + path + ": product details: reviews";
		String channel = deviceName + ": " + getBrowseLevel(1);	
		String prop1 = "reviews";
		String prop3 = products;
		String prop4 = path + ": product details: reviews";
		String prop8 =  deviceName + ": " + getBrowseLevel(2);
		String prop9 =  deviceName + ": " + getBrowseLevel(3);
		String prop10 = deviceName + ": " + getBrowseLevel(4);
		
		submitAnalyticsRequest(pageName, channel, events, prop1, prop3, prop4, prop8, prop9, prop10, null, contextData);
	}

	/*
	 * Important:  !!! Breadcrumb levels start with 1!!!   !!!
	 */
	private String getBrowseLevel(int start, int end) {
		String rv = "";
		if (_browseLevels != null) {
			// With start 1, levels ["a", "b", "c"] and end 2, the loop visits indexes 0 and 1 and
			// returns "a: b"; an end beyond the list size stops at the last level.
			for (int i = start-1; i < end && i < _browseLevels.size(); i++) {	// breadcumb index start with 1
				if (i > 0) rv += ": ";
				rv += _browseLevels.get(i);
			}
		}
		return rv;
	}


	/**
	 * Returns levels 1 to level joined with ": ", or an empty string when there are no levels.
	 */
	private String getBrowseLevel(int level) {
		return getBrowseLevel(1, level);
	}


	/**
	 * Position 0 is the sort header whenever one was added; there the list lets focus pass into
	 * the header buttons, while any other row blocks child focus and keeps focus on the list so
	 * the D-pad scrolls the rows.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (parent == _reviewList) {
			if (pos == 0) {
				_reviewList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				if (_btnSortMostHelpful != null) _btnSortMostHelpful.requestFocus();
			}
			else if (!_reviewList.isFocused()) {
				_reviewList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				_reviewList.requestFocus();
			}
		}
	}


	public void onNothingSelected(AdapterView<?> parent) {
		// Stops the sort buttons from taking focus once nothing in the list is selected.
		if (_reviewList != null) _reviewList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}


	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last item is visible; for example, first 5, visible 6 and total 11 meet
		// the test. The total includes the header, and the test also holds when the whole list
		// fits on screen.
		if (!_listNextPageLoading && firstVisibleItem+visibleItemCount == totalItemCount) {
    		if (_currentPageNumber < _totalReviewPages) {
        		_listNextPageLoading = true;
        		// Saves references to the current arrays; loadReviews copies them in front of the
        		// next page's rows.
        		_reviewsBundle = new Bundle();
        		_reviewsBundle.putStringArray("reviewtitles", _reviewTitles);
        		_reviewsBundle.putIntArray("ratings", _reviewRating);
        		_reviewsBundle.putStringArray("guest", _guestName);
        		_reviewsBundle.putStringArray("date", _date);
        		_reviewsBundle.putStringArray("review", _reviews);
        		_reviewsBundle.putStringArray("helpfulvotes", _helpfulVotesData);
        		// Incremented before the fetch; updateResultsInUi decrements it again if that
        		// fetch fails.
        		_currentPageNumber++;
    	        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    	        View loadingLayout = inflater.inflate(R.layout.layout_loading_ui, null, false);
    	        TextView loadingTextView = (TextView) loadingLayout.findViewById(R.id.items_loading_title);
    	        loadingTextView.setText("loading...");
    	        // Extra padding applies only to devices at API level 3 or below.
    	        if (!_highRes) loadingTextView.setPadding(10, 12, 0, 0);
    	        // The popup is as wide as the screen and 55 pixels tall, and is pinned to the
    	        // bottom of the list layout; onConfigurationChanged and updateResultsInUi resize
    	        // or dismiss it.
    	        _loadingPopup = new PopupWindow(loadingLayout, _screenWidth, 55, false);
    	        _loadingPopup.showAtLocation((View)findViewById(R.id.layout_list), Gravity.BOTTOM, 0, 0);
    			String tcin = _tcin != null && !_tcin.trim().equals("") ? _tcin : _asin;
    	    	boolean fromASIN = _tcin != null && !_tcin.trim().equals("") ? false : true;
    	    	getReviews(tcin, _parentid, _currentPageNumber, _currentSortIndex, fromASIN);
    		}
    	}
	}


	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Retry calls startDataRetrieval with the _url already built, so the same request is made
	 * without new analytics or a progress dialog; Cancel only closes the dialog and leaves the
	 * screen empty.
	 */
	public void retryNetworkAlert() {
	    new AlertDialog.Builder(this)
	    .setMessage(this.getResources().getString(R.string.error_network_retry))
	    .setTitle(this.getResources().getString(R.string.error_alert_header))
	    .setIcon(R.drawable.alert_dialog_icon)
	    .setCancelable(true)
	    .setNeutralButton("Retry", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        	startDataRetrieval();
	        }
		    })
		    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    })
	    .show();		
	}
}
