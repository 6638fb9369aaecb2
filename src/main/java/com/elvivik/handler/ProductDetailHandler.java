/*
 * Turns a product-detail XML reply, fed in through SAX callbacks, into a list of
 * ProductDetailsData objects plus an optional error code and message. startElement raises boolean
 * flags that record where the parser stands, and it creates the data objects for Item,
 * VariationItems, Items, Childrens and Disclaimer. characters reads whichever flag is up and
 * stores or appends the text. endElement lowers the flags, attaches each finished child object to
 * its parent, and adds each product to the result list when its Item closes. All state lives in
 * fields of one shared instance and is reset in startDocument; callers read getParsedData,
 * getErrorCode and getErrorMessage after the parse.
 */
package com.elvivik.handler;

import com.elvivik.data.CollectionItemsData;
import com.elvivik.data.DisclaimerData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.VariationItemsData;
import com.elvivik.util.TargetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is handler to parse the ProductDetail XML.
 * 
 */
public class ProductDetailHandler extends DefaultHandler{
	
	/*
	 * Handler Instance
	 */
	private static ProductDetailHandler _handler = null;
	
	/**
	 * Boolean flags use to find parsing state.
	 */
	private boolean _isInput = false;
	/**
	 * The same tag name means different things inside Input, VariationItems, a collection child or
	 * the Item itself, so each context has its own ASIN/TCIN flag. startElement and endElement
	 * pick among them with the same order of tests.
	 */
	private boolean _isASIN = false;
	private boolean _isTCIN = false;
	private boolean _isItemASINValue = false;
	private boolean _isItemTCINValue = false;
	private boolean _isItemCatalogNumber = false;
	private boolean _isSmallImageURL = false;
	/**
	 * _isSmallImage and _isLargeImage come from the key attribute of an Image tag. They stay up
	 * until the URL inside it closes, which sends that URL's text to the matching product field.
	 */
	private boolean _isSmallImage = false;
	private boolean _isLargeImage = false;
	private boolean _isSellChannel = false;
	private boolean _isLargeImageURL = false;
	private boolean _isTitle = false;
	/**
	 * _isPriceInfo and _isPrice must both be up for text to be stored as the product price;
	 * _isPriceAmount marks an Amount inside PriceInfo.
	 */
	private boolean _isPriceInfo = false;
	private boolean _isPrice = false;
	private boolean _isPriceAmount = false;
	private boolean _isHighPrice = false;
	private boolean _isLowPrice = false;
	private boolean _isAmount = false;
	private boolean _isVariation = false;
	private boolean _isAverageRating = false;
	private boolean _isTotalReviews = false;
	private boolean _isItemAttributes = false;
	private boolean _isDescription = false;
	private boolean _isPromotionalTag = false;
	private boolean _isFeature = false;
	/**
	 * String uses to store the feature value.
	 */
	private String _featureValue = null;
	/**
	 * List of all the features. 
	 */
	private ArrayList<String> _bulletFeatures = null;
	/**
	 * String uses to store bullet feature.
	 */
	private String _bulletFeature = null;
	/**
	 * _isVariationAttribute marks one name/value pair inside VariationAttributes; the Name and
	 * Value flags below it only rise while it is up.
	 */
	private boolean _isVariationAttribute = false;
	private boolean _isVariationAttributeName = false;
	private boolean _isVariationAttributeValue = false;
	/**
	 * Map to store Variation Attributes name and value.
	 */
	private LinkedHashMap<String, String> _variationAttributes = null;
	/**
	 * String uses for temporary storage of Variation Attributes name and value.
	 */
	private String _variationAttributeName = null;
	private String _variationAttributeValue = null;
	
	/**
	 * These flags send text found inside VariationItems to the current VariationItemsData rather
	 * than to the product itself.
	 */
	private boolean _isVariationASIN = false;
	private boolean _isVariationTCIN = false;
	private boolean _isVariationColor = false;
	private boolean _isVariationSize = false;
	private boolean _isVariationPrice = false;
	private boolean _isVariationCatalogNumber = false;
	private boolean _isVariationDimensions = false;	
	private boolean _isVariantCategoryImage = false;
	private boolean _isThumbnailImage = false;
	private boolean _isThumbnailImageURL = false;
	private boolean _isAvailability = false;
	private boolean _isAvailabilityType = false;
	private boolean _isPreOrder = false;
	private boolean _isReleaseDate = false;
	private boolean _isCollectionParent = false;
	private boolean _isItem = false;
	private boolean _isReview = false;
	private boolean _isDisclaimer = false;
	private boolean _isDisclaimerTypeCode = false;
	private boolean _isDisclaimerType = false;
	private boolean _isDisclaimerCopy = false;
	
	
	/**
	 * Incremented each time a VariantCategoryImage closes and reset only in startDocument.
	 */
	private int _variantCategoryIndex = 0;
	
