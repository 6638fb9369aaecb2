/*
 * Pairs a weekly ad node id with a category name, which is changed from HTML to plain text when
 * set.
 */
package com.elvivik.data;

import android.text.Html;

public class WeeklyAdCategoryData {
	
	/**
	 * Defaults to 0 until setWeeklyAdNodeId is called.
	 */
	private long _weeklyAdNodeId = 0;
	private String _weeklyAdCategoryName = null;
	
	public void setWeeklyAdNodeId (long nodeId) {
		_weeklyAdNodeId = nodeId;
	}
	public long getWeeklyAdNodeId () {
		return _weeklyAdNodeId;
	}
	
	public void setWeeklyAdCategoryName (String category) {
		_weeklyAdCategoryName = Html.fromHtml(category).toString();
	}
	public String getWeeklyAdCategoryName () {
		return _weeklyAdCategoryName;
	}
}
