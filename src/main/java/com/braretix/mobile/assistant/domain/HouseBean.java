/*
 * Carries one house listing between the database, the UI and other screens; being Serializable, it
 * can travel inside an Intent or Bundle, and its HouseLocation field is Serializable too. Most
 * accessors store and return values unchanged, but several getters shape text for display. Blank
 * description, facilities or traffic come back as a fixed notice that the publisher gave no
 * description, and a null district or blank subdistrict comes back as an empty string.
 * getHouseTypeString expands a digit code into rooms, and getPublish trims the timestamp to its
 * date.
 */
package com.braretix.mobile.assistant.domain;

import android.util.Log;

import com.braretix.mobile.common.util.StringUtil;

import java.io.Serializable;

public class HouseBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets previously serialized instances still deserialize after fields
	 * are added; the new fields then take their default values.
	 */
	private static final long serialVersionUID = 1811751390884475429L;

	private String id; // id
	private String title; // 房屋标题
	private String city; // 城市
	private String subdistrict; // 所属小区
	private String subdistrictId; // 小区id

	/**
	 * May be null; getLocation checks for that before formatting.
	 */
	private HouseLocation houseLocation; // 经纬度

	private String area; // 面积
	/**
	 * searchType, buyType, propertyYears, isAgent and state are ints that default to 0 when never
	 * set.
	 */
	private int searchType;// 搜索类型
	private int buyType;// 新房或二手房
	private String singlePrice;// 单价
	private String totalPrice;// 总价
	private String phone;
	private String contacts;
	private String propertyType;// 产权类型
	private int propertyYears;// 产权年限
	private String houseType;// 住宅类型
	private String direction;// 住宅朝向
	private String buildingType;// 建筑类型
	private String fitment;// 装修程度
	private String developer;// 开发商
	private String traffic;// 交通状况
	private String around;// 环境详情

	private String thumbImage;// 图片地址(后面没加s)
	private String publish;// 发布日期(yyyy-MM-dd HH:mm:ss)

	private int isAgent; // 是否为经纪人

	private String link;// 链接地址
	private String floor;// 楼层

	private String district; // 区县

	private int state;// 是否联系过房源
	private String description;// 详情中的描述信息

	private String rentType;// 出租方式

	private String price;// 租房价格

	private String houseSubdistrictTag; // 小区标签
	private String facilities; // 配套设施列表信息

	public String getArea() {
		return area;
	}

	public String getAround() {
		return around;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public int getBuyType() {
		return buyType;
	}

	public String getCity() {
		return city;
	}

	public String getContacts() {
		return contacts;
	}

	public String getDescription() {
		// StringUtil.isBlank decides which text is returned; the fixed notice reads roughly "the
		// publisher filled in no description", and getFacilities and getTraffic reuse it.
		return StringUtil.isBlank(description) ? "发布者没有填写描述信息。" : description;
	}

	public String getDeveloper() {
		return developer;
	}

	public String getDirection() {
		return direction;
	}

	public String getDistrict() {
		// Unlike getSubdistrict, only null is replaced here; an empty or whitespace district is
		// returned as it is.
		return district == null ? "" : district;
	}

	/**
	 * 配套设施列表
	 * 
	 * @return 为空时返回默认提示
	 */
	public String getFacilities() {
		return StringUtil.isBlank(facilities) ? "发布者没有填写描述信息。" : facilities;
	}

	public String getFitment() {
		return fitment;
	}

	public String getFloor() {
		return floor;
	}

	public HouseLocation getHouseLocation() {
		return houseLocation;
	}

	/**
	 * "latitude:longitude", or null for a listing without a location.
	 */
	public String getLocation() {
		return houseLocation == null ? null : houseLocation.getLocation();
	}

	public String getHouseSubdistrictTag() {
		return houseSubdistrictTag;
	}

	public String getHouseType() {
		return houseType;
	}

	/**
	 * 获取用于显示的房屋类型
	 * 
	 * @return 如"3室2厅"，未知时为"不详"
	 */
	public String getHouseTypeString() {
		// Default for a null houseType; an empty string instead yields an empty result, since the
		// loop never runs.
		String result = "不详";
		Log.d("House", "houseType: " + houseType);
		if (houseType != null) {
			StringBuffer sb = new StringBuffer();
			// Each character is one digit read by position: bedrooms, living rooms, kitchens,
			// bathrooms. For "3201" the loop builds 3室, then 2厅, skips the kitchen because it is
			// 0, then adds 1卫, giving 3室2厅1卫; characters after the fourth are ignored.
			char[] houseTypeChar = houseType.toCharArray();
			for (int i = 0; i < houseTypeChar.length; i++) {
				String houseTypeCharAt = String.valueOf(houseTypeChar[i]);
				// Bedrooms are appended even when the digit is 0, so "0100" gives 0室1厅; the other
				// positions are dropped when 0.
				if (i == 0) {
					sb.append(houseTypeCharAt).append("室");
				} else if (i == 1 && !houseTypeCharAt.equals("0")) {
					sb.append(houseTypeCharAt).append("厅");
				} else if (i == 2 && !houseTypeCharAt.equals("0")) {
					sb.append(houseTypeCharAt).append("厨");
				} else if (i == 3 && !houseTypeCharAt.equals("0")) {
					sb.append(houseTypeCharAt).append("卫");
				}
			}
			result = sb.toString();
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public int getIsAgent() {
		return isAgent;
	}

	public String getLink() {
		return link;
	}

	public String getPhone() {
		return phone;
	}

	public String getPrice() {
		return price;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public int getPropertyYears() {
		return propertyYears;
	}

	public String getPublish() {
		// Keeps the first ten characters, the yyyy-MM-dd part of the yyyy-MM-dd HH:mm:ss text;
		// publish must be non-null and at least ten characters long, or substring throws.
		return publish.substring(0, 10);
	}

	public String getRentType() {
		return rentType;
	}

	public int getSearchType() {
		return searchType;
	}

	public String getSinglePrice() {
		return singlePrice;
	}

	public int getState() {
		return state;
	}

	public String getSubdistrict() {
		// StringUtil.isBlank decides here, so any value it counts as blank becomes an empty
		// string.
		return StringUtil.isBlank(subdistrict) ? "" : subdistrict;
	}

	public String getSubdistrictId() {
		return subdistrictId;
	}

	public String getThumbImage() {
		return thumbImage;
	}

	public String getTitle() {
		return title;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getTraffic() {
		return StringUtil.isBlank(traffic) ? "发布者没有填写描述信息。" : traffic;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAround(String around) {
		this.around = around;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDeveloper(String developer) {
		this.developer = developer;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setHouseLocation(HouseLocation houseLocation) {
		this.houseLocation = houseLocation;
	}

	public void setHouseSubdistrictTag(String houseSubdistrictTag) {
		this.houseSubdistrictTag = houseSubdistrictTag;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsAgent(int isAgent) {
		this.isAgent = isAgent;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public void setPropertyYears(int propertyYears) {
		this.propertyYears = propertyYears;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public void setRentType(String rentType) {
		this.rentType = rentType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setSubdistrict(String subdistrict) {
		this.subdistrict = subdistrict;
	}

	public void setSubdistrictId(String subdistrictId) {
		this.subdistrictId = subdistrictId;
	}

	public void setThumbImage(String thumbImage) {
		this.thumbImage = thumbImage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

}
