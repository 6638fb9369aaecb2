package com.elvivik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvivik.io.AsyncDataLoaderTest;
import com.elvivik.ui.AppRun;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RetailServer;

@RunWith(RobolectricTestRunner.class)
public class TargetUtilsTest {

	/** The app's bundled config, as Home reads it. */
	static String bundledConfig() throws Exception {
		// The path is relative, so the tests must run with the module root as the working
		// directory.
		return TargetUtils.loadConfigFileData(new FileInputStream("src/main/res/raw/config_json"));
	}

	@Test
	public void fullConfigFillsTheMap() throws Exception {
		assertTrue(TargetUtils.readConfigFileData(bundledConfig()));
		String prod = (String) TargetUtils.getConfigurationValue("ENV_PROD", "");
		// The bundled config points ENV_PROD at a local server, on any port.
		assertTrue(prod.startsWith("http://127.0.0.1:"));
		// Nested JSON objects are stored as HashMaps, not as strings.
		assertTrue(TargetUtils.getConfigurationValue("ADDTOCART_POSTPARAMS", null) instanceof HashMap);
		assertFalse(((HashMap<?, ?>) TargetUtils.getConfigurationValue("ADDTOCART_COOKIES", null)).isEmpty());
		// The flag is stored as the string "false", not as a Boolean.
		assertEquals("false", TargetUtils.getConfigurationValue("SHUTDOWN_FULLAPP", ""));
	}

	@Test
	public void configDownloadedFromTheStandInFillsTheMap() throws Exception {
		RetailServer server = AppRun.startServer();
		try {
			// Fetches URL_CONFIG through the app's async loader, whose result data is the response
			// stream. The downloaded config then gives this server's own base URL as ENV_PROD.
			InputStream config = (InputStream) AsyncDataLoaderTest.load(TargetUtils.URL_CONFIG, null).data;
			assertTrue(TargetUtils.readConfigFileData(TargetUtils.loadConfigFileData(config)));
			assertEquals(server.baseUrl(), TargetUtils.getConfigurationValue("ENV_PROD", ""));
		} finally {
			server.stop();
		}
	}

	@Test
	public void missingKeyFailsAndStopsTheRest() throws Exception {
		// The map is reset first so that values from earlier tests cannot mask what the failing
		// parse leaves behind.
		TargetUtils._CONFIGMAP = null;
		JSONObject json = new JSONObject(bundledConfig());
		// Drops the couponsignup entry from config.linkUrls to make the document incomplete.
		json.getJSONObject("config").getJSONObject("linkUrls").remove("couponsignup");
		assertFalse(TargetUtils.readConfigFileData(json.toString()));
		// A key that a full parse sets stays unset, so the default (null) comes back.
		assertNull(TargetUtils.getConfigurationValue("URL_GIFTCARD_BALANCE", null));
		// Blank text also fails to parse.
		assertFalse(TargetUtils.readConfigFileData("  "));
	}
}
