/*
 * A SAX handler that turns a store-search XML response into a list of FindStoreData, one per
 * FiatsInfo element, each carrying a list of StoreConceptsData built from its StoreConceptsMap
 * children. startElement raises a flag for the element being read, characters writes or buffers
 * its text, and endElement commits buffered text and lowers the flag, so these flags are the state
 * the three callbacks share. A concept map whose ConceptType text is "store" is not kept as a
 * concept; its hours and phone go onto the store record instead. The text of a Message element is
 * kept as the error message, and Error elements are skipped.
 */
package com.elvivik.handler;

import com.elvivik.data.FindStoreData;
import com.elvivik.data.StoreConceptsData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FIATsListingHandler extends DefaultHandler {
	private static FIATsListingHandler _handler = null;
	final String THIS_CLASS = "FIATsListingHandler";
	/**
	 * Each flag is true between the start and end of the element it names, and characters routes
	 * text by the first true flag in its chain.
	 */
	private boolean _isDistance, _isStoreName, _isStoreId, _isLongitude, _isLatitude, _isAvailability, _isAddress, _isCity, _isState, _isZipcode;
	private boolean _isStoreConceptsMap, _isConceptType, _isConceptHour, _isConceptPhone, _isStoreTimingInfo;
	private boolean _isErrorMessage, _isFiatsInfo;
	/**
	 * _storeName, _availability, _conceptTime and _conceptName gather text chunks until their
	 * element ends, when endElement copies them out and sets them back to null; _errorMessage
	 * holds the Message text.
	 */
	private String _errorMessage, _storeName, _availability, _conceptTime, _conceptName;
	/**
	 * The store and concept records being filled; both are replaced at each FiatsInfo or
	 * StoreConceptsMap start, so nested elements write into the newest ones.
	 */
	private FindStoreData _fiatsListingData = null;
	private ArrayList<FindStoreData> _fiatsList = null;
	private StoreConceptsData _conceptData = null;
	private ArrayList<StoreConceptsData> _conceptDataList = null;

	private FIATsListingHandler() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every parse
	 * shares its fields.
	 */
	public static FIATsListingHandler getInstance() {
		if (_handler == null) {
			_handler = new FIATsListingHandler();
		}
		return _handler;
	}

	/**
	 * Returns the list itself, or null if the last document had no FiatsInfo element;
	 * startDocument swaps in null rather than clearing, so a list returned earlier keeps its
	 * contents.
	 */
	public ArrayList<FindStoreData> getParsedData() {
		return _fiatsList;
	}
	
	/**
	 * Null unless the last parsed document had a Message element, because startDocument resets it.
	 */
	public String getErrorMessage() {
		return _errorMessage ;
	}

	/**
	 * Clears the data and error message of the previous parse; the flags and text buffers keep
	 * their values.
	 */
	public void startDocument() throws SAXException {
		// start document event
		_fiatsListingData = null;
		_fiatsList = null;
		_conceptData = null;
		_conceptDataList = null;
		_errorMessage = null;
	}

	public void endDocument() throws SAXException {
		// end document event
	}

	/**
	 * Element names are compared without regard to case; store fields count only inside a
	 * FiatsInfo and concept fields only inside a StoreConceptsMap, so a same-named element
	 * elsewhere sets no flag.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		// if start of FiatsInfo XML element, then initialize local FIATsListingData data object
		if(!localName.equalsIgnoreCase("Error"))
		{
			if (localName.equalsIgnoreCase("Message")) {
				_isErrorMessage = true;
			}
			else if(localName.equalsIgnoreCase("FiatsInfo")){
				_isFiatsInfo=true;
				// The result list is made once per document and gathers every store, while the
				// concept list and store record are new for each FiatsInfo.
				if (_fiatsList == null) {
					_fiatsList = new ArrayList<FindStoreData>();
				}
				_conceptDataList = new ArrayList<StoreConceptsData>();
				_fiatsListingData = new FindStoreData();
			} else if (localName.equalsIgnoreCase("DistanceInMiles") && _isFiatsInfo) {
				_isDistance = true;
			} else if (localName.equalsIgnoreCase("StoreName") && _isFiatsInfo) {
				_isStoreName = true;
			} else if (localName.equalsIgnoreCase("StoreId") && _isFiatsInfo) {
				_isStoreId = true;
			} else if (localName.equalsIgnoreCase("Longitude") && _isFiatsInfo) {
				_isLongitude = true;
			} else if (localName.equalsIgnoreCase("Lattitude") && _isFiatsInfo) {
				_isLatitude = true;
			} else if (localName.equalsIgnoreCase("ItemAvailabilityStatus") && _isFiatsInfo) {
				_isAvailability = true;
			} else if (localName.equalsIgnoreCase("Address1") && _isFiatsInfo) {
				_isAddress = true;
			} else if (localName.equalsIgnoreCase("City") && _isFiatsInfo) {
				_isCity = true;
			} else if (localName.equalsIgnoreCase("State") && _isFiatsInfo) {
				_isState = true;
			} else if (localName.equalsIgnoreCase("Zipcode") && _isFiatsInfo) {
				_isZipcode = true;
			} else if (localName.equalsIgnoreCase("StoreConceptsMap") && _isFiatsInfo) {
				_isStoreConceptsMap = true;
				if (_conceptDataList == null) {
					_conceptDataList = new ArrayList<StoreConceptsData>();
				}
				// Each map gets a fresh record, even the "store" one, which endElement later
				// leaves out of the list.
				_conceptData = new StoreConceptsData();
			} else if (localName.equalsIgnoreCase("ConceptType") && _isStoreConceptsMap) {
				_isConceptType = true;
			} else if (localName.equalsIgnoreCase("ConceptHour") && _isStoreConceptsMap) {
				_isConceptHour = true;
			} else if (localName.equalsIgnoreCase("ConceptPhone") && _isStoreConceptsMap) {
				_isConceptPhone = true;
			}
		}
	}

	/**
	 * Each branch tests the same enclosing flag as in startElement, so an element's start and end
	 * are handled alike.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		
		if(!localName.equalsIgnoreCase("Error"))
		{
			if (localName.equalsIgnoreCase("Message")) {
				_isErrorMessage = false;
			}

			// if end of FiatsInfo XML element, then add the store data object to the list
			else if(localName.equalsIgnoreCase("FiatsInfo")){
				_isFiatsInfo=false;
				// The store takes the concept list built since its FiatsInfo started, then joins
				// the result list.
				_fiatsListingData.setConceptsList(_conceptDataList);
				_fiatsList.add(_fiatsListingData);
			} else if (localName.equalsIgnoreCase("DistanceInMiles") && _isFiatsInfo) {
				_isDistance = false;
			} else if (localName.equalsIgnoreCase("StoreName") && _isFiatsInfo) {
				// Emptying the buffer keeps the next store's name from being appended to this one.
				_fiatsListingData.setStoreName(_storeName);
				_storeName = null;
				_isStoreName = false;
			} else if (localName.equalsIgnoreCase("StoreId") && _isFiatsInfo) {
				_isStoreId = false;
			} else if (localName.equalsIgnoreCase("Longitude") && _isFiatsInfo) {
				_isLongitude = false;
			} else if (localName.equalsIgnoreCase("Lattitude") && _isFiatsInfo) {
				_isLatitude = false;
			} else if (localName.equalsIgnoreCase("ItemAvailabilityStatus") && _isFiatsInfo) {
				_fiatsListingData.setAvailabilityStatus(_availability);
				_availability = null;
				_isAvailability = false;
			} else if (localName.equalsIgnoreCase("Address1") && _isFiatsInfo) {
				_isAddress = false;
			} else if (localName.equalsIgnoreCase("City") && _isFiatsInfo) {
				_isCity = false;
			} else if (localName.equalsIgnoreCase("State") && _isFiatsInfo) {
				_isState = false;
			} else if (localName.equalsIgnoreCase("Zipcode") && _isFiatsInfo) {
				_isZipcode = false;
			} else if (localName.equalsIgnoreCase("StoreConceptsMap") && _isFiatsInfo) {
				_isStoreConceptsMap = false;
				// A map marked as store timing by its ConceptType text has already put its hours
				// and phone on the store, so it is dropped and the mark cleared for the next map.
				if (_isStoreTimingInfo) {
					_isStoreTimingInfo = false;
				} else {
					_conceptDataList.add(_conceptData);
				}
			} else if (localName.equalsIgnoreCase("ConceptType") && _isStoreConceptsMap) {
				_isConceptType = false;
				// For the store map the type text was never buffered, so no name is set.
				if (!_isStoreTimingInfo) {
					_conceptData.setConceptName(_conceptName);
					_conceptName = null;
				}
			} else if (localName.equalsIgnoreCase("ConceptHour") && _isStoreConceptsMap) {
				_isConceptHour = false;
				// Splits text shaped like "M-Fr:8am to 9pm;Sa:9am to 9pm;Su:10am to 6pm." into six
				// times: weekday runs from after "M-Fr:" to the first semicolon, Saturday from
				// after "Sa:" to the second, and Sunday from after "Su:" to the third or, when
				// there is none, to the last period.
				String value = _conceptTime;
				String weekdayTime;
				String satTime;
				String sunTime;
				String alternateHours = null;
				String weekdayStartTime = null;
				String weekdayEndTime = null;
				String satStartTime = null;
				String satEndTime = null;
				String sunStartTime = null;
				String sunEndTime = null;
				int weekdayTimeIndex;
				int weekdayTimeEndIndex;
				int satTimeIndex;
				int satTimeEndIndex;
				int sunTimeIndex;
				int sunTimeEndIndex;
				try {
					weekdayTimeIndex = value.indexOf("M-Fr:");
					weekdayTimeEndIndex = value.indexOf(";");
					weekdayTime = value.substring(weekdayTimeIndex + 5, weekdayTimeEndIndex);
					satTimeIndex = value.indexOf("Sa:");
					satTimeEndIndex = value.indexOf(";", weekdayTimeEndIndex + 1);
					satTime = value.substring(satTimeIndex + 3, satTimeEndIndex);
					sunTimeIndex = value.indexOf("Su:");
					sunTimeEndIndex = value.indexOf(";", satTimeEndIndex + 1);
					// With a third semicolon, the text after the last colon of the whole value
					// becomes the alternate hours, e.g. "...Su:10am to 6pm;Alt:Holidays vary"
					// gives Sunday "10am to 6pm" and alternate hours "Holidays vary"; without one,
					// alternate hours stay null.
					if (sunTimeEndIndex == -1) {
						sunTimeEndIndex = value.lastIndexOf(".");
					} else {
						int alternatehoursIndex = value.lastIndexOf(":");
						alternateHours = value.substring(alternatehoursIndex + 1);
					}
					sunTime = value.substring(sunTimeIndex + 3, sunTimeEndIndex);

					// Each day splits at its first "to" with no trimming, so "8am to 9pm" yields
					// "8am " and " 9pm"; a half that reads null once trimmed becomes empty.
					int weekdayStartTimeIndex = weekdayTime.indexOf("to");
					weekdayStartTime = weekdayTime.substring(0, weekdayStartTimeIndex);
					weekdayEndTime = weekdayTime.substring(weekdayStartTimeIndex + 2);
					if ((weekdayStartTime == null) || weekdayStartTime.trim().equalsIgnoreCase("null")) {
						weekdayStartTime = "";
					}
					if ((weekdayEndTime == null) || weekdayEndTime.trim().equalsIgnoreCase("null")) {
						weekdayEndTime = "";
					}
					int satStartTimeIndex = satTime.indexOf("to");
					satStartTime = satTime.substring(0, satStartTimeIndex);
					satEndTime = satTime.substring(satStartTimeIndex + 2);
					if ((satStartTime == null) || satStartTime.trim().equalsIgnoreCase("null")) {
						satStartTime = "";
					}
					if ((satEndTime == null) || satEndTime.trim().equalsIgnoreCase("null")) {
						satEndTime = "";
					}
					int sunStartTimeIndex = sunTime.indexOf("to");
					sunStartTime = sunTime.substring(0, sunStartTimeIndex);
					sunEndTime = sunTime.substring(sunStartTimeIndex + 2);
					if ((sunStartTime == null) || sunStartTime.trim().equalsIgnoreCase("null")) {
						sunStartTime = "";
					}
					if ((sunEndTime == null) || sunEndTime.trim().equalsIgnoreCase("null")) {
						sunEndTime = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Store-timing hours, with alternate hours, go on the store record; any other
				// concept gets the six times only.
				if (_isStoreTimingInfo) {
					_fiatsListingData.setWeekdayOpenTime(weekdayStartTime);
					_fiatsListingData.setWeekdayCloseTime(weekdayEndTime);
					_fiatsListingData.setSaturdayOpenTime(satStartTime);
					_fiatsListingData.setSaturdayCloseTime(satEndTime);
					_fiatsListingData.setSundayOpenTime(sunStartTime);
					_fiatsListingData.setSundayCloseTime(sunEndTime);
					_fiatsListingData.setAlternateHours(alternateHours);
				} else {
					_conceptData.setWeekdayOpenTime(weekdayStartTime);
					_conceptData.setWeekdayCloseTime(weekdayEndTime);
					_conceptData.setSaturdayOpenTime(satStartTime);
					_conceptData.setSaturdayCloseTime(satEndTime);
					_conceptData.setSundayOpenTime(sunStartTime);
					_conceptData.setSundayCloseTime(sunEndTime);
				}
				// Cleared so the next ConceptHour starts from an empty buffer.
				_conceptTime = null;
			} else if (localName.equalsIgnoreCase("ConceptPhone") && _isStoreConceptsMap) {
				_isConceptPhone = false;
			}
		}
	}

	/**
	 * Flags are tested in order and the first true one takes the chunk; fields set directly keep
	 * only the latest chunk of a split text node, while store name, availability, concept name and
	 * hours are joined across chunks.
	 */
	public void characters(char ch[], int start, int length) {
		String value = new String(ch, start, length);
		if(_isErrorMessage)
		{
			_errorMessage=value;
		}
		else if (_isDistance) {
			_fiatsListingData.setDistanceInMiles(value);
		} else if (_isStoreName) {
			_storeName = ((_storeName == null) ? value : _storeName + value);
		} else if (_isStoreId) {
			_fiatsListingData.setStoreNumber(value);
		} else if (_isLongitude) {
			_fiatsListingData.setLongitude(value);
		} else if (_isLatitude) {
			_fiatsListingData.setLatitude(value);
		} else if (_isAvailability) {
			_availability = (_availability == null) ? value : _availability + value;
		} else if (_isAddress) {
			_fiatsListingData.setStreetName(value);
		} else if (_isCity) {
			_fiatsListingData.setCityName(value);
		} else if (_isState) {
			_fiatsListingData.setStateName(value);
		} else if (_isZipcode) {
			_fiatsListingData.setZipcode(value);
		} else if (_isConceptType) {
			// The "store" check looks at a single chunk; a match marks the current map as store
			// timing instead of buffering a name.
			if ((value != null) && value.equalsIgnoreCase("store")) {
				_isStoreTimingInfo = true;
			} else {
				_conceptName = (_conceptName == null) ? value : _conceptName + value;
			}
		} else if (_isConceptHour) {
			_conceptTime = (_conceptTime == null) ? value : _conceptTime + value;
		} else if (_isConceptPhone) {
			// The phone goes to the store record for the store map, otherwise to the current
			// concept.
			if (_isStoreTimingInfo) {
				_fiatsListingData.setPhoneNumber(value);
			} else {
				_conceptData.setPhoneNumber(value);
			}
		}
	}

}
