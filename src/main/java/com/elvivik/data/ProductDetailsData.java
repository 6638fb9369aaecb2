/*
 * Plain holder for one product's details page: setters store what a parser supplies and getters
 * hand it back unchanged, with no checks and no links between fields. Product name, description,
 * features, fine print and the weekly ad name and description pass through
 * TargetUtils.decodeString before they are stored. Every other value, including prices, ratings
 * and the lists, is kept exactly as given. Fields nobody sets keep their defaults: null for
 * objects, false for the collection flag and zero for the rating and count.
 */
package com.elvivik.data;

import com.elvivik.util.TargetUtils;

import java.util.ArrayList;
import java.util.Vector;

public class ProductDetailsData {

	/**
	 * Primitive default is false, so a product counts as not a collection parent until
	 * setIsCollectionParent is called.
	 */
	private boolean _isCollectionParent;
	private String _productSmallImageURL = null;
	private String _productLargeImageURL = null;
	/**
	 * All weekly ad, release and availability values are raw strings: nothing here parses a price,
	 * a date or the pre-order flag.
	 */
	private String _weeklyAdAId, _weeklyAdImageURL,_weeklyAdDescription,_weeklyAdproductName,_weeklyAdfinalprice,_releaseDate,_isPreOrder,_availability,_availabilityType;
	/**
	 * Image URLs for variant categories, held in the caller's Vector rather than a copy.
	 */
	private Vector<String> _variantCategoryImages = null;
	private String _productCatalogNumber = null;
	private String _productASINid = null;
	private String _productTCINid = null;
	private String _productName = null;
	/**
	 * Prices stay text, so any formatting such as a currency sign is whatever the source sent.
	 */
	private String _productPrice = null;
	private String _productPriceAmount = null;
	private String _highPrice = null;
	private String _lowPrice = null;
	private String  _productSellChannel = null;
	private String  _promotionalTag = null;
	/**
	 * Stays 0.0 when no rating was set, so a zero can mean either unrated or truly zero.
	 */
	private double _productAverageRating;
	private String _dpci = null;
	private String _description = null;
	
	private String _features;
	/**
	 * Written and read through setProductTotalRating and getProductTotalRating; no method uses the
	 * field's own name.
	 */
	private int _productNoOfRating;

	private String _fineprint;
	private String _listingid;
	
	private ItemAttributesData _itemAttributesData = null;
	/**
	 * This list and the ones below are assigned by reference, so changes the caller makes to its
	 * list later are seen through the getters.
	 */
	private ArrayList<VariationItemsData> _variationItemsList = null;
	private ArrayList<String> _variationDimensions = null;
	private ArrayList<CollectionItemsData> _collectionItemsList = null;
	private ArrayList<String> _feature = null;
	private ArrayList<DisclaimerData> _disclaimerList;
	
	public void setProductSmallImageURL (String productSmallImageURL) {
		_productSmallImageURL = productSmallImageURL;
	}
	public String getProductSmallImageURL () {
		return _productSmallImageURL;
	}
	public void setProductLargeImageURL (String productLargeImageURL) {
		_productLargeImageURL = productLargeImageURL;
	}
	public String getProductLargeImageURL () {
		return _productLargeImageURL;
	}
	
	public void setVariantCategoryImage (Vector<String> variantCategoryImages) {
		_variantCategoryImages = variantCategoryImages;
	}
	public Vector<String> getVariantCategoryImage () {
		return _variantCategoryImages;
	}
	
	public void setProductCatalogNumber (String productCatalogNumber) {
		_productCatalogNumber = productCatalogNumber;
	}
	public String getProductCatalogNumber () {
		return _productCatalogNumber;
	}
	
	public void setProductASINid (String productASINid) {
		_productASINid = productASINid;
	}
	public String getProductASINid () {
		return _productASINid;
	}
	
	public void setProductTCINid (String productTCINid) {
		_productTCINid = productTCINid;
	}
	public String getProductTCINid () {
		return _productTCINid;
	}
	
	public void setProductName (String productName) {
		// Decoded on the way in, so getProductName returns the already decoded text and callers
		// should not decode it again.
		_productName = TargetUtils.decodeString(productName);
	}
	public String getProductName () {
		return _productName;
	}
	
	public void setProductPrice (String productPrice) {
		_productPrice = productPrice;
	}
	public String getProductPrice () {
		return _productPrice;
	}
	
	public void setProductPriceAmount (String productPriceAmount) {
		_productPriceAmount = productPriceAmount;
	}
	public String getProductPriceAmount () {
		return _productPriceAmount;
	}
	
	public void setHighPrice (String productHighPrice) {
		_highPrice = productHighPrice;
	}
	public String getHighPrice () {
		return _highPrice;
	}
	
	public void setLowPrice (String productLowPrice) {
		_lowPrice = productLowPrice;
	}
	public String getLowPrice () {
		return _lowPrice;
	}
	
	public void setProductAverageRating(double productAverageRating) {
		_productAverageRating = productAverageRating;
	}

	public double getProductAverageRating() {
		return _productAverageRating;
	}
	
	/**
	 * The integer given is stored as the number of ratings, not added to any earlier value.
	 */
	public void setProductTotalRating(int i) {
		_productNoOfRating =i;
	}

