/*
 * Built once per process in onCreate: the location manager and geocoder, a device identifier read
 * from local storage or newly stored there, and the app version name. Screens pair
 * startLocationManager with suspendLocationManager, and between those calls the shared listener
 * keeps _currentLocation current; getCurrentZipCode reverse-geocodes that fix. The analytics
 * report and the cart manager are built lazily under this object's lock from configuration values
 * plus the identifier and version set in onCreate, so neither should be requested before onCreate
 * has run.
 */
package com.elvivik.ui;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.elvivik.data.OmnitureData;
import com.elvivik.io.OmnitureReport;
import com.elvivik.io.ShoppingCartManager;
import com.elvivik.persistentstoreage.DataHelper;
import com.elvivik.util.TargetUtils;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Process-wide state shared by every screen: the current location fix, the analytics report and
 * the shopping cart manager.
 */
public class TargetApplication extends Application {

	private static final long LOCATION_MIN_TIME = 30000;
	private static final float LOCATION_MIN_DISTANCE = 50;

	private LocationManager _locationManager;
	private Geocoder _geocoder;
	private Location _currentLocation;
	private OmnitureReport _omnitureReport;
	private ShoppingCartManager _shoppingCartManager;
	private String _uuid;
	private String _appVersion;

	/**
	 * One listener instance is shared so that removeUpdates in suspendLocationManager unregisters
	 * every provider that startLocationManager registered; null fixes are ignored so the last good
	 * one stays.
	 */
	private final LocationListener _locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				_currentLocation = location;
			}
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		_locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		_geocoder = new Geocoder(this, Locale.getDefault());
		// Read before the version lookup; if storage fails this is null, and the report and cart
		// manager are then built with a null identifier.
		_uuid = getUUID();
		try {
			// A failed lookup leaves _appVersion null, and that null is passed on to the report
			// and the cart manager.
			_appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("exception while getting the app version : " + e);
		}
	}

	/**
	 * Takes the newest last known fix of the enabled providers and requests updates from them.
	 * Paired with suspendLocationManager.
	 */
	public void startLocationManager() {
		if (_locationManager == null) {
			return;
		}
		// getProviders(true) returns only enabled providers, so a provider switched on later is
		// not used until the next start.
		for (String provider : _locationManager.getProviders(true)) {
			Location last = _locationManager.getLastKnownLocation(provider);
			// Keeps the newest fix by timestamp: a network fix at time 1000 and a GPS fix at 900
			// leave the network one, and a fix the listener delivered earlier survives if it is
			// newer than both.
			if (last != null && (_currentLocation == null || last.getTime() > _currentLocation.getTime())) {
				_currentLocation = last;
			}
			// Times are in milliseconds and distance in meters: an update at most every 30 s and
			// only after 50 m of movement.
			_locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, _locationListener);
		}
	}

	/**
	 * Stops the location updates; the last fix is kept.
	 */
	public void suspendLocationManager() {
		if (_locationManager != null) {
			_locationManager.removeUpdates(_locationListener);
		}
	}

	/**
	 * @return the last location fix, null when there is none.
	 */
	public Location getCurrentLocation() {
		return _currentLocation;
	}

	/**
	 * @return the postal code of the current location fix, null when there is no fix or no address.
	 */
	public String getCurrentZipCode() {
		// Copied to a local so that a listener update during the call cannot change which fix is
		// geocoded.
		Location location = _currentLocation;
		if (location == null) {
			return null;
		}
		try {
			// Asks for a single address; the geocoder call blocks, and any exception, such as
			// having no geocoding backend, ends in the null return below.
			List<Address> addresses = _geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0).getPostalCode();
			}
		} catch (Exception e) {
			System.out.println("exception while getting the zip code : " + e);
		}
		return null;
	}

	/**
	 * Sends one page view. The report is created on the first request.
	 */
	public synchronized void submitAnalyticsRequest(OmnitureData omniData) {
		// Built on the first page view, so the configuration values it reads have had a chance to
		// load; later calls reuse it even if the configuration changes.
		if (_omnitureReport == null) {
			_omnitureReport = new OmnitureReport(this, TargetUtils.OMNITURE_SUITE, "USD", null, null,
					(String) TargetUtils.getConfigurationValue("ENV_PROD", null), _uuid, _appVersion);
		}
		_omnitureReport.makeAnalyticsRequest(omniData);
	}

	/**
	 * @return the cart manager, created once the configuration holds the cart settings; null before.
	 */
	public synchronized ShoppingCartManager getShoppingCartManager() {
		// The cookie domain serves as the sign that the configuration has loaded; until it is
		// present every call returns null and checks again next time.
		if (_shoppingCartManager == null && TargetUtils.getConfigurationValue("USABLENET_COOKIE_DOMAIN", null) != null) {
			_shoppingCartManager = new ShoppingCartManager(_uuid, null, TargetUtils.OMNITURE_SUITE,
					(String) TargetUtils.getConfigurationValue("URL_USABLENET_CART", null),
					(String) TargetUtils.getConfigurationValue("USABLENET_COOKIE_DOMAIN", null),
					(String) TargetUtils.getConfigurationValue("USABLENET_COOKIE_ROOT", null),
					Build.MODEL, Build.VERSION.RELEASE, _appVersion,
					(String) TargetUtils.getConfigurationValue("ENV_PROD", null), "USD");
		}
		return _shoppingCartManager;
	}

	/**
	 * Posts the item to the cart. Blocks, so it is called off the UI thread.
	 */
	public void addToShoppingCart(String catalogNumber) {
		ShoppingCartManager scm = getShoppingCartManager();
		// A missing cart manager is reported with a fixed message instead of throwing; a null or
		// empty result from addToCart counts as success and prints nothing.
		String error = (scm != null) ? scm.addToCart(catalogNumber) : "CONFIG DATA NOT PROPERLY LOADED.";
		if (error != null && error.length() > 0) {
			System.out.println("add to cart failed : " + error);
		}
	}

	/**
	 * Reads the stored identifier, and creates and stores a random one when none is stored.
	 */
	private String getUUID() {
		String uuid = null;
		DataHelper dh = null;
		try {
			dh = new DataHelper(this, DataHelper.DATA_TYPE_UUID);
			uuid = dh.getUUID();
			// A new random identifier is stored only when none was found, so it survives restarts;
			// if the insert throws, the fresh value is still returned for this run.
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				dh.insertUUIDData(uuid);
			}
		} catch (Exception ce) {
			System.out.println("exception while getting the UUID : " + ce);
		} finally {
			// The database is closed on every path once the helper exists; if the constructor
			// threw there is nothing to close.
			if (dh != null)
				dh.closeDB();
		}
		return uuid;
	}
}
