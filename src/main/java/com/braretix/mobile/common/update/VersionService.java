/*
 * Uses the same request-and-parse logic as VersionInfo, differing only in calling the
 * three-argument Http.Get overload instead of passing a trailing null.
 */
package com.braretix.mobile.common.update;

import android.content.Context;

import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.net.HttpResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************
 *
 * Request Method:	GET
 * Request Params:	version:1.0
 * 					device(optional):Android
 * 
 * Response Format:JSON
 * Response Body:
 * {
 * 	   latest_version:"2.0",
 *     web_url:"...",
 *     app_url:"..."
 * }
 * 
 *
 *          属性含义。 
 *	1.latest_version:当前最新版本
 *	2.web_url：软件网站
 *	3.app_url：更新地址
 * 
 **************************************************************************/

public class VersionService {
	
	@SuppressWarnings("unused")
	private static final String TAG = "VersionService";
	
	private String url;
	public VersionService(String url)
	{
		this.url = url;
	}

	/**
	 * Every key is read with getString, which throws JSONException when it is absent, so one
	 * missing field fails the whole parse; web_url fills both website and webUrl.
	 */
	private Version versionParser(String jsonStr) throws JSONException {
		 JSONObject json = new JSONObject(jsonStr);
		 Version version = new Version();
		 version.setLatestVersion(json.getString("latest_version"));
		 version.setWebsite(json.getString("web_url"));
		 version.setWebUrl(json.getString("web_url"));
		 version.setAppUrl(json.getString("app_url"));
		 return version;
	}

	
	/**
	 * Parse failures reach the caller as exceptions, so a returned Version always has all four
	 * fields set from the response.
	 */
	public Version  sendGetRequestGetLatestVersion(Context context, HashMap<String, String> params) throws JSONException, Exception{
		HttpResult result = Http.Get(context, url, params);
		String jsonStr = result.getResult();
		return versionParser(jsonStr);
	}
}
