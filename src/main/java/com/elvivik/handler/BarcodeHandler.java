/*
 * Downloads an XML feed over HTTP and turns its result elements into a list of barcode scan
 * records, using element names given at construction instead of fixed ones. barcodeScanParse wires
 * android.sax listeners onto a four-level element path and onto the DPCI child of each item,
 * parses the stream, and returns the list. The other parse methods of the shared interface return
 * null here.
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

import java.util.ArrayList;
import java.util.List;

public class BarcodeHandler extends BaseFeedParser implements FeedParser {
		
	/**
	 * Element names read under each item: index 0 gives the ASIN and must exist, while index 1
	 * (small image URL) and index 2 (product title) are used only when present.
	 */
	ArrayList<String>  tagsValue;
	/**
	 * Element names from the root down to the item, in order; at least four entries are needed, or
	 * parsing throws IndexOutOfBoundsException before any data is read.
	 */
	ArrayList<String>  tagsNode;
	
	public BarcodeHandler(String feedUrl,ArrayList<String>  aTagsNode,ArrayList<String>  aTagsValue) {
		super(feedUrl);
		tagsValue = aTagsValue;
		tagsNode = aTagsNode;
	}

	@Override
	public List<BarcodeScanData> barcodeScanParse() {
		// This one object is reused for every result and reset after each is copied, so a field
		// missing from a later result stays null.
		final BarcodeScanData currentMessage = new BarcodeScanData();
		List<BarcodeScanData> messages = new ArrayList<BarcodeScanData>();
		RootElement searchReponseNode = new RootElement(tagsNode.get(0));
		Element resultNode = searchReponseNode.getChild(tagsNode.get(1));
		Element itemsNode = resultNode.getChild(tagsNode.get(2));
		Element itemNode = itemsNode.getChild(tagsNode.get(3));
		Element dpciNode = itemNode.getChild("DPCI");
		
		// Listen for the end of a message node and add the current message to
		// the list of messages
		resultNode.setEndElementListener(new EndElementListener(){
			public void end() {
				// One record is emitted per result element, so if a result holds several items,
				// each field keeps the text of the last item that set it.
				messages.add(currentMessage.copy());
				currentMessage.setAsin(null);
				currentMessage.setItemID(null);
				currentMessage.setClassID(null);
				currentMessage.setDeptID(null);
				currentMessage.setSmallImageUrl(null);
				currentMessage.setProductTitle(null);
			}
		});
		itemNode.getChild(tagsValue.get(0)).setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setAsin(body);
			}
		});
		dpciNode.getChild("ItemID").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setItemID(body);
			}
		});
		dpciNode.getChild("ClassID").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setClassID(body);
			}
		});
		dpciNode.getChild("DeptID").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.setDeptID(body);
			}
		});
		if(tagsValue.size() > 1){
			itemNode.getChild(tagsValue.get(1)).setEndTextElementListener(new EndTextElementListener(){
				public void end(String body) {
					currentMessage.setSmallImageUrl(body);
				}
			});
		}
		if(tagsValue.size() > 2){
			itemNode.getChild(tagsValue.get(2)).setEndTextElementListener(new EndTextElementListener(){
				public void end(String body) {
					currentMessage.setProductTitle(body);
				}
			});
		}
		try {
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, searchReponseNode
					.getContentHandler());
		} catch (java.lang.AssertionError ae) {
			// An AssertionError from the parser is only printed, so the records completed before
			// it are still returned; any other failure, including a network error from
			// getInputStream, is rethrown wrapped in a RuntimeException.
			ae.printStackTrace();
		} catch (Exception e) {
		  	throw new RuntimeException(e);
		}
		
		return messages;
	}

	@Override
	public List<GeocodeAddressData> geocodeAddressParse(){
		return null;
	}

	@Override
	public List<FindStoreData> parse() {
		return null;
	}

	@Override
	public List<CampaignData> campaignParse() {
		return null;
	}
}
