/*
 * Holds one store's opening hours for weekdays, Saturday and Sunday as open and close string
 * pairs, along with its phone, concept name and alternate hours. The times are kept as the
 * caller's strings, with no parsing, so their format is whatever the source supplied.
 */
package com.elvivik.data;

import android.text.Html;

public class FIATsStoreData
{
	private String _storeWeekdayOpen;
	private String _storeWeekdayClose;
	private String _storeSatOpen;
	private String _storeSatClose;
	private String _storeSunOpen;
	private String _storeSunClose;
	private String _storePhoneNumber;
	private String _storeConceptName;
	private String _alternateHours;
	
	/**
	 * Each day has its own start and end pair, and setting one end does not touch the other.
	 */
	public void setStoreWeekDayStartTime( String value )
	{
		this._storeWeekdayOpen = value;
	}
	
	public String getStoreWeekDayStartTime()
	{
		return _storeWeekdayOpen;
	}
	
	public void setStoreWeekDayEndTime( String value )
	{
		this._storeWeekdayClose = value;
	}
	
	public String getStoreWeekDayEndTime()
	{
		return _storeWeekdayClose;
	}
	
	public void setStoreSatStartTime( String value )
	{
		this._storeSatOpen = value;
	}
	
	public String getStoreSatStartTime()
	{
		return _storeSatOpen;
	}
	
	public void setStoreSatEndTime( String value )
	{
		this._storeSatClose = value;
	}
	
	public String getStoreSatEndTime()
	{
		return _storeSatClose;
	}
	
	public void setStoreSunStartTime( String value )
	{
		this._storeSunOpen = value;
	}
	
	public String getStoreSunStartTime()
	{
		return _storeSunOpen;
	}
	
	public void setStoreSunEndTime( String value )
	{
		this._storeSunClose = value;
	}
	
	public String getStoreSunEndTime()
	{
		return _storeSunClose;
	}
	
	public void setStorePhone( String value )
	{
		this._storePhoneNumber = value;
	}
	
	public String getStorePhone()
	{
		return _storePhoneNumber;
	}
	
	public void setStoreConcept( String value )
	{
		// Only the concept name is decoded from HTML, and a null value fails inside Html.fromHtml.
		this._storeConceptName = Html.fromHtml( value ).toString();
	}
	
	public String getStoreConcept()
	{
		return _storeConceptName;
	}
	
	/**
	 * Alternate hours are free text stored unchanged and kept separate from the six day fields.
	 */
	public void setAlternateHours( String alternateHoursValue )
	{
		this._alternateHours = alternateHoursValue;
	}
	
	public String getAlternateHours()
	{
		return _alternateHours;
	}
}
