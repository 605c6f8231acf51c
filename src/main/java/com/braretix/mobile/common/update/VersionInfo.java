/*
 * Fetches the latest-version JSON from the URL given at construction and turns it into a Version;
 * UpdateUtil uses it for its update check.
 */
package com.braretix.mobile.common.update;

import android.content.Context;

import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.net.HttpResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo {
	
	@SuppressWarnings("unused")
	private static final String TAG = "VersionInfo";
	
	private String url;
	public VersionInfo(String url)
	{
		this.url = url;
	}

	/**
	 * JSONObject.getString throws JSONException when a key is missing, so all four keys must be
	 * present or the whole parse fails.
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

	
	public Version  sendGetRequestGetLatestVersion(Context context, HashMap<String, String> params) throws JSONException, Exception{
		HttpResult result = Http.Get(context, url, params, null);
		String jsonStr = result.getResult();
		return versionParser(jsonStr);
	}
}
