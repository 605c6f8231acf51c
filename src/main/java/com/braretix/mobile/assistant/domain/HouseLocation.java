package com.braretix.mobile.assistant.domain;

import java.io.Serializable;

/**
 * 用来存取地理位置信息的类
 */
public class HouseLocation implements Serializable{

	/**
	 * Serialized as part of HouseBean, so changing the fields affects stored or passed HouseBean
	 * objects.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 经度
	 */
	private String longtude;

	/**
	 * 纬度
	 */
	private String latitude;

	public HouseLocation() {
	}

	public HouseLocation(String longtude, String latitude) {
		this.longtude = longtude;
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * Format is "latitude:longitude". A field that was never set appears as the text "null".
	 */
	public String getLocation() {
		return latitude + ":" + longtude;
	}

	public String getLongtude() {
		return longtude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongtude(String longtude) {
		this.longtude = longtude;
	}
}
