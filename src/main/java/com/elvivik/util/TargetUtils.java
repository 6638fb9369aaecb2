/*
 * Static helpers that read a JSON configuration into a shared static map and look values up from
 * it. They also pack a store record into an Android Bundle, decode HTML entities and build a
 * time-of-week label. The configuration path has a required order. loadConfigFileData first
 * replaces _CONFIGMAP with an empty map and returns the stream's text. readConfigFileData then
 * parses that text and fills the map under fixed keys. getConfigurationValue reads from the map
 * and falls back to a caller default. Each load discards earlier entries, so lookups made between
 * the two calls see an empty map and get their defaults.
 */
package com.elvivik.util;

import android.os.Bundle;
import android.text.Html;

import com.elvivik.data.ValidateData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetUtils {

	/**
	 * File name constant; nothing in these methods reads it, since loadConfigFileData takes an
	 * already opened stream.
	 */
	public static final String FILENAME = "config_json.json";

	/**
	 * Three status codes for STATUS_STORE_SET.
	 */
	public static final int STORE_DEFAULT = 0;
	public static final int STORE_SET = 1;
	public static final int STORE_CLEARED = 2;
	/**
	 * Starts at STORE_DEFAULT; not final, so any class can reassign it, and these methods neither
	 * read nor write it.
	 */
	public static int STATUS_STORE_SET = STORE_DEFAULT;
	/**
	 * Returned unchanged by getDevice.
	 */
	public static final String _device = "android";
	/** Where Home downloads the configuration; the system property elvivik.config.url points it elsewhere. */
	public static String URL_CONFIG = System.getProperty("elvivik.config.url", "https://tgtfiles.elvivik.com/android/config_android_ev.json");
	public static final int TOPSTATUSBAR_HEIGHT = 80;
	public static final int NUMBER_FIATS_SEARCH_RESULTS = 10;
	public static final int numberOfStores = 10;
	public static final int radiusOfSearch = 100;	
	
	public static final String OMNITURE_SUITE = "YOUR_OMNITURE_REPORT_SUITE";
	public static final String SMS_PROGRAMID = "YOUR_SMS_PROGRAM_ID";

	public static final int MOREMENU_FIRST_ITEM = 0;
	public static final int MOREMENU_SECOND_ITEM = 1;
	public static final int MOREMENU_THIRD_ITEM = 2;

	/**
	 * Shared configuration state. It is null until loadConfigFileData receives a non-null stream.
	 * Each value is a String except ADDTOCART_POSTPARAMS and ADDTOCART_COOKIES, which hold
	 * HashMap<String,String>, so callers of getConfigurationValue must cast to match the key.
	 */
	public static HashMap<String,Object> _CONFIGMAP;

	/** Replaces any html encodings with actual characters
	 *
	 * @param target string to modify
	 * @return string with replaced html encoded characters (e.g. &amp replaced with '&amp;')
	 */
	public static String decodeString( String target ) {
		// Null passes through as null instead of reaching Html.fromHtml.
		if (target == null) {
			return null;
		} else {
			// toString drops any markup spans and keeps only the decoded text, so "a &amp; b"
			// becomes "a & b".
			return Html.fromHtml(target).toString();
		}
	}


	/**
	 * Splits a flat row into one ordered detail list, eight optional lists and the two
	 * coordinates. The row must have at least 21 entries (indices 0 to 20), or get throws
	 * IndexOutOfBoundsException. Entries 12 to 19 must not be null, because length() is called on
	 * them.
	 */
	public static Bundle getStoreDetailsFromDB(final ArrayList<String> dbData) {
		Bundle b = new Bundle();

		ArrayList<String> cat_main = new ArrayList<String>();
		ArrayList<String> concept_name_send = new ArrayList<String>();
		ArrayList<String> concept_phone_send = new ArrayList<String>();
		ArrayList<String> concept_weekday1_send = new ArrayList<String>();
		ArrayList<String> concept_weekday2_send = new ArrayList<String>();
		ArrayList<String> concept_sat1_send = new ArrayList<String>();
		ArrayList<String> concept_sat2_send = new ArrayList<String>();
		ArrayList<String> concept_sun1_send = new ArrayList<String>();
		ArrayList<String> concept_sun2_send = new ArrayList<String>();

		// An empty string at an index keeps the empty list created above, so the Bundle always
		// gets a non-null list for every key.
		if(!(dbData.get(12).length()==0))
		{
			concept_name_send = ValidateData
					.getList(dbData.get(12));
		}if(!(dbData.get(13).length() == 0))
		{
			concept_phone_send = ValidateData
					.getList(dbData.get(13));
		}if(!(dbData.get(14).length() == 0))
		{
			concept_weekday1_send = ValidateData.getList(dbData.get(14));
		}if(!(dbData.get(15).length() == 0))
		{
			concept_weekday2_send = ValidateData.getList(dbData.get(15));
		}if(!(dbData.get(16).length() == 0))
		{
			concept_sat1_send = ValidateData.getList(dbData.get(16));
		}if(!(dbData.get(17).length() == 0))
		{
			concept_sat2_send = ValidateData.getList(dbData.get(17));
		}if(!(dbData.get(18).length() == 0))
		{
			concept_sun1_send = ValidateData.getList(dbData.get(18));
		}if(!(dbData.get(19).length() == 0))
		{
			concept_sun2_send = ValidateData.getList(dbData.get(19));
		}

		// The order of adds fixes the index that readers of the "key" list rely on: row indices 1,
		// 2, "4, 5", 6, 9, 10, 11, 0, 3, 7, 8, 20, giving 12 entries. Reordering these lines
		// shifts every later position.
		cat_main.add(dbData.get(1));
		cat_main.add(dbData.get(2));
		// Joins two row fields into one entry, e.g. "Main St" and "Springfield" become "Main St,
		// Springfield".
		cat_main.add(dbData.get(4) + ", " + dbData.get(5));
		cat_main.add(dbData.get(6));
		cat_main.add(dbData.get(9));
		cat_main.add(dbData.get(10));
		cat_main.add(dbData.get(11));
		// Added Storeid to the main store detail array
		cat_main.add(dbData.get(0));
		// add phone number to the array
		cat_main.add(dbData.get(3));
		// add latitude and longitude
		cat_main.add(dbData.get(7));
		cat_main.add(dbData.get(8));
		//concept code data added to the array
		cat_main.add(dbData.get(20));

		b.putStringArrayList("key", cat_main);
		b.putStringArrayList("key_concept_name_send", concept_name_send);
		b.putStringArrayList("key_concept_phone_send", concept_phone_send);
		b.putStringArrayList("key_concept_weekday1_send",
				concept_weekday1_send);
		b.putStringArrayList("key_concept_weekday2_send",
				concept_weekday2_send);
		b.putStringArrayList("key_concept_sun1_send",
				concept_sun1_send);
		b.putStringArrayList("key_concept_sun2_send",
				concept_sun2_send);
		b.putStringArrayList("key_concept_sat1_send",
				concept_sat1_send);
		b.putStringArrayList("key_concept_sat2_send",
				concept_sat2_send);
		// Entries 7 and 8 go both into the list and into their own string keys, so readers can
		// fetch them without knowing list positions.
		b.putString("key_latitude", dbData.get(7));
		b.putString("key_longitude", dbData.get(8));

		return b;
	}

	/**
	 * Returns null for a null stream. Then it resets _CONFIGMAP to an empty map before reading, so
	 * earlier configuration is gone even if reading fails. On a read error the exception is
	 * printed and null is returned.
	 */
	public static String loadConfigFileData(InputStream inputStream) {

		String jsontext = null;

		if(inputStream == null)
		{
			return null;
		}

		_CONFIGMAP = new HashMap<String,Object>();

		try {

			// The charset name "UTF8" is an accepted alias for UTF-8; decoding with the platform
			// default could garble non-ASCII text.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF8");

			BufferedReader br = new BufferedReader(inputStreamReader);

			StringBuilder sb = new StringBuilder();
			String strLine = br.readLine();

			// readLine strips each line terminator and the loop appends "\n" instead. For example
			// "a\r\nb" yields "a\nb\n", with a newline after the last line too, which JSON parsing
			// ignores.
			while (strLine != null) {
				sb.append(strLine + "\n");
				strLine = br.readLine();
			}

			jsontext = sb.toString();
			System.out.println("jsontext here first : "+ jsontext);

			// Closing the reader also closes the caller's stream. When an exception is thrown
			// earlier this line is skipped and the stream stays open.
			br.close();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsontext;

	}

	/**
	 * Fills _CONFIGMAP from the text and returns true only when every required key was found.
	 * loadConfigFileData must run first; otherwise _CONFIGMAP is null, the first put throws
	 * NullPointerException, the generic catch handles it and false is returned. A missing key or
	 * wrong type makes getString or getJSONObject throw. Parsing then stops, and entries stored
	 * before that point stay in the map.
	 */
	public static boolean readConfigFileData(String jsontext){

		boolean readSuccessStatus = false;

		// Null or blank text returns false without touching the map.
		if(jsontext == null  || jsontext.trim().equals(""))
		{
			return readSuccessStatus;
		}

		try {
			// Throws JSONException if the text is not a JSON object; this is caught below and the
			// method returns false.
			JSONObject jsonData = new JSONObject(
					jsontext);

			System.out.println("jsonData ::: " + jsonData);

			JSONObject config = jsonData.getJSONObject("config");
			System.out.println("config::"+ config);

			JSONObject environment = config
					.getJSONObject("environment");
			// This value is stored as ENV_PROD and later read back to choose between the prod and
			// stage link values.
			String prod = environment.getString("prod");

			System.out.println("environment" + environment);
			System.out.println("prod :::: " + prod);
			_CONFIGMAP.put("ENV_PROD", prod);

			JSONObject serviceUrls = config
					.getJSONObject("serviceUrls");
			System.out.println("serviceUrls" + serviceUrls);

			// Each service URL is copied under a fixed map key that differs from its JSON name,
			// e.g. "browserootxml" is stored as SERVICE_BROWSE_ROOT. Renaming either side breaks
			// lookups that use the map key.
			String browseServiceRoot = serviceUrls.getString("browserootxml");
			System.out
			.println("browseServiceRoot :::: " + browseServiceRoot);
			_CONFIGMAP.put("SERVICE_BROWSE_ROOT", browseServiceRoot);
			
			String browseService = serviceUrls.getString("browse");
			System.out
			.println("browseService :::: " + browseService);
			_CONFIGMAP.put("SERVICE_BROWSE", browseService);
			
			String browseItemsService = serviceUrls.getString("browseitems");
			System.out
			.println("browseItemsService :::: " + browseItemsService);
			_CONFIGMAP.put("SERVICE_BROWSEITEMS", browseItemsService);
			
			String awssearch = serviceUrls.getString("awssearch");
			System.out
			.println("awssearch :::: " + awssearch);
			_CONFIGMAP.put("SERVICE_AWSSEARCH", awssearch);
										
			String productDetailService = serviceUrls
					.getString("productDetail");
			System.out.println("productDetailService :::: "
					+ productDetailService);
			_CONFIGMAP.put("SERVICE_PRODUCTDETAIL", productDetailService);

			String productReviews = serviceUrls
					.getString("productReviews");
			System.out
			.println("productReviews :::: " + productReviews);
			_CONFIGMAP.put("SERVICE_PRODUCTREVIEWS", productReviews);

			String tcinproductDetailService = serviceUrls
					.getString("tcinproductDetail");
			System.out.println("tcinproductDetailService :::: "
					+ tcinproductDetailService);
			_CONFIGMAP.put("SERVICE_TCIN_PRODUCTDETAIL", tcinproductDetailService);

			String tcinproductReviews = serviceUrls
					.getString("tcinproductReviews");
			System.out.println("tcinproductReviews :::: "
					+ tcinproductReviews);
			_CONFIGMAP.put("SERVICE_TCIN_PRODUCTREVIEWS", tcinproductReviews);
			
			String textDetails =  serviceUrls
					.getString("textDetails");
			System.out.println("textDetails :::: "
					+ textDetails);
			_CONFIGMAP.put("SERVICE_TEXTDETAIL", textDetails);
			
			String fiatsAvailabilityService= serviceUrls
					.getString("fiatsAvailability");
			System.out.println("fiatsAvailability :::: "
					+ fiatsAvailabilityService);
			_CONFIGMAP.put("SERVICE_FIATS_AVAILABILITY", fiatsAvailabilityService);

			String fiatsZipcode= serviceUrls
					.getString("fiatsZipcode");
			System.out.println("fiatsZipcode :::: "
					+ fiatsZipcode);
			_CONFIGMAP.put("SERVICE_FIATS_ZIPCODE", fiatsZipcode);

			String fiatsCityState= serviceUrls
					.getString("fiatsCityState");
			System.out.println("fiatsCityState :::: "
					+ fiatsCityState);
			_CONFIGMAP.put("SERVICE_FIATS_CITYSTATE", fiatsCityState);
			
			
			String storedetails = serviceUrls
					.getString("storedetails");
			System.out.println("storedetails :::: " + storedetails);
			_CONFIGMAP.put("SERVICE_STOREDETAILS", storedetails);

			String findstores = serviceUrls
					.getString("findstores");
			System.out.println("findstores :::: " + findstores);
			_CONFIGMAP.put("SERVICE_FINDSTORES", findstores);

			String findstore = serviceUrls
					.getString("findstore");
			System.out.println("findstore :::: " + findstore);
			_CONFIGMAP.put("SERVICE_FINDSTORE", findstore);

			String findzipgeocode = serviceUrls
					.getString("findzipgeocode");
			System.out.println("findzipgeocode :::: " + findzipgeocode);
			_CONFIGMAP.put("SERVICE_FINDZIPGEOCODE", findzipgeocode);

			String findcitystategeocode = serviceUrls
					.getString("findcitystategeocode");
			System.out
			.println("findcitystategeocode::" + findcitystategeocode);
			_CONFIGMAP.put("SERVICE_FINDCITYSTATEGEOCODE", findcitystategeocode);

			String findgeocode = serviceUrls
					.getString("findgeocode");
			System.out.println("findgeocode :::: " + findgeocode);

			_CONFIGMAP.put("SERVICE_FINDGEOCODE", findgeocode);

			String barcodesearch = serviceUrls
					.getString("barcodesearch");
			System.out.println("barcodesearch :::: " + barcodesearch);
			_CONFIGMAP.put("SERVICE_BARCODEITEM_SEARCH", barcodesearch);

			JSONObject weeklyadUrls = config
					.getJSONObject("weeklyad");
			System.out.println("weeklyadUrls" + weeklyadUrls);

			// The JSON name "2daysale" is stored as WEEKLY_AD_VALIDITY.
			String validityStatus = weeklyadUrls.getString("2daysale");
			System.out.println("validityStatus :::: " + validityStatus);
			_CONFIGMAP.put("WEEKLY_AD_VALIDITY", validityStatus);

			String browse = weeklyadUrls.getString("browse");
			System.out.println("browse :::: " + browse);
			_CONFIGMAP.put("WEEKLY_AD_BROWSE", browse);
			
			String browseitems = weeklyadUrls.getString("browseitems");
			System.out.println("browseitems :::: " + browseitems);
			_CONFIGMAP.put("WEEKLY_AD_BROWSE_ITEMS", browseitems);

			String weeklyadProductDetail = weeklyadUrls.getString("productDetail");
			System.out
			.println("weeklyadProductDetail :::: " + weeklyadProductDetail);
			_CONFIGMAP.put("WEEKLY_AD_PRODUCT_DETAIL", weeklyadProductDetail);

			String weeklyadSearch = weeklyadUrls.getString("search");
			System.out
			.println("weeklyadSearch :::: " + weeklyadSearch);
			_CONFIGMAP.put("WEEKLY_AD_SEARCH", weeklyadSearch);


			JSONObject imageUrls = config.getJSONObject("imageUrls");
			System.out.println("imageUrls" + imageUrls);

			String product = imageUrls.getString("product");
			System.out.println("product :::: " + product);
			_CONFIGMAP.put("IMAGE_URL_PRODUCT", product);

			String catIcon = imageUrls.getString("catIcon");
			System.out.println("catIcon :::: " + catIcon);
			_CONFIGMAP.put("IMAGE_URL_CATEGORYICON", catIcon);

			String catIconHDPI = imageUrls.getString("catIconhdpi");
			System.out.println("catIconHDPI :::: " + catIconHDPI);
			_CONFIGMAP.put("IMAGE_URL_CATEGORYICON_HDPI", catIconHDPI);

			String meverestProductImage = imageUrls.getString("meverestproduct");
			System.out.println("meverestProductImage :::: " + meverestProductImage);
			_CONFIGMAP.put("IMAGE_URL_MEVEREST_PRODUCT", meverestProductImage);
			
			JSONObject linkUrls = config.getJSONObject("linkUrls");
			System.out.println("linkUrls" + linkUrls);

			// getString makes this key required even though only the log line uses it: if it is
			// absent, the parse ends with false.
			String productDetail = linkUrls.getString("productDetail");
			System.out
			.println("productDetail :::: " + productDetail);

			
			String cart = linkUrls.getString("cart");
			System.out.println("cart :::: " + cart);
			_CONFIGMAP.put("URL_USABLENET_CART", cart);

			
			String myaccount = linkUrls.getString("myaccount");
			System.out.println("myaccount :::: " + myaccount);
			_CONFIGMAP.put("URL_USABLENET_MY_ACCOUNT", myaccount);


			// Both email link variants are required here; the environment test below stores only
			// one of them under LINK_TCIN_PROD_EMAIL.
			String tcinproductemail = linkUrls.getString("tcinproductemail");
			System.out
			.println("tcinproductemail :::: " + tcinproductemail);
			
			String stage_tcinproductemail = linkUrls.getString("stage_tcinproductemail");
			System.out
			.println("stage_tcinproductemail :::: " + stage_tcinproductemail);
						
			// Read back from the map entry written from prod above; the branches below store the
			// first link when it equals prod and the stage link otherwise.
			String currentEnv = (String)_CONFIGMAP.get("ENV_PROD");
			if(currentEnv != null && currentEnv.equals(prod))
			{
				_CONFIGMAP.put("LINK_TCIN_PROD_EMAIL", tcinproductemail);
			}
			else
			{
				_CONFIGMAP.put("LINK_TCIN_PROD_EMAIL", stage_tcinproductemail);
			}
			

			String fulldetails = linkUrls.getString("fulldetails");
			System.out
			.println("fulldetails :::: " + fulldetails);
			
			String stage_fulldetails = linkUrls.getString("stage_fulldetails");
			System.out
			.println("stage_fulldetails :::: " + stage_fulldetails);

			
			// Same environment test as for the email link, so LINK_FULLDETAILS comes from the same
			// side.
			if(currentEnv != null && currentEnv.equals(prod))
			{
				_CONFIGMAP.put("LINK_FULLDETAILS", fulldetails);
			}
			else
			{
				_CONFIGMAP.put("LINK_FULLDETAILS", stage_fulldetails);
			}
			

			String listingidproductemail = linkUrls.getString("listingidproductemail");
			System.out
			.println("listingidproductemail :::: " + listingidproductemail);
			_CONFIGMAP.put("LINK_LISTINGID_PROD_EMAIL", listingidproductemail);
			

			String campaignxml = linkUrls.getString("campaignxml");
			System.out
			.println("campaignxml :::: " + campaignxml);
			_CONFIGMAP.put("CAMPAIGN_XML_URL", campaignxml);

			String campaignpage = linkUrls.getString("campaignpage");
			// The log label repeats "campaignxml", but the value printed and stored is
			// campaignpage.
			System.out
			.println("campaignxml :::: " + campaignpage);
			_CONFIGMAP.put("URL_CAMPAIGN_PAGE", campaignpage);

			String mapdirections = linkUrls.getString("mapdirections");
			System.out
			.println("mapdirections :::: " + mapdirections);
			_CONFIGMAP.put("MAP_DIRECTIONS", mapdirections);

			String androidmarket = linkUrls.getString("androidmarket");
			System.out
			.println("androidmarket :::: " + androidmarket);
			_CONFIGMAP.put("URL_ANDROID_RATE", androidmarket);

			String feedback = linkUrls.getString("feedback");
			System.out
			.println("feedback :::: " + feedback);
			_CONFIGMAP.put("URL_FEEDBACK", feedback);

			String terms = linkUrls.getString("terms");
			System.out
			.println("terms :::: " + terms);
			_CONFIGMAP.put("URL_TERMS", terms);

			String termsdirect = linkUrls.getString("termsdirect");
			System.out
			.println("termsdirect :::: " + termsdirect);
			_CONFIGMAP.put("URL_TERMS_DIRECT", termsdirect);


			String privacypolicy = linkUrls.getString("privacypolicy");
			System.out
			.println("privacypolicy :::: " + privacypolicy);
			_CONFIGMAP.put("URL_PRIVACY_POLICY", privacypolicy);

			
			String caprivacypolicy = linkUrls.getString("caprivacypolicy");
			System.out
			.println("caprivacypolicy :::: " + caprivacypolicy);
			_CONFIGMAP.put("URL_CA_PRIVACY_POLICY", caprivacypolicy);
			
			
			String pharmacy = linkUrls.getString("pharmacy");
			System.out
			.println("pharmacy :::: " + pharmacy);
			_CONFIGMAP.put("URL_PHARMACY", pharmacy);

			String rxtransfer = linkUrls.getString("rxtransfer");
			System.out
			.println("rxtransfer :::: " + rxtransfer);
			_CONFIGMAP.put("URL_TRANSFER_RX", rxtransfer);


			String help = linkUrls.getString("help");
			System.out
			.println("help :::: " + help);
			_CONFIGMAP.put("URL_HELP", help);

			String giftcards = linkUrls.getString("giftcard");
			System.out
			.println("giftcards :::: " + giftcards);
			_CONFIGMAP.put("URL_GIFTCARD", giftcards);

			String couponterms = linkUrls.getString("couponterms");
			System.out
			.println("couponterms :::: " + couponterms);
			_CONFIGMAP.put("URL_COUPON_TERMS", couponterms);


			String couponsignup = linkUrls.getString("couponsignup");
			System.out
			.println("couponsignup :::: " + couponsignup);
			_CONFIGMAP.put("URL_COUPON_SIGNUP", couponsignup);
			
			String giftcardbalance = linkUrls.getString("giftcardbalance");
			System.out
			.println("giftcardbalance :::: " + giftcardbalance);
			_CONFIGMAP.put("URL_GIFTCARD_BALANCE", giftcardbalance);


			JSONObject addToCart = config.getJSONObject("addToCart");
			System.out.println("addToCart" + addToCart);

			String cookiedomain = addToCart.getString("cookiedomain");
			System.out
			.println("cookiedomain :::: " + cookiedomain);
			_CONFIGMAP.put("USABLENET_COOKIE_DOMAIN", cookiedomain);


			String cookieroot = addToCart.getString("cookieroot");
			System.out
			.println("cookieroot :::: " + cookieroot);
			_CONFIGMAP.put("USABLENET_COOKIE_ROOT", cookieroot);


			String active = addToCart.getString("active");
			System.out
			.println("active :::: " + active);
			_CONFIGMAP.put("ADDTOCART_ACTIVESTATUS", active);

			String actionUrl = addToCart.getString("actionUrl");
			System.out
			.println("actionUrl :::: " + actionUrl);
			_CONFIGMAP.put("ADDTOCART_URL", actionUrl);


			JSONObject postParams = addToCart.getJSONObject("postParams");
			System.out
			.println("postParams :::: " + postParams);

			// Each array element must be an object with "name" and "value". Any other element
			// makes the cast throw ClassCastException, and the generic catch returns false.
			JSONArray param = postParams.getJSONArray("param");

			HashMap<String,String> paramsMap = new HashMap<String,String>();

			System.out
			.println("param :::: " + param);

			// A repeated name overwrites the earlier value, so the last occurrence wins. An empty
			// array stores an empty map.
			for (int i = 0; i < param.length(); i++) {
				JSONObject jo = (JSONObject) param.get(i);
				paramsMap.put(jo.getString("name"), jo.getString("value"));
				System.out.println("Name :: "
						+ jo.getString("name") + " Value : "
						+ jo.getString("value"));
			}
			// Stored as a HashMap<String,String>, not a String, so lookups must cast accordingly.
			_CONFIGMAP.put("ADDTOCART_POSTPARAMS", paramsMap);

			JSONArray cookies = addToCart.getJSONArray("cookies");

			HashMap<String,String> cookiesMap = new HashMap<String,String>();

			// Same rules as the post parameters: duplicate names keep the last value, and a
			// non-object element aborts the parse.
			for (int i = 0; i < cookies.length(); i++) {
				JSONObject jo = (JSONObject) cookies.get(i);
				cookiesMap.put(jo.getString("name"), jo.getString("value"));
				System.out.println("Name :: "
						+ jo.getString("name") + " Value : "
						+ jo.getString("value"));
			}

			_CONFIGMAP.put("ADDTOCART_COOKIES", cookiesMap);


			// All four keys are required whichever environment is chosen, because all four
			// getString calls run before the branch.
			JSONObject qrcode_launchmedia = config.getJSONObject("qrcode_launchmedia");

			String qrcode_prod = qrcode_launchmedia.getString("prod");
			String qrcode_stage = qrcode_launchmedia.getString("stage");

			String stage_appid = qrcode_launchmedia.getString("stage_appid");
			String prod_appid = qrcode_launchmedia.getString("prod_appid");

			System.out
			.println("qrcode_prod" + qrcode_prod);
			System.out.println("qrcode_stage :::: "
					+ qrcode_stage);

			System.out.println("stage_appid :::: "
					+ stage_appid);
			System.out.println("prod_appid :::: "
					+ prod_appid);

			// URL and app id are chosen together, so both come from the same environment.
			if(qrcode_launchmedia != null && currentEnv.equals(prod))
			{
				_CONFIGMAP.put("QRCODE_URL", qrcode_prod);
				_CONFIGMAP.put("QRCODE_APPID", prod_appid);
			}
			else
			{
				_CONFIGMAP.put("QRCODE_URL", qrcode_stage);
				_CONFIGMAP.put("QRCODE_APPID", stage_appid);
			}

			// Last required section. Its two flags are stored as raw strings and not converted to
			// booleans.
			JSONObject shutdown = config.getJSONObject("shutdown");

			String fullapp = shutdown.getString("fullapp");
			String products = shutdown.getString("products");

			System.out
			.println("fullapp" + fullapp);
			System.out.println("products :::: "
					+ products);

			_CONFIGMAP.put("SHUTDOWN_FULLAPP", fullapp);
			_CONFIGMAP.put("SHUTDOWN_PRODUCTS", products);


			// Reached only when every step above succeeded, so a true result means all keys were
			// read.
			readSuccessStatus = true;

		} catch (JSONException je) {
			// Prints the parser's message before the stack trace, so the missing or malformed key
			// can be seen.
			System.out.println("Error parsing JSON File: "
					+ je.getMessage());
			je.printStackTrace();
		} catch (Exception e) {
			// Catches non-JSON failures such as the NullPointerException from an unloaded map or a
			// bad cast. These also return false.
			e.printStackTrace();
		}


		return readSuccessStatus;

	}
	
	/**
	 * Returns defaultValue when no load has created the map or when the key is absent. For example
	 * getConfigurationValue("URL_HELP", "") returns "" before any load and the stored URL after a
	 * successful read.
	 */
	public static Object getConfigurationValue(String key,Object defaultValue)
	{
		Object value = defaultValue;
		
		if(_CONFIGMAP != null)
		{
			if(_CONFIGMAP.containsKey(key))
			{
				value = _CONFIGMAP.get(key);
			}			
		}
		
		return value;
	}
	
	/**
	 * Returns a time parting with the format weekday|weekend:dayname:hourminute
	 * The minute is either "00" or "30" and the hour ranges
	 * from "01" to "24"
	 * @return the time parting string
	 */
	public static String getTimeParting() {


		String tp;
		// Saturday and Sunday select "weekend:"; every other day selects "weekday:".
		int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

		switch(dow) {
		case Calendar.SATURDAY:
		case Calendar.SUNDAY:
			tp = "weekend:";
			break;
		default:
			tp = "weekday:";
		}

		Date date = new Date();
		// "EEEE" is the full day name in the default locale and "kk" is the hour from 01 to 24, so
		// midnight prints as 24. For example Tuesday 14:10 gives "Tuesday:14".
		Format formatter =  new SimpleDateFormat("EEEE:kk");
		String s = formatter.format(date);

		int minutes = Calendar.getInstance().get(Calendar.MINUTE);
		String minute;
		// Minutes round down to the half hour: 0 to 29 give "00" and 30 to 59 give "30".
		if(minutes<30){
			minute= "00";
		} else {
			minute="30";
		}

		// Only the day and hour part is lowercased. For example Saturday 00:45 becomes
		// "weekend:saturday:2430".
		tp = tp+s.toLowerCase()+minute;
		return tp;
	}

	/**
	 * Returns the static device string
	 * @return the device name
	 */
	public static String getDevice()
	{
		// Returns the constant _device, "android".
		return _device;
	}
}
