package com.elvivik.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * <p>
 * This class provides a simple way of using HTTP connections. It handles the creation of the connection similar to 
 * the AsyncTask class and reports the progress and results as messages to a {@link Handler}.
 * </p>
 * <p>
 * 	To use this class a developer must wire up a {@link Handler} to handle 
 * 	the messages sent to the handler. To start this connection call:
 * </p>
 * <p>
 * 	{@code AsyncHttpConnectionHandler conn = new AsyncHttpConnectionHandler(innerMessageHandler);}
 * 	{@code conn.get(url);}
 * </p>
 * <p>
 *  The 'innerMessageHandler' object should structure the inner handling logic assuming it might be executed on the main thread. 
 * </p>
 *    
 */
public class AsyncHttpConnectionHandler implements Runnable {
	/**
	 * Defines an outgoing message from the handler where no result has returned. 
	 */
	public static final int DID_START = 0;
	/**
	 * Defines an outgoing message from the handler where an error had occured. 
	 */
	public static final int DID_ERROR = 1;
	/**
	 * Defines an outgoing message from the handler that a result is ready for the main app thread. 
	 */
	public static final int DID_SUCCEED = 2;
	/**
	 * Message type defining a successful load of the data into the application. Not an indication that the data was parsed correctly. 
	 */
	public static final int DATA_RETRIEVE_SUCCESS = 3;
	/**
	 * Message type defining a failure to load data into the application. Not an indication of what went wrong or the type of data not retrieved. 
	 */
	public static final int DATA_RETRIEVE_FAILURE = 4;
	/**
	 * Message type defining a successful parsing of the data loaded into the application. 
	 */
	public static final int DATA_PARSE_SUCCESS = 5;
	/**
	 * Message type defining a failure parsing the data load into the application. 
	 */
	public static final int DATA_PARSE_FAILURE = 6;	
	/**
	 * Message type defining a failure to create the parser handler object used to parse the data. 
	 */
	public static final int DATA_PARSE_OBJ_CREATION_FAILURE = 7;
	/**
	 * Message type defining a failure to connect to the provided URL. 
	 */
	public static final int ERROR_CONNECTION = 8;
	
	/**
	 * Request kinds stored in method. BITMAP must stay the highest value, because run() sends
	 * every method below BITMAP through processEntity, while BITMAP delivers its own result inside
	 * the switch.
	 */
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int BITMAP = 4;
	
	/**
	 * Timeouts are in milliseconds. The connection must open within 25 s, and a read may wait up
	 * to 30 s for data.
	 */
	private static final int TIMEOUT_CONNECTION = 25000;
	private static final int TIMEOUT_SOCKET = 30000;
	
	private int method;
	private String url;
	private String data;
	
    private Handler handler;
	private HttpClient httpClient;
    private String _parserClassName;

	private final String THIS_CLASS = "AsyncHttpConnectionHandler";
	/**
	 * Create a new instance of the {@link AsyncHttpConnectionHandler} class. 
	 * 
	 * @param _handler The object that will handle the messages sent from the parsing methods. 
	 */
	public AsyncHttpConnectionHandler(Handler _handler) {
	    this.handler = _handler;
	}
	
	/**
	 * Create a new instance of the {@link AsyncHttpConnectionHandler} class. 
	 * 
	 * @param _handler The object that will handle the messages sent from the parsing methods. 
	 * @param parserHandlerClassName The name of the class used to parse the return data. 
	 */
	public AsyncHttpConnectionHandler(Handler _handler, String parserHandlerClassName) {
	    this.handler = _handler;
	    this._parserClassName = parserHandlerClassName;
	}
	
	/**
	 * Create a new Instance of the {@link AsyncHttpConnectionHandler} class using a new {@link Handler}. 
	 */
	public AsyncHttpConnectionHandler() {
	    // new Handler() binds to the Looper of the calling thread. This constructor must therefore
	    // run on a thread that has one, and the messages are delivered on that thread.
	    this(new Handler());
	}
	
	/**
	 * Stores the request, replacing any earlier one on this instance, then hands the object to
	 * ConnectionManager. The fields are set first because run() reads them.
	 */
	public void create(int method, String url, String data) {
		this.method = method;
		this.url = url;
		this.data = data;
		ConnectionManager.getInstance().push(this);
	}
	
	/**
	 * Downloads the data from the provided URL and attempts to assemble an object from it using the parse handler.
	 * 
	 * @param url The location of the data to download. 
	 */
	public void get(String url) { create(GET, url, null); }
	/** 
	 * Sends the provided String data to the server at the provided location and attempts to assemble an object 
	 * from the data returned using the parse handler.
	 *  
	 * @param url The location at which to send the data.
	 * @param data The data to send to the data at the provided location. 
	 */
	public void post(String url, String data) { create(POST, url, data); }
	/**
	 * Updates the data stored at the provided URL.
	 * 
	 * @param url The location where the data resides.
	 * @param data The data to update.
	 */
	public void put(String url, String data) { create(PUT, url, data); }
	/**
	 * Deletes the data stored at the provided URL. 
	 * 
	 * @param url The location of the data to delete. 
	 */
	public void delete(String url) { create(DELETE, url, null); }
	
	/**
	 * Fetches an image with GET. The only result is DID_SUCCEED carrying the decoded Bitmap, which
	 * is null when the body cannot be decoded. No DATA_RETRIEVE or parse messages are sent.
	 */
	public void bitmap(String url) { create(BITMAP, url, null); }
	
