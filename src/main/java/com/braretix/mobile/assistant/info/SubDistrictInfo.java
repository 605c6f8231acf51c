/*
 * Fetches sub-district (community) data from the backend through the Http helper and turns the
 * JSON replies into beans. Most paths branch on AssistantAppConstant.CURRENT_HOUSE_TYPE to choose
 * buy or rent endpoints and fields. House lists are parsed by HouseListInfo, whose total is kept
 * in mHouseCount and read back through getTotal. The nearby list is built from location entries,
 * capped at 20, with coordinates converted to GeoPoint microdegrees.
 */
package com.braretix.mobile.assistant.info;

import android.content.Context;
import android.util.Log;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.domain.SubDistrictListBean;
import com.braretix.mobile.common.net.Http;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for getting sub district lists, details and the houses in them.
 */
public class SubDistrictInfo{
	private final String TAG = "SubDistrictInfo";
	private Context mContext;
	/**
	 * Set only by getHouseListInSubDistrict, so getTotal returns 0 until that call has run and
	 * afterwards reflects the most recent call.
	 */
	private int mHouseCount = 0;
	

	public SubDistrictInfo(Context context) {
		mContext = context;
	}


    public List<List<HouseBean>> getHouseListInSubDistrict(String subDistrictId, String city, int numberPerPage) throws Exception{
        // Any house type other than buy falls through to the rent path; the sub-district id fills
        // the %s slot.
        String url = String.format(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY?"http://backend.example/lejuassistant/v1/community/buy/%s/houses":"http://backend.example/lejuassistant/v1/community/rent/%s/houses",subDistrictId);
        Map<String,String> params = new HashMap<String,String>();
        params.put("city",city);
        params.put("page",numberPerPage+"");
    	String result = Http.Get(mContext,url,params,"YOUR_SOURCE_KEY").getResult();
    	Log.i(TAG,result);
        HouseListInfo houseListInfo = new HouseListInfo(mContext);
        List<List<HouseBean>> house_list = houseListInfo.parse(result);
        // Read right after parse so the stored total belongs to this response.
        mHouseCount = houseListInfo.getTotal();
        return house_list;
    }


