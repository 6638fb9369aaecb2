/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.Overlay, which can't be had here:
 * a layer drawn over a MapView that may take its taps and keys. By default it draws nothing and
 * handles nothing.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;

public abstract class Overlay {

	public Overlay() {
	}

	/** Draws the layer; returns true when it wants to be drawn again at once. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** Returns true when the tap was handled, which stops it reaching the layers below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** Returns true when the key was handled. */
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}
}
