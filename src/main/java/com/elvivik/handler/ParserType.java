/*
 * Four constants naming parser kinds: find store, geocode, barcode and home screen.
 */
package com.elvivik.handler;

public enum ParserType {
	FIND_STORE,
	GEOCODE,
	BARCODE,
	HOMESCREEN
}
