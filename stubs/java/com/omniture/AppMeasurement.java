/*
 * Stand-in for the analytics library's tracker (com.omniture.AppMeasurement), which can't be had
 * here. It holds the variables the app sets (directly and by reflection on public fields), and
 * track() records the variables that are set as one hit, kept in memory and logged. Nothing is
 * sent anywhere.
 */
package com.omniture;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppMeasurement {
	/** Every hit tracked in this process, oldest first: variable name to value. */
	public static final List<Map<String, String>> HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public String account, currencyCode, dc, trackingServer, server, visitorID;
	public String pageName, channel, events, products;
	public boolean ssl, debugTracking;
	public String eVar1, eVar6, eVar7, eVar8, eVar9, eVar10, eVar11, eVar12, eVar13, eVar14, eVar16,
			eVar18, eVar19, eVar21, eVar30, eVar31, eVar32, eVar49, eVar50;
	public String prop1, prop2, prop3, prop4, prop5, prop6, prop7, prop8, prop9, prop11, prop12,
			prop14, prop15, prop16, prop19, prop20, prop21, prop22, prop23, prop25, prop26, prop29, prop30;

	public AppMeasurement(Application app) {
	}

	/** Clears the per-page variables: page name, channel, events, products, eVars and props. */
	public void clearVars() {
		for (Field f : getClass().getFields()) {
			String n = f.getName();
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())
					&& (n.startsWith("eVar") || n.startsWith("prop") || n.equals("pageName")
							|| n.equals("channel") || n.equals("events") || n.equals("products"))) {
				try {
					f.set(this, null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Records the variables that are set as one hit. */
	public void track() {
		Map<String, String> hit = new TreeMap<String, String>();
		for (Field f : getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			try {
				Object v = f.get(this);
				if (v instanceof String) hit.put(f.getName(), (String) v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		HITS.add(hit);
		Log.i("AppMeasurement", "hit " + hit);
	}
}
