/*
 * Holds one map marker. The constructor converts the degree coordinates to the integer
 * microdegrees that GeoPoint takes and keeps the texts for the info window; nothing changes
 * afterwards.
 */
package com.elvivik.ui;

import com.google.android.maps.GeoPoint;

/**
 * One store shown on the stores map.
 */
public class TargetMapLocation {

	private String _name;
	private GeoPoint _locationPoint;
	private String _streetAddress;
	private String _storeName;
	private String _availability;

	/**
	 * @param name drawn as the first line of the info window
	 * @param latitude in degrees
	 * @param longitude in degrees
	 * @param streetAddress drawn as the second line of the info window
	 * @param storeName
	 * @param availability inventory status, or null
	 */
	public TargetMapLocation(String name, double latitude, double longitude, String streetAddress, String storeName, String availability) {
		_name = name;
		// Multiplying by 1e6 and casting truncates toward zero, so 44.9700007 becomes 44970000;
		// anything finer than a millionth of a degree is lost.
		_locationPoint = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		_streetAddress = streetAddress;
		_storeName = storeName;
		_availability = availability;
	}

	public GeoPoint getLocationPoint() {
		return _locationPoint;
	}

	public String getName() {
		return _name;
	}

	public String getstreetAddress() {
		return _streetAddress;
	}

	public String getStoreName() {
		return _storeName;
	}

	public String getAvailability() {
		return _availability;
	}
}
