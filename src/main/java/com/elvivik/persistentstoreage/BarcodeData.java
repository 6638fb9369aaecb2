/*
 * Holds one scanned product's details as plain strings, with one setter and one getter per field
 * and no checks, so any field may be null or empty. DataHelper.selectAllBarcodeData fills one
 * instance for each stored row, copying the eleven columns in table order.
 */
package com.elvivik.persistentstoreage;

public class BarcodeData {

	private String _name;
	private String _image;
	private String _asinid;
	private String _upc;
	private String _producttitle;

	private String _deptid;
	private String _classid;
	private String _itemid;
	private String _sellChannel;
	private String _availabilityInfo;
	/**
	 * Price is kept as text, exactly as it is stored in the PRICE column, and is never parsed as a
	 * number here.
	 */
	private String _price;

	public void setName(final String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public void setImageUrl(final String image) {
		_image = image;
	}

	public String getImageUrl() {
		return _image;
	}

	public void setAsinID(final String asinid) {
		_asinid = asinid;
	}

	public String getAsinID() {
		return _asinid;
	}

	/**
	 * Pairs with getUPC. DataHelper uses this value to skip inserting a product that is already
	 * stored.
	 */
	public void setupc(final String upc) {
		_upc = upc;
	}

	public String getUPC() {
		return _upc;
	}

	public void setProductName(final String producttitle) {
		_producttitle = producttitle;
	}

	public String getProductName() {
		return _producttitle;
	}

	public void setDeptId(final String deptid) {
		_deptid = deptid;
	}

	public String getDeptId() {
		return _deptid;
	}

	public void setClassID(final String classid) {
		_classid = classid;
	}

	public String getClassId() {
		return _classid;
	}

	public void setItemId(final String itemid) {
		_itemid = itemid;
	}

	public String getItemId() {
		return _itemid;
	}


	public void setSellChannel(final String channel) {
		_sellChannel = channel;
	}

	public String getSellChannel() {
		return _sellChannel;
	}

	public void setAvailabilityInfo(final String availabilityInfo) {
		_availabilityInfo = availabilityInfo;
	}

	public String getAvailabilityInfo() {
		return _availabilityInfo;
	}


	public void setPrice(final String price) {
		_price = price;
	}

	public String getPrice() {
		return _price;
	}


}
