/*
 * A SAX handler that fills one FIATsStoreData from a store-detail XML document: phone, open and
 * close times for weekdays, Saturday and Sunday, alternate hours, and a concept marker when a
 * concept Name reads "SuperTarget". startElement raises a flag for the element in progress,
 * characters appends its text to the matching field, and endElement lowers the flag. One shared
 * instance serves every parse and startDocument resets nothing, so getParsedData returns the
 * object made at the latest Store start.
 */
package com.elvivik.handler;

import com.elvivik.data.FIATsStoreData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FIATsStoreInfoHandler extends DefaultHandler {

	private static FIATsStoreInfoHandler _handler = null;
	final String THIS_CLASS = "FIATsStoreInfoHandler";
	/**
	 * Flags for the element in progress; _isConcept blocks PhoneNumber and Hours so such elements
	 * inside a Concept don't feed the store fields.
	 */
	private boolean _isHours, _isPhoneNumber;
	private boolean _isWeekdayOpen, _isWeekdayClose, _isSatOpen, _isSatClose;
	private boolean _isSunOpen, _isSunClose, _isConcept, _isConceptName, _isAlternateHours;
	private String _alternateHoursValue;

	private FIATsStoreData _fiatsStoreData = null;

	private FIATsStoreInfoHandler() {

	}

	public static FIATsStoreInfoHandler getInstance() {
		if (_handler == null) {
			_handler = new FIATsStoreInfoHandler();
		}
		return _handler;
	}

	/**
	 * Null until some document parsed by this instance has contained a Store element.
	 */
	public FIATsStoreData getParsedData() {
		return _fiatsStoreData;
	}

	public void startDocument() throws SAXException {
		// start document event
	}

	public void endDocument() throws SAXException {
		// end document event
	}

	/**
	 * A Store element starts a fresh record and day elements count only inside a top-level Hours,
	 * while Name and AlternateHours raise their flags wherever they appear.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// if start of Store XML element, then initialize local FIATsStoreData data object
		if (localName.equalsIgnoreCase("Store")) {
			_fiatsStoreData = new FIATsStoreData();
		} else if (localName.equalsIgnoreCase("PhoneNumber") && !_isConcept) {
			_isPhoneNumber = true;
		} else if (localName.equalsIgnoreCase("Hours") && !_isConcept) {
			_isHours = true;
		} else if (localName.equalsIgnoreCase("WeekdayOpen") && _isHours) {
			_isWeekdayOpen = true;
		} else if (localName.equalsIgnoreCase("WeekdayClose") && _isHours) {
			_isWeekdayClose = true;
		} else if (localName.equalsIgnoreCase("SaturdayOpen") && _isHours) {
			_isSatOpen = true;
		} else if (localName.equalsIgnoreCase("SaturdayClose") && _isHours) {
			_isSatClose = true;
		} else if (localName.equalsIgnoreCase("SundayOpen") && _isHours) {
			_isSunOpen = true;
		} else if (localName.equalsIgnoreCase("SundayClose") && _isHours) {
			_isSunClose = true;
		} else if (localName.equalsIgnoreCase("Concept")) {
			_isConcept = true;
		} else if (localName.equalsIgnoreCase("Name")) {
			_isConceptName = true;
		} else if (localName.equalsIgnoreCase("AlternateHours")) {
			_isAlternateHours = true;
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("PhoneNumber")) {
			_isPhoneNumber = false;
		} else if (localName.equalsIgnoreCase("Hours") && !_isConcept) {
			_isHours = false;
		} else if (localName.equalsIgnoreCase("WeekdayOpen") && _isHours) {
			_isWeekdayOpen = false;
		} else if (localName.equalsIgnoreCase("WeekdayClose") && _isHours) {
			_isWeekdayClose = false;
		} else if (localName.equalsIgnoreCase("SaturdayOpen") && _isHours) {
			_isSatOpen = false;
		} else if (localName.equalsIgnoreCase("SaturdayClose") && _isHours) {
			_isSatClose = false;
		} else if (localName.equalsIgnoreCase("SundayOpen") && _isHours) {
			_isSunOpen = false;
		} else if (localName.equalsIgnoreCase("SundayClose") && _isHours) {
			_isSunClose = false;
		} else if (localName.equalsIgnoreCase("Concept")) {
			_isConcept = false;
		} else if (localName.equalsIgnoreCase("Name")) {
			_isConceptName = false;
		} else if (localName.equalsIgnoreCase("AlternateHours")) {
			// Alternate hours are gathered across chunks and committed here; clearing the buffer
			// keeps the next element's text separate.
			_fiatsStoreData.setAlternateHours(_alternateHoursValue);
			_alternateHoursValue = null;
			_isAlternateHours = false;
		}
	}

	public void characters(char ch[], int start, int length) {
		String value = new String(ch, start, length);
		// SAX may split one text node into several chunks; each field joins them to what it holds.
		if (_isPhoneNumber) {
			_fiatsStoreData.setStorePhone(join(_fiatsStoreData.getStorePhone(), value));
		} else if (_isWeekdayOpen) {
			_fiatsStoreData.setStoreWeekDayStartTime(join(_fiatsStoreData.getStoreWeekDayStartTime(), value));
		} else if (_isWeekdayClose) {
			_fiatsStoreData.setStoreWeekDayEndTime(join(_fiatsStoreData.getStoreWeekDayEndTime(), value));
		} else if (_isSatOpen) {
			_fiatsStoreData.setStoreSatStartTime(join(_fiatsStoreData.getStoreSatStartTime(), value));
		} else if (_isSatClose) {
			_fiatsStoreData.setStoreSatEndTime(join(_fiatsStoreData.getStoreSatEndTime(), value));
		} else if (_isSunOpen) {
			_fiatsStoreData.setStoreSunStartTime(join(_fiatsStoreData.getStoreSunStartTime(), value));
		} else if (_isSunClose) {
			_fiatsStoreData.setStoreSunEndTime(join(_fiatsStoreData.getStoreSunEndTime(), value));
		} else if (_isConceptName) {
			// Only a chunk equal to "SuperTarget" in any case sets the concept, stored with this
			// fixed spelling; other names leave it unchanged.
			if ((value != null) && value.equalsIgnoreCase("SuperTarget")) {
				_fiatsStoreData.setStoreConcept("SuperTarget");
			}
		} else if (_isAlternateHours) {
			_alternateHoursValue = (_alternateHoursValue == null) ? value : _alternateHoursValue + value;
		}
	}

	/**
	 * Appends a chunk to a field's current text, taking the chunk alone when nothing is held: null
	 * and "8:0" give "8:0", then "8:0" and "0 AM" give "8:00 AM".
	 */
	private static String join(String held, String value) {
		return (held == null) ? value : held + value;
	}
}
