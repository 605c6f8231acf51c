/*
 * Fetches one page of buy or rent house search results and sorts the parsed houses into four
 * groups by how many days ago each was published. sendGetRequestGetHouses adds the page number to
 * the caller's parameters and hands the answer to parse, which also records the server's total for
 * getTotal. Missing fields of a house come back as empty text or 0 instead of failing the parse.
 */
package com.braretix.mobile.assistant.info;

import android.content.Context;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.HouseLocation;
import com.braretix.mobile.common.net.Http;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * House search and the parsing of a house list: {"total": n, "entry": [house, ...]}, each house
 * keyed by the names of HouseBean's fields, its position as "location": {latitude, longitude}.
 */
public class HouseListInfo {
	/** Houses in one page of the server's answers. */
	public static final int PAGE_SIZE = 10;
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private Context mContext;
	/**
	 * Set by each parse; getTotal reports 0 until the first one.
	 */
	private int mTotal = 0;

	public HouseListInfo(Context context) {
		mContext = context;
	}

	/**
	 * 按搜索条件取一页房源（买房或租房由 CURRENT_HOUSE_TYPE 决定）
	 * 
	 * @param params
	 *            city, district, price, housetype, area, buytype or isagent, keyword, location
	 *            ("lat:lon"); any may be left out
	 */
	public List<List<HouseBean>> sendGetRequestGetHouses(Map<String, String> params, int page) throws Exception {
		String url = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY ? "http://backend.example/lejuassistant/v1/house/buy"
				: "http://backend.example/lejuassistant/v1/house/rent";
		// Copied so that adding "page" leaves the caller's map as it was.
		Map<String, String> all = new HashMap<String, String>(params);
		all.put("page", page + "");
		return parse(Http.Get(mContext, url, all, "YOUR_SOURCE_KEY").getResult());
	}

	/**
	 * 解析房源列表，按发布日期分为今天、三天内、一周内、更早四组
	 */
	public List<List<HouseBean>> parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		// A missing "total" or "entry" throws JSONException, unlike the per-house fields, which
		// are read with opt methods.
		mTotal = object.getInt("total");
		List<List<HouseBean>> lists = new ArrayList<List<HouseBean>>();
		// Always four lists, even when empty, so callers can index 0 to 3 without checks.
		for (int i = 0; i < 4; i++) {
			lists.add(new ArrayList<HouseBean>());
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		JSONArray entry = object.getJSONArray("entry");
		for (int i = 0; i < entry.length(); i++) {
			HouseBean house = parseHouse(entry.getJSONObject(i));
			long days;
			try {
				// Formatting and reparsing today drops the time of day, so both dates are
				// midnights; rounding absorbs a 23- or 25-hour day, e.g. 47 hours over 24 gives
				// 1.96, which rounds to 2.
				days = Math.round((format.parse(format.format(new Date())).getTime() - format.parse(house.getPublish()).getTime())
						/ (double) DAY);
			} catch (Exception e) {
				// An empty or unparseable publish date counts as 7 days, putting the house in the
				// oldest group.
				days = 7;
			}
			// Below 1 day (a future date too) goes to today, 1 to 2 to three days, 3 to 6 to one
			// week, 7 and more to earlier; e.g. published 2 days ago goes to index 1.
			lists.get(days < 1 ? 0 : days < 3 ? 1 : days < 7 ? 2 : 3).add(house);
		}
		return lists;
	}

	public int getTotal() {
		return mTotal;
	}

	private HouseBean parseHouse(JSONObject o) {
		HouseBean house = new HouseBean();
		house.setId(o.optString("id"));
		house.setTitle(o.optString("title"));
		house.setCity(o.optString("city"));
		house.setDistrict(o.optString("district"));
		house.setSubdistrict(o.optString("subdistrict"));
		house.setSubdistrictId(o.optString("subdistrictId"));
		house.setHouseSubdistrictTag(o.optString("houseSubdistrictTag"));
		JSONObject location = o.optJSONObject("location");
		if (location != null) {
			// HouseLocation takes longitude first; a house without a location object keeps none.
			house.setHouseLocation(new HouseLocation(location.optString("longitude"), location.optString("latitude")));
		}
		house.setArea(o.optString("area"));
		house.setBuyType(o.optInt("buyType"));
		house.setSinglePrice(o.optString("singlePrice"));
		house.setTotalPrice(o.optString("totalPrice"));
		house.setPrice(o.optString("price"));
		house.setRentType(o.optString("rentType"));
		house.setPhone(o.optString("phone"));
		house.setContacts(o.optString("contacts"));
		house.setIsAgent(o.optInt("isAgent"));
		house.setPropertyType(o.optString("propertyType"));
		house.setPropertyYears(o.optInt("propertyYears"));
		house.setHouseType(o.optString("houseType"));
		house.setDirection(o.optString("direction"));
		house.setBuildingType(o.optString("buildingType"));
		house.setFitment(o.optString("fitment"));
		house.setDeveloper(o.optString("developer"));
		house.setTraffic(o.optString("traffic"));
		house.setAround(o.optString("around"));
		house.setThumbImage(o.optString("thumbImage"));
		house.setPublish(o.optString("publish"));
		house.setLink(o.optString("link"));
		house.setFloor(o.optString("floor"));
		house.setDescription(o.optString("description"));
		house.setFacilities(o.optString("facilities"));
		return house;
	}
}
