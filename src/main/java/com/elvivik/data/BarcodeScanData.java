package com.elvivik.data;

import android.text.Html;

/**
 * Product fields filled from a barcode lookup. The first six setters trim their input, so passing
 * null throws NullPointerException.
 */
public class BarcodeScanData
{
	private String asinId;	   	// store the corresponding ASIN Id for the small image url
	private String smallImageUrl; 	// stores the small image URL for a product
    private String productTitle;   	// stores product title for the corresponding small image url
    private String itemid;			// stores the corresponding Item Id for the small image
    private String deptid;			// stores the corresponding Dept Id for the small image
    private String classid;			// stores the corresponding Class Id for the small image
    
    private String _desc;
    private String _sellChannel;
    private String _upc;
    private String _webCatalogNumber;
    private String _availabilityInfo;
    private String _price;
    private String _tcin;
    
    public String getAsin()
    {
    	return asinId;
    }
    
    public void setAsin( String asinId )
    {
    	this.asinId = asinId.trim();
    }
    
    public String getSmallImageUrl()
    {
    	return smallImageUrl;
    }
    
    public void setSmallImageUrl( String smallImageUrl )
    {
    	this.smallImageUrl = smallImageUrl.trim();
    }
    
    public String getProductTitle()
    {
    	return productTitle;
    }
    
    public void setProductTitle( String productTitle )
    {
    	// Trims first, then turns HTML markup and entities into plain text.
    	this.productTitle = Html.fromHtml( productTitle.trim() ).toString();
    }
    
    public String getItemID()
    {
    	return itemid;
    }
    
    public void setItemID( String itemid )
    {
    	this.itemid = itemid.trim();
    }
    
    public String getDeptID()
    {
    	return deptid;
    }
    
    public void setDeptID( String deptid )
    {
    	this.deptid = deptid.trim();
    }
    
    public String getClassID()
    {
    	return classid;
    }
    
    public void setClassID( String classid )
    {
    	this.classid = classid.trim();
    }
    
    //  Creates a copy of the current object
    public BarcodeScanData copy()
    {
    	// Only the six image-related fields are carried over. Description, sell channel, UPC,
    	// catalog number, availability, price and TCIN stay null in the copy.
    	BarcodeScanData copy = new BarcodeScanData();
    	copy.asinId = this.asinId;
    	copy.smallImageUrl = this.smallImageUrl;
    	copy.productTitle = this.productTitle;
    	copy.itemid = this.itemid;
    	copy.deptid = this.deptid;
    	copy.classid = this.classid;
    	
    	return copy;
    }
    
    public void setDescription( String value )
	{
		// Decodes HTML into plain text without trimming, unlike the setters above.
		this._desc = Html.fromHtml( value ).toString();
	}
	
	public String getDescription()
	{
		return this._desc;
	}
	
	public void setSellChannel( String value )
	{
		// This setter and the ones below store the value as given, with no trimming or decoding.
		this._sellChannel = value;
	}
	
	public String getSellChannel()
	{
		return this._sellChannel;
	}
	
	public void setUPC( String value )
	{
		this._upc = value;
	}
	
	public String getUPC()
	{
		return this._upc;
	}
	
	public void setWebCatalogNumber( String value )
	{
		this._webCatalogNumber = value;
	}
	
	public String getWebCatalogNumber()
	{
		return this._webCatalogNumber;
	}
	
	public void setAvailabilityInfo( String value )
	{
		this._availabilityInfo = value;
	}
	
	public String getAvailabilityInfo()
	{
		return this._availabilityInfo;
	}
	
	public void setPrice( String value )
	{
		this._price = value;
	}
	
	public String getPrice()
	{
		return this._price;
	}
	
	public void setTcin( String value )
	{
		this._tcin = value;
	}
	
	public String getTcin()
	{
		return this._tcin;
	}
}