	/**
	 * 
	 * @param subDistrictId
	 *            id of the sub district
	 * @return the sub district details, empty if the response is not a JSON object
	 * @throws Exception
	 */
	public SubDistrictDetailBean getSubDistrictDetail(String subDistrictId)
			throws Exception {
		// Created before the request so a null reply, a reply of two characters or fewer such as
		// "{}", or one not starting with "{" yields this bean with no fields set instead of null.
		SubDistrictDetailBean sub_district_detail_bean = new SubDistrictDetailBean();

        String url = String.format("http://backend.example/lejuassistant/v1/community/details/%s",subDistrictId);
    	String result = Http.Get(mContext,url).getResult();
		if (result != null && result.length() > 2) {
			if (result.startsWith("{")) {
				// org.json getString throws JSONException when a key is absent, so a reply missing
				// any of these keys fails the whole call rather than giving a partial bean.
				JSONObject json_object = new JSONObject(result);
				sub_district_detail_bean.setAlias(json_object
						.getString("alias"));
				sub_district_detail_bean.setAddress(json_object
						.getString("address"));
				sub_district_detail_bean.setAmenities(json_object
						.getString("amenities"));
				sub_district_detail_bean.setBuildingtype(json_object
						.getString("buildingtype"));
				sub_district_detail_bean.setCarport(json_object
						.getString("carport"));
				sub_district_detail_bean.setCity(json_object
						.getString("city"));
				sub_district_detail_bean.setCompany(json_object
						.getString("company"));
				sub_district_detail_bean.setDeveloper(json_object
						.getString("developer"));
				sub_district_detail_bean.setHospital(json_object
						.getString("hospital"));
				sub_district_detail_bean.setId(json_object
						.getString("id"));
				sub_district_detail_bean.setIncrease(json_object
						.getString("increase"));
				sub_district_detail_bean.setIntroduce(json_object
						.getString("introduce"));
				sub_district_detail_bean.setName(json_object
						.getString("name"));
				sub_district_detail_bean.setPhoto(json_object
						.getString("photo"));
				sub_district_detail_bean.setPropertytype(json_object
						.getString("propertytype"));
				sub_district_detail_bean.setSchool(json_object
						.getString("school"));
				sub_district_detail_bean.setTag(json_object
						.getString("tag"));
				sub_district_detail_bean.setTraffic(json_object
						.getString("traffic"));
				sub_district_detail_bean.setVicinity(json_object
						.getString("vicinity"));
				sub_district_detail_bean.setCompany(json_object
						.getString("company"));

				// Both objects are required whatever the house type, since getJSONObject throws
				// when a key is absent.
				JSONObject total_object = json_object
						.getJSONObject("total");
				JSONObject price_object = json_object
						.getJSONObject("price");
				// For a house type that is neither buy nor rent, no total or price field is
				// filled.
				if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
					sub_district_detail_bean.setBuyTotal(total_object
							.getString("buy"));
					sub_district_detail_bean.setBuyPrice(price_object
							.getString("buy"));
				} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
					sub_district_detail_bean.setRentTotal(total_object
							.getString("rent"));

					// The rent price array needs at least four entries; indexes 0 to 3 feed the
					// single, one, two and three prices, and a shorter array throws.
					JSONArray jArray = price_object
							.getJSONArray("rent");
					sub_district_detail_bean.setRentSinglePrice(jArray
							.getString(0));
					sub_district_detail_bean.setRentOnePrice(jArray
							.getString(1));
					sub_district_detail_bean.setRentTwoPrice(jArray
							.getString(2));
					sub_district_detail_bean.setRentThreePrice(jArray
							.getString(3));
				}
			}
		}
		return sub_district_detail_bean;
	}


	/**
	 * 根据位置获取小区信息数据 <br>
	 * 
	 * @param location
	 *            location to search around
	 * @return List of SubDistrictListBean, at most 20 entries
	 * @throws Exception
	 */
	public List<SubDistrictListBean> getSubDistrictListByLocation(
			String location) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("location", location);
		String result = Http.Get(mContext, "http://backend.example/lejuassistant/v1/community", params).getResult();

		List<SubDistrictListBean> nearby_locations_list = new ArrayList<SubDistrictListBean>();
		// The reply must be a JSON object holding an "entry" array, otherwise parsing throws.
		JSONArray jArray = (new JSONObject(result)).getJSONArray("entry");
		// Caps the result at 20 beans, e.g. 35 entries give 20 and 7 entries give 7.
		int max = jArray.length() > 20 ? 20 : jArray.length();
		for (int i = 0; i < max; i++) {
			JSONObject entry = jArray.getJSONObject(i);

			JSONObject location_object = entry
					.getJSONObject("location");
			String _lat = location_object.getString("latitude");
			String _lon = location_object.getString("longitude");
			// GeoPoint takes integer microdegrees; the cast truncates, e.g. "39.9087654" becomes
			// 39908765.
			GeoPoint gPoint = new GeoPoint((int) (Double.valueOf(_lat) * 1E6),
					(int) (Double.valueOf(_lon) * 1E6));

			SubDistrictListBean subDistrictListBean = new SubDistrictListBean(
					gPoint, result, result);
			subDistrictListBean.setId(entry
					.getString("id"));
			subDistrictListBean.setName(entry
					.getString("name"));
			subDistrictListBean.setCity(entry
					.getString("city"));
			subDistrictListBean.setTag(entry
					.getString("tag"));
			subDistrictListBean.setPhoto(entry
					.getString("photo"));

			subDistrictListBean.setLocation(_lat, _lon);

			// The same key selects both the price and the total for an entry, so they always refer
			// to the same house type.
			String priceField = "";
			if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
				priceField = "buy";
			} else if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT) {
				priceField = "rent";
			}

			subDistrictListBean.setPrice(entry
					.getJSONObject("price").getString(
							priceField));
			subDistrictListBean.setTotal(entry
					.getJSONObject("total").getString(
							priceField));

			nearby_locations_list.add(subDistrictListBean);
		}
		return nearby_locations_list;
	}

	/**
	 * 根据位置获取小区信息数据 <br>
	 * 
	 * @param part1
	 *            first part of the location
	 * @param part2
	 *            second part of the location
	 * @return List of SubDistrictListBean
	 * @throws Exception
	 */
	public List<SubDistrictListBean> getSubDistrictListByLocation(
			String part1, String part2) throws Exception {
		// Joins the two parts with a colon, e.g. "39.9" and "116.4" become "39.9:116.4", and
		// reuses the single-string lookup.
		return getSubDistrictListByLocation(part1 + ":" + part2);
	}
	
	/**
	 * Count taken from HouseListInfo during the last house list fetch.
	 */
	public int getTotal(){ return mHouseCount; }

	
}
