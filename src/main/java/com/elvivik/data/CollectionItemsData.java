/*
 * Holds one collection entry: ASIN and TCIN ids stored as given, and a title decoded from HTML
 * into plain text.
 */
package com.elvivik.data;

import android.text.Html;

public class CollectionItemsData
{
	private String  _collectionItemASIN = null;
	private String  _collectionItemTCIN = null;
	private String 	_collectionItemTitle = null;
	
	public void setCollectionItemASIN( String value )
	{
		this._collectionItemASIN = value;
	}
	
	public String getCollectionItemASIN()
	{
		return this._collectionItemASIN;
	}
	
	public void  setCollectionItemTCIN( String value )
	{
		this._collectionItemTCIN = value;
	}
	
	public String  getCollectionItemTCIN()
	{
		return this._collectionItemTCIN;
	}
	
	public void setCollectionItemTitle( String value )
	{
		// Html.fromHtml decodes entities and drops tags, so stored titles hold no markup.
		this._collectionItemTitle = Html.fromHtml( value ).toString();
	}
	
	public String getCollectionItemTitle()
	{
		return this._collectionItemTitle;
	}
}