	public int getProductTotalRating() {
		return _productNoOfRating;
	}
	
	
	
	public void setItemAttributesData(ItemAttributesData itemAttributesData) {
		_itemAttributesData = itemAttributesData;
	}
	public ItemAttributesData getItemAttributesData () {
		return _itemAttributesData;
	}
	
	public void setDescription (String Description) {
		// Decoded when stored, as the product name is.
		_description = TargetUtils.decodeString(Description);
	}
	
	public String getDescription () {
		return _description;
	}
	
	
	/**
	 * Separate from setFeatures: this keeps a list of feature strings, and setFeatures keeps one
	 * decoded string; neither fills the other.
	 */
	public void setFeatureForProductDetailPage (ArrayList<String> feature) {
		_feature = feature;
	}
	
	public ArrayList<String> getFeatureForProductDetailPage() {
		return _feature;
	}
	
	
	public void setFeatures(String features) {
		_features = TargetUtils.decodeString(features);
	}

	public String getFeatures() {
		return _features;
	}
	
	public void setDPCI(String DPCI) {
		_dpci = DPCI;
	}
	
	public String getDPCI() {
		return _dpci;
	}
	
	public void setSellChannel(String sellChannel) {
		_productSellChannel = sellChannel;
	}
	
	public String getSellChannel() {
		return _productSellChannel;
	}
	
	public void setPromotionalTag(String promotionalTag) {
		_promotionalTag = promotionalTag;
	}
	
	public String getPromotionalTag() {
		return _promotionalTag;
	}
	
	

	public void setVariationItemsList (ArrayList<VariationItemsData> list) {
		_variationItemsList = list;
	}
	public ArrayList<VariationItemsData> getVariationItemsList () {
		return _variationItemsList;
	}

	public void setVariationDimensions (ArrayList<String> list) {
		_variationDimensions = list;
	}
	public ArrayList<String> getVariationDimensions () {
		return _variationDimensions;
	}
	
	public void setCollectionItemsList (ArrayList<CollectionItemsData> list) {
		_collectionItemsList = list;
	}
	public ArrayList<CollectionItemsData> getCollectionItemsList () {
		return _collectionItemsList;
	}
	
	public String getListingId()
	{
		return _listingid;
		
	}
	/**
	 * Stores the id as given; only the weekly ad name and description are decoded.
	 */
	public void setweeklyAdASINId(String WeeklyAdAId)
	{
		_weeklyAdAId=WeeklyAdAId;
	}
	public String getweeklyAdASINId()
	{
		return _weeklyAdAId;
	}
	
	public void setweeklyAdDescription(String WeeklyDes)
	{
		// Decoded when stored, so getweeklyAdDescription returns the processed text.
		_weeklyAdDescription=TargetUtils.decodeString(WeeklyDes);
	}
	public String getweeklyAdDescription()
	{
		return _weeklyAdDescription;
	}
	
	public void setweeklyFinalPrice(String WeeklyAdFinalPrice)
	{
		_weeklyAdfinalprice=WeeklyAdFinalPrice;
	}
	public String getweeklyFinalPrice()
	{
		return _weeklyAdfinalprice;
	}
	
	public void setweeklyAdImageURL(String WeeklyAdImageURL)
	{
		_weeklyAdImageURL=WeeklyAdImageURL;
		
	}
	public String getweeklyAdImageURL()
	{
		return _weeklyAdImageURL;
	}
	
	public void setweeklyAdProductName(String WeeklyAdproductName)
	{ 
		// Decoded like the product name, but kept in its own field, so the two names can differ.
		_weeklyAdproductName =TargetUtils.decodeString(WeeklyAdproductName) ;
	}
	public String getweeklyAdProductName()
	{
		return _weeklyAdproductName;
	}
	public void setFinePrint(String fineprint) {
		// Decoded on the way in, as the description is.
		_fineprint = TargetUtils.decodeString(fineprint);
		
	}
	public String getFinePrint() {
		return _fineprint;
	}
	
	public void setAvailabilityType(String value)
	{
		_availabilityType = value;   
	}
	
	public String getAvailabilityType()
	{
		return _availabilityType;
	}
	
	public void setPreOrder(String value)
	{
		// Kept as a string, so callers compare text rather than test a boolean.
		_isPreOrder = value;     
	}
	
	public String getPreOrder()
	{ 
		return _isPreOrder;
	}
	
	public void setReleaseDate(String releaseDateValue)
	{
		_releaseDate = releaseDateValue;
	}
	
	public String getReleaseDate()
	{
		return _releaseDate;
	}
	public void setIsCollectionParent(boolean value)
	{
		_isCollectionParent=value;
	}
	
	public boolean getIsCollectionParent()
	{
		return _isCollectionParent;
	}
	
	/**
	 * Stores the caller's list itself, so later edits to that list show through getDisclaimerInfo.
	 */
	public void setDisclaimerInfo(ArrayList<DisclaimerData>disclaimerDataList)
	{
		_disclaimerList=disclaimerDataList;
	}
	
	public ArrayList<DisclaimerData> getDisclaimerInfo()
	{
		return _disclaimerList;
	}
	
	public void setAvailability(String value)
	{
		_availability=value;
	}
	    public String getAvailability()
	    {
		 return _availability;
	    }
	
}
