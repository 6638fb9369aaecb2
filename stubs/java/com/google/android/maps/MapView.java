/*
 * Stand-in for the Google Maps add-on's com.google.android.maps.MapView, which can't be had here.
 * It draws no map tiles: a plain background with its overlays drawn over it, using a linear
 * (equirectangular) projection around the centre at 256 * 2^zoom pixels per 360 degrees. Taps
 * (on release) and keys go to the overlays, topmost first, until one handles them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private final MapController _controller = new MapController(this);
	private int _centerLatE6 = 0;
	private int _centerLonE6 = 0;
	private int _zoom = MIN_ZOOM;
	private ZoomControls _zoomControls;

	private final Projection _projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double ppd = pixelsPerDegree();
			out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - _centerLonE6) / 1e6 * ppd);
			out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - _centerLatE6) / 1e6 * ppd);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double ppd = pixelsPerDegree();
			return new GeoPoint((int) Math.round(_centerLatE6 + (getHeight() / 2.0 - y) / ppd * 1e6),
					(int) Math.round(_centerLonE6 + (x - getWidth() / 2.0) / ppd * 1e6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	private double pixelsPerDegree() {
		return 256.0 * Math.pow(2, _zoom) / 360.0;
	}

	int setZoom(int zoomLevel) {
		_zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return _zoom;
	}

	void setCenter(GeoPoint point) {
		_centerLatE6 = point.getLatitudeE6();
		_centerLonE6 = point.getLongitudeE6();
		invalidate();
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(_centerLatE6, _centerLonE6);
	}

	public MapController getController() {
		return _controller;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public Projection getProjection() {
		return _projection;
	}

	/** Shows or hides zoom in/out buttons at the bottom of the map. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && _zoomControls == null) {
			_zoomControls = new ZoomControls(getContext());
			_zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					setZoom(_zoom + 1);
				}
			});
			_zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					setZoom(_zoom - 1);
				}
			});
			addView(_zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		if (_zoomControls != null) {
			_zoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xE0));
		for (Overlay overlay : new ArrayList<Overlay>(_overlays)) {
			// Each overlay is drawn once, with shadow false; the real MapView draws every overlay
			// twice, a shadow pass first.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the release is acted on, as a tap at that pixel; a drag never moves the map here,
		// whereas the real MapView pans with it.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = _projection.fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> overlays = new ArrayList<Overlay>(_overlays);
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		List<Overlay> overlays = new ArrayList<Overlay>(_overlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onKeyDown(keyCode, event, this)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
