/*
 * Describes one store concept: its name, phone number and the opening and closing times for
 * weekdays, Saturday and Sunday. Each time and the phone number are trimmed when set, and the
 * concept name is changed from HTML to plain text. All values stay strings, and no method checks
 * whether a close time comes after an open time.
 */
package com.elvivik.data;

import android.text.Html;

public class StoreConceptsData {
	
	private String 
		storeConceptName, 
		phoneNumber,
		weekdayOpenTime, 
		weekdayCloseTime, 
		saturdayOpenTime, 
		saturdayCloseTime, 
		sundayOpenTime, 
		sundayCloseTime;
	
	public String getWeekdayOpenTime() {
		return weekdayOpenTime;
	}
	public void setWeekdayOpenTime(String weekdayOpenTime) {
		// trim removes leading and trailing whitespace; a null argument throws
		// NullPointerException here, and in every setter below that trims.
		this.weekdayOpenTime = weekdayOpenTime.trim();
	}
	public String getWeekdayCloseTime() {
		return weekdayCloseTime;
	}
	public void setWeekdayCloseTime(String weekdayCloseTime) {
		this.weekdayCloseTime = weekdayCloseTime.trim();
	}
	public String getSaturdayOpenTime() {
		return saturdayOpenTime;
	}
	public void setSaturdayOpenTime(String saturdayOpenTime) {
		this.saturdayOpenTime = saturdayOpenTime.trim();
	}
	public String getSaturdayCloseTime() {
		return saturdayCloseTime;
	}
	public void setSaturdayCloseTime(String saturdayCloseTime) {
		this.saturdayCloseTime = saturdayCloseTime.trim();
	}
	public String getSundayOpenTime() {
		return sundayOpenTime;
	}
	public void setSundayOpenTime(String sundayOpenTime) {
		this.sundayOpenTime = sundayOpenTime.trim();
	}
	public String getSundayCloseTime() {
		return sundayCloseTime;
	}
	public void setSundayCloseTime(String sundayCloseTime) {
		this.sundayCloseTime = sundayCloseTime.trim();
	}
	public void setConceptName(String conceptName){
		// Html.fromHtml decodes entities and drops tags, so an encoded ampersand is stored as "&".
		this.storeConceptName = Html.fromHtml(conceptName).toString();
	}
	public String getConceptName(){
		return this.storeConceptName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		// Only trimmed: inner spaces, dashes and brackets stay in the stored number.
		this.phoneNumber = phoneNumber.trim();
	}
}
