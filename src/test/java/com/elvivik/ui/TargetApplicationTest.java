/*
 * Robolectric tests of TargetApplication, all on the application object Robolectric creates. A
 * simulated GPS fix reaches the app's LocationManager listener, and the shadowed Geocoder turns it
 * into a zip code. An OmnitureData submission comes out as one hit in the AppMeasurement stub's
 * static HITS list. A query saved through SearchRecentSuggestions is read back from
 * TargetSearchSuggestionProvider's suggestion URI.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;

import com.elvivik.data.OmnitureData;
import com.omniture.AppMeasurement;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TargetApplicationTest {
	/**
	 * The cast only works when the test manifest's application class is TargetApplication.
	 */
	private final TargetApplication app = (TargetApplication) RuntimeEnvironment.getApplication();

	@Test
	public void locationFixGivesZipCode() {
		// No fix has arrived yet, so the zip code starts out null.
		assertNull(app.getCurrentZipCode());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled in the shadow before startLocationManager runs, so the app
		// finds it on when it starts listening.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Address address = new Address(Locale.US);
		address.setPostalCode("55403");
		// The app's geocoder is read from its private _geocoder field by reflection. Its shadow is
		// told to answer every reverse lookup with this one address, so the zip code is 55403
		// whatever the coordinates are.
		shadowOf((Geocoder) ReflectionHelpers.getField(app, "_geocoder")).setFromLocation(Collections.singletonList(address));
		app.startLocationManager();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44.97);
		fix.setLongitude(-93.27);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Robolectric delivers the location callback and any work it posts on the main looper, so
		// the looper is idled before the asserts read the results.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(44.97, app.getCurrentLocation().getLatitude(), 1e-9);
		assertEquals("55403", app.getCurrentZipCode());
		// Stops the listener so it does not outlive the test.
		app.suspendLocationManager();
	}

	@Test
	public void analyticsRequestIsRecordedAsOneHit() {
		// HITS is static and shared by every test in the process, so it is emptied first, and the
		// assertions read only its last entry.
		AppMeasurement.HITS.clear();
		OmnitureData data = new OmnitureData();
		data.setPageName("android: my target");
		data.setChannel("android: my target");
		data.setEvents("event4");
		data.addProp("prop1", "my target");
		// The hit is read right after this call returns, so the test needs track() to run before
		// submitAnalyticsRequest returns.
		app.submitAnalyticsRequest(data);
		Map<String, String> hit = AppMeasurement.HITS.get(AppMeasurement.HITS.size() - 1);
		assertEquals("android: my target", hit.get("pageName"));
		assertEquals("event4", hit.get("events"));
		assertEquals("my target", hit.get("prop1"));
		// The test never sets prop4, so the value "android" must be added on the way through
		// submitAnalyticsRequest.
		assertEquals("android", hit.get("prop4"));
	}

	@Test
	public void recentSearchIsSavedAndSuggested() throws Exception {
		// SearchRecentSuggestions saves the query on a background thread, so the suggestion is
		// polled for below rather than read at once.
		new SearchRecentSuggestions(app, TargetSearchSuggestionProvider.AUTHORITY, TargetSearchSuggestionProvider.MODE)
				.saveRecentQuery("kettle", null);
		Uri uri = Uri.parse("content://" + TargetSearchSuggestionProvider.AUTHORITY + "/search_suggest_query");
		boolean found = false;
		// Tries up to 100 times, 20 ms apart, which gives the save about two seconds.
		for (int i = 0; i < 100 && !found; i++) {
			Thread.sleep(20);
			// SearchRecentSuggestionsProvider takes the typed text from selectionArgs[0] and
			// matches it inside the saved queries, so "ket" finds "kettle". The selection string
			// itself is not used.
			try (Cursor c = app.getContentResolver().query(uri, null, " ? ", new String[] { "ket" }, null)) {
				// "suggest_text_1" is the SearchManager column that holds the suggestion's display
				// text.
				found = c != null && c.moveToFirst() && c.getString(c.getColumnIndex("suggest_text_1")).equals("kettle");
			}
		}
		assertTrue(found);
	}
}
