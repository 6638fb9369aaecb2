package com.elvivik.handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives subclasses the body of an HTTP GET on the feed URL.
 */
public abstract class BaseFeedParser implements FeedParser {

	/**
	 * Connect timeout of 30 s. Socket timeout of 35 s while waiting for data.
	 */
	private static final int TIMEOUT_CONNECTION = 30000; // 30 Sec
	private static final int TIMEOUT_SOCKET = 35000;// 35 SEC

	private URL feedUrl;

	protected BaseFeedParser(String feedUrlStr) {
		try {
			// A malformed URL fails at construction as an unchecked exception.
			this.feedUrl = new URL(feedUrlStr);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	protected InputStream getInputStream() {
		try {
			HttpGet req = new HttpGet(feedUrl.toString());
			// create the client
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECTION);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

			// A new client is built on every call. The HTTP status is not checked, so whatever
			// body comes back is handed to the caller, who owns the stream.
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(req);
			return response.getEntity().getContent();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
