package com.elvivik.handler;

import com.elvivik.data.GeocodeAddressData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This inherits from the DefaultHandler and parses the Feed according to XML grammar
 * rules for ZIPCode to Lat-Long Transformation, producing a GeocodeAddressData.
 * 
 */
public class GeocodeAddressHandler extends DefaultHandler {

	/**
	 * One shared instance; its parse state lives in fields, so parse one document at a time.
	 */
	private static GeocodeAddressHandler _handler = null;
	
	private GeocodeAddressData _geocodeAddressData = null;
	private boolean _islatlongData = false;
	private boolean _isLatitude = false;
	private boolean _isLongitude = false;
	
	private GeocodeAddressHandler() {
		super();
	}
	
	public static GeocodeAddressHandler getInstance(){
		if(_handler == null){
			_handler = new GeocodeAddressHandler();
		}
		return _handler;
	}
	
	/**
	 * Null until a LatLong element starts. Each LatLong makes a new object, so the last one in the
	 * document wins.
	 */
	public GeocodeAddressData getParsedData(){
		return _geocodeAddressData;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Cleared so a response without LatLong yields null, not the previous coordinates.
		_geocodeAddressData = null;
	}
	
	/* (non-Javadoc)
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
		if(localName.equals("LatLong")){
			_islatlongData = true;
			_geocodeAddressData = new GeocodeAddressData();
		}else if(localName.equals("Latitude") && _islatlongData){
			_isLatitude = true;
		}else if(localName.equals("Longitude") && _islatlongData){
			_isLongitude = true;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equals("LatLong")){
			_islatlongData = false;
		}else if(localName.equals("Latitude") && _islatlongData){
			_isLatitude = false;
		}else if(localName.equals("Longitude") && _islatlongData){
			_isLongitude = false;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split one text node into several chunks, so each chunk is joined to the value
		// held so far.
		String value = new String(ch, start, length);
		if(_isLatitude){
			String held = _geocodeAddressData.getLatitude();
			_geocodeAddressData.setLatitude(held == null ? value : held+value);
		}else if(_isLongitude){
			String held = _geocodeAddressData.getLongitude();
			_geocodeAddressData.setLongitude(held == null ? value : held+value);
		}
	}
}
