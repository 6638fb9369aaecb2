/*
 * Exercises the local database helper on Robolectric's application context, with one helper per
 * data type: the barcode scan history and the chosen store.
 */
package com.elvivik.persistentstoreage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.elvivik.data.FindStoreData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private static long scan(DataHelper dh, String upc) {
		// Name and UPC are both derived from upc, so calling again with the same upc repeats both;
		// the return value is the insert result, -1 when the row is refused.
		return dh.insertBarcodeData("Item " + upc, "img", "asin", upc, "title", "1", "2", "3", "online", "Available", "$1.00");
	}

	@Test
	public void scanHistoryKeepsTenNewestFirstAndSkipsDuplicates() {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication(), DataHelper.DATA_TYPE_BARCODE);
		// Twelve scans with UPCs 000000000011 through 000000000022; only ten are kept, so 11 and
		// 12 drop out, the newest (22) is listed first and 13 last.
		for (int i = 1; i <= 12; i++) {
			scan(dh, "0000000000" + (10 + i));
		}
		List<BarcodeData> history = dh.selectAllBarcodeData();
		assertEquals(10, history.size());
		assertEquals("Item 000000000022", history.get(0).getName());
		assertEquals("Item 000000000013", history.get(9).getName());
		// Scanning 20 again, which is still among the ten kept, is refused with -1 and leaves the
		// count at ten.
		assertEquals(-1, scan(dh, "000000000020"));
		assertEquals(10, dh.selectAllBarcodeData().size());
		dh.deleteAll(DataHelper.DATA_TYPE_BARCODE);
		assertTrue(dh.selectAllBarcodeData().isEmpty());
	}

	@Test
	public void setStoreRoundTrip() {
		DataHelper dh = new DataHelper(RuntimeEnvironment.getApplication(), DataHelper.DATA_TYPE_SETSTORE);
		// A new helper reports no store set; after updateSetStoreData the same helper reads the
		// store back field by field.
		assertFalse(dh.checkIfStoreSet());
		FindStoreData store = new FindStoreData();
		store.setStoreNumber("1375");
		store.setStoreName("Downtown");
		store.setStreetName("900 Nicollet Mall");
		store.setPhoneNumber("(612) 555-0100");
		store.setCityName("Minneapolis");
		store.setStateName("MN");
		store.setZipcode("55403");
		store.setLatitude("44.97");
		store.setLongitude("-93.27");
		store.setWeekdayOpenTime("8:00am");
		store.setWeekdayCloseTime("10:00pm");
		store.setSaturdayOpenTime("8:00am");
		store.setSaturdayCloseTime("10:00pm");
		store.setSundayOpenTime("8:00am");
		store.setSundayCloseTime("9:00pm");
		store.setAlternateHours("");
		dh.updateSetStoreData(store);
		assertTrue(dh.checkIfStoreSet());
		FindStoreData read = dh.selectAllSetStoreData();
		assertEquals("1375", read.getStoreNumber());
		assertEquals("Downtown", read.getStoreName());
		assertEquals("55403", read.getZipcode());
	}
}
