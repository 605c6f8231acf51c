/*
 * Holds one agent's record, meaning phone number, agent flag, city, and rent and sale info, as
 * plain fields with a getter and setter each; it has no logic, and unset fields stay null, or 0
 * for the flag.
 */
package com.braretix.mobile.assistant.domain;

/**
 * 经纪人
 */
public class AgentBean {
	private String mobile;// -----经纪人联系电话
	private int isAgent;// --------是否是经纪人
	private String city;// --------城市
	private String rentInfo;// ----出租信息
	private String sellInfo;// ----出售信息

	public String getCity() {
		return city;
	}

	public int getIsAgent() {
		return isAgent;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRentInfo() {
		return rentInfo;
	}

	public String getSellInfo() {
		return sellInfo;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setIsAgent(int isAgent) {
		this.isAgent = isAgent;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRentInfo(String rentInfo) {
		this.rentInfo = rentInfo;
	}

	public void setSellInfo(String sellInfo) {
		this.sellInfo = sellInfo;
	}
}
