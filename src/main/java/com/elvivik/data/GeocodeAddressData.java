/*
 * Plain holder for the coordinates of one geocode reply; a geocode handler's getParsedData returns
 * it, and callers get both values back as unparsed strings.
 */
package com.elvivik.data;

/**
 * Latitude and longitude of a geocoded zip code or city, as the text the service sent. Both stay
 * null until set.
 */
public class GeocodeAddressData
{
	private String _latitude = null;
	private String _longitude = null;
	
	public void setLatitude( String value )
	{
		this._latitude = value;
	}
	
	public String getLatitude()
	{
		return _latitude;
	}
	
	public void setLongitude( String value )
	{
		this._longitude = value;
	}
	
	public String getLongitude()
	{
		return _longitude;
	}
}
