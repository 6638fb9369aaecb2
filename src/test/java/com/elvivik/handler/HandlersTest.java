package com.elvivik.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.FindStoreData;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.ContentHandler;

/** The reply rules that the app's parsers rest on (shapes as the services send them). */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	private static <T extends ContentHandler> T parse(String xml, T handler) throws Exception {
		Xml.parse(xml, handler);
		return handler;
	}

	@Test
	public void browseCategoriesSkipPlaceholderChildren() throws Exception {
		ArrayList<BrowseCategoriesData> list = parse("<r><Input><BrowseNodeId>5</BrowseNodeId></Input><Children>"
				+ "<BrowseNodeChildren><BrowseNodeId>11</BrowseNodeId><Name>Toys &amp; Games</Name></BrowseNodeChildren>"
				+ "<BrowseNodeChildren><BrowseNodeId>12</BrowseNodeId><Name>placeholder</Name></BrowseNodeChildren>"
				+ "</Children></r>", BrowseCategoriesHandler.getInstance()).getParsedData();
		assertEquals(1, list.size());
		assertEquals(11, list.get(0).getBrowseNodeId());
		assertEquals("Toys & Games", list.get(0).getBrowseCategoryName());
	}

	@Test
	public void browseItemsCountsAndSellChannels() throws Exception {
		BrowseItemsHandler h = parse("<r><TotalResults>27</TotalResults><TotalPages>2</TotalPages>"
				+ "<Item><TCIN>100</TCIN><Title>Blue Kettle</Title><SellChannel>online</SellChannel><SellChannel>in_store</SellChannel></Item>"
				+ "<Item><TCIN>101</TCIN><Title>Red Mug</Title><SellChannel>in_store</SellChannel></Item></r>",
				BrowseItemsHandler.getInstance());
		assertEquals(27, h.getTotalItemsCount());
		assertEquals(2, h.getTotalPageCount());
		ArrayList<BrowseItemsData> items = h.getParsedData();
		assertEquals("Blue Kettle", items.get(0).getProductName());
		assertEquals("in stores & online", items.get(0).getSellChannel());
		assertEquals("in stores only", items.get(1).getSellChannel());
	}

	@Test
	public void productDetailUnknownIdGivesError() throws Exception {
		ProductDetailHandler h = parse("<r><Result><Error><Message>No such item</Message><code>404</code></Error></Result></r>",
				ProductDetailHandler.getInstance());
		assertEquals("No such item", h.getErrorMessage());
		assertTrue(h.getParsedData().isEmpty());
	}

	@Test
	public void textMessageSuccessNeedsSuccessAndNoError() throws Exception {
		TextDetailsResponseHandler h = parse("<r><Success/><StatusMessage>Message sent</StatusMessage></r>",
				TextDetailsResponseHandler.getInstance());
		assertTrue(h.getSuccessStatus());
		h = parse("<r><Error><Message>Error: bad number</Message></Error></r>", TextDetailsResponseHandler.getInstance());
		assertFalse(h.getSuccessStatus());
		assertEquals("Error: bad number", h.getStatusMessage());
	}

	@Test
	public void findStoreReadsStoresAndSuperTargetConcept() throws Exception {
		ArrayList<FindStoreData> stores = parse("<array-list><Store StoreNumber=\"7\"><Name>Uptown</Name><Street>1 Lake St</Street>"
				+ "<City>Minneapolis</City><State>MN</State><Zip>55408</Zip><PhoneNumber>6125550100</PhoneNumber>"
				+ "<Latitude>44.9</Latitude><Longitude>-93.3</Longitude><DistanceFromStart>1.5</DistanceFromStart>"
				+ "<Concept><Name>supertarget</Name></Concept></Store></array-list>", FindStoreHandler.getInstance()).getParsedData();
		assertEquals(1, stores.size());
		assertEquals("7", stores.get(0).getStoreNumber());
		assertEquals("55408", stores.get(0).getZipcode());
		assertTrue(stores.get(0).getStoreName().endsWith("SuperTarget"));
	}

	@Test
	public void geocodeWithoutLatLongIsNull() throws Exception {
		assertNull(parse("<r><Message>unknown</Message></r>", GeocodeAddressHandler.getInstance()).getParsedData());
	}

	@Test
	public void couponReplyNeedsSuccessAndMessage() {
		HashMap<String, String> ok = new CouponDataHandler().parseCouponData(
				"<results><result><success>true</success><message>Thank you for signing up</message></result></results>");
		assertEquals("Thank you for signing up", ok.get("message"));
		HashMap<String, String> bad = new CouponDataHandler().parseCouponData("<results><result><message>x</message></result></results>");
		assertNull(bad.get("success"));
	}
}
