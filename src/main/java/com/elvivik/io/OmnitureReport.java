/*
 * Wraps an AppMeasurement tracker to send page-view analytics with device details attached. The
 * constructor creates the tracker only when an Application is given, and fills two base maps,
 * eVars and props, from the device model, OS release, UUID and app version. Each
 * makeAnalyticsRequest clears the tracker and sets page name, channel, events and products. It
 * then copies the base maps and the caller's maps onto same-named tracker fields by reflection,
 * stamps time parting into eVar9 and prop9, and calls track. The tracker must exist before any
 * request is made.
 */
package com.elvivik.io;

import android.app.Application;
import android.os.Build;

import com.omniture.AppMeasurement;
import com.elvivik.data.OmnitureData;

import java.lang.reflect.Field;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class OmnitureReport {
	private AppMeasurement _omniTracker = null;
	private String _account = null;
	private String _currencyCode = null;
	private String _dc = null;
	private String _trackingServer = "";
	private String _servicesServer = "";
	private String _deviceID = "";
	private String _platform = "android";
	private HashMap<String, String> _baseEvars = new HashMap<String, String>();
	private HashMap<String, String> _baseProps = new HashMap<String, String>();

	/**
	 * Constructor.
	 * 
	 * @param app
	 * @param account
	 * @param currencyCode
	 * @param dc
	 * @param trackingServer
	 * @param servicesServer
	 * @param UUID
	 */
	public OmnitureReport(Application app, String account, String currencyCode, String dc, String trackingServer, String servicesServer, String UUID, String appVersion) {
		_account = account;
		_currencyCode = currencyCode;
		_dc = dc;
		_trackingServer = trackingServer;
		_servicesServer = servicesServer;

		initTracker(app, account, currencyCode, dc, trackingServer, servicesServer, UUID);
		initEvars(UUID, appVersion);
		initProps(UUID, appVersion);
	}

	/**
	 * 
	 * @param app
	 * @param account
	 * @param currencyCode
	 * @param dc
	 * @param trackingServer
	 * @param servicesServer
	 * @param visitorID
	 */
	public void initTracker(Application app, String account, String currencyCode, String dc, String trackingServer, String servicesServer, String visitorID) {
		// With a null Application no tracker is built, and _omniTracker keeps its null value.
		if (app != null) {
			_omniTracker = new AppMeasurement(app);
			_omniTracker.account = account;
			_omniTracker.currencyCode = currencyCode;
			_omniTracker.dc = dc;
			_omniTracker.trackingServer = trackingServer;
			_omniTracker.server = servicesServer;
			_omniTracker.visitorID = visitorID;
			_omniTracker.ssl = true;
			_omniTracker.debugTracking = false;
		}
	}

	public void initEvars(String UUID, String appVersion) {
		// Get the system values
		String deviceType = android.os.Build.MODEL; // component model
		String osVersion = android.os.Build.VERSION.RELEASE;

		// Null inputs become empty strings, so the base maps never hold null values.
		_baseEvars.put("eVar11", (deviceType != null ? deviceType : ""));
		_baseEvars.put("eVar14", (UUID != null ? UUID : ""));
		_baseEvars.put("eVar49", (osVersion != null ? osVersion : ""));
		_baseEvars.put("eVar50", (appVersion != null ? appVersion : ""));
	}

	public void initProps(String UUID, String appVersion) {
		// Get the system values
		String deviceType = android.os.Build.MODEL; // component model
		String osVersion = android.os.Build.VERSION.RELEASE;
		
		_baseProps.put("prop4", _platform);
		_baseProps.put("prop19", (UUID != null ? UUID : ""));
		_baseProps.put("prop20", "D=User-Agent");
		_baseProps.put("prop21", (deviceType != null ? deviceType : ""));
		_baseProps.put("prop22", (osVersion != null ? osVersion : ""));
		_baseProps.put("prop23", (appVersion != null ? appVersion : ""));

	}

	/**
	 * 
	 * @param pageName
	 * @param channel
	 * @param evars
	 * @param props
	 */
	public void makeAnalyticsRequest(String pageName, String channel, String events, String products, HashMap<String, String> evars, HashMap<String, String> props) {
		// A blank or whitespace-only page name or channel returns before clearVars, leaving the
		// tracker's previous values untouched.
		if (pageName == null || pageName.trim().length() <= 0 || channel == null || channel.trim().length() <= 0) {
			return;
		}

		// Clearing first keeps eVars, props and events from the last request out of this one.
		_omniTracker.clearVars();

		_omniTracker.pageName = pageName;
		_omniTracker.channel = channel;

		if (events != null && events.trim().length() > 0) {
			_omniTracker.events = events;
		}

		if (products != null && products.trim().length() > 0) {
			_omniTracker.products = products;
		}

		// Set base values
		addOmniTrackerValues(_baseProps);
		addOmniTrackerValues(_baseEvars);

		// Set pass in values
		addOmniTrackerValues(evars);
		addOmniTrackerValues(props);

		// Add time parting
		String tp = getTimeParting();
		// Set after all maps, so any eVar9 or prop9 passed in is replaced by the time parting.
		_omniTracker.eVar9 = tp;
		_omniTracker.prop9 = tp;

		_omniTracker.track();
	}

	/**
	 * 
	 * @param omniData
	 */
	public void makeAnalyticsRequest(OmnitureData omniData) {
		if (omniData != null) {
			makeAnalyticsRequest(omniData.getPageName(), omniData.getChannel(), omniData.getEvents(), omniData.getProducts(), omniData.getEvars(), omniData.getProps());
		}
	}

	/**
	 * Copies each entry onto the tracker field of the same name, via reflection.
	 * 
	 * @param valMap
	 */
	private void addOmniTrackerValues(HashMap<String, String> valMap) {
		try {
			// A null map throws here and is swallowed by the outer catch, so it adds nothing.
			Iterator<?> iter = valMap.keySet().iterator();
			while(iter.hasNext()) {
				String key = (String)iter.next();
				String val = valMap.get(key);
				try {
					 // getField finds only public fields. A key with no matching public field
					 // fails on its own, and the remaining keys still apply.
					 Field setting = _omniTracker.getClass().getField(key); 
					 setting.set(_omniTracker, val);
				} catch (Exception e) {
					// Don't have access to that variable
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * @return A string representation of time parting based on user's current local values (NOT UTC!)
	 */
	private static String getTimeParting() {
		// Builds the type of day, the lowercase day name, the hour from 1 to 24 (kk, so midnight
		// is 24) and the half hour, with no separator between hour and minutes. Example: Saturday
		// at 14:45 gives "weekend:" + "saturday:14" + "30" = "weekend:saturday:1430".
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String tp = "";

		switch (dow) { // Calendar.SUNDAY = 1
			case Calendar.SUNDAY:
			case Calendar.SATURDAY:
				tp = "weekend:";
				break;
			default:
				tp = "weekday:";
				break;
		}

		Date date = new Date();
		Format formatter = new SimpleDateFormat("EEEE:kk");
		String s = formatter.format(date);
		int minutes = Calendar.getInstance().get(Calendar.MINUTE);
		String minute = "00";
		// Minutes 0–29 become 00 and minutes 30–59 become 30.
		if (minutes >= 30) {
			minute = "30";
		}
		tp += s.toLowerCase();
		tp += minute;
		return tp;
	}	
}
