/*
 * Stores app data in one SQLite file, target3.db, split by a data type constant into scanned
 * products, the chosen store with its concept rows, key/value pairs and a UUID. Each instance is
 * built for one type. Its constructor opens the database, creates that type's tables if they are
 * missing and, for the product and store types, compiles an insert statement into the shared
 * insertStmt field. Callers then use the methods for that type, because each method touches only
 * its own tables and product inserts rely on the statement the constructor compiled. All methods
 * share one writable db handle until closeDB closes it.
 */
package com.elvivik.persistentstoreage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.elvivik.data.FindStoreData;
import com.elvivik.data.StoreConceptsData;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

	/**
	 * Creates and upgrades only the tables of the type it was built with, so helpers of different
	 * types share one file and one version number.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		private int _currentDataType = 0;

		OpenHelper(Context context, int type) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			_currentDataType = type;

		}

		/**
		 * The framework runs this only when the file is first created, so tables of other types
		 * would never appear later. The DataHelper constructor therefore also calls it directly,
		 * and IF NOT EXISTS makes the repeat call harmless.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			if (_currentDataType == DATA_TYPE_BARCODE) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BARCODE
						+ " (id INTEGER PRIMARY KEY, name TEXT, myimage TEXT, ASIN TEXT, UPC TEXT, DESC TEXT,DEPTID TEXT,CLASSID TEXT,ITEMID TEXT, SELLCHANNEL TEXT, AVAILABILITY TEXT, PRICE TEXT)");
			} else if (_currentDataType == DATA_TYPE_SETSTORE) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETSTORE
						+ " (id INTEGER PRIMARY KEY, STOREID TEXT, NAME TEXT, ADDRESS1 TEXT, ADDRESS2 TEXT, CITYNAME TEXT, STATENAME TEXT, ZIPCODE TEXT,LATVAL TEXT,LONGVAL TEXT, WEEKDAYSTART TEXT, WEEKDAYCLOSE TEXT, SATSTART TEXT, SATCLOSE TEXT, SUNSTART TEXT, SUNCLOSE TEXT, alternatehours TEXT)");
				// The concepts table has no id column, and its rows are read back without any
				// ORDER BY.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETSTORE_CONCEPTS + " (conceptsName TEXT,conceptsPhone TEXT,conceptsWeekday1 TEXT,conceptsWeekday2 TEXT,conceptsSat1 TEXT,conceptsSat2 TEXT,conceptsSun1 TEXT,conceptsSun2 TEXT)");
			} else if (_currentDataType == DATA_TYPE_KEYVALUE) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_KEYVALUE_DICT + " (id INTEGER PRIMARY KEY, DKEY TEXT, DVALUE TEXT)");
			} 
			else if (_currentDataType == DATA_TYPE_UUID) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_UUID + " (id INTEGER PRIMARY KEY, UUID TEXT)");
			} 
		}

		/**
		 * Runs when the stored file version is below DATABASE_VERSION, from whichever type opens
		 * the file first. Only that type's tables are dropped and rebuilt, and their rows are
		 * lost. The key/value type has no branch here, so its table is kept and only recreated if
		 * it is missing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (_currentDataType == DATA_TYPE_BARCODE) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_BARCODE);
			} else if (_currentDataType == DATA_TYPE_SETSTORE) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETSTORE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SETSTORE_CONCEPTS);

			} else if (_currentDataType == DATA_TYPE_UUID) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_UUID);
			} 
			onCreate(db);
		}

	}

	private static final String THIS_CLASS = "DataHelper";
	private static final String DATABASE_NAME = "target3.db";
	/**
	 * Raising this value makes the next helper that opens the file drop and recreate its own
	 * tables through onUpgrade.
	 */
	private static final int DATABASE_VERSION = 4;
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Shared by several methods. The constructor compiles a product or store insert into it, and
	 * updateSetStoreData and insertUUIDData each replace it with a statement that they close
	 * themselves.
	 */
	private SQLiteStatement insertStmt;

	/**
	 * Type codes passed to the constructor and to deleteAll. Any other value creates no tables and
	 * compiles no statement.
	 */
	public final static int DATA_TYPE_BARCODE = 1;
	public final static int DATA_TYPE_SETSTORE = 2;
	public final static int DATA_TYPE_KEYVALUE = 3;
	public final static int DATA_TYPE_UUID = 4;

	private static final String TABLE_NAME_BARCODE = "barcodeproduct_tgt";
	private static final String INSERT_BARCODE_DATA = "INSERT INTO "
			+ TABLE_NAME_BARCODE
			+ " (NAME, MYIMAGE, ASIN, UPC, DESC,DEPTID,CLASSID,ITEMID,SELLCHANNEL, AVAILABILITY, PRICE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	private static final String TABLE_NAME_SETSTORE = "setmystore_tgt2";
	private static final String TABLE_NAME_SETSTORE_CONCEPTS = "setmystore_concepts_tgt2";
	private static final String INSERT_SETSTORE_DATA = "INSERT INTO "
			+ TABLE_NAME_SETSTORE
			+ " (STOREID, NAME, ADDRESS1, ADDRESS2, CITYNAME, STATENAME, ZIPCODE,LATVAL,LONGVAL,WEEKDAYSTART,WEEKDAYCLOSE, SATSTART, SATCLOSE, SUNSTART, SUNCLOSE, alternatehours) values (?, ?, ?, ?, ?, ?, ?, ? ,? ,? ,? ,?, ?, ?, ?, ?)";

	private static final String INSERT_SETSTORE_CONCEPTS_DATA = "INSERT INTO "
			+ TABLE_NAME_SETSTORE_CONCEPTS
			+ " (conceptsName,conceptsPhone,conceptsWeekday1,conceptsWeekday2,conceptsSat1,conceptsSat2,conceptsSun1,conceptsSun2) values (?, ?, ?, ?, ?, ?, ?, ? )";
	
	/**
	 * Removes the row with the smallest id, which is the oldest row when ids rise with each
	 * insert. It caps the product table.
	 */
	private static final String DELETE_BARCODE_DATA = "DELETE FROM "
			+ TABLE_NAME_BARCODE + " WHERE ID=(SELECT MIN(ID) FROM "
			+ TABLE_NAME_BARCODE + ")";
	/**
	 * Row cap for the product table. insertBarcodeData deletes one row before inserting once the
	 * count reaches this value.
	 */
	private static final int MAX_BARCODE_DATA = 10;

	private static final String TABLE_NAME_KEYVALUE_DICT = "keyvaluedict_tgt";
	
	
	private static final String TABLE_NAME_UUID = "my_uuid_tgt";
	private static final String INSERT_UUID_DATA = "INSERT INTO " + TABLE_NAME_UUID
	+ " (UUID) values (?)";
	

	/**
	 * Constructor creates a data table as per the type.
	 * 
	 * @param context
	 * @param type
	 */
	public DataHelper(Context context, int type) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context, type);
		db = openHelper.getWritableDatabase();
		// Called directly because the framework runs onCreate only for a new file. Without this
		// call, an existing file first opened by another type would lack this type's tables.
		openHelper.onCreate(db);

		// Key/value and UUID helpers leave insertStmt null here, and their methods build their own
		// statements.
		if (type == DATA_TYPE_BARCODE) {
			insertStmt = db.compileStatement(INSERT_BARCODE_DATA);
		} else if (type == DATA_TYPE_SETSTORE) {
			insertStmt = db.compileStatement(INSERT_SETSTORE_DATA);
		}

	}

	/**
	 * Add the barcode product data in the database.
	 * 
	 * @param name
	 * @param myimage
	 * @param asinid
	 * @param upc
	 * @param producttitle
	 * @return
	 */
	public long insertBarcodeData(String name, String myimage, String asinid,
			String upc, String producttitle, String deptid, String classid,String itemid, String sellChannel, String availability, String price) {
		// Returns -1 when a row with the same UPC already exists, otherwise the new row id from
		// executeInsert. Call it only on a helper built with DATA_TYPE_BARCODE, because it binds
		// into the statement the constructor compiled.
		long insertId = -1;

		// A null result means no row matched the UPC or the lookup failed, and only that case goes
		// on to insert.
		String historyProductName = checkIfAlreadyExists(TABLE_NAME_BARCODE,upc);
		//Over here we are checking if the product with the same upc code already exists in the DB, if so, we don't insert the row into the DB.
		if(historyProductName == null){
			// first, check if number of product row exceed the limit.
			long rcount = countRows(TABLE_NAME_BARCODE);
			// Only a row that is inserted trims, one row per call, so 10 rows stay 10. A failed
			// count returns -1 and skips the trim.
			if (rcount >= MAX_BARCODE_DATA) {
				// If yes, then need to delete the earlier inserted.
				SQLiteStatement trimStmt = db.compileStatement(DELETE_BARCODE_DATA);
				trimStmt.execute();
				trimStmt.close();
			}

			// Android's bindString rejects null, so every argument must be non-null. All eleven
			// slots are rebound on each call, so no value carries over from the previous insert.
			insertStmt.bindString(1, name);
			insertStmt.bindString(2, myimage);
			insertStmt.bindString(3, asinid);
			insertStmt.bindString(4, upc);
			insertStmt.bindString(5, producttitle);

			insertStmt.bindString(6, deptid);
			insertStmt.bindString(7, classid);
			insertStmt.bindString(8, itemid);		
			insertStmt.bindString(9, sellChannel);
			insertStmt.bindString(10, availability);
			insertStmt.bindString(11, price);
			insertId = insertStmt.executeInsert();		
		}		
		return insertId;
	}


	/**
	 * Add the single store data in the database in the format of storedata
	 * object/interface.
	 * 
	 * @param storeData
	 * @return
	 */
	public long updateSetStoreData(FindStoreData storeData) {
		// For set store first delete the previous set store and its concepts.
		deleteAll(DATA_TYPE_SETSTORE);

		
		// Keeps at most one store: deleteAll has just cleared the store and concepts tables, so
		// this row and its concepts replace the previous set. ADDRESS2 receives the phone number,
		// and selectAllSetStoreData reads that column back into setPhoneNumber, so both sides must
		// change together.
		ContentValues values = new ContentValues();
		values.put("STOREID", storeData.getStoreNumber());
		values.put("NAME", storeData.getStoreName());
		values.put("ADDRESS1", storeData.getStreetName());
		values.put("ADDRESS2", storeData.getPhoneNumber());
		values.put("CITYNAME", storeData.getCityName());
		values.put("STATENAME", storeData.getStateName());
		values.put("ZIPCODE", storeData.getZipcode());
		values.put("LATVAL", storeData.getLatitude());
		values.put("LONGVAL", storeData.getLongitude());
		values.put("WEEKDAYSTART", storeData.getWeekdayOpenTime());
		values.put("WEEKDAYCLOSE", storeData.getWeekdayCloseTime());
		values.put("SATSTART", storeData.getSaturdayOpenTime());
		values.put("SATCLOSE", storeData.getSaturdayCloseTime());
		values.put("SUNSTART", storeData.getSundayOpenTime());
		values.put("SUNCLOSE", storeData.getSundayCloseTime());
		values.put("alternatehours", storeData.getAlternateHours());

		// The id from this insert is discarded, and the method returns the id of the last concepts
		// row instead.
		db.insert(TABLE_NAME_SETSTORE, null, values);

		// Stays 0 when there are no concepts. On an exception, the id of the last concept row
		// inserted so far is returned. db.insert returns -1 for a failed row instead of throwing.
		long insertedId = 0;

		try {
			// The rows below go in through db.insert, not through this statement, which the
			// finally block only closes.
			insertStmt = db.compileStatement(INSERT_SETSTORE_CONCEPTS_DATA);
			ArrayList<StoreConceptsData> conceptsList = storeData
					.getConceptsList();
			if (conceptsList != null && conceptsList.size() > 0) {
				for (StoreConceptsData conceptsdata : conceptsList) {

					values = new ContentValues();
					System.out.println("going to insert : "
							+ conceptsdata.getConceptName());

					// for some of the parameters the getter returns null, to
					// avoid issues, putting check for it and inserting ""

					values.put("conceptsName", conceptsdata.getConceptName());

					// Null getters become empty strings for the seven columns from here on, while
					// the concept name is stored exactly as returned, null included.
					String temp = conceptsdata.getPhoneNumber();
					temp = (temp != null) ? temp : "";
					values.put("conceptsPhone", temp);

					temp = conceptsdata.getWeekdayOpenTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsWeekday1", temp);

					temp = conceptsdata.getWeekdayCloseTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsWeekday2", temp);

					temp = conceptsdata.getSaturdayOpenTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsSat1", temp);

					temp = conceptsdata.getSaturdayCloseTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsSat2", temp);

					temp = conceptsdata.getSundayOpenTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsSun1", temp);

					temp = conceptsdata.getSundayCloseTime();
					temp = (temp != null) ? temp : "";
					values.put("conceptsSun2", temp);

					insertedId = db.insert(TABLE_NAME_SETSTORE_CONCEPTS, null,
							values);
				}

			}

			return insertedId;
		} catch (Exception e) {
			return insertedId;
		} finally {
			insertStmt.close();
		}

	}

	/**
	 * Returns the row count, or -1 if the statement cannot be compiled or run, for example when
	 * the table does not exist. The caller treats -1 as below any limit.
	 */
	private long countRows(String tablename) {
		String sql = "";
		long rcount = -1;
		sql = "SELECT COUNT(*) FROM " + tablename;
		try {
			SQLiteStatement statement = db.compileStatement(sql);
			rcount = statement.simpleQueryForLong();
			statement.close();
		} catch (SQLiteDoneException e) {
			// the count stays -1
		}catch(Exception e){
			
		}
		return rcount;
	}
	
	
	/**
	 * Returns the NAME of the first row whose UPC equals upcCode, or null when no row matches or
	 * the query throws. A null upcCode makes bindString throw, which is caught and also yields
	 * null.
	 */
	private String checkIfAlreadyExists(String tablename, String upcCode){

		String sql = "";
		String productName = null;
		sql = "SELECT NAME FROM " + tablename + " WHERE UPC = ?";
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(sql);
			statement.bindString(1, upcCode);
			productName = statement.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			// Situation_1: The upc code doesn't exists
			Log.d("Barcode not found in db", "No rows available for the upc code " + upcCode);
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}

		return productName;
	}

	/**
	 * Adds a row without removing earlier ones and returns its id, or 0 if compiling or inserting
	 * throws. It needs the UUID table, which only a DATA_TYPE_UUID helper creates.
	 */
	public long insertUUIDData(String uuid) {

		long id = 0;
		try {
			insertStmt = db.compileStatement(INSERT_UUID_DATA);
			insertStmt.bindString(1, uuid);
			id = insertStmt.executeInsert();
		} catch (Exception e) {

		} finally {
			insertStmt.close();
		}

		return id;
	}

	/**
	 * Delete the data from the tables that belong to the given data type.
	 */
	public void deleteAll(int tableType) {
		// Clears rows but keeps the tables. DATA_TYPE_UUID and unknown codes delete nothing.
		if (tableType == DATA_TYPE_BARCODE) {
			db.delete(TABLE_NAME_BARCODE, null, null);
		} else if (tableType == DATA_TYPE_SETSTORE) {
			db.delete(TABLE_NAME_SETSTORE, null, null);
			db.delete(TABLE_NAME_SETSTORE_CONCEPTS, null, null);
		} else if (tableType == DATA_TYPE_KEYVALUE) {
			db.delete(TABLE_NAME_KEYVALUE_DICT, null, null);
		}

	}

	/**
	 * Select all the barcode product data from the table.
	 * 
	 * @return
	 */
	public List<BarcodeData> selectAllBarcodeData() {
		// Returns every product row newest first (highest id first), so at most MAX_BARCODE_DATA
		// rows while inserts go through insertBarcodeData. An empty table gives an empty list.
		// Cursor index i matches the i-th name in the projection.
		List<BarcodeData> list = new ArrayList<BarcodeData>();
		Cursor cursor = db.query(TABLE_NAME_BARCODE, new String[] { "NAME",
				"MYIMAGE", "ASIN", "UPC", "DESC", "DEPTID", "CLASSID","ITEMID", "SELLCHANNEL","AVAILABILITY","PRICE" }, null, null,
				null, null, "id desc");
		if (cursor.moveToFirst()) {
			do {
				//in the cursor the 0 is for name, 1 is for images and 2 is for asin value. 
				BarcodeData data = new BarcodeData();
				data.setName(cursor.getString(0));
				data.setImageUrl(cursor.getString(1));
				data.setAsinID(cursor.getString(2));
				data.setupc(cursor.getString(3));
				data.setProductName(cursor.getString(4));

				data.setDeptId(cursor.getString(5));
				data.setClassID(cursor.getString(6));
				data.setItemId(cursor.getString(7));
				data.setSellChannel(cursor.getString(8));
				data.setAvailabilityInfo(cursor.getString(9));
				data.setPrice(cursor.getString(10));

				list.add(data);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	/**
	 * True when the store table has at least one row. False when it is empty or the query throws,
	 * for example when no store-type helper has created the table.
	 */
	public boolean checkIfStoreSet() {
		boolean datavalue = false;
		Cursor cursor = null;
		try {
			cursor = db
					.query(TABLE_NAME_SETSTORE, new String[] { "STOREID",
							"NAME", "ADDRESS1", "ADDRESS2", "CITYNAME",
							"STATENAME", "ZIPCODE","LATVAL","LONGVAL", "WEEKDAYSTART",
							"WEEKDAYCLOSE", "SATSTART", "SATCLOSE", 
							"SUNSTART", "SUNCLOSE", "alternatehours"}, null, null,
							null, null, null);

			datavalue = cursor.moveToFirst();

		} catch (Exception e) {

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return datavalue;

	}
 

	/**
	 * Returns null only if a query throws before the result object is built. Otherwise it returns
	 * a FindStoreData whose fields stay unset when no store is saved.
	 */
	public FindStoreData selectAllSetStoreData() {
		FindStoreData storeData = null;
		Cursor cursor = null;
		Cursor conceptsCursor = null;
		try {
			cursor = db
					.query(TABLE_NAME_SETSTORE, new String[] { "STOREID",
							"NAME", "ADDRESS1", "ADDRESS2", "CITYNAME",
							"STATENAME", "ZIPCODE", "LATVAL","LONGVAL", "WEEKDAYSTART",
							"WEEKDAYCLOSE", "SATSTART", "SATCLOSE",
							"SUNSTART", "SUNCLOSE", "alternatehours" }, null, null,
							null, null, null);
			conceptsCursor = db
					.query(TABLE_NAME_SETSTORE_CONCEPTS, new String[] {
							"conceptsName", "conceptsPhone",
							"conceptsWeekday1", "conceptsWeekday2",
							"conceptsSat1", "conceptsSat2", "conceptsSun1",
							"conceptsSun2" }, null, null, null, null, null);
			storeData = new FindStoreData();
			if (cursor.moveToFirst()) {
				// Each row overwrites the previous one, so with several rows the last one wins,
				// although updateSetStoreData keeps only one.
				do {
					storeData.setStoreNumber(cursor.getString(0));
					storeData.setStoreName(cursor.getString(1));
					storeData.setStreetName(cursor.getString(2));
					storeData.setPhoneNumber(cursor.getString(3));
					storeData.setCityName(cursor.getString(4));
					storeData.setStateName(cursor.getString(5));
					storeData.setZipcode(cursor.getString(6));
					storeData.setLatitude(cursor.getString(7));
					storeData.setLongitude(cursor.getString(8));
					storeData.setWeekdayOpenTime(cursor.getString(9));
					storeData.setWeekdayCloseTime(cursor.getString(10));
					storeData.setSaturdayOpenTime(cursor.getString(11));
					storeData.setSaturdayCloseTime(cursor.getString(12));
					storeData.setSundayOpenTime(cursor.getString(13));
					storeData.setSundayCloseTime(cursor.getString(14));
					storeData.setAlternateHours(cursor.getString(15));

				} while (cursor.moveToNext());
			}

			ArrayList<StoreConceptsData> conceptsList = new ArrayList<StoreConceptsData>();
			if (conceptsCursor.moveToFirst()) {
				do {
					StoreConceptsData conceptsData = new StoreConceptsData();
					conceptsData.setConceptName(conceptsCursor.getString(0));
					conceptsData.setPhoneNumber(conceptsCursor.getString(1));
					conceptsData.setWeekdayOpenTime(conceptsCursor.getString(2));
					conceptsData.setWeekdayCloseTime(conceptsCursor
							.getString(3));
					conceptsData.setSaturdayOpenTime(conceptsCursor
							.getString(4));
					conceptsData.setSaturdayCloseTime(conceptsCursor
							.getString(5));
					conceptsData.setSundayOpenTime(conceptsCursor.getString(6));
					conceptsData.setSundayCloseTime(conceptsCursor.getString(7));
					conceptsList.add(conceptsData);
				} while (conceptsCursor.moveToNext());
				// The list is attached only when at least one concept row exists. Otherwise the
				// object's own list is left untouched.
				storeData.setConceptsList(conceptsList);
			}

		} catch (Exception ex) {
			Log.e(THIS_CLASS, " Exception while trying to read the set store's data ;  " + ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (conceptsCursor != null && !conceptsCursor.isClosed()) {
				conceptsCursor.close();
			}
		}
		return storeData;
	}

	/**
	 * Returns the value of the first row with this key, or null when none exists or the query
	 * throws. String.valueOf turns a null key into the text "null", matching how setValueForKey
	 * stores it.
	 */
	public String selectValueForKey(String key) {
		String value = null;
		try {
			SQLiteStatement statement = db
					.compileStatement("SELECT DVALUE FROM "
							+ TABLE_NAME_KEYVALUE_DICT + " WHERE DKEY=?;");
			statement.bindString(1, String.valueOf(key));
			value = statement.simpleQueryForString();
		} catch (Exception ex) {
			// probably the key name doesn't exists.
		}

		return value;
	}

	/**
	 * Takes the value first and the key second. Deleting first keeps at most one row per key, and
	 * a null value is stored as the text "null". Failures are ignored silently, so the old value
	 * can be gone with no new one written.
	 */
	public void setValueForKey(String value, String key) {
		// delete the key previously set if any.
		deleteKey(key);
		try {
			String sql = "INSERT INTO " + TABLE_NAME_KEYVALUE_DICT
					+ " (DKEY, DVALUE) values (?,?);";
			SQLiteStatement insertstatement = db.compileStatement(sql);
			insertstatement.bindString(1, String.valueOf(key));
			insertstatement.bindString(2, String.valueOf(value));
			insertstatement.executeInsert();

		} catch (Exception e) {
		}
	}

	/**
	 * Removes every row with this key and ignores errors such as a missing table.
	 */
	public void deleteKey(String key) {

		try {
			db.delete(TABLE_NAME_KEYVALUE_DICT, "DKEY=?",
					new String[] { String.valueOf(key) });
		} catch (Exception e) {

		}

	}
	

	/**
	 * Returns the UUID from the first row the unordered query yields, or null when the table is
	 * empty or missing. After repeated insertUUIDData calls leave several rows, the query does not
	 * fix which one is returned.
	 */
	public String getUUID() {
		String valueUUID = null;
		try {
			
			SQLiteStatement statement = db
					.compileStatement("SELECT UUID FROM "
							+ TABLE_NAME_UUID);
			valueUUID = statement.simpleQueryForString();
		} catch (Exception ex) {
			
			System.out.println("exception while getting the UID : " + ex);
		}

		return valueUUID;
	}

	/**
	 * After this call no method can reach the database, and a new DataHelper is needed to reopen
	 * the file.
	 */
	public void closeDB() {
		db.close();
	}
}
