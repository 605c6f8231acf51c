/*
 * Serializable holder for the four strings of a version response; the parsers in this package fill
 * both website and webUrl from the same web_url field, and UpdateUtil reads latestVersion and
 * webUrl.
 */
package com.braretix.mobile.common.update;

import java.io.Serializable;

public class Version implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String latestVersion; 
	private String website;       

	private String webUrl;        
	private String appUrl;        	
	
	public String getAppUrl() {
		return appUrl;
	}
	public String getLatestVersion() {
		return latestVersion;
	}
	public String getWebUrl() {
		return webUrl;
	}
	
	public String getWebsite() {
		return website;
	}
	
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
}
