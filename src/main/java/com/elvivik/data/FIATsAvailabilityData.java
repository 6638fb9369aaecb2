/*
 * Holds a store availability answer: status, department and aisle stored as given, and an error
 * message decoded from HTML into plain text.
 */
package com.elvivik.data;

import android.text.Html;

public class FIATsAvailabilityData
{
	private String  _availabilityStatus = null;
	private String 	_department 		= null;
	private String 	_aisleInfo 			= null;
	private String 	_errorMessage 		= null;
	
	public void setAvailabilityStatus( String value )
	{
		this._availabilityStatus = value;
	}
	
	public String getAvailabilityStatus()
	{
		return _availabilityStatus;
	}
	
	public void setDepartment( String value )
	{
		this._department = value;
	}
	
	public String getDepartment()
	{
		return _department;
	}
	
	public void setAisleInfo( String value )
	{
		this._aisleInfo = value;
	}
	
	public String getAisleInfo()
	{
		return _aisleInfo;
	}
	
	public void setErrorMessage( String value )
	{
		// A null message fails inside Html.fromHtml, so callers must pass a string when setting
		// it.
		this._errorMessage = Html.fromHtml( value ).toString();
	}
	
	public String getErrorMessage()
	{
		return this._errorMessage;
	}
}
