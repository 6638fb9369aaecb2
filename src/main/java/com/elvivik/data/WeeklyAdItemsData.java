/*
 * Holds one weekly ad item: its name, image URL, id, listing id, several price strings and a price
 * qualifier. Only the name is changed from HTML to plain text; every other value is stored as
 * given. Each setter writes one field and its getter returns that field.
 */
package com.elvivik.data;

import android.text.Html;

public class WeeklyAdItemsData {
	

	private String _name = null;
	/**
	 * Written by setPrice and read by getPrice.
	 */
	private String _saleprice=null;
	private String _highprice=null;
	private String _lowprice=null;
	private String _finalprice=null;
	private String _productTCINid = null;
    private String _imageurl=null;
    private String _listingid=null;
    private String _pricequalifier=null;
    /**
     * Set only through setSalesPrice, and separate from _saleprice, so the two price values can
     * differ.
     */
    private String _salesPrice;
    
    public void setName (String Name) {
		// Html.fromHtml decodes entities and drops tags, and getProductName returns this
		// plain-text result.
		_name = Html.fromHtml(Name).toString();
	}
	public String getProductName () {
		return _name;
	}
    
    public void setProductImageURL (String productImageURL) {
    	_imageurl = productImageURL;
    }
    public String getProductImageURL () {
    	return _imageurl;
    }
    
    public void setProductTCINid (String productTCINid) {
		_productTCINid = productTCINid;
	}
	public String getProductTCINid () {
		return _productTCINid;
	}
	
	public void setPrice(String Price)
	{
		// Writes _saleprice, not _salesPrice, so getSalesPrice does not see this value.
		_saleprice =Price;
		
	}
	public String getPrice()
	{
		return _saleprice;
		 
	}
	
	public void setListingId(String listingId)
	{
		_listingid=listingId;
	}
	public String getListingId()
	{
		return _listingid;
	}
	
	public void sethighPrice(String highPrice)
	{
		_highprice=highPrice;
	}
	public String gethighPrice()
	{
		return _highprice;
	}
	
	public void setlowPrice(String lowPrice)
	{
		_lowprice=lowPrice;
	}
	public String getlowPrice()
	{
		return _lowprice;
	}
	public void setfinalPrice(String finalPrice)
	{
		_finalprice =finalPrice;
	}
	public String getfinalPrice()
	{
		return _finalprice;
	}
	public void setpricequalifier(String pricequalifier)
	  {
	  // The qualifier is stored as given, and nothing here combines it with the prices.
	  _pricequalifier=pricequalifier;
	  }
	  public String getpricequalifier()
	  {
		  return _pricequalifier;
	  }
	  
	  public void setSalesPrice(String salesPrice)
	  {
		_salesPrice=salesPrice;
	  }
	 
	  public String getSalesPrice()
	  {
		return _salesPrice;
	  }
}
