/*
 * Parses a campaign configuration feed with the android.sax listener API, taking every tag name
 * from the tagsNode and tagsValue lists given to the constructor instead of from fixed strings.
 * campaignParse builds a tree of Element objects from those names and attaches listeners that fill
 * one shared CampaignData. At each campaign end it adds currentMessage.copy() to the result list.
 * The feed stream comes from getInputStream in BaseFeedParser.
 */
package com.elvivik.handler;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.elvivik.data.BarcodeScanData;
import com.elvivik.data.CampaignData;
import com.elvivik.data.FindStoreData;
import com.elvivik.data.GeocodeAddressData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class HomeScreenHandler extends BaseFeedParser  implements FeedParser{
	
	/**
	 * Leaf tag names by index: 0 image link, 1 title, 2 subtitle, 3 link or video title, 4 link or
	 * video value; at least five entries are needed.
	 */
	ArrayList<String> tagsValue;
	/**
	 * Structural tag names by index: 0 root, 1 campaigns, 2 campaign, 3 links, 4 link, 5 video;
	 * with fewer than six entries campaignParse throws IndexOutOfBoundsException while building
	 * the tree.
	 */
	ArrayList<String> tagsNode;
	
	public HomeScreenHandler(String feedUrl, ArrayList<String> tagsNode, ArrayList<String> tagsValue) {
		super(feedUrl);
		this.tagsValue = tagsValue;
		this.tagsNode = tagsNode;
	}
	
	@Override
	public List<CampaignData> campaignParse() {		
		// One object is shared by every listener and every campaign, and nothing clears its fields
		// between campaigns.
		final CampaignData currentMessage = new CampaignData();
		final List<CampaignData> messages = new ArrayList<CampaignData>();
		
		RootElement configurationNode = new RootElement(tagsNode.get(0));			
				
		Element campaignsNode = configurationNode.getChild(tagsNode.get(1));		
		Element campaignNode = campaignsNode.getChild(tagsNode.get(2));	
		
		// Both use the campaign tag name, the same one as campaignNode, so title and subtitle are
		// read as children of each campaign element.
		Element campaignTitle = campaignsNode.getChild(tagsNode.get(2));	
		Element campaignSubTitle = campaignsNode.getChild(tagsNode.get(2));	

		Element linksNode = campaignNode.getChild(tagsNode.get(3));	

		Element linkNode = linksNode.getChild(tagsNode.get(4));
		// Link and video children both read their title and value from tagsValue entries 3 and 4.
		Element linkVideo = linksNode.getChild(tagsNode.get(5));
		
		// Listen for the end of a message node and add a copy of the current message to list.
		campaignNode.setEndElementListener(new EndElementListener(){
			@Override
			public void end() {				
				// Runs at each campaign end tag, after the child listeners for that campaign have
				// fired.
				messages.add(currentMessage.copy());
			}
		});
		
		// Listens for the campaign image link text
		campaignNode.getChild(tagsValue.get(0)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setCampaignImageLink(body);
			}
		});
		
		campaignTitle.getChild(tagsValue.get(1)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setCampaignTitle(body);
			}
		});
		
		campaignSubTitle.getChild(tagsValue.get(2)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setCampaignSubTitle(body);
			}
		});
		
		// Listen for the link details
		linkNode.getChild(tagsValue.get(3)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setLinkNodeTitle(body);
			}
		});		

	    linkNode.getChild(tagsValue.get(4)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setLinkNodeValue(body);
			}
		});
	    
	    linkVideo.getChild(tagsValue.get(3)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setLinkVideoTitle(body);
			}
		});		

	    linkVideo.getChild(tagsValue.get(4)).setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.setLinkVideoValue(body);
			}
		});
			    
		try {
			// The stream is decoded as UTF-8, and the listeners fire during this call, so messages
			// is filled by the time it returns.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, configurationNode.getContentHandler());
		} catch (java.lang.AssertionError ae){
			// An AssertionError is logged and the campaigns added before it are still returned;
			// any other failure is rethrown wrapped in a RuntimeException.
			ae.printStackTrace();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
		return messages;
	}
	
	public static HomeScreenHandler getInstance() {
		return null;
	}

	@Override
	public List<FindStoreData> parse() throws IOException, SAXException {
		return null;
	}

	@Override
	public List<GeocodeAddressData> geocodeAddressParse() {
		return null;
	}

	@Override
	public List<BarcodeScanData> barcodeScanParse() {
		return null;
	}
}