	/**
	 * Messages go out in this order: DID_START, then DATA_RETRIEVE_SUCCESS or
	 * DATA_RETRIEVE_FAILURE for non-bitmap requests, then a parse result if a parser class was
	 * given. Any exception ends the sequence with DID_ERROR or ERROR_CONNECTION, and every
	 * Exception is caught, so didComplete is reached. A fresh client is built for every run.
	 */
	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		// create a default http client.
		this.httpClient = new DefaultHttpClient();
		// setup timeout parameters. 
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_SOCKET);
		
		try {
			HttpResponse response = null;
			switch(method) {
				case GET: {
					HttpGet getRequest = new HttpGet(url);					
					response = httpClient.execute(getRequest);
				} break;
				case POST: {
					HttpPost postRequest = new HttpPost(url);
					// StringEntity applies the library's default charset and content type to data.
					StringEntity entity = new StringEntity(data);
					postRequest.setEntity(entity);					
					response = httpClient.execute(postRequest);
				} break;
				case PUT: {
					HttpPut putRequest = new HttpPut(url);					
					StringEntity entity = new StringEntity(data);
					putRequest.setEntity(entity);					
					response = httpClient.execute(putRequest);
				} break;
				case DELETE: {
					HttpDelete deleteRequest = new HttpDelete(url);
					response = httpClient.execute(deleteRequest);
				} break;
				case BITMAP: {
					HttpGet getRequest = new HttpGet(url);
					response = httpClient.execute(getRequest);
					processBitmapEntity(response.getEntity());					
				} break;
				default: break;
			}
			// Only GET, POST, PUT and DELETE reach here. BITMAP has already sent its result.
			if(method < BITMAP)
				processEntity(response.getEntity());
		} catch (ClientProtocolException e) {
			// This clause must stay ahead of the IOException clause. ClientProtocolException is a
			// subclass of IOException, so putting it later would report protocol errors as
			// ERROR_CONNECTION.
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
			e.printStackTrace();
		} catch (IOException e) {
		    // Covers timeouts and read failures. It also covers IOExceptions thrown while parsing
		    // the body in processEntity. A ClassCastException from a parser that is not a
		    // ContentHandler lands in the last clause as DID_ERROR.
		    handler.sendMessage(Message.obtain(handler, ERROR_CONNECTION, e));
		    e.printStackTrace();
		} catch (IllegalStateException e) {
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
            e.printStackTrace();
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
            e.printStackTrace();
		}
		// - clean up resources
		ConnectionManager.getInstance().didComplete(this);
	}
		
	/**
	 * Sends DATA_RETRIEVE_SUCCESS when the entity has a content stream and DATA_RETRIEVE_FAILURE
	 * when it is null. Without a parser class name, the body is never read and no DID_SUCCEED
	 * follows.
	 */
	private void processEntity(HttpEntity entity) throws IllegalStateException, IOException {
        // use the connect handler to parse the information. 
        InputStream is = entity.getContent();
        Message message = Message.obtain(handler, is == null ? DATA_RETRIEVE_FAILURE : DATA_RETRIEVE_SUCCESS);
        handler.sendMessage(message);
        
        if(_parserClassName != null) {
            try {
	            // Reflection failures are reported as DATA_PARSE_OBJ_CREATION_FAILURE, including a
	            // getInstance that is not static. A SAXException is reported as
	            // DATA_PARSE_FAILURE. IOException and other runtime exceptions propagate to run().
	            Object handlerObj = parseData(is, _parserClassName);
	            message = Message.obtain(handler, DID_SUCCEED, handlerObj);
            } catch (SecurityException e) {
            	message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
            	e.printStackTrace();
			} catch (IllegalArgumentException e) {
				message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				message = Message.obtain(handler, DATA_PARSE_OBJ_CREATION_FAILURE);
				e.printStackTrace();
			} catch (SAXException e) {
				message = Message.obtain(handler, DATA_PARSE_FAILURE);
				e.printStackTrace();
			}
            
            handler.sendMessage(message);
        }
    }
	
	private void processBitmapEntity(HttpEntity entity) throws IOException {
		// BufferedHttpEntity reads a non-repeatable or chunked body fully into memory, so
		// decodeStream works on a complete copy rather than the live network stream.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
		
		handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));
	}
	
	/**
	 * Loads className with the class loader of this class and calls its public no-argument
	 * getInstance(). The receiver passed to invoke is ignored for a static method. For an instance
	 * method it has the wrong type, and invoke throws IllegalArgumentException.
	 */
	private Object parseData(InputStream is, String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IOException, SAXException {            
        ClassLoader classLoader = AsyncHttpConnectionHandler.class.getClassLoader();            
        Class<?> handlerClass = classLoader.loadClass(className);            
        Log.d(THIS_CLASS, "Handler class = " + handlerClass.getName());
        Method getInstanceMethod = handlerClass.getMethod("getInstance");
        Log.d(THIS_CLASS, "getInstanceMethod() = " + getInstanceMethod);
        Object handlerObj = getInstanceMethod.invoke(getInstanceMethod);
        
        try {
            // The body is always decoded as UTF-8, whatever charset the response declares. A
            // handler that is not a ContentHandler throws ClassCastException here.
            Xml.parse(is, Xml.Encoding.UTF_8, (ContentHandler) handlerObj);
        } catch (AssertionError ae) {
            ae.printStackTrace();
        }
        
	    // The object is returned even after an AssertionError, so the caller still sends
	    // DID_SUCCEED with whatever the parse produced.
	    return handlerObj;
	}
}
