/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.Projection, which can't be had
 * here: converts between map points and screen pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Pixel position of the point within the view; fills and returns out (a new Point if null). */
	Point toPixels(GeoPoint in, Point out);

	/** Map point at the pixel position within the view. */
	GeoPoint fromPixels(int x, int y);
}
