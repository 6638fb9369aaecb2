/*
 * Feeds small XML replies through each response handler and checks what its getters return. Every
 * handler except the coupon one comes from its static getInstance, and the tests treat those
 * instances as shared across replies, so results depend on each handler forgetting the previous
 * reply. Parsing goes through Xml.parse, which ShadowSaxXml serves on the test host.
 */
package com.elvivik.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Xml;

import com.elvivik.data.BrowseCategoriesData;
import com.elvivik.data.BrowseItemsData;
import com.elvivik.data.FIATsAvailabilityData;
import com.elvivik.data.FindStoreData;
import com.elvivik.data.ProductDetailsData;
import com.elvivik.data.ReviewData;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.ContentHandler;

/** The reply rules that the app's parsers rest on (shapes as the services send them). */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	/**
	 * Returns the handler it was given, typed as the caller's class, so each test can call that
	 * handler's own getters straight after parsing.
	 */
	private static <T extends ContentHandler> T parse(String xml, T handler) throws Exception {
		Xml.parse(xml, handler);
		return handler;
	}

	@Test
	public void browseCategoriesSkipPlaceholderChildren() throws Exception {
		// The child named placeholder has to be dropped, which leaves one category, and the &amp;
		// entity has to come back decoded.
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
		// Two sell channels map to the combined label and a single in-store one maps to the
		// store-only label; each item keeps its own swatch URL.
		BrowseItemsHandler h = parse("<r><TotalResults>27</TotalResults><TotalPages>2</TotalPages>"
				+ "<Item><TCIN>100</TCIN><Title>Blue Kettle</Title><SellChannel>online</SellChannel><SellChannel>in_store</SellChannel>"
				+ "<AlternateImages><VariantCategoryImage><SwatchImage><URL>/sw/blue.png</URL></SwatchImage></VariantCategoryImage></AlternateImages></Item>"
				+ "<Item><TCIN>101</TCIN><Title>Red Mug</Title><SellChannel>in_store</SellChannel>"
				+ "<AlternateImages><VariantCategoryImage><SwatchImage><URL>/sw/red.png</URL></SwatchImage></VariantCategoryImage></AlternateImages></Item></r>",
				BrowseItemsHandler.getInstance());
		assertEquals(27, h.getTotalItemsCount());
		assertEquals(2, h.getTotalPageCount());
		ArrayList<BrowseItemsData> items = h.getParsedData();
		assertEquals("Blue Kettle", items.get(0).getProductName());
		assertEquals("in stores & online", items.get(0).getSellChannel());
		assertEquals("in stores only", items.get(1).getSellChannel());
		assertEquals("/sw/blue.png", items.get(0).getVariantCategoryImage()[0]);
		assertEquals("/sw/red.png", items.get(1).getVariantCategoryImage()[0]);
	}

	@Test
	public void productDetailUnknownIdGivesError() throws Exception {
		// An Error element inside Result gives the message and leaves an empty list, not null.
		ProductDetailHandler h = parse("<r><Result><Error><Message>No such item</Message><code>404</code></Error></Result></r>",
				ProductDetailHandler.getInstance());
		assertEquals("No such item", h.getErrorMessage());
		assertTrue(h.getParsedData().isEmpty());
	}

	@Test
	public void productDetailKeepsItemTitleAndJoinsSplitVariationValues() throws Exception {
		// The title comes from ItemAttributes, and the variation's own Title must not overwrite
		// it; the value containing &amp; may arrive in several character callbacks, which the
		// handler has to join.
		ProductDetailsData item = parse("<r><Result><Item><ItemAttributes><Title>Knit Scarf</Title></ItemAttributes><VariationItems>"
				+ "<Items><Title>Knit Scarf, Black</Title><VariationAttributes><VariationAttribute><Name>Color</Name><Value>Black &amp; White</Value>"
				+ "</VariationAttribute></VariationAttributes></Items></VariationItems></Item></Result></r>",
				ProductDetailHandler.getInstance()).getParsedData().get(0);
		assertEquals("Knit Scarf", item.getProductName());
		assertEquals("Black & White", item.getVariationItemsList().get(0).getVariationAttributes().get("Color"));
	}

	@Test
	public void reviewContentJoinsSplitTextAndDropsMarkup() throws Exception {
		// The escaped BR arrives as text, not as an element; the handler has to drop that markup
		// and join the pieces into the plain sentence.
		ReviewData review = parse("<r><CustomerReviews><Review><Rating>4</Rating><Content>Fast &amp; quiet, &lt;BR /&gt;good value</Content>"
				+ "</Review></CustomerReviews></r>", ReviewDataHandler.getInstance()).getParsedData().get(0);
		assertEquals("Fast & quiet, good value", review.getReview());
	}

	@Test
	public void sharedHandlersStartEachReplyAfresh() throws Exception {
		// A reply with three items followed by one without Items must report a count of 0, not 3.
		parse("<r><Items Count=\"3\"><Item><Title>Mug</Title></Item></Items></r>", WeeklyAdItemsSearchHandler.getInstance());
		assertEquals(0, parse("<r><Categories/></r>", WeeklyAdItemsSearchHandler.getInstance()).getItemsCount());

		// An error message from one reply must not carry over into a later reply that has none.
		parse("<r><Error><Message>No stores found</Message></Error></r>", FIATsListingHandler.getInstance());
		assertNull(parse("<r><FiatsInfo><StoreName>Uptown</StoreName></FiatsInfo></r>", FIATsListingHandler.getInstance()).getErrorMessage());

		// After an item collection, a category collection must give an empty list.
		parse("<r><collection vo=\"item\"><data name=\"Mug\" value=\"1\"/></collection></r>", WeeklyAdItemsHandler.getInstance());
		assertTrue(parse("<r><collection vo=\"category\"><data name=\"Toys\" value=\"9\"/></collection></r>",
				WeeklyAdItemsHandler.getInstance()).getParsedData().isEmpty());

		// Both fields come from the same reply; the error message does not stop Department from
		// being read.
		FIATsAvailabilityData availability = parse("<r><ErrorMessage>Item not found</ErrorMessage>\n<Department>12</Department></r>",
				FIATsAvailabilityHandler.getInstance()).getFIATsAvailabilityData();
		assertEquals("Item not found", availability.getErrorMessage());
		assertEquals("12", availability.getDepartment());

		// The handler is expected to throw on the non-numeric total; whatever state it was left in
		// must not spoil the next reply, which is checked below.
		try {
			parse("<r><CustomerReviews><TotalReviews>n/a</TotalReviews></CustomerReviews></r>", ReviewDataHandler.getInstance());
		} catch (NumberFormatException e) {
			// the reply is refused; the next one must still be read
		}
		// Here TotalReviews sits directly under the root, outside CustomerReviews, and still has
		// to give 2.
		assertEquals(2, parse("<r>\n<TotalReviews>2</TotalReviews><CustomerReviews/></r>", ReviewDataHandler.getInstance()).getTotalReviews());

		// A successful item followed by an error reply has to leave getParsedData null, unlike the
		// error inside Result above, which gives an empty list.
		parse("<r><Result><Item><ItemAttributes><Title>Mug</Title></ItemAttributes></Item></Result></r>", ProductDetailHandler.getInstance());
		assertNull(parse("<r><Error><Message>Service down</Message></Error></r>", ProductDetailHandler.getInstance()).getParsedData());
	}

	@Test
	public void textMessageSuccessNeedsSuccessAndNoError() throws Exception {
		// Success needs the Success element and no Error; on failure the status message is taken
		// from Error/Message.
		TextDetailsResponseHandler h = parse("<r><Success/><StatusMessage>Message sent</StatusMessage></r>",
				TextDetailsResponseHandler.getInstance());
		assertTrue(h.getSuccessStatus());
		h = parse("<r><Error><Message>Error: bad number</Message></Error></r>", TextDetailsResponseHandler.getInstance());
		assertFalse(h.getSuccessStatus());
		assertEquals("Error: bad number", h.getStatusMessage());
	}

	@Test
	public void findStoreReadsStoresAndSuperTargetConcept() throws Exception {
		// The store number comes from an attribute, not an element, and one concept name changes
		// the ending of the store name. A Concept without a Name element and one with an empty
		// Name must read differently: null versus an empty string.
		ArrayList<FindStoreData> stores = parse("<array-list><Store StoreNumber=\"7\"><Name>Uptown</Name><Street>1 Lake St &amp; Main</Street>"
				+ "<City>Minneapolis</City><State>MN</State><Zip>55408</Zip><PhoneNumber>6125550100</PhoneNumber>"
				+ "<Latitude>44.9</Latitude><Longitude>-93.3</Longitude><DistanceFromStart>1.5</DistanceFromStart>"
				+ "<Concept><Name>supertarget</Name></Concept><Concept><PhoneNumber>6125550101</PhoneNumber></Concept>"
				+ "<Concept><Name/></Concept><Concept><Name>pharmacy</Name></Concept>"
				+ "</Store></array-list>", FindStoreHandler.getInstance()).getParsedData();
		assertEquals(1, stores.size());
		assertEquals("7", stores.get(0).getStoreNumber());
		assertEquals("55408", stores.get(0).getZipcode());
		assertTrue(stores.get(0).getStoreName().endsWith("SuperTarget"));
		assertEquals("1 Lake St & Main", stores.get(0).getStreetName());
		assertEquals("pharmacy", stores.get(0).getConceptsList().get(1).getConceptName());
		assertNull(stores.get(0).getConceptsList().get(2).getConceptName());
		assertEquals("", stores.get(0).getConceptsList().get(3).getConceptName());
	}

	@Test
	public void geocodeWithoutLatLongIsNull() throws Exception {
		// A reply with neither Latitude nor Longitude gives null rather than an object with null
		// fields.
		assertNull(parse("<r><Message>unknown</Message></r>", GeocodeAddressHandler.getInstance()).getParsedData());
	}

	@Test
	public void couponReplyNeedsSuccessAndMessage() {
		// The coupon handler is built with new and parses a string directly, without Xml.parse; a
		// result without success leaves that key absent from the map.
		HashMap<String, String> ok = new CouponDataHandler().parseCouponData(
				"<results><result><success>true</success><message>Thank you for signing up</message></result></results>");
		assertEquals("Thank you for signing up", ok.get("message"));
		HashMap<String, String> bad = new CouponDataHandler().parseCouponData("<results><result><message>x</message></result></results>");
		assertNull(bad.get("success"));
	}
}