	/**
	 * Stores Parsed Product Data.
	 *
	 */
	private ProductDetailsData _productDetailsData = null;
	/**
	 * Stores list of Variation Dimensions of perticular object.
	 */
	private ArrayList<String> _variationDimensionsList = null;
	/**
	 * Vector uses for storing Variant Category Image.
	 */
	private Vector<String> _variantCategoryImages = null;
	/**
	 * List uses for storing disclaimer Data.
	 */
	private ArrayList<DisclaimerData> _disclaimerDataList;
	/**
	 * The Disclaimer being filled joins _disclaimerDataList when its tag closes. The list is
	 * created fresh for every Item and handed to the product when that Item closes.
	 */
	private DisclaimerData _disclaimerData;
	/**
	 * Created when Result opens and left null if the reply has none. Result must open before the
	 * first Item closes, since each closing Item is added to this list.
	 */
	private ArrayList<ProductDetailsData> _productDetailsDataList = null;
	
	/**
	 * Collection boolean flags.
	 */
	private boolean _isCollection = false;
	private boolean _isCollectionItem = false;
	private boolean _isASINCollectionItem = false;
	private boolean _isTCINCollectionItem = false;
	private boolean _isTitleCollectionItem = false;
	/**
	 * Set by characters when a collection child's title, ASIN or TCIN holds non-blank text. They
	 * are checked and cleared when Childrens closes to decide whether the child is kept.
	 */
	private boolean _isCollectionTitleAvailable = false;
	private boolean _isCollectionASINAvailable = false;
	private boolean _isCollectionTCINAvailable = false;
	private  ArrayList<CollectionItemsData> _collectionItemsList = null;
	private CollectionItemsData _collectionItemData = null;
	/**
	 * Variation boolean flags.
	 */
	private boolean _isVariationItems = false;
	private  ArrayList<VariationItemsData> _variationItemsList = null;
	private VariationItemsData _variationItemsData = null;
	/**
	 * Error text and code are taken from the text chunks seen inside Message and code while Error
	 * is open; each chunk replaces the one before.
	 */
	private String _errorMessage;
	private String _errorCode;
	private boolean _isError;
	private boolean _isErrorMessage;
	private boolean _isErrorCode;
	private boolean _isDPCI;
	private String _dpciValue;
	/**
	 * These buffers collect the text chunks of one element, because SAX may split an element's
	 * text over several characters calls. Each is handed on and then nulled when its element
	 * closes.
	 */
	private String _thumbnailImageURLValue;
	private String _titleName;
	private String _collectionItemTitleName;
	private String _descriptionValue;
	private String _releaseDateValue;
	/**
	 * Reset only in startDocument, so it counts Feature tags across all Items of one document.
	 */
	private int _featureCount;


	/**
	 * Private, so instances come only from getInstance.
	 */
	private ProductDetailHandler(){

	}
	/**
	 * Uses SingleTon Pattern.
	 * @return ProductDetailHandler instance. 
	 */
	public static ProductDetailHandler getInstance(){
		// Created lazily on the first call. Every later caller gets the same object and therefore
		// shares the same parse state and results.
		if(_handler == null){
			_handler = new ProductDetailHandler();
		}
		return _handler;
	}

	/**
	 * Holds the products of the most recent parse; null if no Result tag was seen.
	 */
	public ArrayList<ProductDetailsData> getParsedData(){
		return _productDetailsDataList;
	}

	public String getErrorMessage(){
		return _errorMessage;
	}

	public String getErrorCode(){
		return _errorCode;
	}

