/*
 * Draws a marker for every store location on the map, an info window above the selected location,
 * and handles taps and D-pad keys that move the selection. The context must be a TargetStores
 * activity: the constructor casts it to read the location list, store list and store count, and
 * later calls route navigation and focus changes back to it. Taps, D-pad keys and handleDpadScroll
 * change the shared selection fields and then invalidate the map, and draw() paints from those
 * fields. drawInfoWindow stores the scaled window size in static fields, and isSameLocationHit
 * reads them, so its tap test uses the size from the last drawn window.
 */
package com.elvivik.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.elvivik.data.FindStoreData;

import java.util.ArrayList;
import java.util.Iterator;

public class MapLocationOverlay extends Overlay
{
	/** Y offset in pixels to line up the pin image with the point of GeoPoint */
	private static final int SPACING = 12;

	/**
	 * Text offset (x and y) in pixels, relative to the info window
	 */
	private static final int TEXT_OFFSET_X = 10;
	/**
	 * With these values the store name baseline sits 34 px below the window top and the address 54
	 * px below it (34 + 20).
	 */
	private static final int TEXT_OFFSET_Y = 34;
	/**
	 * On small screens the name baseline is 20 px below the window top, and the address uses
	 * TEXT_OFFSET_Y + 2, which is 36 px.
	 */
	private static final int TEXT_OFFSET_Y_LOWRESOLUTION = 20;

	/** Class variables **/
	ArrayList<TargetMapLocation> _targetStoreLocations = null;

	private Bitmap _pointerIcon;
	private Bitmap _arrowIcon;
	private Bitmap _displayDetailBGImage_raw;
	/**
	 * Scaled copy of the raw background, rebuilt on every draw while a location is selected.
	 */
	private Bitmap _displayDetailBGImage_decoded;
	Context _context;
	ArrayList<FindStoreData> _storesList = null;

	int _storesCount;
	/**
	 * Index of the focused location, set by a marker tap in getHitMapLocation and moved by D-pad
	 * keys; the same index is used for _targetStoreLocations and _storesList, so the two lists
	 * must line up entry for entry.
	 */
	private int _currentFocussedMapIndex = 0;

