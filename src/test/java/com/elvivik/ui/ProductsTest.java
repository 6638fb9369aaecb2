/*
 * Exercises the products screen's browse tree, the category and search item lists, product detail,
 * collections, campaign lists, reviews, and barcode and QR results, each against the RetailServer
 * started by ProductsRun. Tests reach the screen from Home's nav button, a campaign link or a
 * search intent, or start it with the extras other screens pass. They assert the rendered text,
 * the request paths and parameters the server logged, and the alerts shown on empty or failing
 * answers. Where a list has a sort header, it is position 0 and is counted in the list's size.
 */
package com.elvivik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvivik.util.TargetUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browse, items, search, product detail, collections, campaign lists, reviews, barcode results. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends ProductsRun {

	@Test
	public void browseRootSeeMoreSubcategoryAndSeeAllWithNextPage() throws Exception {
		Activity home = AppRun.startHome();
		home.findViewById(R.id.btn_nav_products).performClick();
		TargetProducts p = start(shadowOf(home).getNextStartedActivity());
		LinearLayout root = p.findViewById(R.id.browse_list);
		assertTrue(screen(p).endsWith("Kitchen & Dining\nToys & Games\nApparel\nHome Decor\nBedding\nBath\nElectronics\n"
				+ "Sports & Outdoors\nBaby\nHealth & Beauty\nGarden\nsee more\n"));
		// Index 11 is the see-more row after the eleven categories.
		ImageView firstIcon = root.getChildAt(0).findViewById(R.id.list_icon_item), moreIcon = root.getChildAt(11).findViewById(R.id.list_icon_item);
		// The first icon is polled until it loads. The see-more row also gets a bitmap, yet
		// neither /img/cat/non_icon.png nor /img/cat/12000.png is requested, and the first
		// category's image is asked for once.
		assertTrue(AppRun.waitUntil(() -> firstIcon.getDrawable() instanceof BitmapDrawable));
		assertTrue(moreIcon.getDrawable() instanceof BitmapDrawable);
		assertEquals(1, requests("/img/cat/1000.png"));
		assertEquals(0, requests("/img/cat/non_icon.png") + requests("/img/cat/12000.png"));

		click(root, "see more");
		assertTrue(screen(p).endsWith("[search products]\nPets\n"));
		// Back from the see-more list returns to the root list.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen(p).endsWith("Garden\nsee more\n"));

		click(root, "Kitchen & Dining");
		assertEquals("Kitchen & Dining", header(p));
		assertTrue(screen(p).endsWith("Cookware\nSmall Appliances\nDinnerware\nsee all Kitchen & Dining\n"));
		click(p.findViewById(R.id.products_flipper), "see all Kitchen & Dining");
		assertEquals("all kitchen & dining (26)", header(p));
		ListView items = p.findViewById(R.id.items_list);
		// The header plus the first 25-item page of the 26 items.
		assertEquals(1 + 25, items.getCount());
		// Selecting the last loaded row asks for page 2 with count=25, which brings the one
		// remaining item.
		items.setSelection(25);
		assertTrue(AppRun.waitUntil(() -> items.getCount() == 1 + 26));
		settle();
		assertTrue(server.requests().contains("/browseitems?app=mob&fetch=nodeitems&node=1000&page=2&count=25&sort=pmrank"));
		String all = rows(items);
		// The item appears once, so the second page is appended without repeating a row.
		assertEquals(1, all.split("White Serving Platter", -1).length - 1);
		// Scrolling up and back to the end does not request page 3, because all 26 items are
		// loaded.
		items.setSelection(0);
		items.setSelection(26);
		settle();
		assertEquals("the last page is not asked for again", 0, requests("/browseitems?app=mob&fetch=nodeitems&node=1000&page=3"));
	}

	@Test
	public void categoryItemsFromCampaignPriceRangeSortedByEachButton() throws Exception {
		// The campaign link carries category 1200, its display name and a price range of 10 to 40.
		TargetProducts p = fromLink("/mobile_browse_results.jsp?cat=1200&app_category_name=Appliances&minimumprice=10&maximumprice=40");
		assertEquals("appliances (6)", header(p));
		ListView items = p.findViewById(R.id.items_list);
		assertEquals("[relevance] [featured] [price ▼]\nElectric Kettle 1.7 L $34.99 online price in stores & online\n"
				+ "Two-Slice Toaster $29.99 online price in stores & online\nHand Mixer 5-speed $24.99 online price in stores & online\n"
				+ "Slow Cooker 6 qt $39.99 online price in stores & online\nRice Cooker 6-cup $29.99 online price in stores & online\n"
				+ "Electric Griddle $39.99 online only\n", rows(items));

		p.findViewById(R.id.btn_sort_price_down).performClick();
		settle();
		// The sort request repeats the range as MinimumPrice and MaximumPrice, with sort=-price
		// for the price-down button.
		assertTrue(server.requests().get(server.requests().size() - 1).contains("&sort=-price&MinimumPrice=10&MaximumPrice=40"));
		// Price-down shows ▲ and lists from $39.99 down to the $24.99 mixer.
		assertTrue(rows(items).startsWith("[relevance] [featured] [price ▲]\nSlow Cooker 6 qt $39.99"));
		assertTrue(rows(items).endsWith("Hand Mixer 5-speed $24.99 online price in stores & online\n"));
		p.findViewById(R.id.btn_sort_price_up).performClick();
		settle();
		assertTrue(rows(items).startsWith("[relevance] [featured] [price ▼]\nHand Mixer 5-speed $24.99"));
		p.findViewById(R.id.btn_sort_featured).performClick();
		settle();
		// The featured button sends sort=salesrank.
		assertTrue(server.requests().get(server.requests().size() - 1).contains("&sort=salesrank&"));
		assertTrue(rows(items).split("\n")[1].startsWith("Electric Kettle 1.7 L"));
		assertTrue(rows(items).split("\n")[2].startsWith("Two-Slice Toaster"));
	}

	@Test
	public void keywordSearchShowsResultsSavesTheQueryAndOpensARow() throws Exception {
		Activity home = AppRun.startHome();
		home.findViewById(R.id.btn_nav_products).performClick();
		// The controller is kept so newIntent can deliver each search to this same activity.
		ActivityController<TargetProducts> c = Robolectric.buildActivity(TargetProducts.class, shadowOf(home).getNextStartedActivity()).setup();
		TargetProducts p = c.get();
		settle();
		p.findViewById(R.id.edit_search).performClick();
		c.newIntent(search(p, "kettle"));
		settle();
		assertEquals("2 results", header(p));
		assertTrue(server.requests().contains("/search?app=mob&keywords=kettle&page=1&sort=pmrank&count=25"));
		ListView items = p.findViewById(R.id.items_list);
		// (7) is Blue Kettle's review count, the same total the reviews test reads as "reviews
		// (7)".
		assertTrue(rows(items).contains("\nBlue Kettle $24.99 online price in stores & online (7)\nElectric Kettle 1.7 L $34.99"));
		View kettle = items.getAdapter().getView(1, null, items);
		assertTrue(((ImageView) kettle.findViewById(R.id.item_star5)).getDrawable() instanceof BitmapDrawable);
		Uri suggest = Uri.parse("content://" + TargetSearchSuggestionProvider.AUTHORITY + "/search_suggest_query");
		assertTrue(AppRun.waitUntil(() -> {
			// The suggestion provider is queried with selection " ? " and the argument "ket",
			// polling until the saved query kettle comes back first.
			try (Cursor cur = p.getContentResolver().query(suggest, null, " ? ", new String[] { "ket" }, null)) {
				return cur.moveToFirst() && cur.getString(cur.getColumnIndex("suggest_text_1")).equals("kettle");
			}
		}));

		// Row 2 is the second result, Electric Kettle; row 0 is the header.
		items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
		settle();
		assertEquals("product details", header(p));
		assertEquals("Electric Kettle 1.7 L", ((TextView) p.findViewById(R.id.product_title)).getText().toString());
		TextView promotion = p.findViewById(R.id.product_promotion);
		assertTrue(promotion.isShown());
		assertEquals("NEW ARRIVAL", promotion.getText().toString());
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The detail view is reused for the next item, so the promotion shown for Electric Kettle
		// must be hidden for Blue Kettle.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle();
		assertEquals("Blue Kettle", ((TextView) p.findViewById(R.id.product_title)).getText().toString());
		assertFalse("no promotion left from the item before", p.findViewById(R.id.product_promotion).isShown());

		c.newIntent(search(p, "zebra"));
		settle();
		assertEquals(p.getString(R.string.info_no_search_results), alert());
	}

	static Intent search(android.content.Context p, String query) {
		Bundle appData = new Bundle();
		// Marks the search as a product search, not a weekly ad search.
		appData.putBoolean("weeklyad", false);
		return new Intent(Intent.ACTION_SEARCH).setClass(p, TargetProducts.class).putExtra(SearchManager.QUERY, query)
				.putExtra(SearchManager.APP_DATA, appData);
	}

	@Test
	public void searchResultsInLandscapeGalleryLoadTheNextPageAndSwitchBackToTheList() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		AppRun.startHome();
		// The query "a" matches more than one 25-item page.
		TargetProducts p = start(search(RuntimeEnvironment.getApplication(), "a"));
		ListView items = p.findViewById(R.id.items_list);
		View gallery = p.findViewById(R.id.items_gallery);
		assertEquals(1 + 25, items.getCount());
		// The gallery icon sets the list to GONE and shows the gallery in its place.
		p.findViewById(R.id.icon_galleryview).performClick();
		assertEquals(View.GONE, items.getVisibility());
		assertTrue(gallery.isShown());
		assertEquals("Stainless Saucepan 2 qt", ((TextView) p.findViewById(R.id.gallery_product_title)).getText().toString());
		p.findViewById(R.id.gallery_nav_right).performClick();
		settle();
		assertEquals("Cast Iron Skillet 10 in", ((TextView) p.findViewById(R.id.gallery_product_title)).getText().toString());
		// its listing has no image: the gallery builds one from the image template at its own size
		assertTrue(requested("/img/product/51402111/106.png"));
		ImageView star1 = p.findViewById(R.id.landscape_item_star1), star5 = p.findViewById(R.id.landscape_item_star5);
		// Star 1 and star 5 hold different bitmaps, so this rating fills some stars but not all.
		assertNotSame(((BitmapDrawable) star1.getDrawable()).getBitmap(), ((BitmapDrawable) star5.getDrawable()).getBitmap());
		p.findViewById(R.id.gallery_nav_right).performClick();
		settle();
		assertEquals("Nonstick Frying Pan 8 in", ((TextView) p.findViewById(R.id.gallery_product_title)).getText().toString());
		assertTrue(star1.isShown());
		assertSame("five blank stars", ((BitmapDrawable) star1.getDrawable()).getBitmap(), ((BitmapDrawable) star5.getDrawable()).getBitmap());
		((android.widget.Gallery) p.findViewById(R.id.gallery)).setSelection(12);
		assertTrue(AppRun.waitUntil(() -> items.getCount() == 1 + 31));
		settle();
		assertEquals(1, requests("/search?app=mob&keywords=a&page=2&"));
		// The items icon switches back to the list.
		p.findViewById(R.id.icon_itemsview).performClick();
		assertTrue(items.isShown());
		assertFalse(gallery.isShown());
	}

	@Test
	public void productDetailShowsItsPartsAndVariationsChooseTheVariant() throws Exception {
		TargetProducts p = products("asin", "B0EV100013");
		// The asin extra requests the product by asin with mode=all.
		assertTrue(server.requests().contains("/product?app=mob&mode=all&asin=B0EV100013"));
		assertTrue(screen(p).contains("product details\n[featured]\n[products]\n[stores]\nBlue Kettle\n$24.99\nonline price\n"
				+ "in stores & online\n[add to cart]\n[find in a store]\nratings & reviews\n[read reviews]\nitem details\n"
				+ "•\n1.7 quart capacity\n•\nWhistling spout\n•\nCool-touch handle\n•\nWorks on gas, electric and induction\n[product description]\n"));
		for (int star : new int[] { R.id.item_rating_star1, R.id.item_rating_star5 })
			assertTrue(((ImageView) p.findViewById(star)).getDrawable() instanceof BitmapDrawable);
		ViewFlipper flipper = p.findViewById(R.id.gallery_flipper);
		// One image gives the flipper one child.
		assertEquals(1, flipper.getChildCount());
		assertTrue(requested("/img/product/51402037/500.png"));
		click(p.getWindow().getDecorView(), "product description");
		assertEquals("product description", header(p));
		assertTrue(screen(p).contains("description\nA 1.7 quart enamel stovetop kettle in a deep blue finish"));

		p = products("tcin", "51403110");
		ViewFlipper images = p.findViewById(R.id.gallery_flipper);
		// This tcin has three images, one flipper child each.
		assertEquals(3, images.getChildCount());
		// a swipe to the right goes back from the first image to the last, a dot tap to its image; each is loaded
		View detail = ((ViewFlipper) p.findViewById(R.id.products_flipper)).getCurrentView();
		// A rightward swipe: down at x=20, moves to 100, 200 and 300 in 10 ms steps, and up at 300
		// after 40 ms. From the first image it wraps to the last, index 2.
		long t = SystemClock.uptimeMillis();
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
		for (int x = 100; x <= 300; x += 100)
			detail.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, 100, 0));
		detail.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 100, 0));
		assertEquals(2, images.getDisplayedChild());
		assertTrue(requested("/img/product/51403113/500.png"));
		((LinearLayout) p.findViewById(R.id.image_gallery_paginator)).getChildAt(1).performClick();
		assertEquals(1, images.getDisplayedChild());
		assertTrue(requested("/img/product/51403111/500.png"));
		Spinner colors = p.findViewById(R.id.btn_variation1), sizes = p.findViewById(R.id.btn_variation2);
		// Each spinner starts with a label item, and the buy button stays disabled until both a
		// color and a size are chosen.
		assertEquals("color", colors.getItemAtPosition(0));
		assertEquals("Navy: $9.00", colors.getItemAtPosition(2));
		assertFalse(p.findViewById(R.id.btn_product).isEnabled());
		colors.setSelection(2);
		settle();
		// Choosing Navy fills the size spinner for that color.
		assertEquals("M", sizes.getItemAtPosition(2));
		sizes.setSelection(2);
		settle();
		assertTrue(p.findViewById(R.id.btn_product).isEnabled());
		// The neutral button of the online-details dialog opens the page for the chosen variant's
		// tcin 51403114, not the parent 51403110.
		click(p.getWindow().getDecorView(), "see full details online");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(Uri.parse(server.baseUrl() + "/p/51403114"), shadowOf(p).getNextStartedActivity().getData());

		p = products("tcin", "51402999");
		assertTrue(screen(p).contains("warning: choking hazard. small parts. not for children under 3 years."));

		// An unknown tcin alerts the product-detail error.
		products("tcin", "51409999");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_product_detail), alert());
	}

	@Test
	public void collectionParentListsItsItemsEachOpeningItsDetail() throws Exception {
		TargetProducts p = products("tcin", "51402703");
		// A collection parent shows no buy button.
		assertEquals(View.GONE, p.findViewById(R.id.btn_product).getVisibility());
		click(p.getWindow().getDecorView(), "shop this collection");
		// Shop this collection fetches each child product with its own request.
		assertTrue(server.requests().containsAll(List.of("/product?app=mob&mode=all&tcin=51402740", "/product?app=mob&mode=all&tcin=51402777")));
		assertEquals("Harbor Stoneware Collection (2)", header(p));
		ListView items = ((ViewFlipper) p.findViewById(R.id.products_flipper)).getCurrentView().findViewById(R.id.items_list);
		// This list has no header row, so row 1 is the second item, the bowl.
		assertEquals("Harbor Dinner Plate $8.00\nHarbor Cereal Bowl $6.00\n", rows(items));
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		settle();
		assertTrue(screen(p).contains("product details\n[featured]\n[products]\n[stores]\nHarbor Cereal Bowl\n$6.00\n"));
	}

	@Test
	public void campaignBrowseLinkListsItsEntryWhichOpensTheCategoryItems() throws Exception {
		// Link text on the campaign page, which fromLink resolves to its URL.
		TargetProducts p = fromLink("Shop all cookware");
		assertEquals("Cookware", header(p));
		assertTrue(screen(p).endsWith("[search products]\nCookware\n"));
		// A campaign entry shows no icon.
		assertEquals(View.GONE, p.findViewById(R.id.list_icon_item).getVisibility());
		click(p.findViewById(R.id.browse_list), "Cookware");
		assertTrue(server.requests().contains("/browseitems?app=mob&fetch=nodeitems&node=1100&page=1&count=25&sort=pmrank"));
		assertEquals("cookware (9)", header(p));
	}

	@Test
	public void campaignEntriesOtherThanNodesAreRoutedByTheirCode() throws Exception {
		AppRun.startHome();
		String page = server.baseUrl() + "/pages/help.html";
		// Three parallel arrays describe four entries by index: name, id and isvideo. The ids are
		// a page URL, an asin, or WeeklyAd.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class)
				.putExtra("campaignname", new String[] { "Brewing tips", "Blue Kettle", "Weekly deals", "WeeklyAd" })
				.putExtra("campaignid", new String[] { page, "B0EV100013", page, "WeeklyAd" })
				.putExtra("isvideo", new boolean[] { true, false, false, false });
		TargetProducts p = start(i);
		View list = p.findViewById(R.id.browse_list);
		click(list, "Brewing tips");
		// A URL id opens a web screen with that URL, whether isvideo is true or false.
		assertEquals(page, shadowOf(p).getNextStartedActivity().getStringExtra("campaignweburl"));
		click(list, "Weekly deals");
		assertEquals(page, shadowOf(p).getNextStartedActivity().getStringExtra("campaignweburl"));
		click(list, "WeeklyAd");
		// With no store set in this test, WeeklyAd starts nothing and instead offers a dialog to
		// set a store.
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals("Set Store", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(list, "Blue Kettle");
		// An asin id loads the product detail in place.
		assertTrue(server.requests().contains("/product?app=mob&mode=all&asin=B0EV100013"));
		assertEquals("Blue Kettle", ((TextView) p.findViewById(R.id.product_title)).getText().toString());
	}

	@Test
	public void reviewsListSortsAndPagesAndNoReviewsAlerts() throws Exception {
		TargetProducts p = products("tcin", "51402037");
		click(p.getWindow().getDecorView(), "read reviews");
		ReviewListing r = start(shadowOf(p).getNextStartedActivity());
		assertEquals("reviews (7)", header(r));
		ListView list = r.findViewById(R.id.review_list);
		// The header counts all 7 reviews; the first page holds 5 after the sort header.
		assertEquals(1 + 5, list.getCount());
		assertTrue(rows(list).startsWith("[most helpful] [rating ▼] [newest]\nBoils fast Anna, Minneapolis, MN January 14, 2024 "
				+ "Whistles loud enough to hear from the next room and the handle stays cool. 12 out of 14 people found this review helpful.\n"));
		// The server answers the next page with an error once; the next scroll to the end asks again.
		String reviews = (String) TargetUtils._CONFIGMAP.get("SERVICE_TCIN_PRODUCTREVIEWS");
		// The review URL template in the shared config map gets 51402370 in place of {productId}.
		// That product has no reviews, as the end of this test shows, so the page-2 request ends
		// in the no-reviews alert until the template is put back.
		TargetUtils._CONFIGMAP.put("SERVICE_TCIN_PRODUCTREVIEWS", reviews.replace("{productId}", "51402370"));
		list.setSelection(5);
		settle();
		assertEquals(r.getString(R.string.error_no_reviews), alert());
		TargetUtils._CONFIGMAP.put("SERVICE_TCIN_PRODUCTREVIEWS", reviews);
		list.setSelection(0);
		// Scrolling to the top and back to the end asks for page 2 again, now growing the list to
		// 1 + 7 rows.
		list.setSelection(5);
		assertTrue(AppRun.waitUntil(() -> list.getCount() == 1 + 7));
		assertTrue(server.requests().contains("/reviews?app=mob&tcin=51402037&node=0&page=2&sort=mosthelpful"));

		// Each entry holds a button's id name, the sort parameter it sends, and the opening words
		// of the first review after sorting.
		String[][] sorts = { { "btn_sort_rating_down", "lowestrated", "Handle got hot" }, { "btn_sort_rating_up", "highestrated", "Boils fast" },
				{ "btn_sort_date", "mostrecent", "Nice gift" }, { "btn_sort_most_helpful", "mosthelpful", "Boils fast" } };
		for (String[] s : sorts) {
			r.findViewById(r.getResources().getIdentifier(s[0], "id", r.getPackageName())).performClick();
			settle();
			// Every sort change restarts at page 1.
			assertTrue(server.requests().get(server.requests().size() - 1).endsWith("page=1&sort=" + s[1]));
			assertTrue(s[1], rows(list).split("\n")[1].startsWith(s[2]));
		}

		products("tcin", "51402370");
		// The casts select putExtra's CharSequence overload for the product name and tcin.
		start(new Intent(RuntimeEnvironment.getApplication(), ReviewListing.class).putExtra("productname", (CharSequence) "Electric Kettle 1.7 L")
				.putExtra("tcin", (CharSequence) "51402370").putExtra("nodeid", 0L));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_reviews), alert());
	}

	@Test
	public void barcodeResultExtrasShowAsProductDetail() throws Exception {
		AppRun.startHome();
		HomeTest.setStore("55403");
		// These barcode extras carry the whole product, so the detail is built without a /product
		// request, and "Out Of Stock" shows lowercased with the store name.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class).putExtra("title", "Blue Kettle").putExtra("dpci", "072-04-1007")
				.putExtra("desc", "A 1.7 quart enamel stovetop kettle.").putExtra("imageurl", server.baseUrl() + "/img/product/51402037/75.png")
				.putExtra("availability", "Out Of Stock").putExtra("sellchannel", "in stores & online").putExtra("price", "$24.99")
				.putExtra("barcode", true).putExtra("fromupc", false).putExtra("barcode_value", "084215200110");
		TargetProducts p = start(i);
		assertTrue(screen(p).contains("product details\n[featured]\n[products]\n[stores]\nBlue Kettle\n$24.99\nonline price\nin stores & online\n"));
		assertEquals("out of stock at Downtown", ((TextView) p.findViewById(R.id.product_store_info)).getText().toString());
		assertTrue(requested("/img/product/51402037/75.png"));
		assertEquals(0, requests("/product"));
		click(p.getWindow().getDecorView(), "product description");
		assertTrue(screen(p).contains("A 1.7 quart enamel stovetop kettle."));

		// a QR code's product or categories link is the screen's only load
		p = start(new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class).putExtra("qrcode_products", true)
				.putExtra("qrcodeurl", server.baseUrl() + "/product?app=mob&mode=all&tcin=51402370"));
		assertEquals("Electric Kettle 1.7 L", ((TextView) p.findViewById(R.id.product_title)).getText().toString());
		assertEquals(0, requests("/browse/root"));
		// With qrcode_categories and the root URL, the screen lists the categories.
		p = start(new Intent(RuntimeEnvironment.getApplication(), TargetProducts.class).putExtra("qrcode_categories", true)
				.putExtra("qrcodeurl", server.baseUrl() + "/browse/root"));
		assertTrue(screen(p).endsWith("Garden\nsee more\n"));
	}

	@Test
	public void errorPathsAlert() throws Exception {
		// Category 4000 answers with no items, which brings this alert text.
		TargetProducts p = fromLink("/mobile_browse_results.jsp?cat=4000&app_category_name=Decor");
		assertEquals("No items are currently available for this category.", alert());
		// Once the server is stopped, the detail load fails with the network-retry alert.
		server.stop();
		start(new Intent(p, TargetProducts.class).putExtra("tcin", "51402037"));
		assertEquals(p.getString(R.string.error_network_retry), alert());
	}
}
