/*
 * Collects an item availability reply through SAX callbacks into one FIATsAvailabilityData object.
 * startElement and endElement raise and lower a flag for each of four elements, and characters
 * hands the text to the setter of the first raised flag. The handler is one lazily built shared
 * instance, so each new parse replaces its data object.
 */
package com.elvivik.handler;

import com.elvivik.data.FIATsAvailabilityData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FIATsAvailabilityHandler extends DefaultHandler {

    private static FIATsAvailabilityHandler _handler = null;
    private FIATsAvailabilityData _fiatAvailabilityData;
    private boolean _isError, _isAvailabilityStatus, _isDepartment, _isAisleInfo;
    final String THIS_CLASS = "FIATsAvailabilityHandler";

    private FIATsAvailabilityHandler() {

    }

    public static FIATsAvailabilityHandler getInstance() {
        if (_handler == null)
            _handler = new FIATsAvailabilityHandler();
        return _handler;
    }

    /**
     * Returns null until the first parse has started.
     */
    public FIATsAvailabilityData getFIATsAvailabilityData() {
        return _fiatAvailabilityData;
    }

    @Override
    public void startDocument() throws SAXException {
        // Each parse starts a new data object, and an earlier reply's error flag is cleared. Read
        // the result before starting the next parse.
        _fiatAvailabilityData = new FIATsAvailabilityData();
        _isError = false;
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {

        // Tags are matched case-insensitively on local name only.
        if (localName.equalsIgnoreCase("ErrorMessage"))
            _isError = true;
        else if (localName.equalsIgnoreCase("ItemAvailabilityStatus"))
            _isAvailabilityStatus = true;
        else if (localName.equalsIgnoreCase("Department"))
            _isDepartment = true;
        else if (localName.equalsIgnoreCase("AisleInfo"))
            _isAisleInfo = true;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("ErrorMessage"))
            _isError = false;
        else if (localName.equalsIgnoreCase("ItemAvailabilityStatus"))
            _isAvailabilityStatus = false;
        else if (localName.equalsIgnoreCase("Department"))
            _isDepartment = false;
        else if (localName.equalsIgnoreCase("AisleInfo"))
            _isAisleInfo = false;
    }

    @Override
    public void characters(char ch[], int start, int length) {
        String value = new String(ch, start, length);
        // Availability status is checked before the error flag, so it takes the text if both are
        // raised. Each call replaces the stored value instead of appending, so if the parser
        // splits one element's text, only the last piece remains.
        if (_isAvailabilityStatus)
            _fiatAvailabilityData.setAvailabilityStatus(value);
        else if (_isError)
            _fiatAvailabilityData.setErrorMessage(value);
        else if (_isDepartment)
            _fiatAvailabilityData.setDepartment(value);
        else if (_isAisleInfo)
            _fiatAvailabilityData.setAisleInfo(value);

    }
}