	public MapLocationOverlay(Context context)
	{
		super();
		this._context = context;
		// The cast throws ClassCastException if the overlay is built with any other kind of
		// context.
		_targetStoreLocations = (ArrayList<TargetMapLocation>)((TargetStores)_context).getMapLocations();
		_pointerIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.marker);
		_arrowIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.redarrow_map);
		
		_displayDetailBGImage_raw = BitmapFactory.decodeResource(_context.getResources(), R.drawable.map_grey_display);
		// The default marker's size is used to place every marker image and to size the marker hit
		// rectangles, whichever image is drawn.
		_pointerIconHeight = _pointerIcon.getHeight();
		_pointerIconWidth = _pointerIcon.getWidth();
		_storesCount = ((TargetStores)_context)._storesCount;
		_storesList = ((TargetStores)_context)._storesList;

		Display display = ((TargetStores)_context).getWindowManager().getDefaultDisplay();
 		_screenWidth = display.getWidth();
  		_screenHeight = display.getHeight();
		// Orientation and screen size are read once here, so they keep their construction-time
		// values afterwards.
		_isLandscapeMode= _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private String _action;
	public void setAction(String action)
	{
		// The value "rxtransfer" makes displayStoreDetails open the RX transfer screen instead of
		// the store details view.
		_action = action;
	}

	
	private TargetMapLocation _selectedMapLocation;
	/**
	 * -1 means no store is chosen; onTap resets it to -1 whenever the tap lands outside the open
	 * info window.
	 */
	private int _currentSelectedIndex = -1;

	public int getSelectedIndex()
	{
		return this._currentSelectedIndex;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when)
	{
		drawMapLocations(canvas,mapView,shadow);

		/* Draw the info window for the currently "focussed' map location */
		drawInfoWindow(canvas, mapView);

		// Returning false tells the map there is no need to draw again right away.
		return false;
	}

	/**
	 * Draw the mapview locations
	 * @param canvas
	 * @param mapView
	 * @param shadow
	 */
	private void drawMapLocations(Canvas canvas,MapView mapView, boolean shadow)
	{
		Iterator<TargetMapLocation> iterator = _targetStoreLocations.iterator();
		Point screenCoords = new Point();
		Bitmap pointericonImage = null;
		while (iterator.hasNext())
		{
	 		// This default marker is kept when availability is null and the store name does not
	 		// match the context's set store.
	 		int resId = R.drawable.marker;
			TargetMapLocation location = iterator.next();
			//Pick the marker by the inventory status of the store
			String availability = location.getAvailability();
			String storename = location.getStoreName();
			if(availability != null){
				// "Available" and "Out of Stock" match in any letter case, but the "Limited"
				// prefix only matches with a capital or a lowercase first letter; any other
				// non-null value gets the unknown marker.
				if(availability.equalsIgnoreCase("Available")) 
					resId = R.drawable.marker_available;
				else if(availability.equalsIgnoreCase("Out of Stock")) 
					resId = R.drawable.marker_outofstock;
				else if(availability.startsWith("Limited") || availability.startsWith("limited")) 
					resId = R.drawable.marker_limited;
				else 
					resId = R.drawable.marker_unknown;
			}else{
				if(storename != null) {
					if(storename.equals(((TargetStores)_context)._setStoreName))
						resId = R.drawable.marker_mystore;
				}
			}
			// A fresh bitmap is decoded for each marker on every draw.
			pointericonImage = BitmapFactory.decodeResource(_context.getResources(), resId);
			//Finding the positioning of store marker in map 
			mapView.getProjection().toPixels(location.getLocationPoint(),
					screenCoords);

			// The pin's bottom centre lands on the point: a 20x30 marker at screen point (100,200)
			// is drawn with its top-left corner at (90,170).
			canvas.drawBitmap(pointericonImage,
					(screenCoords.x - (_pointerIconWidth / 2)),
					(screenCoords.y - _pointerIconHeight),
					null);
		}
	}

	/**
	 * These are static, so every instance shares them; drawInfoWindow overwrites them with the
	 * scaled bitmap size.
	 */
	private static int INFO_WINDOW_WIDTH = 260;
	private static int INFO_WINDOW_HEIGHT = 60;
	private int _pointerIconHeight;
	private int _pointerIconWidth;
	private boolean _isLandscapeMode;
	private int _screenWidth;
	private int _screenHeight;

	/**
	 * Draw the info window for the currently "focussed' map location
	 * @param canvas
	 * @param mapView
	 */
	private void drawInfoWindow(Canvas canvas,MapView mapView)
	{
 		// Nothing is drawn when there is no selection, for example after clearPopup.
 		if( _selectedMapLocation != null )
		{
			// Get the store name and	store address
			String storeName = _selectedMapLocation.getName();
			String addrValue = _selectedMapLocation.getstreetAddress();
			int storeLen = storeName.length();
			int addrLen = addrValue.length(); 
			float percentageChange;
			Matrix matrix = new Matrix();
			
			//checking scalingpercentage based on length of storeName, addrValue
	  		if((addrLen < 19) && (storeLen < 19) ){
				percentageChange = 1.2f;
			}else{
				if(addrLen > storeLen){
					percentageChange =  ((float)addrValue.length()/20);
				}else{
					percentageChange =  ((float)storeName.length()/18);
				}
			}
	 		// Only the width is scaled; the height stays at the raw image height.
	 		matrix.postScale(percentageChange, 1.0f);
			int width = _displayDetailBGImage_raw.getWidth();// pixels
			int height = _displayDetailBGImage_raw.getHeight();// pixels
			//applying the matrix scaling and creating new Bitmap with scaled value for the background image
			_displayDetailBGImage_decoded = Bitmap.createBitmap(_displayDetailBGImage_raw, 0, 0, width, height, matrix, true);
			// Saved for isSameLocationHit, which tests taps against the window drawn last.
			INFO_WINDOW_HEIGHT = _displayDetailBGImage_decoded.getHeight();
			INFO_WINDOW_WIDTH = _displayDetailBGImage_decoded.getWidth();

			// Get the location of the pin point on the map.
			Point selDestinationOffset = new Point();
			mapView.getProjection().toPixels(_selectedMapLocation.getLocationPoint(), selDestinationOffset);
			
			// Setup the info window with the right size & location
			int INFO_WINDOW_LEFT = (selDestinationOffset.x - INFO_WINDOW_WIDTH / 2) + SPACING;
			int INFO_WINDOW_TOP = selDestinationOffset.y - INFO_WINDOW_HEIGHT - _pointerIconHeight;
			
			//Draw the Background info window
			canvas.drawBitmap(_displayDetailBGImage_decoded,INFO_WINDOW_LEFT,INFO_WINDOW_TOP,null);
			
			//Draw the arrow image on the infowindow for details page
			canvas.drawBitmap(_arrowIcon,
					(INFO_WINDOW_LEFT + INFO_WINDOW_WIDTH) - _arrowIcon.getWidth() - TEXT_OFFSET_X,
					(INFO_WINDOW_TOP + INFO_WINDOW_HEIGHT/2) - _arrowIcon.getHeight() + 5, null);
			
			// Draw the TextStrings in the info window. For the screen dimension
			// <=320 constrain the position of the strings in the info window.
			float textoffset_x = INFO_WINDOW_LEFT + TEXT_OFFSET_X;
			float textoffset_y;
			
			// The short side of the screen decides: a 480x320 landscape screen counts as small
			// (height 320), and so does a 320x480 portrait screen (width 320).
			if(( _isLandscapeMode && _screenHeight <= 320) || (! _isLandscapeMode && _screenWidth <= 320) )
			{
				// low resolution screen; move a lil higher.
				textoffset_y = INFO_WINDOW_TOP + TEXT_OFFSET_Y_LOWRESOLUTION;
			}else
				textoffset_y = INFO_WINDOW_TOP + TEXT_OFFSET_Y;
			canvas.drawText(storeName,textoffset_x, textoffset_y,getStoreNameTextPaint());

			textoffset_x = INFO_WINDOW_LEFT + TEXT_OFFSET_X;
			if(( _isLandscapeMode && _screenHeight <= 320) || (! _isLandscapeMode && _screenWidth <= 320) ){
				// The address line goes 36 px below the top on small screens and 54 px otherwise.
				textoffset_y = INFO_WINDOW_TOP + TEXT_OFFSET_Y + 2;
			}else
				textoffset_y = INFO_WINDOW_TOP + TEXT_OFFSET_Y + TEXT_OFFSET_Y_LOWRESOLUTION;

			canvas.drawText(addrValue, textoffset_x, textoffset_y,getStoreAddrTextPaint());
		}
	}	
	
	/**
	 * A new Paint is built on every call: bold white text, 13 px on small screens and 18 px
	 * elsewhere.
	 */
	private Paint getStoreNameTextPaint()
	{
		/* Init and set the text props*/
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextSize(((( _isLandscapeMode && _screenHeight <= 320) || (! _isLandscapeMode && _screenWidth <= 320) )? 13:18));
		textPaint.setAntiAlias(true);

		return textPaint;
 	}


	/**
	 * Same as the name paint but with the regular typeface, at 11 px or 16 px.
	 */
	private Paint getStoreAddrTextPaint()
	{
		/* Init and set the text props*/
		Paint textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(((( _isLandscapeMode && _screenHeight <= 320) || (! _isLandscapeMode && _screenWidth <= 320) )? 11:16));
		textPaint.setAntiAlias(true);

		return textPaint;
 	}

 

	@Override
	public boolean onTap(GeoPoint touch_pt, MapView mapView)
	{
		// Records whether the window was open before the hit tests below change the selection.
		boolean showInfoBox = (_selectedMapLocation != null);
		
		boolean isSameLocationHit = isSameLocationHit(mapView, touch_pt);

		// The context's D-pad index is synced to the focused index whichever way the tap went.
		_currentSelectedIndex = isSameLocationHit ? _currentFocussedMapIndex : -1;
		((TargetStores)_context).setDpadIndex(_currentFocussedMapIndex);

		/* If the same location is tapped, then we want to get some more store details */
		if( showInfoBox && isSameLocationHit)
		{
			_currentSelectedIndex = _currentFocussedMapIndex;
			// In the _isFiats mode a tap on the window requests availability for that store's
			// number instead of opening its details.
			if(((TargetStores)_context)._isFiats)
			{
				((TargetStores)_context).setStoreIndex(_currentSelectedIndex);
				FindStoreData storeData = _storesList.get(_currentSelectedIndex);
				((TargetStores)_context).getFIATsAvailabilityInfo(storeData.getStoreNumber());
			}else
			{
				((TargetStores)_context).hideSearchKeypad();
				displayStoreDetails();	
			}

		}else{

			// Replaces the selection, with null if no marker was hit, so a tap on empty map closes
			// an open window.
			_selectedMapLocation = getHitMapLocation(mapView, touch_pt);

			/* If we need to reset the hit data or set the hit data */
			if( (showInfoBox || _selectedMapLocation != null) )
			{
				/* Reposition the map view so the InfoWindow remains a the center of mapview */
				if( _selectedMapLocation != null)
				{
					
					// Centres the map on the newly chosen pin.
					GeoPoint dest = _selectedMapLocation.getLocationPoint();
					MapController mapController = mapView.getController();
					mapController.animateTo(dest);
					
				}

				/* Redraw to get the new InfoWindow */
				mapView.invalidate();
			}
		}

		// The tap is consumed only when a location ends up selected.
		return _selectedMapLocation != null;
	}
	
	
	public void  displayStoreDetails(){
		// _currentSelectedIndex must be a valid index into _storesList; -1 throws
		// IndexOutOfBoundsException.
		FindStoreData storeData = _storesList.get(_currentSelectedIndex);
		if(_action != null && _action.equals("rxtransfer"))
		{
		String storenum  = storeData.getStoreNumber();
		((TargetStores)_context).gotoRXTransfer(storenum);
		}
		else
		{
		((TargetStores)_context).setStoreIndex(_currentSelectedIndex);
		((TargetStores)_context).showStoreDetailsView(storeData);
		}		
	}

	/**
	 * Checks markers in list order and returns the first one whose rectangle holds the tap; on a
	 * hit it also moves the focused index to that marker.
	 */
	private TargetMapLocation getHitMapLocation(MapView mapView, GeoPoint touch_pt)
	{
		TargetMapLocation hitMapLocation = null;
		RectF hitTestRecr = new RectF();
		Point screenCoords = new Point();

		for( int idx=0; idx < _targetStoreLocations.size(); idx++ )
		{
			TargetMapLocation testLocation = _targetStoreLocations.get(idx);
			//converting latlang to pixels
			mapView.getProjection().toPixels(testLocation.getLocationPoint(), screenCoords);

			/* Setup a rect and test if the tap in the area of interest */
			hitTestRecr.set(-_pointerIconWidth/2, -_pointerIconHeight, _pointerIconWidth/2, 0);
			// Example: a 20x30 icon at (100,200) gives the rectangle (90,158)-(110,188), shifted
			// SPACING px up from the pin.
			hitTestRecr.offset(screenCoords.x, screenCoords.y - SPACING);
			// screenCoords is reused for the tap point only after the rectangle has been built
			// from the pin position.
			mapView.getProjection().toPixels(touch_pt, screenCoords);
			if (hitTestRecr.contains(screenCoords.x, screenCoords.y))
			{
				_currentFocussedMapIndex = idx;
				hitMapLocation = testLocation;
				break;
			}
		}

		return hitMapLocation;
	}

	private boolean isSameLocationHit(MapView mapView, GeoPoint touch_pt)
	{
		boolean isSameLocationHit = false;

		if( _selectedMapLocation != null )
		{
			Point screenCoords = new Point();

			/* Setup a rect and test if the tap in the area of interest */
			mapView.getProjection().toPixels(_selectedMapLocation.getLocationPoint(), screenCoords);

			// The rectangle has the size of the last drawn window and is placed centred on the pin
			// x, above the pin and SPACING px higher.
			RectF hitTestRecr = new RectF(0, 0, INFO_WINDOW_WIDTH, INFO_WINDOW_HEIGHT);
			
			
			int INFO_WINDOW_LEFT = screenCoords.x - INFO_WINDOW_WIDTH / 2;
			int INFO_WINDOW_TOP  = screenCoords.y - INFO_WINDOW_HEIGHT - _pointerIconHeight - SPACING;
			hitTestRecr.offset(INFO_WINDOW_LEFT, INFO_WINDOW_TOP);
			mapView.getProjection().toPixels(touch_pt, screenCoords);
			isSameLocationHit = hitTestRecr.contains(screenCoords.x, screenCoords.y);
		}

		return isSameLocationHit;
	}
	
	/**
	 * Focuses and selects idx, which must be valid for _targetStoreLocations, then centres the map
	 * on it and redraws to show its window.
	 */
	public void handleDpadScroll(int idx, MapView mapView)
	{

				_currentFocussedMapIndex = idx;
				_currentSelectedIndex = idx;
				_selectedMapLocation = _targetStoreLocations.get(_currentFocussedMapIndex);
		
				MapController mapController = mapView.getController();
				mapController.animateTo(_selectedMapLocation.getLocationPoint());
				mapView.invalidate();
			
	}
	
	public void setSelectedIndex(int index)
	{
			_currentSelectedIndex = index;
	}
	
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView)
	{
 		boolean bRet = false;

		// Right opens details for the focused store; the repeat-count check ignores auto-repeat
		// while the key is held.
		if( (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && event.getRepeatCount() == 0 && _currentFocussedMapIndex != -1)
		{
			_currentSelectedIndex = _currentFocussedMapIndex;
			displayStoreDetails();	
			bRet = true;
		}else if( (keyCode == KeyEvent.KEYCODE_DPAD_UP) && event.getRepeatCount() == 0 )
		{
				// Both focus branches move focus onto the map and step one store back; from index
				// 0 the index drops to -1, so it resets to 0, the popup closes and focus moves to
				// the navigation button.
				if(((TargetStores)_context)._mapRefreshBtn.hasFocus())
				{
					((TargetStores)_context)._mapRefreshBtn.clearFocus();
					((TargetStores)_context)._targetStoresMapView.requestFocus();
					
					--_currentFocussedMapIndex;
					((TargetStores)_context)._dpadIndex--;
					System.out.println("_currentFocussedMapIndex  : "+_currentFocussedMapIndex);
	
					if(_currentFocussedMapIndex >= 0)
					{
						handleDpadScroll(_currentFocussedMapIndex, mapView);
					}else{
						
						System.out.println("elseoop");
						_currentFocussedMapIndex = 0;
						((TargetStores)_context)._dpadIndex = -1;
						clearPopup(mapView);
						((TargetStores)_context)._targetStoresMapView.clearFocus();
						((TargetStores)_context).button_nav_stores.requestFocus();		
						((TargetStores)_context).button_nav_stores.requestFocusFromTouch();
					}
				}
				else if(((TargetStores)_context)._targetStoresMapView.hasFocus())
				{
					((TargetStores)_context)._mapRefreshBtn.clearFocus();
					((TargetStores)_context)._targetStoresMapView.requestFocus();
					
					--_currentFocussedMapIndex;
					((TargetStores)_context)._dpadIndex--;
					System.out.println("_currentFocussedMapIndex  : "+_currentFocussedMapIndex);
	
					if(_currentFocussedMapIndex >= 0)
					{
						handleDpadScroll(_currentFocussedMapIndex, mapView);
					}else{
						
						System.out.println("elseoop");
						_currentFocussedMapIndex = 0;
						((TargetStores)_context)._dpadIndex = -1;
						clearPopup(mapView);
						((TargetStores)_context)._targetStoresMapView.clearFocus();
						((TargetStores)_context).button_nav_stores.requestFocus();		
						((TargetStores)_context).button_nav_stores.requestFocusFromTouch();
					}
				}
				
			// Up is reported as handled even when neither view had focus.
			bRet = true;
		}else if( (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && event.getRepeatCount() == 0 && _currentFocussedMapIndex < _storesCount )
		{
				// Stepping past the last store clamps to the last index, closes the popup and
				// moves focus to the refresh button; with 3 stores, Down from index 2 gives 3 and
				// clamps back to 2.
				_currentFocussedMapIndex ++;
				((TargetStores)_context)._dpadIndex++;
				if(_currentFocussedMapIndex <= (_storesCount-1))
				{
					handleDpadScroll(_currentFocussedMapIndex, mapView);
					
	}else
	{
		_currentFocussedMapIndex = (_storesCount-1);
		((TargetStores)_context)._dpadIndex = _currentFocussedMapIndex;
		clearPopup(mapView);
		((TargetStores)_context)._targetStoresMapView.clearFocus();
		((TargetStores)_context)._mapRefreshBtn.requestFocus();
	}
			bRet = true;
		}else
			bRet = super.onKeyDown(keyCode, event, mapView);

		return bRet;
	}
	/**
	 * Hides the info window by clearing the selection; the indices are left unchanged.
	 */
	public void clearPopup(MapView mapView)
	{	
		_selectedMapLocation = null;
		mapView.invalidate();
	}
}
