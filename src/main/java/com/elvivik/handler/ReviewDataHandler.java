/*
 * Collects customer reviews, review totals and an error message and code from a review XML
 * response into a shared singleton, whose getters return the last parse's results. startElement
 * empties the text buffer value and raises a flag for a recognised tag, comparing names without
 * regard to case. characters routes each chunk by those flags, and endElement lowers the flag and
 * commits the date, the content and each finished ReviewData. Message and code count only inside
 * Error, and Review only inside CustomerReviews. The other tag names match wherever they appear,
 * but review fields are written only while a Review is open.
 */
package com.elvivik.handler;

import com.elvivik.data.ReviewData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class inherits from DefaultHandler and parses the response
 * String according to XML grammar rules for REVIEW data. 
 *
 */
public class ReviewDataHandler extends DefaultHandler {

	/**
	 * Shared instance, so every parse through getInstance overwrites the same results.
	 */
	private static ReviewDataHandler _handler = null;
	
	/**
	 * Review being filled between Review tags; the Review end adds it to _reviewsList.
	 */
	private ReviewData _reviewData = null;
	/*
	 * This holds the list of reviews of type ReviewData
	 */
	private ArrayList<ReviewData> _reviewsList = null;
	/**
	 * Both totals stay 0 when the feed has no such element.
	 */
	private int _totalReviewPages = 0;
	private int _totalReviews = 0;
	private boolean _isError = false;
	private boolean _isErrorMessage = false;
	private boolean _isErrorCode = false;
	private boolean _isCustomerReviews = false;
	private boolean _isTotalReviewPages = false;
	private boolean _isTotalReviews = false;
	private boolean _isReview = false;
	private boolean _isRating = false;
	private boolean _isDate = false;
	private boolean _isSummary = false;
	private boolean _isReviewContent = false;
	private boolean _isName = false;
	private boolean _isLocation = false;
	private boolean _isHelpfulVotes = false;
	private boolean _isTotalVotes = false;
	private String _dateValue;
	private String _reviewContent;
	private String _errorMessage;
	private String _errorCode;
	/**
	 * Text of the current element, emptied at each start tag and grown by each chunk.
	 */
	private String value;
	
	
	private ReviewDataHandler() {
		super();
	}
	
	public static ReviewDataHandler getInstance(){
		if(_handler == null){
			_handler = new ReviewDataHandler();
		}
		return _handler;
	}
	/**
	 * Null when the document had no CustomerReviews element.
	 */
	public ArrayList<ReviewData> getParsedData(){
		return _reviewsList;
	}
	public int getTotalReviewPages(){
		return _totalReviewPages;
	}
	public int getTotalReviews(){
		return _totalReviews;
	}

	/**
	 * Null unless a Message element appeared inside Error.
	 */
	public String getErrorMessage(){
		return _errorMessage;
	}
	
