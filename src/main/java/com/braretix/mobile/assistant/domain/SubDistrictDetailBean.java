/*
 * A serializable record of one residential compound's detail page: location, developer, property
 * management, facilities, surroundings, and buy and rent price figures, all held as strings. Three
 * getters, for introduce, traffic and vicinity, replace a value that StringUtil.isBlank reports as
 * blank with a fixed Chinese placeholder. Every other getter returns its field unchanged.
 */
package com.braretix.mobile.assistant.domain;

import com.braretix.mobile.common.util.StringUtil;

import java.io.Serializable;

/**
 * 小区详情
 */
public class SubDistrictDetailBean implements Serializable {
	/**
	 * A fixed id, so changing the fields does not by itself change how serialized instances are
	 * matched.
	 */
	private static final long serialVersionUID = 2982655047120913921L;
	private String address;// 楼盘地址
	private String alias;// 楼盘别名
	private String amenities;// 配套设施
	private String buildingtype;// 建筑类型
	/**
	 * Prices and totals are kept as raw strings, so nothing here parses them or checks that they
	 * are numbers.
	 */
	private String buyPrice;
	private String buyTotal;
	private String carport;// 车位
	private String city;// 城市名
	private String company;// 物业公司
	private String developer;// 开发商
	private String hospital;// 周边医院
	private String id;
	private String increase;// 增减
	private String introduce;// 简介
	private String name;// 楼盘名
	private String photo;// 楼盘图片
	private String propertytype;// 楼盘类型

	/**
	 * The rent figures are plain strings with no link to one another, and rentTotal is not
	 * computed from the per-price fields.
	 */
	private String rentOnePrice;
	private String rentSinglePrice;
	private String rentThreePrice;
	private String rentTotal;

	private String rentTwoPrice;
	private String school;// 学校
	private String tag;// 标签
	private String traffic;// 交通
	private String vicinity;// 周边

	public String getAddress() {
		return address;
	}

	public String getAlias() {
		return alias;
	}

	public String getAmenities() {
		return amenities;
	}

	public String getBuildingtype() {
		return buildingtype;
	}

	public String getBuyPrice() {
		return buyPrice;
	}

	public String getBuyTotal() {
		return buyTotal;
	}

	public String getCarport() {
		return carport;
	}

	public String getCity() {
		return city;
	}

	public String getCompany() {
		return company;
	}

	public String getDeveloper() {
		return developer;
	}

	public String getHospital() {
		return hospital;
	}

	public String getId() {
		return id;
	}

	public String getIncrease() {
		return increase;
	}

	public String getIntroduce() {
		// When StringUtil.isBlank accepts the stored value, the getter returns the placeholder
		// instead. The field itself keeps what was stored, so after setIntroduce(null) the field
		// stays null while getIntroduce() returns the placeholder.
		return StringUtil.isBlank(introduce) ? "发布者没有填写描述信息。" : introduce;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPropertytype() {
		return propertytype;
	}

	public String getRentOnePrice() {
		return rentOnePrice;
	}

	public String getRentSinglePrice() {
		return rentSinglePrice;
	}

	public String getRentThreePrice() {
		return rentThreePrice;
	}

	public String getRentTotal() {
		return rentTotal;
	}

	public String getRentTwoPrice() {
		return rentTwoPrice;
	}

	public String getSchool() {
		return school;
	}

	public String getTag() {
		return tag;
	}

	public String getTraffic() {
		// Same blank fallback as getIntroduce, using the identical placeholder text.
		return StringUtil.isBlank(traffic) ? "发布者没有填写描述信息。" : traffic;
	}

	public String getVicinity() {
		// Same blank fallback as getIntroduce. Callers cannot tell a stored placeholder from an
		// empty field.
		return StringUtil.isBlank(vicinity) ? "发布者没有填写描述信息。" : vicinity;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAmenities(String amenities) {
		this.amenities = amenities;
	}

	public void setBuildingtype(String buildingtype) {
		this.buildingtype = buildingtype;
	}

	public void setBuyPrice(String buyPrice) {
		this.buyPrice = buyPrice;
	}

	public void setBuyTotal(String buyTotal) {
		this.buyTotal = buyTotal;
	}

	public void setCarport(String carport) {
		this.carport = carport;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIncrease(String increase) {
		this.increase = increase;
	}

	public void setIntroduce(String introduce) {
		// Stores the value as given, with no fallback; the blank check happens only on read.
		this.introduce = introduce;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPropertytype(String propertytype) {
		this.propertytype = propertytype;
	}

	public void setRentOnePrice(String rentOnePrice) {
		this.rentOnePrice = rentOnePrice;
	}

	public void setRentSinglePrice(String rentSinglePrice) {
		this.rentSinglePrice = rentSinglePrice;
	}

	public void setRentThreePrice(String rentThreePrice) {
		this.rentThreePrice = rentThreePrice;
	}

	public void setRentTotal(String rentTotal) {
		this.rentTotal = rentTotal;
	}

	public void setRentTwoPrice(String rentTwoPrice) {
		this.rentTwoPrice = rentTwoPrice;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}
}
