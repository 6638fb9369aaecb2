/*
 * Describes one variation of a product: its ids, catalog number, color, size, price and a map of
 * variation attributes. Every value is stored and returned exactly as given, with no checks. The
 * attribute map is kept by reference.
 */
package com.elvivik.data;

import java.util.LinkedHashMap;

public class VariationItemsData {
	
	private String _asin = null;
	private String _tcin=null;
	private String _catalogNumber = null;
	private String _color = null;
	private String _size = null;
	private String _price = null;
	/**
	 * A LinkedHashMap iterates in insertion order, so attributes come back in the order the caller
	 * put them.
	 */
	private LinkedHashMap<String, String> _variationsAttributes = null;
	
	public void setASIN (String asin) {
		_asin = asin;
	}
	public String getASIN () {
		return _asin;
	}
	public void setTCIN (String tcin) {
		_tcin = tcin;
	}
	public String getTCIN () {
		return _tcin;
	}
	public void setCatalogNumber (String catalogNumber) {
		_catalogNumber = catalogNumber;
	}
	public String getCatalogNumber () {
		return _catalogNumber;
	}
	public void setColor (String color) {
		_color = color;
	}
	public String getColor () {
		return _color;
	}
	public void setSize (String size) {
		_size = size;
	}
	public String getSize () {
		return _size;
	}
	/**
	 * The price is stored as text, with no parsing or currency handling.
	 */
	public void setPrice (String price) {
		_price = price;
	}
	public String getPrice () {
		return _price;
	}
	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map are seen through
	 * getVariationAttributes.
	 */
	public void setVariationAttributes (LinkedHashMap<String, String> variationAttributes) {
		_variationsAttributes = variationAttributes;
	}
	public LinkedHashMap<String, String> getVariationAttributes () {
		return _variationsAttributes;
	}
}
