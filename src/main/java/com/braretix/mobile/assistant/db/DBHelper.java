/*
 * Opens the app's SQLite file leju_assistant.db and defines its schema: a house table for
 * listings, a search_history table and a recommend_app table. SQLiteOpenHelper calls onCreate when
 * the file does not yet exist and onUpgrade when the stored version is lower than DB_VERSION.
 * onUpgrade drops all three tables and rebuilds them, so every saved row is lost on a version
 * change.
 */
package com.braretix.mobile.assistant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper implements DBConstant {
	private static final String DB_NAME = "leju_assistant.db";

	// 注意这里的版本号, 每一次的数据库改动, 都要改版本号!
	private static final int DB_VERSION = 11;

	private final String TAG = "DBHelper";

	/**
	 * No CursorFactory is passed, so queries return the default SQLiteCursor.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The log line repeats the house-table statement text by hand; a schema change must be
		// made in both strings to keep the log accurate.
		Log.i(TAG, "CREATE TABLE IF NOT EXISTS "+ TABLE_HOUSE+"(_id integer primary key autoincrement, house_id TEXT, title TEXT, city TEXT, longtude TEXT, dimension TEXT, searchType TEXT, buyType TEXT, singlePrice TEXT, totalPrice TEXT, phone TEXT, contacts TEXT, propertyType TEXT, propertyYears TEXT, houseType TEXT, direction TEXT, buildingType TEXT, fitment TEXT, developer TEXT, traffic TEXT, householdapp TEXT, thumbImage TEXT, publish TEXT, house_subdistrict TEXT, is_agent integer, area TEXT, link TEXT, floor TEXT, district TEXT, isfavorite BIT(1), description TEXT, iscontact BIT(1), isrent INTEGER, price VARCHAR(30), house_subdistrict_tag VARCHAR(30), house_subdistrict_id VARCHAR(30), facilities TEXT )");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_HOUSE+"(_id integer primary key autoincrement, house_id TEXT, title TEXT, city TEXT, longtude TEXT, dimension TEXT, searchType TEXT, buyType TEXT, singlePrice TEXT, totalPrice TEXT, phone TEXT, contacts TEXT, propertyType TEXT, propertyYears TEXT, houseType TEXT, direction TEXT, buildingType TEXT, fitment TEXT, developer TEXT, traffic TEXT, householdapp TEXT, thumbImage TEXT, publish TEXT, house_subdistrict TEXT, is_agent integer, area TEXT, link TEXT, floor TEXT, district TEXT, isfavorite BIT(1), description TEXT, iscontact BIT(1), isrent INTEGER, price VARCHAR(30), house_subdistrict_tag VARCHAR(30), house_subdistrict_id VARCHAR(30), facilities TEXT )"); 
		
		// These columns correspond one to one with SearchHistoryBean's fields, plus a house_id.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ TABLE_SEARCH_HISTORY+"(_id integer primary key autoincrement, house_id TEXT, search_key_word TEXT, search_city VARCHAR(10), search_district TEXT, search_type INTEGER,search_price VARCHAR(10),search_room_type VARCHAR(10),search_area VARCHAR(20),search_house_type VARCHAR(20),search_time VARCHAR(10),search_city_value VARCHAR(10), search_district_value TEXT, search_price_value VARCHAR(10),search_room_type_value VARCHAR(10),search_area_value VARCHAR(20),search_house_type_value VARCHAR(20))");

		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECOMMEND_APP + "(" + "record_id integer primary key autoincrement, app_image text, app_name text,"
				+ " app_version text," + " app_download_link text, app_market_link text," + " app_description text" + " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets each drop succeed even when an older schema lacked that table; oldVersion
		// and newVersion are not consulted, so every upgrade path ends in the same empty schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOUSE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOMMEND_APP);

		// Rebuilding through onCreate keeps a single schema definition; its IF NOT EXISTS clauses
		// are redundant here but harmless.
		onCreate(db);
	}

}
