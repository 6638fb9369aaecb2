/*
 * Runs one HTTP exchange off the main thread and hands the outcome to a DataLoaderCallback on the
 * main thread. doInBackground builds a fresh client for each load, picks GET or POST by the
 * argument count, and records any failure in _errorCode instead of throwing. onPostExecute then
 * picks onError or onDataReceived from that field alone. setCallback has to be called before the
 * load finishes, because onPostExecute drops the result when _callback is null.
 */
package com.elvivik.io;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.ContentHandler;

/**
 * Loads one URL in the background and reports to the callback on the main thread.
 * <ul>
 * <li>execute(url, handlerClassName): GET; the reply is parsed as UTF-8 XML by the instance that
 * the handler class's static getInstance() returns, and that handler is delivered.</li>
 * <li>execute(url, null): GET; the reply body is delivered as an InputStream, read fully first,
 * so the main thread can read it.</li>
 * <li>execute(url, null, contentType, body): POST of the body; the reply as an InputStream.</li>
 * </ul>
 * A failed connection reports AsyncHttpConnectionHandler.DID_ERROR (1, network not available);
 * a reply without a body, or one the handler can't parse, reports DATA_RETRIEVE_FAILURE (4).
 * A cancelled load reports nothing.
 */
public class AsyncDataLoader extends AsyncTask<String, Void, Object> {
	private static final int TIMEOUT_CONNECTION = 25000;
	private static final int TIMEOUT_SOCKET = 30000;

	private DataLoaderCallback _callback = null;
	private int _errorCode = 0;

	public void setCallback(DataLoaderCallback callback) {
		_callback = callback;
	}

	@Override
	protected Object doInBackground(String... params) {
		// The second argument is the handler class name; with one argument, or a null second one,
		// the raw stream path is taken.
		String handlerClass = params.length > 1 ? params[1] : null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_SOCKET);
		try {
			HttpUriRequest request;
			// Four or more arguments mean POST, with params[2] as the content type and params[3]
			// as the UTF-8 body; exactly three arguments still GET and ignore params[2].
			if (params.length > 3) {
				HttpPost post = new HttpPost(params[0]);
				StringEntity entity = new StringEntity(params[3], "UTF-8");
				entity.setContentType(params[2]);
				post.setEntity(entity);
				request = post;
			} else {
				request = new HttpGet(params[0]);
			}
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				_errorCode = AsyncHttpConnectionHandler.DATA_RETRIEVE_FAILURE;
				return null;
			}
			// The whole body is read into memory here so the stream stays readable after the
			// finally block has shut the connection manager down.
			InputStream is = new ByteArrayInputStream(EntityUtils.toByteArray(entity));
			if (handlerClass == null) {
				return is;
			}
			// The class needs a public static no-argument getInstance that returns a
			// ContentHandler; a missing class or method, or a wrong type at the cast, lands in the
			// generic catch as DATA_RETRIEVE_FAILURE.
			Object handler = Class.forName(handlerClass).getMethod("getInstance").invoke(null);
			Xml.parse(is, Xml.Encoding.UTF_8, (ContentHandler) handler);
			return handler;
		} catch (IOException e) {
			e.printStackTrace();
			_errorCode = AsyncHttpConnectionHandler.DID_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			_errorCode = AsyncHttpConnectionHandler.DATA_RETRIEVE_FAILURE;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (_callback == null) {
			return;
		}
		// Only _errorCode decides the branch; it is 0 unless one of the failure paths above set
		// it.
		if (_errorCode != 0) {
			_callback.onError(_errorCode);
		} else {
			_callback.onDataReceived(result);
		}
	}
}
