/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MyLocationOverlay, which can't be
 * had here. Enabling or disabling the user's location does nothing; it draws nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		// Always true, even with no location provider enabled.
		return true;
	}

	public void disableMyLocation() {
	}
}
