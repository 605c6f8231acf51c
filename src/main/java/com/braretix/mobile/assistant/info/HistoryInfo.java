/*
 * Stores and reads houses in a local SQLite table, each row tagged by favourite flag, contact flag
 * and the buy/rent type current when it was saved. saveHouse looks for a row with the same house
 * id and tags before inserting, so one house can hold separate history, favourite and contact
 * rows. Reads and clears filter on the current buy/rent type, except getReadId, which groups
 * across both types. Each method opens its own database and closes it before returning.
 */
package com.braretix.mobile.assistant.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.db.DBConstant;
import com.braretix.mobile.assistant.db.DBHelper;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.HouseLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved houses in the house table: browsing history, favourites and contacted houses, each row
 * marked by isfavorite and iscontact and kept per buy/rent type in isrent (CURRENT_HOUSE_TYPE).
 * The latitude goes in the dimension column (纬度), the longitude in longtude.
 */
public class HistoryInfo implements DBConstant {
	private DBHelper dbhelper;

	public HistoryInfo(Context context) {
		dbhelper = new DBHelper(context);
	}

	/**
	 * 保存房源：isFavorite 为 1 存入收藏，否则为浏览记录；isContact 为 1 存入联系过的房源
	 * 
	 * @return false 已经保存过
	 */
	public boolean saveHouse(HouseBean house, int isFavorite, int isContact) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// The four values fill the four ?s of the lookup below in order; the ints become text
		// because query arguments are strings.
		String[] args = { house.getId(), isFavorite + "", isContact + "", AssistantAppConstant.CURRENT_HOUSE_TYPE + "" };
		Cursor c = db.query(TABLE_HOUSE, new String[] { _ID }, HOUSE_ID + "=? AND " + HOUSE_IS_FAVORITE + "=? AND " + HOUSE_IS_CONTACT
				+ "=? AND " + HOUSE_IS_RENT + "=?", args, null, null, null);
		// Any matching row, e.g. house 42 already saved as favourite under the current type, means
		// nothing is inserted and false is returned.
		boolean saved = c.moveToNext();
		c.close();
		if (!saved) {
			ContentValues values = new ContentValues();
			values.put(HOUSE_ID, house.getId());
			values.put(HOUSE_TITLE, house.getTitle());
			values.put(HOUSE_CITY, house.getCity());
			values.put(HOUSE_DISTRICT, house.getDistrict());
			// Without a location the two coordinate columns are left out and stay null; getHouses
			// later builds a HouseLocation from those nulls.
			if (house.getHouseLocation() != null) {
				values.put(HOUSE_LONGTUDE, house.getHouseLocation().getLongtude());
				values.put(HOUSE_DIMENSION, house.getHouseLocation().getLatitude());
			}
			values.put(HOUSE_AREA, house.getArea());
			values.put(HOUSE_BUYTYPE, house.getBuyType());
			values.put(HOUSE_SINGLEPRICE, house.getSinglePrice());
			values.put(HOUSE_TOTALPRICE, house.getTotalPrice());
			values.put(HOUSE_PRICE, house.getPrice());
			values.put(HOUSE_PHONE, house.getPhone());
			values.put(HOUSE_CONTACTS, house.getContacts());
			values.put(HOUSE_ISAGENT, house.getIsAgent());
			values.put(HOUSE_HOUSETYPE, house.getHouseType());
			values.put(HOUSE_DIRECTION, house.getDirection());
			values.put(HOUSE_BUILDINGTYPE, house.getBuildingType());
			values.put(HOUSE_FITMENT, house.getFitment());
			values.put(HOUSE_TRAFFIC, house.getTraffic());
			values.put(HOUSE_AROUND, house.getAround());
			values.put(HOUSE_THUMBIMAGE, house.getThumbImage());
			values.put(HOUSE_PUBLISH, house.getPublish());
			values.put(HOUSE_SUBDISTRICT, house.getSubdistrict());
			values.put(HOUSE_SUBDISTRICT_ID, house.getSubdistrictId());
			values.put(HOUSE_SUBDISTRICT_TAG, house.getHouseSubdistrictTag());
			values.put(HOUSE_LINK, house.getLink());
			values.put(HOUSE_FLOOR, house.getFloor());
			values.put(HOUSE_DESCRIPTION, house.getDescription());
			values.put(HOUSE_FACILITIES, house.getFacilities());
			values.put(HOUSE_IS_FAVORITE, isFavorite);
			values.put(HOUSE_IS_CONTACT, isContact);
			// The type at save time is stored so that reads and clears under the other type skip
			// this row.
			values.put(HOUSE_IS_RENT, AssistantAppConstant.CURRENT_HOUSE_TYPE);
			db.insert(TABLE_HOUSE, null, values);
		}
		db.close();
		return !saved;
	}

	/**
	 * 保存联系过的房源
	 */
	public boolean saveConHouse(HouseBean house) {
		// A contact row is kept apart from the history row of the same house, since the flags
		// differ in the duplicate check.
		return saveHouse(house, 0, 1);
	}

	/**
	 * 清空收藏
	 */
	public void clearFav() {
		delete(HOUSE_IS_FAVORITE + "=1");
	}

	/**
	 * 清空浏览记录和联系过的房源
	 */
	public void clearHistory() {
		// isfavorite=0 matches history rows and contacted rows alike, so both are removed for the
		// current type while favourites stay.
		delete(HOUSE_IS_FAVORITE + "=0");
	}

	private void delete(String where) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// The caller's condition is ANDed with the current buy/rent type, so a clear never touches
		// rows saved under the other type.
		db.delete(TABLE_HOUSE, where + " AND " + HOUSE_IS_RENT + "=?", new String[] { AssistantAppConstant.CURRENT_HOUSE_TYPE + "" });
		db.close();
	}

	/**
	 * 已读房源的 id 与标识：收藏过的为 ReadUtil.FLAG_FAVORITE，其余为 ReadUtil.FLAG_READ
	 */
	public Map<Integer, Integer> getReadId() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// MAX over the flag gives 1 when any row of a house is a favourite, e.g. rows with 0 and 1
		// give 1; rows of both buy/rent types count, as no isrent filter is applied.
		Cursor c = db.rawQuery("SELECT house_id, MAX(isfavorite) FROM house GROUP BY house_id", null);
		while (c.moveToNext()) {
			// Integer.valueOf needs each stored house id to be decimal text; a non-numeric id
			// throws NumberFormatException.
			map.put(Integer.valueOf(c.getString(0)), c.getInt(1));
		}
		c.close();
		db.close();
		return map;
	}

	/**
	 * "fav"、"history" 或 "contacted" 的房源，新保存的在前
	 */
	public List<HouseBean> getHouses(String show) {
		// Any show value other than "fav" or "contacted", "history" included, selects plain
		// browsing rows with both flags 0.
		String where = "fav".equals(show) ? HOUSE_IS_FAVORITE + "=1" : "contacted".equals(show) ? HOUSE_IS_CONTACT + "=1"
				: HOUSE_IS_FAVORITE + "=0 AND " + HOUSE_IS_CONTACT + "=0";
		List<HouseBean> houses = new ArrayList<HouseBean>();
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		Cursor c = db.query(TABLE_HOUSE, null, where + " AND " + HOUSE_IS_RENT + "=?",
				new String[] { AssistantAppConstant.CURRENT_HOUSE_TYPE + "" }, null, null, _ID + " DESC");
		while (c.moveToNext()) {
			HouseBean house = new HouseBean();
			house.setId(get(c, HOUSE_ID));
			house.setTitle(get(c, HOUSE_TITLE));
			house.setCity(get(c, HOUSE_CITY));
			house.setDistrict(get(c, HOUSE_DISTRICT));
			// The constructor takes longitude first, then latitude, the same order used when
			// parsing house lists.
			house.setHouseLocation(new HouseLocation(get(c, HOUSE_LONGTUDE), get(c, HOUSE_DIMENSION)));
			house.setArea(get(c, HOUSE_AREA));
			house.setBuyType(c.getInt(c.getColumnIndex(HOUSE_BUYTYPE)));
			house.setSinglePrice(get(c, HOUSE_SINGLEPRICE));
			house.setTotalPrice(get(c, HOUSE_TOTALPRICE));
			house.setPrice(get(c, HOUSE_PRICE));
			house.setPhone(get(c, HOUSE_PHONE));
			house.setContacts(get(c, HOUSE_CONTACTS));
			house.setIsAgent(c.getInt(c.getColumnIndex(HOUSE_ISAGENT)));
			house.setHouseType(get(c, HOUSE_HOUSETYPE));
			house.setDirection(get(c, HOUSE_DIRECTION));
			house.setBuildingType(get(c, HOUSE_BUILDINGTYPE));
			house.setFitment(get(c, HOUSE_FITMENT));
			house.setTraffic(get(c, HOUSE_TRAFFIC));
			house.setAround(get(c, HOUSE_AROUND));
			house.setThumbImage(get(c, HOUSE_THUMBIMAGE));
			house.setPublish(get(c, HOUSE_PUBLISH));
			house.setSubdistrict(get(c, HOUSE_SUBDISTRICT));
			house.setSubdistrictId(get(c, HOUSE_SUBDISTRICT_ID));
			house.setHouseSubdistrictTag(get(c, HOUSE_SUBDISTRICT_TAG));
			house.setLink(get(c, HOUSE_LINK));
			house.setFloor(get(c, HOUSE_FLOOR));
			house.setDescription(get(c, HOUSE_DESCRIPTION));
			house.setFacilities(get(c, HOUSE_FACILITIES));
			houses.add(house);
		}
		c.close();
		db.close();
		return houses;
	}

	private String get(Cursor c, String column) {
		// getColumnIndex resolves the column by name on each call, so the cursor's column order
		// does not matter.
		return c.getString(c.getColumnIndex(column));
	}
}
