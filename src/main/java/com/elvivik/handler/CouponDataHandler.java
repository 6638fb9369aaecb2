/*
 * Parses a coupon reply shaped as results, then result, with success and message children, using
 * android.sax listeners that copy each element's text into a map under the keys success and
 * message. The map and the two strings are instance fields, so repeated calls on one handler fill
 * and return the same map, which keeps keys from earlier calls.
 */
package com.elvivik.handler;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.util.HashMap;

import org.xml.sax.SAXException;

public class CouponDataHandler {
	
	private String success = "";
	private String message = "";
	private HashMap<String, String> returnData = new HashMap<String, String>(2);
	
    public HashMap<String, String> parseCouponData(String responseString) {
        
    	RootElement root = new RootElement("results");
    	Element resultItem = root.requireChild("result");
    	
        Element successItem = resultItem.requireChild("success");
        Element messageItem = resultItem.requireChild("message");
        
        messageItem.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
				message = body;
				System.out.println("message: " + message);
				returnData.put("message", message);
	        }
        });
        
        successItem.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
				success = body;
				System.out.println("success message: " + success);
				returnData.put("success", success);
	        }
        });
        
        try {
            // On a SAXException the trace is printed and the map is returned holding only the
            // values set before the failure.
            Xml.parse(responseString, root.getContentHandler());
        } catch (SAXException e) {
        	e.printStackTrace();
        }
        return returnData;
    }
}
