/*
 * Parses a browse-items XML reply through SAX callbacks into a list of BrowseItemsData, plus page
 * and result totals and any error code and message. startElement raises a boolean flag for the
 * element being entered. characters stores or appends the text according to the first raised flag
 * it meets. endElement lowers the flags and commits buffered text to the current item. The current
 * item, the text buffers and the swatch array are shared across these callbacks, so they depend on
 * SAX events arriving in document order, and startDocument resets the list and totals, so results
 * must be read before the same handler parses again.
 */
package com.elvivik.handler;

import com.elvivik.data.BrowseItemsData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BrowseItemsHandler extends DefaultHandler {
	/**
	 * Holds the most recently created handler; getInstance overwrites it on every call.
	 */
	private static BrowseItemsHandler _handler = null;
	/**
	 * Item being filled; replaced when each Item element starts and added to the list when it
	 * ends.
	 */
	private BrowseItemsData _browseItemsData = null;
	private boolean _isError, _isItem, _isASIN, _isTCIN, _isSmallImageSize, _isMediumImageSize;
	private boolean _isSmallImageURL, _isMediumImageURL, _isSmallImage, _isMediumImage, _isItemAttributes;
	private boolean _isTitle, _isPrice, _isSellChannel, _isAverageRating, _isTotalReviews, _isTotalPages;
	private boolean _isErrorCode, _isErrorMessage, _isPriceInfo, _isTotalItems, _isDPCI, _isVariationItems;
	/**
	 * _url, _price and _titleName buffer text pieces until the closing tag commits them, then are
	 * set back to null so the next value starts fresh.
	 */
	private String _url, _price, _titleName, _errorMessage, _errorCode;
	private int  _totalPageCount, _totalItemsCount;
	private ArrayList<BrowseItemsData> _browseItemsList = null;
	/**
	 * Up to four swatch URLs for the current item, allocated at its first VariantCategoryImage and
	 * indexed by _variantCategoryIndex.
	 */
	private String[] _variantCategoryImages;
	private int _variantCategoryIndex;
	private boolean _isVariantCategoryImage, _isSwatchImageURL, _isSwatchImage;

	private BrowseItemsHandler() {

	}

	/**
	 * Each call builds a new handler instead of returning the stored one, so each parse can use
	 * its own instance.
	 */
	public static BrowseItemsHandler getInstance() {
		_handler = new BrowseItemsHandler();
		return _handler;
	}

	/**
	 * Returns the list built by the last parse, or null if no document has started yet.
	 */
	public ArrayList<BrowseItemsData> getParsedData() {
		return _browseItemsList;
	}
	
	public int getTotalPageCount(){
		return _totalPageCount;
	}
	
	public int getTotalItemsCount(){
		return _totalItemsCount;
	}
	
	public String getErrorMessage(){
		return _errorMessage;
	}
	
	public String getErrorCode(){
		return _errorCode;
	}
	
	@Override
	public void startDocument() throws SAXException {
		_browseItemsList = new ArrayList<BrowseItemsData>();
		_totalItemsCount = 0;
		_totalPageCount = 0;
		_errorMessage = null;
		_errorCode = null;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Message and code count as error fields only while inside an Error element; elsewhere
		// those tags set no flag.
		if (localName.equalsIgnoreCase("Error")) {
			_isError = true;
		} else if (localName.equalsIgnoreCase("Message")) {
			if(_isError)
				_isErrorMessage = true;
		} else if (localName.equalsIgnoreCase("code")) {
			if(_isError)
				_isErrorCode = true;
		} else if (localName.equalsIgnoreCase("TotalPages")) {
			_isTotalPages = true;
		} else if (localName.equalsIgnoreCase("TotalResults")) {
			_isTotalItems = true;
		} else if (localName.equalsIgnoreCase("Item")) {
			_isItem = true;
			_browseItemsData = new BrowseItemsData();
			// Each item fills its own swatch array from the first slot.
			_variantCategoryImages = null;
			_variantCategoryIndex = 0;
		} else if (localName.equalsIgnoreCase("ASIN")) {
			if (_isItem)
				_isASIN = true;
		} else if (localName.equalsIgnoreCase("TCIN")) {
			if (_isItem)
				_isTCIN = true;
		} else if (localName.equalsIgnoreCase("Img")) {
			if (_isItem) {
				// The key attribute picks which image slot the following URL and Width fill; keys
				// other than SmallImage and MediumImage raise no flag.
				String attrValue = attributes.getValue("key");
				if (attrValue.equalsIgnoreCase("SmallImage")) {
					_isSmallImage = true;
				} else if (attrValue.equalsIgnoreCase("MediumImage")) {
					_isMediumImage = true;
				}
			}
		} else if (localName.equalsIgnoreCase("Image")) {
			if(_isItem){
				String attrValue = attributes.getValue("key");
				if (attrValue.equalsIgnoreCase("SmallImage")) {
					_isSmallImage = true;
				} else if (attrValue.equalsIgnoreCase("MediumImage")) {
					_isMediumImage= true;
				}
			}
		} else if (localName.equalsIgnoreCase("URL") && (_isSmallImage || _isMediumImage)) {
			if (_isSmallImage)
				_isSmallImageURL = true;
			else if (_isMediumImage)
				_isMediumImageURL = true;
		} else if (localName.equalsIgnoreCase("Width")) {
			if(_isSmallImage)
				_isSmallImageSize = true;
			else if(_isMediumImage) 
				_isMediumImageSize = true;
		} else if (localName.equalsIgnoreCase("AlternateImages")) {
			//do nothing
		} else if (localName.equalsIgnoreCase("VariantCategoryImage")) {
			// The array is created lazily, so an item without variant images keeps a null array.
			if(_variantCategoryImages == null)
				_variantCategoryImages = new String[4];
			_isVariantCategoryImage = true;
		} else if (localName.equalsIgnoreCase("SwatchImage")) {
			if(_isVariantCategoryImage)
				_isSwatchImage = true;
		} else if (localName.equalsIgnoreCase("URL")) {
			if(_isSwatchImage)
				_isSwatchImageURL = true;
		}else if (localName.equalsIgnoreCase("ItemAttributes")) {
			if (_isItem)
				_isItemAttributes = true;
		} else if (localName.equalsIgnoreCase("Title")) {
			if (_isItem)
				_isTitle = true;
		} else if (localName.equalsIgnoreCase("DPCI")) {
				if (_isItem)
					_isDPCI = true;
		}else if (localName.equalsIgnoreCase("PriceInfo")) {
			if (_isItemAttributes)
				_isPriceInfo = true;
		} else if (localName.equalsIgnoreCase("FormattedCode")) {
			if (_isPriceInfo)
				_isPrice = true;
		} else if (localName.equalsIgnoreCase("SellChannel")) {
			_isSellChannel = true;
		} else if (localName.equalsIgnoreCase("AverageRating")) {
			_isAverageRating = true;
		} else if (localName.equalsIgnoreCase("TotalReviews")) {
			_isTotalReviews = true;
		} else if (localName.equalsIgnoreCase("VariationItems")) {
			_isVariationItems = true;
		} else if (localName.equalsIgnoreCase("TotalItemPages")) {
			// TotalItemPages and TotalItemResults share the flags of TotalPages and TotalResults,
			// so either spelling fills the same counts.
			_isTotalPages = true;
		} else if (localName.equalsIgnoreCase("TotalItemResults")) {
			_isTotalItems = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("Error")) {
			_isError = false;
		} else if (localName.equalsIgnoreCase("Message")) {
			if(_isError)
				_isErrorMessage = false;
		} else if (localName.equalsIgnoreCase("code")) {
			if(_isError)
				_isErrorCode = false;
		}else if (localName.equalsIgnoreCase("TotalPages")) {
			_isTotalPages = false;
		} else if (localName.equalsIgnoreCase("TotalResults")) {
			_isTotalItems = false;
		} else if (localName.equalsIgnoreCase("Item")) {
			_isItem = false;
			// The item is added at its closing tag, after all of its child fields have been set.
			_browseItemsList.add(_browseItemsData);
		} else if (localName.equalsIgnoreCase("ASIN")) {
			_isASIN = false;
		} else if (localName.equalsIgnoreCase("TCIN")) {
			_isTCIN = false;
		} else if (localName.equalsIgnoreCase("URL") && (_isSmallImage || _isMediumImage)) {
			if (_isSmallImage) {
				_isSmallImageURL = false;
				_browseItemsData.setProductSmallImageURL(_url);
				_url = null;
			} else if (_isMediumImage) {
				_isMediumImageURL = false;
				_browseItemsData.setProductMediumImageURL(_url);
				_url = null;
			}
		} else if (localName.equalsIgnoreCase("Width")) {
			if (_isSmallImage) {
				_isSmallImageSize = false;
			} else if(_isMediumImage) {
				_isMediumImageSize = false;
			}
		} else if (localName.equalsIgnoreCase("Img")) {
			if (_isItem){
				_isSmallImage = false;
				_isMediumImage = false;
			}
		} else if (localName.equalsIgnoreCase("Image")) {
			if (_isItem){
				_isSmallImage = false;
				_isMediumImage = false;
			}
		} else if (localName.equalsIgnoreCase("AlternateImages")) {
			// Stores the swatch array on the item when AlternateImages closes; it is null if no
			// VariantCategoryImage appeared.
			_browseItemsData.setVariantCategoryImage(_variantCategoryImages);
		} else if (localName.equalsIgnoreCase("SwatchImage")) {
			if(_isVariantCategoryImage)
				_isSwatchImage = false;
		} else if (localName.equalsIgnoreCase("URL")) {
			if(_isSwatchImage)
				_isSwatchImageURL = false;
		} else if (localName.equalsIgnoreCase("VariantCategoryImage")) {
			_isVariantCategoryImage = false;
			// Advancing at each close puts the next variant's swatch URL into the next slot; for
			// example the third VariantCategoryImage writes slot 2.
			_variantCategoryIndex++;
		} else if (localName.equalsIgnoreCase("Title")) {
			if (_isItem){
				// The title is decoded only once all of its text pieces have been joined.
				_browseItemsData.setProductName(TargetUtils.decodeString(_titleName));
				_titleName = null;
				_isTitle = false;
			}
		} else if (localName.equalsIgnoreCase("DPCI")) {
			_isDPCI = false;
		} else if (localName.equalsIgnoreCase("PriceInfo")) {
			if(_isItemAttributes)
				_isPriceInfo = false;
		}else if (localName.equalsIgnoreCase("FormattedCode")) {
			if(_isPriceInfo){
				_browseItemsData.setProductPrice(_price);
				_price = null;
				_isPrice = false;
			}
		} else if (localName.equalsIgnoreCase("ItemAttributes")) {
			if (_isItem)
				_isItemAttributes = false;
		} else if (localName.equalsIgnoreCase("SellChannel")) {
			_isSellChannel = false;
		} else if (localName.equalsIgnoreCase("AverageRating")) {
			_isAverageRating = false;
		} else if (localName.equalsIgnoreCase("TotalReviews")) {
			_isTotalReviews = false;
		} else if (localName.equalsIgnoreCase("VariationItems")) {
			_isVariationItems = false;
		} else if (localName.equalsIgnoreCase("TotalItemPages")) {
			_isTotalPages = false;
		} else if (localName.equalsIgnoreCase("TotalItemResults")) {
			_isTotalItems = false;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String value = new String(ch, start, length);
		// Text inside VariationItems is dropped, so nested titles, prices or ratings there do not
		// overwrite the current item's values.
		if(_isVariationItems)
			return;
		// Flags are checked in this order and only the first raised one receives the text; for
		// example an error message is taken before any item field.
		if(_isErrorMessage){
			_errorMessage = value;
		}else if(_isErrorCode){
			_errorCode = value;
		}else if (_isTotalPages) {
			_totalPageCount = Integer.parseInt(value);
		} else if (_isTotalItems) {
			_totalItemsCount = Integer.parseInt(value);
		} else if (_isTitle) {
			// SAX may split one element's text over several calls, so title, URLs, price and
			// swatch URLs are appended here and committed in endElement.
			_titleName = (_titleName == null ? value : _titleName+value);
		} else if (_isASIN) {
			_browseItemsData.setProductASINid(value);
		} else if (_isTCIN) {
			_browseItemsData.setProductTCINid(value);
		} else if (_isSmallImageURL) {
			_url = (_url == null ? value : _url+value);
		}  else if (_isMediumImageURL){
			_url = (_url == null ? value : _url+value);
		}  else if (_isSmallImageSize) {
			_browseItemsData.setProductSmallImageSize(Integer.parseInt(value));
		}  else if (_isMediumImageSize) {
			_browseItemsData.setProductMediumImageSize(Integer.parseInt(value));
		} else if(_isSwatchImageURL){
			// Only four slots exist; a fifth VariantCategoryImage has index 4 and its text is
			// skipped.
			if(_variantCategoryIndex < _variantCategoryImages.length){
				String held = _variantCategoryImages[_variantCategoryIndex];
				_variantCategoryImages[_variantCategoryIndex] = (held == null ? value : held+value);
			}
		}else if(_isDPCI){
			_browseItemsData.setDPCI(value);
		}else if (_isPriceInfo && _isPrice){
			_price = (_price == null ? value : _price+value);
		} else if (_isSellChannel) {
			// SellChannel can appear more than once per item: a first online becomes online only,
			// and an in_store after it becomes in stores & online, or the reverse order gives the
			// same result. Other values are stored as given.
			if (value.equalsIgnoreCase("online")) {
				if (_browseItemsData.getSellChannel() == null)
					value = "online only";
				else
					value = "in stores & online";
			} else if (value.equalsIgnoreCase("in_store")) {
				if (_browseItemsData.getSellChannel() == null)
					value = "in stores only";
				else
					value = "in stores & online";
			}
			_browseItemsData.setSellChannel(value);
		} else if (_isAverageRating) {
			_browseItemsData.setProductAverageRating(Double
					.parseDouble(value));
		} else if (_isTotalReviews) {
			_browseItemsData.setProductTotalRating(Integer.parseInt(value));
		}
	}
}
