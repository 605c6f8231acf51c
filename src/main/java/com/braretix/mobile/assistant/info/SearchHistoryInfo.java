/*
 * Stores and reads saved searches in the SQLite table search_history, always scoped to
 * AssistantAppConstant.CURRENT_HOUSE_TYPE through the search_type column. Each public method opens
 * a writable database from the shared DBHelper and closes it before returning, so no connection is
 * held between calls. Reads go through fillBean, which copies one cursor row into a
 * SearchHistoryBean. saveSearchHistory also writes the newest row id into the
 * "search_history_bean" shared preferences, as a string in the form getHistoryById accepts.
 */
package com.braretix.mobile.assistant.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.db.DBConstant;
import com.braretix.mobile.assistant.db.DBHelper;
import com.braretix.mobile.assistant.domain.SearchHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryInfo implements DBConstant {
	private final String TAG = "SearchHistoryInfo";
	private DBHelper dbhelper;
	private Context mContext;

	public SearchHistoryInfo(Context context) {
		this.dbhelper = new DBHelper(context);
		mContext = context;
	}

	/**
	 * The cursor must already sit on a row that has every column read here, which the SELECT *
	 * queries in this class provide; it is not advanced or closed here.
	 */
	private SearchHistoryBean fillBean(Cursor cursor) {
		SearchHistoryBean bean = new SearchHistoryBean();
		bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		bean.setSearchArea(cursor.getString(cursor
				.getColumnIndex("search_area")));
		bean.setSearchCity(cursor.getString(cursor
				.getColumnIndex("search_city")));
		bean.setSearchKeyword(cursor.getString(cursor
				.getColumnIndex("search_key_word")));
		bean.setSearchPrice(cursor.getString(cursor
				.getColumnIndex("search_price")));
		bean.setSearchRoomtype(cursor.getString(cursor
				.getColumnIndex("search_room_type")));
		// Holds the epoch milliseconds that saveSearchHistory stamps at insert time, not a value
		// taken from the saved bean.
		bean.setSearchTime(cursor.getLong(cursor.getColumnIndex("search_time")));
		bean.setSearchType(cursor.getInt(cursor.getColumnIndex("search_type")));
		bean.setSearchDistrict(cursor.getString(cursor
				.getColumnIndex("search_district")));
		bean.setSearchHouseType(cursor.getString(cursor
				.getColumnIndex("search_house_type")));

		bean.setSearchPriceValue(cursor.getString(cursor
				.getColumnIndex("search_price_value")));
		bean.setSearchRoomtypeValue(cursor.getString(cursor
				.getColumnIndex("search_room_type_value")));
		bean.setSearchAreaValue(cursor.getString(cursor
				.getColumnIndex("search_area_value")));
		bean.setSearchCityValue(cursor.getString(cursor
				.getColumnIndex("search_city_value")));
		bean.setSearchDistrictValue(cursor.getString(cursor
				.getColumnIndex("search_district_value")));
		bean.setSearchHouseTypeValue(cursor.getString(cursor
				.getColumnIndex("search_house_type_value")));
		return bean;
	}

	/**
	 * Delete all history
	 */
	public void clearSearchHistory() {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Only rows of the current house type are removed, so history saved under the other type
		// survives a clear.
		db.execSQL("DELETE FROM search_history WHERE search_type="
				+ AssistantAppConstant.CURRENT_HOUSE_TYPE);
		db.close();
	}

	/**
	 * Delete the history records with the given ids for the current house type.
	 * 
	 * @param ids
	 *            ids of the records to delete
	 */
	public void deleteSearchHistory(int[] ids) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// A null or empty array deletes nothing, but the database is still opened and closed.
		if (ids != null && ids.length > 0) {
			for (int id : ids) {
				// One statement runs per id, and an id whose row belongs to another house type
				// matches nothing and is left alone.
				db.execSQL(
						"delete from search_history where _id=? AND search_type="
								+ AssistantAppConstant.CURRENT_HOUSE_TYPE,
						new Object[] { id });
			}
		}
		db.close();
	}

	/**
	 * fetch all the history records.
	 */
	public List<SearchHistoryBean> getAll() {
		List<SearchHistoryBean> arrays = new ArrayList<SearchHistoryBean>();
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Highest _id comes first; with no matching rows the loop never runs and an empty list is
		// returned.
		String SELECT = "SELECT * FROM search_history WHERE search_type="
				+ AssistantAppConstant.CURRENT_HOUSE_TYPE + " ORDER BY _id DESC";
		Log.i(TAG, SELECT);
		Cursor c = db.rawQuery(SELECT, null);
		while (c.moveToNext()) {
			arrays.add(fillBean(c));
		}
		c.close();
		db.close();
		return arrays;
	}

	/**
	 * fetch the history record with the given id, or null if there is none.
	 */
	public SearchHistoryBean getHistoryById(String id) {
		SearchHistoryBean searchHistoryBean = null;
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor c = db
				.rawQuery(
						"SELECT * FROM search_history WHERE search_type="
								+ AssistantAppConstant.CURRENT_HOUSE_TYPE
								+ " AND _id=? ORDER BY _id DESC",
						new String[] { id });
		// Only the first row is used; the id is bound as a query argument.
		if (c.moveToNext()) {
			searchHistoryBean = fillBean(c);
			// Both branches close the cursor and the database before returning, whether or not a
			// row matched.
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
			return null;
		}
		return searchHistoryBean;
	}

	/**
	 * 保存历史记录
	 * 
	 * @param searcHistorybean
	 *            the record to save
	 */
	public void saveSearchHistory(SearchHistoryBean searcHistorybean) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// search_type comes from the current constant rather than the bean, and search_time is set
		// to now, so the bean's own values for these two are ignored.
		db.execSQL(
				"INSERT INTO search_history("
						+ "search_key_word,"// 0
						+ "search_city," // 1
						+ "search_district," // 2
						+ "search_area," // 3
						+ "search_room_type," // 4
						+ "search_price," // 5
						+ "search_type," // 6
						+ "search_house_type," // 7
						+ "search_time," // 8
						+ "search_city_value," // 9
						+ "search_district_value," // 10
						+ "search_area_value," // 11
						+ "search_room_type_value," // 12
						+ "search_price_value," // 13
						+ "search_house_type_value" // 14
						+ ")"
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { searcHistorybean.getSearchKeyword(), // 0
						searcHistorybean.getSearchCity(), // 1
						searcHistorybean.getSearchDistrict(), // 2
						searcHistorybean.getSearchArea(), // 3
						searcHistorybean.getSearchRoomtype(), // 4
						searcHistorybean.getSearchPrice(), // 5
						AssistantAppConstant.CURRENT_HOUSE_TYPE, // 6
						searcHistorybean.getSearchHouseType(), // 7
						System.currentTimeMillis(), // 8
						searcHistorybean.getSearchCityValue(), // 9
						searcHistorybean.getSearchDistrictValue(), // 10
						searcHistorybean.getSearchAreaValue(), // 11
						searcHistorybean.getSearchRoomtypeValue(), // 12
						searcHistorybean.getSearchPriceValue(), // 13
						searcHistorybean.getSearchHouseTypeValue() // 14
				});
		// Takes the largest _id across all house types, not only the current one, as the id of the
		// row just inserted.
		Cursor c = db
				.rawQuery(
						"SELECT _id FROM search_history ORDER BY _id DESC LIMIT 1",
						null);
		if (c.moveToNext()) {
			// The int is turned into its decimal string, e.g. 42 becomes "42", matching the String
			// parameter of getHistoryById.
			String lastId = "" + c.getInt(c.getColumnIndex("_id"));

			SharedPreferences sharedPreferences = mContext
					.getSharedPreferences("search_history_bean", Context.MODE_PRIVATE);

			// commit() writes synchronously, so the stored id is in place before this method
			// returns.
			sharedPreferences.edit().putString("_id", lastId).commit();

		}
		c.close();
		db.close();
	}

}
