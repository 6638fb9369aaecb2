/*
 * Holds one browse category: a numeric node id that stays 0 until set, and a name that the setter
 * turns from HTML into plain text through Html.fromHtml.
 */
package com.elvivik.data;

import android.text.Html;

public class BrowseCategoriesData
{
	private long _browseNodeId = 0;
	private String _browseCategoryName = null;
	
	public void setBrowseNodeId( long value )
	{
		this._browseNodeId = value;
	}
	
	public long getBrowseNodeId()
	{
		return _browseNodeId;
	}
	
	public void setBrowseCategoryName( String value )
	{
		this._browseCategoryName = Html.fromHtml( value ).toString();
	}
	
	public String getBrowseCategoryName()
	{
		return _browseCategoryName;
	}
}
