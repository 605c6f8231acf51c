/*
 * Holds one saved search: keyword, type, time and the chosen city, district, price, room type,
 * area and house type, each criterion kept as a pair of strings. Its fields line up with the
 * columns of the search_history table, so a row maps onto one instance and back. Being
 * Serializable, an instance can be passed between screens whole.
 */
package com.braretix.mobile.assistant.domain;

import java.io.Serializable;

public class SearchHistoryBean implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after fields are added.
	 */
	private static final long serialVersionUID = 4639215691537842044L;

	/**
	 * Defaults to 0 until a setter assigns it.
	 */
	private int id;// # 唯一标识
	/**
	 * String fields start as empty strings, so getters return "" rather than null unless a caller
	 * passes null to a setter.
	 */
	private String searchPrice = "";// 房价
	private String searchRoomtype = "";// 房屋类型
	private String searchKeyword = ""; // 搜索的关键字

	private String searchCity = "";
	private String searchDistrict = "";
	private String searchArea = "";
	private String searchHouseType = "";

	/**
	 * Each *Value field pairs with the plain field of the same criterion, as searchPrice with
	 * searchPriceValue, and maps to the matching *_value column.
	 */
	private String searchPriceValue = "";
	private String searchRoomtypeValue = "";

	private String searchCityValue = "";
	private String searchDistrictValue = "";
	private String searchAreaValue = "";
	private String searchHouseTypeValue = "";

	/**
	 * Defaults to 0 when never set.
	 */
	private int searchType;// 搜索类型
	private long searchTime;// # 搜索时间

	public int getId() {
		return id;
	}

	public String getSearchArea() {
		return searchArea;
	}

	public String getSearchAreaValue() {
		return searchAreaValue;
	}

	public String getSearchCity() {
		return searchCity;
	}

	public String getSearchCityValue() {
		return searchCityValue;
	}

	public String getSearchDistrict() {
		return searchDistrict;
	}

	public String getSearchDistrictValue() {
		return searchDistrictValue;
	}

	public String getSearchHouseType() {
		return searchHouseType;
	}

	public String getSearchHouseTypeValue() {
		return searchHouseTypeValue;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public String getSearchPrice() {
		return searchPrice;
	}

	public String getSearchPriceValue() {
		return searchPriceValue;
	}

	public String getSearchRoomtype() {
		return searchRoomtype;
	}

	public String getSearchRoomtypeValue() {
		return searchRoomtypeValue;
	}

	public long getSearchTime() {
		return searchTime;
	}

	/**
	 * 获取搜索类型
	 * 
	 * @return 搜索类型
	 */
	public int getSearchType() {
		return searchType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSearchArea(String searchArea) {
		this.searchArea = searchArea;
	}

	public void setSearchAreaValue(String searchAreaValue) {
		this.searchAreaValue = searchAreaValue;
	}

	public void setSearchCity(String searchCity) {
		this.searchCity = searchCity;
	}

	public void setSearchCityValue(String searchCityValue) {
		this.searchCityValue = searchCityValue;
	}

	public void setSearchDistrict(String searchDistrict) {
		this.searchDistrict = searchDistrict;
	}

	public void setSearchDistrictValue(String searchDistrictValue) {
		this.searchDistrictValue = searchDistrictValue;
	}

	public void setSearchHouseType(String searchHouseType) {
		this.searchHouseType = searchHouseType;
	}

	public void setSearchHouseTypeValue(String searchHouseTypeValue) {
		this.searchHouseTypeValue = searchHouseTypeValue;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public void setSearchPrice(String searchPrice) {
		this.searchPrice = searchPrice;
	}

	public void setSearchPriceValue(String searchPriceValue) {
		this.searchPriceValue = searchPriceValue;
	}

	public void setSearchRoomtype(String searchRoomtype) {
		this.searchRoomtype = searchRoomtype;
	}

	public void setSearchRoomtypeValue(String searchRoomtypeValue) {
		this.searchRoomtypeValue = searchRoomtypeValue;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
}
