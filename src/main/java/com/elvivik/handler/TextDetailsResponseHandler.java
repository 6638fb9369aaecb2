/*
 * Reads a result response and records whether it reported success and which status text it
 * carried. A Success element marks success. Text inside a StatusMessage element is kept as the
 * status message, and so is text inside a Message element that comes after an Error element. One
 * shared instance serves every parse: startDocument clears all flags and the message, and the
 * getters should be read after the parse finishes.
 */
package com.elvivik.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TextDetailsResponseHandler extends DefaultHandler {
	/**
	 * Created lazily by getInstance and reused for every parse, so results from one document stay
	 * readable until the next startDocument.
	 */
	private static TextDetailsResponseHandler _handler = null;

	final String THIS_CLASS = "TextDetailsResponseHandler";

	private boolean _isSuccess;
	private boolean _isFailure;
	private boolean _isFailureMessage;
	private boolean _isStatusMessage;

	private String _statusMessage;

	private TextDetailsResponseHandler() {

	}

	public static TextDetailsResponseHandler getInstance() {
		if (_handler == null) {
			_handler = new TextDetailsResponseHandler();
		}
		return _handler;
	}

	/**
	 * True once any Success element has started in the current document; nothing clears it before
	 * the next startDocument.
	 */
	public boolean getSuccessStatus() {
		return _isSuccess;
	}

	public String getStatusMessage() {
		return _statusMessage;
	}

	@Override
	public void startDocument() throws SAXException {
		_statusMessage = null;
		_isStatusMessage = false;
		_isFailureMessage = false;
		_isSuccess = false;
		_isFailure = false;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (!localName.equalsIgnoreCase("Result")) {
			if (localName.equalsIgnoreCase("StatusMessage")) {
				_isStatusMessage = true;
			} else if (localName.equalsIgnoreCase("Success")) {
				_isSuccess = true;
			} else if (localName.equalsIgnoreCase("Error")) {
				_isFailure = true;
			} else if (localName.equalsIgnoreCase("Message") && _isFailure) {
				_isFailureMessage = true;
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (!localName.equalsIgnoreCase("Result")) {
			if (localName.equalsIgnoreCase("Message") && _isFailure) {
				_isFailureMessage = false;
			} else if (localName.equalsIgnoreCase("StatusMessage")) {
				_isStatusMessage = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String value = new String(ch, start, length);
		// Whichever flag is open, the text replaces _statusMessage, so the last such text seen in
		// the document is the one kept.
		if (_isStatusMessage) {
			_statusMessage = value;
		} else if (_isFailureMessage) {
			_statusMessage = value;
		}
	}
}
