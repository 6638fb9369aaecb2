/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MapController, which can't be had
 * here: moves and zooms its MapView (animateTo jumps, with no animation).
 */
package com.google.android.maps;

public class MapController {
	private final MapView _mapView;

	MapController(MapView mapView) {
		_mapView = mapView;
	}

	/** Sets the zoom level, clamped to 1..21; returns the level set. */
	public int setZoom(int zoomLevel) {
		return _mapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		_mapView.setCenter(point);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
