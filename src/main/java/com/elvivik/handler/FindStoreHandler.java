/*
 * Builds a list of FindStoreData from a store-finder XML feed, with one entry per Store element
 * inside an array-list element, each holding its Concept entries as StoreConceptsData. One shared
 * instance from getInstance receives the SAX callbacks. startElement raises a boolean flag for the
 * element just opened, characters routes text to the field whose flag is up, and endElement lowers
 * the flag and commits the gathered values. Concept children are checked before Store children
 * because both use Name, PhoneNumber and the same open and close hour tags. getParsedData reads
 * the result of the last parse, and startDocument clears it before each new document.
 */
package com.elvivik.handler;

import com.elvivik.data.FindStoreData;
import com.elvivik.data.StoreConceptsData;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class inherits from DefaultHandler and parses the Feed according to XML
 * grammar rules for Find Store module. The feed holds the list of stores
 * found for a given zipcode.
 * 
 */
public class FindStoreHandler extends DefaultHandler {

	/**
	 * Created lazily and shared, so every parse through getInstance reuses these same fields and a
	 * result belongs to the handler only until the next document starts.
	 */
	private static FindStoreHandler _handler = null;
	
	/*
	 * This holds the list of stores of type FindStoreData
	 */
	private ArrayList<FindStoreData> _storesList = null;
	/**
	 * Store being built between a Store start and end tag; setters in characters and endElement
	 * write into it, and the Store end appends it to _storesList.
	 */
	private FindStoreData _storeData = null;
	/**
	 * Concept being built between Concept tags; its end tag adds it to _storesConceptsList.
	 */
	private StoreConceptsData _storeConceptsData = null;
	/**
	 * Concepts of the current store, replaced by a new empty list at each Store start and handed
	 * to _storeData at the Store end.
	 */
	private ArrayList<StoreConceptsData> _storesConceptsList = null;
	/**
	 * True between the array-list start and end tags, and all other elements and text are ignored
	 * while it is false; it is only set together with creating _storesList, so the list exists
	 * whenever this is true.
	 */
	private boolean _isListData = false;
	/**
	 * Each flag from here down marks one element as open; characters tests them in a fixed order
	 * and the first true one decides where the text goes.
	 */
	private boolean _isStore = false;
	private boolean _isStoreName = false;
	private boolean _isStreet = false;
	private boolean _isCity = false;
	private boolean _isState = false;
	private boolean _isZip = false;
	private boolean _isPhoneNum = false;
	private boolean _isWeekdayOpen = false;
	private boolean _isWeekdayClose = false;
	private boolean _isSatOpen = false;
	private boolean _isSatClose = false;
	private boolean _isSunOpen = false;
	private boolean _isSunClose = false;
	private boolean _isLatitude = false;
	private boolean _isLongitude = false;
	private boolean _isDistance = false;
	private boolean _isAlternateHours = false;
	/**
	 * While true, Name, PhoneNumber and the hour tags go to the concept fields instead of the
	 * store fields, until the Concept end tag.
	 */
	private boolean _isConcept = false;
	private boolean _isConceptName = false;
	private boolean _isConceptWeekdayOpen = false;
	private boolean _isConceptWeekdayClose = false;
	private boolean _isConceptSatOpen = false;
	private boolean _isConceptSatClose = false;
	private boolean _isConceptSunOpen = false;
	private boolean _isConceptSunClose = false;
	private boolean _isConceptsPhoneNumber = false;
	/**
	 * Store name, city, concept name and distance gather their chunks here, are written out only
	 * at the matching end tag, and are then cleared.
	 */
	private String _storeName;
	private String _cityName;
	private String _conceptName;
	private String _distance;
	/**
	 * Text of the element open now, joined from every chunk that SAX delivered for it.
	 */
	private String _text;
	
	
	/**
	 * Private, so an instance comes only from getInstance.
	 */
	private FindStoreHandler() {
		super();
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FindStoreHandler getInstance(){
		if(_handler == null){
			_handler = new FindStoreHandler();
		}
		return _handler;
	}
	
	/**
	 * Returns the list filled by the latest parse, the same object the handler built, or null if
	 * the document had no array-list element.
	 */
	public ArrayList<FindStoreData> getParsedData(){
		return _storesList;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Reset so that a document without an array-list element yields null rather than the
		// previous result, and the element flags so that a parse that stopped midway leaves none set.
		_storesList = null;
		_isListData = _isStore = _isStoreName = _isStreet = _isCity = _isState = _isZip = _isPhoneNum = false;
		_isWeekdayOpen = _isWeekdayClose = _isSatOpen = _isSatClose = _isSunOpen = _isSunClose = false;
		_isLatitude = _isLongitude = _isDistance = _isAlternateHours = _isConcept = _isConceptName = false;
		_isConceptWeekdayOpen = _isConceptWeekdayClose = _isConceptSatOpen = _isConceptSatClose = false;
		_isConceptSunOpen = _isConceptSunClose = _isConceptsPhoneNumber = false;
		_storeName = _cityName = _conceptName = _distance = null;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		// Only logs to standard output; the result is already complete in _storesList when this
		// runs.
		System.out.println("document parsing completed..");
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at every start tag, including unrecognised ones, so _text only holds text
		// received since the latest start tag.
		_text = null;
		// A second array-list element starts a fresh list, dropping the stores gathered under the
		// first one.
		if(localName.equals("array-list")){
			_isListData = true;
			_storesList = new ArrayList<FindStoreData>();
		}else{
			if(_isListData){
				// Inside a Concept only the eight concept child names are recognised; a Store or
				// Concept start tag there changes no state.
				if(_isConcept){
					if(localName.equals("Name")){
						_isConceptName = true;
					}else if(localName.equals("WeekdayOpen")){
						_isConceptWeekdayOpen = true;
					}else if(localName.equals("WeekdayClose")){
						_isConceptWeekdayClose = true;
					}else if(localName.equals("SaturdayOpen")){
						_isConceptSatOpen = true;
					}else if(localName.equals("SaturdayClose")){
						_isConceptSatClose = true;
					}else if(localName.equals("SundayOpen")){
						_isConceptSunOpen = true;
					}else if(localName.equals("SundayClose")){
						_isConceptSunClose = true;
					}else if(localName.equals("PhoneNumber")){
						_isConceptsPhoneNumber = true;
					}
				}else{
					if(localName.equals("Store")){
						_isStore = true;
						// Each Store start makes a new data object and a new empty concept list,
						// so no values carry over from the previous store.
						_storeData = new FindStoreData();
						_storesConceptsList = new ArrayList<StoreConceptsData>(); 
						// getValue returns null when the attribute is absent, and the store number
						// is then null.
						String storeNumber = attributes.getValue("StoreNumber");
						_storeData.setStoreNumber(storeNumber);
					}else if(localName.equals("Name")){
						_isStoreName = true;
					}else if(localName.equals("Street")){
						_isStreet = true;
					}else if(localName.equals("City")){
						_isCity = true;
					}else if(localName.equals("State")){
						_isState = true;
					}else if(localName.equals("Zip")){
						_isZip = true;
					}else if(localName.equals("PhoneNumber")){
						_isPhoneNum = true;
					}else if(localName.equals("WeekdayOpen")){
						_isWeekdayOpen = true;
					}else if(localName.equals("WeekdayClose")){
						_isWeekdayClose = true;
					}else if(localName.equals("SaturdayOpen")){
						_isSatOpen = true;
					}else if(localName.equals("SaturdayClose")){
						_isSatClose = true;
					}else if(localName.equals("SundayOpen")){
						_isSunOpen = true;
					}else if(localName.equals("SundayClose")){
						_isSunClose = true;
					}else if(localName.equals("Latitude")){
						_isLatitude = true;
					}else if(localName.equals("Longitude")){
						_isLongitude = true;
					}else if(localName.equals("DistanceFromStart")){
						_isDistance = true;
					}else if(localName.equals("AlternateHours")){
						_isAlternateHours = true;
					}else if(localName.equals("Concept")){
						_isConcept = true;
						// A new StoreConceptsData is made for each Concept, and _isConcept stays
						// true until its end tag.
						_storeConceptsData = new StoreConceptsData();
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equals("array-list")){
			_isListData = false;
		}else{
			if(_isListData){
				// The Concept end is tested before the _isConcept branch so it is always seen; it
				// lowers the flag and adds the finished concept to the current store's list.
				if(localName.equals("Concept")){
					_isConcept = false;
					_storesConceptsList.add(_storeConceptsData);
				}else if(_isConcept){
					if(localName.equals("Name")){
						_isConceptName = false;
						// For the concept name "supertarget" (any case), " SuperTarget" is
						// appended to the store name. This relies on the store's own Name element
						// having closed before this Concept. An empty Name gives an empty name.
						if("supertarget".equalsIgnoreCase(_conceptName)){
							_storeData.setStoreName(_storeData.getStoreName()+" SuperTarget");
						}
						_storeConceptsData.setConceptName(_conceptName == null ? "" : _conceptName);
						// Cleared so that the next concept's name starts empty.
						_conceptName = null;
					}else if(localName.equals("WeekdayOpen")){
						_isConceptWeekdayOpen = false;
					}else if(localName.equals("WeekdayClose")){
						_isConceptWeekdayClose = false;
					}else if(localName.equals("SaturdayOpen")){
						_isConceptSatOpen = false;
					}else if(localName.equals("SaturdayClose")){
						_isConceptSatClose = false;
					}else if(localName.equals("SundayOpen")){
						_isConceptSunOpen = false;
					}else if(localName.equals("SundayClose")){
						_isConceptSunClose = false;
					}else if(localName.equals("PhoneNumber")){
						_isConceptsPhoneNumber = false;
					}
				}else{
					if(localName.equals("Store")){
						_isStore = false;
						// Attaches the concepts gathered since the Store start and appends the
						// store; a store without any Concept gets an empty list.
						_storeData.setConceptsList(_storesConceptsList);
						_storesList.add(_storeData);
					}else if(localName.equals("Name")){
						// The name is committed only here, after all its chunks have arrived; an
						// empty Name element leaves _storeName null, so the name is set to null.
						_storeData.setStoreName(_storeName);
						_storeName = null;
						_isStoreName = false;
					}else if(localName.equals("Street")){
						_isStreet = false;
					}else if(localName.equals("City")){
						// City is committed the same way as the name: joined chunks, written once
						// at the end tag, then cleared.
						_storeData.setCityName(_cityName);
						_cityName = null;
						_isCity = false;
					}else if(localName.equals("State")){
						_isState = false;
					}else if(localName.equals("Zip")){
						_isZip = false;
					}else if(localName.equals("PhoneNumber")){
						_isPhoneNum = false;
					}else if(localName.equals("WeekdayOpen")){
						_isWeekdayOpen = false;
					}else if(localName.equals("WeekdayClose")){
						_isWeekdayClose = false;
					}else if(localName.equals("SaturdayOpen")){
						_isSatOpen = false;
					}else if(localName.equals("SaturdayClose")){
						_isSatClose = false;
					}else if(localName.equals("SundayOpen")){
						_isSunOpen = false;
					}else if(localName.equals("SundayClose")){
						_isSunClose = false;
					}else if(localName.equals("Latitude")){
						_isLatitude = false;
					}else if(localName.equals("Longitude")){
						_isLongitude = false;
					}else if(localName.equals("DistanceFromStart")){
						_isDistance = false;
						// Passed on as the joined text, without any numeric parsing.
						_storeData.setDistanceInMiles(_distance);
						_distance = null;
					}else if(localName.equals("AlternateHours")){
						_isAlternateHours = false;
					}
				}
			}
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside array-list is dropped. Whitespace between tags still reaches _text, but no
		// field flag is up at that point, so it goes nowhere.
		if(_isListData || _isStore){
			String value = new String(ch, start, length);
			_text = (_text == null) ? value : _text+value;
			// Concept flags are tested first, so while a Concept is open its Name text never
			// reaches _storeName.
			if(_isConcept){
				if(_isConceptName){
					// SAX may deliver one text node in several chunks. Name, City and
					// DistanceFromStart join them, for example "Main " + "St" gives "Main St"; the
					// other fields are set again with the text joined so far, _text.
					_conceptName = (_conceptName == null) ? value : _conceptName+value;
				}else if(_isConceptWeekdayOpen){
					// Set again with each chunk, and the last call carries the whole text since
					// the start tag: chunks "ab" then "cd" set "ab" and then "abcd".
					_storeConceptsData.setWeekdayOpenTime(_text);
				}else if(_isConceptWeekdayClose){
					_storeConceptsData.setWeekdayCloseTime(_text);
				}else if(_isConceptSatOpen){
					_storeConceptsData.setSaturdayOpenTime(_text);
				}else if(_isConceptSatClose){
					_storeConceptsData.setSaturdayCloseTime(_text);
				}else if(_isConceptSunOpen){
					_storeConceptsData.setSundayOpenTime(_text);
				}else if(_isConceptSunClose){
					_storeConceptsData.setSundayCloseTime(_text);
				}else if(_isConceptsPhoneNumber){
					_storeConceptsData.setPhoneNumber(_text);
				}
			}else{
				if(_isStoreName){
					_storeName = (_storeName == null) ? value : _storeName+value;
				}else if(_isStreet){
					// Street and the other fields below that use _text are overwritten per chunk
					// in the same way, ending with the full element text.
					_storeData.setStreetName(_text);
				}else if(_isCity){
					_cityName = (_cityName == null) ? value : _cityName+value;
				}else if(_isState){
					_storeData.setStateName(_text);
				}else if(_isZip){
					_storeData.setZipcode(_text);
				}else if(_isPhoneNum){
					_storeData.setPhoneNumber(_text);
				}else if(_isWeekdayOpen){
					_storeData.setWeekdayOpenTime(_text);
				}else if(_isWeekdayClose){
					_storeData.setWeekdayCloseTime(_text);
				}else if(_isSatOpen){
					_storeData.setSaturdayOpenTime(_text);
				}else if(_isSatClose){
					_storeData.setSaturdayCloseTime(_text);
				}else if(_isSunOpen){
					_storeData.setSundayOpenTime(_text);
				}else if(_isSunClose){
					_storeData.setSundayCloseTime(_text);
				}else if(_isLatitude){
					_storeData.setLatitude(_text);
				}else if(_isLongitude){
					_storeData.setLongitude(_text);
				}else if(_isDistance){
					_distance = (_distance == null) ? value : _distance+value;
				}else if(_isAlternateHours){
					// Alternate hours are stored as raw text.
					_storeData.setAlternateHours(_text);
				}
			}
		}
	}
}
