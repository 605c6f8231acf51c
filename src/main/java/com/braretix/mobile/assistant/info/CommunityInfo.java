package com.braretix.mobile.assistant.info;

import android.content.Context;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.ARCommunity;
import com.braretix.mobile.common.net.Http;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The communities around a place for the AR view, from the community list SubDistrictInfo reads;
 * the price is the one of the current buy/rent type.
 */
public class CommunityInfo {
	private Context mContext;
	/**
	 * One list is reused across requests. getCommunities hands out this same list, so a later
	 * request changes what earlier callers hold.
	 */
	private List<ARCommunity> mCommunities = new ArrayList<ARCommunity>();

	public CommunityInfo(Context context) {
		mContext = context;
	}

	/**
	 * @param params
	 *            "location" as "lat:lon"
	 */
	public CommunityInfo sendGetRequestGetCommunity(Map<String, String> params) throws Exception {
		String result = Http.Get(mContext, "http://backend.example/lejuassistant/v1/community", params).getResult();
		JSONArray entry = new JSONObject(result).getJSONArray("entry");
		// This is read at request time, so the price follows the buy/rent type in effect when the
		// request is made.
		String priceField = AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY ? "buy" : "rent";
		// The list is cleared only after the answer's entry array has parsed, so a failed request
		// keeps the old communities. A failure inside the loop leaves the list partly filled.
		mCommunities.clear();
		for (int i = 0; i < entry.length(); i++) {
			JSONObject community = entry.getJSONObject(i);
			JSONObject location = community.getJSONObject("location");
			mCommunities.add(new ARCommunity(community.getString("name"), location.getDouble("latitude"), location
					.getDouble("longitude"), community.getJSONObject("price").getString(priceField)));
		}
		// Returns itself so that getCommunities can be chained on.
		return this;
	}

	public List<ARCommunity> getCommunities() {
		return mCommunities;
	}
}
