/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MyLocationOverlay, which can't be
 * had here. It only keeps whether showing the user's location is enabled; it draws nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean _myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		_myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		_myLocationEnabled = false;
	}
}
