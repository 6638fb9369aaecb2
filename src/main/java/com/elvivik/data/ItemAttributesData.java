/*
 * Holds an item's name and description, each decoded from HTML into plain text, plus a features
 * map stored by reference.
 */
package com.elvivik.data;

import android.text.Html;

import java.util.HashMap;

public class ItemAttributesData
{
	private String _itemName = null;
	private String _description = null;
	/**
	 * An untyped HashMap, so its key and value types rest on what callers put in it.
	 */
	private HashMap _featuresData = null;
	
	public void setItemName( String value )
	{
		this._itemName = Html.fromHtml( value ).toString();
	}
	
	public String getItemName()
	{
		return _itemName;
	}
	
	public void setDescription( String value )
	{
		this._description = Html.fromHtml( value ).toString();
	}
	
	public String getDescription()
	{
		return this._description;
	}
	
	public void setFeaturesMap( HashMap value )
	{
		this._featuresData = value;
	}
	
	public HashMap getFeaturesMap()
	{
		return this._featuresData;
	}
}