	/**
	 * Callback method uses to initialize different variable used in the class.
	 *
	 */
	@Override
	public void startDocument() throws SAXException {
		// The results and the boolean flags are reset between documents, so a reply without Result,
		// or a parse that stopped midway, leaves nothing of the previous one.
		_productDetailsDataList = null;
		_isInput = _isASIN = _isTCIN = _isItemASINValue = _isItemTCINValue = _isItemCatalogNumber = false;
		_isSmallImageURL = _isSmallImage = _isLargeImage = _isSellChannel = _isLargeImageURL = _isTitle = false;
		_isPriceInfo = _isPrice = _isPriceAmount = _isHighPrice = _isLowPrice = _isAmount = _isVariation = false;
		_isAverageRating = _isTotalReviews = _isItemAttributes = _isDescription = _isPromotionalTag = _isFeature = false;
		_isVariationAttribute = _isVariationAttributeName = _isVariationAttributeValue = _isVariationASIN = false;
		_isVariationTCIN = _isVariationColor = _isVariationSize = _isVariationPrice = _isVariationCatalogNumber = false;
		_isVariationDimensions = _isVariantCategoryImage = _isThumbnailImage = _isThumbnailImageURL = false;
		_isAvailability = _isAvailabilityType = _isPreOrder = _isReleaseDate = _isCollectionParent = _isItem = false;
		_isReview = _isDisclaimer = _isDisclaimerTypeCode = _isDisclaimerType = _isDisclaimerCopy = false;
		_isCollection = _isCollectionItem = _isASINCollectionItem = _isTCINCollectionItem = _isTitleCollectionItem = false;
		_isCollectionTitleAvailable = _isCollectionASINAvailable = _isCollectionTCINAvailable = false;
		_isVariationItems = _isError = _isErrorMessage = _isErrorCode = _isDPCI = false;
		_variantCategoryImages = null;
		_productDetailsData = null;
		_variationItemsData = null;
		_variationItemsList = null;
		_variationDimensionsList = null;
		_variantCategoryIndex = 0;
		_collectionItemsList = null;
		_errorMessage = null;
		_errorCode = null;
		_variationAttributes = null;
		_featureCount = 0;
	}

