/*
 * Map marker for one community that also carries its listing fields as strings, filled through
 * setters after construction.
 */
package com.braretix.mobile.assistant.domain;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * 小区列表项，作为地图上的一个标记
 */
public class SubDistrictListBean extends OverlayItem {
	private String id;
	private String name;
	private String city;
	private String tag;
	private String photo;
	/**
	 * Kept as text apart from the marker's GeoPoint; setLocation changes only these, never the
	 * point given to the constructor.
	 */
	private String latitude;
	private String longitude;
	private String price;
	private String total;

	/**
	 * Point, title and snippet go to OverlayItem; every other field stays null until its setter is
	 * called.
	 */
	public SubDistrictListBean(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public String getCity() {
		return city;
	}

	public String getId() {
		return id;
	}

	/**
	 * "lat:lon"
	 */
	public String getLocation() {
		// Joins the two strings, e.g. "39.9" and "116.4" give "39.9:116.4"; before setLocation it
		// yields "null:null".
		return latitude + ":" + longitude;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPrice() {
		return price;
	}

	public String getTag() {
		return tag;
	}

	public String getTotal() {
		return total;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLocation(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
