/*
 * Holds one product row of a browse listing: image URLs and sizes, ASIN and TCIN ids, name, sell
 * channel, price, rating figures, a page count and DPCI. Every setter stores its argument as given
 * except setProductName, which decodes HTML into plain text. Unset strings read as null, and unset
 * numbers read as 0.
 */
package com.elvivik.data;

import android.text.Html;

public class BrowseItemsData
{
	private String _productSmallImageURL 	= null;
	private int _productSmallImageSize;
	private String _productMediumImageURL 	= null;
	private int _productMediumImageSize;
	/**
	 * The setter keeps the caller's array reference and the getter returns that same array, so
	 * writes through either reach this object.
	 */
	private String[] _variantCategoryImages	= null;
	private String _productASINid 			= null;
	private String _productTCINid			= null;
	private String _productName 			= null;
	private String _productSellChannel		= null;
	/**
	 * Price is kept as the caller's string, with no parsing or formatting.
	 */
	private String _productPrice			= null;
	/**
	 * A rating of 0 is indistinguishable from a rating that was never set.
	 */
	private double _productAverageRating	= 0;
	private int _productNoOfRating;
	/**
	 * A page count stored on each row, kept as given.
	 */
	private int _totalPages;
	private String _dpci					= null;
	
	public void setProductSmallImageURL( String value )
	{
		this._productSmallImageURL = value;
	}
	
	public String getProductSmallImageURL()
	{
		return this._productSmallImageURL;
	}
	
	public void setProductSmallImageSize( int value )
	{
		this._productSmallImageSize = value;
	}
	
	public int getProductSmallImageSize()
	{
		return this._productSmallImageSize;
	}
	
	public void setProductMediumImageURL( String value )
	{
		this._productMediumImageURL = value;
	}
	
	public String getProductMediumImageURL()
	{
		return this._productMediumImageURL;
	}
	
	public void setProductMediumImageSize( int value )
	{
		this._productMediumImageSize = value;
	}
	
	public int getProductMediumImageSize()
	{
		return this._productMediumImageSize;
	}
	
	public void setVariantCategoryImage( String[] value )
	{
		this._variantCategoryImages = value;
	}
	
	public String[] getVariantCategoryImage()
	{
		return this._variantCategoryImages;
	}
	
	public void setProductASINid( String value )
	{
		this._productASINid = value;
	}
	
	public String getProductASINid()
	{
		return this._productASINid;
	}
	
	public void setProductTCINid( String value )
	{
		this._productTCINid = value;
	}
	
	public String getProductTCINid()
	{
		return this._productTCINid;
	}
	
	public void setProductName( String value )
	{
		// A null value fails inside Html.fromHtml, so callers must pass a string.
		this._productName = Html.fromHtml( value ).toString();
	}
	
	public String getProductName()
	{
		return this._productName;
	}
	
	public void setSellChannel( String value )
	{
		this._productSellChannel = value;
	}
	
	public String getSellChannel()
	{
		return this._productSellChannel;
	}
	
	public void setProductPrice( String value )
	{
		this._productPrice = value;
	}
	
	public String getProductPrice()
	{
		return this._productPrice;
	}
	
	public void setProductAverageRating( double value )
	{
		this._productAverageRating = value;
	}
	
	public double getProductAverageRating()
	{
		return this._productAverageRating;
	}
	
	public void setProductTotalRating( int value )
	{
		this._productNoOfRating = value;
	}
	
	public int getProductTotalRating()
	{
		return this._productNoOfRating;
	}
	
	public void setTotalPages( int value )
	{
		this._totalPages = value;
	}
	
	public int getTotalPages()
	{
		return this._totalPages;
	}
	
	public void setDPCI( String value )
	{
		this._dpci = value;
	}
	
	public String getDPCI()
	{
		return this._dpci;
	}
}
