package com.elvivik.io;

import android.webkit.CookieManager;

import com.elvivik.util.TargetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fills the add-to-cart cookie templates from visitor and device values, and copies cookies
 * between the WebView cookie manager and the HTTP client.
 */
public class ShoppingCartManager {
	private String _visitorID = "";
	private String _reportSuite = "";
	private String _sessionID = "0";
	private String _cartURL = "";
	private String _cookieDomain = "";
	private String _cookieRoot = "";
	private String _deviceType = "";
	private String _osVersion = "";
	private String _appVersion = "";
	private String _servicesHost = "";
	private String _currencyCode = "";
	
	public ShoppingCartManager(	String visitorID,
								String sessionID,
								String reportSuite,
								String cartURL,
								String cookieDomain,
								String cookieRoot,
								String deviceType,
								String osVersion,
								String appVersion,
								String servicesHost,
								String currencyCode) {
		// A null argument keeps the default, which is an empty string for every field except the
		// session ID ("0").
		if (visitorID != null) {
			_visitorID = visitorID;
		}
		
		if (sessionID != null) {
			_sessionID = sessionID;
		}
		
		if (reportSuite != null) {
			_reportSuite = reportSuite;
		}
		
		if (cartURL != null) {
			_cartURL = cartURL;
		}
		
		if (cookieDomain != null) {
			_cookieDomain = cookieDomain;
		}
	
		if (cookieRoot != null) {
			_cookieRoot = cookieRoot;
		}

		if (deviceType != null) {
			_deviceType = deviceType;
		}

		if (osVersion != null) {
			_osVersion = osVersion;
		}

		if (appVersion != null) {
			_appVersion = appVersion;
		}

		if (servicesHost != null) {
			_servicesHost = servicesHost;
		}

		if (currencyCode != null) {
			_currencyCode = currencyCode;
		}		

	}

	/**
	 * @return the visitorID
	 */
	public String getVisitorID() {
		return _visitorID;
	}

	/**
	 * @return the reportSuite
	 */
	public String getReportSuite() {
		return _reportSuite;
	}

	/**
	 * @return the sessionID
	 */
	public String getSessionID() {
		return _sessionID;
	}

	/**
	 * @return the cartURL
	 */
	public String getCartURL() {
		return _cartURL;
	}

	/**
	 * @return the cookieDomain
	 */
	public String getCookieDomain() {
		return _cookieDomain;
	}

	/**
	 * @return the cookieRoot
	 */
	public String getCookieRoot() {
		return _cookieRoot;
	}

	/**
	 * @return the deviceType
	 */
	public String getDeviceType() {
		return _deviceType;
	}

	/**
	 * @return the osVersion
	 */
	public String getOSVersion() {
		return _osVersion;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return _appVersion;
	}

	/**
	 * @return the servicesHost
	 */
	public String getServicesRoot() {
		return _servicesHost;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return _currencyCode;
	}

