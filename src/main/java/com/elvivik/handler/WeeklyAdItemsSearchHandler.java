/*
 * Parses a search response whose values are element text into a category list and an item list.
 * The Categories and Items start tags create the lists, and the Category and Item start tags
 * create the current objects, which are appended at their end tags. Each child element sets a flag
 * between its start and end tags, and characters uses that flag to route text to the matching
 * setter on the current object. The Count attribute on Items sets the reported item total.
 * startDocument clears the lists, the current objects and the count, so the shared instance can be
 * reused for each parse.
 */
package com.elvivik.handler;

import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.data.WeeklyAdItemsData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeeklyAdItemsSearchHandler extends DefaultHandler {
	private static WeeklyAdItemsSearchHandler _handler = null;

	private WeeklyAdCategoryData _categoryData = null;
	private WeeklyAdItemsData _itemData = null;
	private ArrayList<WeeklyAdCategoryData> _categoriesList = null;
	private ArrayList<WeeklyAdItemsData> _itemsList = null;
	/**
	 * Taken from the Items Count attribute, not from how many Item elements were added; it stays 0
	 * until an Items element is seen.
	 */
	private int _totalItemsCount;

	/**
	 * Each flag is true only between the start and end tags of one child element and tells
	 * characters which field the text belongs to.
	 */
	private boolean _isCategoryName;
	private boolean _isCategoryId;
	private boolean _isItemTitle;
	private boolean _isListingId;
	private boolean _isFinalPrice;
	private boolean _isHighPrice;
	private boolean _isLowPrice;
	private boolean _isListingDeal;
	private boolean _isImageLocation;
	private boolean _ispriceQualifier;

	private WeeklyAdItemsSearchHandler() {
	}

	public static WeeklyAdItemsSearchHandler getInstance() {
		if (_handler == null) {
			_handler = new WeeklyAdItemsSearchHandler();
		}
		return _handler;
	}

	public ArrayList<WeeklyAdCategoryData> getCategories() {
		return _categoriesList;
	}

	/**
	 * Null when the document had no Items element.
	 */
	public ArrayList<WeeklyAdItemsData> getItems() {
		return _itemsList;
	}

	/**
	 * Counts the categories actually parsed, and gives 0 rather than failing when no Categories
	 * element appeared.
	 */
	public int getCategoriesCount() {
		return _categoriesList == null ? 0 : _categoriesList.size();
	}

	public int getItemsCount() {
		return _totalItemsCount;
	}

	@Override
	public void startDocument() throws SAXException {
		_categoryData = null;
		_categoriesList = null;
		_itemsList = null;
		_itemData = null;
		_totalItemsCount = 0;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("Categories")) {
			_categoriesList = new ArrayList<WeeklyAdCategoryData>();
		} else if (localName.equalsIgnoreCase("Category")) {
			_categoryData = new WeeklyAdCategoryData();
		} else if (localName.equalsIgnoreCase("CategoryPreferredDescription")) {
			_isCategoryName = true;
		} else if (localName.equalsIgnoreCase("CategoryTreeID")) {
			_isCategoryId = true;
		} else if (localName.equalsIgnoreCase("Items")) {
			_itemsList = new ArrayList<WeeklyAdItemsData>();
			// Count must be present and an int. For example, Count "25" reports 25 even if only 10
			// Item elements follow; a missing or non-numeric Count throws NumberFormatException.
			_totalItemsCount = Integer.parseInt(attributes.getValue("Count"));
		} else if (localName.equalsIgnoreCase("Item")) {
			_itemData = new WeeklyAdItemsData();
		} else if (localName.equalsIgnoreCase("Title")) {
			_isItemTitle = true;
		} else if (localName.equalsIgnoreCase("ListingID")) {
			_isListingId = true;
		} else if (localName.equalsIgnoreCase("FinalPrice")) {
			_isFinalPrice = true;
		} else if (localName.equalsIgnoreCase("HighPrice")) {
			_isHighPrice = true;
		} else if (localName.equalsIgnoreCase("LowPrice")) {
			_isLowPrice = true;
		} else if (localName.equalsIgnoreCase("ListingDeal")) {
			_isListingDeal = true;
		} else if (localName.equalsIgnoreCase("ListingImageLocation")) {
			_isImageLocation = true;
		} else if (localName.equalsIgnoreCase("PriceQualifier")) {
			_ispriceQualifier = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("Category")) {
			// A Category must sit inside Categories, because the list exists only after that start
			// tag.
			_categoriesList.add(_categoryData);
		} else if (localName.equalsIgnoreCase("CategoryPreferredDescription")) {
			_isCategoryName = false;
		} else if (localName.equalsIgnoreCase("CategoryTreeID")) {
			_isCategoryId = false;
		} else if (localName.equalsIgnoreCase("Item")) {
			// Likewise, an Item must sit inside Items for _itemsList to exist.
			_itemsList.add(_itemData);
		} else if (localName.equalsIgnoreCase("Title")) {
			_isItemTitle = false;
		} else if (localName.equalsIgnoreCase("ListingID")) {
			_isListingId = false;
		} else if (localName.equalsIgnoreCase("FinalPrice")) {
			_isFinalPrice = false;
		} else if (localName.equalsIgnoreCase("HighPrice")) {
			_isHighPrice = false;
		} else if (localName.equalsIgnoreCase("LowPrice")) {
			_isLowPrice = false;
		} else if (localName.equalsIgnoreCase("ListingDeal")) {
			_isListingDeal = false;
		} else if (localName.equalsIgnoreCase("ListingImageLocation")) {
			_isImageLocation = false;
		} else if (localName.equalsIgnoreCase("PriceQualifier")) {
			_ispriceQualifier = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length);

		// Flags are tested in a fixed order, so only one setter runs per call even if several
		// flags are set.
		if (_isCategoryName) {
			_categoryData.setWeeklyAdCategoryName(value);
		} else if (_isCategoryId) {
			// The text must parse as a long, for example "42" gives node id 42; surrounding
			// whitespace or any other text throws NumberFormatException.
			_categoryData.setWeeklyAdNodeId(Long.parseLong(value));
		} else if (_isItemTitle) {
			_itemData.setName(value);
		} else if (_isListingId) {
			_itemData.setListingId(value);
		} else if (_isFinalPrice) {
			_itemData.setfinalPrice(value);
		} else if (_isHighPrice) {
			_itemData.sethighPrice(value);
		} else if (_isLowPrice) {
			_itemData.setlowPrice(value);
		} else if (_isListingDeal) {
			// ListingDeal text is stored as the item's sale price.
			_itemData.setSalesPrice(value);
		} else if (_isImageLocation) {
			_itemData.setProductImageURL(value);
		} else if (_ispriceQualifier) {
			_itemData.setpricequalifier(value);
		}
	}
}
