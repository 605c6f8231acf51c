/*
 * Asks the agent endpoint whether a phone number belongs to an agent and copies the JSON answer
 * into an AgentBean, turning the rent and sell counts into display text.
 */
package com.braretix.mobile.assistant.info;

import android.content.Context;

import com.braretix.mobile.assistant.domain.AgentBean;
import com.braretix.mobile.common.net.Http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按电话号码查询是否为经纪人。服务器返回
 * {"mobile": "...", "is_agent": 1 或 0, "city": "北京", "rent": 出租房源数, "sell": 出售房源数}
 */
public class AgentInfo {
	private Context mContext;

	public AgentInfo(Context context) {
		mContext = context;
	}

	public AgentBean sendGetRequestGetAgent(String phone) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone);
		JSONObject json = new JSONObject(Http.Get(mContext, "http://backend.example/lejuassistant/v1/agent", params, "YOUR_SOURCE_KEY")
				.getResult());
		AgentBean agent = new AgentBean();
		// getString and getInt throw JSONException for a missing or mistyped key, so a partial
		// answer fails the whole call instead of giving a half-filled bean.
		agent.setMobile(json.getString("mobile"));
		agent.setIsAgent(json.getInt("is_agent"));
		agent.setCity(json.getString("city"));
		agent.setRentInfo("出租房源 " + json.getInt("rent") + " 套");
		agent.setSellInfo("出售房源 " + json.getInt("sell") + " 套");
		return agent;
	}
}
