/*
 * Collects weekly ad item listings from attribute-only XML. The vo attribute of a collection
 * element switches capture mode: "item" turns it on, "listinglink" turns it off, and any other
 * value leaves it unchanged. While capture is on, each data element's attributes are copied into a
 * WeeklyAdItemsData, which is appended when that data element ends. startDocument gives the shared
 * instance a fresh empty list, so getParsedData is non-null after any parse, and element text is
 * never used.
 */
package com.elvivik.handler;

import com.elvivik.data.WeeklyAdItemsData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeeklyAdItemsHandler extends DefaultHandler {
	private static WeeklyAdItemsHandler _handler = null;

	private WeeklyAdItemsData _weeklyAdItemData = null;
	private ArrayList<WeeklyAdItemsData> _weeklyAdItemsList = null;
	/**
	 * Capture mode; closing a collection does not clear it, only the next collection's vo changes
	 * it.
	 */
	private boolean _isData;

	private WeeklyAdItemsHandler() {
	}

	public static WeeklyAdItemsHandler getInstance() {
		if (_handler == null) {
			_handler = new WeeklyAdItemsHandler();
		}
		return _handler;
	}

	public ArrayList<WeeklyAdItemsData> getParsedData() {
		return _weeklyAdItemsList;
	}

	@Override
	public void startDocument() throws SAXException {
		_weeklyAdItemsList = new ArrayList<WeeklyAdItemsData>();
		// Each document starts outside any item collection.
		_isData = false;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (localName.equalsIgnoreCase("collection")) {
			String attrValue = attributes.getValue("vo");
			// Every collection must carry vo, since its value is compared directly. Example: a
			// collection with vo "item" followed by a nested one with vo "listinglink" stops
			// capture for all later data, even after the inner one closes.
			if (attrValue.equals("item")) {
				_isData = true;
			}
			if (attrValue.equals("listinglink")) {
				_isData = false;
			}
		} else if (localName.equalsIgnoreCase("data")) {
			if (_isData) {
				_weeklyAdItemData = new WeeklyAdItemsData();
				// Only the name is decoded through TargetUtils; the other attributes are stored as
				// given, and absent ones as null. The value attribute supplies the listing id.
				String attrValue = attributes.getValue("name");
				attrValue = TargetUtils.decodeString(attrValue);
				String imageUrl = attributes.getValue("imageurl");
				String salesprice = attributes.getValue("saleprice");
				String finalprice = attributes.getValue("finalprice");
				String lowprice = attributes.getValue("lowprice");
				String listingID = attributes.getValue("value");
				String highprice = attributes.getValue("highprice");
				String pricequalifier = attributes.getValue("pricequalifier");
				String attrValueTCIN = attributes.getValue("availableonlineproductcode");
				_weeklyAdItemData.setProductTCINid(attrValueTCIN);
				_weeklyAdItemData.setName(attrValue);
				_weeklyAdItemData.setProductImageURL(imageUrl);
				_weeklyAdItemData.setfinalPrice(finalprice);
				_weeklyAdItemData.setListingId(listingID);
				_weeklyAdItemData.setlowPrice(lowprice);
				_weeklyAdItemData.sethighPrice(highprice);
				_weeklyAdItemData.setSalesPrice(salesprice);
				_weeklyAdItemData.setpricequalifier(pricequalifier);
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Checks the mode at the end tag, so the item built at the start is added only if capture
		// is still on when the data element closes.
		if (_isData && localName.equalsIgnoreCase("data")) {
			_weeklyAdItemsList.add(_weeklyAdItemData);
		} else if (localName.equalsIgnoreCase("ASIN")) {
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
	}
}
