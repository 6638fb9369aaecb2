/*
 * Turns a category collection document into a list of WeeklyAdCategoryData. A collection start
 * creates the list. Each data element after it builds an entry with a decoded name from the name
 * attribute and a numeric id from the value attribute, and the entry is appended when that data
 * element ends. Text inside a ShoppingZoneError element becomes the error message. The single
 * shared instance is cleared by startDocument, and results are read through the getters after
 * parsing.
 */
package com.elvivik.handler;

import com.elvivik.data.WeeklyAdCategoryData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeeklyAdCategoryHandler extends DefaultHandler {
	private static WeeklyAdCategoryHandler _handler = null;
	private boolean _isError;
	private WeeklyAdCategoryData _weeklyAdCategoriesData = null;
	private ArrayList<WeeklyAdCategoryData> _weeklyAdCategoriesList = null;
	private String _errorMessage;
	private long _parentNodeId;

	private WeeklyAdCategoryHandler() {
	}

	public static WeeklyAdCategoryHandler getInstance() {
		if (_handler == null) {
			_handler = new WeeklyAdCategoryHandler();
		}
		return _handler;
	}

	public ArrayList<WeeklyAdCategoryData> getParsedData() {
		return _weeklyAdCategoriesList;
	}

	public long getParentNodeId() {
		return _parentNodeId;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	@Override
	public void startDocument() throws SAXException {
		_errorMessage = null;
		_weeklyAdCategoriesList = null;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("collection")) {
			// Every collection start replaces the list, so if a document has several collections
			// only the entries after the last one are returned.
			_weeklyAdCategoriesList = new ArrayList<WeeklyAdCategoryData>();
		} else if (localName.equalsIgnoreCase("data")) {
			// A data element before any collection is ignored; a document with no collection
			// leaves getParsedData null.
			if (_weeklyAdCategoriesList != null) {
				String attrValue = attributes.getValue("value");
				String attrName = attributes.getValue("name");
				attrName = TargetUtils.decodeString(attrName);
				_weeklyAdCategoriesData = new WeeklyAdCategoryData();
				_weeklyAdCategoriesData.setWeeklyAdCategoryName(attrName);
				// value must be a decimal long, for example "1234" gives node id 1234; a missing
				// or non-numeric value throws NumberFormatException out of the parse.
				long id = Long.parseLong(attrValue);
				_weeklyAdCategoriesData.setWeeklyAdNodeId(id);
			}
		} else if (localName.equalsIgnoreCase("ShoppingZoneError")) {
			_isError = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("data")) {
			if (_weeklyAdCategoriesList != null) {
				// Appends the entry built at the matching data start, so nothing reaches the list
				// until its end tag.
				_weeklyAdCategoriesList.add(_weeklyAdCategoriesData);
			}
		} else if (localName.equalsIgnoreCase("ShoppingZoneError")) {
			_isError = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Each characters call inside ShoppingZoneError replaces the message rather than appending
		// to it.
		if (_isError) {
			_errorMessage = new String(ch, start, length);
		}
	}
}