	public String getErrorCode(){
		return _errorCode;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Per-document results are reset here, and the element flags, so that a parse that stopped
		// midway leaves none set.
		_reviewsList = null;
		_isError = _isErrorMessage = _isErrorCode = _isCustomerReviews = _isTotalReviewPages = _isTotalReviews = false;
		_isReview = _isRating = _isDate = _isSummary = _isReviewContent = _isName = _isLocation = false;
		_isHelpfulVotes = _isTotalVotes = false;
		_dateValue = _reviewContent = null;
		_totalReviewPages = 0;
		_totalReviews = 0;
		_errorMessage = null;
		_errorCode = null;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset at every start tag, so text from a parent before a child's start tag is not
		// carried into the child.
		value = "";
		if(localName.equalsIgnoreCase("Error")){
			_isError = true;
		}else if(localName.equalsIgnoreCase("Message") && _isError){
			_isErrorMessage = true;
		}else if(localName.equalsIgnoreCase("code") && _isError){
			_isErrorCode = true;
		}else if(localName.equalsIgnoreCase("CustomerReviews")){
			_isCustomerReviews = true;
			// Each CustomerReviews start replaces the list, so only reviews from the last such
			// element are returned.
			_reviewsList = new ArrayList<ReviewData>();
		}else if(localName.equalsIgnoreCase("TotalReviewPages")){
			_isTotalReviewPages = true;
		}else if(localName.equalsIgnoreCase("TotalReviews")){
			_isTotalReviews = true;
		}else if(localName.equalsIgnoreCase("Review") && _isCustomerReviews){
			_isReview = true;
			_reviewData = new ReviewData();
		}else if(localName.equalsIgnoreCase("Rating")){
			_isRating = true;
		}else if(localName.equalsIgnoreCase("Date")){
			_isDate = true;
		}else if(localName.equalsIgnoreCase("Summary")){
			_isSummary = true;
		}else if(localName.equalsIgnoreCase("Content")){
			_isReviewContent = true;
		}else if(localName.equalsIgnoreCase("Name")){
			_isName = true;
		}else if(localName.equalsIgnoreCase("Location")){
			_isLocation = true;
		}else if(localName.equalsIgnoreCase("HelpfulVotes")){
			_isHelpfulVotes = true;
		}else if(localName.equalsIgnoreCase("TotalVotes")){
			_isTotalVotes = true;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("Error")){
			_isError = false;
		}else if(localName.equalsIgnoreCase("Message") && _isError){
			_isErrorMessage = false;
		}else if(localName.equalsIgnoreCase("code") && _isError){
			_isErrorCode = false;
		}else if(localName.equalsIgnoreCase("CustomerReviews")){
			_isCustomerReviews = false;
		}else if(localName.equalsIgnoreCase("TotalReviewPages")){
			_isTotalReviewPages = false;
		}else if(localName.equalsIgnoreCase("TotalReviews")){
			_isTotalReviews = false;
		}else if(localName.equalsIgnoreCase("Review") && _isCustomerReviews){
			_reviewsList.add(_reviewData);
			_isReview = false;
		}else if(localName.equalsIgnoreCase("Rating")){
			_isRating = false;
		}else if(localName.equalsIgnoreCase("Date")){
			// The date is committed once at its end tag from the joined chunks, then cleared for
			// the next review.
			_reviewData.setDate(_dateValue);
			_dateValue = null;
			_isDate = false;
		}else if(localName.equalsIgnoreCase("Summary")){
			_isSummary = false;
		}else if(localName.equalsIgnoreCase("Content")){
			_isReviewContent = false;
			// Content ends up null when the element was empty or every chunk was filtered out.
			_reviewData.setReview(_reviewContent);
			_reviewContent = null;
		}else if(localName.equalsIgnoreCase("Name")){
			_isName = false;
		}else if(localName.equalsIgnoreCase("Location")){
			_isLocation = false;
		}else if(localName.equalsIgnoreCase("HelpfulVotes")){
			_isHelpfulVotes = false;
		}else if(localName.equalsIgnoreCase("TotalVotes")){
			_isTotalVotes = false;
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// value grows with each chunk and the full text is parsed again every time. Chunks "1"
		// then "2" parse 1 and then 12, leaving 12. Integer.parseInt throws NumberFormatException
		// on non-numeric text. Date and content join the chunks themselves.
		String chunk = new String(ch, start, length);
		value = value+chunk;
		// Flags are tested in this order and the first match wins.
		if(_isErrorMessage){
			_errorMessage = value;
		}else if(_isErrorCode){
			_errorCode = value;
		}else if(_isTotalReviewPages){
			_totalReviewPages = Integer.parseInt(value);
		}else if(_isTotalReviews){
			_totalReviews = Integer.parseInt(value);
		}else if(_isRating && _isReview){
			_reviewData.setReviewRating(Integer.parseInt(value));
		}else if(_isDate && _isReview){
			_dateValue = (_dateValue == null) ? chunk : _dateValue+chunk;
		}else if(_isSummary && _isReview){
			// Set again with the decoded accumulated text on each chunk, so the last call wins.
			_reviewData.setReviewSummary(TargetUtils.decodeString(value));
		}else if(_isReviewContent && _isReview){
			// Skip markup fragments that appear inside the review text
			if(chunk == null || !(chunk.equals("<") || chunk.equalsIgnoreCase("B")
					|| chunk.equalsIgnoreCase("BR /") || chunk.equalsIgnoreCase("BR")
					|| chunk.equals(">") || chunk.equals("/>") || chunk.equalsIgnoreCase("/B")
					|| chunk.equalsIgnoreCase("."))){
				// Filtering compares whole chunks, so a marker is dropped only when it arrives on
				// its own. Chunks "Good", "<", "BR /", ">", "value" give "Goodvalue", with no
				// space where the marker was.
				_reviewContent = (_reviewContent == null) ? chunk : _reviewContent+chunk;
			}
		}else if(_isName && _isReview){
			// Name and Location are matched anywhere but written only inside a Review, using the
			// accumulated text.
			_reviewData.setCustomerName(value);
		}else if(_isLocation && _isReview){
			_reviewData.setCustomerLocation(value);
		}else if(_isHelpfulVotes && _isReview){
			// Vote counts are parsed from the whole accumulated text, like the totals.
			_reviewData.setHelpfulVotesCount(Integer.parseInt(value));
		}else if(_isTotalVotes && _isReview){
			_reviewData.setTotalVotesCount(Integer.parseInt(value));
		}
	}
}