	@Override
	public void endDocument() throws SAXException {

	}
	/**
	 * Callback method parse the product searching.It check for start tag of attributes and sets the attribute flags to true.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {		
		// Tests run in order and only the first match acts, so position matters. A URL goes to the
		// small, large or thumbnail image by whichever flag is tested first. A Title outside
		// CollectionItems is caught by the _isTitle branch before the collection-child branch can
		// see it.
		if ( localName.equalsIgnoreCase("Error")){
			_isError = true;
		}else if ( localName.equalsIgnoreCase("Input")){
			_isInput = true;
			// Input gets its own product object, and the next Item replaces it with a fresh one.
			_productDetailsData = new ProductDetailsData();
		}else if (localName.equalsIgnoreCase("Result")) {
			// A fresh list is made for each Result, so a second Result tag would drop the products
			// gathered under the first.
			_productDetailsDataList = new ArrayList<ProductDetailsData>();
		}else if ( localName.equalsIgnoreCase("Message") && _isError){
			_isErrorMessage = true;
		}else if ( localName.equalsIgnoreCase("code") && _isError){
			_isErrorCode = true;
		}else if(localName.equalsIgnoreCase("Item")){
			_isItem = true;
			// Each Item starts a fresh product and disclaimer list; the product joins the result
			// only when the Item closes.
			_productDetailsData = new ProductDetailsData();	
			_disclaimerDataList = new ArrayList<DisclaimerData>();
		}else if(localName.equalsIgnoreCase("CatalogNumber")){
			// CatalogNumber belongs to the product inside ItemAttributes and to the current
			// variation inside VariationItems; anywhere else it sets no flag.
			if(_isItemAttributes){
				_isItemCatalogNumber = true;
			}else if( _isVariationItems ){
				_isVariationCatalogNumber = true;
			}
		}else if(localName.equalsIgnoreCase("TCIN")){
			// Same-named tags are routed by context, tested in this order: Input, then
			// VariationItems, then a collection child, then the Item itself outside
			// CollectionItems and Review. The matching endElement branch uses the same order, so
			// the flag it lowers is the one raised here.
			if(_isInput){
				_isTCIN = true;
			}else if( _isVariationItems ){
				_isVariationTCIN = true;
			}else if( _isCollectionItem ){
				_isTCINCollectionItem = true;
			}else if( _isItem && !_isCollection && !_isReview ){
				_isItemTCINValue = true;
			}
		}else if(localName.equalsIgnoreCase("ASIN")){
			if(_isInput){
				_isASIN = true;
			}else if( _isVariationItems ){
				_isVariationASIN = true;
			}else if( _isCollectionItem ){
				_isASINCollectionItem = true;
			}else if( _isItem && !_isCollection && !_isReview ){
				_isItemASINValue = true;
			}
		}else if(localName.equalsIgnoreCase("Image")){
			// The key attribute picks which product image the following URL fills; other keys set
			// no flag.
			String attrValue = attributes.getValue("key");
			if(attrValue.equalsIgnoreCase("SmallImage")){
				_isSmallImage = true;
			}else if(attrValue.equalsIgnoreCase("LargeImage")){
				_isLargeImage = true;
			}
		}else if(localName.equalsIgnoreCase("URL") && _isSmallImage){
			_isSmallImageURL = true;
		}else if(localName.equalsIgnoreCase("URL") && _isLargeImage){
			_isLargeImageURL = true;
		}else if(localName.equalsIgnoreCase("AlternateImages")){
			
		}else if(localName.equalsIgnoreCase("VariantCategoryImage")){
			// Created at most once per Item, since it is set back to null when Item closes, and
			// shared by every VariantCategoryImage of that Item.
			if(_variantCategoryImages == null){
				_variantCategoryImages = new Vector<String>();
			}
			_isVariantCategoryImage = true;
		}
		else if(localName.equalsIgnoreCase("LargeImage") && _isVariantCategoryImage){
			_isThumbnailImage = true;
		}else if(localName.equalsIgnoreCase("URL") && _isThumbnailImage){
			_isThumbnailImageURL = true;
		}else if(localName.equalsIgnoreCase("ItemAttributes") && !_isVariationItems){
			// Skipped inside VariationItems, so a variation's attributes do not restart the
			// product's bullet list.
			_isItemAttributes = true;
			_bulletFeatures = new ArrayList<String>();
		}else if(localName.equalsIgnoreCase("Title") && !_isCollection){
			_isTitle = true;
		}else if(localName.equalsIgnoreCase("DPCI")){
			_isDPCI = true;
		}else if(localName.equalsIgnoreCase("Description")){
			_isDescription = true;
		}else if(localName.equalsIgnoreCase("PromotionalTagDesc")){
			_isPromotionalTag = true;
		}else if(_isItemAttributes && localName.equalsIgnoreCase("Feature")){
			_isFeature = true;
		}else if(_isItemAttributes && localName.equalsIgnoreCase("PriceInfo") && !_isVariationItems){
			_isPriceInfo = true;
		}else if(localName.equalsIgnoreCase("Amount") && _isPriceInfo){
			_isPriceAmount = true;
		}else if(localName.equalsIgnoreCase("FormattedCode") && !_isVariationItems){
			_isPrice = true;
		}else if(localName.equalsIgnoreCase("SellChannel")){
			_isSellChannel = true;
		}else if(localName.equalsIgnoreCase("AverageRating")){
			_isAverageRating = true;
		}else if(localName.equalsIgnoreCase("TotalReviews")){
			_isTotalReviews = true;
		}else if(localName.equalsIgnoreCase("Variation")){
			_isVariation = true;
		}else if(localName.equalsIgnoreCase("HighestPrice")){
			_isHighPrice = true;
		}else if(localName.equalsIgnoreCase("Amount") && _isVariation){
			_isAmount = true;
		}else if(localName.equalsIgnoreCase("LowestPrice")){
			_isLowPrice = true;
		}else if(localName.equalsIgnoreCase("VariationItems")){
			_isVariationItems = true;
			_variationItemsList = new ArrayList<VariationItemsData>();
			_variationDimensionsList = new ArrayList<String>();
		}else if(localName.equalsIgnoreCase("Items") && _isVariationItems ){
			// Each Items tag inside VariationItems starts one variation record, which is added to
			// the list when it closes.
			_variationItemsData = new VariationItemsData();
		}else if(localName.equalsIgnoreCase("color") && _isVariationItems){
			_isVariationColor = true;
		}else if(localName.equalsIgnoreCase("clothingSize") && _isVariationItems){
			_isVariationSize = true;
		}else if(localName.equalsIgnoreCase("FormattedCode") && _isVariationItems){
			_isVariationPrice = true;
		}else if(localName.equalsIgnoreCase("VariationDimensions") && _isVariationItems ){
			_isVariationDimensions = true;
		}else if(localName.equalsIgnoreCase("VariationAttributes") && _isVariationItems){
			// A new map is made for each VariationAttributes; LinkedHashMap keeps the pairs in
			// document order.
			_variationAttributes = new LinkedHashMap<String, String>();
		}else if(localName.equalsIgnoreCase("VariationAttribute") && _isVariationItems){
			_isVariationAttribute = true;
		}else if(localName.equalsIgnoreCase("Name") && _isVariationAttribute){
			_isVariationAttributeName = true;
		}else if(localName.equalsIgnoreCase("Value") && _isVariationAttribute){
			_isVariationAttributeValue = true;
		}
		else if(localName.equalsIgnoreCase("CollectionItems")){
			_isCollection = true;
			_collectionItemsList = new ArrayList<CollectionItemsData>();
		}else if(localName.equalsIgnoreCase("Childrens") && _isCollection){
			// Each Childrens tag starts one collection entry, kept only if its title and an ASIN
			// or TCIN turn up.
			_isCollectionItem = true;
			_collectionItemData = new CollectionItemsData();
		}else if( localName.equalsIgnoreCase("Title") && _isCollectionItem ){
			_isTitleCollectionItem = true;
		}else if(localName.equalsIgnoreCase("Availability")){
			_isAvailability = true;
		}else if(localName.equalsIgnoreCase("AvailabiltyType")){
			_isAvailabilityType = true;
		}else if(localName.equalsIgnoreCase("IsPreorder")){
			_isPreOrder = true;
		}else if(localName.equalsIgnoreCase("ReleaseDate")){
			_isReleaseDate = true;
		}else if(localName.equalsIgnoreCase("IsCollectionParent")){
			_isCollectionParent = true;
		}else if(localName.equalsIgnoreCase("Review")){
			_isReview = true;
		}else if(localName.equalsIgnoreCase("Disclaimer")){
			_isDisclaimer = true;
			// One DisclaimerData per Disclaimer tag, added to the Item's list when the tag closes.
			_disclaimerData = new DisclaimerData();
		}else if(localName.equalsIgnoreCase("TypeCode")&& _isDisclaimer){
			_isDisclaimerTypeCode = true;
		}else if(localName.equalsIgnoreCase("Type")&& _isDisclaimer){
			_isDisclaimerType = true;
		}else if(localName.equalsIgnoreCase("Copy")&& _isDisclaimer){
			_isDisclaimerCopy = true;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Each branch lowers the flag its startElement twin raised. The branches that end a
		// container also hand the built object to its parent.
		if ( localName.equalsIgnoreCase("Error")){
			_isError = false;
		}else if ( localName.equalsIgnoreCase("Input")){
			_isInput = false;
		}else if (localName.equalsIgnoreCase("Result")) {
		}else if ( localName.equalsIgnoreCase("Message") && _isError){
			_isErrorMessage = false;
		}else if ( localName.equalsIgnoreCase("code") && _isError){
			_isErrorCode = false;
		}else if(localName.equalsIgnoreCase("Item")){
			_isItem = false;
			// The Item's disclaimers are attached and the product joins the result list here.
			// Clearing the image vector makes the next Item start its own.
			_productDetailsData.setDisclaimerInfo(_disclaimerDataList);
			_productDetailsDataList.add(_productDetailsData);			
			_variantCategoryImages = null;
		}
		else if(localName.equalsIgnoreCase("TCIN")){
			if(_isInput){
				_isTCIN = false;
			}else if( _isVariationItems ){
				_isVariationTCIN = false;
			}else if( _isCollectionItem ){
				_isTCINCollectionItem = false;
			}else if( _isItem && !_isCollection && !_isReview ){
				_isItemTCINValue = false;
			}
		}else if(localName.equalsIgnoreCase("ASIN")){
			if(_isInput){
				_isASIN = false;
			}else if( _isVariationItems ){
				_isVariationASIN = false;
			}else if( _isCollectionItem ){
				_isASINCollectionItem = false;
			}else if( _isItem && !_isCollection && !_isReview ){
				_isItemASINValue = false;
			}
		}else if(localName.equalsIgnoreCase("CatalogNumber")){
			if(_isItemAttributes){
				_isItemCatalogNumber = false;
			}else if( _isVariationItems ){
				_isVariationCatalogNumber = false;
			}
		}else if(localName.equalsIgnoreCase("URL") && _isSmallImage){
			_isSmallImage = false;
			_isSmallImageURL = false;
		}else if(localName.equalsIgnoreCase("URL") && _isLargeImage){
			_isLargeImage = false;
			_isLargeImageURL = false;
		}else if(localName.equalsIgnoreCase("AlternateImages")){
			// Hands the current vector to the product; it is null if no VariantCategoryImage has
			// opened yet in this Item.
			_productDetailsData.setVariantCategoryImage(_variantCategoryImages);
		}else if(localName.equalsIgnoreCase("LargeImage") && _isVariantCategoryImage){
			_isThumbnailImage = false;
		}else if(localName.equalsIgnoreCase("URL") && _isThumbnailImage){
			// One entry per thumbnail URL, built from all of its text chunks.
			_variantCategoryImages.add(_thumbnailImageURLValue);
			_thumbnailImageURLValue = null;
			_isThumbnailImageURL = false;
		}else if(localName.equalsIgnoreCase("VariantCategoryImage")){
			_isVariantCategoryImage = false;
			_variantCategoryIndex++;
		}else if(localName.equalsIgnoreCase("ItemAttributes") && !_isVariationItems){
			// The joined feature text and the bullet list are stored when ItemAttributes closes.
			// The bullet list is set here only if the fifth Feature has not already set it.
			if(_featureValue != null){
				_productDetailsData.setFeatures(_featureValue);
			}
			if(_productDetailsData.getFeatureForProductDetailPage() == null){
				_productDetailsData.setFeatureForProductDetailPage(_bulletFeatures);
			}
			_featureValue = null;
			_bulletFeatures = null;
			_isItemAttributes = false;
		}else if(localName.equalsIgnoreCase("PromotionalTagDesc")){
			_isPromotionalTag = false;
		}else if(localName.equalsIgnoreCase("Title") && !_isCollection){
			// The title is decoded only once its chunks are complete. Only a title inside
			// ItemAttributes collects text, so one found elsewhere leaves the product name alone.
			if(_isItemAttributes){
				_productDetailsData.setProductName(TargetUtils.decodeString(_titleName));
			}
			_titleName = null;
			_isTitle = false;
		}else if(localName.equalsIgnoreCase("DPCI")){
			_productDetailsData.setDPCI(_dpciValue);
			_dpciValue = null;
			_isDPCI = false;
		}else if(localName.equalsIgnoreCase("Description")){
			_isDescription = false;
			_productDetailsData.setDescription(TargetUtils.decodeString(_descriptionValue));
			_descriptionValue = null;
		}else if(localName.equalsIgnoreCase("Feature")){
			_isFeature = false;
			// A break tag is appended after each Feature. For texts A then B the value goes A,
			// then A<br/>, then A<br/>B, then A<br/>B<br/>.
			_featureValue = _featureValue == null ? "" : _featureValue+"<br/>";
			_bulletFeatures.add(TargetUtils.decodeString(_bulletFeature));
			_featureCount++;
			// When exactly the fifth Feature of the document ends, the list so far is handed to
			// the product. That stops the ItemAttributes end from setting it again.
			if(_featureCount == 5){
				_productDetailsData.setFeatureForProductDetailPage(_bulletFeatures);
			}
			_bulletFeature = null;
		}else if(localName.equalsIgnoreCase("PriceInfo") && !_isVariationItems){
			_isPriceInfo = false;
		}else if(localName.equalsIgnoreCase("FormattedCode") && !_isVariationItems){
			_isPrice = false;
		}else if(localName.equalsIgnoreCase("SellChannel")){
			_isSellChannel = false;
		}else if(localName.equalsIgnoreCase("AverageRating")){
			_isAverageRating = false;
		}else if(localName.equalsIgnoreCase("TotalReviews")){
			_isTotalReviews = false;
		}
		else if(localName.equalsIgnoreCase("HighestPrice")){
			_isHighPrice = false;
		}else if(localName.equalsIgnoreCase("Amount") && _isVariation && !_isPriceInfo){
			_isAmount = false;
		}else if(localName.equalsIgnoreCase("Amount") && _isPriceInfo){
			_isPriceAmount = false;
		}else if(localName.equalsIgnoreCase("LowestPrice")){
			_isLowPrice = false;
		}else if(localName.equalsIgnoreCase("Variation")){
			_isVariation = false;
		}else if(localName.equalsIgnoreCase("VariationItems")){
			_isVariationItems = false;
			// Both lists were created when VariationItems opened and now go to the current
			// product.
			_productDetailsData.setVariationItemsList(_variationItemsList);
			_productDetailsData.setVariationDimensions(_variationDimensionsList);
		}else if(localName.equalsIgnoreCase("Items") && _isVariationItems ){
			_variationItemsList.add(_variationItemsData);
		}else if(localName.equalsIgnoreCase("color") && _isVariationItems){
			_isVariationColor = false;
		}else if(localName.equalsIgnoreCase("clothingSize") && _isVariationItems){
			_isVariationSize = false;
		}else if(localName.equalsIgnoreCase("FormattedCode") && _isVariationItems){
			_isVariationPrice = false;
		}else if(localName.equalsIgnoreCase("VariationDimensions") && _isVariationItems ){
			_isVariationDimensions = false;
		}else if(localName.equalsIgnoreCase("VariationAttributes") && _isVariationItems){
			// The map is attached to the variation record that is still open.
			_variationItemsData.setVariationAttributes(_variationAttributes);
		}else if(localName.equalsIgnoreCase("VariationAttribute") && _isVariationItems){
			// An attribute is stored only with a non-empty name and a non-null value. Both are
			// cleared for the next attribute.
			if( _variationAttributeName != null && _variationAttributeValue != null && 
					!_variationAttributeName.equals("") ){
				_variationAttributes.put(_variationAttributeName, _variationAttributeValue);
			}
			_variationAttributeName = null;
			_variationAttributeValue = null;
			 _isVariationAttribute = false;
		}else if(localName.equalsIgnoreCase("Name") && _isVariationAttribute){
			_isVariationAttributeName = false;
		}else if(localName.equalsIgnoreCase("Value") && _isVariationAttribute){
			_isVariationAttributeValue = false;
		} 
		else if ( localName.equalsIgnoreCase("Title") && _isCollectionItem) {
			// The collected non-blank chunks are decoded into the child's title.
			_collectionItemData.setCollectionItemTitle(TargetUtils.decodeString(_collectionItemTitleName));
			_collectionItemTitleName = null;
			_isTitleCollectionItem = false;
		}else if( localName.equalsIgnoreCase("Childrens")){
			// A child is kept only with a title and at least one of ASIN or TCIN. For example, a
			// child with a title, a blank ASIN and a TCIN is kept, while one with no title is
			// dropped. The availability flags are cleared for the next child either way.
			if(_isCollectionTitleAvailable && (_isCollectionASINAvailable || _isCollectionTCINAvailable)){
				_collectionItemsList.add(_collectionItemData);
			}
			_isCollectionTitleAvailable = false;
			_isCollectionASINAvailable = false;
			_isCollectionTCINAvailable = false;
			_isCollectionItem = false;
		}else if( localName.equalsIgnoreCase("CollectionItems")){
			_isCollection = false;
			// The collection list goes to the current product even when no child qualified; in
			// that case it is empty.
			_productDetailsData.setCollectionItemsList(_collectionItemsList);
		}else if(localName.equalsIgnoreCase("Availability")){
			_isAvailability = false;
		}else if(localName.equalsIgnoreCase("AvailabiltyType")){
			_isAvailabilityType = false;
		}else if(localName.equalsIgnoreCase("IsPreorder")){
			_isPreOrder = false;
		}else if(localName.equalsIgnoreCase("ReleaseDate")){
			// The release date is set once all its chunks are joined.
			_productDetailsData.setReleaseDate(_releaseDateValue);
			_releaseDateValue = null;
			_isReleaseDate = false;
		}else if(localName.equalsIgnoreCase("IsCollectionParent")){
			_isCollectionParent = false;
		}else if(localName.equalsIgnoreCase("Review")){
			_isReview = false;
		}else if(localName.equalsIgnoreCase("Disclaimer")){
			_isDisclaimer = false;
			_disclaimerDataList.add(_disclaimerData);			
		}else if(localName.equalsIgnoreCase("TypeCode")&& _isDisclaimer){
			_isDisclaimerTypeCode = false;
		}else if(localName.equalsIgnoreCase("Type")&& _isDisclaimer){
			_isDisclaimerType = false;
		}else if(localName.equalsIgnoreCase("Copy")&& _isDisclaimer){
			_isDisclaimerCopy = false;
		}
		
		
	}

	/**
	 * Callback method handle parsing of product data.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// One chunk of text, since SAX may deliver an element's text over several calls. The tests
		// below run in order and only the first raised flag takes the chunk. Fields built with the
		// null-or-append pattern collect every chunk, while plain setters are called once per
		// chunk.
		String value = new String(ch,start,length);		
		if(_isErrorMessage){
			_errorMessage = value;
		}else if(_isErrorCode){
			_errorCode = value;
		}else if(_isASIN){
			ArrayList<String> asinList;
			if((value != null)&& (value.contains(","))){
				asinList = new ArrayList<String>();
				StringBuffer sb  = new StringBuffer();
				for(int i = 0; i < value.length(); i++){
					if(value.charAt(i) != ','){
						sb.append(value.charAt(i));
					}else{
						asinList.add(sb.toString());							
						sb = new StringBuffer();

					}
				}
			}
		}else if(_isTCIN){
			ArrayList<String> tcinList;
			if((value != null)&& (value.contains(","))){
				tcinList = new ArrayList<String>();
				StringBuffer sb  = new StringBuffer();
				for(int i = 0; i < value.length(); i++){
					if(value.charAt(i) != ','){
						sb.append(value.charAt(i));
					}else{						
						tcinList.add(sb.toString());							
						sb = new StringBuffer();
					}
				}
			}

		}else if(_isItemASINValue){
			_productDetailsData.setProductASINid(value);
		}else if(_isItemTCINValue){
			_productDetailsData.setProductTCINid(value);
		}else if(_isItemCatalogNumber){
			_productDetailsData.setProductCatalogNumber(value);
		}else if(_isVariationCatalogNumber){
			_variationItemsData.setCatalogNumber(value);
		}else if(_isSmallImageURL){
			// Image URLs are appended straight onto the value already stored in the product, so
			// the chunks of one URL join up.
			String held = _productDetailsData.getProductSmallImageURL();
			held = (held == null) ? value : held+value;
			_productDetailsData.setProductSmallImageURL(held);
		}else if(_isLargeImageURL){
			String held = _productDetailsData.getProductLargeImageURL();
			held = (held == null) ? value : held+value;
			_productDetailsData.setProductLargeImageURL(held);
		}else if(_isThumbnailImageURL){
			_thumbnailImageURLValue = _thumbnailImageURLValue == null ? value : _thumbnailImageURLValue+value;
		} 
		else if(_isItemAttributes && _isTitle){			
			_titleName = _titleName == null ? value : _titleName+value;			
		}else if(_isDPCI){
			_dpciValue = _dpciValue == null ? value : _dpciValue+value;
		}else if(_isPromotionalTag){
			_productDetailsData.setPromotionalTag(value);
		}else if(_isDescription){
			_descriptionValue = _descriptionValue == null ? value : _descriptionValue+value;
		}else if(_isFeature){
			_featureValue = _featureValue == null ? value : _featureValue+value;
			_bulletFeature = _bulletFeature == null ? value : _bulletFeature+value;
		}else if(_isPriceInfo && _isPrice){
			_productDetailsData.setProductPrice(value);
		}else if(_isPriceAmount){
			_productDetailsData.setProductPriceAmount(value);
		}else if(_isAmount && _isHighPrice){
			_productDetailsData.setHighPrice(value);
		}else if(_isAmount && _isLowPrice){
			_productDetailsData.setLowPrice(value);
		}else if(_isItemAttributes && _isSellChannel){
			// A second SellChannel in the same product turns the label into the combined one.
			// "online" first gives "online only", and a later "in_store" finds that value set and
			// gives "in stores & online". Other texts are stored unchanged.
			if(value != null && value.equalsIgnoreCase("online")){
				if(_productDetailsData.getSellChannel() == null){
					value = "online only";
				}else{
					value = "in stores & online";
				}
			}else if(value != null && value.equalsIgnoreCase("in_store")){
				if(_productDetailsData.getSellChannel() == null){
					value = "in stores only";
				}else{
					value = "in stores & online";
				}
			}
			_productDetailsData.setSellChannel(value);
		}else if(_isAverageRating){
			// Non-numeric text throws NumberFormatException out of this callback, which stops the
			// parse; the same holds for TotalReviews below.
			_productDetailsData.setProductAverageRating(Double.parseDouble(value));
		} else if(_isTotalReviews){
			_productDetailsData.setProductTotalRating(Integer.parseInt(value));
		}
		else if(_isVariationASIN){
			_variationItemsData.setASIN(value);
		}else if(_isVariationTCIN){
			_variationItemsData.setTCIN(value);
		}else if(_isVariationColor){
			_variationItemsData.setColor(value);
		}else if(_isVariationSize){
			_variationItemsData.setSize(value);
		}else if(_isVariationPrice){
			_variationItemsData.setPrice(value);
		} 
		else if(_isVariationDimensions){
			// Each chunk is added as its own entry of the VariationItems dimension list.
			_variationDimensionsList.add(value);
		}else if(_isVariationAttributeName){
			_variationAttributeName = _variationAttributeName == null ? value : _variationAttributeName+value;
		}else if(_isVariationAttributeValue){
			_variationAttributeValue = _variationAttributeValue == null ? value : _variationAttributeValue+value;
		}else if(_isASINCollectionItem){
			// Blank or whitespace-only text still sets the field but does not count as an
			// available ASIN.
			if(value != null && !value.trim().equals("")){
				_isCollectionASINAvailable = true;
			}
			_collectionItemData.setCollectionItemASIN(value);
		}else if(_isTCINCollectionItem){
			if(value != null && !value.trim().equals("")){
				_isCollectionTCINAvailable = true;
			}
			_collectionItemData.setCollectionItemTCIN(value);
		}else if(_isTitleCollectionItem){
			// Only non-blank chunks are appended, so whitespace alone never marks the title
			// available.
			if(value != null && !value.trim().equals("")){
				_isCollectionTitleAvailable = true;
				_collectionItemTitleName = _collectionItemTitleName == null ? value : _collectionItemTitleName+value;
			}
		}else if(_isAvailability){
			_productDetailsData.setAvailability(value);
		}else if(_isAvailabilityType){
			_productDetailsData.setAvailabilityType(value);
		}else if(_isPreOrder){
			_productDetailsData.setPreOrder(value);
		}else if(_isReleaseDate){
			_releaseDateValue = _releaseDateValue == null ? value : _releaseDateValue+value;
		}else if(_isCollectionParent){
			// Boolean's string constructor gives true only for "true" in any letter case; any
			// other text gives false.
			_productDetailsData.setIsCollectionParent(new Boolean(value));
		}else if(_isDisclaimerTypeCode){
			_disclaimerData.setTypeCode(value);
		}else if(_isDisclaimerType){
			_disclaimerData.setType(value);
		}else if(_isDisclaimerCopy){
			_disclaimerData.setCopy(value);
		}
		
	}
}
