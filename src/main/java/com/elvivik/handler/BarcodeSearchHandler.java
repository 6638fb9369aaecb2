/*
 * Collects barcode search results from a SAX stream into one shared handler: a total count, an
 * error message and a list of item records, which callers read through the getters after parsing.
 * startElement clears the text buffer and raises a flag for the element that opened, characters
 * appends each text chunk and stores the joined text into the field whose flag is set, and
 * endElement lowers that flag. Items opens a new list, Item a new record, and the closing Item
 * appends that record, so items must sit inside an Items element.
 */
package com.elvivik.handler;

import com.elvivik.data.BarcodeScanData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BarcodeSearchHandler extends DefaultHandler {
	/**
	 * Lazily created single instance shared by every caller; each parse overwrites the state its
	 * getters return.
	 */
	private static BarcodeSearchHandler _handler = null;
	private boolean _isTotalCount;
	private boolean _isError;
	private boolean _isErrorMessage;
	private boolean _isTitle;
	private boolean _isDesc;
	private boolean _isDeptId;
	private boolean _isClassId;
	private boolean _isItemId;
	private boolean _isUPC;
	private boolean _isAvailability;
	private boolean _isSellChannel;
	private boolean _isAsin;
	private boolean _isTcin;
	private boolean _isImageUrl;
	private boolean _isPrice;
	private boolean _isWebCatalogNumber;
	/**
	 * Text of the current element, joined over all characters calls since its start tag.
	 */
	private String value;
	private int _totalItemsCount;
	private String _errorMessage;
	private BarcodeScanData _itemData = null;
	private ArrayList<BarcodeScanData> _itemsList = null;
	

	private BarcodeSearchHandler() {
		// Exists only to defeat instantiation.
		_errorMessage = null;
	}

	// Singleton
	public static BarcodeSearchHandler getInstance() {
		if (_handler == null) {
			_handler = new BarcodeSearchHandler();
		}
		return _handler;
	}

	/**
	 * Stays 0 when the feed has no TotalItemCount element.
	 */
	public int getTotalItemsCount() {
		return _totalItemsCount;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	/**
	 * Null when the feed had no Items element, and empty when Items held no Item.
	 */
	public ArrayList<BarcodeScanData> getItemsList() {
		return _itemsList;
	}

	@Override
	public void startDocument() throws SAXException {
		// Only the results are reset here; the element flags are lowered by closing tags instead.
		_totalItemsCount = 0;
		_errorMessage = null;
		_itemData = null;
		_itemsList = null;
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to-do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s),
	 * when xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Clearing on every start tag keeps text from an earlier or enclosing element out of the
		// buffer.
		this.value = "";

		if (localName.equals("Error")) {
			_isError = true;
		} else if (_isError && localName.equals("Message")) {
			// A Message element counts only while inside Error; elsewhere it is ignored.
			_isErrorMessage = true;
		} else if (localName.equals("TotalItemCount")) {
			_isTotalCount = true;
		} else if(localName.equals("Items")){
			_itemsList = new ArrayList<BarcodeScanData>();
		} else if(localName.equals("Item")){
			_itemData = new BarcodeScanData();
		} else if(localName.equals("Title")){
			_isTitle = true;
		} else if(localName.equals("ItemDescription")){
			_isDesc = true;
		} else if(localName.equals("DeptID")){
			_isDeptId = true;
		} else if(localName.equals("ClassID")){
			_isClassId = true;
		} else if(localName.equals("ItemID")){
			_isItemId = true;
		} else if(localName.equals("PrimaryUPC")){
			_isUPC = true;
		}else if (localName.equals("AvailabilityMsg")) {
			_isAvailability = true;
		} else if(localName.equals("SellingChannel")){
			_isSellChannel = true;
		}  else if(localName.equals("ASIN")){
			_isAsin = true;
		} else if(localName.equals("TCIN")){
			_isTcin = true;
		} else if(localName.equals("SmallImageUrl")){
			_isImageUrl = true;
		}  else if(localName.equals("WebCatalogNumber")){
			_isWebCatalogNumber = true;
		}  else if(localName.equals("FormattedCode")){
			_isPrice = true;
		}
	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		//End elements
		if (localName.equals("Error")) {
			_isError = false;
		} else if (_isError && localName.equals("Message")) {
			_isErrorMessage = false;
		} else if (localName.equals("TotalItemCount")) {
			_isTotalCount = false;
		} else if(localName.equals("Item")){
			// The record created by the matching Item start tag is added once its child elements
			// have filled it.
			_itemsList.add(_itemData);
		} else if(localName.equals("Title")){
			_isTitle = false;
		} else if(localName.equals("ItemDescription")){
			_isDesc = false;
		} else if(localName.equals("DeptID")){
			_isDeptId = false;
		} else if(localName.equals("ClassID")){
			_isClassId = false;
		} else if(localName.equals("ItemID")){
			_isItemId = false;
		} else if(localName.equals("PrimaryUPC")){
			_isUPC = false;
		}else if(localName.equals("AvailabilityMsg")){
			_isAvailability = false;
		} else if(localName.equals("SellingChannel")){
			_isSellChannel = false;
		} else if(localName.equals("ASIN")){
			_isAsin = false;
		} else if(localName.equals("TCIN")){
			_isTcin = false;
		} else if(localName.equals("SmallImageUrl")){
			_isImageUrl = false;
		}  else if(localName.equals("WebCatalogNumber")){
			_isWebCatalogNumber = false;
		}  else if(localName.equals("FormattedCode")){
			_isPrice = false;
		}
	}

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		this.value += new String(ch, start, length);

		// The first raised flag in this order picks the target field, and each chunk rewrites that
		// field with the whole joined text, so the last call leaves the complete value.
		if (_isErrorMessage) {
			_errorMessage = this.value;
		} else if (_isTotalCount) {
			// Parsed again after every chunk, e.g. chunks "1" then "5" give 1 and then 15;
			// non-numeric text throws NumberFormatException.
			_totalItemsCount = Integer.parseInt(this.value);
		} else if(_isTitle){
			_itemData.setProductTitle(TargetUtils.decodeString(this.value));
		}else if(_isDesc){
			_itemData.setDescription(this.value);
		}else if(_isDeptId){
			_itemData.setDeptID(this.value);
		}else if(_isItemId){
			_itemData.setItemID(this.value);
		}else if(_isClassId){
			_itemData.setClassID(this.value);
		}else if(_isSellChannel){
			// "Sold in Stores" maps to "in stores only" and "online" maps to "online only". Any
			// other text maps to "in stores & online". The label is kept apart from the text
			// joined so far, to which a later chunk is added.
			String channel;
			if(this.value !=null && this.value.equals("Sold in Stores")){
			  channel = "in stores only";
			}
			else if(this.value !=null && this.value.equals("online")){
				  channel = "online only";		
			  }
			else{
				channel = "in stores & online";
			}
			// For example, the chunks "Sold in " and "Stores" first store "in stores & online",
			// then "in stores only" once the text is whole.
			_itemData.setSellChannel(channel);
		} else if(_isAsin){
			_itemData.setAsin(this.value);
		} else if(_isTcin){
			_itemData.setTcin(this.value);
		} else if(_isImageUrl){
			_itemData.setSmallImageUrl(this.value);
		} else if(_isUPC){
			_itemData.setUPC(this.value);
		} else if(_isWebCatalogNumber){
			_itemData.setWebCatalogNumber(this.value);
		} else if (_isAvailability) {
			System.out.println("GOING TO SET vailabilkit : "+this.value);

			_itemData.setAvailabilityInfo(this.value);
		} else if(_isPrice){
			// The price comes from a FormattedCode element and is stored as text, with no numeric
			// conversion.
			_itemData.setPrice(this.value);
		} 
	}
}
