/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MapActivity, which can't be had
 * here: an Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the map shows a route (the map service's terms ask for it). */
	protected abstract boolean isRouteDisplayed();
}
