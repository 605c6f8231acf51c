/*
 * A plain holder for one feedback submission: device, mobile number, message and status, plus
 * answers to three flag-style questions and free-text content. Every field is a string set through
 * a setter or the four-argument constructor.
 */
package com.braretix.mobile.assistant.domain;

public class UserFeedback {
	private String deviceId;
	private String message;
	private String mobile;
	private String status;

	/**
	 * The three flags are strings, not booleans, so the values they accept are up to whoever fills
	 * them.
	 */
	private String isSlow;
	private String isPrecision;
	private String isGoodUse;
	private String feedbackContent;

	/**
	 * Leaves every field null, so callers fill it through the setters.
	 */
	public UserFeedback() {

	}

	/**
	 * Sets only the survey answers and content. deviceId, message, mobile and status stay null
	 * until their setters are called.
	 */
	public UserFeedback(String isSlow, String isPrecision, String isGoodUse, String feedbackContent) {
		this.isSlow = isSlow;
		this.isPrecision = isPrecision;
		this.isGoodUse = isGoodUse;
		this.feedbackContent = feedbackContent;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public String getIsGoodUse() {
		return isGoodUse;
	}

	public String getIsPrecision() {
		return isPrecision;
	}

	public String getIsSlow() {
		return isSlow;
	}

	public String getMessage() {
		return message;
	}

	public String getMobile() {
		return mobile;
	}

	public String getStatus() {
		return status;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public void setIsGoodUse(String isGoodUse) {
		this.isGoodUse = isGoodUse;
	}

	public void setIsPrecision(String isPrecision) {
		this.isPrecision = isPrecision;
	}

	public void setIsSlow(String isSlow) {
		this.isSlow = isSlow;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
