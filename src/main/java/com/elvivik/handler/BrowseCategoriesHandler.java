package com.elvivik.handler;

import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a browse-node response. The parent id comes from Input/BrowseNodeId, and the
 * child categories come from Children/BrowseNodeChildren.
 */
public class BrowseCategoriesHandler extends DefaultHandler {
	private long _parentNodeId;
	private static BrowseCategoriesHandler _handler = null;
	private String _titleName;

	private boolean _isInput = false;
	private boolean _parentNodeIdTag = false;
	private boolean _browseNodeIdTag = false;
	private boolean _childNodes = false;
	private boolean _nameTag = false;
	private BrowseCategoriesData _browseCategoriesData = null;
	private ArrayList<BrowseCategoriesData> _browseCategoriesList = null;

	private BrowseCategoriesHandler() {
		// Exists only to defeat instantiation.
	}

	// Singleton
	public static BrowseCategoriesHandler getInstance() {
		if (_handler == null) {
			_handler = new BrowseCategoriesHandler();
		}
		return _handler;
	}

	public ArrayList<BrowseCategoriesData> getParsedData() {
		return _browseCategoriesList;
	}

	public long getParentNodeId() {
		return _parentNodeId;
	}

	@Override
	public void startDocument() throws SAXException {
		// The list, _parentNodeId, _skipChild, the name text and the tag flags are reset, so nothing
		// carries over from the previous parse.
		_browseCategoriesList = null;
		_parentNodeId = 0;
		_titleName = null;
		_isInput = _parentNodeIdTag = _browseNodeIdTag = _childNodes = _nameTag = _skipChild = false;
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to-do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s), when
	 * xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Input")) {
			_isInput = true;
		} else if (localName.equals("Children")) {
			_childNodes = true;
			// Each Children start replaces the list, so only the last Children element's entries
			// are kept.
			_browseCategoriesList = new ArrayList<BrowseCategoriesData>();
		} else if (localName.equals("BrowseNodeChildren") && _childNodes) {
			_browseCategoriesData = new BrowseCategoriesData();
		} else if (localName.equals("BrowseNodeId") && _isInput) {
			_parentNodeIdTag = true;
		} else if (localName.equals("BrowseNodeId") && _childNodes) {
			_browseNodeIdTag = true;
		} else if (localName.equals("Name") && _childNodes) {
			_nameTag = true;
		}
	}// End of startElement method

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {		
		if (localName.equals("Input")) {
			_parentNodeIdTag = false;
			_isInput = false;
		} else if (localName.equals("BrowseNodeId") && _parentNodeIdTag) {
			_parentNodeIdTag = false;
		} else if (localName.equals("BrowseNodeChildren") && _childNodes) {
			// A child is added only if its Name was not skipped. _skipChild is cleared so the next
			// child starts fresh.
			if (_skipChild == false)
				_browseCategoriesList.add(_browseCategoriesData);
			_skipChild = false;
		} else if (localName.equals("BrowseNodeId")) {
			_browseNodeIdTag = false;
		} else if(localName.equals("Name")){
			if (_childNodes) {
				// The name is decoded only here, after all its text chunks have been joined in
				// characters().
				String categoryName = TargetUtils.decodeString(_titleName);
				if (categoryName == null
						|| categoryName.equalsIgnoreCase("placeholder")) {
					_skipChild = true;
				} else {
					_browseCategoriesData.setBrowseCategoryName(categoryName);
				}
				_titleName = null;
			}
			_nameTag = false;
		} else if (localName.equals("Children")) {
			_childNodes = false;
		}
	}// End of endElement method

	// Skips child nodes whose name is missing or "placeholder".
	private boolean _skipChild = false;

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {

		if (_parentNodeIdTag) {
			String nodeId = new String(ch, start, length);
			// Non-numeric text throws NumberFormatException, which ends the parse.
			_parentNodeId = Long.parseLong(nodeId);
		} else if (_browseNodeIdTag) {
			String nodeId = new String(ch, start, length);
			long id = Long.parseLong(nodeId);
			_browseCategoriesData.setBrowseNodeId(id);
		} else if (_nameTag) {
			String name = new String(ch, start, length);
			_titleName = (_titleName == null) ? name : _titleName + name;
		}
	}// End of characters method
}