	/**
	 * Function for calling the add to cart service.
	 * 
	 * @param catalogNumber
	 * @return an error message, or an empty string on success
	 */
	public String addToCart(String catalogNumber) {
		// A null or empty catalog number sends nothing and also returns the empty string.
		String error = "";
		
		if (catalogNumber != null && !catalogNumber.equals("")) {
			HttpClient httpclient = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				// This is the service we will be calling
				String url = (String)TargetUtils.getConfigurationValue("ADDTOCART_URL", null);

				/* This part sets up the parameters that will be passed in the normal POST calls (not cookies).
				 */
				HashMap<String, String> postparams = (HashMap<String, String>)TargetUtils.getConfigurationValue("ADDTOCART_POSTPARAMS", null);
				// Missing config is thrown as an exception, so the catch below returns its message
				// as the error.
				if (postparams == null || postparams.size() == 0 || url == null) {
					throw new Exception("CONFIG DATA NOT PROPERLY LOADED.");
				}
				for (String key : postparams.keySet()) {
					String value = postparams.get(key);
					// Each configured value is a template. With catalog number 123,
					// "{catalognumber}-x" becomes "123-x".
					value = value.replace("{catalognumber}", 	catalogNumber);
					
					System.out.println("Key: " + key + ", Value: " + value);
					nameValuePairs.add(new BasicNameValuePair(key, value));
				}

				httpclient = new DefaultHttpClient();
				CookieStore cstore = ((DefaultHttpClient)httpclient).getCookieStore();
				if (cstore != null) {
					/* This part places any non-session cookies from the web view into the local 
					 * HTTP client to pass along.
					 */
					prepCookieStore(cstore);

					/* This part sets up the key request specific cookies that are required by the service.
					 * The following have to be replaced:
					 * {reportingsuite}
					 * {visitorid}
					 * {devicetype}
					 * {osversion}
					 * {appversion}
					 * {serviceshost}
					 * {timeparting}
					 * {currencycode}
					 */
					String timeParting = TargetUtils.getTimeParting();
					
					// Retrieve cookie setup information
					HashMap<String, String> cookieparams = (HashMap<String, String>)TargetUtils.getConfigurationValue("ADDTOCART_COOKIES", null);
					if (cookieparams == null || cookieparams.size() == 0 || url == null) {
						throw new Exception("CONFIG DATA NOT PROPERLY LOADED.");
					}
					for (String key : cookieparams.keySet()) {
						String value = cookieparams.get(key);
						value = value.replace("{reportingsuite}", 	_reportSuite);
						value = value.replace("{visitorid}", 		_visitorID);
						value = value.replace("{devicetype}", 		_deviceType);
						value = value.replace("{osversion}", 		_osVersion);
						value = value.replace("{appversion}", 		_appVersion);
						value = value.replace("{serviceshost}", 	_servicesHost);
						value = value.replace("{timeparting}", 		timeParting);
						value = value.replace("{currencycode}", 	_currencyCode);
						
						System.out.println("Key: " + key + ", Value: " + value);
						BasicClientCookie ccookie = new BasicClientCookie(key, value);
						ccookie.setDomain(_cookieDomain);
						ccookie.setPath(_cookieRoot);
						cstore.addCookie(ccookie);
					}
				}

				// Add the proper post parameters to the post we are sending
				HttpPost httppost = new HttpPost(url);
				UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httppost.setEntity(uefe);

				// Send the data to the server
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				HttpResponse response = httpclient.execute(httppost);
				// BasicResponseHandler throws for status 300 and above, so those responses come
				// back as the returned error message.
				String data = responseHandler.handleResponse(response); // Response from server
				if (data == null || data.equals("")) {
					error = "No data returned.";
				}

				// Put new cookies in cookie manager, pulled from httpclient instance
				addCookiesToCookieManager(httpclient);
			} catch (UnsupportedEncodingException e) {
				error = e.getMessage();
			} catch (ClientProtocolException e) {
				error = e.getMessage();
			} catch (IOException e) {
				error = e.getMessage();
			} catch (Exception e) {
				error = e.getMessage();
			} finally {
				// The client is still null when config loading failed before it was created.
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
	
		return error;
	}

	/**
	 * This function gathers any non-session cookies from the embedded web view and places them in the cookie store
	 * to be used with the web service call needed for an 'add to cart' call. 
	 * 
	 * @param cstore
	 */
	private void prepCookieStore(CookieStore cstore) {
		if (cstore == null) {
			return;
		}
		// Add any cookies from the cookie manager into the cookie store
		CookieManager cmgr = CookieManager.getInstance();

		// Get all the cookies from the cookie manager
		String cookiestr = cmgr.getCookie(_cartURL);
		if (cookiestr == null || cookiestr.length() <= 0) {
			return;
		}

		// Get individual cookies
		String[] cookiestrs = cookiestr.split(";");
		for (String s : cookiestrs) {
			// Get actual key/value from cookie
			String[] keyvalue = s.split("=", 2);
			if (keyvalue.length == 2) {
				String key = keyvalue[0].trim(); 
				String value = keyvalue[1].trim();

				// Add cookie to local cookie store
				BasicClientCookie ccookie = new BasicClientCookie(key, value);
				ccookie.setDomain(_cookieDomain);
				// Copied web view cookies always use path "/", while configured cookies use
				// _cookieRoot.
				ccookie.setPath("/");
				cstore.addCookie(ccookie);
			}
		}
	}
	
	/**
	 * Writes every cookie in the client's store back to the WebView under _cartURL and keeps
	 * _sessionID in step with the session cookie.
	 */
	private void addCookiesToCookieManager(HttpClient httpclient) {
		CookieManager cmgr = CookieManager.getInstance();
		
		// Add cookies that were returned back
		List<Cookie> rcookies = ((DefaultHttpClient)httpclient).getCookieStore().getCookies();	
		if (rcookies != null && rcookies.size() > 0) {
			for (Cookie rcookie : rcookies) {
				String name = rcookie.getName();
				String value = rcookie.getValue();
				String path = rcookie.getPath();
				String domain = rcookie.getDomain();
				// Example: name SID, value 9, path / and domain d.com give "SID=9; path=/;
				// domain=d.com;".
				String cookiestr = name+"="+value+"; path="+path+"; domain="+domain+";";
				cmgr.setCookie(_cartURL, cookiestr);
				
				// Only this exact cookie name, compared ignoring case, updates _sessionID.
				if (rcookie.getName().equalsIgnoreCase("JSESSIONID+.retailer.example+%252F")) {
					// Keep track of the session cookie value
					String tmpSessionID = rcookie.getValue();
					if (!tmpSessionID.equals(_sessionID)) {
						_sessionID = tmpSessionID;
					}
				}
			}
		}
	}
	
}
