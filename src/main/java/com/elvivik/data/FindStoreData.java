/*
 * Holds one store search result: day hours, coordinates, name, number, distance, phone, address,
 * alternate hours, availability and a list of store concepts. The string setters trim their input,
 * and the name is also decoded from HTML. setConceptsList sorts the concepts by a fixed rank
 * table, so readers of getConceptsList get the ranked order.
 */
package com.elvivik.data;

import android.text.Html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FindStoreData
{
	private String weekdayOpenTime;
	private String weekdayCloseTime;
	private String saturdayOpenTime;
	private String saturdayCloseTime;
	private String sundayOpenTime;
	private String sundayCloseTime;
	/**
	 * Coordinates and distance are kept as trimmed strings, not parsed numbers.
	 */
	private String latitude;
	private String longitude; 
	private String storeName;
	private String storeNumber;
	private String distanceInMiles;
	private String phoneNumber;
	private String streetName;
	private String cityName;
	private String stateName;
	private String zipcode;
	
	private String alternateHours;
	
	/**
	 * After setConceptsList this is the caller's own list, sorted in place.
	 */
	private ArrayList<StoreConceptsData> _conceptsList;
	private String	availabilityStatus;
	
	public String getWeekdayOpenTime() {
		return weekdayOpenTime;
	}

	public void setWeekdayOpenTime(String weekdayOpenTime) {
		// trim on a null argument throws NullPointerException, and this holds for every trimming
		// setter here.
		this.weekdayOpenTime = weekdayOpenTime.trim();
	}

	public String getWeekdayCloseTime() {
		return weekdayCloseTime;
	}

	public void setWeekdayCloseTime(String weekdayCloseTime) {
		this.weekdayCloseTime = weekdayCloseTime.trim();
	}

	public String getSaturdayOpenTime() {
		return saturdayOpenTime;
	}

	public void setSaturdayOpenTime(String saturdayOpenTime) {
		this.saturdayOpenTime = saturdayOpenTime.trim();
	}

	public String getSaturdayCloseTime() {
		return saturdayCloseTime;
	}

	public void setSaturdayCloseTime(String saturdayCloseTime) {
		this.saturdayCloseTime = saturdayCloseTime.trim();
	}

	public String getSundayOpenTime() {
		return sundayOpenTime;
	}

	public void setSundayOpenTime(String sundayOpenTime) {
		this.sundayOpenTime = sundayOpenTime.trim();
	}

	public String getSundayCloseTime() {
		return sundayCloseTime;
	}

	public void setSundayCloseTime(String sundayCloseTime) {
		this.sundayCloseTime = sundayCloseTime.trim();
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude.trim();
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude.trim();
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		// Trims first and then decodes HTML, so surrounding whitespace is removed before the
		// entities are turned into text.
		this.storeName = Html.fromHtml(storeName.trim()).toString();
	}

	public String getStoreNumber() {
		return storeNumber;
	}

	public void setStoreNumber(String storeNumber) {
		this.storeNumber = storeNumber.trim();
	}

	public String getDistanceInMiles() {
		return distanceInMiles;
	}

	public void setDistanceInMiles(String distanceInMiles) {
		this.distanceInMiles = distanceInMiles.trim();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber.trim();
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName.trim();
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName.trim();
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName.trim();
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode.trim();
	}
	
	public void setAlternateHours( String value )
	{
		this.alternateHours = value;
	}
	
	public String getAlternateHours()
	{
		return this.alternateHours;
	}
	
	/**
	 * Maps a concept name, without regard to case, to a sort rank from 0 to 10. Two names share
	 * rank 0 and two share rank 3, and any name not in the table, including "", gets 10. For
	 * example, "Pharmacy" gives 1 and "bakery" gives 10.
	 */
	private Integer getStoreConceptRank(String value)
	{
		Integer rank = null;
		
		if( value == null )
		{
			// null is returned only for a null name, and the comparator never passes one because
			// it substitutes "".
			rank = null;
		}
		else
		{
			if( value.equalsIgnoreCase("supertarget") || value.equalsIgnoreCase("freshgrocery"))
			{
				rank = new Integer(0);
			}
			else if( value.equalsIgnoreCase("pharmacy") )
			{
				rank = new Integer(1);
			}
			else if( value.equalsIgnoreCase("starbucks") )
			{
				rank = new Integer(2);
			}
			else if( value.equalsIgnoreCase("photolab") || value.equalsIgnoreCase("photo"))
			{
				rank = new Integer(3);
			}
			else if( value.equalsIgnoreCase("optical") )
			{
				rank = new Integer(4);
			}
			else if( value.equalsIgnoreCase("clinic") )
			{
				rank = new Integer(5);
			}
			else if( value.equalsIgnoreCase("Portrait") )
			{
				rank = new Integer(6);
			}
			else if( value.equalsIgnoreCase("WINE") )
			{
				rank = new Integer(7);
			}
			else if( value.equalsIgnoreCase("flushot") )
			{
				rank = new Integer(8);
			}
			else if( value.equalsIgnoreCase("uniform") )
			{
				rank = new Integer(9);
			}
			else
			{
				rank = new Integer(10);
			}
		}
		return rank;
	}
	public void setConceptsList( ArrayList<StoreConceptsData> storesConceptsList )
	{
		this._conceptsList = storesConceptsList;
	
		// A null list or one with a single entry is stored without sorting.
		if( this._conceptsList != null && _conceptsList.size() > 1 )
		{
			// Collections.sort is stable, so concepts with equal rank keep their input order. For
			// example, clinic, pharmacy, starbucks has ranks 5, 1 and 2, and sorts to pharmacy,
			// starbucks, clinic.
			Collections.sort( this._conceptsList, new Comparator<StoreConceptsData>(){

			@Override
			public int compare( StoreConceptsData first, StoreConceptsData second )
			{
				// A null entry or name is ranked as an empty name, which maps to 10, so it sorts last.
				String conceptName1 = (first != null && first.getConceptName() != null ? first.getConceptName() : "");
				String conceptName2 = (second != null && second.getConceptName() != null ? second.getConceptName() : "");
				
				return getStoreConceptRank( conceptName1 ).compareTo( getStoreConceptRank( conceptName2 ) );
			}} );	
		}
	}
	
	public ArrayList<StoreConceptsData> getConceptsList()
	{
		return this._conceptsList;
	}
	
	public void setAvailabilityStatus( String value )
	{
		this.availabilityStatus = value;
	}
	
	/**
	 * This is the reader for availabilityStatus despite its shorter name.
	 */
	public String getAvailability()
	{
		return this.availabilityStatus;
	}
}
