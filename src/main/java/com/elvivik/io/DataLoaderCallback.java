/*
 * Receives either loaded data or an integer error code from a loader.
 */
package com.elvivik.io;

public interface DataLoaderCallback {
	void onDataReceived(Object data);
	void onError(int code);	
}
