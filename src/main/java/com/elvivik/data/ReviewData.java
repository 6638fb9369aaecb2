/*
 * Holds one customer review together with totals for the whole review set, such as review and page
 * counts, plus the vote tallies. Summary, review text, customer name and location are turned from
 * HTML into plain text when set. Ratings, counts, the id and the date are stored as given.
 */
package com.elvivik.data;

import android.text.Html;

public class ReviewData {

	/**
	 * The counts start at 0, so an object with no values set reports no reviews and no pages.
	 */
	private int _totalReviews = 0;
	private int _totalReviewPages = 0;
	private int _reviewRating = 0;
	private String _reviewSummary = null;
	private String _review = null;
	private String _customerId = null;
	private String _customerName = null;
	private String _customerLocation = null;
	private String _date = null;
	private int _helpfulVotesCount;
	private int _totalVotesCount;
	
	public void setTotalReviews (int totalReviews) {
		_totalReviews = totalReviews;
	}
	public int getTotalReviews () {
		return _totalReviews;
	}
	
	public void setTotalReviewPages (int totalReviewPages) {
		_totalReviewPages = totalReviewPages;
	}
	public int getTotalReviewPages () {
		return _totalReviewPages;
	}
	
	public void setReviewRating (int reviewRating) {
		_reviewRating = reviewRating;
	}
	public int getReviewRating () {
		return _reviewRating;
	}
	
	public void setReviewSummary (String reviewSummary) {
		// Html.fromHtml drops tags and decodes entities, so "Great &amp; cheap" is stored as
		// "Great & cheap".
		_reviewSummary = Html.fromHtml(reviewSummary).toString();
	}
	public String getReviewSummary () {
		return _reviewSummary;
	}
	
	public void setReview(String review) {
		_review = Html.fromHtml(review).toString();
	}
	public String getReview() {
		return _review;
	}
	
	public void setCustomerId (String customerId) {
		_customerId = customerId;
	}
	public String getCustomerId () {
		return _customerId;
	}
	
	public void setCustomerName (String customerName) {
		// Plain text as well, so markup in a customer name is not kept.
		_customerName = Html.fromHtml(customerName).toString();
	}
	public String getCustomerName () {
		return _customerName;
	}
	
	public void setCustomerLocation (String customerLocation) {
		_customerLocation = Html.fromHtml(customerLocation).toString();
	}
	public String getCustomerLocation () {
		return _customerLocation;
	}
	
	/**
	 * The date is stored as sent, with no parsing or format check.
	 */
	public void setDate (String date) {
		_date = date;
	}
	public String getDate () {
		return _date;
	}
	
	/**
	 * Helpful and total votes are separate counts, and nothing here checks that helpful is at most
	 * total.
	 */
	public void setHelpfulVotesCount (int count) {
		_helpfulVotesCount =count;	
	}
	public int  getHelpfulVotesCount () {
		return _helpfulVotesCount;
		
	}
	
	public void setTotalVotesCount (int count) {
		_totalVotesCount=count;
	}
	public int getTotalVotesCount() {
		return _totalVotesCount;
	}
	 
	

}
