package com.elvivik.io;

import android.util.Xml;

import com.elvivik.handler.BrowseItemsHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * This is a helper class for handling connecting and reading in XML data. 
 */

public class ConnectionHelper {
	/**
	 * Timeouts are in milliseconds: 25 s to connect, and up to 30 s between reads.
	 */
	private static final int TIMEOUT_CONNECTION = 25000;
	private static final int TIMEOUT_SOCKET = 30000;
	
	/**
	 * Downloads the data at the URL and parses it with the {@link ContentHandler} returned by the
	 * static getInstance() method of the named class.
	 * 
	 * @param urlToConnect The location of the data.
	 * @param handlerClass The name of the parser handler class.
	 * @return true if the data was parsed.
	 */
	public static boolean connect(String urlToConnect, String handlerClass) {
		// Stays false on every failure, which is only logged. true means Xml.parse returned
		// normally. The stream is closed in finally on every path.
		boolean connectStatus = false;		
		InputStream is = null;
		
		try {
			HttpGet req = new HttpGet(urlToConnect);		
			HttpParams httpParameters = new BasicHttpParams();
			// setup time out length
			HttpConnectionParams.setConnectionTimeout(httpParameters, 
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 
			HttpResponse response = httpClient.execute(req);				
			
			if(response != null) {
				is = response.getEntity().getContent();
				if(is != null) {
					connectStatus = parseData(is, handlerClass);				
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // close the stream if it is valid
			if(is != null) {
				try {
	                is.close();
	            } catch (IOException ioe) {
	                ioe.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		}
		
		return connectStatus;
	}
	
	/**
	 * Opens a GET connection to the URL and returns the content stream.
	 * 
	 * @param urlToConnect The location of the data.
	 * @return InputStream The response content, or null if there was no response.
	 */
	public static InputStream connect(String urlToConnect) throws ClientProtocolException, IOException, Exception {
		
		// A new client is built per call. The caller owns the returned stream and must close it.
		// Exceptions propagate here instead of being logged.
		HttpGet httpGet = new HttpGet(urlToConnect);
		HttpParams httpParameters = new BasicHttpParams();
		// setup time out length
		HttpConnectionParams.setConnectionTimeout(httpParameters, 
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);	
		
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 
		HttpResponse httpResponse = httpClient.execute(httpGet);				
		
		if(httpResponse != null) {
			is = httpResponse.getEntity().getContent();
		}
		
		return is;
	}

	/**
	 * className needs a public static no-argument getInstance() that returns a ContentHandler. The
	 * receiver passed to invoke is ignored for a static method. Any failure yields false,
	 * including an AssertionError from the parser or a ClassCastException.
	 */
	private static boolean parseData(InputStream is, String className) {
		boolean status = false;
		
		ClassLoader classLoader = ConnectionHelper.class.getClassLoader();			
        
		try {
			Class<?> handlerClass = classLoader.loadClass(className);
			Method getInstanceMethod =  handlerClass.getMethod("getInstance");
			Object handlerObj = getInstanceMethod.invoke(getInstanceMethod);
			
	        // Always decoded as UTF-8, whatever charset the response declares.
	        Xml.parse(is, Xml.Encoding.UTF_8, (ContentHandler) handlerObj);
			status = true;
		} catch (AssertionError ae) {
		    ae.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * Parses straight into the given handler instead of looking one up by name. Returns false on
	 * any failure, including an AssertionError during parsing, and closes the stream in finally.
	 */
	public static boolean connect(String urlToConnect,
			BrowseItemsHandler handler) {
		boolean connectStatus = false;		
		InputStream is = null;
		
		try {
			HttpGet req = new HttpGet(urlToConnect);		
			HttpParams httpParameters = new BasicHttpParams();
			// setup time out length
			HttpConnectionParams.setConnectionTimeout(httpParameters, 
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 
			HttpResponse response = httpClient.execute(req);				
			
			if(response != null) {
				is = response.getEntity().getContent();
				if(is != null) {
			        Xml.parse(is, Xml.Encoding.UTF_8, handler);
			        connectStatus = true;
				}
			}
		} catch (AssertionError ae) {
            ae.printStackTrace();
        }  catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		    // close the stream if it is valid
			if(is != null) {
				try {
	                is.close();
	            } catch (IOException ioe) {
	                ioe.printStackTrace();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
			}
		}
		
		return connectStatus;
	}
}
