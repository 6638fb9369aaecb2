/*
 * Sends a coupon sign-up form to a configured web service and turns the reply into a string map.
 * submitCouponSignup packs its five arguments as UTF-8 URL-encoded POST fields and builds the
 * target URL from two configuration values. It posts them with a fresh HttpClient and hands the
 * response body to CouponDataHandler.parseCouponData, whose map is returned. The client is shut
 * down in the finally block on every path, including the early return when configuration is
 * missing.
 */
package com.elvivik.io;

import com.elvivik.handler.CouponDataHandler;
import com.elvivik.util.TargetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CouponSignUpManager {
	public static HashMap<String, String> submitCouponSignup(String age13orOlder, String mobileNumber, 
							String hourOfDay, String timePeriod, String localTimeZone) {	

		// Stays empty unless parsing succeeds, so callers get an empty map when configuration is
		// missing or when any exception is caught.
		HashMap<String, String> returnData = new HashMap<String, String>(2);
		HttpClient httpclient = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("age_13_older", age13orOlder));
			nameValuePairs.add(new BasicNameValuePair("mobile_number", mobileNumber));
			nameValuePairs.add(new BasicNameValuePair("hour_of_day", hourOfDay));
			nameValuePairs.add(new BasicNameValuePair("time_period", timePeriod));
			nameValuePairs.add(new BasicNameValuePair("local_time_zone", localTimeZone));
			httpclient = new DefaultHttpClient();
			
			String envprod = (String)TargetUtils.getConfigurationValue("ENV_PROD", "");
			String service = (String)TargetUtils.getConfigurationValue("URL_COUPON_SIGNUP", "");
			if (envprod == null || envprod.equals("") || service == null || service.equals("")) {
				return returnData;
			}
			// The two values are joined with no separator, so the ENV_PROD value must end exactly
			// where the service path begins.
			String url = envprod + service;
			HttpPost httppost = new HttpPost(url);
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httppost.setEntity(uefe);
			HttpResponse response = httpclient.execute(httppost);

			String data = EntityUtils.toString(response.getEntity());
			System.out.println("response : " + data);
			// The status code is only printed, and the body is parsed whatever the code is.
			int code = response.getStatusLine().getStatusCode(); 	
			System.out.println("status code: " + code);
			CouponDataHandler couponDataHandler = new CouponDataHandler();
			returnData = couponDataHandler.parseCouponData(data);
			
			
			
		} catch (UnsupportedEncodingException e) {
			e.getMessage();
		} catch (ClientProtocolException e) {
			e.getMessage();
		} catch (IOException e) {
			e.getMessage();
		} catch (Exception e) {
			e.getMessage();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return(returnData);
	}
}
