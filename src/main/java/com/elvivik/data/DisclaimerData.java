/*
 * Holds one disclaimer as a type code, a type and its copy text; only the copy text is turned from
 * HTML into plain text.
 */
package com.elvivik.data;

import android.text.Html;

public class DisclaimerData
{
	private String _typeCode;
	private String _type;
	private String _copy;
	
	public void setTypeCode( String value )
	{
		this._typeCode = value;
	}
	
	public String getTypeCode()
	{
		return _typeCode;
	}
	
	public void setType( String value )
	{
		this._type = value;
	}
	
	public String getType()
	{
		return _type;
	}
	
	public void setCopy( String value )
	{
		this._copy = Html.fromHtml( value ).toString();
	}
	
	public String getCopy()
	{
		return this._copy;
	}
}
